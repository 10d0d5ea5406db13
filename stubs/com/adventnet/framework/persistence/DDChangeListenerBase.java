// Stand-in for the server framework: what the update manager calls on a schema change listener.
package com.adventnet.framework.persistence;

import com.adventnet.ds.query.AlterTableQuery;

public interface DDChangeListenerBase {
	void postInvokeForAlterTable(AlterTableQuery alterTableQuery) throws Exception;
}
