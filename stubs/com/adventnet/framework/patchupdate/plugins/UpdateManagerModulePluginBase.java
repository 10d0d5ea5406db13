// Stand-in for the update manager's plug-in base: its hooks only log.
package com.adventnet.framework.patchupdate.plugins;

import java.util.Properties;
import java.util.logging.Logger;

public class UpdateManagerModulePluginBase {
	protected Logger logger = Logger.getLogger(getClass().getName());

	public void handlePreInstall(Properties props, int currentBuildNumber, int ppmBuildNumber) throws Exception {
		logger.info("Pre-install from build " + currentBuildNumber + " to " + ppmBuildNumber);
	}

	public void handlePostInstall(Properties props, int currentBuildNumber, int ppmBuildNumber) throws Exception {
		logger.info("Post-install from build " + currentBuildNumber + " to " + ppmBuildNumber);
	}

	public void handlePreRevert(Properties props, int currentBuildNumber, int ppmBuildNumber) throws Exception {
		logger.info("Pre-revert to build " + currentBuildNumber + " from " + ppmBuildNumber);
	}

	public void handlePostRevert(Properties props, int currentBuildNumber, int ppmBuildNumber) throws Exception {
		logger.info("Post-revert to build " + currentBuildNumber + " from " + ppmBuildNumber);
	}
}
