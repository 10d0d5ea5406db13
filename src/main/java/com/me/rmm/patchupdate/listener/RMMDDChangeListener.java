/*
 * After a schema alter adds the DC_BUILD_NUMBER column to RmmServerBuildHistory, fills that column
 * with the product build number, then hands the alter on to the default listener's post-alter
 * handling.
 */
package com.me.rmm.patchupdate.listener;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.AlterOperation;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.framework.persistence.DDChangeListenerBase;
import com.adventnet.persistence.migration.DefaultDDChangeListener;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMDDChangeListener extends DefaultDDChangeListener implements DDChangeListenerBase {

    private Logger logger = Logger.getLogger(RMMDDChangeListener.class.getName());

    @Override
    public void postInvokeForAlterTable(AlterTableQuery atq) throws Exception {
        // Only the first alter operation of the query is inspected, so any later operations in the
        // same query get no custom handling; an empty operation list makes get(0) throw.
        AlterOperation ao = atq.getAlterOperations().get(0);
        String tableName = ao.getTableName();

        RelationalAPI relationalAPI = RelationalAPI.getInstance();

        // operation type 1 is an added column
        if (tableName.equals("RmmServerBuildHistory") && ao.getOperationType() == 1) {
            ColumnDefinition cd = (ColumnDefinition) ao.getAlterObject();
            String colName = cd.getColumnName();

            logger.log(Level.INFO, "RMMDDChangeListener :: adding column :: " + tableName + " :: " + colName);

            // after adding DC_BUILD_NUMBER column in table RmmServerBuildHistory, update DC_BUILD_NUMBER with current DC build number
            if (colName.equals("DC_BUILD_NUMBER")) {
                String dcBuildNoStr = SyMUtil.getProductProperty("buildnumber");

                UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
                // Matching on a null value selects the rows that do not yet have a build number,
                // which right after the column is added means every existing row.
                updateQuery.setCriteria(new Criteria(Column.getColumn(tableName, colName),
                        null, QueryConstants.EQUAL));
                // parseInt throws NumberFormatException when the property is missing or not
                // numeric; the exception leaves the method before the default post-alter handling
                // runs.
                updateQuery.setUpdateColumn(colName, Integer.parseInt(dcBuildNoStr));

                // The update is rendered to SQL text first so the exact statement can be logged
                // before it is executed.
                String query = relationalAPI.getUpdateSQL(updateQuery);

                logger.log(Level.INFO, "postInvokeForAlterTable --> updating dcBuildNo -- update query: " + query);

                relationalAPI.execute(query);
            }
        }

        // On normal completion the default post-alter handling runs after the custom update, for
        // every table and operation type.
        super.postInvokeForAlterTable(atq);
    }
}
