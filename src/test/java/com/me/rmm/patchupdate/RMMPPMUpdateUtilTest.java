/*
 * Checks the pair of statuses from checkForRMMCompatibility, written as
 * "ppmStatus,compatibleStatus".
 */
package com.me.rmm.patchupdate;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class RMMPPMUpdateUtilTest {

	private static String statuses(String latestRMMBuildNumber, String otherProductBuildNumber) {
		Properties pr = new Properties();
		// Null leaves the key unset, so Integer.parseInt(null) throws NumberFormatException and
		// both statuses stay 0.
		if (latestRMMBuildNumber != null) {
			pr.setProperty("latestRMMBuildNumber", latestRMMBuildNumber);
		}
		pr.setProperty("existingRMMBuildNoOfOtherProduct", otherProductBuildNumber);
		Map status = RMMPPMUpdateUtil.getInstance().checkForRMMCompatibility(pr);
		return status.get("ppmStatus") + "," + status.get("compatibleStatus");
	}

	@Test
	public void comparesThePatchWithTheMonitoringModule() {
		assertEquals("1,1", statuses("100", "100"));
		// Monitoring build 101 is ahead of patch build 100, so ppmStatus is 2 and compatibleStatus
		// is 1.
		assertEquals("2,1", statuses("100", "101"));
		assertEquals("1,2", statuses("101", "100"));
	}

	@Test
	public void missingOrNonNumericBuildGivesZero() {
		assertEquals("0,0", statuses(null, "100"));
		assertEquals("0,0", statuses("100", "unknown"));
	}
}
