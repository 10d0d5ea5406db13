package com.me.rmm.patchupdate;

import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.me.rmm.util.RmmUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the build numbers of this product and of the patch, and decides whether the patch fits
 * the monitoring module installed beside this product.
 */
public class RMMPPMUpdateUtil {
	/**
	 * Holds no state, so the one shared instance serves every caller.
	 */
	private static Logger logger = Logger.getLogger(RMMPPMUpdateUtil.class.getName());
	private static final RMMPPMUpdateUtil INSTANCE = new RMMPPMUpdateUtil();

	public static RMMPPMUpdateUtil getInstance() {
		return INSTANCE;
	}

	public static String getProductProperty(String key) throws IOException {
		return PPMUpdateUtil.getProductProperty(key);
	}

	/**
	 * Returns the key from the patch's product.conf, which the update manager extracts to
	 * <home>/Patch/tmp, or null when it cannot be read.
	 */
	public static String getProductPropertyFromPatch(Properties pr, String key) {
		// A props without "home" makes this path start with "null", so the read fails and null
		// comes back.
		return RmmUtil.getProperty(pr.getProperty("home") + File.separator + "Patch" + File.separator + "tmp" + File.separator + "product.conf", key);
	}

	/**
	 * Compares the RMM framework build the patch brings (latestRMMBuildNumber) with that of the
	 * monitoring module (existingRMMBuildNoOfOtherProduct). ppmStatus 2: the monitoring module is
	 * ahead, so a later patch of this product is out. compatibleStatus 2: the patch is ahead, so the
	 * monitoring module must be updated first. Both are 0 when either build is missing or not a
	 * number, and 1 otherwise.
	 */
	public Map checkForRMMCompatibility(Properties pr) {
		Map<String, Integer> status = new HashMap<String, Integer>();
		int ppmStatus = 0;
		int compatibleStatus = 0;
		try {
			// A missing key gives parseInt(null), which throws NumberFormatException, so absent
			// and non-numeric builds both land in the catch.
			int latestRMMBuildNumber = Integer.parseInt(pr.getProperty("latestRMMBuildNumber"));
			int otherProductBuildNumber = Integer.parseInt(pr.getProperty("existingRMMBuildNoOfOtherProduct"));
			// Both results are set only after both parses succeed, so one bad build leaves both 0.
			// Example: patch 101 and module 100 give ppmStatus 1 and compatibleStatus 2.
			ppmStatus = otherProductBuildNumber > latestRMMBuildNumber ? 2 : 1;
			compatibleStatus = latestRMMBuildNumber > otherProductBuildNumber ? 2 : 1;
		} catch (NumberFormatException e) {
			logger.log(Level.WARNING, "RMM build numbers to compare are missing: " + e.getMessage());
		}
		status.put("ppmStatus", ppmStatus);
		status.put("compatibleStatus", compatibleStatus);
		return status;
	}

	/** Where the compatible monitoring module is downloaded. */
	public static String getProductLink() throws IOException {
		// Read from this product's own product.conf, not from the patch's.
		return getProductProperty("rmm_product_link");
	}
}
