// Stand-in for the server framework's persistence service: reads through DataAccess.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

public class Persistence {
	public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		return DataAccess.get(tableName, criteria);
	}
}
