// Stand-in for the server framework's persistence layer: one change of a table's schema;
// operation type 1 adds the column that the alter object defines.
package com.adventnet.ds.query;

public class AlterOperation {
	private final String tableName;
	private final int operationType;
	private final Object alterObject;

	public AlterOperation(String tableName, int operationType, Object alterObject) {
		this.tableName = tableName;
		this.operationType = operationType;
		this.alterObject = alterObject;
	}

	public String getTableName() {
		return tableName;
	}

	public int getOperationType() {
		return operationType;
	}

	public Object getAlterObject() {
		return alterObject;
	}
}
