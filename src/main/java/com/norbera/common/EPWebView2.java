/*
 * Hosts app HTML pages in a WebView and connects them to native code. The constructor stores its
 * collaborators (activity indicator, toast handler, launcher, interface manager, user data) and
 * then calls Init. Init registers the JavaScript bridge objects the interface manager allows,
 * configures settings, and installs clients that hand link clicks to the launcher and page events
 * to an optional handler. LoadPage chooses between a remote URL, raw HTML and a urn. LoadURN reads
 * an .html asset and fills its ##TOKEN## placeholders before loading it. Pause and Resume are
 * forwarded to the current action object and to the page's epView script object.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.View;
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
import com.norbera.common.WebAction.EPWebActionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EPWebView2 extends WebView implements DialogInterface.OnCancelListener, EPViewInterface {
    private static final String TAG = "EPWebView2";

    /**
     * Stays null when the constructor's Context is not an Activity; loadString then loads on the
     * calling thread instead of posting to the UI thread.
     */
    public Activity activity = null;
    private boolean zoomOn=false;
    private String url = "";
    protected String str = "";
    /**
     * Initial scale in percent, passed to setInitialScale by Init; any positive value also turns
     * on the wide viewport and applies zoomOn to the built-in zoom controls.
     */
    private int zoomOut = 75;
    private boolean onBack = false;
    private String error = "";
    public String opt = "";
    protected ActivityIndicatorInterface activityIndicatorInterface;
    /**
     * When true, LoadURN replaces ##DEVICE_WIDTH## with widthWindow (a value of 360 becomes
     * "360"); when false it uses the viewport keyword "device-width".
     */
    private boolean dimensionsSet = false;
    private int widthWindow = 0;
    protected boolean pushNewActivity = false;
    /**
     * Receives onPageFinished, WebError and LoadURN callbacks from the WebViewClient set up in
     * Init; while null those events are only logged or shown as a toast.
     */
    private DefinesWebView.DefinesWebViewHandler handler = null;
    /**
     * Current action handler; Reload, Pause, Resume and window visibility changes are forwarded to
     * it when it is non-null, and RetrieveData asks it for a progress message.
     */
    protected EPWebActionHandler actionObj = null;
    protected EPWebActionHandler tempObj = null;
    protected ToastHandler toastHandler = null;
    protected NorbeRaWebViewReceiver webViewReceiver;
    protected Object userData = null;
    protected HashMap<String, Object> actionMap = new HashMap<>();
    /**
     * Plain key/value store behind Get/Set/ClearStateData; a missing key reads as null and putting
     * a duplicate key overwrites the old value.
     */
    protected HashMap<String, String> stateData = new HashMap<>();
    protected InterfaceMgr interfaceMgr = null;
    protected LaunchInterface launchInterface = null;

    public class ExternalJSListener {

        Context mContext;
        ExternalJSListener(EPWebView2 instance) {
            mContext = instance.activity;
        }

        @JavascriptInterface
        public void ShowToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void RetrieveData(String dataParam) {
            // Expects JSON such as {"urn":"x"}; a missing "urn" key or malformed text throws
            // JSONException and ends in the catch below, while a null actionObj reaches the else
            // branch.
            try {
                JSONObject data = new JSONObject(dataParam);
                String urn = data.getString("urn");
                if (urn != null && actionObj != null) {
                    String message = actionObj.GetRunningMessage(urn);
                    // An empty running message means this action shows no activity indicator.
                    if (message.length() > 0) {
                        StartActivityIndicator(message);
                    }
                }
                else {
                    LogUtil.e(TAG, "No urn for this action");
                }
            }
            catch (JSONException e) {
                LogUtil.e(TAG, "Unable to parse json array: " + e.getLocalizedMessage());
            }
        }
    }

    public EPWebView2(Context context, Object data, ActivityIndicatorInterface activityInterface, ToastHandler toastH, LaunchInterface li, InterfaceMgr im) {
        super(context);
        // Remote debugging of page contents is enabled only for debuggable builds; the call is
        // static, so it applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        activityIndicatorInterface = activityInterface;
        toastHandler = toastH;
        launchInterface = li;
        userData = data;
        interfaceMgr = im;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // Init must run after the assignments above, because it passes launchInterface and
        // userData to the bridge objects and calls interfaceMgr, which must be non-null.
        Init();
    }

    public void SetHandler(DefinesWebView.DefinesWebViewHandler han) {
        handler = han;
    }

    @Override
    protected void onWindowVisibilityChanged (int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (actionObj != null) {
            actionObj.onWindowVisibilityChanged(visibility);
        }
    }



    @Override
    public void Reload() {
        if (actionObj != null) {
            actionObj.EPViewReload();
        }
    }



    /**
     * The toast is delegated together with this view; with no handler the message is silently
     * dropped.
     */
    public void DisplayToast(String msg) {
        if (toastHandler != null) {
            toastHandler.displayToast(msg, this);
        }
    }

    public boolean PushNewActivity() { return pushNewActivity; }

    public String GetStateData(String key) {
        return stateData.get(key);
    }

    public void SetStateData(String key, String value) {
        stateData.put(key, value);
    }

    public void ClearStateData() {
        stateData.clear();
    }

    public NorbeRaActivity getActivity() {
        return (NorbeRaActivity) activity;
    }

    /**
     * Both indicator calls require the ActivityIndicatorInterface passed to the constructor to be
     * non-null.
     */
    void StartActivityIndicator(String msg) {
        activityIndicatorInterface.startActivityIndicator(msg);
    }
    void StopActivityIndicator() {
        activityIndicatorInterface.stopActivityIndicator();
    }

    public void setURL(String u) {
        url = u;
    }

    public void setStr(String s) {
        str = s;
    }

    /**
     * WebView methods must run on the UI thread, so the load is posted through the activity when
     * there is one; a null base URL makes the page load as about:blank, so relative links do not
     * resolve.
     */
    public void loadString(String s) {
        if (activity != null) {
            activity.runOnUiThread(new LoadStringRunnable(s));
        }
        else {
            loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
        }
    }

    /**
     * Loads immediately on the calling thread, so the caller must already be on the UI thread.
     */
    public void loadString(String s, String baseURL) {
        loadDataWithBaseURL(baseURL, s, "text/html", "UTF-8", null);
    }

    public class LoadStringRunnable implements Runnable {
        String html;

        public LoadStringRunnable(String s) {
            html = s;
        }

        @Override
        public void run() {
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * The asset root is used as the base URL, so relative paths such as images/a.png resolve
     * inside the app's assets; empty HTML is ignored.
     */
    public void LoadHTMLPage(String html) {
        if (html.length() > 0) {
            loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        }
    }

    protected boolean LoadPage(String html1, String url1, String urn, String opt) {
        String html = html1;
        // This local shadows the url field, so loading a page here never changes what GetUrl
        // returns.
        String url = url1;

        if (EPUtility.IsHTTP(url)) {
            // When the video app or browser is launched, the activity is finished, so nothing is
            // loaded into this view.
            if (LaunchIfYouTube(activity, url)) {
                // We did a redirect into YouTube
                return true;
            }
            LogUtil.v(TAG, "BuildView: Loading URL/STR: " + url);
            loadUrl(url);
        }
        else {
            if (!html.equals("")) {
                loadString(html);
            }
            else if (!urn.equals("")) {
                if (!LoadURN(url, urn)) {
                    LogUtil.e(TAG, "LoadURL failed: " + url + " " + urn);
                }
            }
        }
        return true;
    }

    /**
     * LoadURN: if the url is HTTP it is handed to LoadPage, otherwise the 'urn' is read from the
     * html asset folder and its template placeholders are filled in.
     * @param url the url to check for HTTP
     * @param urn the urn we need to load.
     * @return true if the url was handed to LoadPage or the asset page was loaded
     */
    public boolean LoadURN(String url, String urn) {
        LogUtil.d(TAG, "LoadURN.....................>");
        // getAssets is called on this context, so a non-HTTP urn requires the view to have been
        // built with an Activity.
        Context context = activity;

        if (EPUtility.IsHTTP(url)) {
            // LoadPage sees the HTTP URL and loads it; it calls back into LoadURN only for
            // non-HTTP URLs, so the two methods cannot recurse into each other here.
            LoadPage("", url, urn, opt);
            return true;
        }
        else {
            ArrayList<String> urllist = new ArrayList<>();
            urllist.add(urn);
            // Search asset file system; urllist.get(0) is the urn at this point
            AssetManager assets = context.getAssets();
            try {
                // Only urns containing ".html" in any letter case are loaded, so "Home.HTML"
                // matches; any other urn falls through to return false without logging.
                if (urllist.get(0).toLowerCase().contains(".html")) {
                    // A missing asset makes open throw an IOException, which is caught below.
                    InputStream html = assets.open("html/" + urllist.get(0));
                    if (html != null) {
                        BufferedReader buf = new BufferedReader(new InputStreamReader(html));
                        StringBuilder str = new StringBuilder();

                        String line = null;
                        // readLine strips line terminators, so appending "\n" turns CRLF endings
                        // into LF and leaves a trailing newline.
                        while ((line = buf.readLine()) != null) {
                            str.append(line).append("\n");
                        }

                        String scriptBlock = null;
                        String cssModal = "false";
                        String templatePath = EPWebView2.WWW_PATH;
                        String imagePath = EPWebView2.IMAGES_PATH;
                        String jqmPath = EPWebView2.JQM_PATH;
                        String jquerypath = EPWebView2.JQUERY_PATH;

                        // Parallel lists: the token at index i is replaced by the value at index
                        // i. Entries must be added in pairs, because replaceEach throws
                        // IllegalArgumentException when the two arrays differ in length.
                        List<String> strarr = new ArrayList<String>();
                        List<String> str2arr = new ArrayList<String>();

                        strarr.add("##DEVICE_WIDTH##");
                        if (dimensionsSet)
                            str2arr.add(widthWindow + "");
                        else
                            str2arr.add("device-width");

                        String root_domain = App.data().getDefine("ROOT_DOMAIN");
                        if (root_domain.equals("http://localhost:8888/")) {
                            // If defined root domain is 'localhost:8888' we are probably
                            // running on the virtual device.. so we override root_domain with
                            // what the virtual device needs to properly load images.
                            // 10.0.2.2 is the virtual devices loopback interface.
                            root_domain = "http://10.0.2.2:8888/";
                        }

                        scriptBlock = "<script src=\"" + jquerypath + "jquery-1.11.1.min.js" + "\"></script>";

                        strarr.add("##EP_USERPROFILE_POWERED_BY##");
                        str2arr.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));

                        strarr.add("##JQUERY_PATH##");
                        str2arr.add(jquerypath);
                        strarr.add("##JQUERY_SCRIPTBLOCK##");
                        str2arr.add(scriptBlock);
                        strarr.add("##JQM_PATH##");
                        str2arr.add(jqmPath);
                        strarr.add("##IMAGES_PATH##");
                        str2arr.add(imagePath);
                        strarr.add("##WWW_PATH##");
                        str2arr.add(templatePath);
                        strarr.add("##ROOT_DOMAIN##");
                        str2arr.add(root_domain);
                        strarr.add("##MODAL##");
                        str2arr.add(cssModal);
                        // Each CREATE token expands to a script tag for the interface file plus a
                        // line that builds the script object and passes it the global bridge of
                        // the same name, which Init registers only when interfaceMgr allows it.
                        strarr.add("##CREATEEPCONNECT##");
                        str2arr.add("<script src=\"" + jquerypath + "EPConnectInterface.js\"></script>\n<script>var epConnect = new EPConnectInterface();\nepConnect.Init(epConnectListener);</script>");
                        strarr.add("##CREATEEPFEED##");
                        str2arr.add("<script src=\"" + jquerypath + "EPFeedInterface.js\"></script>\n<script>var epFeed = new EPFeedInterface();\nepFeed.Init(epFeedListener);</script>");
                        strarr.add("##CREATEEPVIEW##");
                        str2arr.add("<script src=\"" + jquerypath + "EPViewInterface.js\"></script>\n<script>var epView = new EPViewInterface();\nepView.Init(epViewListener);</script>");
                        strarr.add("##CREATEEPSYSTEM##");
                        str2arr.add("<script src=\"" + jquerypath + "EPSystemInterface.js\"></script>\n<script>var epSystem = new EPSystemInterface();\nepSystem.Init(epSystemListener);</script>");
                        String s = str.toString();
                        // replaceEach makes a single pass and does not search the inserted text
                        // again, so a value that contains another ##TOKEN## stays literal.
                        s = org.apache.commons.lang3.StringUtils.replaceEach(s, strarr.toArray(new String[strarr.size()]), str2arr.toArray(new String[str2arr.size()]));
                        LoadHTMLPage(s);
                        return true;
                    } else {
                        LogUtil.e(TAG, "open asset www/" + urllist.get(0) + " failed");
                    }
                }
            } catch (IOException ex) {
                LogUtil.e(TAG, "Unable to get www/" + urllist.get(0) + " from assets");
            }
        }
        // Reached for urns without ".html" and when reading the asset fails.
        return false;
    }

    public static boolean LaunchIfYouTube(Activity activity, String url1) {
        boolean done = false;

        if (url1 == null) {
            LogUtil.e(TAG, "LauchIfYouTube url is null");
            return done;
        }
        Uri uri = Uri.parse(url1);
        try {
            String host = uri.getHost();
            if (host != null) {
                if (host.equals("www.youtube.com") || host.equals("m.youtube.com")) {
                    String videoId = uri.getQueryParameter("v");
                    if (videoId != null) {
                        try {
                            Uri uri2 = Uri.parse("vnd.youtube://" + uri.getQueryParameter("v"));

                            Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
                            activity.startActivity(intent);
                            activity.finish();
                        } catch (android.content.ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url1)));
                            activity.finish();
                        }
                        done = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            LogUtil.e(TAG, "LaunchIfYouTube Exception: " + ex.getLocalizedMessage());
        }
        return done;
    }

    /**
     * Requires activity to be non-null.
     */
    public void executeOnUIThread(Runnable run) {
        activity.runOnUiThread(run);
    }

    public void Init() {
        // Each bridge is added only if interfaceMgr approves its name; these names must match the
        // globals used by the ##CREATE...## snippets in LoadURN. The Maps and Search listeners
        // receive userData cast to LocationDataSource, so when they are allowed, userData must be
        // that type or null.
        if (interfaceMgr.IsOkToAdd("epConnectListener")) {
            addJavascriptInterface(new EPConnectListener(this, launchInterface), "epConnectListener");
        }
        if (interfaceMgr.IsOkToAdd("epDefinesListener")) {
            addJavascriptInterface(new EPDefinesListener(this, launchInterface), "epDefinesListener");
        }
        if (interfaceMgr.IsOkToAdd("epMapsListener")) {
            addJavascriptInterface(new EPMapsListener(this, launchInterface, (LocationDataSource)userData), "epMapsListener");
        }
        if (interfaceMgr.IsOkToAdd("epTableListener")) {
            addJavascriptInterface(new EPTableListener(this, launchInterface), "epTableListener");
        }
        if (interfaceMgr.IsOkToAdd("epViewListener")) {
            addJavascriptInterface(new EPViewListener(this, launchInterface), "epViewListener");
        }
        if (interfaceMgr.IsOkToAdd("epSystemListener")) {
            addJavascriptInterface(new EPSystemListener(this, launchInterface), "epSystemListener");
        }
        if (interfaceMgr.IsOkToAdd("epSearchListener")) {
            addJavascriptInterface(new EPSearchListener(this, launchInterface, (LocationDataSource)userData), "epSearchListener");
        }
        if (interfaceMgr.IsOkToAdd("epWebAuthListener")) {
            addJavascriptInterface(new EPWebAuthListener(this, launchInterface), "epWebAuthListener");
        }
        if (interfaceMgr.IsOkToAdd("epEventListener")) {
            addJavascriptInterface(new EPEventListener(this, launchInterface), "epEventListener");
        }
        getSettings().setAllowUniversalAccessFromFileURLs(false);

        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setSaveFormData(false);

        // The asset pages rely on JavaScript for jQuery and the interface objects, and DOM storage
        // provides localStorage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        // With the default of 75 the page starts at 75% scale, and built-in zoom controls stay off
        // because zoomOn is false.
        if (zoomOut > 0) {
            getSettings().setBuiltInZoomControls(zoomOn);
            setInitialScale(zoomOut);
            getSettings().setUseWideViewPort(true);
            LogUtil.e(TAG, "ZoomOut = " + zoomOut);
        }

        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Alerts keep the default behaviour; console output is logged under the tag
        // "MyApplication", and returning true marks each message as handled.
        setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }

            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LogUtil.d("MyApplication", message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                LogUtil.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // Passing true also clears disk files; the WebView cache belongs to the whole application,
        // so this affects every WebView in the app.
        clearCache(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.i(TAG, "onLoadResource(" + url + ")");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:") || url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    getContext().startActivity(i);
                } else {
                    if (launchInterface != null) {
                        try {
                            String decodedURL = URLDecoder.decode(url, "UTF-8");
                            launchInterface.Launch(decodedURL);
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.e(TAG, e.getLocalizedMessage());
                        }
                        catch (Exception e) {
                            LogUtil.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView viewx, String urlx) {
                // History is cleared after every finished page, so goBack has no earlier page to
                // return to.
                viewx.clearHistory();
                LogUtil.i(TAG, "Finished loading URL: " + urlx);
                if (handler != null) {
                    handler.onPageFinished(viewx, urlx);
                }
            }

            @Override
            public void onReceivedError(WebView viewx, int errorCode, String description, String failingUrl) {
                // A failing urn is handed to the handler to load; any other failure shows a
                // localized toast with the error description and notifies the handler through
                // WebError.
                if (EPUtility.IsURN(failingUrl)) {
                    if (handler != null) {
                        handler.LoadURN(failingUrl);
                    }
                }
                else {
                    LogUtil.e(TAG, "Error: " + description);
                    Toast.makeText(viewx.getContext(),
                            EPLocal.getString(362) + ": " + description, Toast.LENGTH_SHORT).show();
                    if (handler != null) {
                        handler.WebError();
                    }

                }
            }
        });

        // Here we try a reflection call because the method may not exist on every WebView
        try {
            // getMethod finds only public methods, including inherited ones; when the method is
            // absent, NoSuchMethodException is swallowed and the layout algorithm is left at its
            // default, because it is set only after a successful lookup.
            Class[] argTypes = new Class[]{boolean.class};
            Method mIsCacheDrawBitmap = this.getClass().getMethod("setIsCacheDrawBitmap", argTypes);
            if (mIsCacheDrawBitmap != null) {
                Object[] args = new Object[1];
                args[0] = false;
                mIsCacheDrawBitmap.invoke(this, args);
                getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        }
        catch (NoSuchMethodException e) {
        }
        catch (IllegalAccessException e) {
        }
        catch (InvocationTargetException e) {
        }

        LogUtil.i(TAG, "WebView built");
        // At most one of url and str may be set: both set logs an error and loads nothing, and url
        // takes precedence over str.
        if (!url.equals("") && !str.equals("")) {
            LogUtil.e(TAG, "BuildView ERROR: url and str both set");
        } else {
            LogUtil.v(TAG, "BuildView: Loading URL/STR");
            if (!url.equals("")) {
                loadUrl(url);
            } else if (!str.equals(""))
            {
                // A string page is given full width, layout weight 1, 10 pixels of padding
                // (pixels, not dp) and no focus or clicks before it is loaded.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                lp.weight = 1.0f;
                setLayoutParams(lp);
                setPaddingRelative(10, 10, 10, 10);
                setFocusable(false);
                setClickable(false);
                loadString(str);
            }
        }
    }

    public void Cancel() {

    }

    @Override
    public void Redraw() {

    }

    public String GetUrl() {
        return url;
    }

    /**
     * launchInterface must be non-null, and the page must define epView (created by
     * ##CREATEEPVIEW##) for the script call to do anything; the same holds for Resume.
     */
    public void Pause() {
        if (actionObj != null) {
            actionObj.Pause();
        }
        launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(this, "epView.OnPause();"));
    }

    public void Resume() {
        if (actionObj != null) {
            actionObj.Resume();
        }
        launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(this, "epView.OnResume();"));
    }

    @Override
    public void onCancel(DialogInterface di) {

    }

    public Object GetUserData() {
        return userData;
    }

    /**
     * Wraps the code in an immediately invoked function inside a javascript: URL; "a()" becomes
     * "javascript:(function() { a()})()". Like any loadUrl call, it must run on the UI thread.
     */
    public void RunJavascript(String js) {
        loadUrl("javascript:(function() { " + js + "})()");
    }

    /**
     * File URLs substituted into asset templates by LoadURN; JQM_PATH and JQUERY_PATH point at the
     * same asset folder.
     */
    protected static final String JQM_PATH = "file:///android_asset/jquery/";
    protected static final String IMAGES_PATH = "file:///android_asset/images/";
    protected static final String JQUERY_PATH = "file:///android_asset/jquery/";
    protected static final String WWW_PATH = "file:///android_asset/html/";

}
