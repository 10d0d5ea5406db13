// Stand-in for the update manager's status reporting on the persistence side: it logs the status.
package com.adventnet.persistence;

import java.util.logging.Logger;

public class UpdateManagerUtil {
	public static void updateStatus(int status) {
		Logger.getLogger(UpdateManagerUtil.class.getName()).info("Update status: " + status);
	}
}
