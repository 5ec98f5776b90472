/*
 * Shows one web page in a WebView that fills the activity, set up from intent extras read in
 * onCreate: the URL, splash, zoom and progress-bar options, and an optional user and password.
 * When a user name is given, the credentials are written into the URL and are offered again for
 * HTTP auth challenges and for same-host links followed inside the view. onCreate calls onStart
 * itself, and onStart builds the web view and progress dialog only while those fields are null, so
 * later starts reuse them. A WebChromeClient drives the progress dialog, and a WebViewClient swaps
 * the splash image for the page once loading finishes.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class BaseWebViewActivity extends Activity
{
	private static final String TAG = "BaseWebViewActivity";
    private ProgressDialog progressBar = null;
    private AlertDialog alertDialog = null;
    private ImageView splash = null;
    private WebView webview = null;
    private URL urlObj = null;
    private AlertDialog usernameDialog = null;

    private String origUrl;
	private int webViewId;
	private int splashViewId;
	private boolean splashOn = false;
	private boolean zoomOn;
	private boolean progHoriz = false;
	private int zoomOut;
	private String url;
	private boolean userSet = false;
	private String user = "";
	private String pass = "";
	private String lastHost = "";
	private int hostErrorCnt = 0;
	/**
	 * How many repeated challenges from the same host are answered before the stored credentials
	 * are dropped; the check is strictly greater-than, so the counter must pass 100 first.
	 */
	private static final int URL_HOST_REQUEST_LIMIT = 100;

	/**
	 * Guards every log line that prints a URL, since those URLs can carry the user and password.
	 */
	private boolean authLogOn = false;    // log for authentication
	
	/**
	 * Reloads url, which holds the embedded credentials when a user was given, after clearing the
	 * back-forward list.
	 */
	public void ReloadBaseURL()
    {
	      webview.clearHistory();
	      webview.loadUrl(url);
    }
	
    //Handle the request to go back the way you came
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key cancels any progress dialog and finishes with RESULT_OK instead of stepping
        // back through the page history; false is returned for every key, the back key included.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// Cancel progress dialog if visible
        	if(progressBar != null)
        		progressBar.cancel();
        	
            LogUtil.i(TAG, "KEYCODE_BACK");

            setResult(RESULT_OK);
            finish();
        }
        return false;
    }
    
    private String AddAuthToURL(String str)
    {
		if ( str.contains("http://"))
		{
			str = str.replace("http://", "http://"+user+":"+pass+"@");
		}
		else if (str.contains("https://"))
		{
			str = str.replace("https://", "https://"+user+":"+pass+"@");
		}
		else
		{
			str = "http://"+user+":"+pass+"@" +str;
		}    	
    	return str;
    }

	/** Called when the activity is first created. 
	 * Reads the page URL and options from the intent extras
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        // Window features must be requested before any content view is set, so these calls come
        // first.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		LogUtil.d(TAG,"onCreate");
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
            splashOn = extras.getBoolean("splashOn");
			zoomOn = extras.getBoolean("zoomOn");
			progHoriz = extras.getBoolean("progHoriz");
			zoomOut = extras.getInt("zoomOut");
			url = extras.getString("url");
			// Keeps the URL without credentials so the auth handler can restore it once the
			// credentials are dropped.
			this.origUrl = url;
			String uname = extras.getString("user");
			// With no user extra both fields are emptied, so the equals checks below always have
			// strings to test.
			if(uname == null)
			{
				user = "";
				pass = "";
			}
			else
			{
				user = extras.getString("user");
				pass = extras.getString("pass");
				url = AddAuthToURL(url);
				if(authLogOn == true)
					LogUtil.i(TAG, "Auth url: " + url);
			}
			// userSet is true only when both values are non-empty; it gates the auth handler and
			// the rewriting of links.
			if(!user.equals("") && !pass.equals(""))
			{
				LogUtil.i(TAG, "user/pass set");
				userSet = true;
			}
			else
				LogUtil.i(TAG, "user/pass not set");
			
			if(url.length() == 0)
				LogUtil.d(TAG, "invalid url");
			
			LogUtil.d(TAG, "webViewId: " + webViewId);
		}
		else
			LogUtil.e(TAG, "no extras");

		// Activity lifecycle stuff
		onStart();
	}
	
	@Override
	public void onStart()
	{
		LogUtil.i(TAG,"onStart");		
		super.onStart();
		
		// Parsed once from url, credentials included; getHost leaves the user info out. If parsing
		// fails, urlObj stays null and no link is rewritten.
		try
		{
			if(urlObj == null)
				urlObj = new URL(url); // read url
		} catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}
		
		if(splash == null)
		{
			splash = (ImageView)findViewById(splashViewId);
			if(splash == null)
				LogUtil.d(TAG, "unable to find splashViewId");
		}

		if (webview == null)
		{
			webview = new WebView(this);

			webview.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));

		}
		
		if(progressBar == null)
		{
			LogUtil.d(TAG,"Create ProgressDialog");
	        progressBar = new ProgressDialog(this);
		}

     	// These settings are applied on every start, including to a dialog rebuilt after onPause
     	// or onStop cleared the field.
     	progressBar.setCancelable(true);
     	progressBar.setMessage("Loading...");
     	if(progHoriz == true)
     		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
     	else
     		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
     	progressBar.setProgress(0);
     	progressBar.setMax(100);
		
		LogUtil.d(TAG,"Create AlertDialog");
      	// Rebuilt on every start; onReceivedError reuses it for each error.
      	this.alertDialog = new AlertDialog.Builder(this,App.data().GetDialogTheme()).create();

      	LogUtil.d(TAG,"Configure webview");
		try
		{
			if(webview == null)
				LogUtil.e(TAG, "BaseWebViewActivity:(214) webview == null");
			
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(zoomOn);
			// Any positive zoomOut turns zoom controls on whatever zoomOn says, and sets the
			// starting scale in percent, so 50 opens the page at half size.
			if(zoomOut > 0)
			{
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.setInitialScale(zoomOut);
			}
     
			webview.setVerticalScrollBarEnabled(true);
			webview.setHorizontalScrollBarEnabled(true);
			webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			
			LogUtil.d(TAG, "setWebChromeClient");
			webview.setWebChromeClient(new WebChromeClient() 
			{
				@Override
                public void onProgressChanged(WebView view, int progress) 
    			{
    				LogUtil.i(TAG, "onProgressChanged: " + progress);
    				// Values below 100 show the dialog and move it forward; exactly 100 hides it
    				// again.
    				if(progress < 100)
    				{
    					if(progressBar != null)
    					{
    						progressBar.show();
    						progressBar.setProgress(progress);
    					}
    				}
    				else if(progress == 100)
    				{
    					if(progressBar != null)
    						progressBar.hide();
    				}
                }
    		});
			      
			LogUtil.d(TAG, "setWebViewClient");
			final Activity activity = this;

			webview.setWebViewClient(new  WebViewClient()
			{
				@Override
				public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm)
			    {
			    	// The first challenge from a host is answered with the stored credentials and
			    	// that host is remembered. Each further challenge from the same host counts
			    	// up; once the counter passes the limit, the next challenge restores the plain
			    	// URL, clears the credentials, shows the user-name dialog and cancels. A
			    	// different host is answered without touching the counter.
			    	if(userSet == true && !user.equals(""))
			    	{
			    		
			    		if(hostErrorCnt > URL_HOST_REQUEST_LIMIT)
			    		{
			    			// Only reset user/pass on host error
			    			// Reset and change to first screen
			    			url = origUrl;
			    			userSet = false;
			    			user = "";
			    			pass = "";
			    			
			    			ShowUsernameDialog();
			    			hostErrorCnt = 0;
			    			LogUtil.i(TAG, "onReceivedHttpAuthRequest(cancel lasthost = host)");
			    			lastHost = "";
			        		handler.cancel();
			    		}
			    		else if(lastHost.equals(host) == true)
			    		{
			        		hostErrorCnt++; // Count errors
			        		LogUtil.i(TAG, "onReceivedHttpAuthRequest(lasthost = host):" + hostErrorCnt);
			        		handler.proceed(user, pass);
			    		}
			    		else
			    		{
			    			LogUtil.i(TAG, "onReceivedHttpAuthRequest(use existing cred. " + user + "): " + host + realm);
				    		handler.proceed(user, pass);

			    		}		
		    			lastHost = host;
			    	}
			    	else
			    	{

			    		// Without credentials the load is stopped and the challenge refused.
			    		webview.stopLoading();
			    		handler.cancel();
			    	}
			    }
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Credentials are added only when a user is set, the link has no "@" yet, and
					// its host matches the start URL's host, ignoring case; String.valueOf turns a
					// missing host into "null", so the comparison never throws.
					if(userSet == true && url.contains("@") == false && urlObj != null
							&& urlObj.getHost().equalsIgnoreCase(String.valueOf(Uri.parse(url).getHost())))
					{
						url = AddAuthToURL(url);
					}
					
					if(authLogOn == true)
						LogUtil.i(TAG, "shouldOverrideUrlLoading: " + url);
				      // Returning true after loading the link here keeps every navigation inside
				      // this view.
				      view.loadUrl(url);
				      return true;
				}

				@Override
			    public void onPageFinished(WebView view, String url)
			    {
					if(authLogOn == true)
						LogUtil.i(TAG, "Finished loading URL: " + url);
					// Runs after each finished load, which is what shows a view hidden for the
					// splash.
					view.setVisibility(View.VISIBLE);
					if(splash != null)
						splash.setVisibility(View.GONE);
			     }			    
			    
			    @Override
			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			    {
			    	LogUtil.e(TAG, "onReceivedError: " + description);
			    	// Handle the error
			    	  Toast.makeText(activity, EPLocal.getString(41) + ": " + description, Toast.LENGTH_SHORT).show();
						alertDialog.setTitle(EPLocal.getString(41));
						alertDialog.setMessage(description);
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								EPLocal.getString(82),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface di, int i) {
									}});
						alertDialog.show();
	    	  Toast.makeText(BaseWebViewActivity.this, EPLocal.getString(27) + "!" + description, Toast.LENGTH_SHORT).show();

			    }
			});
	
			
			if(authLogOn == true)
				LogUtil.d(TAG,"load url: " + url);
			
			// The load starts only after both clients are set, so its callbacks reach them.
			webview.loadUrl(url);
			// With the splash on, the view stays hidden until onPageFinished shows it.
			if(splashOn == true)
			{
				webview.setVisibility(View.INVISIBLE);
			}
			else
			{
				webview.setVisibility(View.VISIBLE);
				splash.setVisibility(View.GONE);
			}
		}
		catch (OutOfMemoryError ome)
		{
			LogUtil.e(TAG, "OutOfMemoryError");
			ome.printStackTrace();
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, "Exception");
			e.printStackTrace();
		}
		
		// Runs even when configuring the view threw, so the activity still shows the web view.
		setContentView(webview);
	}
	
	@Override
    public void onResume()
    {
		super.onResume();
		 
		LogUtil.i(TAG,"onResume");
	}
	
	@Override
    public void onRestart()
    {
		super.onRestart();
		 
		LogUtil.i(TAG,"onRestart");
    }
	
	@Override
    public void onStop()
    {
		super.onStop();
		
		LogUtil.i(TAG,"onStop");
		LogUtil.i(TAG,"onPause");
        // Cancelling and clearing the fields lets the next onStart build a fresh progress dialog.
        if(progressBar != null)
        {
     		progressBar.cancel();
     		progressBar = null;
        }
        if(usernameDialog != null)
        {
        	usernameDialog.cancel();
        	usernameDialog = null;
        }
    }
    
    
    @Override
    public void onDestroy()
    {
		super.onDestroy();
		 
		LogUtil.i(TAG,"onDestroy");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		 
		LogUtil.i(TAG,"onPause");
        if(progressBar != null)
        {
     		progressBar.cancel();
     		progressBar = null;
        }
        if(usernameDialog != null)
        {
        	usernameDialog.cancel();
        	usernameDialog = null;
        }
	}
	
	private void ShowUsernameDialog()
	{
		// Shown after the credentials are dropped; its button has no listener and only closes the
		// dialog.
		usernameDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).setMessage(EPLocal.getString(87))
				.setPositiveButton(EPLocal.getString(82), null).create();
		usernameDialog.show();
	}	
	
	public void authenticate(String uname, String pword, String host)
	{
    	// Only logs; no credentials are used.
    	LogUtil.e(TAG, "authenticate, not implemented");
    }

	@Override
	public void onConfigurationChanged(Configuration conf)
	{
		LogUtil.i(TAG,"onConfigurationChanged");
		super.onConfigurationChanged(conf);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result code other than 10 sets result 2 and finishes this activity; 10 leaves it
		// open.
		if (resultCode != 10)
	    {
			setResult(2, null);
			LogUtil.d(TAG, "RequestCode=" + requestCode + " Notes text: " + data);
	    	finish();
	    }
	}
}
