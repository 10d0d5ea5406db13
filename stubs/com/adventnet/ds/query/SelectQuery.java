// Stand-in for the server framework's persistence layer: a SELECT built from parts.
package com.adventnet.ds.query;

public interface SelectQuery {
	void addSelectColumn(Column column);

	void addJoin(Join join);

	void setCriteria(Criteria criteria);
}
