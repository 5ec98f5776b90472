package com.norbera.common.WebAction;

import android.content.pm.PackageManager;

import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.EmailLog;
import com.norbera.common.Manifest.ManifestParser;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutWebAction extends EPWebActionHandler
{
	private final static String TAG = "AboutWebAction";
	/**
	 * Written by ActionSubmitDict and read later by runInUI on the UI thread. It stays null until
	 * a request carries "urn", and it keeps its previous value if parsing fails.
	 */
	private String urn				= null;

	public AboutWebAction(String urn)
	{
		super(urn);
	}

	/**
	 * Wraps text in an anchor pointing at link; used for the credits entries.
	 */
	private String href(String link, String text)
	{
		return "<a href=\"" + link + "\"/>" + text + "</a>";
	}

	// Fill out the template and return the HTML to be displayed.
	@Override
	public String ReplaceInPage(EPWebView epWebView, String html)
	{
		String title = App.data().getDefine("EP_ABOUT_TITLE");
		// An empty define means no custom title, so the page falls back to a logo link whose
		// onclick returns the result of the page's retrieve().
		if (title.equals(""))
		{
			title = "<a onclick=\"javascript:return retrieve();\" href=\"urn:norbera:all:webview:action:ep_about\" style=\"text-decoration:none;\"/>";
			title += "<img src=\"images/logo_ep.png\" width=\"200\">";
			title += "</a>";
		}
		html = html.replace("##TITLE##", title);
		String sub_title = App.data().getDefine("EP_ABOUT_SUB_TITLE");
		if (sub_title.equals("")) {
			// Falls back to a localized EPLocal string when no subtitle define is set.
			sub_title = EPLocal.getString(2);
		}
		html = html.replace("##SUBTITLE##", sub_title);
		String what = "";

		what += App.data().getCurrentConfid() + "</br>";
		//Add EP Version
		@SuppressWarnings("deprecation")
		String version = "";
		// The proof/release label depends only on whether the manifest URL define contains
		// "proof".
		if (App.data().getDefine("MANIFEST_URL_LOCATION").contains("proof"))
		{
			what += "<b>" + "(PROOF VERSION), do not release!" + "</b>";
		}
		else
		{
			what += "<b>" + "(Release Version)" + "</b>";
		}

		int currentManifestVersion = App.getManifestManager().currentManifestVersion();
		int updateManifestVersion = App.data().getManifestUpdateVersion();
		// The order decides which note is shown: insufficient space first, then an install error,
		// then a queued update. For example, current 12 with update 13 gives "12 (Update Queued
		// 13)", while an update of -1 or 12 gives plain "12".
		if (App.data().bInsufficientSpace)
		{
			what += "</br><b>" + "Manifest Publish: " + "</b>" + currentManifestVersion + " (Error downloading update)";
		}
		else if (App.data().manifestUpdateError())
		{
			what += "</br><b>" + "Manifest Publish: " + "</b>" + currentManifestVersion + " (Error installing update)";
		}
		else if((currentManifestVersion != updateManifestVersion) && (updateManifestVersion != -1))
		{
			what += "</br><b>" + "Manifest Publish: " + "</b>" + currentManifestVersion + " (Update Queued "+updateManifestVersion+")";
		}
		else
		{
			what += "</br><b>" + "Manifest Publish: " + "</b>" + currentManifestVersion;
		}

		what += "<br/>";

        String sub_desc = App.data().getDefine("EP_ABOUT_DESC");
        if (sub_desc.equals("")) {
            sub_desc = EPLocal.getString(0);
        }

		html = html.replace("##DESC##", sub_desc);
	    // The build string is read here and split further down into revision and build date.
	    String res = App.data().getBuildString();
		what += "<b>" + "App Version:" + "</b> " + "9.2.5" + "<br/>";

		// These one-element arrays act as out-parameters for parseManifestLocalForVersion; only
		// mfversion[0] is displayed.
		String mfversion[] = new String[1];
		int mfintversion[] = new int[1];
		int mflastUsed [] = new int [1];
		String confid = App.data().getCurrentConfid();
		ManifestParser.parseManifestLocalForVersion(confid,
				mfversion,
				mfintversion,
				mflastUsed);
		what += "<b>" + "Manifest App Version (last):" + "</b> " + App.data().lastRemoteAppVersion + "</br>";
		what += "<b>" + "Manifest App Version (curr):" + "</b> " + mfversion[0] + "</br>";

		// If the package lookup throws, version stays "" and the line shows blank.
		try
		{
			version = epWebView.activity.getPackageManager().getPackageInfo(
					epWebView.activity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e1)
		{

		}
		what += "<b>" + "Version Number: " + "</b>" + version + "</br>";

		// If the lookup throws, the code shown stays 0.
		int versionCode = 0;
		try
		{
			versionCode = epWebView.activity.getPackageManager().getPackageInfo(
					epWebView.activity.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e1)
		{

		}
		what += "<b>" + "Version Code: " + "</b>" + versionCode + "</br>";

		// Only an exact three-part split is used. For example, "app-412-b7" gives Revision "412"
		// and Build Date "b7". Any other count omits both lines.
		String[] arraySplit = res.split("-");
		if (arraySplit.length == 3)
		{
			String versionRev = arraySplit[1];
			String versionDate = arraySplit[2];
			what += "<b>" + "Revision: " + "</b>" + versionRev + "</br>";
			what += "<b>" + "Build Date: " + "</b>" + versionDate + "</br>";
		}
		String timezone = App.data().getDefine("TIMEZONE");
		what += "<b>" + "Timezone: " + "</b>" + timezone + "</br>";

		String name = App.data().getUsername("urn:norbera:udent:userprofile");
		//	Add some User profile info for easy debugging
		UserData me = new UserData();
	    UserProfile profile = App.data().getUserProfile();

		// The user line appears only when the profile finds data for the user's own id and that
		// user is logged in. A found but logged-out user adds nothing, and a missing user shows a
		// gray "NA".
		if( profile.GetUserDataFromId(profile.GetMyId(), me) )
		{
			if( profile.IsLoggedIn() )
			{
				what += "<b>" + "User: " + "</b><span style='color:green'>" + name + "</span></br>";
				what += "<b>" + "User Type: " + "</b>";
				// The type value is appended only if that profile item exists; otherwise the label
				// is followed by an empty line.
				UserProfileItem type = profile.GetItem("user", "profile",  "type");
				if( type != null ){
					what += type.GetVal();
				}
				what += "</br>";
			}
		}
		else{
			what += "<b>" + "User: " + "</b><span style='color:gray'>" +"NA"+ "</span></br>";
		}

		what += "<b>" + "Time: " + "</b>" + (EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_HH_MM )) + "</br>";
		
		html = html.replace("##SYSTEM##", what);

		String onready = "";

		// A non-empty inherited error value makes the ready script show the element whose class
		// equals that value.
		if (error.length() > 0)
		{
			onready += "$('." + error + "').show();";
		}
		
		// Credits
		version = "";
    	version += "<b>NorbeRa</b></br>copyright 2020 Northwind Apps Corp. All rights reserved.<br/>";
    	version += "<b>" + href("https://github.com/googolmo/AndroidUn7z", "AndUn7z") + "</b></br>copyright 2014 Momo Wang. " 
    			+ href("http://www.apache.org/licenses/LICENSE-2.0", "Apache License, Version 2.0") + "<br/>";
    	version += "<b>" + href("https://github.com/81813780/AVLoadingIndicatorView", "AVLoadingIndicatorView") + "</b></br>copyright 2015 Jack Wang. Apache License, Version 2.0<br/>";
    	version += "<b>" + href("http://greenrobot.org/", "greenrobot") + "</b></br>copyright 2012-2017 Markus Junginger. Apache License, Version 2.0<br/>";
    	version += "<b>Gson</b></br>copyright 2008 Google, Inc. Apache License, Version 2.0<br/>";
    	version += "<b>LeakCanary</b></br>copyright 2015 Square, Inc. Apache License, Version 2.0<br/>";
    	version += "<b>Radaee</b></br>copyright 2011-2012 GEAR.it - PDFViewer. All rights reserved.<br/>";
    	version += "<b>Sentry</b></br>copyright 2019 Functional Software, Inc. " + href("https://github.com/getsentry/sentry/blob/master/LICENSE", "Business Source License 1.1") + "</br>";
    	version += "<b>SLF4J</b></br>copyright 2004-2017 QOS.ch. MIT License<br/>";
    	version += "<b>" + href("https://dev.twitter.com/twitterkit/android/overview", "Twitter Kit for Android") + "</b></br>copyright 2017 Twitter, Inc. Apache License, Version 2.0<br/>";
    	version += "<b>" + href("https://github.com/zxing/zxing", "ZXing") + "</b></br>copyright 2008 ZXing authors. Apache License, Version 2.0<br/>";
		html = html.replace("##COPYRIGHT##", version);
	
		// With EP_DEBUG set, the token gets the current alarm listing; otherwise it is blanked so
		// the raw token never reaches the page.
		if(App.data().defines().EP_DEBUG)
		html = html.replace("##DEBUG##", "" + App.data().getBackgroundMgr().getAlertDataManager().printCurrentAlarms());
		else
		html = html.replace("##DEBUG##", "");

		// config enable
		if ( App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true") )
		{
            onready += "$('.display_acceptpolicy').show();";
            html = html.replace("##ONREADY##", onready);
        }
		else {
            html = html.replace("##ONREADY##", onready);
		}
		
		return html;
	}

	@Override
	public boolean ActionSubmitDict(JSONObject jdata, EPWebView epWebView) {
		// Stored so that runInUI, which runs later on the UI thread, can reach the activity and
		// run JavaScript.
		this.epWebView = epWebView;

		try {
			this.urn = jdata.getString("urn");
		} catch (JSONException e) {
			LogUtil.e(TAG, "JSONException: " + e.getLocalizedMessage());
		}
		// Posted even when "urn" was missing, in which case runInUI acts on whatever urn was last
		// stored.
		epWebView.activity.runOnUiThread(runInUI);
		return false;
	}

	final Runnable runInUI = new Runnable() {
		@Override
		public void run() 
		{
			// A null urn or any value other than the two handled actions does nothing.
			if( urn != null )
			{
				if( urn.equals("urn:norbera:all:webview:action:ep_email_log") )
				{
					EmailLog.EmailLogHiddenClick(epWebView.activity);
				}
				else if( urn.equals("urn:norbera:all:webview:action:ep_log_debug") )
				{
					// Flips the warning flag and LogUtil's debug flags together, then colors
					// #log_debug to show the new state: red when turned off, green when turned on.
					if(App.data().defines().bWarningMessagesEnabled)
					{
						App.data().defines().bWarningMessagesEnabled = false;
						LogUtil.EP_DEBUG =  false;
						LogUtil.EP_SQL_DEBUG = false;
						App.data().defines().EP_SQL_DEBUG = false;
						epWebView.RunJavascript("$('#log_debug').css('color','red')");
					}
					else
					{
						App.data().defines().bWarningMessagesEnabled = true;
						LogUtil.EP_DEBUG =  true;
						LogUtil.EP_SQL_DEBUG = true;
						App.data().defines().EP_SQL_DEBUG = false;
						epWebView.RunJavascript("$('#log_debug').css('color','green')");
					}
				}

			}
		}
	};

}
