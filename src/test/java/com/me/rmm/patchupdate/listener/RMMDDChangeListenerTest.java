/*
 * Tests the schema-change listener. Only adding DC_BUILD_NUMBER to RmmServerBuildHistory fills
 * that column with the installed build, and only in rows where it is null.
 */
package com.me.rmm.patchupdate.listener;

import static com.me.rmm.patchupdate.ServerHome.column;
import static org.junit.Assert.assertEquals;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.AlterOperation;
import com.adventnet.ds.query.AlterTableQuery;
import com.me.rmm.patchupdate.ServerHome;

import java.util.Arrays;

import org.junit.Test;

public class RMMDDChangeListenerTest {

	private static void added(String table, String column) throws Exception {
		// An operation of type 1 carrying an INTEGER column definition for the given table.
		new RMMDDChangeListener().postInvokeForAlterTable(new AlterTableQuery(new AlterOperation(table, 1, new ColumnDefinition(column, "INTEGER"))));
	}

	@Test
	public void addedDCBuildNumberIsFilledWhereNull() throws Exception {
		ServerHome.reset();
		ServerHome.productConfs("buildnumber=101213500", "");
		ServerHome.sql("INSERT INTO RmmServerBuildHistory (BUILD_NUMBER, DC_BUILD_NUMBER) VALUES (100001, NULL), (100002, 101100000)");
		// The same column on another table, and another column on this table, leave the rows
		// unchanged.
		added("AaaPamModule", "DC_BUILD_NUMBER");
		added("RmmServerBuildHistory", "BUILD_TYPE");
		assertEquals(Arrays.asList("100001|null", "100002|101100000"), column("SELECT BUILD_NUMBER, DC_BUILD_NUMBER FROM RmmServerBuildHistory ORDER BY 1"));
		// The null row gets 101213500 from conf/product.conf; the row that already had a build
		// keeps it.
		added("RmmServerBuildHistory", "DC_BUILD_NUMBER");
		assertEquals(Arrays.asList("100001|101213500", "100002|101100000"), column("SELECT BUILD_NUMBER, DC_BUILD_NUMBER FROM RmmServerBuildHistory ORDER BY 1"));
	}
}
