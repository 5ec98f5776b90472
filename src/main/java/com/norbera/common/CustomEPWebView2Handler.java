/*
 * Supplies template HTML from the "custom" media table: the row for the constructor's tid puts its
 * description into html[0]; with no row it returns false and leaves the arrays untouched.
 */
package com.norbera.common;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Table.MediaTable;

public class CustomEPWebView2Handler extends BaseEPWebView2Handler {
	protected String tid;

	public CustomEPWebView2Handler(String aTID, String url, BaseEPWebView2Interface ind, InterfaceMgr _interfaceMgr) {
		super(url, ind, _interfaceMgr);
		tid = aTID;

	}

	@Override
	boolean FetchTemplateHTML(String[] html, String[] doc) {
		MediaData md = new MediaData();
		MediaTable mt = (MediaTable) App.data().getTable("custom");
		if (mt.GetTableDataMainOnly(tid,md)) {
			html[0] = md.GetDesc();
			return true;
		}
		return false;
	}
}
