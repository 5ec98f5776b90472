/*
 * Wraps an Android WebView as a view definition: it builds a RelativeLayout holding the WebView
 * with a centred spinner on top, configures the WebView, and decides where each clicked link goes.
 * Setters such as SetHandler, setURL or setStr, SetProgOn, SetZoomFactor and SetPost are read when
 * BuildView runs, so they must be called before it. The load and navigation methods work on the
 * WebView that BuildView creates. Link clicks pass through the WebViewClient, which sends YouTube,
 * URN, mailto, PDF and tel links to other apps or to the handler; any other link loads only if the
 * handler's WebLoad allows it. The onBack flag, set by goBack, is read by that same client on the
 * next plain navigation.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.norbera.common.EvaluateJavascriptRunnableWebView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Also serves as a dialog cancel listener that forwards the cancel to the handler, so SetHandler
 * must be called before any dialog that uses this listener is cancelled.
 */
public class DefinesWebView extends DefinesView implements DialogInterface.OnCancelListener {

   private final static String TAG = "DefinesWebView";

   /**
    * Stays null until BuildView runs; every load method returns false until then.
    */
   private WebView webview = null;
   /**
    * Created by BuildView and set back to null by Cancel; the null checks in the WebView callbacks
    * skip it after that.
    */
   private ProgressBar progressBar = null;
   private DefinesWebViewHandler handler = null;
   private boolean zoomOn = true;

   /**
    * Start page; onPageFinished clears history when it finishes loading this exact string.
    */
   private String url = "";
   private String htmlString = "";
   private boolean progOn = false;
   /**
    * Passed to setInitialScale as a percentage, so 75 shows the page at 75% size; zero or below
    * leaves the default scale.
    */
   private int zoomOut = 75;
   /**
    * Set by goBack and cleared by the next navigation that reaches the client's final branch.
    */
   private boolean onBack = false;
   /**
    * When true, BuildView limits the height of the wrapper and the WebView to 800 pixels on
    * displays taller than that.
    */
   private boolean dimensionsSet = false;
   /**
    * Turns on the PDF branch in shouldOverrideUrlLoading.
    */
   private boolean post = false;

   @Override
   public void onCancel(DialogInterface dialog)
   {
      this.handler.OnCancel();
   }
   
   /**
    * Callbacks for the host. LoadURN returns false when the host did not handle the URN, and the
    * view then launches it itself; WebLoad returns true to let a normal link load.
    */
   public interface DefinesWebViewHandler {
      public boolean LoadURN(String url);
      public boolean LoadURN(String url, String classValue);
      public void onPageFinished(WebView view, String url);
      public void WebError();
      public void WebViewCreated(WebView view);
      public boolean WebLoad(String url);
      public void OnCancel();
   }

   /**
    * The white background is stored through the parent class; BuildView later uses it as bgColor
    * for both the wrapper and the WebView.
    */
   public DefinesWebView(Activity activity) {
      this.activity = activity;
      this.SetBackgroundColor(Color.WHITE);
   }
   
   public void executeOnUIThread(Runnable r) {
      activity.runOnUiThread(r);
   }

   public void OnPause() {
      // The typeof guard lets pages that define no epView object ignore the call instead of
      // raising a script error.
      String js = "if(typeof epView !== 'undefined'){epView.OnPause();}";
      
      // Run through the activity's UI thread, because WebView methods must be called on that
      // thread.
      executeOnUIThread(new EvaluateJavascriptRunnableWebView(webview, js));
   }

   public void SetActivity(Activity a) {
      this.activity = a;
   }

   public void SetHandler(DefinesWebViewHandler handler) {
      this.handler = handler;
   }

   /**
    * Hides the spinner and drops the reference, but the wrapper layout still holds the hidden
    * widget.
    */
   public void Cancel() {
      if (this.progOn == true && this.progressBar != null) {
         this.progressBar.setVisibility(View.INVISIBLE);
         this.progressBar = null;
      }
   }

   public void setURL(String str) {
      this.url = str;
   }

   public void setStr(String str) {
      this.htmlString = str;
   }

   public boolean loadUrl() {
      if(this.webview != null) {
         if(this.progOn && this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
         }
         
         // Prefers the "url" attribute from GetAttr; the value given to setURL is the fallback.
         String u = this.GetAttr("url");
         String tmp = "";
         if (u == tmp) {
            u = this.url;
         }

         this.webview.loadUrl(u);
         return true;
      } else {
         LogUtil.e(TAG, "loadUrl");
      }
      
      // something failed
      return false;
   }
   /**
    * Sends the bytes as the request body through postUrl; like the other loaders it returns false
    * when BuildView has not run yet.
    */
   public boolean loadPostUrl(String url, byte[] post) {
      if(this.webview != null) {
         if(this.progOn && this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
         }
         
         this.webview.postUrl(url, post);
         return true;
      } else {
         LogUtil.e(TAG, "loadUrl");
      }
      
      // something failed
      return false;
   }

