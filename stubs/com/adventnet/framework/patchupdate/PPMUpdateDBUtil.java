// Stand-in for the server framework's patch helpers on the database.
package com.adventnet.framework.patchupdate;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

public class PPMUpdateDBUtil {
	/** Sets the value of that parameter in UpdateParams, adding the row when it is missing. */
	public static void UpdateParams(String paramName, String paramValue) throws SQLException {
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement statement = RelationalAPI.prepare(connection,
						"MERGE INTO UpdateParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES (?, ?)",
						Arrays.<Object>asList(paramName, paramValue))) {
			statement.executeUpdate();
		}
	}
}
