// Stand-in for the server framework's mail address lookup.
package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

public class SyMUtil {
	/** The EMailAddr rows of that module. */
	public static DataObject getEmailAddDO(String module) throws DataAccessException {
		return DataAccess.get("EMailAddr", new Criteria(Column.getColumn("EMailAddr", "MODULE"), module, QueryConstants.EQUAL));
	}
}
