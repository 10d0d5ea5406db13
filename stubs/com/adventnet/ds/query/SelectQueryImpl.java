// Stand-in for the server framework's persistence layer: a SELECT on one table and its joins.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
	private final Table table;
	private final List<Column> columns = new ArrayList<Column>();
	private final List<Join> joins = new ArrayList<Join>();
	private Criteria criteria;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	public void addSelectColumn(Column column) {
		columns.add(column);
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public String getTableName() {
		return table.getTableName();
	}

	public String toSQL(List<Object> params) {
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(columns.get(i).toSQL());
		}
		sql.append(columns.isEmpty() ? "*" : "").append(" FROM ").append(table.getTableName());
		for (Join join : joins) {
			sql.append(join.toSQL());
		}
		return criteria == null ? sql.toString() : sql.append(" WHERE ").append(criteria.toSQL(params)).toString();
	}
}
