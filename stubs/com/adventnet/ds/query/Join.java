// Stand-in for the server framework's persistence layer: an inner join on pairs of columns.
package com.adventnet.ds.query;

public class Join {
	public static final int INNER_JOIN = 2;
	private final StringBuilder sql = new StringBuilder();

	public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
		sql.append(" INNER JOIN ").append(referencedTable).append(" ON ");
		for (int i = 0; i < baseColumns.length; i++) {
			sql.append(i > 0 ? " AND " : "").append(baseTable).append('.').append(baseColumns[i])
					.append(" = ").append(referencedTable).append('.').append(referencedColumns[i]);
		}
	}

	public String toSQL() {
		return sql.toString();
	}
}
