// Stand-in for the server framework's build history helper.
package com.me.devicemanagement.onpremise.server.service;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DCServerBuildHistoryProvider {
	public static String getDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
