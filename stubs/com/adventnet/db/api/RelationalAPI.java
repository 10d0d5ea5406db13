// Stand-in for the server framework's database API, on H2 through JDBC. The URL is the system
// property db.url, by default a file database under <server.home>/db; the schema is run on first use.
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RelationalAPI {
	private static final RelationalAPI INSTANCE = new RelationalAPI();
	private String initializedUrl;

	public static RelationalAPI getInstance() {
		return INSTANCE;
	}

	public static String getURL() {
		return System.getProperty("db.url", "jdbc:h2:file:" + System.getProperty("server.home") + "/db/rmm;DB_CLOSE_DELAY=-1");
	}

	public synchronized Connection getConnection() throws SQLException {
		String url = getURL();
		Connection connection = DriverManager.getConnection(url, "sa", "");
		if (!url.equals(initializedUrl)) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("RUNSCRIPT FROM 'classpath:/rmm-schema.sql'");
			}
			initializedUrl = url;
		}
		return connection;
	}

	public DataSet executeQuery(SelectQuery query, Connection connection) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		PreparedStatement statement = prepare(connection, ((SelectQueryImpl) query).toSQL(params), params);
		return new DataSet(statement, statement.executeQuery());
	}

	public static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			statement.setObject(i + 1, params.get(i));
		}
		return statement;
	}

	public String getUpdateSQL(UpdateQuery query) {
		return ((UpdateQueryImpl) query).toSQL();
	}

	public void execute(String sql) throws SQLException {
		try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}
}
