package com.norbera.common;

import android.app.Application;
import android.content.Context;

import com.norbera.common.Activity.SplashActivity;
import com.norbera.common.Manifest.EPManifest;
import com.norbera.common.Manifest.ManifestManager;
import com.norbera.common.Manifest.ManifestParser;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.LogUtil;

public class App extends Application
{
	private static final String TAG = "App";

	private static App sApp;
	private static ApplicationData sData;
	private static ManifestManager sManifestManager;

	@Override
	public void onCreate()
	{
		super.onCreate();
		sApp = this;
		sManifestManager = new ManifestManager();
		sData = new ApplicationData(this);
		selectCurrentConfid();
	}

	public static ApplicationData data()						{ return sData; }
	public static Context getAppContext()						{ return sApp; }
	public static App getApp()									{ return sApp; }
	public static ManifestManager getManifestManager()			{ return sManifestManager; }
	public static EPManifest getManifest()						{ return sManifestManager.getManifest(); }
	public static SystemStatusManager getSystemStatusManager()	{ return SystemStatusManager.getManager(); }

	// With no event chosen yet (first start, or back from an event) the primary event is the current one
	private static void selectCurrentConfid()
	{
		if (sData.getCurrentConfid().length() == 0)
			sData.setCurrentConfid(sData.getPrimaryConfid());
		LogUtil.i(TAG, "Current event: " + sData.getCurrentConfid());
	}

	/**
	 * Fresh application data (tables, user profile, handlers) for the event about to be loaded.
	 * A manifest made for another event than the current one, or older than its downloaded update, is
	 * dropped, so init() makes the right one.
	 */
	public static synchronized void resetData()
	{
		sData = new ApplicationData(sApp);
		selectCurrentConfid();
		String confid = sData.getCurrentConfid();
		if (!getManifest().getConfid().equals(confid)
				|| ManifestParser.parseManifestLocalForVersion(confid) > sManifestManager.currentManifestVersion())
			sManifestManager.nullifyManifest();
	}

	/**
	 * Background start-up once the event data is loaded: the manifest's request rate, the background
	 * managers (alerts, notifications), and a no-network notice to the splash screen.
	 */
	public static void startup_bg(final SplashActivity activity)
	{
		String[] appVersion = new String[1];
		int[] rate = new int[1];
		int[] itemCount = new int[1];
		if (ManifestParser.parseManifestLocalForVersion(sData.getCurrentConfid(), appVersion, rate, itemCount) == -1)
			ManifestParser.parseManifestAssetForVersion(appVersion, rate, itemCount);
		if (rate[0] > 0)
			sManifestManager.manifestRequestRate = rate[0];

		sData.getBackgroundMgr();

		if (!ConnectivityUtil.isOnline())
			activity.runOnUiThread(activity::alertNoWifiOnStart);
	}
}
