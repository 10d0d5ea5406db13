// Stand-in for the server framework's product properties.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.framework.patchupdate.PPMUpdateUtil;

import java.io.IOException;

public class SyMUtil {
	public static String getProductProperty(String key) throws IOException {
		return PPMUpdateUtil.getProductProperty(key);
	}
}
