/*
 * Shows a web page in a WebView whose layout, view ids, URL and display options all come from the
 * launching intent's extras, optionally covered by a splash image for a fixed delay. onCreate
 * registers the activity in the receiver's static slot list under its index, so a later broadcast
 * can call ReloadBaseURL to clear history and reload the starting URL. Link clicks pass through a
 * WebViewClient that sends mailto links to an email chooser and loads every other link in place. A
 * progress dialog follows load progress and closes when a page finishes or fails, and the back key
 * walks web history before closing.
 */
package com.norbera.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NorbeRaWebViewActivity extends Activity {
    private static final String TAG = "MyActivity";
    /**
     * Message codes for splashHandler; STOPSPLASH reveals the webview and STARTSPLASH shows the
     * splash and then schedules STOPSPLASH.
     */
    private static final int STOPSPLASH = 0;
    private static final int STARTSPLASH = 1;
    /**
     * Layout resource ids for the webview, main layout and splash image, plus this activity's slot
     * in the receiver's list; all are read from intent extras in onCreate.
     */
    private int webViewId, mainViewId, splashViewId, webViewIndex;
    private boolean splashOn, zoomOn;
    private String url;
    private WebView webview;
    private ImageView splash;
    private boolean progOn = false;
    private ProgressDialog progressBar;
    /**
     * Initial scale as a percentage; any value above zero turns on zoom controls and a wide
     * viewport, whatever zoomOn says.
     */
    private int zoomOut;

    // time in msec to display splash page
    private static final long SPLASHTIME = 1500;
    private NorbeRaWebViewReceiver webViewReceiver;

    /**
     * Runs on the main thread, so the delayed STOPSPLASH can touch views safely; inside this class
     * only STOPSPLASH is ever posted, from onCreate.
     */
    private Handler splashHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case STOPSPLASH:
                    splash.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                    // Uses the window progress feature requested at the start of onCreate.
                    setProgressBarVisibility(true);
                    LogUtil.d(TAG, "msg stopsplash rcvd\n");
                    break;
                case STARTSPLASH:
                    splash.setVisibility(View.VISIBLE);
                    Message newMsg = new Message();
                    newMsg.what = STOPSPLASH;
                    sendMessageDelayed(newMsg, SPLASHTIME);
                    LogUtil.d(TAG, "msg startsplash rcvd\n");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called by the receiver on a tab click; history is cleared first, so pressing back after the
     * reload closes the activity instead of returning to earlier pages.
     */
    public void ReloadBaseURL()
    {
        webview.clearHistory();
        webview.loadUrl(this.url);
    }

    /**
     * Back steps through the webview's history and finishes the activity only when there is
     * nothing left to go back to; other keys are ignored here and every key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (webview.canGoBack())
            {
                webview.goBack();
            }
            else
            {
                finish();
            }
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before any content view is set, so these calls come
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "onCreate\n");

        // Fetch the webview, main layout, and spash screen id's to show
        Bundle extras = getIntent().getExtras();
        // With no extras the fields keep their defaults: zero ids, false flags and a null url.
        if (extras != null) {
            webViewId = extras.getInt("webId");
            mainViewId = extras.getInt("mainId");
            splashViewId = extras.getInt("splashId");
            splashOn = extras.getBoolean("splashOn");
            webViewIndex = extras.getInt("webIndex");
            zoomOn = extras.getBoolean("zoomOn");
            progOn = extras.getBoolean("progOn");
            zoomOut = extras.getInt("zoomOut");
            url = extras.getString("url");
            if (url.length() == 0) {
                LogUtil.d(TAG, "Invalid url");
            }
        }
        // Registration replaces whatever activity held the same index before, so a broadcast for
        // that index reaches the newest one.
        NorbeRaWebViewReceiver.SetWebViewActivity(this, webViewIndex);
        setContentView(mainViewId);

        splash = (ImageView) findViewById(splashViewId);
        if (splash == null)
        {
            LogUtil.d(TAG, "Unable to find splashViewId");
        }

        // The splash stays up for SPLASHTIME (1500 ms); until then the webview is kept invisible
        // by the branch at the end of this method.
        if (splashOn)
        {
            Message msg = new Message();
            msg.what = STOPSPLASH;
            LogUtil.d(TAG, "send STOPSPLASH\n");
            splashHandler.sendMessageDelayed(msg, SPLASHTIME);
        }
        webview = (WebView) findViewById(webViewId);
        if (webview == null)
        {
            LogUtil.d(TAG, "Unable to find webViewId");
        }

        LogUtil.d(TAG, "set webview invisible\n");

        // Shown only on link clicks when progOn is set, not for the first load; its 0 to 100 range
        // matches the percentage that onProgressChanged reports.
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // One dialog is reused for every load error; each error overwrites its title, message and
        // button before showing it.
        final AlertDialog dlg = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLightTouchEnabled(true);

        webview.getSettings().setBuiltInZoomControls(zoomOn);
        // For example, zoomOut 50 starts the page at 50 percent with zoom controls enabled even if
        // zoomOn was false.
        if (zoomOut > 0) {
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.setInitialScale(zoomOut);
        }
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);

        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });
        final Activity activity = this;
        webview.setWebViewClient(new WebViewClient() {
            // Returning true means the webview never navigates on its own: other links are loaded
            // explicitly, and mail links leave the current page as it is.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.i(TAG, "Processing webview url click...");

                if (progOn) progressBar.show();

                // See if the URL needs to start an email client
                if (url.contains("mailto:")) {

                    LogUtil.i(TAG, "Email address click ... starting email client");

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[] { url.replace("mailto:", "") });
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            EPLocal.getString(358));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT,
                            EPLocal.getString(359));
                    // If no app can handle the send intent, a short toast is shown instead.
                    try {
                        view.getContext().startActivity(
                                Intent.createChooser(intent,
                                        EPLocal.getString(360) + "..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(view.getContext(),
                                EPLocal.getString(361), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    view.loadUrl(url);
                }

                // Return true to say that you now manage the URL
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.i(TAG, "Finished loading URL: " + url);
                // Guarded by isShowing because the dialog is only shown for link clicks with
                // progOn, not for every load.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            // Reports each failure twice: a short toast and a modal dialog with the error
            // description.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Handle the error
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }

                LogUtil.e(TAG, "Error: " + description);
                Toast.makeText(activity,
                        EPLocal.getString(41) + "! " + description, Toast.LENGTH_SHORT)
                        .show();

                dlg.setTitle(EPLocal.getString(41));
                dlg.setMessage(description);
                dlg.setButton(DialogInterface.BUTTON_POSITIVE,
                        EPLocal.getString(82), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The button only needs to close the dialog, which AlertDialog
                                // does on any button click.
                                return;
                            }
                        });
                dlg.show();
            }
        });

        LogUtil.d(TAG, "load url\n");

        //
        // turn off draw-bitmap caching where the webview supports it
        //
        try
        {
            // Looked up by name at run time because the method is not part of the public WebView
            // API; if it cannot be found or invoked, the exception is swallowed and the layout
            // algorithm is left unchanged.
            Method m = webview.getClass().getMethod("setIsCacheDrawBitmap",
                    new Class[] { boolean.class });
            if (m != null)
            {
                Object[] mArgs = new Object[] { false };
                m.invoke(webview, mArgs);
                webview.getSettings().setLayoutAlgorithm(
                        WebSettings.LayoutAlgorithm.NORMAL);
            }
        }
        catch (NoSuchMethodException ex)
        {
        }
        catch (IllegalAccessException ex)
        {
        }
        catch (InvocationTargetException ex)
        {
        }

        webview.loadUrl(url);
        if (splashOn)
        {
            // Hidden until the STOPSPLASH posted earlier reveals it; without the splash, the
            // webview is shown at once and the splash image is removed from the layout.
            webview.setVisibility(View.INVISIBLE);
        }
        else {
            webview.setVisibility(View.VISIBLE);
            splash.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stores the receiver for later retrieval; nothing else in this class uses it.
     */
    public void setWebViewReceiver( NorbeRaWebViewReceiver webViewReceiver ) {
        this.webViewReceiver = webViewReceiver;
    }
    public NorbeRaWebViewReceiver getWebViewReceiver() {
        return webViewReceiver;
    }

}
