// Stand-in for the server framework's persistence layer: the comparators that Criteria takes.
package com.adventnet.ds.query;

public interface QueryConstants {
	int EQUAL = 0;
	int IN = 8;
}
