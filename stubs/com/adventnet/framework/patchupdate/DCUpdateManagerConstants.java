// Stand-in for the server framework's update manager constants.
package com.adventnet.framework.patchupdate;

import java.io.File;

public class DCUpdateManagerConstants {
	/** Relative to server.home. */
	public static final String MAIL_SETTINGS_CONF_FILE = "conf" + File.separator + "mail-settings.props";
}
