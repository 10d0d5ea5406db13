// Stand-in for the update manager: drives the plug-ins on a server home the way the update manager
// does while it applies or reverts a patch, and prints what each step returned.
//   install <props> [revert] | alter <props> <table> <column> <sqltype> | dataxml <props> <file.xml>
package com.adventnet.tools.update;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.dconpremise.patchupdate.plugins.ServerHandlerPlugin;
import com.adventnet.ds.query.AlterOperation;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Criteria;
import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.migration.XmlChangeNotifyObject;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.rmm.patchupdate.RMMPPMInitialChecker;
import com.me.rmm.patchupdate.RMMPPMPostInstallDBHandler;
import com.me.rmm.patchupdate.listener.RMMDDChangeListener;
import com.me.rmm.patchupdate.listener.RMMDOXMLChangeListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PatchRunner {

	public static void main(String[] args) throws Exception {
		Properties props = StartupUtil.getProperties(args[1]);
		String home = props.getProperty("home");
		System.setProperty("server.home", home);
		if (args[0].equals("install")) {
			install(props, home, args.length > 2 && args[2].equals("revert"));
		} else if (args[0].equals("alter")) {
			RelationalAPI.getInstance().execute("ALTER TABLE " + args[2] + " ADD COLUMN IF NOT EXISTS " + args[3] + " " + args[4]);
			AlterOperation operation = new AlterOperation(args[2], 1, new ColumnDefinition(args[3], args[4]));
			new RMMDDChangeListener().postInvokeForAlterTable(new AlterTableQuery(operation));
			System.out.println("RMMDDChangeListener.postInvokeForAlterTable: done");
		} else if (args[0].equals("dataxml")) {
			dataXML(new File(args[2]));
		}
	}

	private static void install(Properties props, String home, boolean revert) throws Exception {
		File productConf = new File(home, "conf/product.conf");
		File savedProductConf = new File(home, "Patch/product.conf.old");
		int current = Integer.parseInt(PPMUpdateUtil.getProductProperty("buildnumber"));
		int ppm = PPMUpdateUtil.getLatestBuildNumberFromPPM(props);
		System.out.println("RMMPPMInitialChecker.install: " + new RMMPPMInitialChecker().install(props));
		ServerHandlerPlugin plugin = new ServerHandlerPlugin();
		plugin.handlePreInstall(props, current, ppm);
		System.out.println("ServerHandlerPlugin.handlePreInstall: done");
		Files.copy(productConf.toPath(), savedProductConf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File(home, "Patch/tmp/product.conf").toPath(), productConf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		RMMPPMPostInstallDBHandler dbHandler = new RMMPPMPostInstallDBHandler();
		System.out.println("RMMPPMPostInstallDBHandler.install: " + dbHandler.install(props));
		plugin.handlePostInstall(props, current, ppm);
		System.out.println("ServerHandlerPlugin.handlePostInstall: done");
		if (revert) {
			plugin.handlePreRevert(props, current, ppm);
			System.out.println("ServerHandlerPlugin.handlePreRevert: done");
			System.out.println("RMMPPMPostInstallDBHandler.revert: " + dbHandler.revert(props));
			Files.copy(savedProductConf.toPath(), productConf.toPath(), StandardCopyOption.REPLACE_EXISTING);
			plugin.handlePostRevert(props, current, ppm);
			System.out.println("ServerHandlerPlugin.handlePostRevert: done");
		}
	}

	/** Each element under the root is a row of the table it is named after, its attributes the columns. */
	private static void dataXML(File file) throws Exception {
		RMMDOXMLChangeListener listener = new RMMDOXMLChangeListener();
		boolean skipped = listener.skipXML(file.getName());
		System.out.println("RMMDOXMLChangeListener.skipXML: " + skipped);
		if (skipped) {
			return;
		}
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getChildNodes();
		DataObject existing = new DataObject();
		DataObject diff = new DataObject();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element = (Element) nodes.item(i);
			String table = element.getTagName();
			if (!existing.containsTable(table)) {
				for (Iterator rows = DataAccess.get(table, (Criteria) null).getRows(table); rows.hasNext();) {
					existing.addRow((Row) rows.next());
				}
			}
			Row row = new Row(table);
			NamedNodeMap attributes = element.getAttributes();
			for (int a = 0; a < attributes.getLength(); a++) {
				row.set(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
			}
			if (!isHeld(existing, table, row, attributes)) {
				diff.addRow(row);
			}
		}
		boolean goOn = listener.preInvoke(file.getName(), new XmlChangeNotifyObject(existing, diff));
		System.out.println("RMMDOXMLChangeListener.preInvoke: " + goOn);
		if (goOn) {
			DataAccess.update(diff);
			System.out.println("DataAccess.update: " + diff);
		}
	}

	private static boolean isHeld(DataObject existing, String table, Row row, NamedNodeMap attributes) {
		for (Iterator rows = existing.getRows(table); rows.hasNext();) {
			Row held = (Row) rows.next();
			boolean same = true;
			for (int a = 0; a < attributes.getLength(); a++) {
				String column = attributes.item(a).getNodeName();
				same &= String.valueOf(held.get(column)).equals(row.get(column));
			}
			if (same) {
				return true;
			}
		}
		return false;
	}
}
