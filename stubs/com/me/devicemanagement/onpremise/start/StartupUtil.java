// Stand-in for the server framework's start-up helper: loads a properties file.
package com.me.devicemanagement.onpremise.start;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class StartupUtil {
	public static Properties getProperties(String path) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			properties.load(in);
		}
		return properties;
	}
}
