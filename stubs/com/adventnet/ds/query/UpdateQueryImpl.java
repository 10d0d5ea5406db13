// Stand-in for the server framework's persistence layer: an UPDATE of one table.
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {
	private final String tableName;
	private final Map<String, Object> updates = new LinkedHashMap<String, Object>();
	private Criteria criteria;

	public UpdateQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public void setUpdateColumn(String columnName, Object value) {
		updates.put(columnName, value);
	}

	/** The UPDATE with its values as literals. */
	public String toSQL() {
		StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
		String separator = "";
		for (Map.Entry<String, Object> update : updates.entrySet()) {
			sql.append(separator).append(update.getKey()).append(" = ").append(Criteria.render(update.getValue(), null));
			separator = ", ";
		}
		return criteria == null ? sql.toString() : sql.append(" WHERE ").append(criteria.toSQL(null)).toString();
	}
}
