// Stand-in for the update manager's window: there is none, so dialogs have no parent.
package com.adventnet.tools.update;

import java.awt.Component;

public class UpdateManagerUtil {
	public static Component getParent() {
		return null;
	}
}
