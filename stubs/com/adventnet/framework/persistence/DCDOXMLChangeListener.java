// Stand-in for the server framework's data XML listener: goes on with every file, skips none.
package com.adventnet.framework.persistence;

import com.adventnet.persistence.migration.XmlChangeNotifyObject;

public class DCDOXMLChangeListener {
	public boolean preInvoke(String xmlFileName, XmlChangeNotifyObject notifyObject) throws Exception {
		return true;
	}

	public boolean skipXML(String xmlFileName) throws Exception {
		return false;
	}
}
