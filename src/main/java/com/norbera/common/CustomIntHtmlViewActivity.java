package com.norbera.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norbera.common.Activity.NorbeRaActivity;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Table.FeedTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPTwitterHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.XmlData.FeedDbData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity displays an html view for some kind of registered table's item
 */
public class CustomIntHtmlViewActivity  extends NorbeRaActivity
        implements ActivityIndicatorInterface, ToastHandler, LaunchInterface, DefinesWebView.DefinesWebViewHandler, BaseEPWebView2Interface, Observer {

    /**
     * Short tag used for this activity's log lines; other log calls in this file use the full
     * class name instead.
     */
    private final String TAG = "CustomIntHtmlViewAct";

    protected String uid;
    protected String mTable;
    protected String mData;
    protected ArrayList<String> mIdList;
    protected boolean bPost;
    protected String mDesc;
    protected String title;
    protected MediaTable mMediaTable;
    protected MediaData mMediaData;
    protected String subsectionId;
    private EPTwitterHelper mTwitterHelper;
    private HomeCustomJsInterface jsInterface;
    
    protected EPWebView2 mWebView;
    protected BaseEPWebView2Handler baseEPWebView2Handler;
    
    protected ArrayList<String> mOrigStrings;
    protected ArrayList<String> mReplStrings;
    protected boolean subsectionOpened;

    public CustomIntHtmlViewActivity() {
        mOrigStrings = new ArrayList<String>();
        mReplStrings = new ArrayList<String>();
        subsectionOpened = false;
    }

    // escapes a value for use inside a quoted javascript string literal
    static String escapeJs(String value) {
        if (value == null) return "null";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Only the first call creates the instance, so a later call with a different interfaceName
     * still gets the first object.
     */
    protected synchronized HomeCustomJsInterface getJsInterface(String interfaceName) {
        if(jsInterface == null) jsInterface = new HomeCustomJsInterface(this, interfaceName);
        return jsInterface;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to everything the activity
        // inflates.
        setTheme(R.style.CustomIntHtmlViewActivityTheme);
        super.onCreate(savedInstanceState);

        // Any failure reading extras is only logged, and fields not yet read keep their defaults.
        try
        {
            Bundle extras = getIntent().getExtras();
            uid    = extras.getString("uid");
            // The table defaults to "custom" when no table extra is given.
            if(extras.getString("table") != null)
                mTable = extras.getString("table");
            else
                mTable = "custom";

            if(extras.getString("data") != null){
                mData = extras.getString("data");
            }
            mIdList = extras.getStringArrayList("idList");
            bPost = extras.getBoolean("bPost");
            title = extras.getString("title");
            mDesc = extras.getString("desc");
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, "onCreate: " + e.getLocalizedMessage());
        }

        // A uid of the form "id#section" is split. For example, "42#intro" gives uid "42" and
        // subsection "intro".
        if(uid.contains("#")) {
            //uid needs parsing for subsection
            String[] uidOut = new String[1];
            String[] subSectionOut = new String[1];
            String[] errorMsg = new String[1];

            if(ParseUidForSubSection(uid, uidOut, subSectionOut, errorMsg)) {
                uid = uidOut[0];
                subsectionId = subSectionOut[0];
                subsectionOpened = false;
            }
            else {
                //error
                LogUtil.d(TAG, "Error parsing custom view subsection: " + errorMsg[0]);
                // finish() does not leave onCreate, so the steps below still run with the unsplit
                // uid.
                finish();
            }
        }

        mMediaTable = (MediaTable) App.data().getTable(mTable);
        mMediaTable.GetTableData(uid, mMediaData);

        mTwitterHelper = new EPTwitterHelper(this, this);
        InterfaceMgr interfaceMgr = new InterfaceMgr(this);
        mWebView = new EPWebView2(this, null, this, this, this, interfaceMgr);
        // WebView injects these objects only on the next page load, so they are added before
        // LoadHTMLPage.
        mWebView.addJavascriptInterface(new EPFeedListener(), "epFeedListener");
        // The key is built after the subsection is removed from uid. For table "custom" and uid
        // "42" it is "PREF_custom_42".
        HomeCustomJsInterface jsInterface = getJsInterface("PREF_" + mTable + "_" + uid);
        if(jsInterface != null) mWebView.addJavascriptInterface(jsInterface, "Android");
        mWebView.SetHandler(this);

        baseEPWebView2Handler = new CustomEPWebView2Handler(uid, "", this, interfaceMgr);
        String[] oHtml = new String[1];
        String[] errorMsg = new String[1];
        // The stored description is the raw HTML, saved under "table:uid" (for example
        // "custom:42") before placeholders are replaced.
        if(baseEPWebView2Handler.GetHTML(oHtml, errorMsg)) {
            //grab original html prior to replacement
            App.data().setDesc(mTable+":"+uid,oHtml[0]);
            //replace text strings in html
            oHtml[0] = DoStringReplacements(oHtml[0], true);
            //setup webview to load into UI
            mWebView.LoadHTMLPage(oHtml[0]);
        }
        else {
            // On failure the error text goes through the same replacement and is shown in place of
            // the page.
            oHtml[0] = "Unable to load content " + errorMsg[0];
            oHtml[0] = DoStringReplacements(oHtml[0], true);
            mWebView.LoadHTMLPage(oHtml[0]);
        }
        
        setContentView(mWebView);
    }

    /**
     * Tokens are appended to the member lists on every call and never cleared. replaceEach lets
     * the earliest entry win for a duplicate token, so the first registered value stays in effect.
     * The two lists must stay the same length, or replaceEach throws.
     */
    protected String DoStringReplacements(String html, boolean bReplace) {
        String scriptBlock = "<script src=\"" + "file:///android_asset/jquery/" + "jquery-1.11.1.min.js" + "\"></script>";

        // default html find/replace strings
        mOrigStrings.add("##JQUERY_PATH##");
        mReplStrings.add("file:///android_asset/jquery/");

        mOrigStrings.add("##JQUERY_SCRIPTBLOCK##");
        mReplStrings.add(scriptBlock);

        mOrigStrings.add("##JQM_PATH##");
        mReplStrings.add("file:///android_asset/jquery/");

        mOrigStrings.add("##PLATFORM##");
        mReplStrings.add("Android");

        mOrigStrings.add("##OS_VERSION##");
        mReplStrings.add(String.valueOf(Build.VERSION.SDK_INT));

        mOrigStrings.add("##MODEL##");
        mReplStrings.add(Build.MODEL);

        mOrigStrings.add("##ORGID##");
        // replaceEach skips any pair whose replacement is null, so a null define or model leaves
        // its ##TOKEN## in the HTML.
        mReplStrings.add(App.data().getDefine("EP_ORG_NAME"));

        mOrigStrings.add("##EPTABLE##");
        mReplStrings.add(mTable);

        mOrigStrings.add("##CURRENTID##");
        mReplStrings.add(uid);

        // loop through each string passed to see if it's a fixed string to be replaced
        if(mData != null && ! mData.isEmpty()) {
            ArrayList<String> outputList = new ArrayList<String>();
            boolean retval = EPUtility.ParseURN(mData, "custom", "data-id", outputList);
            if(retval) {
                // Index 0 of the parsed list is skipped; only entries from index 1 on are read as
                // key/value pairs.
                for (int x = 1; x < outputList.size(); x++) {
                    String[] key = new String[1];
                    String[] value = new String[1];
                    if (EPUtility.ParseURNValue(outputList.get(x), key, value)) {
                        // replacement string is found, set the value
                        mOrigStrings.add("##" + key[0].toUpperCase() + "##");
                        mReplStrings.add(value[0]);
                    }
                }
            }
        }
        // Replacement is a single pass, so a value that itself contains a ##TOKEN## is not
        // expanded again. When bReplace is false, tokens are still registered but the HTML comes
        // back unchanged.
        if(bReplace == true) return StringUtils.replaceEach(html, mOrigStrings.toArray(new String[0]), mReplStrings.toArray(new String[0]));
        else return html;
    }

    /**
     * Parse subsection from uid if present
     * @param inputUid uid to parse "tablename;id#subsection"
     * @param uidOnly output - uid
     * @param subsectionOnly output - subsection
     * @param errMsg output - any error or exception message
     * @return true if successfully parsed, False otherwise.
     */
    public boolean ParseUidForSubSection(String inputUid, String[] uidOnly, String[] subsectionOnly, String[] errMsg) {
        // Only exactly one '#' with text after it succeeds. "a#b#c" fails, and so does "a#",
        // because split drops the trailing empty part. "#b" succeeds with an empty uid.
        if(inputUid.contains("#")) {
            String[] items = inputUid.split("#");
            if(items.length == 2) {
                uidOnly[0] = items[0];
                subsectionOnly[0] = items[1];
            }
            else {
                errMsg[0] = "Invalid subsection id structure";
                return false;
            }
        }
        else {
            errMsg[0] = "Nonexistent subsection id";
            return false;
        }

        return true;
    }

    public FeedTable GetFeedTable()
    {
        return FeedDbData.Get().GetFeedTable();
    }

    void NotifyOnPause() {
        // The page is notified only if its HTML declared the CREATEEPVIEW code. The call is posted
        // because evaluateJavascript must run on the UI thread.
        if(baseEPWebView2Handler.HasHashCode("CREATEEPVIEW"))
        {
            String function = String.format("epView.OnPause();");
            mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
        }
    }

    void NotifyOnResume() {
        if(baseEPWebView2Handler.HasHashCode("CREATEEPVIEW"))
        {
            String function = String.format("epView.OnResume();");
            mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Both activity resume and tab resume run these actions. The broadcast receiver is
        // registered only on activity resume and is paired with unregister in onPause.
        onResumeActions();
        mTwitterHelper.registerReceiver();
    }

    @Override
    protected void onTabResume() {
        super.onTabResume();
        onResumeActions();
    }

    private void onResumeActions() {
        NotifyOnResume();

        FeedDbData feedData = FeedDbData.Get();
        // Observable ignores an observer that is already registered, so resuming through both
        // paths does not add this activity twice.
        feedData.addObserver(this);
        feedData.StartTimer();
        LogUtil.i("CustomIntHtmlViewActivity", "Observer added to FeedDbData count:" + feedData.countObservers());
        // refresh the feed when the event app version compares below 8.2.0
        int[] compareStatus = new int[1];
        String newServerVersion = App.data().getEventAppVersion();
        // The feed is refreshed only when the version comparison succeeds and the event app
        // version is below 8.2.0. For example, "8.1.9" refreshes and "8.2.0" does not.
        if(EPUtility.CompareAppVersions(App.data().getEventAppVersion(), "8.2.0", compareStatus) == true)
        {
            if(compareStatus[0] < 0)
            {
                UpdateFeed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseActions();
        mTwitterHelper.unregisterReceiver();
    }

    @Override
    protected void onTabPause() {
        super.onTabPause();
        onPauseActions();
    }

    private void onPauseActions() {
        NotifyOnPause();
        // Guarded so pausing does nothing when FeedDbData has no instance.
        if(FeedDbData.isNull() == false) {
            FeedDbData feedData = FeedDbData.Get();
            feedData.deleteObserver(this);
            feedData.StopTimer();
            LogUtil.i("CustomIntHtmlViewActivity", "Observer removed from FeedDbData count:" + feedData.countObservers());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == EPViewListener.LAUNCH_FOR_RESULT_REQUEST)
        {
            if (resultCode == RESULT_OK && data != null)
            {
                // The page receives {"rawdata": <data extra>} as JSON. The err extra is escaped
                // separately and may reach the page as the text null.
                HashMap<String, String> returnData = new HashMap<String, String >();
                returnData.put("rawdata",data.getStringExtra("data"));

                String jsonDataString = "";
                try
                {
                    jsonDataString = EPUtility.MapToJSONObject(returnData).toString();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // If the result cannot be turned into JSON, the page gets no OnResult call at
                    // all.
                    return;
                }

                String function = String.format("epView.OnResult(true, '%s', '%s');",EPUtility.PrepareJsonStringForJavascriptCommand(jsonDataString),escapeJs(data.getStringExtra("err")));
                Log.d(TAG, "Calling execute: " + function);
                mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
            }
            else
            {
                // A cancelled result or a missing intent is reported to the page as a failure with
                // fixed messages.
                String function = String.format("epView.OnResult(false, 'no results', 'Error: no result returned from activity');");
                mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
            }
        }
        else
        {
            // Request codes other than the launch-for-result code go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    // interface implementation begin
    @Override
    public void PostMessage(String url)
    {
        // not used for webview
    }

    @Override
    public void Close()
    {
        finish();
    }

    @Override
    public boolean Launch(String urn)
    {
        return NorbeRaLaunchFactory.LaunchURN(this, urn);
    }

    @Override
    public boolean HashCodeReplace(HashMap<String, String> origStringList, ArrayList<String> mOrigStrings, ArrayList<String> mReplStrings)
    {
        return true;
    }

    @Override
    public boolean HashCodeStandardReplace(ArrayList<String> mOrigStrings, ArrayList<String> mReplStrings)
    {
        return true;
    }

    public boolean WebLink(String url)
    {
        return true;
    }
    @Override
    public void WebError() {
        // no error functionality in this custom html view yet
    }

    @Override
    public boolean LoadURN(String urn)
    {
        return true;
    }

    @Override
    public boolean LoadURN(final String urn, final String data)
    {
        return true;
    }

    @Override
    public boolean UseWidget(final String widget)
    {
        return true;
    }

    @Override
    public boolean WebLoad(final String url)
    {
        return true;
    }

    @Override
    public void Redraw(final String widgetName) {
        mWebView.Redraw();
    }

    @Override
    public void startActivityIndicator(String progressMsg) {
        // no-op
    }

    @Override
    public void stopActivityIndicator() {
        // no-op
    }

    @Override
    public void displayToast(String toastMsg, View anchorView) {
        // no-op
    }

    @Override
    public void HeightUpdated(int height) {

    }

    @Override
    public void WebViewCreated(WebView webView)
    {
        // currently not used
    }
    // interface implementation end

    @Override
    public void OnCancel() {
        // currently not used
    }

    @Override
    protected boolean blockManifestUpdatePrompt() {
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        PageFinished(webView, url);

        // subsectionOpened makes the click happen only once, even if onPageFinished fires again.
        // The subsection is the id of the element that gets clicked.
        if(subsectionId != null && !subsectionId.equals("") && !subsectionOpened) {
            String jsCommand = "document.getElementById('" + escapeJs(subsectionId) + "').click();";
            mWebView.RunJavascript(jsCommand);
            subsectionOpened = true;
        }
    }

    @Override
    public void onContentLoadFinished(WebView webView, String url) {
        // currently not used
    }

    @Override
    public void executeOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public EPWebView2 GetWebView() {
        return mWebView;
    }

    public void PageFinished(WebView webView, String url) {

    }
    
    void UpdateFeed()
    {
        if(baseEPWebView2Handler.HasHashCode("CREATEEPFEED"))
        {
            LogUtil.i(TAG,"update: FeedDbData");
            String function = String.format("epFeed.Update();");
            mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
        }
    }

    /**
     * Observer callback from FeedDbData. It runs on whichever thread notifies, which is why
     * UpdateFeed posts its script to the UI thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof FeedDbData) {
            UpdateFeed();
        }
    }

    // runs the given javascript in the webview
    public class EvaluateJavascriptRunnable implements Runnable {
        String code;
        public EvaluateJavascriptRunnable(String code) {
            this.code = code;
        }
        @Override
        public void run() {
            mWebView.evaluateJavascript(code, null);
        }
    }
    /**
     * JavaScript interface
     */
    public class EPFeedListener {
        //////////////////////////////////////////////////////
        // legacy call
        @JavascriptInterface
        public void Get(final String callbackId, final String feedType, final int timeStamp, final int limit) {
            // jsonString will contain the webvideo description formatted as expected by the webview js side
            // in the "val" member, such that the html data members of the feed can be properly parsed

            // Get all the data for this feed type
            ArrayList<Map<String, String>> epVideoListData = new ArrayList<Map<String, String>>();
            FeedTable feedTable = GetFeedTable();
            // A missing feed table gets the same false reply as a failed query, so the page
            // callback is always answered.
            if(feedTable != null) {
                boolean success = feedTable.GetFeed(feedType, epVideoListData, timeStamp, limit);

                if (success == true) {
                    JSONArray epListArray = new JSONArray();
                    for (int i = 0; i < epVideoListData.size(); i++) {
                        Map<String, String> data = epVideoListData.get(i);
                        JSONObject avbData = new JSONObject(data);
                        epListArray.put(avbData);
                    }

                    // build host java map of name value pairs
                    HashMap<String, Object> hashmap = new HashMap<String, Object>();
                    hashmap.put("feedtype", feedType);
                    hashmap.put("ts", String.valueOf(timeStamp));
                    hashmap.put("limit", String.valueOf(limit));
                    hashmap.put("val", epListArray);

                    // our return json string
                    JSONObject jsonData = new JSONObject(hashmap);

                    // we now must format the json string to be passed through to the javascript to call the callback
                    String returnToJavascriptString = EPUtility.PrepareJsonStringForJavascriptCommand(jsonData.toString());

                    // used to callback the queued javascript callbackId given when Get was called
                    String function = String.format("epFeed.GetResponse('%s', '%s', '%d', '%d', '%s', true);",escapeJs(callbackId),escapeJs(feedType),timeStamp,limit,returnToJavascriptString);
                    mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
                } else {
                    // if failed, return null array
                    // we now must format the json string to be passed through to the javascript to call the callback
                    String returnToJavascriptString = "";

                    // used to callback the queued javascript callbackId given when Get was called
                    String function = "epFeed.GetResponse('" + escapeJs(callbackId) + "', '" + escapeJs(feedType) + "', '" + timeStamp + "', '" + limit + "', '" + returnToJavascriptString + "', false);";
                    mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
                }
            }
            else {
                // if failed, return null array
                // we now must format the json string to be passed through to the javascript to call the callback
                String returnToJavascriptString = "";

                // used to callback the queued javascript callbackId given when Get was called
                String function = "epFeed.GetResponse('" + escapeJs(callbackId) + "', '" + escapeJs(feedType) + "', '" + timeStamp + "', '" + limit + "', '" + returnToJavascriptString + "', false);";
                mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
            }
        }

        //////////////////////////////////////////////////////
        // extended call
        //
        @JavascriptInterface
        public void Get(
            final String callbackId,
            final String strFeedType,
            final String strTimeStamp,
            final String strEPTable,
            final String strType,
            final String strTypeId,
            final String strIdx,
            final String strStart,
            final String strStop,
            final String strRank,
            final String strLimit)
        {
            // check to see if we're a legacy or refactored call
            // type is legacy, path to the legacy call
            if(strType != null && strType.equals("undefined")) {
                int timeStamp = Integer.parseInt(strTimeStamp);
                int limit = Integer.parseInt(strEPTable);
                Get(callbackId, strFeedType, timeStamp, limit);
                return;
            }

            // jsonString will contain the webvideo description formatted as expected by the webview js side
            // in the "val" member, such that the html data members of the feed can be properly parsed

            // Get all the data for this feed type
            ArrayList<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            FeedTable feedTable = GetFeedTable();
            if(feedTable != null) {
                String returnLimit = "";
                // The last output argument is created here and never read afterwards.
                boolean success = feedTable.GetFeed822(
                        listData,
                        callbackId,
                        strFeedType,
                        strTimeStamp,
                        strEPTable,
                        strType,
                        strTypeId,
                        strIdx,
                        strStart,
                        strStop,
                        strRank,
                        strLimit,
                        new String[1]);
                if (success == true) {
                    JSONArray listArray = new JSONArray();
                    for (int i = 0; i < listData.size(); i++) {
                        Map<String, String> data = listData.get(i);
                        JSONObject jsonObject = new JSONObject(data);
                        listArray.put(jsonObject);
                    }

                    // build host java map of name value pairs
                    HashMap<String, Object> hashmap = new HashMap<String, Object>();
                    hashmap.put("feedtype", strFeedType);
                    hashmap.put("ts", strTimeStamp);
                    hashmap.put("eptable", strEPTable);
                    hashmap.put("type", strType);
                    hashmap.put("typeid", strTypeId);
                    hashmap.put("idx", strIdx);
                    hashmap.put("start", strStart);
                    hashmap.put("stop", strStop);
                    hashmap.put("rank", strRank);
                    hashmap.put("limit", strLimit);
                    hashmap.put("val", listArray);

                    // normalize possible null values before passing down
                    String feedType = strFeedType != null ? strFeedType : "";
                    String timeStamp = strTimeStamp != null ? strTimeStamp : "";
                    String epTable = strEPTable != null ? strEPTable : "";
                    String type = strType != null ? strType : "";
                    String typeId = strTypeId != null ? strTypeId : "";
                    String idx = strIdx != null ? strIdx : "";
                    String start = strStart != null ? strStart : "";
                    String stop = strStop != null ? strStop : "";
                    String rank = strRank != null ? strRank : "";
                    returnLimit = strLimit != null ? strLimit : "";


                    // our return json string
                    JSONObject jsonData = new JSONObject(hashmap);

                    // we now must format the json string to be passed through to the javascript to call the callback
                    String returnToJavascriptString = EPUtility.PrepareJsonStringForJavascriptCommand(jsonData.toString());

                    // used to callback the queued javascript callbackId given when Get was called
                    String function = String.format("epFeed.GetResponse('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', true);",
                            escapeJs(callbackId), escapeJs(feedType), escapeJs(timeStamp), escapeJs(epTable), escapeJs(type), escapeJs(typeId), escapeJs(idx), escapeJs(start), escapeJs(stop), escapeJs(rank), escapeJs(returnLimit), escapeJs(returnLimit), returnToJavascriptString);
                    mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
                } else {
                    // we have no data...
                    // we now must format the json string to be passed through to the javascript to call the callback
                    String returnToJavascriptString = "";

                    // used to callback the queued javascript callbackId given when Get was called
                    String function = String.format("epFeed.GetResponse('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', false);",
                            escapeJs(callbackId), escapeJs(strFeedType), escapeJs(strTimeStamp), escapeJs(strEPTable), escapeJs(strType), escapeJs(strTypeId), escapeJs(strIdx), escapeJs(strStart), escapeJs(strStop), escapeJs(strRank), escapeJs(strLimit), escapeJs(strLimit), returnToJavascriptString);
                    mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
                }
            }
            else {
                // we have no data...
                // we now must format the json string to be passed through to the javascript to call the callback
                String returnToJavascriptString = "";

                // used to callback the queued javascript callbackId given when Get was called
                String function = String.format("epFeed.GetResponse('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', false);",
                        escapeJs(callbackId), escapeJs(strFeedType), escapeJs(strTimeStamp), escapeJs(strEPTable), escapeJs(strType), escapeJs(strTypeId), escapeJs(strIdx), escapeJs(strStart), escapeJs(strStop), escapeJs(strRank), escapeJs(strLimit), escapeJs(strLimit), returnToJavascriptString);
                mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(function));
            }
        }
    }
}
