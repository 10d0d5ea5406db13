/*
 * Extends the parent post-install DB step to record the applied RMM server build in the
 * RmmServerBuildHistory table and to undo that record on revert. install runs the parent step and
 * adds a history row when none exists for the current rmm_buildnumber. It then updates the status
 * and stops a local database, so the row is written while the database is still up. The added
 * build number reaches revert through the PreInstallBuildNumber system property, so revert removes
 * a row only when this JVM added one.
 */
package com.me.rmm.patchupdate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.framework.patchupdate.PPMPostInstallDBHandler;
import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.UpdateManagerUtil;
import com.me.devicemanagement.onpremise.server.service.DCServerBuildHistoryProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMPPMPostInstallDBHandler extends PPMPostInstallDBHandler {

    private Logger logger = Logger.getLogger(RMMPPMPostInstallDBHandler.class.getName());
    /**
     * Written to BUILD_TYPE for each row this handler adds.
     */
    private static final int PPM = 2;

    @Override
    public int install(Properties properties) {
        logger.log(Level.INFO, "Calling RMMPPMPostInstallDBHandler install()");
        // The parent's return value is returned unchanged; failures in the history update or the
        // DB stop are only logged.
        int install = super.install(properties);
        updateBuildDetailsInDB();
        try {
            // Comes after the history update because the DB is stopped next when it is not remote.
            UpdateManagerUtil.updateStatus(7);
            if (!PPMUpdateUtil.isRemoteDB()) {
                PPMUpdateUtil.stopDB();
            } else {
                logger.log(Level.INFO, "RMMPPMPostInstallDBHandler.install(): Remote DB is configured. No need to stop the DB.");
            }
        }catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while stopping the DB from install() of RMMPPMPostInstallDBHandler. ", ex);
        }
        return install;
    }

    @Override
    public int revert(Properties properties) {
        // The parent revert runs first, and its result is returned whether or not the row deletion
        // succeeds.
        int revert = super.revert(properties);
        revertBuildDetailsInDB();
        return revert;
    }

    private void updateBuildDetailsInDB() {
        logger.log(Level.INFO, "Updating RMM Build details in DB ");
        String tblName = "RmmServerBuildHistory";
        long currentTime = System.currentTimeMillis();
        try {
            String rmmBuildnumberStr = PPMUpdateUtil.getProductProperty("rmm_buildnumber");
            String dcBuildnumberStr =  PPMUpdateUtil.getProductProperty("buildnumber");

            // A null or non-numeric property throws here; the catch logs it, and neither a row nor
            // the system property is written.
            int rmmBuildNo = Integer.parseInt(rmmBuildnumberStr);
            int dcBuildNo = Integer.parseInt(dcBuildnumberStr);

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tblName));
            selectQuery.addSelectColumn(Column.getColumn(tblName, "*"));

            // Looks for rows whose BUILD_NUMBER equals the current RMM build, e.g. 1250; a match
            // means the build is already recorded and nothing is added.
            Criteria cri = new Criteria(Column.getColumn(tblName, "BUILD_NUMBER"), rmmBuildNo, QueryConstants.EQUAL);
            selectQuery.setCriteria(cri);

            DataObject resultDO = DataAccess.get(selectQuery);

            if (resultDO.isEmpty()) {
                Row bhRow = new Row(tblName);
                bhRow.set("BUILD_NUMBER", rmmBuildNo);
                bhRow.set("DC_BUILD_NUMBER", dcBuildNo);
                // No detection time is known here, so -1 and "--" are stored.
                bhRow.set("BUILD_DETECTED_AT", -1L);
                bhRow.set("BUILD_DETECTED_AT_STR", "--");
                bhRow.set("REMARKS", "addedBy=RMMService, addedTime="+ DCServerBuildHistoryProvider.getDate(currentTime));
                bhRow.set("BUILD_TYPE", PPM);

                resultDO.addRow(bhRow);
                resultDO = DataAccess.add(resultDO);
                // Set only when a row was added, so a revert that has no added row deletes
                // nothing. It holds the RMM build number that keys the row.
                System.setProperty("PreInstallBuildNumber", "" + rmmBuildnumberStr);
                logger.log(Level.INFO, "RMM Build details added in DB: " + resultDO);
            } else {
                logger.log(Level.INFO, "RMM Build details already present in DB: " + resultDO);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating RMM build details in DB from RMMPPMPostInstallDBHandler. ", ex);
        }
    }

    private void revertBuildDetailsInDB() {
        try {
            String oldBuildNoStr = System.getProperty("PreInstallBuildNumber");

            // A blank or absent value means install added no row; a non-numeric value throws and
            // is logged by the catch.
            if (oldBuildNoStr != null && oldBuildNoStr.trim().length() > 0) {
                int oldBuildNo = Integer.parseInt(oldBuildNoStr);
                String tblName = "RmmServerBuildHistory";
                Row bhRow = new Row(tblName);
                bhRow.set("BUILD_NUMBER", oldBuildNo);
                // The Row carries only BUILD_NUMBER, e.g. 1250 from the property, and that value
                // identifies the row to delete.
                DataAccess.delete(bhRow);
                logger.log(Level.INFO, "Build details is reverted in DB for the build no.: " + oldBuildNoStr);
            }else {
                logger.log(Level.INFO, "No Build details is found in System Properties for reverting build number in DB.");
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while reverting build details in DB from RMMPPMPostInstallDBHandler. ", ex);
        }

    }
}
