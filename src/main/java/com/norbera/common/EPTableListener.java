package com.norbera.common;

import android.webkit.JavascriptInterface;

import com.norbera.common.Data.TableData;
import com.norbera.common.Table.EPTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//
// Lets the web pages read the event tables (agenda, speakers, exhibitors, media, custom ...).
// Each call answers through epTable.<Call>Response(cid, ..., result, success).
//
public class EPTableListener {
	protected EPWebView2 epWebView2;
	protected LaunchInterface launchInterface;

	public EPTableListener(EPWebView2 epwv2, LaunchInterface li) {
		epWebView2 = epwv2;
		launchInterface = li;
	}

	/**
	 * String.valueOf turns null into "null" and a number into its digits, so GetCount reaches the
	 * page as a string.
	 */
	private static String jsString(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Every argument goes through JSONObject.quote, so each reaches the page as a quoted
	 * JavaScript string literal and the success flag as a bare true or false. On failure the
	 * result is sent as "", so the page never receives partial data. The script is run via
	 * executeOnUIThread, because a WebView may only be driven from the UI thread and
	 * JavascriptInterface calls arrive on another thread.
	 */
	private void respond(String call, String cid, String table, String key, Object result, boolean success) {
		String code = "epTable." + call + "(" + jsString(cid) + ", " + jsString(table) + ", " + jsString(key) + ", "
				+ jsString(success ? result : "") + ", " + success + ");";
		launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, code));
	}

	//
	// All the fields of one row, as a json object string.
	//
	@JavascriptInterface
	public void GetItem(String cid, String table, String id) {
		EPTable t = App.data().getTable(table);
		TableData data = (t != null) ? t.createDataObject() : null;
		// False when the table is unknown, has no data object, or has no row with this id.
		boolean found = data != null && t.GetTableData(id, data);
		respond("GetItemResponse", cid, table, id, found ? new JSONObject(data.GetTableMap()).toString() : "", found);
	}

	//
	// The values of one field over all rows (the table's selectors are not applied), as a json array string.
	//
	@JavascriptInterface
	public void GetValueList(String cid, String table, String field) {
		EPTable t = App.data().getTable(table);
		ArrayList<String> values = (t != null) ? t.GetValueList(field) : null;
		respond("GetValueListResponse", cid, table, field, values != null ? new JSONArray(values).toString() : "", values != null);
	}

	//
	// The number of rows whose field has the value.
	//
	@JavascriptInterface
	public void GetCount(String cid, String table, String field, String value) {
		EPTable t = App.data().getTable(table);
		// An unknown table answers with success false, so the page can tell it apart from a real
		// count of zero.
		respond("GetCountResponse", cid, table, field, t != null ? t.getCountForField(field, value) : 0, t != null);
	}

	//
	// The ids of the rows whose search fields contain the term, as a json array string.
	//
	@JavascriptInterface
	public void Search(String cid, String table, String term) {
		EPTable t = App.data().getTable(table);
		ArrayList<String> ids = new ArrayList<String>();
		if (t != null) {
			t.GetItemIdsFromSearch(term, t.GetTableSearchFields(), ids);
		}
		// An unknown table answers "" with success false; a known table with no hits answers "[]".
		respond("SearchResponse", cid, table, term, new JSONArray(ids).toString(), t != null);
	}
}
