// Stand-in for the server framework's persistence layer: a column of a table; "*" stands for all.
package com.adventnet.ds.query;

public class Column {
	private final String tableName;
	private final String columnName;

	public Column(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public static Column getColumn(String tableName, String columnName) {
		return new Column(tableName, columnName);
	}

	public String getColumnName() {
		return columnName;
	}

	public String toSQL() {
		return tableName + "." + columnName;
	}
}
