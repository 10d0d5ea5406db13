// Stand-in for the server framework's console messages.
package com.me.devicemanagement.framework.webclient.message;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;

public class MessageProvider {
	private static final MessageProvider INSTANCE = new MessageProvider();

	public static MessageProvider getInstance() {
		return INSTANCE;
	}

	/** Closes the message of that name for everyone; true when there was one to close. */
	public boolean hideMessage(String msgName) throws SQLException {
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement statement = RelationalAPI.prepare(connection,
						"UPDATE MsgToGlobalStatus SET MSG_STATUS = FALSE WHERE MSG_CONTENT_ID IN (SELECT MSG_CONTENT_ID FROM MsgContent WHERE MSG_NAME = ?)",
						Collections.<Object>singletonList(msgName))) {
			return statement.executeUpdate() > 0;
		}
	}
}
