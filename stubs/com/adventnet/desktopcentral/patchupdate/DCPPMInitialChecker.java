// Stand-in for the update manager's pre-install checker: nothing of its own to check.
package com.adventnet.desktopcentral.patchupdate;

import java.util.Properties;

public class DCPPMInitialChecker {
	public int install(Properties pr) {
		return 0;
	}
}
