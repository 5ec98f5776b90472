/*
 * Builds the home screen's HTML page with live sections and keeps them current while the screen is
 * visible. The sections are alerts, alert banners, upcoming sessions, the user's scheduled
 * sessions, messages and end-of-show email notes. When the page is built, DoStringReplacements
 * swaps each ##NAME## placeholder for a div with a fixed id. After the page loads, and on every
 * refresh, UpdateFeeds rebuilds each section as a jQuery html() call and sends only the ones that
 * changed since the last send. Refreshes come from a 10-second timer, a query-rate timer, alert
 * broadcasts, Observer callbacks from the alert data and finished image downloads. onResume wires
 * up these sources and onPause removes them, and network trouble is reported through system status
 * messages.
 */
package com.norbera.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.CategoriesData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.Manifest.ManifestUpdateHandler;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.CategoriesTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.XmlData.AlertDbData;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class HomeCustomIntHtmlViewActivity extends CustomIntHtmlViewActivity implements Observer, DownloadLibraryItem.DownloadLibraryHandler {

    private static final String TAG = "HomeCustIntHtmlViewAct";

    /**
     * Runs both refresh timers on the thread that creates the activity, so their callbacks can
     * touch the fields and the web view without extra locking.
     */
    private Handler mHandler = new Handler();

    /**
     * Filled by GetUpcomingAndScheduledSessionsAsHtml and read afterwards by UpdateFeeds and
     * DoStringReplacements, so that method must run before either reads these fields.
     */
    private String  upcomingSessions = "";
    private String  myScheduledSessions = "";

    /**
     * True until the first onResume, which only checks connectivity; every later resume refreshes
     * the page sections instead.
     */
    private boolean bFirstLoad = true;
    /**
     * Shared by GetAlertsAsHtml and GetAlertBannersAsHtml, so whichever of them runs first does
     * the one-time Setup and NotifyObservers.
     */
    private boolean bFirstLoadAlertDbData = true;

    private final int SHORT_REFRESH_RATE_MS = 10000;        // 10 seconds

    /**
     * Latest alert and banner fragments, kept with apostrophes already turned into &#39; and
     * newlines removed.
     */
    private String alertsHtml        = "";
    private String alertBannersHtml  = "";
    /**
     * Each last* field holds the exact script last sent to the page for its section, so an
     * unchanged section is not re-sent.
     */
    private String lastAlertsHtml    = "";
    private String lastAlertBannersHtml = "";
    /**
     * Lets banner HTML reach the page only once per query-rate period; TimerUpdate sets it and
     * UpdateFeeds clears it after a send.
     */
    private boolean bAlertBannersHtmlReload = true;
    private String lastUpcomingSessionsHtml = "";
    private String lastScheduledSessionsHtml = "";
    private String lastMessagesHtml = "";

    /**
     * A non-null message means it is already posted, which keeps the 10-second refresh from
     * posting a duplicate.
     */
    private SystemStatusMessage airplaneModeSysStatusMessage;
    private SystemStatusMessage noNetWorkSysStatusMessage;
    private SystemStatusMessage ConnectToWifiSysStatusMessage;

    /**
     * URLs of category images this screen queued for download; DownloadLibraryUpdate refreshes
     * only for URLs in this list.
     */
    private ArrayList<String> mImgDls = new ArrayList<String>();

    public void alertNoWifiOnStart() { }

    @Override
    protected void onPause()
    {
        // Everything registered in onResume is released here, because the receiver, timers and
        // library registration must not outlive the visible screen. Android throws if a receiver
        // is unregistered without a matching registration, so this must stay paired with onResume.
        super.onPause();

        // Stop listening for alert broadcasts
        unregisterReceiver(receiver);

        TimerStop();
        ShortTimerStop();

        DownloadLibrary il1 = App.data().getDownloadLibraryManager().getImageLibrary();
        il1.UnRegister(this);

        AlertDataMgr am1 = App.data().getBackgroundMgr().getAlertDataManager();
        AlertDbData   ad1 = am1.getAlertDbData();
        ad1.deleteObserver(this);
        // Switches the alert manager to its slow update mode while the home screen is hidden;
        // onResume switches it back to fast.
        am1.setUpdateSlow();

    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Get a alert item
        AlertDataMgr am = App.data().getBackgroundMgr().getAlertDataManager();
        AlertDbData  ad = am.getAlertDbData();

        // Setup runs before the observer is added and the manager is started, so the first change
        // notification finds the alert data ready.
        ad.Setup();

        // Register with our manager
        ad.addObserver(this);

        // This will kick start the alert data update activity
        am.run();

    }

    public void systemStatusNoNetwork() {

        // Returns early when the message is already posted; clearSystemStatusMessage resets the
        // field so a later outage can post it again.
        if (noNetWorkSysStatusMessage != null)
            return;

        LogUtil.d(TAG, "SSM: Creating no network message");
        // Posted under the "network" source, so clearing that source removes it together with the
        // other two connectivity messages.
        noNetWorkSysStatusMessage = new SystemStatusMessage("network",
                "Network unavailable - cannot update",
                5,
                "#de1623", "nowifi", "urn:norbera:all:custom:id:statushelp#internetoffline");

        App.getSystemStatusManager().addMessage(noNetWorkSysStatusMessage);

    }

    public void systemStatusAirplaneMode() {

        if (airplaneModeSysStatusMessage != null)
            return;

        LogUtil.d(TAG, "SSM: Creating airplane mode message");
        airplaneModeSysStatusMessage = new SystemStatusMessage("network",
                "Airplane mode - cannot update",
                5,
                "#de1623", "airplane", "urn:norbera:all:system:wifisettings:");

        App.getSystemStatusManager().addMessage(airplaneModeSysStatusMessage);

    }

    public void systemStatusConnectToWifi() {

        if (ConnectToWifiSysStatusMessage != null)
            return;

        LogUtil.d(TAG, "SSM: Creating No WiFi, Minimize Cell message");
        ConnectToWifiSysStatusMessage = new SystemStatusMessage("network",
                "Connect to WiFi for updates",
                5,
                "#de1623", "alert", "urn:norbera:all:custom:id:statushelp#connecttowifi");

        App.getSystemStatusManager().addMessage(ConnectToWifiSysStatusMessage);
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // Setup our alert receiver
        IntentFilter alertFilter = new IntentFilter("com.norbera.AlertDataMgr.ALERT_UPDATE");
        // On Android 13 and later the receiver is registered as not exported. Older versions
        // instead require the app-private permission string, so only senders holding it can
        // deliver the alert broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, alertFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, alertFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        // The first resume only reports connectivity, because the page is not loaded yet and
        // PageFinished will run UpdateFeeds. Later resumes refresh the sections straight away.
        if(bFirstLoad)
        {
            if(!ConnectivityUtil.isOnline())
            {
                if(ConnectivityUtil.airplaneMode())
                    systemStatusAirplaneMode();
                else
                {
                    systemStatusNoNetwork();
                }
            }
            else if(!ConnectivityUtil.onWifiData() && !SettingsHelper.getUpdateOverCellData())
            {
                systemStatusConnectToWifi();
            }
            bFirstLoad = false;
        }
        else
        {
            UpdateFeeds();
        }

        // Observe the alert data
        AlertDataMgr am = App.data().getBackgroundMgr().getAlertDataManager();
        AlertDbData  ad = am.getAlertDbData();
        ad.addObserver(this);

        // Fast alert updates stay on only between onResume and onPause.
        am.setUpdateFast();

        // Register with the download image library
        DownloadLibrary il = App.data().getDownloadLibraryManager().getImageLibrary();
        il.Register(this);

        // The first long tick fires after getQueryRate() used directly as milliseconds, while
        // mUpdateTimeTask reschedules later ticks at getQueryRate() seconds. The short timer
        // repeats every 10 000 ms.
        TimerStart(App.data().getQueryRate());
        ShortTimerStart(SHORT_REFRESH_RATE_MS);

        EPUtility.PromptToRateApp(this);
    }

    private void clearSystemStatusMessage()
    {
        // Nulls each posted message field so the matching systemStatus method can post again, then
        // removes every message from the "network" source in one call.
        if (airplaneModeSysStatusMessage != null || noNetWorkSysStatusMessage != null || ConnectToWifiSysStatusMessage != null) {
            if (airplaneModeSysStatusMessage != null) {
                airplaneModeSysStatusMessage = null;
            }

            if (noNetWorkSysStatusMessage != null) {
                noNetWorkSysStatusMessage = null;
            }

            if (ConnectToWifiSysStatusMessage != null) {
                ConnectToWifiSysStatusMessage = null;
            }

            LogUtil.d(TAG, "SSM: Clearing network system status message(s)");
            App.getSystemStatusManager().clearMessageFromSource("network");
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs when the alert manager broadcasts an update: it rebuilds alert sections and pushes
        // them, then drops any network status messages.
        @Override public void onReceive(Context c, Intent i) {

            UpdateAlerts();
            // remove system status message
            LogUtil.d(TAG, "SSM: Clearing network system status message(s)");
            App.getSystemStatusManager().clearMessageFromSource("network");
        }
    };

    private Runnable mUpdateShortTimeTask = new Runnable() {
        public void run() {

            // Reschedules itself after each run, so the 10-second refresh continues until
            // ShortTimerStop removes the callback.
            ShortTimerUpdate();
            ShortTimerStart(SHORT_REFRESH_RATE_MS);

        }
    };

    public void ShortTimerUpdate()
    {
        UpdateFeeds();
    }

    void ShortTimerStart(int delay)
    {
        // Add timer to handler
        mHandler.removeCallbacks(mUpdateShortTimeTask);
        mHandler.postDelayed(mUpdateShortTimeTask, delay);
    }

    void ShortTimerStop()
    {
        // Remove timer from the handler
        mHandler.removeCallbacks(mUpdateShortTimeTask);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // The interval is read again on every tick, so a changed query rate applies from the
            // next cycle; a rate of 60 reschedules after 60 * 1000 = 60 000 ms.
            TimerUpdate();

            // Go off and re-schedule the timer update function to be run again some time in the future

            int seconds = App.data().getQueryRate();
            // Removes any pending copy before posting this one, so only one long tick is ever
            // queued.
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(this, seconds * 1000);

        }
    };

    public void TimerUpdate()
    {
        LogUtil.i(TAG, "Timer Update Has Occurred");

        // Regenerate these the next time the page loads
        lastAlertsHtml = "";
        bAlertBannersHtmlReload = true;
        lastUpcomingSessionsHtml = "";
        lastScheduledSessionsHtml = "";
        lastMessagesHtml = "";

        UpdateAlerts();
    }

    void TimerStart(int delay)
    {
        // Add timer to handler
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, delay);
    }

    void TimerStop()
    {
        // Remove timer from the handler
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    public AlertDbData GetAlertData()
    {
        return App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData();
    }

    void  RunJavascript(WebView webview,String script)
    {
        // Hands the script to the web view's launch interface, which runs it on the UI thread.
        mWebView.launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(script));
    }

    void UpdateFeeds() {

        // Rebuilds upcomingSessions and myScheduledSessions first, so the comparisons below use
        // fresh HTML.
        GetUpcomingAndScheduledSessionsAsHtml();

        // Apostrophes become &#39; and newlines are dropped, so the fragment fits inside a
        // single-quoted JavaScript string literal. For example, "It's" becomes "It&#39;s" and does
        // not end the literal early. Fragments that are already escaped pass through unchanged,
        // because &#39; contains no apostrophe.
        String newAlertsHtml = "$('#ALERTS').html('" + alertsHtml.replace("'", "&#39;").replace("\n", "") + "');";
        boolean bIsSame = newAlertsHtml.equals(lastAlertsHtml);

        // Set when any section is sent, so that the page's Initialize() runs once after all of the
        // changes.
        boolean bInitialize = false;

        if (!bIsSame) {
            lastAlertsHtml = newAlertsHtml;
            RunJavascript(mWebView, newAlertsHtml);
            bInitialize = true;
        }

        // A banner is sent only when its HTML differs from the last one sent and the reload flag
        // is set. So at most one banner change reaches the page, and counts as viewed, per
        // query-rate period.
        if (alertBannersHtml != null) {
            String newAlertBannersHtml = "$('#ALERT_BANNERS').html('" + alertBannersHtml.replace("'", "&#39;").replace("\n", "") + "');";
            boolean bIsBannerSame = newAlertBannersHtml.equals(lastAlertBannersHtml);

            // Increment view count when our html is different and we should use it (reload set)
            if (!bIsBannerSame && bAlertBannersHtmlReload) {

                // Reset our boolean
                bAlertBannersHtmlReload = false;

                // Update count of loading banners
                if (!newAlertBannersHtml.equals(lastAlertBannersHtml)) {
                    AlertDataMgr am = App.data().getBackgroundMgr().getAlertDataManager();
                    AlertDbData ad = am.getAlertDbData();
                    // Each new banner set shown counts as one view in the alert data.
                    ad.IncrementAlertBannersViewed();
                }

                lastAlertBannersHtml = newAlertBannersHtml;
                RunJavascript(mWebView, newAlertBannersHtml);

                bInitialize = true;
            }
        }

        // Upcoming Sessions
        String newUpcomingSessionsHtml = "$('#UPCOMING_SESSIONS').html('" + upcomingSessions.replace("'", "&#39;").replace("\n", "") + "');";

        if (!newUpcomingSessionsHtml.equals(lastUpcomingSessionsHtml)) {
            lastUpcomingSessionsHtml = newUpcomingSessionsHtml;
            RunJavascript(mWebView, newUpcomingSessionsHtml);
            bInitialize = true;
        }

        // Scheduled Sessions
        String newScheduledSessionsHtml = "$('#SCHEDULED_SESSIONS').html('" + myScheduledSessions.replace("'", "&#39;").replace("\n", "") + "');";

        if (!newScheduledSessionsHtml.equals(lastScheduledSessionsHtml)) {
            lastScheduledSessionsHtml = newScheduledSessionsHtml;
            RunJavascript(mWebView, newScheduledSessionsHtml);
            bInitialize = true;
        }

        // Messages
        String newMessagesHtml = "$('#MESSAGES').html('" + GetMessagesAsHtml().replace("'", "&#39;").replace("\n", "") + "');";

        if (!newMessagesHtml.equals(lastMessagesHtml)) {
            lastMessagesHtml = newMessagesHtml;
            RunJavascript(mWebView, newMessagesHtml);
            bInitialize = true;
        }

        // Connectivity is checked again on every refresh. Offline posts the airplane or no-network
        // message. Online first clears all network messages and then posts the WiFi hint if cell
        // updates are not allowed.
        if (!ConnectivityUtil.isOnline()) {
            if (ConnectivityUtil.airplaneMode()) {
                systemStatusAirplaneMode();
            } else {
                systemStatusNoNetwork();
            }
        } else {
            clearSystemStatusMessage();
            if (!ConnectivityUtil.onWifiData() && !SettingsHelper.getUpdateOverCellData()) {
                systemStatusConnectToWifi();
            }

        }

        // Initialize() is a function the page itself must define; it is called only when at least
        // one section was replaced.
        if (bInitialize && mWebView != null) {
            LogUtil.i(TAG, "Initialize");
            RunJavascript(mWebView, "Initialize()");
        }
    }

    public String GetAlertsAsHtml() {
		
		AlertDataMgr am = App.data().getBackgroundMgr().getAlertDataManager();
		AlertDbData  ad = am.getAlertDbData();
		
        // Should be done in activity his start
        if(bFirstLoadAlertDbData)
        {
            ad.Setup();
            ad.NotifyObservers();
            bFirstLoadAlertDbData = false;
        }
		
        // Reads the alert list through GetAlertData, which returns the same AlertDbData as the
        // local variable above.
        String alerts = GetAlertData().GetAlertItemsAsHtmlFragment();
        return alerts;
    }

    public String GetAlertBannersAsHtml() {

        AlertDataMgr alertDataManager = App.data().getBackgroundMgr().getAlertDataManager();
        AlertDbData  alertDbData = alertDataManager.getAlertDbData();

        // Should be done in activity his start
        if (bFirstLoadAlertDbData) {
            alertDbData.Setup();
            alertDbData.NotifyObservers();
            bFirstLoadAlertDbData = false;
        }

        // Banner images come from the image library
        DownloadLibrary downloadLibrary = App.data().getDownloadLibraryManager().getImageLibrary();

        // The image library is passed in so banner HTML can refer to downloaded images.
        String allBanners = GetAlertData().GetAlertBannersAsHtmlFragment(downloadLibrary);

        return allBanners;
    }

    public void GetUpcomingAndScheduledSessionsAsHtml() {

        upcomingSessions = "";
        myScheduledSessions = "";

        // Uses the conference time zone for both today's date and the current minute, so a
        // session's date and times are compared in the event's local time.
        String todayDate = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

        int nowMin = EPTime.GetMinuteOfDay(EPTime.LOC_CONF);
        String nowHrs_Mins = EPUtility.TsiTo24HourTime(String.valueOf(nowMin));
        String loadTimeHrs_Mins = nowHrs_Mins;

        // Search window ends 15 minutes from now
        String completeTime = EPUtility.TsiTo24HourTime(String.valueOf(nowMin + 15));

        // Get our session/category tables respectively
        AgendaTable tAgenda = (AgendaTable) App.data().getTable("agenda");
        CategoriesTable tCats =  (CategoriesTable) App.data().getTable("categories");

        // Both defines must match exactly, so "true" turns on subsessions and "Title" turns on
        // title ordering; any other value, including different casing, leaves them off.
        boolean bShowSubsessions = App.data().getDefine("EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS").equals("true");
        boolean bOrderByTitle = App.data().getDefine("EP_SUBSESSION_ORDERING").equals("Title");

        // Defines
        final int maxupcoming = 10;

        ArrayList<String> arrayList = new ArrayList<String>(30);
        tAgenda.SearchTimeFromIdsExcludeSubMatchingParentStart(todayDate, loadTimeHrs_Mins, completeTime,
        bShowSubsessions, bOrderByTitle,
        arrayList, false);

        // clearOverrideSelectorSet is called only when subsessions are not shown in upcoming
        // sessions.
        if(!App.data().getDefine("EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS").equals("true")) {
            tAgenda.clearOverrideSelectorSet();
        }

        boolean headerWritten = false;
        boolean upcomingheaderWritten = false;
        // At most the first 10 ids are looked at, and ids skipped below still count toward that
        // limit.
        for(int n = 0;n < arrayList.size() && n < maxupcoming;n++ )
        {
            AgendaData a = new AgendaData();

            // Need color and image from category.
            String color = "";
            String iconName = "";
            String categoryTitle = "";

            // Define for subsession String
            String subsessionName = App.data().getDefine("EP_SUBSESSION_TITLE");

            String id = arrayList.get(n);
            // Ids the agenda table cannot resolve are skipped.
            if(tAgenda == null || tAgenda.GetTableData(id, a) == false)
                continue;

            // Check for sessions within 15 minutes of the start of a session
            String date = a.GetDate();
            int start = a.GetStartInt();
            int stop  = a.GetStopInt();
            // Parsed on every item; a missing or non-numeric define makes Integer.valueOf throw
            // NumberFormatException.
            int eptie_imminentScheduledMins = Integer.valueOf(App.data().getDefine("EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE"));

            // Only sessions dated today in conference time produce HTML.
            if(todayDate.equals(date))
            {
                String category = a.GetCategory();

                // Category
                if(category != null && category.length() > 0) {

                    CategoriesData c = new CategoriesData();
                    if(tCats.GetTableData(category,c))
                    {
                        categoryTitle = c.GetTitle();

                        color = c.GetColor();
                        // Adds the '#' that CSS needs, so "de1623" becomes "#de1623"; a value that
                        // already has one is kept as is.
                        if(!color.contains("#"))
                            color = "#" + color;

                        String path = c.GetImage();
                        categoryTitle = c.GetTitle();

                        // A resource URN with exactly one parameter gives the icon name. An HTTP
                        // image that is not local yet is queued for download, and its URL goes
                        // into mImgDls so the finished download refreshes the page.
                        if (EPUtility.IsURN(path)) {
                            ArrayList<String> params_out = new ArrayList<String>();
                            if (EPUtility.ParseURN(path, "file", "res", params_out) && params_out.size() == 1) {
                                iconName = params_out.get(0);
                            }
                        } else if (EPUtility.IsHTTP(path)) {
                            DownloadLibrary il = App.data().getDownloadLibraryManager().getImageLibrary();
                            DownloadLibraryItem item = il.GetItem(path);
                            if (item != null && item.Local()) {
                                String filePath = item.GetFilePath();
                            } else {
                                boolean b = il.AddItem(path);
                                if (b) {
                                    il.Register(this);
                                    mImgDls.add(path);
                                    LogUtil.e(TAG, "Add to waiting for image list: " + path);

                                } else {
                                    LogUtil.e(TAG, "Unable to download event image " + path);
                                }
                            }
                        }
                    }
                }// Category

                // Upcoming shows a session from 15 minutes before its start until 5 minutes after
                // its end, in the same units as nowMin. For example, with start 600 and stop 660
                // it shows for nowMin 585 through 664.
                if(nowMin >= (start - 15) && nowMin < (stop + 5))
                {
                    // header
                    if(!upcomingheaderWritten)
                    {
                        // The wrapper div is opened only before the first matching session and
                        // closed after the loop, so no sessions means an empty string.
                        upcomingSessions += "<div class=\"home_sessions\">";
                        upcomingheaderWritten = true;
                    }

                    String dateTime = "";
                    if(a.GetStart().equals(""))
                    {
                        dateTime = EPUtility.GetLocalizedTime2(a.GetStart()) + "-" +
                                EPUtility.GetLocalizedTime2(a.GetStop()) + " " +
                                EPUtility.GetLocalizedShortDate2(a.GetDate());
                    }
                    else
                    {
                        dateTime = EPUtility.GetLocalizedTime2(a.GetStart()) + " " +
                                EPUtility.GetLocalizedShortDate2(a.GetDate());
                    }

                    // item
                    upcomingSessions += "<div class=\"home_session\" data-id=\"";
                    upcomingSessions += a.GetId();
                    upcomingSessions += "\" ";
                    // Tapping a session opens it through an agenda URN built from its id.
                    upcomingSessions += " onclick=\"window.location.href='urn:norbera:all:agenda:id:";
                    upcomingSessions += a.GetId();
                    upcomingSessions += "'\">";

                    // Subsessions, meaning items with a non-empty parent id, get an extra label
                    // taken from the EP_SUBSESSION_TITLE define.
                    if(!a.GetParentId().equals("")) {
                        upcomingSessions += "<div class=\"sub-session\">";
                        upcomingSessions += subsessionName;
                        upcomingSessions += "</div>";
                    }

                    upcomingSessions += "<div class=\"category_label\" " +
                                    "style=\"background-color:";
                    upcomingSessions += color;

                    // Text color isn't used.

                    upcomingSessions += ";\">";
                    upcomingSessions += categoryTitle;
                    upcomingSessions += "</div>";

                    upcomingSessions += "<div style=\"clear:both;\"></div>";

                    upcomingSessions += "<div class=\"home_session_title\">";
                    upcomingSessions += a.GetTitle();
                    upcomingSessions += "</div>";
                    upcomingSessions += "<div class=\"home_session_date_time\">";
                    upcomingSessions += dateTime;
                    upcomingSessions += "</div>";

                    upcomingSessions += "<div class=\"home_session_location\">";
                    // With SESSION_CELL_SPEAKER set to "true" the cell lists the session's
                    // speakers; otherwise it shows the location.
                    if (App.data().getDefine("SESSION_CELL_SPEAKER").equals("true"))
                    {
                        SpeakerTable tSpeaker = (SpeakerTable) App.data().getTable("speakers");
                        upcomingSessions += tSpeaker.GetSpeakersStringForSession(a);
                    }
                    else
                    {
                        upcomingSessions += a.GetLocation();
                    }

                    upcomingSessions += "</div>";

                    // end item
                    upcomingSessions += "</div>";
                }

                // The scheduled list uses a narrower window: from
                // EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE minutes before start up to, but not
                // including, stop. With a define of 10 and start 600, that is nowMin 590 through
                // stop - 1.
                if (!(nowMin >= (start - eptie_imminentScheduledMins) && nowMin < stop))
                {
                    continue;
                }

                // check for scheduled session
                if(App.data().getUserProfile().ItemExists("agenda", "schedule", a.GetId()))
                {
                    if(!headerWritten)
                    {
                        myScheduledSessions += "<div class=\"home_schedule\">";
                        headerWritten = true;
                    }

                    String dateTime = "";
                    if(a.GetStart().equals(""))
                    {
                        dateTime = EPUtility.GetLocalizedTime2(a.GetStart()) + "-" +
                                EPUtility.GetLocalizedTime2(a.GetStop()) + " " +
                                EPUtility.GetLocalizedShortDate2(a.GetDate());
                    }
                    else
                    {
                        dateTime = EPUtility.GetLocalizedTime2(a.GetStart()) + " " +
                                EPUtility.GetLocalizedShortDate2(a.GetDate());
                    }

                    // item
                    myScheduledSessions += "<div class=\"home_schedule_item\" data-id=\"";
                    myScheduledSessions += a.GetId();
                    myScheduledSessions += "\" data-parent=\"";
                    // Unlike upcoming items, scheduled items also carry their parent id as a data
                    // attribute.
                    myScheduledSessions += a.GetParentId();
                    myScheduledSessions += "\" onclick=\"window.location.href='urn:norbera:all:agenda:id:";
                    myScheduledSessions += a.GetId();
                    myScheduledSessions += "'\">";

                    if(!a.GetParentId().equals("")) {
                        myScheduledSessions += "<div class=\"sub-session\">";
                        myScheduledSessions += subsessionName;
                        myScheduledSessions += "</div>";
                    }

                    myScheduledSessions += "<div class=\"category_label\" " +
                            "style=\"background-color:";
                    myScheduledSessions += color;
                    myScheduledSessions += ";\">";
                    myScheduledSessions += categoryTitle;
                    myScheduledSessions += "</div>";

                    myScheduledSessions += "<div style=\"clear:both;\"></div>";

                    myScheduledSessions += "<div class=\"home_schedule_item_title\">";
                    myScheduledSessions += a.GetTitle();
                    myScheduledSessions += "</div>";
                    myScheduledSessions += "<div class=\"home_schedule_item_date_time\">";
                    myScheduledSessions += dateTime;
                    myScheduledSessions += "</div>";

                    // could be speakers instead
                    myScheduledSessions += "<div class=\"home_schedule_item_location\">";
                    myScheduledSessions += a.GetLocation();
                    myScheduledSessions += "</div>";

                    // end item
                    myScheduledSessions += "</div>";
                }
            }
        }

        // footers
        if(upcomingheaderWritten)
            upcomingSessions += "</div>";

        if(headerWritten)
            myScheduledSessions += "</div>";
    }

    String GetMessagesAsHtml()
    {
        // Counts distinct message senders. One unblocked sender gives a link straight to that
        // conversation. Several senders give a count of the unblocked ones with a link to new
        // messages. No senders clears inbox notifications. A single blocked sender, or several all
        // blocked, gives an empty string.
        String messages = "";

        ArrayList<String> ids = new ArrayList<String>();
        UserProfile profile = App.data().getUserProfile();
        // Collects distinct sender ids from the profile's message entries into ids.
        profile.GetDistinctFieldArrayFromTypeAndPerm("message", "from", "nfrom", ids);

        if(ids.size() == 1)
        {
            if (!UserProfileHelper.isUserBlocked(profile, ids.get(0)))
            {
                UserData user = new UserData();
                profile.GetUserDataFromId(ids.get(0), user);
                messages += "<div class=\"message\" onclick=\"window.location.href=";
                messages += "'urn:norbera:all:messaging:id:";
                messages += user.GetId();
                messages += "'\">";
                // The labels come from EPLocal string tables, by numeric key.
                messages += EPLocal.getString(277);
                messages += "</div>";
            }
        }
        else if(ids.size() > 1)
        {
            int count = 0;
            for (String senderId : ids)
            {
                if (!UserProfileHelper.isUserBlocked(profile, senderId))
                {
                   count++;
                }
            }

            if (count > 0)
            {
                messages += "<div class=\"message\" onclick=\"window.location.href=";
                messages += "'urn:norbera:all:network:prefilter:newmsg'\">";
                // For example, three senders with one blocked shows "2" followed by the localized
                // label.
                messages += count;
                messages += " ";
                messages += EPLocal.getString(278);
                messages += "</div>";
            }
        }
        else
        {
            App.data().getBackgroundMgr().getMessageNotificationMgr().ClearInboxNotifications();
        }

        return messages;
    }

    public String GetEmailNotesAsHtml()
    {
        String emailNotes = "";

        // check for end of show
        String closeDate = App.data().getDefine("EP_STOP_DATE");
        String currentDate = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

        // Shown only on the day that equals EP_STOP_DATE. The check is a plain string comparison,
        // so the define must be written exactly as EPTime formats today's date.
        if(closeDate.equals(currentDate))
        {
            emailNotes = "<div class='email_notes'>";
            emailNotes += "<a href='urn:norbera:all:favorites::'>";
            emailNotes += EPLocal.getString(37);
            emailNotes += "</a>";
            emailNotes += "</div>";
        }

        return emailNotes;
    }

    @Override
    public void PageFinished(WebView view, String url) {

        // Runs the base handling first, then sends the dynamic sections so the loaded page gets
        // current data.
        super.PageFinished(view, url);

        // Refresh the dynamic sections now that the page has loaded
        UpdateFeeds();

    }

    @Override
    protected String DoStringReplacements(String content, boolean bRemoveCommands) {

        // Clear our arrays from the previous instance
        mOrigStrings.clear();
        mReplStrings.clear();

        // Do the base string replace without applying the replacements
        String out = super.DoStringReplacements(content, false);

        // Get the information to insert
        GetUpcomingAndScheduledSessionsAsHtml();

        alertsHtml = GetAlertsAsHtml().replace("'", "&#39;").replace("\n", "");
        // Each section is wrapped in a div whose id matches the jQuery selector UpdateFeeds uses
        // later, so later updates replace the contents of these divs.
        String alertsDiv = "<div id=\"ALERTS\">" + alertsHtml;
        alertsDiv += "</div>";

        alertBannersHtml = GetAlertBannersAsHtml().replace("'", "&#39;").replace("\n", "");
        String alertBannersDiv = "<div id=\"ALERT_BANNERS\">" + alertBannersHtml;
        alertBannersDiv += "</div>";

        String upcomingSessionsDiv = "<div id=\"UPCOMING_SESSIONS\">" + upcomingSessions.replace("'", "&#39;").replace("\n", "");
        upcomingSessionsDiv += "</div>";

        String scheduledSessionsDiv = "<div id=\"SCHEDULED_SESSIONS\">" + myScheduledSessions.replace("'", "&#39;").replace("\n", "");
        scheduledSessionsDiv += "</div>";

        String messageSessions = "<div id=\"MESSAGES\">" + GetMessagesAsHtml().replace("'", "&#39;").replace("\n", "");
        messageSessions += "</div>";

        // Add our dynamic sections in their place
        mOrigStrings.add("##ALERTS##");
        mReplStrings.add(alertsDiv);

        mOrigStrings.add("##ALERT_BANNERS##");
        mReplStrings.add(alertBannersDiv);

        mOrigStrings.add("##UPCOMING_SESSIONS##");
        mReplStrings.add(upcomingSessionsDiv);

        mOrigStrings.add("##SCHEDULED_SESSIONS##");
        mReplStrings.add(scheduledSessionsDiv);

        mOrigStrings.add("##MESSAGES##");
        mReplStrings.add(messageSessions);

        mOrigStrings.add("##EMAIL_NOTES##");
        mReplStrings.add(GetEmailNotesAsHtml());

        // Apply the replacements only when requested
        if (bRemoveCommands) {
            // replaceEach handles all pairs in one pass, so text inserted for one placeholder is
            // not searched again for another.
            out = StringUtils.replaceEach(out, mOrigStrings.toArray(new String[0]), mReplStrings.toArray(new String[0]));
        }

        // Return what we have constructed
        return out;
    }

    void UpdateAlerts() {
        LogUtil.i(TAG, "UpdateAlerts");

        // Need to ask for an update right away
        AlertDataMgr am = App.data().getBackgroundMgr().getAlertDataManager();
        AlertDbData  ad = am.getAlertDbData();
        // Setup runs before the alert HTML is read, so the HTML comes from up-to-date alert data.
        ad.Setup();

        alertsHtml       = GetAlertsAsHtml().replace("'", "&#39;").replace("\n", "");
        alertBannersHtml = GetAlertBannersAsHtml().replace("'", "&#39;").replace("\n", "");

        // Sends only the sections that actually changed, so repeated alert notifications cost
        // little on the page.
        UpdateFeeds();
    }

    @Override
    public void update(Observable o, Object arg) {

        // Any notification from an observed object clears the airplane and no-network messages,
        // but not the WiFi hint. The fields are then reset so those messages can be posted again.
        super.update(o, arg);

        if (airplaneModeSysStatusMessage != null || noNetWorkSysStatusMessage != null) {
            clearSystemStatusMessage();
            airplaneModeSysStatusMessage = null;
            noNetWorkSysStatusMessage = null;
        }

        // Only the alert data triggers a rebuild here; other observed objects are left to the base
        // class.
        if (o instanceof AlertDbData) {
            LogUtil.i(TAG, "update: AlertDbData");
            UpdateAlerts();
        }
    }

    @Override
    public void DownloadLibraryUpdate(String url)
    {
        LogUtil.i(TAG, "DownloadLibraryUpdate: " + url);
        // Only images this screen queued cause a refresh. Removing the URL means a later update
        // for the same URL is ignored unless it is queued again.
        if (mImgDls.contains(url))
        {
            mImgDls.remove(url);

            LogUtil.i(TAG, "DownloadLibraryUpdate: Update Alerts: " + url);
            UpdateAlerts();
        }
    }

    /**
     * Failures, progress and error callbacks are ignored, so an image that never arrives stays in
     * mImgDls and causes no refresh.
     */
    @Override
    public void DownloadLibraryUpdateFailed(String url, boolean fatalError)
    {

    }

    @Override
    public void DownloadLibraryUpdatePercent(String s, int i)
    {

    }

    @Override
    public void DownloadLibraryFileNotFoundError(String s)
    {

    }

    @Override
    public void DownloadLibraryPermissionError(String s)
    {

    }

    @Override
    public void DownloadLibraryAuthenticationError(String s)
    {

    }

    @Override
    public void onManifestCorruptDownloadEvent(ManifestUpdateHandler.ManifestCorruptDownloadEvent e) {}

    @Override
    public void onManifestInsufficientMemory(ManifestUpdateHandler.ManifestInsufficientMemoryEvent event) {}


}
