/*
 * Maintains one process-wide feed database. Get creates the instance; Setup seeds feed.jet from
 * the bundled asset if the configuration's copy is missing, asks the server for the current feed
 * version and opens a working copy. A self-rescheduling handler task re-asks for the version every
 * requestInterval seconds once StartTimer runs. The reply, handled by HttpPostTrackingHandler,
 * requests the feed archive when the server version exceeds the one saved in the user profile.
 * UrlFileUpdate then unzips it, and ReOpenDatabase validates, copies and opens it, records the
 * version and notifies observers.
 */
package com.norbera.common.XmlData;

import android.os.Handler;
import android.os.Message;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.HttpConnection;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.ResponseXml;
import com.norbera.common.Table.FeedTable;
import com.norbera.common.UrlFileStore;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedDbData extends XmlData implements UrlFileStore.UrlFileStoreHandler {

	static final private String TAG="FeedDbData";
	/**
	 * Single instance, created and cleared only inside the synchronized static methods.
	 */
	protected static FeedDbData mFeedDbData = null;
	private FeedTable mFeedTable = null;
	private NorbeRaDatabase mFeedDatabase;
	/**
	 * Seconds between polls; it starts at 30 and is replaced by any accepted server interval from
	 * 20 to 4999.
	 */
	private int requestInterval = 30;
	/**
	 * UTC seconds of the last version request, set only when a request is actually sent while
	 * online.
	 */
	private long lastRequesTS = 0;
	private static long INTERVAL_BEFORE_FORCED_REQUEST_ON_START = 5*60; // 5 minutes
	/**
	 * Makes the first successful ReOpenDatabase record the version and notify observers even when
	 * the version is not newer.
	 */
	private boolean bFirstLoad = true;// flag for the first load
	/**
	 * Handler bound to the Looper of the thread that constructs this object, so the polling
	 * runnable runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Reposts itself after each run, so one post keeps polling until StopTimer removes it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			RequestFeedVersion(App.data().getDefine("EP_FEED_URL"));
			handler.postDelayed(runnable, requestInterval*1000);
		}
	};

	/**
	 * Setup runs inside the lock, so only the first caller does the file copy, version request and
	 * database opening.
	 */
	public static synchronized FeedDbData Get() {
		if (mFeedDbData == null) {
			mFeedDbData = new FeedDbData();
			LogUtil.d(TAG, "Background process (start): FeedDbData");
			mFeedDbData.Setup();
		}
		return mFeedDbData;
	}
	public static synchronized boolean isNull()
	{
		if(mFeedDbData==null)
			return true;
		else
			return false;
	}

	public static synchronized void Stop() {
		if (mFeedDbData != null) {
			LogUtil.d(TAG, "Background process (stop): FeedDbData");
			mFeedDbData.CloseDatabase();
			mFeedDbData = null;
		}
	}

	/**
	 * Besides scheduling the first poll, it requests immediately when more than 300 seconds have
	 * passed since the last request. For example, a last request at 1000 and a current time of
	 * 1400 gives 400, which triggers a request.
	 */
	public void StartTimer() {
		handler.postDelayed(runnable, requestInterval*1000);
		if(EPTime.GetTimeSec(EPTime.LOC_UTC)-lastRequesTS > INTERVAL_BEFORE_FORCED_REQUEST_ON_START)
			RequestFeedVersion(App.data().getDefine("EP_FEED_URL"));
	}
	public void StopTimer() {
		// The null token removes every pending callback and message of this handler, including the
		// reposted runnable.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Returns null while no database is open.
	 */
	public synchronized FeedTable GetFeedTable() {
		if (mFeedTable == null && mFeedDatabase != null) {
			mFeedTable = new FeedTable(mFeedDatabase, "feed");
		}
		return mFeedTable;
	}

	public boolean Setup() {
		return Setup(App.data().getCurrentConfid());
	}

	public boolean Setup(String confid) {

		// The per-configuration copy is seeded from the asset only once; a failed copy is only
		// logged.
		String dbFile = FilesUtil.getFile(confid, "feed.jet");

		File f = new File(dbFile);
		if (!f.exists()) {
			if (!EPUtility.copyAssetToFile("data/feed.jet", dbFile)) {
				LogUtil.e(TAG, "Feed JET CopyResourceToLocal failed");
			}
		}

		// The version request goes out before the database is opened, and its reply is handled
		// asynchronously by HttpPostTrackingHandler.
		RequestFeedVersion(App.data().getDefine("EP_FEED_URL"));
		return ReOpenDatabase(dbFile);
	}

	void CloseDatabase() {
		if (mFeedDatabase != null) {
			mFeedDatabase.close();
		}
		mFeedDatabase = null;
	}

	/**
	 * Opens only when no database is held; if OpenFile fails, the field is reset to null so the
	 * caller sees null.
	 */
	NorbeRaDatabase OpenDatabase(String filename) {
		if (mFeedDatabase == null) {
			mFeedDatabase = new NorbeRaDatabase(null, "feed.jet",false); //false=Not Encyrpted Database
			if (mFeedDatabase.OpenFile(filename)) {
				GetFeedTable();
				if (mFeedTable != null) {
					mFeedTable.Init(mFeedDatabase);
				}
			} else {
				LogUtil.e(TAG, "NorbeRaDatabase::OpenFile failed");
				mFeedDatabase = null;
			}
		} else {
			LogUtil.e(TAG, "FeedDatabase file does not exist at " + filename);
			mFeedDatabase = null;
		}
		return mFeedDatabase;
	}

	/**
	 * A missing key yields an empty string; callers that parse it as a number then get a
	 * NumberFormatException.
	 */
	public static String GetStringFromJson(JSONObject json, String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
		}
		return "";
	}

	/**
	 * Returns the profile's stored version, or 0 when there is none. It always returns true, and a
	 * non-numeric stored value throws NumberFormatException, which the reply handler catches.
	 */
	private static boolean GetFeedVersion(int[] version) {

		UserProfileItem upi = App.data().getUserProfile().GetItem("feed", "version", "");
		if (upi != null) {
			version[0] = Integer.parseInt(upi.GetVal());
		} else {
			version[0] = 0;
		}
		return true;
	}

	void RequestFeedVersion(String appurl) {
		// Requires a non-empty URL that IsHTTP accepts; when offline, nothing is sent and
		// lastRequesTS keeps its old value.
		if ((appurl.length() > 0) && EPUtility.IsHTTP(appurl)) {

			String feedUrl = appurl;
			if (feedUrl.startsWith("http://localhost:8888/")) {
				feedUrl = feedUrl.replace("http://localhost:8888/", "http://10.0.2.2:8888/"); // Android VM Address
			}

			if (ConnectivityUtil.isOnline()) {
				lastRequesTS = EPTime.GetTimeSec(EPTime.LOC_UTC);
				HttpPostTrackingHandler handler = new HttpPostTrackingHandler();
				HttpConnection conn = new HttpConnection(handler);
				conn.SetTimeout( 10000 );
				// params and values are parallel lists, paired by position: confid with the
				// current configuration id, interface with feed, and action with get_version.
				ArrayList<String> params = new ArrayList<String>();
				params.add("confid");
				params.add("interface");
				params.add("action");

				ArrayList<String> values = new ArrayList<String>();
				values.add(App.data().getCurrentConfid());
				values.add("feed");
				values.add("get_version");

				String evtData="";
				conn.post(feedUrl, params, values, evtData, null);
			}
		} else {
			LogUtil.e(TAG, "RequestFeedVersion Invalid input url: " + appurl);
		}
	}

	public int GetNumItems() {
		return mFeedTable.GetNumItems();
	}

	public boolean ReOpenDatabase(String appPath,  String filename) {
		String fullName = appPath + filename;
		return ReOpenDatabase (fullName);
	}

	/**
	 * Validates the source file, deletes the app's feed.jet database, copies the source into the
	 * databases folder and opens the copy, returning false at the first step that fails. The
	 * version check then runs: a table version of 7 against a profile value of 5 stores 7 and
	 * notifies observers, while a profile value of 7 changes nothing after the first load.
	 */
	public boolean ReOpenDatabase(String fullFileName) {    
		String filename = FilesUtil.getDatabaseFile("feed.jet");


		if (NorbeRaDatabase.checkDatabaseWithPath(fullFileName)) {
			CloseDatabase();
			App.getAppContext().deleteDatabase("feed.jet");

			if (FilesUtil.copyFileToFile(fullFileName, filename)) {
				LogUtil.i(TAG, "Copying feed.jet from " + fullFileName + " to " + filename );

				if (OpenDatabase(filename) != null) {

					UserProfile uProfile = App.data().getUserProfile();
					// Cleared so GetFeedTable builds a fresh table bound to the newly opened
					// database.
					mFeedTable = null;

					FeedTable feedTable = GetFeedTable();
					int [] version = new int [1];

					int uVer = 0;

					if ( feedTable.GetVersion(version) ) {						
						UserProfileItem upi = uProfile.GetItem("feed", "version", "");
						if (upi != null) {
							try { 
								uVer = Integer.parseInt(upi.GetVal());
							} catch (Exception e ) {
								// An unreadable profile value is treated as equal to the table
								// version, so no update follows unless this is the first load.
								uVer = version[0];
								LogUtil.e(TAG, "Exception converting UserProfile feed version to integer");
							} 
						} else {
							uVer = 0;
							LogUtil.w(TAG, "Unable to fetch feed table version from UserProfile");
						}
					} else {
						uVer = 0;
						LogUtil.e(TAG, "Unable to fetch feed table version from feedTable");
					}

					if (bFirstLoad || uVer < version[0]) {
						LogUtil.i(TAG, "New feed DB available version: " + version[0]);
						bFirstLoad = false;
						uProfile.AddWithSystem("feed", "version", "", String.valueOf(version[0]));
						NotifyObservers();
						LogUtil.i(TAG, "Notifying observers");
					}

				} else {
					LogUtil.e(TAG, "Unable to open feed database");
					return false;
				}
			} else {
				LogUtil.e(TAG, "Unable to copy feed DB file to databases directory");
				return false;
			}
		} else {
			LogUtil.e(TAG, "Downloaded feed database, does not validate: " + fullFileName);
			return false;
		}

		return true;
	}   

	@Override
	public void UrlFileUpdate(String url, String filename, String content) {
		// ReOpenDatabase joins filename and feed.jet by plain concatenation to find the extracted
		// database.
		if (FilesUtil.unzip(filename, "/feed.zip")) {
			ReOpenDatabase(filename, "feed.jet");
		} else {
			LogUtil.e(TAG, "Unable to unzip feed DB file to databases directory");
		}
	}

	@Override
	public void UrlFileUpdateFailed(String url, int statusCode) {
		LogUtil.e(TAG,"UrlFileUpdateFailed("+url+") = "+statusCode);
	}

	public void NotifyObservers() {
		setChanged();
		notifyObservers();		
	}

	private class HttpPostTrackingHandler extends Handler 													
	{					
		public void handleMessage(Message msg) {
			switch( msg.what )      
			{
			case HttpConnection.DID_SUCCEED: {
				@SuppressWarnings("unchecked")
				String responseData = ((List<String>)((Map<String, Object>) msg.obj).get("connData")).get( 0 );
				if (responseData != null) {
					try {
						ByteArrayInputStream bis = new ByteArrayInputStream( responseData.getBytes("UTF-8") );
						ResponseXml responseXml = new ResponseXml();
						if (responseXml.Parse(bis)) {
							if (responseXml.IsSuccess()) {
								int version = 0;
								int interval = 0;
								String feedurl = "";
								JSONObject json = null;
								boolean isJSON;
								try {
									json = new JSONObject(responseXml.GetData());
									isJSON = true;
								} catch (JSONException e) {
									isJSON = false;
								}
								if (isJSON) {
									// version and interval must be numeric strings; an empty or
									// non-numeric value raises NumberFormatException, which is
									// caught below and logged.
									version = Integer.parseInt(GetStringFromJson(json, "version"));
									feedurl = GetStringFromJson(json, "feedurl");
									interval = Integer.parseInt(GetStringFromJson(json, "interval"));

									// All three rewrites end in plain http, so an https
									// development address is downgraded as well.
									if (feedurl.startsWith("https://localhost:8888/")) {
										feedurl = feedurl.replace("https://localhost:8888/", "http://10.0.2.2:8888/"); // Android VM Address
									}
									if (feedurl.startsWith("http://localhost:8888/")) {
										feedurl = feedurl.replace("http://localhost:8888/", "http://10.0.2.2:8888/"); // Android VM Address
									}
									if (feedurl.startsWith("https://10.0.2.2:8888/")) {
										feedurl = feedurl.replace("https://10.0.2.2:8888/", "http://10.0.2.2:8888/"); // Android VM Address
									}

									// validate data to make sure its present & correct
									if ((version >= 0) && (feedurl.length() > 0) && EPUtility.IsHTTP(feedurl) &&
											(interval >= 20) && (interval < 5000)) {
										// The new interval takes effect at the runnable's next
										// repost, because the delay is read from this field on
										// each run.
										requestInterval = interval;
										int[] local_version = new int[1];
										if (GetFeedVersion(local_version)) {
											// If version in feed is later than the version sent by the user profile
											if (local_version[0] < version) {
												// download it
												LogUtil.i(TAG, "FeedDbData::DownloadIt" + feedurl);
												// Downloads only when the server version is strictly
												// higher: a local 5 and a remote 6 download, while a
												// local 5 and a remote 5 only log.
												Request(feedurl);
											} else {
												LogUtil.e(TAG, "Remote version (" + version + ") not greater than local version (" + local_version[0] + ")");
											}			
										} else {
											LogUtil.e(TAG, "GetFeedVersion failed:");
										}
									} else {
										// Invalid data set
										LogUtil.e(TAG, "Invalid data received: " + version + ", " + feedurl + ", " + interval);
									}
								} else {
									LogUtil.e(TAG, "Failed to parse json: " + responseXml.GetData());
								}
							} else {
								LogUtil.e(TAG, "responseXml IsSuccess false");
							}
						} else {
							LogUtil.e(TAG, "Parse failed");
						}
					} catch (UnsupportedEncodingException e) {
						LogUtil.e(TAG, "UnsupportedEncodingException: " + e.getLocalizedMessage());
					} catch (NumberFormatException e) {
						LogUtil.e(TAG, "NumberFormatException: " + e.getLocalizedMessage());
					}
				} else {
					LogUtil.e(TAG, "responseHeaders connData missing");
				}			
				break;
			}
			default:
				break;
			}
			// The base Handler still receives every message after the version handling.
			super.handleMessage( msg );
		}    

	}
}
