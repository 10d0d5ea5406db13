/*
 * Exercises the server handler plug-in's post-install, pre-revert and post-revert hooks, and its
 * update of the last-download parameter, against the server home and database that ServerHome
 * provides. Each test calls a hook with the update manager's properties and two build numbers. It
 * then checks the files written under the home, the mail settings, the database rows and the
 * system properties. setUp runs before every test, so each test starts from an emptied home
 * holding one SMTP configuration, an administrator and a guest user, a cache number, one message
 * whose global status is TRUE, and a zip under lib.
 */
package com.adventnet.dconpremise.patchupdate.plugins;

import static com.me.rmm.patchupdate.ServerHome.column;
import static com.me.rmm.patchupdate.ServerHome.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.rmm.patchupdate.ServerHome;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.util.Arrays;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ServerHandlerPluginTest {
	private static final String WEB_SERVER = "conf/User-conf/webserver_configurations.json";
	private static final String WEB_SETTINGS = "conf/User-Conf/dynamic_websettings_regenerator_1.json";
	/**
	 * JUnit 4 builds a new test instance for each test method, so every test gets its own plug-in.
	 */
	private final ServerHandlerPlugin plugin = new ServerHandlerPlugin();

	@Before
	public void setUp() throws Exception {
		// Must come first: reset empties every table and clears the system properties left by
		// earlier tests, such as those postRevert sets, so the inserts below land in empty tables.
		ServerHome.reset();
		// The administrator chain is role 1 to user 10, login 100, contact 1000, whose address
		// carries surrounding spaces; the guest chain is 20, 200, 2000. The first test expects
		// only the administrator's address, trimmed.
		ServerHome.sql("INSERT INTO SmtpConfiguration VALUES ('smtp.example.test', 25, 'Server', 'server@example.test', NULL, NULL, FALSE, TRUE)",
				"INSERT INTO UMRole VALUES (1, 'Administrator'), (2, 'Guest')", "INSERT INTO UsersRoleMapping VALUES (10, 1), (20, 2)",
				"INSERT INTO AaaLogin VALUES (10, 100), (20, 200)", "INSERT INTO AaaUserContactInfo VALUES (100, 1000), (200, 2000)",
				"INSERT INTO AaaContactInfo VALUES (1000, ' admin@example.test '), (2000, 'guest@example.test')",
				"INSERT INTO ServerParams VALUES ('cachenumber', '5')",
				"INSERT INTO MsgContent VALUES (3, 'MIGRATE_DC_TO_64_BIT')", "INSERT INTO MsgToGlobalStatus VALUES (3, TRUE)");
		ServerHome.write("conf/serverOsArch.props", "os.arch.bit=64-bit\nserver.arch.bit=64-bit\n");
		ServerHome.write("conf/classpath.conf", "lib=lib\n");
		// A file the upgrade test expects to be moved out of lib and the later-build test expects
		// to stay.
		ServerHome.write("lib/dropped.zip", "zip");
	}

	@Test
	public void postInstallFromAnOlderBuild() throws Exception {
		// The first number is the build being patched. From 101200100 the upgrade work runs; the
		// second test shows it does not run from 101213500.
		plugin.handlePostInstall(ServerHome.props(), 101200100, 101213500);
		JSONObject webServer = new JSONObject(ServerHome.read(WEB_SERVER));
		assertEquals("true", webServer.getJSONObject("nginx_keepalive_timeout").get("enable"));
		assertTrue(file(WEB_SETTINGS).exists());
		Properties mail = StartupUtil.getProperties(file("conf/mail-settings.props").getPath());
		assertEquals(CryptoUtil.encrypt("smtp.example.test"), mail.getProperty("smtpHost"));
		// The administrator's address, trimmed and followed by a comma; the guest's address is
		// left out.
		assertEquals("admin@example.test,", mail.getProperty("receiverAddress"));
		assertEquals("false", mail.getProperty("needAuthentication"));
		// The test only checks that the cache number no longer reads 5, not what it became.
		assertNotEquals(Arrays.asList("5"), column("SELECT PARAM_VALUE FROM ServerParams WHERE PARAM_NAME = 'cachenumber'"));
		// The message seeded with status TRUE is expected to be turned to false.
		assertEquals(Arrays.asList("false"), column("SELECT MSG_STATUS FROM MsgToGlobalStatus"));
		assertFalse(file("lib/dropped.zip").exists());
		// The moved zip keeps its name with "quarantine" appended, and SSID_PPM.props records it
		// as fullyDeleted.
		assertTrue(file("quarantine/dropped.zipquarantine").exists());
		assertTrue(ServerHome.read("logs/SSID_PPM.props").contains("fullyDeleted"));
	}

	@Test
	public void postInstallFromALaterBuildKeepsFilesAndUsesTheFailureNoticeAddress() throws Exception {
		// A startup-failure address row whose last column is FALSE; the test expects that address
		// as the receiver and isEmailAlertEnabled=false.
		ServerHome.sql("INSERT INTO EMailAddr VALUES ('ServerStartupFailure', 'ops@example.test', FALSE)");
		plugin.handlePostInstall(ServerHome.props(), 101213500, 101213600);
		// From this build no web server configuration is written and the zip stays under lib.
		assertFalse(file(WEB_SERVER).exists());
		assertTrue(file("lib/dropped.zip").exists());
		Properties mail = StartupUtil.getProperties(file("conf/mail-settings.props").getPath());
		assertEquals("ops@example.test", mail.getProperty("receiverAddress"));
		assertEquals("false", mail.getProperty("isEmailAlertEnabled"));
	}

	@Test
	public void preRevertRemovesTheWebServerFiles() throws Exception {
		// Post-install runs first so that both web server files exist for pre-revert to remove.
		plugin.handlePostInstall(ServerHome.props(), 101200100, 101213500);
		plugin.handlePreRevert(ServerHome.props(), 101200100, 101213500);
		assertFalse(file(WEB_SERVER).exists());
		assertFalse(file(WEB_SETTINGS).exists());
	}

	@Test
	public void postRevertRestoresTimeZonesAndUpdatesLastModifiedAt() throws Exception {
		ServerHome.sql("INSERT INTO AaaUserProfile VALUES (1, 'UTC'), (2, 'UTC')", "INSERT INTO CustomerInfo VALUES (5, 'UTC')",
				"INSERT INTO UpdateParams VALUES ('updatesLastModifiedAt', 'Fri, 11 Dec 2026')");
		// These properties carry state between hooks: JSON maps of user id and customer id to time
		// zone. Post-revert writes them back, so user 2, absent from the map, keeps UTC.
		System.setProperty("exists.existsUserIdVSTimeZone.json", "{\"1\":\"Asia/Kolkata\"}");
		System.setProperty("exists.existsCustomerIdVSTimeZone.json", "{\"5\":\"Europe/Paris\"}");
		// The value post-revert is expected to put back into UpdateParams in place of the newer
		// one.
		System.setProperty("updatesLastModifiedAt.revert.needed", "Mon, 07 Dec 2026");
		plugin.handlePostRevert(ServerHome.props(), 101200100, 101213500);
		assertEquals(Arrays.asList("1|Asia/Kolkata", "2|UTC"), column("SELECT * FROM AaaUserProfile ORDER BY 1"));
		assertEquals(Arrays.asList("5|Europe/Paris"), column("SELECT * FROM CustomerInfo"));
		assertEquals(Arrays.asList("Mon, 07 Dec 2026"), column("SELECT PARAM_VALUE FROM UpdateParams"));
	}

	@Test
	public void lastDownloadParamIsUpdatedOrDeletedAndTheOldValueKept() throws Exception {
		ServerHome.sql("INSERT INTO UpdateParams VALUES ('updatesLastModifiedAt', 'Fri, 11 Dec 2026'), ('other', 'x')");
		plugin.updateDCUpdatesJsonLastDownloadParam("Sat, 12 Dec 2026");
		assertEquals(Arrays.asList("Sat, 12 Dec 2026"), column("SELECT PARAM_VALUE FROM UpdateParams WHERE PARAM_NAME = 'updatesLastModifiedAt'"));
		// Null deletes the updatesLastModifiedAt row but leaves the other row in place.
		plugin.updateDCUpdatesJsonLastDownloadParam(null);
		assertEquals(Arrays.asList("other"), column("SELECT PARAM_NAME FROM UpdateParams"));
		// The property holds the value that the latest call replaced or removed, here the one the
		// null call deleted, not the one the first call overwrote.
		assertEquals("Sat, 12 Dec 2026", System.getProperty("updatesLastModifiedAt.revert.needed"));
	}
}
