/*
 * Reads alert entries from a MediaXml: each item's id attribute, the s attribute of its URL and
 * Icon sub-elements and the text of Desc, with an empty string when absent.
 */
package com.norbera.common.Manifest;

public class AlertXml extends MediaXml {

	public AlertXml(String mConfid, String mName) {
		super(mConfid, mName);
	}

	public String GetId(int item) {
		// Both branches perform the same lookup, so bUseIndex does not change the result.
		if (bUseIndex) {
			NorbeRaElement ep = GetElement(item);
			if (ep != null)
				return ep.GetAttribute("id");
		} else {
			NorbeRaElement ep = GetElement(item);
			if (ep != null)
				return ep.GetAttribute("id");
		}
		return "";
	}

	public String GetURL(int index) {
		NorbeRaElement subEp = GetElement(index).GetSubElement("URL");
		if (subEp != null)
			return subEp.GetAttribute("s");
		return "";
	}

	public String GetIcon(int index) {
		NorbeRaElement subEp = GetElement(index).GetSubElement("Icon");
		if (subEp != null)
			return subEp.GetAttribute("s");
		return "";
	}

	public String GetDesc(int index) {
		NorbeRaElement subEp = GetElement(index).GetSubElement("Desc");
		if (subEp != null)
			return subEp.GetText();
		return "";
	}

	@Override
	protected boolean UsesIndex() {
		return false;
	}

}
