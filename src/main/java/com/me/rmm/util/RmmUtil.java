package com.me.rmm.util;

import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RmmUtil {
	private static Logger logger = Logger.getLogger(RmmUtil.class.getName());

	/**
	 * Returns the property of the monitoring module installed beside this product, from its own
	 * product.conf, or null when that file or the key is absent.
	 */
	public static String getProductPropertyFromMonitoring(String key) {
		// An unset server.home makes the path start with "null", and the result is then null.
		return getProperty(System.getProperty("server.home") + File.separator + "monitoring" + File.separator + "conf" + File.separator + "product.conf", key);
	}

	/** The key from that properties file, or null when the file or the key is absent. */
	public static String getProperty(String productConf, String key) {
		try {
			// Only IOException is caught; callers must still handle null for a key that is absent.
			return StartupUtil.getProperties(productConf).getProperty(key);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Unable to read " + productConf, e);
			return null;
		}
	}
}
