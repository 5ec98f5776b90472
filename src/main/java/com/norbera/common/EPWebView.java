/*
 * Wraps an Android WebView that shows either remote http pages or local asset HTML picked by URN
 * strings, and hands page-specific behaviour to an EPWebActionHandler obtained from
 * EPWebActionFactory. LoadPage and LoadURN route input: http URLs go to a YouTube launcher or
 * straight to the WebView, while URNs are parsed, their asset HTML read, placeholder tokens
 * replaced and the result passed through the current action handler before loading. Pages call
 * back through the JSListener bridge, whose RetrieveData passes submitted JSON to a handler chosen
 * by its urn field. The field actionObj holds the shared current handler: loads, link clicks,
 * cancels and lifecycle calls replace it or forward to it. Init must run after construction and
 * before any load, because the load paths dereference the activity it stores.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Activity.NorbeRaActivity;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.WebAction.EPWebActionFactory;
import com.norbera.common.WebAction.EPWebActionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogInterface.OnCancelListener so that a dialog cancel reaches onCancel, which asks
 * the handler for the current url to react.
 */
public class EPWebView extends WebView implements DialogInterface.OnCancelListener, EPViewInterface {
	private static final boolean INTENSE_DEBUG = false;
	private static final String TAG = "EPWebView";
	
	public Activity activity = null;
	private boolean zoomOn = false;
	private String url = "";
	private String htmlContent = "";
	/**
	 * Initial scale percentage for setInitialScale in Init; any positive value also turns on the
	 * wide viewport.
	 */
	private int zoomOut = 75;
	/**
	 * When set, the next plain link that reaches this check is left to the WebView once, and the
	 * flag is cleared.
	 */
	private boolean onBack = false;
	/**
	 * Passed as the error argument when handlers are looked up from RetrieveData, LoadPage() and
	 * onCancel.
	 */
	private String error = "";
	/**
	 * Option string for action lookup; LoadURN(url, error, opt) and the three-argument
	 * RequestLoadURN overwrite it, so later lookups reuse the last value.
	 */
	public String opt = "";
	/**
	 * Once SetDimensions has run, ##DEVICE_WIDTH## in templates becomes widthWindow instead of the
	 * word device-width.
	 */
	private boolean dimensionsSet = false;
	private int widthWindow = 0;
	/**
	 * When true, map links are redirected: RetrieveData launches a mapview URN instead, and
	 * LoadURN finishes the activity for the map index page.
	 */
	protected boolean pushNewActivity = false;
	
	/**
	 * Optional page-level hook; when null, plain links fall back to URN extraction or an external
	 * launch, and load errors only show a toast.
	 */
	private DefinesWebView.DefinesWebViewHandler handler = null;
	/**
	 * Handler for the page currently shown; it is replaced on each URN load that gets past
	 * parsing, on RetrieveData and on cancel.
	 */
	private EPWebActionHandler actionObj = null;
	/**
	 * Holds the previous actionObj from the latest asset load, so that shouldOverrideUrlLoading
	 * can put it back when a link load returns false.
	 */
	private EPWebActionHandler tempObj = null;
	
	private ToastHandler toastHandler = null;
	
	public Object userData = null;
	
	/**
	 * Caches handlers by action name; only the "map" entry is reused, and any other name is
	 * rebuilt and overwrites its entry.
	 */
	private HashMap<String, Object> actionMap = new HashMap<String, Object>();
	
	/**
	 * Key-value store that callers keep across loads; GetStateData returns null for absent keys.
	 */
	private HashMap<String, String> stateData = new HashMap<String, String>();
	
	private boolean bOpenLinksExternal = false;
	
