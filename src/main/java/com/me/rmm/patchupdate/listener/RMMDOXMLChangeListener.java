/*
 * Adjusts how XML data files are applied during a patch update, based on the installed
 * rmm_buildnumber product property. preInvoke picks the handling for each file. Installs at build
 * 100007 or lower resolve a primary-key conflict for pam-conf.xml. Installs at build 101020 or
 * lower prune header rows from the adsproductapis.xml diff, and every other case defers to the
 * parent listener. skipXML adds two more files to the parent's skip decision.
 */
package com.me.rmm.patchupdate.listener;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.framework.patchupdate.DMUpdateManagerUtil;
import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.adventnet.framework.persistence.DCDOXMLChangeListener;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.migration.XmlChangeNotifyObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMDOXMLChangeListener extends DCDOXMLChangeListener {

    private Logger logger = Logger.getLogger(RMMDOXMLChangeListener.class.getName());

    @Override
    public boolean preInvoke(String xmlFileName, XmlChangeNotifyObject notifyObject) throws Exception {
        String rmmBuildnumberStr = PPMUpdateUtil.getProductProperty("rmm_buildnumber");
        boolean retVal = true;
        // When the property is absent, the parent's preInvoke is never called and the method
        // returns true.
        if (rmmBuildnumberStr != null) {
            // A non-numeric property value makes parseInt throw, and the exception propagates to
            // the caller.
            Integer rmmBuildnumber = Integer.parseInt(rmmBuildnumberStr);
            // File names match case-insensitively by substring, so full paths match too. For
            // example, build 100005 with pam-conf.xml takes this branch. Build 100500 with
            // pam-conf.xml falls through to the parent, and build 100500 with adsproductapis.xml
            // takes the next branch.
            if (rmmBuildnumber <= 100007 && xmlFileName.toLowerCase().contains("pam-conf.xml")) {
                logger.log(Level.INFO, "DO XML Listener for pam-conf.xml invoked");
                DMUpdateManagerUtil.getInstance().preHandlePKConflict(notifyObject, "AaaPamModule", "PAMMODULE_ID", new String[] { "7" }, new String[] { "302" });
                //AaaPamModule PAMMODULE_ID 7 302
                retVal = true;
            }
            else if (rmmBuildnumber <= 101020 && xmlFileName.toLowerCase().contains("adsproductapis.xml")) {
                logger.log(Level.INFO, "DO XML Listener for adsproductapis.xml invoked");
                preHandleIDMissing(notifyObject);
                retVal = true;
            }
            else {
                retVal = super.preInvoke(xmlFileName, notifyObject);
            }
        }
        else {
            logger.log(Level.WARNING, "RMM Build number is null");
        }

        return retVal;
    }

    /**
     * Returns true if the file is to be skipped or else returns false.
     *
     * @param xmlFileName name of the xml file
     * @return boolean - true or false
     * @throws Exception
     */
    @Override
    public boolean skipXML(String xmlFileName) throws Exception {
        // The parent's decision is always computed, and the file is skipped if either check says
        // so.
        boolean dcSkipXML = super.skipXML(xmlFileName);
        // Unlike the checks in preInvoke, this substring match is case-sensitive, so a differently
        // cased file name is not skipped here.
        boolean rmmSkipXML = xmlFileName.contains("ADSProductDetails.xml") || xmlFileName.contains("rmm-auth-conf.xml");
        return dcSkipXML || rmmSkipXML;
    }

    //This is to remove the default header params present in the DB
    private void preHandleIDMissing(final XmlChangeNotifyObject notifyObject) {
        logger.log(Level.INFO, "Removing header entries from new data");
        final DataObject xmlDiffDO = notifyObject.getXMLDiffDO();
        final DataObject existingXMLDO = notifyObject.getExistingXMLDO();

        try {
            // If the diff carries no rows for this table, nothing is changed and no update is
            // issued.
            if (xmlDiffDO.containsTable("ADSProductAPIsVsHeaders")) {
                Row existingSamlRow = existingXMLDO.getRow("ADSProductAPIsVsHeaders", new Criteria(Column.getColumn("ADSProductAPIsVsHeaders", "HEADER_VALUE"), "application/uploadSAMLMetadataFile.v1+json", QueryConstants.EQUAL, false));
                Row latestSamlRow = xmlDiffDO.getRow("ADSProductAPIsVsHeaders", new Criteria(Column.getColumn("ADSProductAPIsVsHeaders", "HEADER_VALUE"), "application/uploadSAMLMetadataFile.v1+json", QueryConstants.EQUAL, false));
                logger.log(Level.INFO, "Row : {0}", latestSamlRow);
                logger.log(Level.INFO, "Old Row : {0}", existingSamlRow);
                // A header row is dropped from the diff only when the same header value already
                // exists in the current data. Rows present in just one of the two objects are left
                // untouched.
                if (existingSamlRow != null && latestSamlRow != null) {
                    xmlDiffDO.deleteRow(latestSamlRow);
                }
                Row existingIdpRow = existingXMLDO.getRow("ADSProductAPIsVsHeaders", new Criteria(Column.getColumn("ADSProductAPIsVsHeaders", "HEADER_VALUE"), "application/idpDetails.v1+json", QueryConstants.EQUAL, false));
                Row latestIdpRow = xmlDiffDO.getRow("ADSProductAPIsVsHeaders", new Criteria(Column.getColumn("ADSProductAPIsVsHeaders", "HEADER_VALUE"), "application/idpDetails.v1+json", QueryConstants.EQUAL, false));
                logger.log(Level.INFO, "Row : {0}", latestIdpRow);
                logger.log(Level.INFO, "Old Row : {0}", existingIdpRow);
                if (existingIdpRow != null && latestIdpRow != null) {
                    xmlDiffDO.deleteRow(latestIdpRow);
                }
                // The pruned diff object, including both row deletions, is written in a single
                // update.
                DataAccess.update(xmlDiffDO);
            }
        }catch(DataAccessException e) {
            logger.log(Level.SEVERE, "Exception while checking data table in diffDO", e);
        }

    }
}
