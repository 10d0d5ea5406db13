// Stand-in for the server framework's persistence layer: the rows a query returned.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DataSet {
	private final Statement statement;
	private final ResultSet resultSet;

	public DataSet(Statement statement, ResultSet resultSet) {
		this.statement = statement;
		this.resultSet = resultSet;
	}

	public boolean next() throws SQLException {
		return resultSet.next();
	}

	public String getAsString(String columnName) throws SQLException {
		return resultSet.getString(columnName);
	}

	public void close() {
		try {
			statement.close();
		} catch (SQLException e) {
			// already closed with its connection
		}
	}
}
