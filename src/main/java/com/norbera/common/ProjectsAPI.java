package com.norbera.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norbera.common.Manifest.BaseManifest;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request at a time per instance: the action and search term are kept in fields and read again
 * when the reply arrives and is cached.
 */
public class ProjectsAPI {
	private ProjectsAPIResponseHandler mHandler; // The handler for
													// post results
	private ProjectsAPIStore mStore; // Reference to the storage class for
										// caching results

	private String currentAction, currentSearchterm, currentData;

	private final static String TAG = "ProjectsAPI";

	/**
	 * Create a new ProjectsAPI and designate a handler
	 * 
	 * @param handler
	 */
	public ProjectsAPI(ProjectsAPIResponseHandler handler) {
		mHandler = handler;

		// create a new store object or assign an already existing one
		mStore = ProjectsAPIStore.getStore();
	}

	/**
	 * The following methods are used for setting parameters then calling
	 * getAndReturnData()
	 * 
	 * @param orgId
	 */
	public void getEventsByOrgid(String orgId) {
		currentAction = "get_events_by_orgid";
		currentSearchterm = orgId;

		getAndReturnData();
	}

	public void getEventByConfid(String confId) {
		currentAction = "get_event_by_confid";
		currentSearchterm = confId;

		getAndReturnData();
	}

	public void getEventByCode(String code) {
		currentAction = "get_event_by_code";
		currentSearchterm = code;

		getAndReturnData();
	}

	/**
	 * A cache hit calls the handler before this method returns; a miss calls it later on the
	 * Handler's thread when the post completes.
	 */
	private void getAndReturnData() {
		String data = mStore.getSearchData(currentAction, currentSearchterm);

		if (data != null) {// then we have the data in the store
			currentData = data;
			returnResults();
		} else {

			// If data isn't already in the store, we need to make a new call
			postRequest();
		}
	}

	// Post the request to the server
	public void postRequest() {
		// First check if connected to network
		if (!ConnectivityUtil.isOnline()) {
			returnFailure("Not connected to internet");
			return;
		}

		// /////////////////////
		// Set up web api call
		// /////////////////////
		String apiUrl = GetWebApiUrl();
		String confId = App.data().getPrimaryConfid();
		String alphabetical = App.data().getDefine(
				"EP_EVENT_DOWNLOAD_ALPHABETICAL");

		// handler for post result
		Handler postRequestHandler = new ProjectPostHandler();

		// new httpconnection
		HttpConnection httpConnection = new HttpConnection(postRequestHandler);

		// set timeout to 5 sec
		httpConnection.SetTimeout(5000);

		// build parameters
		ArrayList<String> arrayHeaders = new ArrayList<String>();
		ArrayList<String> arrayFields = new ArrayList<String>();

		arrayHeaders.add("interface");
		arrayFields.add("project");
		arrayHeaders.add("action");
		arrayFields.add(currentAction);
		arrayHeaders.add("confid");
		arrayFields.add(confId);

		// generate username and password
		String username = EPUtility.genAuthParam1();
		String password = EPUtility.genAuthParam2();

		arrayHeaders.add("username");
		arrayFields.add(username);
		arrayHeaders.add("password");
		arrayFields.add(password);

		arrayHeaders.add("searchterm");
		arrayFields.add(currentSearchterm);
		arrayHeaders.add("alphabetical");
		arrayFields.add(alphabetical);

		Log.d(TAG, "|_|_| POSTing " + apiUrl);
		httpConnection.post(apiUrl, arrayHeaders, arrayFields, "", null);

	}

	// Retrieve the post api url
	private String GetWebApiUrl() {
		String rootDomain = App.data().getDefine("ROOT_DOMAIN");

		if (rootDomain.equals("http://localhost:8888/")) {
			rootDomain = "http://10.0.2.2:8888/";
		}

		return rootDomain + "web/api.php";
	}