	public EPWebView(Context context,  
						Object userData, 
						ActivityIndicatorInterface activityIndicatorInterface,
						ToastHandler toastHandler) {
		super(context);
		// Remote WebView debugging is enabled only when the app is built with FLAG_DEBUGGABLE set.
		WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		this.activityIndicatorInterface = activityIndicatorInterface;
		this.toastHandler = toastHandler;
		this.userData = userData;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) 
	{
		super.onWindowVisibilityChanged(visibility);

		// Visibility changes reach the current handler only; with no handler they end here.
		if(null != actionObj)
		{
			actionObj.onWindowVisibilityChanged(visibility);
		}
	}
	
	/**
	 * A single bridge object, registered as JSListener in Init; its methods are called on a
	 * WebView background thread, not the UI thread.
	 */
	private final ExternalJSListener myJavaScriptInterface = new ExternalJSListener();
	// true while the current page is local content rather than a remote http page
	private volatile boolean bridgeAllowed = true;
	public class ExternalJSListener {

	    // Show a toast from the web page
	    @JavascriptInterface
	    public void ShowToast(String toast) {
	        // Ignored once onPageStarted has flagged the current page as http.
	        if(!bridgeAllowed) return;
	        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
	    }
	    //retrive data from a submit action.
	    @JavascriptInterface
	    public void RetrieveData(String _data)
	    {
	    	if(!bridgeAllowed) return;
	    	// Cleared first, so a parse failure or an unhandled urn leaves no current handler, and
	    	// Pause, Resume and page callbacks then do nothing.
	    	actionObj = null;
	    	try
	    	{
	    		// Expects an object with a string urn and optional map_image and venue_id; a
	    		// missing urn makes getString throw JSONException, which is only logged below.
	    		JSONObject dataTime = new JSONObject(_data);

		    	String mUrn = dataTime.getString("urn");
		    	if(mUrn != null)
		    	{
		    		String imageId = "";
		    		if(dataTime.has("map_image"))
		    			imageId = dataTime.getString("map_image");
		    		// Example: with pushing on,
		    		// {"urn":"urn:norbera:all:webview:link:ep_map_view.html","map_image":"42"}
		    		// launches urn:norbera:all:mapview:mapid:42 instead of submitting.
		    		if(PushNewActivity() && imageId.length() > 0 && mUrn.equals("urn:norbera:all:webview:link:ep_map_view.html"))
		    		{
		    			String urn = "urn:norbera:all:mapview:mapid:" + imageId;
		    			NorbeRaLaunchFactory.LaunchURN(activity, urn);
		    			return;
		    		}
		    		String venueId = "";
		    		if(dataTime.has("venue_id"))
		    			venueId = dataTime.getString("venue_id");
		    		if(PushNewActivity() && venueId.length() > 0 && mUrn.equals("urn:norbera:all:webview:link:ep_map_index.html"))
		    		{
		    			String urn = "urn:norbera:all:mapview:venue:" + venueId;
		    			NorbeRaLaunchFactory.LaunchURN(activity, urn);
		    			return;
		    		}

		    		// Looks up the handler by the submitted urn, using the view's current error
		    		// and opt strings.
		    		actionObj = GetActionHandler(mUrn, error, opt);

		    		if(null != actionObj)
		    		{
		    			String msg = actionObj.GetRunningMessage(mUrn);

				    	// An empty running message means no indicator is started for this
				    	// submission.
				    	if(msg.length() > 0) //The action handler will notify user.
				    	{
				    		StartActivityIndicator(msg);
				    	}
		    			actionObj.ActionSubmitDict(dataTime, EPWebView.this);
		    		}
		    		else
		    		{
		    			LogUtil.e(TAG, "Unable to create an EPActionHandler for URN: " + mUrn);
		    		}
		    	}
		    	else
		    	{
		    		LogUtil.e(TAG, "No urn for this action");
		    	}
	    	}
	    	catch (JSONException e)
	    	{
	    		LogUtil.e(TAG, "Unable to parse json array: " + e.getLocalizedMessage());
	    	}
	    }
	}
	
	public void Reload()
	{
		// Does nothing when no handler is current.
		if(null != actionObj)
		{
			actionObj.EPViewReload();
		}
	}
	
