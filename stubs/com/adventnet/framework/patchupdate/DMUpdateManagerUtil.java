// Stand-in for the server framework's migration helper: frees the primary keys a patch's data
// XML brings by moving the existing rows to new keys.
package com.adventnet.framework.patchupdate;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.migration.XmlChangeNotifyObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;

public class DMUpdateManagerUtil {
	private static final DMUpdateManagerUtil INSTANCE = new DMUpdateManagerUtil();

	public static DMUpdateManagerUtil getInstance() {
		return INSTANCE;
	}

	public void preHandlePKConflict(XmlChangeNotifyObject notifyObject, String tableName, String pkColumn,
			String[] oldIds, String[] newIds) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			for (int i = 0; i < oldIds.length; i++) {
				String sql = "UPDATE " + tableName + " SET " + pkColumn + " = ? WHERE " + pkColumn + " = ?";
				try (PreparedStatement statement = RelationalAPI.prepare(connection, sql, Arrays.<Object>asList(newIds[i], oldIds[i]))) {
					statement.executeUpdate();
				}
				Row row = notifyObject.getExistingXMLDO().getRow(tableName,
						new Criteria(Column.getColumn(tableName, pkColumn), oldIds[i], QueryConstants.EQUAL));
				if (row != null) {
					row.set(pkColumn, newIds[i]);
				}
			}
		}
	}
}