	// Handle the results
	// pass a string of json objects upon completion
	private void returnResults() {
		// format results
		// Results are given as a jsonArray
		// construct a json array from the data string
		JSONArray jsonArray;
		try {
			// currentData must be a JSON array of event objects.
			jsonArray = new JSONArray(currentData);
		} catch (JSONException e) {
			e.printStackTrace();

			returnFailure("JSON parse error");
			return;
		}

		// use data setup to figure out the dates etc
		boolean bIsProof = App.data().defines().isProof();

		// build resulting jsonarray
		JSONArray retJsonArray = new JSONArray();

		// build jsonObjects for each event in jsonArray
		for (int i = 0; i < jsonArray.length(); ++i) {
			// Any entry missing a field or not an object fails the whole response; no partial list
			// is returned.
			try {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);

				String id = jsonObj.get("confid").toString();
				String title = jsonObj.get("appname").toString();

				String rootDomain = App.data().defines().getDomain();

				// The icon and manifest paths are built as doc/clients/<orgname>/<confid>/...; the
				// icon uses the @2x file on high-density screens.
				String iconPath = rootDomain + "doc/clients/"
						+ jsonObj.get("orgname").toString() + "/" + id
						+ (EPUtility.useHighDensity() ? "/event_static_images/icon@2x.png"
								: "/event_static_images/icon.png");

				// Dates are expected in MM/dd/yyyy format
				String startDate = jsonObj.get("startdate").toString();
				String endDate = jsonObj.get("enddate").toString();

				String start = EPUtility.DateStrToDateStr(startDate,
						"MM/dd/yyyy", "MMM dd");
				String end = EPUtility.DateStrToDateStr(endDate,
						"MM/dd/yyyy", "MMM dd, yyyy");
				
				String dates = start + " - " + end;
				
				
				String dateRange = getDateRange(startDate, endDate);

				boolean exists;
				String downloaded;

				BaseManifest baseManifest = new BaseManifest(id);

				exists = baseManifest.manifestExists();

				if (exists) {
					downloaded = "true";
				} else {
					downloaded = "false";
				}

				String eventPath = rootDomain + "doc/clients/"
						+ jsonObj.get("orgname").toString() + "/" + id
						+ (bIsProof ? "/data/data_proof/" : "/data/")
						+ "manifest.xml";

				String state = jsonObj.get("master_state").toString();

				// Skip proof events unless running in proof mode
				if (!bIsProof && state.equals("proof")) {
					continue;
				}

				JSONObject retJsonObject = new JSONObject();
				retJsonObject.put("confid", id)
						.put("icon", iconPath)
						.put("title", title) 
						.put("dates", dates)
						.put("dateRange", dateRange)
						.put("downloaded", downloaded)
						.put("eventPath", eventPath);

				retJsonArray.put(retJsonObject);

			} catch (JSONException e) {
				e.printStackTrace();

				returnFailure("JSON object parse error");
				return;
			}
		}

		LogUtil.d(TAG, "Returning: " + retJsonArray.toString());
		mHandler.projectsApiResponse(true, retJsonArray.toString(), "");
	}

	private void returnFailure(String errorMessage) {
		LogUtil.e(TAG, "Parse failed");
		mHandler.projectsApiResponse(false, "", "responseXml parse failed");
	}

	private String getDateRange(String startDate, String endDate) {
		if (startDate == null || endDate == null) {
			return "";
		}

		String range;

		// Get the current date as mm/dd/yyyy
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());

		// Compare today with startDate
		// If today Less than startDate: upcoming
		// If today Greater than startDate, and today less than endDate: ongoing
		// If today Greater than endDate: past

		if (EPUtility.CompareDate(startDate, today) == 1) {
			range = "upcoming";
		} else if (EPUtility.CompareDate(today, endDate) == 1) {
			range = "past";
		} else {
			range = "ongoing";
		}

		return range;
	}
	// Interface class for handling api request results
	public interface ProjectsAPIResponseHandler {
		void projectsApiResponse(boolean success, String data,
				String errorMessage);
	}

	// handler for request results messages
	private class ProjectPostHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String data;

			switch (msg.what) {
			case HttpConnection.DID_ERROR: // request error
				LogUtil.e(TAG, "HttpConnection error: " + msg);

				// call method in calling class with error string
				returnFailure("HttpConnection error: " + msg);

				break;

			case HttpConnection.DID_SUCCEED: // request complete
				// grab the response from the msg in a string
				data = ((List<String>) ((Map<String, Object>) msg.obj)
						.get("connData")).get(0);

				// A null body gives no callback at all, neither success nor failure.
				if (data != null) {
					ResponseXml responseXml;
					InputStream dataStream;

					try {
						dataStream = new ByteArrayInputStream(data.getBytes("UTF-8"));

						responseXml = new ResponseXml();
						if (responseXml.Parse(dataStream)) {

							// Add the data to the mStore
							mStore.addSearchData(currentAction, currentSearchterm, responseXml.data);
							
							currentData = responseXml.data;
							

							returnResults();

						} else {
							returnFailure("ResponseXml parse failure");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						returnFailure("UnsupportedEncodingException: "
								+ e.getLocalizedMessage());
					}
				}
				break;
			}

			super.handleMessage(msg);
		}
	}

}
