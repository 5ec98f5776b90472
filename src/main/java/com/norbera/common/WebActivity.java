/*
 * Hosts a DefinesWebView screen that shows a page chosen from the launching intent's extras: an
 * http URL, an inline HTML string, an html/post URN, or the activity's configured URL. SetHandler
 * creates and zooms the web view, BuildActivityAfterViewsCreated picks and starts the first load,
 * and onResume completes post loads and the login gate, so a post body is sent only after resume.
 * The web view calls back through the DefinesWebViewHandler methods, such as WebError and LoadURN.
 * The fields _url, bPost, bShownLogin and bLoaded carry state between these lifecycle calls.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

// Class that will be launched as an activity
public class WebActivity extends NorbeRaDefinesActivity implements DefinesWebView.DefinesWebViewHandler {

	private static final String TAG = "WebActivity";

	@Override
	protected boolean HasHandler() {return true;}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}
	
	protected NorbeRaWebViewReceiver webViewReceiver;
	protected DefinesWebView definesWebView = null;
	/**
	 * Holds the intent's url extra, or an empty string when absent; onResume tests it to choose
	 * between the post path and LoadURL.
	 */
	protected String _url;
	/**
	 * Records that the login page has been launched once, so the next resume without a login
	 * finishes instead of launching it again.
	 */
	protected boolean bShownLogin = false;
	/**
	 * True when _url is an html/post URN; it is pushed into the web view and keeps
	 * BuildActivityAfterViewsCreated from loading, leaving that load to onResume.
	 */
	protected boolean bPost = false;
	/**
	 * Set after a post page loads, turning later onResume calls into no-ops so returning to the
	 * screen does not send the post again.
	 */
	protected boolean bLoaded = false;
	
	public void setWebViewReceiver(NorbeRaWebViewReceiver receiver){
		this.webViewReceiver = receiver;
	}
	public NorbeRaWebViewReceiver getWebViewReceiver(){
		return this.webViewReceiver;
	}
		
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		super.onConfigurationChanged(newConfig); 
	}

	public void WebViewCreated(WebView view) {}
	/**
	 * Reuses the given view when it is a DefinesWebView, otherwise builds a new one, then
	 * registers this activity as its owner and handler. bPost is still false at this point, so
	 * SetPost receives false until BuildActivityAfterViewsCreated sets it again. Returns the view
	 * that was passed in.
	 */
	protected DefinesView SetHandler(DefinesView view) {
		if ( view != null && (view instanceof DefinesWebView) )
			definesWebView = (DefinesWebView) view;
		else {
			definesWebView = new DefinesWebView(this);
		}
		definesWebView.SetActivity(this);
		definesWebView.SetHandler(this);

		Bundle extras = getIntent().getExtras();
		String zoom = extras.getString("zoom");
		if (zoom == null)
			zoom = "";

		definesWebView.SetProgOn(true);
		definesWebView.SetZoomOn();
		definesWebView.SetPost(bPost);
		// Without an explicit zoom, pick the zoom factor from the display orientation
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
		
		LogUtil.v(TAG, "zoom = " + zoom);
		
		// A zoom extra must parse as an int or parseInt throws. Without one, a 1920x1080 display
		// (wider than tall) gets 125 and a 1080x1920 one gets 75; a square display counts as
		// portrait.
		if (!zoom.equals(""))
			definesWebView.SetZoomFactor(Integer.parseInt(zoom));
		else if(width > height) // landscape?
			definesWebView.SetZoomFactor(125);
		else
			definesWebView.SetZoomFactor(75);
		
        return view;
	}
	
	@Override
	public void WebError() {
		// Any web error closes the screen instead of showing an error page.
		finish();
	}
	//
	//Basic setup
	//
	
    @Override
	protected boolean BuildActivityAfterViewsCreated() {
    	// Chooses the first load from the url and str extras, after deciding whether the URL is a
    	// post URN.
    	LogUtil.v(TAG, "BuildActivityAfterViewsCreated");
    	Bundle extras = getIntent().getExtras();

    	// Only a non-null url is handed to the web view; a missing one becomes empty so the later
    	// IsURN and IsHTTP checks get a value.
    	_url = extras.getString("url");
    	String strContent = extras.getString("str");
    	if (_url == null)
    		_url = "";
    	else
    		definesWebView.setURL(_url);

        if (strContent == null)
   			strContent = "";

    	// Only a URN whose type is html and whose activity is post marks the page as a post load;
    	// any other URN leaves bPost false.
    	if (EPUtility.IsURN(_url)) {
    		String[] type = new String[1];
    		String[] activity = new String[1];
    		ArrayList<String> params = new ArrayList<String>();
        	if (EPUtility.ParseURNForTypeAndActivity(_url, type, activity, params)) {
        		if (type[0].equals("html") &&
        			activity[0].equals("post"))
        		{
        			bPost = true;
        		}
        	}
    	}
    	if (definesWebView != null)
    		definesWebView.SetPost(bPost);

    	// Offline with no inline content, a dismiss-only alert is shown along with an offline page
    	// built from localized strings on a black background. Inline content still loads offline
    	// because it needs no network.
    	if (!ConnectivityUtil.isOnline() && strContent.equals("")) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
    		builder.setMessage("Network is currently unavailable!")
    			   .setCancelable(false)
    			   .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		                dialog.dismiss();
    		           }
    		       });
    		AlertDialog alert = builder.create();
    		alert.show();
    		String title = EPLocal.getString(54);
    		String body = EPLocal.getString(55);
    		String html ="<html><head><meta name=\"viewport\" content=\"width=device-width\" />" +
    							"<body>" +
    							"<style type=\"text/css\">" +
    								"body {" +
    									"margin: 0; " +
    									"padding:0; " +
    									"background-color:#000000" +
    									"} " +
    								"p {" +
    									"margin:10; " +
    									"color:#BEBEBE" +
    									"} " +
    								"h1 {" +
    									"margin:10; " +
    									"color:#FFFFFF" +
    								"} " +
    							"</style>" +
    							"<h1>" + title + "</h1>" +
    							"<p>" + body + "</p>" +
    							"</body>" +
    							"</html>";
    		if(definesWebView != null)
    		definesWebView.loadString(html);
		}
		else {
		       // The web view is built here only when SetHandler never created one; it uses the
		       // parent activity as context and becomes the content view.
		       if (definesWebView == null) {
		    	definesWebView = new DefinesWebView(getParent());
	            definesWebView.SetActivity(this);
	        	definesWebView.SetHandler(this);
				definesWebView.SetProgOn(true);
				definesWebView.SetBackgroundColor(Color.WHITE);
				setContentView(definesWebView.BuildView(this));
		        }
	 		// Load priority: an http URL (or a YouTube hand-off, which ends setup early), then the
	 		// inline str content, then LoadURL for non-post pages; a post URN is left unloaded at
	 		// this point.
	 		if (EPUtility.IsHTTP(_url)) {
	 			if ( DefinesWebView.LaunchIfYouTube(this, _url) ) {
	 				return true;
	 			}
	 			else {
	 				LogUtil.i(TAG, "BuildView: Loading URL/STR");
	 				definesWebView.loadUrl(_url);
	 			}
	 		}
	 		else if (!strContent.equals(""))
	 			definesWebView.loadString(strContent);
	 		else if (!bPost) {
	 			if (!LoadURL())
	 				LogUtil.e(TAG, "LoadURL failed");
	 		} // Note: Post handled in onResume()
		
		}
		return true;

	}

	public void ReloadBaseURL() {
		// Clearing history first means the back key cannot return to pages visited before the
		// reload.
		definesWebView.clearHistory();
		if (!LoadURL())
			LogUtil.e(TAG, "ReloadBaseURL failed");
	}

	@Override 
	public void onPause() {
		// The web view is paused before the activity's own pause handling runs.
		definesWebView.OnPause();
		super.onPause();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels any pending web work, then steps back in page history, or closes the screen
		// when there is none. Every key, back included, returns false without calling
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if ( definesWebView != null ) {
        		definesWebView.Cancel();
            	if(definesWebView.canGoBack()) {
            		definesWebView.goBack();
            	}
            	else
            		finish();
        	}
        	else
        		finish();
        }
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels pending web work after the activity's own teardown.
		if ( definesWebView != null )
			definesWebView.Cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
			
		// Only the post path sets bLoaded, so non-URN pages reload through LoadURL on every
		// resume.
		if (bLoaded)
			return;
		
		if (EPUtility.IsURN(_url)) {
			// A URN carrying the username hash code needs a logged-in profile. The first resume
			// launches the login page and sets bShownLogin; the next resume while still logged
			// out, or a low-disk database error, clears the flag and finishes unless bRoot is set.
			if (EPUtility.ContainsUsernameHashCode(_url) && !(App.data().getUserProfile().IsLoggedIn())) {
				if (bShownLogin || NorbeRaDatabase.bDatabaseError_LowDiskSpace) {
					bShownLogin = false;
					if (!bRoot)
						finish();
				} else {
		        	bShownLogin = true;
		        	NorbeRaLaunchFactory.LaunchEPWebActivity(WebActivity.this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
				}
					
			}
			else {
				LoadPageWithPost(_url);
				bLoaded = true;
			}
		}
		else if (!LoadURL())
				LogUtil.e(TAG, "LoadURL failed");
	}

	/**
	 * Turns an html/post URN into a POST request: a url or b64url parameter gives the target and
	 * every other single-valued parameter becomes a form field. Returns false when the URN does
	 * not parse as html/post.
	 */
	protected boolean LoadPageWithPost(String url) {
		// build up a new url string with the post variables in replacement
		String new_url = "";

		ArrayList<String> params = new ArrayList<String>();
		boolean bParsed = EPUtility.ParseURN(url, "html", "post", params);
		
		if ( bParsed )
		{
			ArrayList<String> variables = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();

			for ( int i = 0; i < params.size(); i++ )
			{
				String[] variable = new String[1];
				String[] value = new String[1];
				ArrayList<String> sub_params = new ArrayList<String>();
				
				String param = params.get(i);

				// Parameters that lack a variable/value split, or whose value does not split into
				// sub-values, are skipped; values with more than one sub-value are ignored as
				// well.
				if ( !EPUtility.ParseURNValue(param, variable, value) )
					continue;

				if ( !EPUtility.ParseURNSubValue(value[0], sub_params) )
					continue;
				
				if ( sub_params.size() == 1 ) {
					value[0] = sub_params.get(0);
					
					if ( variable[0].compareTo("url") == 0 )
					{
						String url2 = App.data().getDefine("ROOT_DOMAIN").startsWith("http://") ? "http://" : "https://";
						if((value[0].contains("10.0.2.2")) == true || (value[0].contains("localhost:8888")) == true) 
						{
						 url2 = "http://";
						}
						new_url = url2 + value[0].replace("%3D", "=");
						new_url = EPUtility.ModifyURLWithHashCodes(new_url, false);
						if(new_url.contains("localhost:8888"))
						{
							//replacement is valid for emulator purposes only.
							String tempstr = "localhost:8888";
							String replacement = "10.0.2.2:8888";
							new_url = new_url.replace(tempstr, replacement);
						} 
					}
					else if ( variable[0].compareTo("b64url") == 0 )
					{
						// The Base64 text is decoded as UTF-8 and passed through Html.fromHtml,
						// which unescapes HTML entities; toString keeps only the text.
						byte[] encodedBytes = Base64.decode(value[0], Base64.DEFAULT);
						Spanned spannedHtml = Html.fromHtml(new String(encodedBytes, StandardCharsets.UTF_8));
						String decodedString = spannedHtml.toString();
						// The https form is rewritten first, to plain http on the emulator host;
						// the second check then catches any remaining bare localhost:8888.
						if(decodedString.contains("https://localhost:8888"))
						{
							//replacement is valid for emulator purposes only.
							String tempstr = "https://localhost:8888";
							String replacement = "http://10.0.2.2:8888";
							decodedString = decodedString.replace(tempstr, replacement);
						} 
						if(decodedString.contains("localhost:8888"))
						{
							//replacement is valid for emulator purposes only.
							String tempstr = "localhost:8888";
							String replacement = "10.0.2.2:8888";
							decodedString = decodedString.replace(tempstr, replacement);
						} 
						new_url = EPUtility.ModifyURLWithHashCodes(decodedString, false);
					}
					else
					{
						// Other variables become form fields: hash codes are applied with the flag
						// true, escapes for ':', '@' and '+' are decoded, and the result is
						// URL-encoded again, keeping variables and values index-aligned.
						String d = value[0];
						d = EPUtility.ModifyURLWithHashCodes(d, true);
						d = d.replace("%3A", ":");
						d = d.replace("%40", "@");
						d = d.replace("%2B", "+");
						variables.add(variable[0]);
						String d1 = EPUtility.URLEncodeStr(d);
						if(d == null)
						{
							return false;
						}
						else
							values.add(d1);
					}
				}
			}

			// Fields join with '&' and no leading separator: variables a and b with values 1 and 2
			// give a=1&b=2. If no url or b64url parameter appeared, new_url is still empty when
			// posted.
			String postData = "";
			for ( int i = 0; i < variables.size(); i++ )
			{
				String separator = "&";
				if ( i == 0 )
					separator = "";

				postData += separator + variables.get(i) + "=" + values.get(i);
			}
			definesWebView.loadPostUrl(new_url, EncodingUtils.getBytes(postData, "BASE64"));
			return true;
		}
		return false;
	}

	/**
	 * Offline, shows a dismiss-only alert and the same black offline page as the first build,
	 * returning the result of loadString. Online, loads the url attribute of this activity's
	 * definition when mBaseActivity is set, or else calls the web view's no-argument loadUrl.
	 */
	protected boolean LoadURL() {
		if (!ConnectivityUtil.isOnline()) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
    		builder.setMessage(EPLocal.getString(74))
    			   .setCancelable(false)
    			   .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		                dialog.dismiss();
    		           }
    		       });
    		AlertDialog alert = builder.create();
    		alert.show();
    		String title = EPLocal.getString(54);
    		String body = EPLocal.getString(55);
    		String html = 	"<html><head><meta name=\"viewport\" content=\"width=device-width\" />" +
    							"<body>" +
    							"<style type=\"text/css\">" +
    								"body {" +
    									"margin: 0; " +
    									"padding:0; " +
    									"background-color:#000000" +
    									"} " +
    								"p {" +
    									"margin:10; " +
    									"color:#BEBEBE" +
    									"} " +
    								"h1 {" +
    									"margin:10; " +
    									"color:#FFFFFF" +
    								"} " +
    							"</style>" +
    							"<h1>" + title + "</h1>" +
    							"<p>" + body + "</p>" +
    						"</body>" +
    					"</html>";

    		return definesWebView.loadString(html);	
		}
		else {
			if (mBaseActivity != null) {
				String url = GetActivity(this).GetAttr("url");
				LogUtil.i(TAG, "DefinesWebView.loadUrl(" + url + ")");
				return definesWebView.loadUrl(url);
			}
			else
			{
		          LogUtil.i(TAG, "DefinesWebView.loadUrl()");
					return definesWebView.loadUrl();
			}
		}
	}
	
	//
	//Events
	//
	public void OnCancel() {
	}

	/**
	 * Link and load callbacks accept every URL by returning true.
	 */
	public boolean WebLink(String url)	{ return true; }
	public boolean WebLoad(String url)	{ return true; }
	@Override
	public boolean LoadURN(String url) {
		// Stops the progress display and activity indicator, then hands the URN to
		// NorbeRaLaunchFactory and returns its result.
		definesWebView.SetProgOn(false);
		definesWebView.StopActivityIndicator();
		return NorbeRaLaunchFactory.LaunchURN(this, url, null);
	}
	/**
	 * The two-argument form does nothing and reports true.
	 */
	@Override
	public boolean LoadURN(String url, String launcher) { return true; }
	
	public void onPageFinished(WebView view, String url) {}
	public void CallDidYouKnow(Context context, int i) {}
}
