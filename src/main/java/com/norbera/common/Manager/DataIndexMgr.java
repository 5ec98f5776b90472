/*
 * Runs autocomplete and exact-match lookups against the local data index table, each on a new
 * maximum-priority thread, and reports results to a DataIndexMgrHandler. Settings and the table
 * are read once in the constructor. Each public call first checks DataIndexLocal and does nothing
 * when it is false. Handler methods run on the worker thread, not the caller's.
 */
package com.norbera.common.Manager;

import com.norbera.common.App;
import com.norbera.common.Table.DataIndexTable;

import java.util.ArrayList;

// Runs data index lookups in background threads
public class DataIndexMgr {

	protected String sConfId;
	protected String sOrgId;
	protected String sACUrl;
	protected DataIndexTable dataIndexTable;

	public DataIndexMgr() {
		sConfId = App.data().getCurrentConfid();
		sOrgId = App.data().getDefine("EP_ORG_NAME");
		sACUrl = App.data().getDefine("ROOT_DOMAIN") + "web/api.php";
		dataIndexTable = (DataIndexTable) App.data().getTable("dataindex");
	}

	// Main autocomplete function
	// origText is passed back to the handler with the results
	public void AutoComplete(String sTableName, String sKeyword, ArrayList<String> filterCriteria, ArrayList<String> idList, String origText, DataIndexMgrHandler handler) {
		// When the local index is off, no thread starts and the handler is never called.
		if (DataIndexLocal())
			AutoCompleteLocal(sTableName, sKeyword, filterCriteria, idList, origText, handler);
	}
	
	/**
	 * splitList and idList are read on the new thread, so callers should not change them after
	 * this returns; splitList must not be null.
	 */
	protected void AutoCompleteLocal(final String sTableName, final String sKeyword, final ArrayList<String> splitList, final ArrayList<String> idList, final String origText, final DataIndexMgrHandler handler) {
		Thread thread = new Thread() {
			ArrayList<String> wordList = new ArrayList<String>();
			public void run() {
				String query[] = new String[1];
				String qKeyword = sKeyword.toLowerCase();
				ArrayList<String> qSplitList = new ArrayList<String>();
				for (int i = 0; i < splitList.size(); i++)
					qSplitList.add(splitList.get(i).toLowerCase());
				// The handler is called only when the table reports more than zero matches; with
				// none it gets no callback at all.
				if (dataIndexTable.AutoComplete(sTableName, qKeyword, qSplitList, idList, wordList, query) > 0)
					handler.AutoCompleteResults(wordList, origText);
			}
		};
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	protected void AutoCompleteWeb(final String sTableName, String sKeyword, ArrayList<String> splitList, ArrayList<String> idList, String origText, DataIndexMgrHandler handler) {
	}

	// Main exact search function
	// origText is passed back to the handler with the results
	public void ExactSearch(final String sTableName, final String origText, final ArrayList<String> keywords, final ArrayList<String> exclude, final DataIndexMgrHandler handler) {
		if (!DataIndexLocal())
			return;

		Thread thread = new Thread() {
			String query[] = new String[1];
			String emptyQuery = "";
			public void run() {
				// Lowercased copies leave the caller's lists untouched; keywords and exclude must
				// not be null.
				ArrayList<String> qKeywords = new ArrayList<String>();
				for (int i = 0; i < keywords.size(); i++)
					qKeywords.add(keywords.get(i).toLowerCase());

				ArrayList<String> qFilterCriteria = new ArrayList<String>();
				for (int i = 0; i < exclude.size(); i++)
					qFilterCriteria.add(exclude.get(i).toLowerCase());

				// Slot 0 of query carries the result string; on zero or fewer matches the handler
				// is still called, with an empty string.
				if (dataIndexTable.ExactSearch2(sTableName, qKeywords, qFilterCriteria, query, true, true) > 0) {
					handler.ExactSearchResults(query[0], origText);
				} else {
					handler.ExactSearchResults(emptyQuery, origText);
				}
			}
		};
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	protected boolean DataIndexLocal() {
		// Needs the define to equal exactly "true" and an "agenda" index to exist, whatever table
		// the caller named.
		return App.data().getDefine("PUBLISH_DATA_INDEX_TO_APP_ENABLED").equals("true") && dataIndexTable.DataIndexExists("agenda");
	}
}
