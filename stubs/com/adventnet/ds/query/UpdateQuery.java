// Stand-in for the server framework's persistence layer: an UPDATE built from parts.
package com.adventnet.ds.query;

public interface UpdateQuery {
	void setCriteria(Criteria criteria);

	void setUpdateColumn(String columnName, Object value);
}
