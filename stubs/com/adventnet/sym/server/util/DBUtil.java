// Stand-in for the server framework's database helper.
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class DBUtil {
	/** returnColumn of the first row whose column holds value, or null. */
	public static Object getValueFromDB(String tableName, String columnName, Object value, String returnColumn) throws DataAccessException {
		Row row = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, columnName), value, QueryConstants.EQUAL)).getFirstRow(tableName);
		return row == null ? null : row.get(returnColumn);
	}
}
