// Stand-in for the server framework's message loader: the messages of ppm-messages.properties on
// the classpath, and the product's own properties.
package com.adventnet.framework.patchupdate;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.Properties;

public class PPMMessageLoader {
	private static PPMMessageLoader instance;
	private final Properties messages = new Properties();

	private PPMMessageLoader() {
		try (InputStream in = PPMMessageLoader.class.getResourceAsStream("/ppm-messages.properties")) {
			messages.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized PPMMessageLoader getInstance() {
		if (instance == null) {
			instance = new PPMMessageLoader();
		}
		return instance;
	}

	public String getValue(String key) {
		return messages.getProperty(key, key);
	}

	public String getValue(String key, Object[] args) {
		return MessageFormat.format(getValue(key), args);
	}

	public String getValueFromGenProps(String key) throws IOException {
		return PPMUpdateUtil.getProductProperty(key);
	}
}