	public void Redraw()
	{
		
	}

	public void RunJavascript(String js)
	{
		// Wraps the script in an immediately invoked function run as a javascript: URL; for
		// example, "alert(1);" becomes "javascript:(function() { alert(1);})()". Like loadUrl, it
		// must be called on the UI thread.
		String _js = "javascript:(function() { " + js + "})()";
		loadUrl(_js);
	}
	
	
	public void setLaunchLinksExternal(boolean yes)
	{
		// Checked only for http links in shouldOverrideUrlLoading; URNs and other schemes still
		// take their usual routes.
		bOpenLinksExternal = yes;
	} //if true, all links are opened in a new activity
	
	public void DisplayToast(String message) {
		// Without a toast handler the message is dropped.
		if(null != toastHandler)
		{
			toastHandler.displayToast(message, this);
		}
	}
	
	//////Returns the passed userData object //////
	public Object GetUserData()
	{
		return userData;
	}
	
	//////Get Callers state variables/////////
	public String GetStateData(String key)
	{
		return stateData.get(key);
	}
	
	public void SetStateData(String key, String data)
	{
		stateData.put(key, data);
	}
	
	public void ClearStateData()
	{
		stateData.clear();
	}
	/////////////////////////////////////////////////////
	
	public boolean PushNewActivity() {
		// Read by RetrieveData and LoadURN to decide the map redirects.
		return pushNewActivity;
	}
	
	public void SetPushNewActivity(boolean yesNo)
	{
		pushNewActivity = yesNo;
	}

	public void setWebViewReceiver(NorbeRaWebViewReceiver webViewReceiver) {
		this.webViewReceiver = webViewReceiver;
	}
	
	
	private NorbeRaWebViewReceiver webViewReceiver;
	
	public NorbeRaWebViewReceiver getWebViewReceiver() {
		return webViewReceiver;
	}

	/**
	 * Height is ignored and the result is always true; only later LoadURN template substitution is
	 * affected.
	 */
	public boolean SetDimensions(int width, int height)
	{
		dimensionsSet = true;
		widthWindow = width;
		return true;
	}
	
	private ActivityIndicatorInterface activityIndicatorInterface;

	void StartActivityIndicator(String message) {
		// The constructor's indicator argument is used without a null check, so it must be
		// non-null before any handler returns a non-empty running message.
		activityIndicatorInterface.startActivityIndicator(message);
	}

	public void StopActivityIndicator() {
		activityIndicatorInterface.stopActivityIndicator();
	}
	
	/**
	 * Moves a URN load onto the UI thread; opt is not captured but read from the field when run
	 * executes.
	 */
	public class LoadRunnable implements Runnable {
		String error;
		String urn;
		
		public LoadRunnable(String urn, String error) {
			this.error = error;
			this.urn = urn;
		}

		public void run() {
			LoadURN(urn,error);
		}
	}
	
	public void RequestLoadURN(String urn, String error)
	{
		// Callable from any thread, for example from bridge callbacks, once Init has set activity.
		activity.runOnUiThread(new LoadRunnable(urn, error));
	}
	
	public void RequestLoadURN(String urn, String error, String opt)
	{
		this.opt = opt;
		activity.runOnUiThread(new LoadRunnable(urn, error));
	}
	
	public void setURL(String u)
	{
		// Consumed by Init and LoadPage(); if both url and htmlContent are set, Init logs an error
		// and loads neither.
		url = u;
	}
	
	public void setStr(String s)
	{
		htmlContent = s;
	}
	    
	public void loadString(String sCode) 
	{
	    // With a null base URL the page gets about:blank as its origin, so relative asset paths do
	    // not resolve; LoadHTMLPage uses the asset root instead.
	    this.loadDataWithBaseURL(null, sCode, "text/html", "UTF-8", null);
	}
	
	public void LoadHTMLPage(final String html)
	{
		if(html.length() > 0)
		{
			this.loadDataWithBaseURL("file:///android_asset/",
					 				html, "text/html", "UTF-8", null);
		}
	}

