/*
 * Tests the data-XML listener. Depending on the installed RMM build, its preInvoke rewrites
 * existing rows or holds back incoming ones before the update manager applies the diff. The tests
 * also check which XML files skipXML passes over. preInvoke returns true in every case shown, and
 * the table contents show what it did.
 */
package com.me.rmm.patchupdate.listener;

import static com.me.rmm.patchupdate.ServerHome.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.migration.XmlChangeNotifyObject;
import com.me.rmm.patchupdate.ServerHome;

import java.util.Arrays;

import org.junit.Test;

public class RMMDOXMLChangeListenerTest {

	/** What the update manager hands on for a data XML: the table now, and the rows it adds. */
	private static XmlChangeNotifyObject notifyObject(String table, String[] columns, Object[][] newRows) throws Exception {
		DataObject diff = new DataObject();
		for (Object[] values : newRows) {
			Row row = new Row(table);
			for (int i = 0; i < columns.length; i++) {
				// Each row's values must be in the same order as the columns array.
				row.set(columns[i], values[i]);
			}
			diff.addRow(row);
		}
		return new XmlChangeNotifyObject(DataAccess.get(table, (Criteria) null), diff);
	}

	private static boolean preInvoke(String installedRMMBuild, String xmlFileName, XmlChangeNotifyObject notifyObject) throws Exception {
		// Only the installed product.conf matters here; the patch's conf is left empty.
		ServerHome.productConfs("rmm_buildnumber=" + installedRMMBuild, "");
		return new RMMDOXMLChangeListener().preInvoke(xmlFileName, notifyObject);
	}

	@Test
	public void pamConfMovesKey7To302UpToBuild100007() throws Exception {
		ServerHome.reset();
		ServerHome.sql("INSERT INTO AaaPamModule VALUES (7, 'Local')");
		String[] columns = { "PAMMODULE_ID", "NAME" };
		XmlChangeNotifyObject notify = notifyObject("AaaPamModule", columns, new Object[][] { { 7, "TwoFactor" } });
		// At 100008, above 100007, the existing row is left alone.
		assertTrue(preInvoke("100008", "conf/pam-conf.xml", notify));
		assertEquals(Arrays.asList("7|Local"), column("SELECT * FROM AaaPamModule"));
		// At 100007 the existing row 7 is moved to 302, in the table and in the existing data
		// object, which frees id 7 for the incoming row.
		assertTrue(preInvoke("100007", "conf/pam-conf.xml", notify));
		assertEquals(Arrays.asList("302|Local"), column("SELECT * FROM AaaPamModule"));
		assertEquals("302", notify.getExistingXMLDO().getFirstRow("AaaPamModule").get("PAMMODULE_ID").toString());
		// Applying the diff then adds 7 TwoFactor beside 302 Local.
		DataAccess.update(notify.getXMLDiffDO());
		assertEquals(Arrays.asList("7|TwoFactor", "302|Local"), column("SELECT * FROM AaaPamModule ORDER BY 1"));
	}

	@Test
	public void adsProductAPIsDropsTheHeadersHeldUpToBuild101020() throws Exception {
		ServerHome.reset();
		ServerHome.sql("INSERT INTO ADSProductAPIsVsHeaders VALUES (1, 'application/uploadSAMLMetadataFile.v1+json'), (2, 'application/idpDetails.v1+json')");
		String[] columns = { "HEADER_ID", "HEADER_VALUE" };
		Object[][] newRows = { { 11, "application/uploadSAMLMetadataFile.v1+json" }, { 12, "application/idpDetails.v1+json" }, { 13, "application/users.v1+json" } };
		// At 101021 the table is untouched.
		assertTrue(preInvoke("101021", "adsproductapis.xml", notifyObject("ADSProductAPIsVsHeaders", columns, newRows)));
		assertEquals(Arrays.asList("1", "2"), column("SELECT HEADER_ID FROM ADSProductAPIsVsHeaders ORDER BY 1"));
		// At 101020, without the test applying the diff, the table ends with 1, 2 and 13. The
		// headers already held are not added again as 11 and 12, and the new header appears.
		assertTrue(preInvoke("101020", "adsproductapis.xml", notifyObject("ADSProductAPIsVsHeaders", columns, newRows)));
		assertEquals(Arrays.asList("1", "2", "13"), column("SELECT HEADER_ID FROM ADSProductAPIsVsHeaders ORDER BY 1"));
	}

	@Test
	public void skipsADSProductDetailsAndRMMAuthConf() throws Exception {
		RMMDOXMLChangeListener listener = new RMMDOXMLChangeListener();
		// The expected results hold whether or not the name carries a folder.
		assertTrue(listener.skipXML("conf/ADSProductDetails.xml"));
		assertTrue(listener.skipXML("rmm-auth-conf.xml"));
		assertFalse(listener.skipXML("pam-conf.xml"));
	}
}
