// Stand-in for the server framework's persistence lookup.
package com.adventnet.sym.server.util;

import com.adventnet.persistence.Persistence;

public class SyMUtil {
	private static final Persistence PERSISTENCE = new Persistence();

	public static Persistence getPersistence() {
		return PERSISTENCE;
	}
}