	public boolean LoadPage() {
		return LoadPage(htmlContent, url,error, opt);
	}

	/**
	 * Order: http URLs go to the YouTube check or loadUrl; otherwise non-empty HTML wins, then a
	 * non-empty error takes the two-argument LoadURN, which keeps the field opt, and else the
	 * three-argument LoadURN updates opt. The result is true on every path, and failures are only
	 * logged.
	 */
	public boolean LoadPage(String myHtmlString, String myUrl, String myError, String myOpt) {
		if(EPUtility.IsHTTP(myUrl))
		{
			// A matching YouTube link launches a player and finishes the activity.
			if(LaunchIfYouTube(activity, myUrl))
			{
				return true;
			}

			LogUtil.v(TAG, "BuildView: Loading URL/STR: " + myUrl);

			loadUrl(myUrl);
		}
		else
		{
			if(!myHtmlString.equals(""))
			{
				loadString(myHtmlString);
			}
			else if(!myError.equals(""))
			{
				if(LoadURN(myUrl, myError) == false)
				{
					LogUtil.e(TAG, "LoadURL failed: " + myUrl + " "  + myError);
				}
			}
			else
			{
				if(LoadURN(myUrl, myError, myOpt) == false)
				{
					LogUtil.e(TAG, "LoadURL failed: " + myUrl + " " + myError );
				} else {
					url = myUrl; // only save url if the call succeeded
				}
			}
		}
		
		return true;
	}

	/**
	 * The factory first maps the URN to an action name, and a null name gives null. A cached "map"
	 * handler is reused and given the new error and option; any other name gets a fresh handler.
	 * Example: two map loads return the same object, while two loads of another action return two
	 * objects.
	 */
	protected EPWebActionHandler GetActionHandler(String urn, String err, String option)
	{
		EPWebActionHandler aHandler = null;
		String actionName = EPWebActionFactory.GetEPWebActionNameFromURN(urn, err, option);
		if(actionName != null)
		{
			boolean isInMap = actionMap.containsKey(actionName);
			
			if(isInMap && actionName.equals("map")) {
				aHandler = (EPWebActionHandler) actionMap.get(actionName);
				aHandler.SetError(err);
				aHandler.SetOpt(option);
			} else {
				aHandler = EPWebActionFactory.CreateEPWebActionHandlerByURN(urn, err, option);
				if(aHandler != null) {
					actionMap.put(actionName, aHandler);
				}
			}
		}
		return aHandler;
	}

	public boolean LoadURN(String myUrl) {
		// Empty error and option, so opt is reset to "".
		return LoadURN(myUrl, "", "");
	}

	public boolean LoadURN(String myUrl, String myError, String myOpt)
	{
		// Stored before the load, since the two-argument overload and GetActionHandler read opt
		// from the field.
		opt = myOpt;
		return LoadURN(myUrl, myError);
	}
	
