// Stand-in for the server framework's migration: what a patch's data XML step compares.
package com.adventnet.persistence.migration;

import com.adventnet.persistence.DataObject;

public class XmlChangeNotifyObject {
	private final DataObject existingXMLDO;
	private final DataObject xmlDiffDO;

	public XmlChangeNotifyObject(DataObject existingXMLDO, DataObject xmlDiffDO) {
		this.existingXMLDO = existingXMLDO;
		this.xmlDiffDO = xmlDiffDO;
	}

	public DataObject getExistingXMLDO() {
		return existingXMLDO;
	}

	public DataObject getXMLDiffDO() {
		return xmlDiffDO;
	}
}
