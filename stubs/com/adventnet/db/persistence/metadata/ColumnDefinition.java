// Stand-in for the server framework's persistence layer: a column's name and SQL type.
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {
	private final String columnName;
	private final String dataType;

	public ColumnDefinition(String columnName, String dataType) {
		this.columnName = columnName;
		this.dataType = dataType;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getDataType() {
		return dataType;
	}
}