   public boolean loadUrl(String url) {
      if(this.webview != null) {
         if(this.progOn && this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
         }
         this.webview.loadUrl(url);
         return true;
      } else {
         LogUtil.e(TAG, "loadUrl");
      }
      
      // something failed
      return false;
   }

   public boolean loadString(String str) {
      if(this.webview != null) {
         // With a null base URL the page gets no origin, so relative links and resources in the
         // HTML do not resolve; the overload below takes a base URL for them.
         this.webview.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
         return true;
      } else {
         LogUtil.e(TAG, "loadUrl");
      }
      
      // something failed
      return false;
   }

   public boolean loadString(String str, String baseURL) {
      if(this.webview != null) {
         this.webview.loadDataWithBaseURL(baseURL, str, "text/html", "UTF-8", null);
         return true;
      } else {
         LogUtil.e(TAG, "loadUrl");
      }
      
      // something failed
      return false;
   }

   /**
    * Has no null check, so it needs BuildView to have run first.
    */
   public void clearHistory() {
      webview.clearHistory();
   }

   public boolean canGoBack() {
      if(this.webview != null) {
         return this.webview.canGoBack();
      }
      
      return false;
   }

   public void goBack() {
      // Setting the flag first lets the next plain navigation return false and load in the WebView
      // without asking the handler's WebLoad. Like clearHistory, this method needs a built
      // WebView.
      this.onBack = true;
      if(this.progOn && this.progressBar != null) {
         this.progressBar.setVisibility(View.INVISIBLE);
      }
      
      this.webview.goBack();
   }

   public void SetZoomOn() {
      this.zoomOn = true;
   }

   /**
    * A percentage; for example 50 makes BuildView call setInitialScale(50).
    */
   public void SetZoomFactor(int factor) {
      this.zoomOut = factor;
   }

   public void SetProgOn(boolean flag) {
      this.progOn = flag;
   }

   public void SetPost(boolean p) {
      this.post = p;
   }

   public void StopActivityIndicator( ) {
   
      // hides the spin progress, which otherwise may stay visible
      // when coming back to the home page

      if ( this.progressBar != null ) {
         // A failure here is ignored, because the spinner is only cosmetic.
         try {
            this.progressBar.setVisibility(View.INVISIBLE);
         } catch ( Exception e ) {
            return;
         }
      }
   }

   // return true if the url is within YouTube and able to be redirected
   public static boolean LaunchIfYouTube(Activity activity, String url) {
      if (url == null) {
         LogUtil.e(TAG, "LauchIfYouTube url is null");
         return false;
      }
      Uri uri = Uri.parse(url);

      try {
         String host = uri.getHost();
         if (host != null && (host.equals("www.youtube.com") || host.equals("m.youtube.com"))) {
            boolean hasVideo = false;
            if (uri.getQueryParameter("v") != null) {
               hasVideo = true;
            }
            if (hasVideo == false) {
               return false;
            }
            // switch to the native player
            try {
               String queryUri = "vnd.youtube://" + uri.getQueryParameter("v");
               uri = Uri.parse(queryUri);
               activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
               activity.finish();
            } catch (ActivityNotFoundException anfe) {
               String queryUri = url;
               uri = Uri.parse(queryUri);
               activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
               activity.finish();
            }
            return true;
         }
      } catch (Exception e) {
         LogUtil.e(TAG, "LaunchIfYouTube Exception: " + e.getLocalizedMessage());
      }

      return false;
   }

   public static boolean LaunchIfPdf(Activity activity, String url) {
      // The match is case-sensitive and only on the end of the string, so "a.pdf" matches but
      // "a.PDF" and "a.pdf?x=1" do not.
      if (url.endsWith(".pdf") == true) {
         return NorbeRaLaunchFactory.LaunchURN(activity, url);
      }
      return false;
   }

