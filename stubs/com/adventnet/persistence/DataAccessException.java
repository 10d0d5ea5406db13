// Stand-in for the server framework's persistence layer: a failed read or write.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
	public DataAccessException(Throwable cause) {
		super(cause);
	}
}
