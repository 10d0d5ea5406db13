// Stand-in for the server framework's persistence layer: one row of a table. It keeps the values
// it was read with, so that it is updated or deleted by the primary key it had.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {
	final String tableName;
	final Map<String, Object> values = new LinkedHashMap<String, Object>();
	final Map<String, Object> readValues = new LinkedHashMap<String, Object>();

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public Object get(String columnName) {
		return values.get(columnName.toUpperCase());
	}

	public void set(String columnName, Object value) {
		values.put(columnName.toUpperCase(), value);
	}

	@Override
	public String toString() {
		return tableName + values;
	}
}
