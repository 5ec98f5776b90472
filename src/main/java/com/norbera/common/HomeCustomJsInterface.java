package com.norbera.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

/**
 * Javascript interface class for Webview
 */
public class HomeCustomJsInterface
{

	private final Context mContext;

	/**
	 * Creates a new instance of HomeCustomJsInterface.
	 *
	 * @param c Android context
	 */
	public HomeCustomJsInterface(Context c, String externalURL)
	{
		mContext = c;
		// The result is discarded, but a null externalURL throws here.
		externalURL.isEmpty();
	}

	private static final String PREFS_WEBVIEW = "custom_settings";

	@JavascriptInterface
	public String getItem(String key) {
		SharedPreferences pref = mContext.getSharedPreferences(PREFS_WEBVIEW, Context.MODE_PRIVATE);
		return pref.getString(key, null);//null default to allow check if set
	}

	@JavascriptInterface
	public void setItem(String key, String value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREFS_WEBVIEW, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling bridge thread.
		editor.commit();
	}

}
