// Stand-in for the server framework's persistence start-up: the H2 database needs no configuration.
package com.adventnet.persistence;

public class PersistenceInitializer {
	public static void loadPersistenceConfigurations() {
	}
}
