// Stand-in for the server framework's migration: what a patch's data XML step compares.
package com.adventnet.persistence.migration;

import com.adventnet.persistence.DataObject;

public class XmlChangeNotifyObject {
	private final DataObject existingXMLDO;
	private final DataObject latestXMLDO;
	private final DataObject xmlDiffDO;

	public XmlChangeNotifyObject(DataObject existingXMLDO, DataObject latestXMLDO, DataObject xmlDiffDO) {
		this.existingXMLDO = existingXMLDO;
		this.latestXMLDO = latestXMLDO;
		this.xmlDiffDO = xmlDiffDO;
	}

	public DataObject getExistingXMLDO() {
		return existingXMLDO;
	}

	public DataObject getLatestXMLDO() {
		return latestXMLDO;
	}

	public DataObject getXMLDiffDO() {
		return xmlDiffDO;
	}
}
