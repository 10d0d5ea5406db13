/*
 * Shared fixture for the tests: files under the server home, the database reached through
 * RelationalAPI, and the properties the plug-ins receive. Tests call reset first, then write files
 * and rows, run the code under test, and read the results back through read, file and column. HOME
 * is read once, when the class loads, so server.home must be set before then.
 */
package com.me.rmm.patchupdate;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

/** The server home of the tests (server.home, set by surefire) and its database. */
public class ServerHome {
	public static final String HOME = System.getProperty("server.home");

	/** Empties the home, all but its database, and every table; forgets what a run recorded. */
	public static void reset() throws Exception {
		Path home = Paths.get(HOME);
		if (Files.exists(home)) {
			try (Stream<Path> paths = Files.walk(home)) {
				// Reverse order visits children before their folders, because File.delete fails on
				// a non-empty directory. The db folder and the home itself are kept, so the
				// database survives while its tables are emptied below.
				paths.sorted(Comparator.reverseOrder()).filter(p -> !p.startsWith(home.resolve("db")) && !p.equals(home)).forEach(p -> p.toFile().delete());
			}
		}
		// System properties that the code under test sets and the tests check; clearing them keeps
		// one test's values out of the next.
		for (String property : new String[] { "PreInstallBuildNumber", "updatesLastModifiedAt.revert.needed", "rmmBuildNumber",
				"exists.existsUserIdVSTimeZone.json", "exists.existsCustomerIdVSTimeZone.json" }) {
			System.clearProperty(property);
		}
		// Empties every table in the PUBLIC schema but keeps the tables themselves.
		for (String table : column("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) {
			sql("DELETE FROM " + table);
		}
	}

	public static File file(String path) {
		return new File(HOME, path);
	}

	public static void write(String path, String text) throws Exception {
		// Creates any missing folders; Files.write replaces an existing file.
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(String path) throws Exception {
		return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
	}

	/** The installed product's and the patch's product.conf. */
	public static void productConfs(String installed, String patch) throws Exception {
		// Space-separated pairs become one per line, so a value cannot contain a space:
		// "buildnumber=1 rmm_buildnumber=2" gives two lines.
		write("conf/product.conf", "displayname=RMM Server\n" + installed.replace(' ', '\n'));
		write("Patch/tmp/product.conf", patch.replace(' ', '\n'));
	}

	public static void sql(String... statements) throws Exception {
		for (String statement : statements) {
			RelationalAPI.getInstance().execute(statement);
		}
	}

	/** The rows of a query, their columns joined by "|". */
	public static List<String> column(String query) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(query)) {
			while (resultSet.next()) {
				// A NULL column prints as "null", as in "100001|null".
				StringBuilder row = new StringBuilder(String.valueOf(resultSet.getObject(1)));
				for (int i = 2; i <= resultSet.getMetaData().getColumnCount(); i++) {
					row.append('|').append(resultSet.getObject(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** What the update manager hands to the plug-ins. */
	public static Properties props() {
		Properties props = new Properties();
		// The home is HOME itself. Tests remove home or context from the returned copy to reach
		// failure paths.
		props.setProperty("home", HOME);
		props.setProperty("mode", "silent");
		props.setProperty("trayIconExeName", "trayicon");
		// Matches the patch build that the tests write into product.conf.
		props.setProperty("patchversion", "101213500");
		props.setProperty("context", "patch");
		return props;
	}
}