   /**
    * Builds the layout once and caches it in this.view; later calls return the same wrapper and
    * its settings are not applied again.
    */
   @SuppressWarnings("deprecation")
   public View BuildView(Context ctx) {
      // only build the view if it has not been built
      if (this.view == null) {
         RelativeLayout wrapper = new RelativeLayout(ctx);
         wrapper.setBackgroundColor(this.bgColor);

         TableLayout.LayoutParams param;
         if (this.dimensionsSet == true) {
            Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            
            // On a 1920-pixel-high display the wrapper gets a fixed height of 800; on an 800-pixel
            // display it fills its parent.
            if ( display.getHeight() > 800) {
               param = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 800);
            } else {
               param = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
            }  
         } else {
            param = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
         }
         wrapper.setLayoutParams(param);
         this.webview = new WebView(ctx);
         if (this.handler != null) {
            // The handler gets the WebView before the settings and clients below are applied, so
            // any WebViewClient or WebChromeClient it sets here is replaced.
            this.handler.WebViewCreated(this.webview);
         }
         this.webview.setBackgroundColor(this.bgColor);
         if (this.dimensionsSet == true) {
            Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display.getHeight() > 800) {
               param = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 800);
            } else {
               param = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT);
            }
         } else {
            param = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT);
         }
         this.webview.setLayoutParams(param);

         // Starts out visible whatever progOn is; it is a 30dp square centred in the wrapper by
         // the rule built below.
         this.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
         this.progressBar.setIndeterminate(true);
         this.progressBar.setVisibility(View.VISIBLE);
         this.progressBar.setBackgroundColor(Color.WHITE);
         this.progressBar.setPadding(5, 5, 5, 5);
         RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(EPUtility.DP(30),
               EPUtility.DP(30));
         p.addRule(RelativeLayout.CENTER_IN_PARENT);

         this.webview.getSettings().setDomStorageEnabled(true);
         this.webview.getSettings().setJavaScriptEnabled(true);
         this.webview.getSettings().setBuiltInZoomControls(zoomOn);

         // A positive zoom factor turns built-in zoom on even when zoomOn is false, and adds a
         // wide viewport so the initial scale takes effect.
         if (this.zoomOut > 0) {
            this.webview.getSettings().setBuiltInZoomControls(true);
            this.webview.getSettings().setUseWideViewPort(true);
            this.webview.setInitialScale( (int) (this.zoomOut));
            LogUtil.v(TAG, "ZoomOut = " + this.zoomOut);
         }

         this.webview.setVerticalScrollBarEnabled(true);
         this.webview.setHorizontalScrollBarEnabled(true);
         this.webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

         this.webview.setWebChromeClient(new WebChromeClient() {
            // When progOn is set, the spinner is shown for any progress below 100 and hidden at
            // 100; with progOn off, this callback never touches it.
            public void onProgressChanged(WebView view, int progress)
            {
               if(DefinesWebView.this.progOn)
               {
                  if(DefinesWebView.this.progressBar != null)
                  {
                     if(progress != 100)
                     {
                        if(DefinesWebView.this.progressBar.getVisibility() != View.VISIBLE)
                        {
                        	DefinesWebView.this.progressBar.setVisibility(View.VISIBLE);
                        }
                     }
                     
                  }
               }
               
               if(DefinesWebView.this.progOn)
               {
                  if(progress == 100)
                  {
                     if(DefinesWebView.this.progressBar != null)
                     {
                        DefinesWebView.this.progressBar.setVisibility(View.INVISIBLE);
                     }
                  }
               }
            }
         });

         this.webview.setWebViewClient(new WebViewClient() {
            public void onLoadResource(WebView view, String url) {
               LogUtil.e(TAG, "onLoadResource(" + url + ")");
            }

            // Every branch returns true except the onBack case, so the WebView never follows a
            // link by itself; pages load only through the explicit view.loadUrl calls. The order
            // matters: the YouTube check runs before the URN test, and mailto is matched anywhere
            // in the string, not only as a prefix.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               LogUtil.e(TAG, "shouldOverrideUrlLoading: "+url);
               if (DefinesWebView.this.progOn && DefinesWebView.this.progressBar != null)
               {
                  DefinesWebView.this.progressBar.setVisibility(View.VISIBLE);
               }

               if (DefinesWebView.this.activity != null) {
                  if (DefinesWebView.LaunchIfYouTube(DefinesWebView.this.activity, url)) {
                     return true;
                  }
               }
               
               if (EPUtility.IsURN(url) == true) {
                  // This exact URN closes the screen by finishing the hosting activity.
                  if (url.equals("urn:norbera:all:webview:action:close")) {
                     // dismiss the view
                     activity.finish();
                     return true;
                  }
                  // launch the urn only if the handler did not handle it
                  if (DefinesWebView.this.handler != null && DefinesWebView.this.handler.LoadURN(url) == false) {
                     NorbeRaLaunchFactory.LaunchURN(DefinesWebView.this.activity, url, null);
                  }
               } else if (url.contains("mailto:")) {
                  LogUtil.e(TAG, "Email address click ... starting email client");

                  Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                  // Subject, body and chooser title come from localised strings looked up by
                  // numeric id.
                  emailIntent.setType("plain/text");
                  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { url.replace("mailto:", "") });
                  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    	 EPLocal.getString(358));
                  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        EPLocal.getString(359));
                  try {
                     view.getContext().startActivity(
                           Intent.createChooser(emailIntent,
                           EPLocal.getString(360) + "..."));
                  } catch (ActivityNotFoundException ex) {
                     Toast.makeText(view.getContext(),
                    		 EPLocal.getString(361),
                           Toast.LENGTH_SHORT).show();
                  }
                 
               }
               // look for PDF and if found use the native android to view
               else if(DefinesWebView.this.post && DefinesWebView.this.activity!=null && DefinesWebView.LaunchIfPdf(DefinesWebView.this.activity,url))
               {

                  DefinesWebView.this.mHandler.postDelayed(DefinesWebView.this.Close, 1000);
               } else if (url.contains("tel:")) {
                  NorbeRaLaunchFactory.LaunchPhone(DefinesWebView.this.activity, url.replace("tel:",""));
               }
               else {
                  if(DefinesWebView.this.onBack)
                  {
                     // Clears the flag so that only one navigation after goBack skips the handler.
                     DefinesWebView.this.onBack = false;
                     return false;
                  }
                  // the handler decides whether the url may be loaded
                  if (DefinesWebView.this.handler != null) {
                     if (DefinesWebView.this.handler.WebLoad(url)) {
                        view.loadUrl(url);
                     }
                  } else {
                	  // if the handler is null, we load anyway
                     view.loadUrl(url);
                  }
               }

               return true;
            }

            public void onPageFinished(WebView view, final String url) {
               // Clearing history on the start page keeps the Back button from going to pages
               // loaded before it.
               if (url.equals(DefinesWebView.this.url))
                  view.clearHistory();
               LogUtil.e(TAG, "Finished loading URL: "+url);

               if (DefinesWebView.this.progOn && DefinesWebView.this.progressBar != null)
               {               
                  DefinesWebView.this.progressBar.getVisibility();
               }
            }

            public void onReceivedError(WebView view, int errorCode,
               String description, String failingUrl) {

               if (DefinesWebView.this.progOn && DefinesWebView.this.progressBar != null)
               {               
                  if(DefinesWebView.this.progressBar.getVisibility() != View.VISIBLE)
                  {
                	 DefinesWebView.this.progressBar.setVisibility(View.INVISIBLE);
                  }
               }

               // A URN that fails to load is passed to the handler's LoadURN instead of being
               // reported as an error.
               if (EPUtility.IsURN(failingUrl) == true) {
                  DefinesWebView.this.handler.LoadURN(failingUrl);
               } else {
                  LogUtil.e(TAG, "Error: " + description);
                  // Any other failure shows a toast with the description and tells the handler
                  // through WebError.
                  Toast.makeText(view.getContext(),
                	EPLocal.getString(362)
                		  + ": " + description, Toast.LENGTH_SHORT).show();
                  
                  if (DefinesWebView.this.handler != null) {
                	  DefinesWebView.this.handler.WebError();
                  }
               }
            }
         });

         try {
            // setIsCacheDrawBitmap is looked up by reflection because not every WebView has it; if
            // it is missing, the exceptions below are ignored and the layout algorithm stays
            // unchanged.
            Method method = this.webview.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
            if (method != null) {
               method.invoke(this.webview, false);
               this.webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
         }
         catch (NoSuchMethodException e) {
         } catch (IllegalAccessException e) {
         } catch (InvocationTargetException e) {
         }

         LogUtil.i(TAG, "WebView built");
         
         // url and htmlString exclude each other: if both are set, only an error is logged and
         // nothing is loaded.
         if (this.url.equals("") == false && this.htmlString.equals("") == false) {
            LogUtil.e(TAG, "BuildView ERROR: url and str both set");
         } else {

            LogUtil.i(TAG, "BuildView: Loading URL/STR");

            // load up the web view
            if (this.url.equals("") == false) {
               loadUrl(this.url);
            } else if (this.htmlString.equals("") == false) {

               // HTML-string mode treats the WebView as static content: these LinearLayout params
               // with weight 1 replace the earlier params, and the view is set not focusable and
               // not clickable.
               LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT);
               p2.weight = 1;
               this.webview.setLayoutParams(p2);
               this.webview.setPaddingRelative(10, 10, 10, 10);
               this.webview.setFocusable(false);
               this.webview.setClickable(false);

               loadString(this.htmlString);
            }
         }

         // put the progress bar on the web view
         wrapper.addView(this.webview);
         // Added after the WebView, so the spinner is drawn on top of the page.
         wrapper.addView(this.progressBar, p);

         this.view = wrapper;
      }
      return this.view;
   }

   /**
    * A no-argument Handler binds to the Looper of the thread that builds this object, so the
    * object must be created on a thread with a Looper, such as the UI thread.
    */
   protected Handler mHandler = new Handler();
   /**
    * Posted with a delay by the PDF branch; it finishes the stored activity, so activity must
    * still be set when it runs.
    */
   protected Runnable Close = new Runnable() {
      public void run() {
    	  DefinesWebView.this.activity.finish();
      }
   };

   /**
    * Intentionally empty; there is no resume counterpart to the script OnPause sends.
    */
   public void OnResume() { }
}
