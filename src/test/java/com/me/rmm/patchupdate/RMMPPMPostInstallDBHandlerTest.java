/*
 * Tests the post-install database step that records the product's RMM build in
 * RmmServerBuildHistory, and its revert. setUp gives installed build 101213500 with RMM build
 * 101000 and an empty patch product.conf.
 */
package com.me.rmm.patchupdate;

import static com.me.rmm.patchupdate.ServerHome.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class RMMPPMPostInstallDBHandlerTest {

	@Before
	public void setUp() throws Exception {
		ServerHome.reset();
		ServerHome.productConfs("buildnumber=101213500 rmm_buildnumber=101000", "");
	}

	@Test
	public void installAddsOneHistoryRowForTheRMMBuild() throws Exception {
		new RMMPPMPostInstallDBHandler().install(ServerHome.props());
		// A second install on the same data must not add a second row.
		new RMMPPMPostInstallDBHandler().install(ServerHome.props());
		// RMM build 101000, product build 101213500, type 2, detected-at -1.
		assertEquals(Arrays.asList("101000|101213500|2|-1"), column("SELECT BUILD_NUMBER, DC_BUILD_NUMBER, BUILD_TYPE, BUILD_DETECTED_AT FROM RmmServerBuildHistory"));
		assertTrue(column("SELECT REMARKS FROM RmmServerBuildHistory").get(0).startsWith("addedBy=RMMService, addedTime="));
	}

	@Test
	public void revertRemovesTheRowThatInstallAdded() throws Exception {
		ServerHome.sql("INSERT INTO RmmServerBuildHistory (BUILD_NUMBER, BUILD_TYPE) VALUES (101213500, 1)");
		RMMPPMPostInstallDBHandler handler = new RMMPPMPostInstallDBHandler();
		handler.install(ServerHome.props());
		// Revert removes only the row that install added and keeps the type 1 row seeded above;
		// the next install adds that row back.
		handler.revert(ServerHome.props());
		assertEquals(Arrays.asList("101213500"), column("SELECT BUILD_NUMBER FROM RmmServerBuildHistory"));
		handler.install(ServerHome.props());
		assertEquals(Arrays.asList("101000", "101213500"), column("SELECT BUILD_NUMBER FROM RmmServerBuildHistory ORDER BY 1"));
	}
}