	public boolean LoadURN(String myUrl, String myError) {
		// Returns true only when an http URL was handed to LoadPage or asset HTML was loaded;
		// action URNs such as cancel return false after acting, so shouldOverrideUrlLoading also
		// passes them to LaunchURN.
		Context ctx = activity.getBaseContext();
		String emballData = "";
		if(EPUtility.IsHTTP(myUrl))
		{
			if(LoadPage("", myUrl, myError, opt))
			{
				return true;
			}
		}
		else
		{
			// Single-element arrays act as out-parameters filled by ParseURNForTypeAndActivity;
			// params.get(0) is then used as the asset file name.
			String[] resType = new String[1];
			String[] resource = new String[1];
			ArrayList<String> params = new ArrayList<String>();
			if(myUrl.equals("urn:norbera:all:webview:action:cancel") || 
					myUrl.equals("urn:norbera:all:webview:action:tour_no_thanks") ||
					myUrl.equals("urn:norbera:all:webview:action:tour_later"))
			{
				//Simply close and delete this form
				EPWebActionHandler tempCancel = GetActionHandler(url, "", "");
				if(null != tempCancel)
				{
					boolean doCancel = tempCancel.CancelActionRequested(this);
					if(doCancel)
					{
						activity.finish();
					}
				}
				else
				{
					// The tour opt-out is tracked only when no handler exists for the current
					// page.
					if (myUrl.equals("urn:norbera:all:webview:action:tour_no_thanks")) {
						UserProfileHelper.trackFeatureTourNoThanks(App.data().getUserProfile());
					}

					activity.finish();
				}
			}
			else if (myUrl.equals("urn:norbera:all:webview:action:cancel_reset")) {
				// Clears the stored configuration id before restarting or exiting.
				SettingsHelper.setConfid("");

				// Express and Enterprise editions soft-restart to the parent event URN; other
				// editions finish with EP_RESULT_EXIT.
				if (App.data().getDefine("EP_EDITION").equals("Express") ||
						App.data().getDefine("EP_EDITION").equals("Enterprise")) {
					NorbeRaLaunchFactory.LaunchSoftRestart(
							activity, 
							"urn:norbera:all:event:parent:",
							false);
				}
				else {
					//Simply close and delete this form
					if (activity != null)
					{
						activity.setResult(NorbeRaActivity.EP_RESULT_EXIT);
						activity.finish();
					}
				}
			}
			else if (EPUtility.ParseURNForTypeAndActivity(myUrl, resType, resource, params)) 
			{
				// When pushing is on, the map index page closes this activity instead of loading
				// and counts as success.
				if(myUrl.equals("urn:norbera:all:webview:link:ep_map_index.html") && PushNewActivity()) {
					activity.finish();
					return true;
				}
				AssetManager assetManager = ctx.getAssets();
				try 
				{
					//Decide if we must apply html template 
					if(params.get(0).toLowerCase().contains(".html"))
					{
						// Reads assets/html/<name> line by line and appends "\n" after each line,
						// so the line structure is kept.
						InputStream fileIn = assetManager.open("html/" + params.get(0));
						if(fileIn != null) {
							//read file
							BufferedReader reader = new BufferedReader(new InputStreamReader(fileIn));
						    StringBuilder builder = new StringBuilder(); 
						    for(String line = null; (line = reader.readLine()) != null;) {
						        builder.append(line).append("\n");
						    }
						    
						    emballData = builder.toString();
						    List<String> patterns = new ArrayList<String>();
						    List<String> replacements = new ArrayList<String>();
						    // Each pattern pairs by index with its replacement, and replaceEach
						    // substitutes them in one pass, so a replacement that contains another
						    // token is not expanded again. Example: after SetDimensions(320, 480)
						    // the width token becomes 320.
						    patterns.add("##DEVICE_WIDTH##");
						    if(dimensionsSet) {
						    	replacements.add(widthWindow + "");
						    } else {
						    	replacements.add("device-width");
						    }
						    String rootDomain = App.data().getDefine("ROOT_DOMAIN");
						    // the emulator reaches the host machine's localhost through 10.0.2.2
						    if (rootDomain.equals("http://localhost:8888/")) {
						    	rootDomain = "http://10.0.2.2:8888/";
						    }
						    String Jquery_script = "<script src=\"file:///android_asset/jquery/" + "jquery-1.11.1.min.js" + "\"></script>";
							
						    patterns.add("##EP_USERPROFILE_POWERED_BY##");
						    replacements.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));
							
						    patterns.add("##JQUERY_PATH##");
							replacements.add("file:///android_asset/jquery/");
							patterns.add("##JQUERY_SCRIPTBLOCK##");	
							replacements.add(Jquery_script);
							
							patterns.add("##JQM_PATH##");	
							replacements.add("file:///android_asset/jquery/");
							
							patterns.add("##IMAGES_PATH##");	
							replacements.add("file:///android_asset/images/");
							
							patterns.add("##WWW_PATH##");	
							replacements.add("file:///android_asset/html/");
							
							patterns.add("##ROOT_DOMAIN##");	
							replacements.add(rootDomain);
							
							patterns.add("##MODAL##");	
							replacements.add("false");
							
							emballData = StringUtils.replaceEach(emballData, patterns.toArray(new String[]{}), replacements.toArray(new String[]{}));
						}
						else
						{
							LogUtil.e(TAG, "open asset www/" + params.get(0) + " failed");
						}
					}
					// The previous handler is saved before Destroy; shouldOverrideUrlLoading puts
					// it back if this load returns false.
					tempObj = actionObj;
					if(actionObj != null) {
						actionObj.Destroy();
					}
					
					actionObj = GetActionHandler(myUrl, myError, opt);
					if(null != actionObj) 
					{
						// The handler may rewrite the templated page and receives this view along
						// with it.
						emballData = actionObj.ReplaceInPage(this, emballData);
					} 
					else 
					{
						LogUtil.e(TAG, "Unable to create an EPActionHandler for URN: " + myUrl);
					}
				}
				catch (IOException e) 
				{
					// A missing asset skips the handler swap and leaves emballData empty, so
					// LoadURN returns false.
					LogUtil.e(TAG, "Unable to get www/"+ params.get(0) + " from assets");
				}
				
				// Empty content means nothing is loaded and false is returned.
				if(emballData.length() != 0) 
				{
					LoadHTMLPage(emballData);
					return true;
				}
			} 
			else 
			{
				LogUtil.w(TAG, "Unable to parse URN: " + url);
			}
		}
		return false;
	}
	
	public static boolean LaunchIfYouTube(Activity activity, String urn)
	{
		if(urn == null)
		{
			LogUtil.e(TAG, "LauchIfYouTube url is null");
			return false;
		}
		try
		{
			// http://www.youtube.com/watch?v=VIDEOID
			// http://m.youtube.com/y?v=VIDEOID
			Uri myURI = Uri.parse(urn);
			String host = myURI.getHost();
			
			if(host != null) {
				if(host.equals("www.youtube.com") || host.equals("m.youtube.com")) {
					boolean hasQ = (myURI.getQueryParameter("v") != null);
					if(hasQ)
					{
						try
						{
							myURI = Uri.parse("vnd.youtube://" + myURI.getQueryParameter("v"));
							activity.startActivity(new Intent(Intent.ACTION_VIEW, myURI));
							activity.finish();
							
						}
						catch (ActivityNotFoundException ex)
						{
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urn)));
							activity.finish();
							
						}
						return true;
					}
				}
			}
		}
		catch(Exception ex)
		{
			LogUtil.e(TAG, "LaunchIfYouTube Exception: " + ex.getLocalizedMessage());
		}
		
		return false;
	}

	/**
	 *  Configures the web view and loads the initial url or html string.
	 */
	void Init(final Activity activity) {

		// Registers the bridge before any load so pages see JSListener, and stores the activity
		// that the callbacks and loads use.
		addJavascriptInterface(myJavaScriptInterface, "JSListener");
		this.activity = activity;
		// File URLs may load assets but may not read other file URLs or cross origins; JavaScript
		// and DOM storage stay on for the templated pages.
		getSettings().setAllowUniversalAccessFromFileURLs(false);
		getSettings().setAllowFileAccess(true);
		getSettings().setAllowFileAccessFromFileURLs(false);
		getSettings().setSaveFormData(false);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);

		// Zoom controls follow zoomOn, false by default; with zoomOut at 75 the page opens at 75
		// percent scale over a wide viewport.
		getSettings().setBuiltInZoomControls(zoomOn);
		if (zoomOut > 0) {
			getSettings().setBuiltInZoomControls(zoomOn);
			getSettings().setUseWideViewPort(true);
			setInitialScale(zoomOut);
			LogUtil.e(TAG, "ZoomOut = " + zoomOut);
		}

		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(true);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		setWebChromeClient(new WebChromeClient() {
			// Javascript messages
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onConsoleMessage (String message, int lineNumber, String sourceID) {

				LogUtil.d("MyApplication", message + " -- From line "
						+ lineNumber + " of "
						+ sourceID);

			}
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

				// Page console output goes to the debug log, and returning true marks it handled.
				LogUtil.d("MyApplication", consoleMessage.message() + " -- From line "
						+ consoleMessage.lineNumber() + " of "
						+ consoleMessage.sourceId());
				return true;

			}
			// Download progression is not shown
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
			}
		});
		
		// Drops cached resources, disk files included, so that edited assets and remote pages are
		// fetched again.
		clearCache(true);
		
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Recomputed at each page start, so a local page loaded after an http one turns
				// the bridge back on.
				bridgeAllowed = !EPUtility.IsHTTP(url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url)
			{
				if(App.data().defines().EP_DEBUG) {
					Log.i(TAG, "onLoadResource(" + url + ")");
				}
			}
			
			/**
			 * Internal link handling
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if(App.data().defines().EP_DEBUG)
					Log.i(TAG, "shouldOverrideUrlLoading: " + url);
				
				// With external launching on, http links open elsewhere, and the launcher's result
				// becomes the override result.
				if(bOpenLinksExternal && EPUtility.IsHTTP(url)) {
					return NorbeRaLaunchFactory.LaunchExternalWebActivity(activity, url);
				}
				
				if(null != actionObj) {
					// The current handler sees every link that gets past the external check before
					// routing, including ones that are then launched elsewhere.
					actionObj.PageLoading(activity, url);
				}
				
				if(null != activity) //In case there is no activity (EPView Cast as WebView) Ignore Youtube
				{
					if(DefinesWebView.LaunchIfYouTube(activity, url)) //Handle Links
					{
						return true;
					}
				}
				
				// URNs load in place; when LoadURN returns false (unparsable URN, missing asset or
				// an action URN such as cancel), the previous handler is restored and the URN goes
				// to the launch factory.
				if(EPUtility.IsURN(url)) {
					if(!LoadURN(url))
					{
						if(null != tempObj)
						{
							actionObj = tempObj;
						}
					
						NorbeRaLaunchFactory.LaunchURN(activity, url, null);
					}
				} else if(url.contains("mailto:")) {
					LogUtil.i(TAG, "Email address click ... starting email client");
					// Builds an ACTION_SEND chooser with the text after mailto: as recipient and
					// localized default subject and body; with no email client, a toast is shown
					// instead.
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
							   intent.setType("plain/text");
							   intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { url.replace("mailto:", "")});
							   intent.putExtra(android.content.Intent.EXTRA_SUBJECT, EPLocal.getString(Res.string.default_subject_email));
							   intent.putExtra(android.content.Intent.EXTRA_TEXT, EPLocal.getString(Res.string.default_text_email));  
							   try {
								view.getContext().startActivity(Intent.createChooser(intent, EPLocal.getString(Res.string.send_email) +"..."));   
							   } catch (android.content.ActivityNotFoundException ex) {
								    Toast.makeText(view.getContext(), 
								    		EPLocal.getString(Res.string.no_email_client_found),
								    		Toast.LENGTH_SHORT).show();
							   }
				} else {
					if(DefinesWebView.LaunchIfYouTube(activity, url)) //Handle Links
					{
						return true;
					}
					
					if(StringUtils.contains(url, "tel:")) {
						NorbeRaLaunchFactory.LaunchPhone(activity, url.replace("tel:", ""));
					} else if(onBack) {
						onBack = false;
						return false;
					} else if(null != handler) {
						if(handler.WebLoad(url)) {
							view.loadUrl(url);
						}
					} else {
						//look for urn in urls
						if(url.contains("://urn:norbera:")) {
							int offset = url.indexOf("://");
							if(offset != -1) {
								offset += 3;
								url = url.substring(offset);
								NorbeRaLaunchFactory.LaunchURN(activity, url);
							}
						} else {
							NorbeRaLaunchFactory.LaunchExternalWebActivity(activity, url);
						}
					}
				}
				
				// Returning true means the WebView does not navigate by itself; pages change only
				// through LoadURN, handler.WebLoad or the onBack pass-through.
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				LogUtil.d(TAG,"THis is y: " + getScrollY());
				// Back/forward history is cleared after every page, so the WebView cannot step
				// back to earlier pages.
				view.clearHistory();

				LogUtil.i(TAG, "+|+|+|+|+|+|Finished loading URL: " + url);

			    if(null != actionObj) {
					actionObj.onPageFinished(activity, view, url);
				}

				LogUtil.d(TAG," ____________onPageFinished ScrollY() = " + getScrollY());
				// Forces the view to the top if the new page finished while scrolled down.
				if (getScrollY() > 0 ) {
					setScrollY(0);
					LogUtil.d(TAG,"____________________________ had to unscroll___________________________-");
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// A failing URN is offered to the handler instead of being reported; with no
				// handler it is dropped without a message.
				if(EPUtility.IsURN(failingUrl))
				{
					if(null != handler)
					{
						handler.LoadURN(failingUrl);
					}
				}
				else
				{
					if(App.data().defines().EP_DEBUG)
						LogUtil.e(TAG, "Error: " + description);
					// Non-URN failures show a toast with a localized prefix and the WebView's
					// description.
					Toast.makeText(view.getContext(), EPLocal.getString(Res.string.web_error) + ": " + description, Toast.LENGTH_SHORT).show();
					if(handler != null)
					{
						handler.WebError();
					}
				}
			}
		});
		
		try {
			// test for Draw Bitmap Cache and disable
			final Method method = this.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
			if (method != null) {
				method.invoke(this, false);
				getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) { 
		} catch (InvocationTargetException e) { 
		}
		
		LogUtil.i(TAG, "WebView built");

		// At most one of url and htmlContent may be preset; with neither set, nothing loads here.
		if(!url.equals("") && !htmlContent.equals("")) {
			LogUtil.e(TAG, "BuildView ERROR: url and str both set");
		} else {
			LogUtil.v(TAG, "BuildView: Loading URL/STR");

			if(!url.equals("")) {
				loadUrl(url);
			} else if(!htmlContent.equals("")) {
				// Inline HTML is laid out as a full-width, weighted block, padded by 10 pixels on
				// each side, that neither takes focus nor handles clicks.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				this.setLayoutParams(layoutParams);
				this.setPaddingRelative(10, 10, 10, 10);
				this.setFocusable(false);
				this.setClickable(false);
				loadString(htmlContent);
			}
		}
	} 


	public void Cancel() {
		
	}
	
	public void onCancel(DialogInterface di) {
		// Replaces actionObj with the handler for the current url, so after a cancel the lifecycle
		// calls reach that handler.
		actionObj = GetActionHandler(url, error, opt);// gets correct action to perform.
		if(null != actionObj)
		{
			actionObj.OnCancel();
		}
		else
		{
			LogUtil.e(TAG, "Unable to create an EPActionHandler for URN: " + url);
		}
	}

	public String GetUrl() {
		return url;
	}

	public void Pause() {
		// Does nothing when no handler is current.
		if(null != actionObj)
		{
			actionObj.Pause();
		}
	}
	
	public void Resume() {
		if(null != actionObj)
		{
			actionObj.Resume();
		}
		// Always returns the view to the top on resume, handler or not.
		setScrollY(0);
	}
	
	public void runOnUIThreadDelayed(final Runnable runnable) {
		// The runnable is handed on to the activity's UI thread after the delay.
		Runnable rRunnable = new Runnable() {
			public void run() {
				activity.runOnUiThread(runnable);
			}
		};
		
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one.
		Handler handler = new Handler();
		handler.postDelayed(rRunnable, 100);
	}
}
