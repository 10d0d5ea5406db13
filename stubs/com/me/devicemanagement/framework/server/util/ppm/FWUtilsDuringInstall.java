// Stand-in for the server framework's install helpers: the files under conf/User-conf.
package com.me.devicemanagement.framework.server.util.ppm;

import com.adventnet.dconpremise.patchupdate.plugins.ServerHandlerPlugin;
import com.adventnet.framework.patchupdate.PPMUpdateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.json.JSONObject;

public class FWUtilsDuringInstall {
	/** The characters that user entries must not start with, and the prefix that escapes them. */
	public void createCustomUserEntries(String characters, String prefix) throws IOException {
		File file = new File(System.getProperty("server.home"), "conf" + File.separator + "User-conf" + File.separator + "customUserEntries.conf");
		file.getParentFile().mkdirs();
		Properties entries = new Properties();
		entries.setProperty("characters", characters);
		entries.setProperty("prefix", prefix);
		try (OutputStream out = new FileOutputStream(file)) {
			entries.store(out, null);
		}
	}

	public void createWebServerConfigurationFile(JSONObject configuration) throws IOException {
		PPMUpdateUtil.writeJSONFile(configuration, new File(ServerHandlerPlugin.WEBSERVER_CONFIGURATIONS_FILE));
	}
}
