/*
 * Holds application-wide state and acts as a hub that lazily creates and caches shared managers,
 * per-type tables, per-ident selector sets and description templates. init runs the startup
 * sequence against the manifest from App's manifest manager, and exit tears those services down
 * again. The current confid is read from and saved to main settings, and it names the
 * SharedPreferences file where per-ident credentials are stored. Version checks compare the local
 * manifest's app version with fixed versions and cache each result on the App.data() instance.
 */
package com.norbera.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.MoreActivity;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Journal.JournalManager;
import com.norbera.common.Manager.BackgroundManager;
import com.norbera.common.Manager.DataIndexMgr;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Manifest.DefinesValues;
import com.norbera.common.Manifest.DefinesXml;
import com.norbera.common.Manifest.EPManifest;
import com.norbera.common.Manifest.ManifestParser;
import com.norbera.common.Manifest.ManifestUpdateHandler;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SecureTimeUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.XmlData.FeedDbData;
import com.norbera.common.XmlData.XmlData;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApplicationData
{
	// Constants
	public static final int MANIFEST_MIN_PROMPT_INTERVAL = 120;

	/**
	 * Lower and upper bounds that getQueryRate clamps its result to.
	 */
	public static final int APPPLICATION_MIN_QUERY_RATE = 20;
	public static final int APPPLICATION_MAX_QUERY_RATE = 4000;

	// Tags
	private static final String TAG = "ApplicationData";

	// Other Members
	private String mPackageName;
	private String mCurrentConfid;
	private String mPrimaryConfid;
	private UserProfile mUserProfile;
	public final String EP_MANIFEST_UPDATE_INTENT = "ativ.software.custom.intent.action.MANIFEST_UPDATE";
	public final String EVENT_PILOT_VERSION = "9.2.5";

	public boolean bExitApplication;

    private DownloadLibraryManager mDownloadLibraryManager;
    private BackgroundManager mBackgroundMgr;
    private DataIndexMgr mDataIndexMgr;
    
	private Map<String, XmlData> dataMap;					// Stores application data objects
	private HashMap<String, SelectorSet> searchSelectorMap;		// Selector sets shared per ident
	public String lastRemoteAppVersion;
	public boolean bInsufficientSpace;
	private ManifestUpdateHandler mManifestUpdateHandler;
	public final String EP_JQUERY_FILENAME = "jquery-1.11.1.min.js";
	/**
	 * Each int pair member starts at -2, which means the comparison has not run yet; after a
	 * successful comparison it holds the comparison result and the matching boolean holds whether
	 * it was non-negative.
	 */
	private int appVersionGreaterThanOrEqualTo800 = -2;
	private boolean bAppVersionGreaterThanOrEqualTo800 = false;
	private int appVersionGreaterThanOrEqualTo810 = -2;
	private boolean bAppVersionGreaterThanOrEqualTo810 = false;
	private int appVersionGreaterThanOrEqualTo820 = -2;
	private boolean bAppVersionGreaterThanOrEqualTo820 = false;
	private int appVersionGreaterThanOrEqualTo822 = -2;
	private boolean bAppVersionGreaterThanOrEqualTo822 = false;
	private int appVersionGreaterThanOrEqualTo830 = -2;
	private boolean bAppVersionGreaterThanOrEqualTo830 = false;
	private MainTabsActivity mMainTabsActivity;
	private MoreActivity mMoreActivity = null;
	private DefinesLayout mDefinesLayout = null;
	public boolean mainTabAlertShown = false;
	private SecureTimeUtil mStu = null;

	public ApplicationData(Context context)
	{
		// Constructor variables
		mCurrentConfid = "";
		mPrimaryConfid = "";
		mPackageName = "";
		searchSelectorMap = new HashMap<String, SelectorSet>();

		// Constructor functions
		bExitApplication = false;
        bInsufficientSpace = false;
		dataMap = new HashMap<String, XmlData>();
		tableMap = new HashMap<String, EPTable>();
		descMap = new HashMap<String, String>();
		// The context's package name is stored on construction so getPackageName works before
		// init.
		setPackageName(context.getPackageName());
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;

		// The secure-time service is bound before mStu is created, so getSecureTimeMs reads time
		// through that binding.
		SecureTimeUtil.bindHelper(context,
				new SecureTimeUtil.SecureTimeServiceConnection());
		mStu = new SecureTimeUtil();
	}

	//------------------------------------------------------------------------------------------------------
	public boolean init()
	{
		boolean result = true;
		long millisStart;
		// Loads and caches the confid from settings before anything below needs it, for example
		// when the manifest update handler is created.
		getCurrentConfid();

		millisStart = System.nanoTime();
		// Timing uses System.nanoTime divided by 1,000,000, so each log line reports whole
		// milliseconds; for example, 2,500,000 ns logs as 2ms.
		EPManifest manifest = App.getManifestManager().getManifest();
		if (manifest == null) {
			LogUtil.e(TAG, "Unable to get manifest");
			return false;
		}
		LogUtil.i(TAG," getManifest(" + (System.nanoTime() - millisStart)/1000000 + "ms): "); 
	
		// Cleanup potentially obsolete manifest files
		millisStart = System.nanoTime();
		manifest.cleanupManifestFiles();		
		LogUtil.i(TAG," cleanupManifestFiles(" + (System.nanoTime() - millisStart)/1000000 + "ms): "); 
		
		// Start download library downloads
		getDownloadLibraryManager().startDownloadLibraryDownloads();
		
		millisStart = System.nanoTime();
		// A failed database check returns false before the user profile timer and the manifest
		// update handler are started, so neither runs after this failure.
		if (!manifest.checkDatabase())
			return false;
		LogUtil.i(TAG," checkDatabase(" + (System.nanoTime() - millisStart)/1000000 + "ms): ");

		// Start user profile timer updates
		getUserProfile().TimerUpdate();
    
		// Start manifest update handler
        getManifestUpdateHandler();
        
        // Reaches true on every path that gets here; both failures return false early.
        return result;
	}
	
	public void SetApplicationExit()
	{
		bExitApplication = true;
	}

	public boolean GetApplicationExit()
	{
		return bExitApplication;
	}

	/**
	 * Stops services in a fixed order: manifest manager, update handler, user profile, feed data,
	 * alert data, and finally the manifest reference is cleared. getBackgroundMgr creates and runs
	 * a BackgroundManager if none exists yet.
	 */
	public void exit() {
		App.getManifestManager().shutdown();
		if (mManifestUpdateHandler != null) {
			mManifestUpdateHandler.stop();
			// Clearing the field lets a later getManifestUpdateHandler call create and start a new
			// handler.
			mManifestUpdateHandler = null;
		}
		getUserProfile().Shutdown();

		FeedDbData.Stop();
		App.data().getBackgroundMgr().getAlertDataManager().nullifyAlertDbData();
		App.getManifestManager().nullifyManifest();
	}
    
    /*
     * Download Library Management
     */
    public synchronized DownloadLibraryManager getDownloadLibraryManager() {
		// Created on first use with App's manifest manager; synchronized so concurrent callers
		// share one instance.
		if (mDownloadLibraryManager == null)
			mDownloadLibraryManager = new DownloadLibraryManager(App.getManifestManager());
		
		return mDownloadLibraryManager;
    }

    /*
     * Background Management
     */
	public synchronized BackgroundManager getBackgroundMgr()
	{
		if (mBackgroundMgr == null) {
			mBackgroundMgr = new BackgroundManager();
			// run is called once, right after creation; later calls return the same running
			// manager.
			mBackgroundMgr.run();
		}
		return mBackgroundMgr;
	}

	/*
     * Data Index Manager
     */
	public DataIndexMgr getDataIndexMgr() {
		if (mDataIndexMgr == null) {
			mDataIndexMgr = new DataIndexMgr();
		}
		return mDataIndexMgr;
	}

	/*
	 * Secure Time Manager
	 */
	public long getSecureTimeMs()
	{
		// Delegates to the SecureTimeUtil created in the constructor.
		return mStu.getTimeMs();
	}

	/*
	 * Defines Manager
	 */
	public String getDefine(String key) {
    	return App.getManifest().getDefinesXml().getDefine(key);
    }

	public Defines defines() {
		return App.getManifest().getDefinesXml().getDefines();
	}
	
    private DefinesXml getDefinesXml() {
	    return App.getManifest().getDefinesXml();
    }
    
	/*
	 * Manifest Update Functions
	 */
    private synchronized ManifestUpdateHandler getManifestUpdateHandler() {
    	if (mManifestUpdateHandler == null) {
			// The handler is built for the current confid and the manifest URL from defines, and
			// it is started as soon as it is created.
			mManifestUpdateHandler = ManifestUpdateHandler.create(getCurrentConfid(), defines().getManifestUrl());
			Log.d(TAG, "$$$$$$ starting ManifestUpdateHandler for " + getCurrentConfid());
			mManifestUpdateHandler.start();
    	}

    	return mManifestUpdateHandler;
    }
    
    public int getManifestUpdateVersion() {
    	// Returns -1 when no update handler has been created yet, or after exit has cleared it.
    	if (mManifestUpdateHandler == null)
    		return -1;
    	
    	return mManifestUpdateHandler.getVersion();
    }
    
    public void startManifestUpdateDownload() {
    	// Creates and starts the handler if needed, then asks it to begin a download.
    	if (mManifestUpdateHandler == null)
    		mManifestUpdateHandler = getManifestUpdateHandler();
    	
    	mManifestUpdateHandler.startDownload();
    }
    
    public void startManifestUpdates() {
		mManifestUpdateHandler.start();
    }
    
    public boolean manifestUpdateError() {
    	// Creates and starts the handler first if it does not exist yet.
    	return getManifestUpdateHandler().manifestUpdateError();
    }
    
	/*
	 * UserProfile Functions
	 */
	public synchronized UserProfile getUserProfile()
	{
		if (mUserProfile == null)
			mUserProfile = new UserProfile();

		return mUserProfile;
	}

	/*
	 * Journal Management
	 */
	private JournalManager mJournalManager;
	public synchronized JournalManager getJournalManager(JournalManager.JournalManagerHandler jmh)
	{
		// The first caller creates the manager with "mediaext", sets its handler and runs
		// OnStartup once; later callers only pass their own handler to SetHandler on the existing
		// manager.
		if (mJournalManager == null) {
			mJournalManager = new JournalManager("mediaext");
			mJournalManager.SetHandler(jmh);
			mJournalManager.OnStartup();
		} else {
			mJournalManager.SetHandler(jmh);
		}

		return mJournalManager;
	}

	public synchronized String getPrimaryConfid()
	{
		// Parses the bundled data/defines_0.xml asset and takes the value named EP_PROJECT_NAME.
		// If that name is absent or the asset cannot be opened, the field stays empty and the
		// parse runs again on the next call.
		if (mPrimaryConfid == null || mPrimaryConfid.equals("")) {
			AssetManager assets = App.getAppContext().getAssets();
			try {
				InputStream is = assets.open("data/defines_0.xml");
				if (is != null) {
					DefinesXml defines = new DefinesXml("./defines_0.xml", "defines");
					defines.parseXmlFile(is, true);
					DefinesValues definesValues = defines.getValues();
					if (definesValues != null) {
						int count = definesValues.getNumValuesItems();
						for (int i = 0; i < count; i++) {
							if (definesValues.getValuesName(i).equals("EP_PROJECT_NAME")) {
								mPrimaryConfid = definesValues.getValuesValue(i);
								break;
							}
						}
					} else {
						LogUtil.e(TAG, "Unable to retrieve definesValues");
					}
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "Unable to open asset");
			}
		}

		return mPrimaryConfid;
	}

	public synchronized String getCurrentConfid()
	{
		// A null or empty value is reloaded from the "confid" main setting; a non-empty value is
		// never read again.
		if (mCurrentConfid == null || mCurrentConfid.equals("")) {
			mCurrentConfid = SettingsHelper.getMainSettingString("confid");
		}

		return mCurrentConfid;
	}

	public void setCurrentConfid(String confid)
	{
		mCurrentConfid = confid;
		// Persisting the value means a later getCurrentConfid call that has to reload, for example
		// after the field has been reset, still returns it.
		SettingsHelper.setMainSettingString("confid", mCurrentConfid);
	}

	/**
	 * @return The versionName of the installed app
	 */
	public String getAppVersion()
	{
		try {
			String version = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName;
			// A null versionName becomes "", and so does a package that is not found.
			return (version != null) ? version : "";
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "getAppVersion: " + e.getLocalizedMessage());
			return "";
		}
	}

	public void setPackageName(String name)	{ mPackageName = name; }
	public String getPackageName()			{ return mPackageName; }

	public synchronized SelectorSet getSearchSelectorSet(String ident)
	{
		// Entries are created on first request: "agenda" gets an AgendaSelectorSet, any other
		// ident a plain SelectorSet, and later calls return the same shared instance.
		if (!searchSelectorMap.containsKey(ident))
			if (ident.equals("agenda"))
				searchSelectorMap.put(ident, new AgendaSelectorSet());
			else
				searchSelectorMap.put(ident, new SelectorSet());

		return searchSelectorMap.get(ident);
	}

	public synchronized void setSearchSelectorSet(String ident, SelectorSet ss)
	{
		// Only replaces an ident that already has an entry; an unknown ident is ignored, so
		// callers must call getSearchSelectorSet first.
		if (searchSelectorMap.containsKey(ident))
			searchSelectorMap.put(ident, ss);
	}

	/********************************
	 * Global application settings
	 ********************************/
	
	public String getUsername(String ident)
	{
		// When EP_ONE_SIGN_ON_ENABLED is "true", every ident except the twitter URN is mapped to
		// the shared oso URN. For example, ident "urn:a" then reads the key
		// "urn:norbera:udent:oso:user" from the preferences file named by the current confid.
		if (getDefinesXml().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true") && !ident.equals("urn:norbera:udent:twitter"))
			ident = "urn:norbera:udent:oso";

		try {
			String key = ident + ":user";
			SharedPreferences prefs = App.getAppContext().getSharedPreferences(getCurrentConfid(), Context.MODE_PRIVATE);

			// Returns "" when no value is stored, but null when an exception is caught.
			return prefs.getString(key, "");
		}
		catch(Exception e) {
			LogUtil.e(TAG, "Error: " + e.getLocalizedMessage());

			return null;
		}
	}

	public String getPassword(String ident)
	{
		// Uses the same ident mapping and preferences file as getUsername, with the ":pass"
		// suffix.
		if (getDefinesXml().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true") && !ident.equals("urn:norbera:udent:twitter"))
			ident = "urn:norbera:udent:oso";

		try {
			String key = ident + ":pass";
			SharedPreferences prefs = App.getAppContext().getSharedPreferences(getCurrentConfid(), Context.MODE_PRIVATE);

			return prefs.getString(key, "");
		}
		catch(Exception e) {
			LogUtil.e(TAG, "Error: " + e.getLocalizedMessage());

			return null;
		}
	}

	public boolean setUsername(String ident, String username)
	{
		// The ident mapping must match the getters, or a stored value would be written under a key
		// they never read.
		if (getDefinesXml().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true") && !ident.equals("urn:norbera:udent:twitter"))
			ident = "urn:norbera:udent:oso";

		SharedPreferences prefs = App.getAppContext().getSharedPreferences(getCurrentConfid(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		String key = ident + ":user";
		edit.putString(key, username);
		// commit writes synchronously and returns whether the write succeeded.
		return edit.commit();
	}

	public boolean setPassword(String ident, String password)
	{
		if (getDefinesXml().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true") && !ident.equals("urn:norbera:udent:twitter"))
			ident = "urn:norbera:udent:oso";

		SharedPreferences prefs = App.getAppContext().getSharedPreferences(getCurrentConfid(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		String key = ident + ":pass";
		edit.putString(key, password);
		return edit.commit();
	}

	public SecretKeySpec encryptionKey()
	{
		// Builds the key from two SHA1 hash strings whose characters are interleaved: the first
		// character of the first, then the first of the second, and so on. The loop reads salt2 at
		// every index of salt1, so salt2 must be at least as long.
		String salt1 = EPUtility.SHA1("hoacybbB*&BADn(O&Fyn&YrboNLDNHN*w7hd");
		String salt2 = EPUtility.SHA1("o7TB8n&ILYBnp97AtboNF&LtvR%Bir^*5vB(O");
		String salt = "";

		// Interleave the characters of both hashes
		for (int i = 0; i < salt1.length(); i++)
			salt += String.valueOf(salt1.charAt(i)) + String.valueOf(salt2.charAt(i));

		// The first 16 bytes of the interleaved string, in the platform default charset, form a
		// 128-bit AES key.
		byte[] bytes = new byte[16];
		for (int i = 0; i < 16; i++) {
			bytes[i] = salt.getBytes()[i];
		}

		SecretKeySpec key = new SecretKeySpec(bytes, "AES");
		return key;
	}

	public int GetDialogTheme()
	{
		return R.style.MyAlertDialogStyle;
	}
	public int GetProgressDialogTheme()
	{
		return R.style.MyProgressDialogStyle;
	}

	public int getQueryRate()
	{
		int queryRate;

		// If there is an authenticated user
		if( getUserProfile().IsLoggedIn() ) {
			queryRate = getUserProfile().GetQueryRate();
		} else {
			// No authenticated user, use the manifest request rate
			queryRate = App.getManifestManager().manifestRequestRate;
		}

		// Clamped to [20, 4000]: for example, 10 becomes 20, 5000 becomes 4000, and 300 is kept.
		if( queryRate < APPPLICATION_MIN_QUERY_RATE ) {
			queryRate = APPPLICATION_MIN_QUERY_RATE;
		} else if( queryRate > APPPLICATION_MAX_QUERY_RATE ) {
			queryRate = APPPLICATION_MAX_QUERY_RATE;
		}

		return queryRate;
	}

	/*
	 * Table Management
	 */
	private Map<String, EPTable> tableMap;
	public synchronized EPTable getTable(String type)
	{
		// Tables are created by the factory on first request and cached per type; a null from the
		// factory is not kept as a result, so the next call asks the factory again.
		if (!tableMap.containsKey(type) || tableMap.get(type) == null)
			tableMap.put(type, EPTableFactory.getTable(type));

		return tableMap.get(type);
	}

	private Map<String, String> descMap;
	public synchronized void setDesc(String id, String tmpl)
	{
		// The first non-null template stored for an id wins; later calls for the same id leave it
		// unchanged.
		if (!descMap.containsKey(id) || descMap.get(id) == null)
			descMap.put(id, tmpl);
	}
	public synchronized String getDesc(String id)
	{
		return descMap.get(id);
	}

	public void setMainTabsActivity(MainTabsActivity activity)
	{
		mMainTabsActivity = activity;
	}

	public void setMoreActivity(MoreActivity activity)
	{
		mMoreActivity = activity;
	}

	public void CheckTabBarStatus()
	{
		LogUtil.e(TAG, "****: CheckTabBarStatus");
		// Nothing happens until the main tabs activity has been registered. After a refresh the
		// alert flag is reset, so the more activity sees mainTabAlertShown only once.
		if (mMainTabsActivity != null)
		{
			mMainTabsActivity.CheckTabsStatus();
			if( mMoreActivity!=null )
			{
				mMoreActivity.CheckTabsStatus(mainTabAlertShown);
			}

			mainTabAlertShown = false;
		}
	}

	public void CheckTabBarStatusDelayed()
	{
		// Each call creates a new Timer whose thread runs CheckTabBarStatus once after 4000 ms;
		// that runs on the timer thread, not the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				ApplicationData.this.CheckTabBarStatus();
			}
		}, 4 * 1000);
	}

	public void SetDefinesLayout(DefinesLayout definesLayout)
	{
		mDefinesLayout = definesLayout;
	}

	public DefinesLayout GetDefinesLayout()
	{
		return mDefinesLayout;
	}

	/**
	 * @return True if app version is at least 8.0.0
	 */
	public boolean AppVersionGreaterThanOrEqualTo800()
	{
		// State is read from and written to App.data(), not this object. The -2 sentinel makes the
		// manifest parse and comparison run only until one succeeds.
		if( App.data().appVersionGreaterThanOrEqualTo800 == -2 )	// Not initialised yet?
		{
			int [] compareResult = new int[1];
			String [] appPackageVersionManifest = new String[1];
			int [] majorVersionManifest = new int[1];
			int [] minorVersionManifest = new int[1];

			ManifestParser.parseManifestLocalForVersion(App.data().getCurrentConfid(),appPackageVersionManifest,majorVersionManifest,minorVersionManifest);
			// If the comparison fails, false is returned and nothing is cached, so the next call
			// tries again.
			if( !EPUtility.CompareAppVersions(appPackageVersionManifest[0],"8.0.0",compareResult) )
			{
				return false;
			}
			App.data().appVersionGreaterThanOrEqualTo800 = compareResult[0];
			// A non-negative comparison result is treated as a manifest version of at least 8.0.0.
			if( App.data().appVersionGreaterThanOrEqualTo800 >= 0 )
			{
				App.data().bAppVersionGreaterThanOrEqualTo800 = true;
			}
			else
			{
				App.data().bAppVersionGreaterThanOrEqualTo800 = false;
			}
		}

		return App.data().bAppVersionGreaterThanOrEqualTo800;
	}

	/**
	 * @return True if app version is at least 8.1.0
	 */

	public boolean AppVersionGreaterThanOrEqualTo810()
	{
		// Same caching scheme as AppVersionGreaterThanOrEqualTo800, compared against 8.1.0.
		if( App.data().appVersionGreaterThanOrEqualTo810 == -2 )	// Not initialised yet?
		{
			int [] compareResult = new int[1];
			String [] appPackageVersionManifest = new String[1];
			int [] majorVersionManifest = new int[1];
			int [] minorVersionManifest = new int[1];
			ManifestParser.parseManifestLocalForVersion(App.data().getCurrentConfid(),appPackageVersionManifest,majorVersionManifest,minorVersionManifest);
			if( !EPUtility.CompareAppVersions(appPackageVersionManifest[0],"8.1.0",compareResult) )
			{
				return false;
			}
			App.data().appVersionGreaterThanOrEqualTo810 = compareResult[0];
			if( App.data().appVersionGreaterThanOrEqualTo810 >= 0 )
			{
				App.data().bAppVersionGreaterThanOrEqualTo810 = true;
			}
			else
			{
				App.data().bAppVersionGreaterThanOrEqualTo810 = false;
			}
		}

		return App.data().bAppVersionGreaterThanOrEqualTo810;
	}

	/**
	 * @return True if app version is at least 8.2.0
	 */
	public boolean AppVersionGreaterThanOrEqualTo820()
	{
		// Same caching scheme as AppVersionGreaterThanOrEqualTo800, compared against 8.2.0.
		if( App.data().appVersionGreaterThanOrEqualTo820 == -2 )	// Not initialised yet?
		{
			int [] compareResult = new int[1];
			String [] appPackageVersionManifest = new String[1];
			int [] majorVersionManifest = new int[1];
			int [] minorVersionManifest = new int[1];
			ManifestParser.parseManifestLocalForVersion(App.data().getCurrentConfid(),appPackageVersionManifest,majorVersionManifest,minorVersionManifest);
			if( !EPUtility.CompareAppVersions(appPackageVersionManifest[0],"8.2.0",compareResult) )
			{
				return false;
			}
			App.data().appVersionGreaterThanOrEqualTo820 = compareResult[0];
			if( App.data().appVersionGreaterThanOrEqualTo820 >= 0 )
			{
				App.data().bAppVersionGreaterThanOrEqualTo820 = true;
			}
			else
			{
				App.data().bAppVersionGreaterThanOrEqualTo820 = false;
			}
		}

		return App.data().bAppVersionGreaterThanOrEqualTo820;
	}

	/**
	 * @return True if app version is at least 8.2.2
	 */
	public boolean AppVersionGreaterThanOrEqualTo822()
	{
		// Same caching scheme as AppVersionGreaterThanOrEqualTo800, compared against 8.2.2.
		if( App.data().appVersionGreaterThanOrEqualTo822 == -2 )	// Not initialised yet?
		{
			int [] compareResult = new int[1];
			String [] appPackageVersionManifest = new String[1];
			int [] majorVersionManifest = new int[1];
			int [] minorVersionManifest = new int[1];
			ManifestParser.parseManifestLocalForVersion(App.data().getCurrentConfid(),appPackageVersionManifest,majorVersionManifest,minorVersionManifest);
			if( !EPUtility.CompareAppVersions(appPackageVersionManifest[0],"8.2.2",compareResult) )
			{
				return false;
			}
			App.data().appVersionGreaterThanOrEqualTo822 = compareResult[0];
			if( App.data().appVersionGreaterThanOrEqualTo822 >= 0 )
			{
				App.data().bAppVersionGreaterThanOrEqualTo822 = true;
			}
			else
			{
				App.data().bAppVersionGreaterThanOrEqualTo822 = false;
			}
		}

		return App.data().bAppVersionGreaterThanOrEqualTo822;
	}

	/**
	 * @return True if app version is at least 8.3.0
	 */

	public boolean AppVersionGreaterThanOrEqualTo830()
	{
		// Same caching scheme as AppVersionGreaterThanOrEqualTo800, compared against 8.3.0.
		if( App.data().appVersionGreaterThanOrEqualTo830 == -2 )	// Not initialised yet?
		{
			int [] compareResult = new int[1];
			String [] appPackageVersionManifest = new String[1];
			int [] majorVersionManifest = new int[1];
			int [] minorVersionManifest = new int[1];
			ManifestParser.parseManifestLocalForVersion(App.data().getCurrentConfid(),appPackageVersionManifest,majorVersionManifest,minorVersionManifest);
			if( !EPUtility.CompareAppVersions(appPackageVersionManifest[0],"8.3.0",compareResult) )
			{
				return false;
			}
			App.data().appVersionGreaterThanOrEqualTo830 = compareResult[0];
			if( App.data().appVersionGreaterThanOrEqualTo830 >= 0 )
			{
				App.data().bAppVersionGreaterThanOrEqualTo830 = true;
			}
			else
			{
				App.data().bAppVersionGreaterThanOrEqualTo830 = false;
			}
		}

		return App.data().bAppVersionGreaterThanOrEqualTo830;
	}

	/**
	 * @return The app_version attribute of the local manifest
	 */
	public String getEventAppVersion()
	{
		String [] appPackageVersionManifest = new String[1];
		int [] categoriesCount = new int[1];

		try
		{
			// Reads manifest.xml for mCurrentConfid directly, so the field must already be loaded,
			// for example by init.
			FileInputStream is = FilesUtil.openFileInput(mCurrentConfid,"manifest.xml");
			if( is == null )
			{
				return "";
			}

			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlFactoryObject.newPullParser();
			parser.setInput(is, null);

			int event = parser.getEventType();
			// Streams the XML with a pull parser and keeps the app_version attribute of the
			// Manifest start tag; a later Manifest tag would overwrite an earlier one.
			while( event != XmlPullParser.END_DOCUMENT)
			{
				switch( event)
				{
					case XmlPullParser.START_TAG:
					{
						String tagName = parser.getName();
						if( tagName.compareTo("Manifest") == 0 )
						{
							appPackageVersionManifest[0] = parser.getAttributeValue(null,"app_version");
						}
						else if( tagName.compareTo("Item") == 0 )
						{
							categoriesCount[0]++;
						}
						break;
					}
				}
				event = parser.next();
			}
			is.close();
		}
		catch(FileNotFoundException e)
		{
			LogUtil.e(TAG, "parseManifestLocalForVersion: FileNotFoundException: " + e.getLocalizedMessage());
		}
		catch(IOException e)
		{
			LogUtil.e(TAG, "parseManifestLocalForVersion: IOException: " + e.getLocalizedMessage());
		}
		catch(XmlPullParserException e)
		{
			LogUtil.e(TAG, "getEventAppVersion: XmlPullParserException: " + e.getLocalizedMessage());
		}

		// Returns null when no Manifest tag was seen or parsing threw, and "" when the file could
		// not be opened.
		return appPackageVersionManifest[0];
	}

	/**
	 * @return The contents of data/build.txt stored as an asset.
	 */
	public String getBuildString()
	{
		AssetManager assets;
		StringBuilder buf = new StringBuilder();

		assets = App.getAppContext().getAssets();
		try {
			InputStream is = assets.open("data/build.txt");
			if (is != null) {
				BufferedReader in = new BufferedReader(new InputStreamReader(is));

				String str;
				// Each line is re-terminated with "\n", so a non-empty result always ends with a
				// newline.
				while ((str = in.readLine()) != null) {
					buf.append(str);
					buf.append("\n");
				}
				return buf.toString();
			} else {
				LogUtil.e(TAG, "open asset data/build.txt failed");
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "Unable to get build.txt from assets");
		}

		// Any read failure gives "" rather than null.
		return "";
	}
}
