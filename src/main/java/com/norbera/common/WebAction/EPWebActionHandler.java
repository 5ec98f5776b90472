/*
 * Base handler for a web view action. It holds the error code and option that a view was launched
 * with, plus default hooks that return fixed results or do nothing; subclasses override these for
 * actions, page substitution, lifecycle and download events. ActionSubmitDict stores the EPWebView
 * and openCustomTab reads its activity, so a submit must come before any custom tab is opened.
 * ReadHtml is a helper for loading page templates from the html asset folder.
 */
package com.norbera.common.WebAction;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.norbera.common.App;
import com.norbera.common.EPWebView;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EPWebActionHandler {
    private static final String TAG = "EPWebActionHandler";
    private static final boolean INTENSE_DEBUG = false;
    //
    //	Variables
    //
    protected String[] errorList = null;
    /**
     * First colon-separated piece of the constructor argument, or a value set later through
     * SetError; subclasses compare it against codes such as showIndex.
     */
    protected String error;
    protected String opt;
    protected EPWebView epWebView;

    //
    //	Constructor
    //
    EPWebActionHandler(String inError) {
        // inError must not be null. Splitting "showIndex:extra" gives ["showIndex", "extra"], so
        // error becomes "showIndex". An input made only of colons, such as ":", splits to an empty
        // array, and error then stays null.
        errorList = inError.split(":");
        if (errorList.length > 0) {
            error = errorList[0];
        }
    }

    //
    //	Error Setting
    //
    public void SetError(String inError) {
        // Null is stored as the empty string, so this setter never leaves error null.
        error = "";
        if (inError != null) error = inError;
    }

    //
    // Opt Setting
    //
    public void SetOpt(String inOpt) {
        opt = "";
        if (inOpt != null) opt = inOpt;
    }



    //
    //	Supplied by Derived Classes
    //
    public boolean Action(String inURN, EPWebView inEPWebView) {
        // The default reports the URN as not handled.
        return(false);
    }

    //
    //	If return value is true, cancel webview launch
    //
    public boolean CancelActionRequested(EPWebView inEPWebView) {
        Log.d(TAG, "+|+|+|+|+|+|CancelActionRequested....");
        return(true);
    }

    //	Perform any clean up after WebView launch is cancel
    public void OnCancel() {
        Log.d(TAG, "+|+|+|+||++OnCancel");
    }

    public boolean ActionSubmitDict(JSONObject inDict, EPWebView inEPWebView) {
        // Kept for later helpers such as openCustomTab, which read its activity.
        epWebView = inEPWebView;
        String urn = null;
        try {
            urn = inDict.getString("urn");
        } catch (JSONException e) {
            LogUtil.e(TAG, "JSONException: " + e.getLocalizedMessage());
        }
        // A missing "urn" key throws, is logged and gives false; a present value gives true.
        return(urn != null);
    }

    public boolean DidFailWithError(String inURL) {
        return(true);
    }

    public void onWindowVisibilityChanged(int visibility) {
    }

    /*
     * Supplied by Drived Classes
     */
    public void Destroy() {
    }

    public void Pause() {
    }

    public void Resume() {
    }

    /*
     * This will be used to replace in a static html page
     */
    public String ReplaceInPage(EPWebView inEPWebView, String inHTML) {
        return inHTML;
    }

    public void EPViewReload() {
    }

    public String GetRunningMessage(String inURN) {
        return("");
    }

    /*
     * Called before a page is loaded.
     */
    public void PageLoading(Context context, String url) {
    }

    /*
     * Called when the WebView has loaded a page.
     */
    public void onPageFinished(Context context, WebView inView, String inURL) {
    }

    /*
     * This is a convenience function that any derived classes can use to read
     * the contents of a file from the assets directory.
     */
    public String ReadHtml(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream;
        String html = "";
        try {
            // Paths are relative to the html folder of the app assets, so filename
            // "ep_map_view.html" opens html/ep_map_view.html.
            inputStream = assetManager.open("html/" + filename);
            if (inputStream != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuilder stringbuilder = new StringBuilder();
                // readLine drops line endings, so each line gets "\n" back, the last one included;
                // a file "a\r\nb" comes out as "a\nb\n".
                while ((line = bufferedReader.readLine()) != null){
                    stringbuilder.append(line);
                    stringbuilder.append("\n");
                }
                // html is set only after the whole file is read, so any exception, including a
                // missing asset, returns the empty string.
                html = stringbuilder.toString();
            }
        } catch ( Exception e) {
        }
        return html;
    }

    public void openCustomTab(String url){

        // The tab is tied to the Chrome package. Without Chrome the user gets a toast and the
        // hosting activity is closed instead of opening the URL.
        if (EPUtility.isApplicationEnabled("com.android.chrome")) {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setToolbarColor(App.data().defines().BANNER_COLOR);
            Bitmap bmp = EPUtility.CreateBitmapFromAssets("images/ic_arrow_back.png");
            intentBuilder.setCloseButtonIcon(bmp);
            CustomTabsIntent tabsIntent = intentBuilder.build();
            tabsIntent.intent.setPackage("com.android.chrome");
            // epWebView must already be set, normally by ActionSubmitDict, before this call.
            tabsIntent.launchUrl(epWebView.activity, Uri.parse(url));

        } else {
            Toast.makeText(epWebView.activity, "Please install and/or enable Chrome!", Toast.LENGTH_SHORT).show();
            epWebView.activity.finish();
        }
    }

}
