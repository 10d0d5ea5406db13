// Stand-in for the server framework's persistence layer: a condition on one column, rendered as
// SQL (with parameters, or with literals) or evaluated on a row in memory.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.List;

public class Criteria {
	private final Column column;
	private final Object value;
	private final int comparator;
	private final boolean caseSensitive;

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, true);
	}

	public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
		this.caseSensitive = caseSensitive;
	}

	/** The condition as SQL; values become "?" added to params, or literals when params is null. */
	public String toSQL(List<Object> params) {
		String col = column.toSQL();
		if (comparator == QueryConstants.IN) {
			Object[] values = (Object[]) value;
			if (values.length == 0) {
				return "1=0";
			}
			StringBuilder sql = new StringBuilder(col).append(" IN (");
			for (int i = 0; i < values.length; i++) {
				sql.append(i > 0 ? ", " : "").append(render(values[i], params));
			}
			return sql.append(')').toString();
		}
		if (value == null) {
			return col + " IS NULL";
		}
		return caseSensitive ? col + " = " + render(value, params) : "UPPER(" + col + ") = UPPER(" + render(value, params) + ")";
	}

	public static String render(Object value, List<Object> params) {
		if (params != null) {
			params.add(value);
			return "?";
		}
		if (value == null || value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}

	public boolean matches(Row row) {
		Object actual = row.get(column.getColumnName());
		Object[] values = comparator == QueryConstants.IN ? (Object[]) value : new Object[] { value };
		for (Object expected : values) {
			if (expected == null ? actual == null : actual != null && (caseSensitive
					? String.valueOf(actual).equals(String.valueOf(expected))
					: String.valueOf(actual).equalsIgnoreCase(String.valueOf(expected)))) {
				return true;
			}
		}
		return false;
	}
}
