// Stand-in for the server framework's persistence layer: reads rows into DataObjects and writes
// what a DataObject recorded, by primary key (from the JDBC metadata), through RelationalAPI.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataAccess {

	public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(Column.getColumn(tableName, "*"));
		query.setCriteria(criteria);
		return get(query);
	}

	public static DataObject get(SelectQuery query) throws DataAccessException {
		SelectQueryImpl select = (SelectQueryImpl) query;
		List<Object> params = new ArrayList<Object>();
		DataObject dataObject = new DataObject();
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement statement = RelationalAPI.prepare(connection, select.toSQL(params), params);
				ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				Row row = new Row(select.getTableName());
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					row.set(metaData.getColumnLabel(i), resultSet.getObject(i));
				}
				row.readValues.putAll(row.values);
				dataObject.load(row);
			}
		} catch (SQLException e) {
			throw new DataAccessException(e);
		}
		return dataObject;
	}

	public static DataObject add(DataObject dataObject) throws DataAccessException {
		return update(dataObject);
	}

	public static DataObject update(DataObject dataObject) throws DataAccessException {
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			for (Row row : dataObject.added) {
				StringBuilder columns = new StringBuilder();
				StringBuilder marks = new StringBuilder();
				for (String column : row.values.keySet()) {
					columns.append(columns.length() > 0 ? ", " : "").append(column);
					marks.append(marks.length() > 0 ? ", " : "").append('?');
				}
				write(connection, "INSERT INTO " + row.tableName + " (" + columns + ") VALUES (" + marks + ")",
						new ArrayList<Object>(row.values.values()));
			}
			for (Row row : dataObject.updated) {
				List<Object> params = new ArrayList<Object>();
				StringBuilder sets = new StringBuilder();
				for (Map.Entry<String, Object> value : row.values.entrySet()) {
					sets.append(sets.length() > 0 ? ", " : "").append(value.getKey()).append(" = ?");
					params.add(value.getValue());
				}
				write(connection, "UPDATE " + row.tableName + " SET " + sets + byPrimaryKey(connection, row, params), params);
			}
			for (Row row : dataObject.deleted) {
				delete(connection, row);
			}
		} catch (SQLException e) {
			throw new DataAccessException(e);
		}
		for (Row row : dataObject.added) {
			row.readValues.putAll(row.values);
		}
		for (Row row : dataObject.updated) {
			row.readValues.putAll(row.values);
		}
		dataObject.added.clear();
		dataObject.updated.clear();
		dataObject.deleted.clear();
		return dataObject;
	}

	public static void delete(Row row) throws DataAccessException {
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			delete(connection, row);
		} catch (SQLException e) {
			throw new DataAccessException(e);
		}
	}

	private static void delete(Connection connection, Row row) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		write(connection, "DELETE FROM " + row.tableName + byPrimaryKey(connection, row, params), params);
	}

	/** " WHERE" on the row's primary key columns, with the values the row was read with. */
	private static String byPrimaryKey(Connection connection, Row row, List<Object> params) throws SQLException {
		StringBuilder where = new StringBuilder();
		try (ResultSet keys = connection.getMetaData().getPrimaryKeys(null, null, row.tableName.toUpperCase())) {
			while (keys.next()) {
				String column = keys.getString("COLUMN_NAME");
				where.append(where.length() > 0 ? " AND " : " WHERE ").append(column).append(" = ?");
				params.add(row.readValues.containsKey(column) ? row.readValues.get(column) : row.get(column));
			}
		}
		return where.toString();
	}

	private static void write(Connection connection, String sql, List<Object> params) throws SQLException {
		try (PreparedStatement statement = RelationalAPI.prepare(connection, sql, params)) {
			statement.executeUpdate();
		}
	}
}
