/*
 * Tests the pre-install check that compares the RMM builds of the installed product, the patch and
 * the monitoring module, and stops the patch by ending the JVM. For this class's run, a security
 * manager turns System.exit into an Exited error, so a stop can be asserted. setUp gives the
 * monitoring module framework build 101000 before each test.
 */
package com.me.rmm.patchupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.Permission;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RMMPPMInitialCheckerTest {

	/** Thrown instead of ending the JVM; an Error, so that the checker's catch blocks let it pass. */
	static class Exited extends Error {
	}

	@BeforeClass
	public static void trapExit() {
		// The empty checkPermission allows every permission, so the tests, and releaseExit's
		// removal of this manager, are not refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exited();
			}
		});
	}

	@AfterClass
	public static void releaseExit() {
		// Removes the manager so that later test classes can exit normally.
		System.setSecurityManager(null);
	}

	@Before
	public void setUp() throws Exception {
		ServerHome.reset();
		ServerHome.write("monitoring/conf/product.conf", "rmm_fw_buildnumber=101000");
	}

	/**
	 * The installed product keeps RMM build 100005 and framework build 100004; only the patch's
	 * builds vary.
	 */
	private static void patch(String patchRMMBuild, String patchFwBuild) throws Exception {
		ServerHome.productConfs("buildnumber=101200100 rmm_buildnumber=100005 rmm_fw_buildnumber=100004",
				"buildnumber=101213500 rmm_buildnumber=" + patchRMMBuild + " rmm_fw_buildnumber=" + patchFwBuild);
	}

	private static void assertExits(Properties props) {
		try {
			new RMMPPMInitialChecker().install(props);
			// fail throws an AssertionError, not Exited, so the catch below does not swallow it.
			fail("the patch went on");
		} catch (Exited expected) {
		}
	}

	@Test
	public void compatiblePatchGoesOn() throws Exception {
		patch("101000", "101000");
		assertEquals(0, new RMMPPMInitialChecker().install(ServerHome.props()));
		// The test expects the installed product's builds to be published as system properties.
		assertEquals("100005", System.getProperty("rmmBuildNumber"));
		assertEquals("100004", System.getProperty("rmmFwBuildNumber"));
		// a monitoring module older than the patch only warns when there is no UI
		patch("101000", "101500");
		assertEquals(0, new RMMPPMInitialChecker().install(ServerHome.props()));
	}

	@Test
	public void downgradeLaterPatchAndUnwritableLicenseDetailsStop() throws Exception {
		// Patch RMM build 100001 is below the installed 100005, so this is a downgrade.
		patch("100001", "101000");
		assertExits(ServerHome.props());
		// The monitoring framework build 101000 is ahead of the patch's 100500.
		patch("101000", "100500");
		assertExits(ServerHome.props());
		Properties noHome = ServerHome.props();
		noHome.remove("home");
		// Without home, the license details cannot be written, and the test expects a stop.
		assertExits(noHome);
	}

	@Test
	public void missingPropertySkipsTheCheck() throws Exception {
		patch("100001", "101000");
		Properties props = ServerHome.props();
		// Without context the check is skipped: it returns 0 even for a downgrade and sets no
		// build property.
		props.remove("context");
		assertEquals(0, new RMMPPMInitialChecker().install(props));
		assertEquals(null, System.getProperty("rmmBuildNumber"));
	}
}
