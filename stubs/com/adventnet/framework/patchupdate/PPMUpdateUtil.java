// Stand-in for the server framework's patch helpers: product properties, JSON files, the mode of
// the update manager and the H2 database behind RelationalAPI.
package com.adventnet.framework.patchupdate;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JEditorPane;

import org.json.JSONObject;

public class PPMUpdateUtil {
	private static final Logger LOGGER = Logger.getLogger(PPMUpdateUtil.class.getName());

	/** A property of <server.home>/conf/product.conf. */
	public static String getProductProperty(String key) throws IOException {
		return StartupUtil.getProperties(System.getProperty("server.home") + File.separator + "conf" + File.separator + "product.conf").getProperty(key);
	}

	/** The build number in the patch's product.conf, which the update manager extracts to <home>/Patch/tmp. */
	public static int getLatestBuildNumberFromPPM(Properties pr) throws IOException {
		return Integer.parseInt(StartupUtil.getProperties(Paths.get(pr.getProperty("home"), "Patch", "tmp", "product.conf").toString()).getProperty("buildnumber"));
	}

	public static void writeJSONFile(JSONObject json, File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Writes what the update manager handed over as JSON under its home. */
	public static void loadLicenseDetailsToJSONFile(Properties pr) throws IOException {
		writeJSONFile(new JSONObject(pr), Paths.get(pr.getProperty("home"), "Patch", "license_details.json").toFile());
	}

	public static boolean isUIMode() {
		return "UI".equals(System.getProperty("mode"));
	}

	public static JEditorPane getEditorPaneForHTML(String html) {
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		return pane;
	}

	public static boolean isRemoteDB() {
		return !RelationalAPI.getURL().startsWith("jdbc:h2:");
	}

	/** Shuts the H2 database down; the next connection opens it again. */
	public static void stopDB() throws Exception {
		RelationalAPI.getInstance().execute("SHUTDOWN");
	}

	public static void addToTrackingHistory(int type, String buildNumber) {
		LOGGER.info("Tracking history: type " + type + ", build " + buildNumber);
	}

	public static void showDCTrayIcon(boolean show) {
		LOGGER.info("Tray icon shown: " + show);
	}

	public static boolean conditionBasedAllowToApplyPPM(int buildNumber) {
		return false;
	}
}
