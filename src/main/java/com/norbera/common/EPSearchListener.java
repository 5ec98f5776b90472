/*
 * Bridge object a WebView page calls for autocomplete suggestions. The location data source fills
 * the results, and the answer goes back by running an epSearch callback script on the UI thread,
 * tagged with the caller's callback and queue id.
 */
package com.norbera.common;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//******************************************************************************
public class EPSearchListener
{
	protected EPWebView2 epWebView2 = null;
	protected LaunchInterface launchInterface;
	protected LocationDataSource locationDataSource;

	// *****************************************************************************
	public EPSearchListener(EPWebView2 epWebView2, LaunchInterface launchInterface, LocationDataSource locationDataSource)
	{
		this.launchInterface = launchInterface;
		this.epWebView2 = epWebView2;
		this.locationDataSource = locationDataSource;
	}

	// ***************************************************************************** //
	@JavascriptInterface
	public void FetchAutocompleteSuggestions(final String callback, final String inputValue, final String type, final String requestQueueId)
	{
		try
		{
			// type is JSON text with a "type" field and a "tables" field. "tables" is itself JSON
			// encoded as a string.
			JSONObject jsonObject = new JSONObject(type);
			String tableString = jsonObject.getString("type");
			JSONObject jsonTables = new JSONObject(jsonObject.getString("tables"));
			ArrayList<String> results = new ArrayList<>();
			JSONArray jsonAutocompleteSuggestions = null;

			// Only the "map_location" type queries the data source. Any other type, or a false
			// result, sends an empty reply with the flag set to false.
			if(tableString.equals("map_location") && locationDataSource.GetAutocompleteLocationsAndExhibitors(inputValue, jsonTables, results))
			{
				jsonAutocompleteSuggestions = new JSONArray(results);
			}

			if(jsonAutocompleteSuggestions != null)
			{
				// Escape the JSON text so it stays inside the single-quoted JavaScript string
				String suggestions = jsonAutocompleteSuggestions.toString().replace("\\", "\\\\").replace("'", "\\'");
				final String executionString = "epSearch.FetchAutocompleteSuggestionsResponse('" + escapeJsString(callback) + "', '" + suggestions + "', '" + escapeJsString(requestQueueId) + "', " + true + ");";
				// JavascriptInterface methods run on a WebView background thread, so the script is
				// handed to the UI thread to run.
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, executionString));
			}
			else
			{
				String executionString = "epSearch.FetchAutocompleteSuggestionsResponse('" + escapeJsString(callback) + "', '" + "" + "', '" + escapeJsString(requestQueueId) + "', " + false + ");";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, executionString));
			}
		}
		catch(JSONException e)
		{
			// Malformed JSON sends no reply, so the page callback for this request never runs.
			e.printStackTrace();
		}
	}

	// Escape text for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String s)
	{
		// String.valueOf turns null into "null". Backslashes are escaped first so the escapes
		// added after them are not doubled.
		return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}
}
