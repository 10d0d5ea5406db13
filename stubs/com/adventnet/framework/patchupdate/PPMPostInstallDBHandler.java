// Stand-in for the update manager's post-install database handler: nothing of its own to do.
package com.adventnet.framework.patchupdate;

import java.util.Properties;

public class PPMPostInstallDBHandler {
	public int install(Properties properties) {
		return 0;
	}

	public int revert(Properties properties) {
		return 0;
	}
}
