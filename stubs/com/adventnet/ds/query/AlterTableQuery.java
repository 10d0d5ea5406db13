// Stand-in for the server framework's persistence layer: the schema changes of a patch's step.
package com.adventnet.ds.query;

import java.util.Arrays;
import java.util.List;

public class AlterTableQuery {
	private final List<AlterOperation> alterOperations;

	public AlterTableQuery(AlterOperation... alterOperations) {
		this.alterOperations = Arrays.asList(alterOperations);
	}

	public List<AlterOperation> getAlterOperations() {
		return alterOperations;
	}
}
