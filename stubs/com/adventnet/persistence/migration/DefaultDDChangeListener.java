// Stand-in for the server framework's migration: the default schema change listener does nothing.
package com.adventnet.persistence.migration;

import com.adventnet.ds.query.AlterTableQuery;

public class DefaultDDChangeListener {
	public void postInvokeForAlterTable(AlterTableQuery alterTableQuery) throws Exception {
	}
}
