// Stand-in for the server framework's persistence layer: rows of several tables, with a record of
// what was added, updated and deleted that DataAccess writes.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataObject {
	private final Map<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
	final Set<Row> added = new LinkedHashSet<Row>();
	final Set<Row> updated = new LinkedHashSet<Row>();
	final Set<Row> deleted = new LinkedHashSet<Row>();

	void load(Row row) {
		List<Row> rows = tables.get(row.tableName);
		if (rows == null) {
			tables.put(row.tableName, rows = new ArrayList<Row>());
		}
		rows.add(row);
	}

	public void addRow(Row row) {
		load(row);
		added.add(row);
	}

	public void updateRow(Row row) {
		if (!added.contains(row)) {
			updated.add(row);
		}
	}

	public void deleteRow(Row row) {
		tables.get(row.tableName).remove(row);
		updated.remove(row);
		if (!added.remove(row)) {
			deleted.add(row);
		}
	}

	public Row getRow(String tableName) {
		return getRow(tableName, null);
	}

	public Row getFirstRow(String tableName) {
		return getRow(tableName, null);
	}

	public Row getRow(String tableName, Criteria criteria) {
		for (Iterator rows = getRows(tableName); rows.hasNext();) {
			Row row = (Row) rows.next();
			if (criteria == null || criteria.matches(row)) {
				return row;
			}
		}
		return null;
	}

	public Iterator getRows(String tableName) {
		List<Row> rows = tables.get(tableName);
		return rows == null ? new ArrayList<Row>().iterator() : new ArrayList<Row>(rows).iterator();
	}

	public boolean containsTable(String tableName) {
		return getRows(tableName).hasNext();
	}

	public boolean isEmpty() {
		for (List<Row> rows : tables.values()) {
			if (!rows.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return tables.toString();
	}
}
