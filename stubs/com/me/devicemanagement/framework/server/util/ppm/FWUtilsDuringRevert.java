// Stand-in for the server framework's revert helpers.
package com.me.devicemanagement.framework.server.util.ppm;

import com.adventnet.dconpremise.patchupdate.plugins.ServerHandlerPlugin;

import java.io.File;

public class FWUtilsDuringRevert {
	public boolean deleteWebServerConfigurationFile() {
		return new File(ServerHandlerPlugin.WEBSERVER_CONFIGURATIONS_FILE).delete();
	}
}
