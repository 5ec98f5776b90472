package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.norbera.common.Activity.AttendeeListActivity;
import com.norbera.common.Activity.ContactListActivity;
import com.norbera.common.Activity.CreditListActivity;
import com.norbera.common.Activity.EventFindActivity;
import com.norbera.common.Activity.NorbeRaActivity;
import com.norbera.common.Activity.ExhibitorListActivity;
import com.norbera.common.Activity.FavoriteListActivity;
import com.norbera.common.Activity.HistoryListActivity;
import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.MediaListActivity;
import com.norbera.common.Activity.OverlayActivity;
import com.norbera.common.Activity.SSOWebViewActivity;
import com.norbera.common.Activity.SearchListActivity;
import com.norbera.common.Activity.SessionDayTimeListActivity;
import com.norbera.common.Activity.SessionNearMeListActivity;
import com.norbera.common.Activity.SessionNowListActivity;
import com.norbera.common.Activity.SessionOnDemandListActivity;
import com.norbera.common.Activity.SessionTabListActivity;
import com.norbera.common.Activity.SessionUpcomingListActivity;
import com.norbera.common.Activity.SpeakerListActivity;
import com.norbera.common.Activity.SplashActivity;
import com.norbera.common.Activity.URNActivity;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.LayoutData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.MemberData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActivity;
import com.norbera.common.Defines.DefinesActivityList;
import com.norbera.common.Journal.IssueActivity;
import com.norbera.common.Journal.JournalActivity;
import com.norbera.common.Journal.JournalManager;
import com.norbera.common.Manager.EmbargoMgr;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.AlertTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.LayoutTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.MemberTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Table.VenuesTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.unittest.UnitTestActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NorbeRaLaunchFactory {
    private static final String TAG = "NorbeRaLaunchFact";
    /**
     * Private constructor keeps the class from being instantiated; every member is static and is
     * called as NorbeRaLaunchFactory.X from anywhere in the app.
     */
    private NorbeRaLaunchFactory(){}

    /**
     * Package name passed to EPUtility.isApplicationEnabled and set on the custom-tab intent in
     * LaunchURN's view:hybrid branch, so that tab opens only in this browser package and never in
     * another installed browser.
     */
    public final static String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * Process-wide values shared by every caller, written by SetLaunchHashCodes and reset to empty
     * strings by ClearLaunchHashCodes. LaunchMediaItem passes CURRENTID to
     * EPUtility.ModifyURLWithHashCodesPlusID when it rewrites a media URL, so the value set here
     * changes which URL a later launch opens.
     */
    private static String CURRENTID = "", IDTYPE = "", CONFID = "", USERNAME = "";

    /**
     * Stores identity in the field named by currentid, compared case-sensitively:
     * SetLaunchHashCodes("CONFID", "42") sets CONFID to "42", while a key such as "confid" or any
     * unknown name is ignored without error. A null currentid throws NullPointerException from
     * equals; a null identity is stored as given.
     */
    public static void SetLaunchHashCodes(String currentid, String identity) {
        if(currentid.equals("CURRENTID"))
            CURRENTID = identity;
        else if(currentid.equals("IDTYPE"))
            IDTYPE = identity;
        else if(currentid.equals("CONFID"))
            CONFID = identity;
        else if(currentid.equals("USERNAME"))
            USERNAME = identity;
    }

    /**
     * Puts all four fields back to the empty strings they start with, so a following
     * LaunchMediaItem substitutes an empty CURRENTID into media URLs.
     */
    public static void ClearLaunchHashCodes() {
        CURRENTID = "";
        IDTYPE = "";
        CONFID = "";
        USERNAME = "";
    }


    /**
     * Builds the search list through createSearchListIntent and starts it with request code 0, the
     * code most launches here use, so the caller's onActivityResult cannot tell them apart by code
     * alone.
     */
    public static void launchGlobalSearchActivity(Activity activity, String searchTerm){
        Intent searchListIntent = createSearchListIntent(activity, searchTerm);
        activity.startActivityForResult(searchListIntent, 0);

    }

    /**
     * The term travels under the 'search' extra. CreateIntent calls this with an empty term for
     * search URNs, while LaunchURN uses launchSearchActivity, which passes the URN under 'url'
     * instead.
     */
    public static Intent createSearchListIntent(Context context, String searchTerm) {
        Intent intent = new Intent(context, SearchListActivity.class);
        intent.putExtra("search", searchTerm);
        return intent;
    }

    /**
     * Decides whether a login page must be shown and reports it through result[0], which is set to
     * true only when a page was started and is otherwise left as the caller set it; the array
     * needs at least one element. Nothing happens offline or unless the EP_USERPROFILE_ENABLED
     * define is exactly "true". The user's earlier answer lives in the profile item
     * system/uplogin/kickoff.
     */
    public static void LaunchUserProfileLogin(Activity activity, boolean [] result) {
        int laterCount;

        if(!ConnectivityUtil.isOnline())
            return;

        if(!App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true"))
            return;

        UserProfile userProfile = App.data().getUserProfile();

        // With external auth the login page is shown on every call until kickoff holds "nothanks";
        // the later counter further down is never consulted on this path, and the method returns
        // here whether or not a page was started.
        if(App.data().getDefine("EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true")) {

            UserProfileItem item = userProfile.GetItem("system", "uplogin", "kickoff");
            boolean bAlreadyAsked = item != null && item.GetVal().equals("nothanks");

            if(!bAlreadyAsked ) {
                LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "");
                result[0] = true;
            }
            return;
        }

        // In the standard flow a missing kickoff item, or one with an empty value, means no choice
        // was ever made, so the kickoff page is shown and the method stops there.
        UserProfileItem item = userProfile.GetItem("system", "uplogin", "kickoff");
        boolean loginSelectionMade = item != null && !item.GetVal().equals("");

        if(!loginSelectionMade) {
            LaunchWebActivity(activity, "urn:norbera:all:webview:link:login_kickoff.html");
            result[0] = true;
            return;
        }

        // "nothanks" ends the check for good. Values other than "nothanks" and "later" reach the
        // end of the method without showing a page or touching the counter.
        if(item.GetVal().equals("nothanks"))
            return;
        else if(item.GetVal().equals("later")) {
            // "later" defers the prompt: the later_cnt item counts deferred calls, and the kickoff
            // page comes back once the count passes 5. Trace: stored "5" becomes 6, 6 > 5, the
            // page starts, result[0] is set and "0" is stored; stored "2" only becomes "3" and
            // nothing is shown.
            laterCount = 0;

            item = userProfile.GetItem("system", "uplogin", "later_cnt");
            if(item != null) {
                if(!item.GetVal().equals("")) {
                    // A stored value that is not a decimal integer makes Integer.parseInt throw
                    // NumberFormatException out of this method before anything is written back.
                    laterCount = Integer.parseInt(item.GetVal());
                    laterCount++;

                    if( laterCount > 5 ) {
                        LaunchWebActivity(activity, "urn:norbera:all:webview:link:login_kickoff.html");
                        result[0] = true;
                        laterCount = 0;
                    }

                    // The new count is written back on every deferred call as a decimal string,
                    // with the same permission arguments as the "0" stored when the counter is
                    // first created.
                    String data = "";
                    data += laterCount;
                    userProfile.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", data);
                } else {
                    userProfile.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
                }
            } else {
                // A missing counter item is logged as an error and created with "0"; no page is
                // shown on this call.
                LogUtil.e(TAG, "LaunchUserProfileLogin: Unable to get UserProfileData");
                userProfile.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
            }
            return;
        }
    }

    /**
     * Copies each argument unchanged into its own DateTimeActivity extra plus define=true. Nothing
     * is validated or parsed here, so callers fix the date and time formats. editing travels as a
     * boolean; CreateAddMeetingIntent always sends false.
     */
    public static Intent CreateDateTimeIntent(Context context, String date, String startDate, String stopDate, String start, String stop, String title, String loc, String notes, boolean editing) {
        Intent intent = new Intent(context, DateTimeActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("date", date);
        intent.putExtra("startDate", startDate);
        intent.putExtra("stopDate", stopDate);
        intent.putExtra("start", start);
        intent.putExtra("stop", stop);
        intent.putExtra("meetingtitle", title);
        intent.putExtra("location", loc);
        intent.putExtra("notes", notes);
        intent.putExtra("editing", editing);
        return intent;

    }

    /**
     * Prefills a new meeting: date and startDate both take the EP_START_DATE define and stopDate
     * takes EP_STOP_DATE, while times and notes stay empty. Title and location come from an
     * exhibitor only when the URN parses as add_meeting:exhibitor_id with exactly one id that
     * exists in the exhibitors table. Any other URN still yields an intent, with empty title and
     * location, never null.
     */
    public static Intent CreateAddMeetingIntent(Context context, String urn) {

        String date = App.data().getDefine("EP_START_DATE");
        String startDate = App.data().getDefine("EP_START_DATE");
        String stopDate = App.data().getDefine("EP_STOP_DATE");
        String start="";
        String stop="";
        String title="";
        String loc="";
        String notes="";

        ArrayList<String> idList = new ArrayList<>();
        if(EPUtility.ParseURN(urn, "add_meeting", "exhibitor_id", idList)) {
            if(idList.size() == 1) {
                // A missing exhibitors table or an id not found in it leaves title and loc empty
                // instead of stopping the intent from being built.
                ExhibitorTable exhibitorTable = (ExhibitorTable)App.data().getTable("exhibitors");
                if(exhibitorTable != null) {
                    ExhibitorData exhibitorData = new ExhibitorData();
                    if(exhibitorTable.GetTableData(idList.get(0), exhibitorData)) {
                        title = exhibitorData.GetTitle();
                        loc = exhibitorData.GetLoc();
                    }
                }
            }
        }

        Intent intent = CreateDateTimeIntent(context, date, startDate, stopDate, start, stop, title, loc, notes, false);

        return intent;
    }

    /**
     * Starts the prefilled editor from the caller with request code 0 and reports true in every
     * case, because startActivityForResult gives this method no success signal.
     */
    public static boolean LaunchDateTimeActivity(Activity activity, String date, String startDate, String stopDate, String start, String stop, String title, String loc, String notes, boolean editing) {
        Intent intent = CreateDateTimeIntent(activity, date, startDate, stopDate, start, stop, title, loc, notes, editing);
        activity.startActivityForResult(intent, 0);

        return true;

    }

    /**
     * Entry point for add_meeting URNs from LaunchURN, which returns this method's result
     * directly.
     */
    public static boolean LaunchAddMeeting(Activity activity, String urn) {
        Intent intent = CreateAddMeetingIntent(activity, urn);
        activity.startActivityForResult(intent, 0);

        return true;
    }

    /**
     * Overload that keeps the caller's bPost, with no hint and replaceApostrophe false.
     */
    public static boolean launchSearchOverlay(Activity activity, String table, boolean bPost) {
        return launchSearchOverlay(activity, table, "", bPost, false);
    }

    /**
     * Plain overload: no hint, and bPost and replaceApostrophe both false.
     */
    public static boolean launchSearchOverlay(Activity activity, String table) {
        return launchSearchOverlay(activity, table, "", false, false);
    }

    /**
     * Starts SearchOverlayActivity for one table with request code 0. A null or empty hint leaves
     * the 'hint' key out entirely, so the overlay receives either a real hint or no key at all.
     */
    public static boolean launchSearchOverlay(Activity activity, String table, String hint, boolean bPost, boolean replaceApostrophe) {
        Intent intent = new Intent(activity, SearchOverlayActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "SearchOverlay");
        intent.putExtra("table", table);
        intent.putExtra("bPost", bPost);
        intent.putExtra("replaceApostrophe", replaceApostrophe);
        if(hint != null && !hint.equals(""))
            intent.putExtra("hint", hint);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Default overload: request code 0 and no record context.
     */
    public static boolean LaunchEPMessagingActivity(Activity activity, String userid) {
        return LaunchEPMessagingActivity(activity, userid, 0);
    }

    /**
     * Lets the caller choose the request code that comes back in onActivityResult; table and tid
     * are sent as empty strings through CreateEPMessagingIntent.
     */
    public static boolean LaunchEPMessagingActivity(Activity activity, String userid, int requestCode) {

        Intent intent = CreateEPMessagingIntent(activity, userid, "", "");

        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Carries a table name and record id along with the user id; started with request code 0.
     */
    public static boolean LaunchEPMessagingActivity(Activity activity, String userid, String table, String tid) {

        Intent intent = CreateEPMessagingIntent(activity, userid, table, tid);

        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Single builder for messaging intents, shared by the three LaunchEPMessagingActivity
     * overloads and CreateIntent's messaging:id branch. table and tid are copied exactly as given,
     * empty strings included.
     */
    public static Intent CreateEPMessagingIntent(Context context, String userid, String table, String tid) {
        Intent intent = new Intent(context, EPMessagingActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("userid", userid);
        intent.putExtra("table", table);
        intent.putExtra("tid", tid);
        intent.putExtra("activityName", "Messaging");

        return intent;
    }

    /**
     * Same extras layout as CreateEPMessagingIntent, but built inline for EPCommentingActivity
     * with activityName EPCommentingActivity, and started with request code 0.
     */
    public static boolean LaunchEPCommentingActivity(Activity activity, String userid, String table, String tid) {

        Intent intent = new Intent(activity, EPCommentingActivity.class);
        intent.putExtra("define", true);

        intent.putExtra("userid", userid);
        intent.putExtra("table", table);
        intent.putExtra("tid", tid);
        intent.putExtra("activityName", "EPCommentingActivity");

        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Writes define, url and activityName into the caller's Bundle itself, so the caller sees
     * those keys afterwards and a null Bundle throws NullPointerException. LaunchURN always hands
     * in a non-null Bundle.
     */
    public static boolean LaunchSelector(Activity activity, String urn, Bundle extras) {
        Intent intent = new Intent(activity, SelectorActivity.class);

        extras.putBoolean("define", true);
        extras.putString("url", urn);
        extras.putString("activityName", "Selector");
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Unlike CreateSelectionsIntent, which CreateIntent uses for the same URN type, this launch
     * also sets activityName to Selections.
     */
    public static boolean LaunchSelections(Activity activity, String urn) {
        Intent intent = new Intent(activity, SelectionsActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("url", urn);
        intent.putExtra("activityName", "Selections");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Started by LaunchURN for event URNs with an empty or nosearch activity; the full URN goes
     * under 'url' rather than any parsed id.
     */
    public static boolean LaunchEventSelectionActivity(Activity activity, String urn) {
        Intent intent = new Intent(activity, EventSelectionActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("url", urn);
        intent.putExtra("activityName", "EventSelection");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Used for event:id and event:start URNs with exactly one id; that id stays inside the URN
     * passed under 'url'.
     */
    public static boolean LaunchEventDetailActivity(Activity activity, String urn) {
        Intent intent = new Intent(activity, EventDetailActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("url", urn);
        intent.putExtra("activityName", "EventDetail");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Used for event:find URNs; same extras as CreateEventFindIntent, started with request code 0.
     */
    public static boolean LaunchEventFindActivity(Activity activity, String urn) {
        Intent intent = new Intent(activity, EventFindActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("url", urn);
        intent.putExtra("activityName", "EventFind");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * CreateIntent's selector branch; only define and url are set, with no activityName and no
     * caller extras.
     */
    public static Intent CreateSelectorIntent(Context context, String urn) {
        Intent intent = new Intent(context, SelectorActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("url", urn);
        return intent;
    }

    /**
     * CreateIntent's selections branch; same two extras as CreateSelectorIntent with a different
     * target class.
     */
    public static Intent CreateSelectionsIntent(Context context, String urn) {
        Intent intent = new Intent(context, SelectionsActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("url", urn);
        return intent;
    }

    /**
     * Writes list, define, activityName and tid into the caller's Bundle, then copies it onto the
     * intent, so keys the caller set under those names are replaced. extras must be non-null;
     * CreateIntent supplies one for agenda:id URNs with a single id.
     */
    public static Intent CreateSessionViewIntent(Context context, String tid, Bundle extras) {
        Intent intent = new Intent(context, SessionDetailActivity.class);

        extras.putBoolean("list", true);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Session");
        extras.putString("tid", tid);
        intent.putExtras(extras);

        return intent;
    }

    /**
     * CreateIntent's agenda:track branch; the caller's extras are kept and only define and
     * activityName are added.
     */
    public static Intent CreateAgendaCategoriesIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, AgendaCategoriesActivity.class);

        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaCategories");
        intent.putExtras(extras);

        return intent;
    }

    /**
     * Shared by CreateIntent's agenda schedule, filter, morning/afternoon/evening,
     * venue/map/location and multi-id branches: the whole URN goes under 'url' and 'type' is
     * blanked, overwriting any 'type' already in the caller's extras.
     */
    public static Intent CreateAgendaDayIntent(Context context, String urn, Bundle extras) {
        Intent intent = new Intent(context, SessionTabListActivity.class);

        extras.putString("activityName", "AgendaCategory");
        extras.putString("type", "");
        extras.putString("url", urn);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * agenda:day variant: no 'url' is written, so a 'url' already in the caller's extras survives
     * into the intent.
     */
    public static Intent CreateAgendaDayIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, SessionTabListActivity.class);

        extras.putString("activityName", "AgendaCategory");
        extras.putString("type", "");
        intent.putExtras(extras);

        return intent;
    }


    /**
     * Sets type OnDemand, as LaunchAgendaOnDemandActivity does, so both routes to
     * SessionOnDemandListActivity carry the same type and url keys.
     */
    public static Intent CreateAgendaOnDemandIntent(Context context, String urn, Bundle extras) {
        Intent intent = new Intent(context, SessionOnDemandListActivity.class);

        extras.putString("activityName", "AgendaOnDemand");
        extras.putString("type", "OnDemand");
        extras.putString("url", urn);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Builds a DetailEPWeb2Activity intent with the URN under 'url' and a blank 'type', written
     * into the caller's non-null Bundle; no define flag is set.
     */
    public static Intent CreateDetailWebIntent(Context context, String urn, Bundle extras) {
        Intent intent = new Intent(context, DetailEPWeb2Activity.class);

        extras.putString("activityName", "Detail");
        extras.putString("type", "");
        extras.putString("url", urn);
        intent.putExtras(extras);

        return intent;
    }

    /**
     * CreateIntent's agenda:credit branch; the URN goes under 'url', whereas LaunchCreditActivity
     * puts it under 'urn'.
     */
    public static Intent CreateCreditIntent(Context context, String urn, Bundle extras) {
        Intent intent = new Intent(context, CreditListActivity.class);
        extras.putString("url", urn);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Marks the schedule as a list named Schedule in the caller's Bundle, which must be non-null.
     */
    public static Intent CreateScheduleIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, DayScheduleActivity.class);
        extras.putBoolean("list", true);
        extras.putString("activityName", "Schedule");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Opens the catch-all mapview URN with define=false, the same values SetIntentClassName gives
     * a Maps layout entry.
     */
    public static Intent CreateMapsIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, MapEPWeb2Activity.class);

        extras.putBoolean("define", false);
        extras.putString("url", "urn:norbera:all:mapview::");
        extras.putString("activityName", "Maps");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Legacy exhibitor list: an empty urn omits 'url', so the list gets no URN at all, and a null
     * urn throws on length().
     */
    public static Intent CreateOldExhibitorListIntent(Context context, String urn) {
        Intent intent = new Intent(context, ExhibitorListActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Expo");
        if(urn.length() > 0)
            intent.putExtra("url", urn);
        return intent;
    }

    /**
     * Chooses between two exhibitor screens. An exhibitors URN with an empty or tab activity, or
     * exhibitors:filter, opens ExhibitorsViewActivity; everything else, unparsable URNs included,
     * opens the legacy ExhibitorListActivity with only the URN. On the new path the caller's
     * extras are copied first and list, url and activityName are written after, so those three
     * always take the values set here.
     */
    public static Intent CreateExhibitorListIntent(Context context, String urn, Bundle extras) {
        Intent intent;
        ArrayList<String> ids = new ArrayList<String>();

        if(EPUtility.ParseURN(urn,"exhibitors","",ids) || EPUtility.ParseURN(urn,"exhibitors","tab",ids)) {
            intent = new Intent(context, ExhibitorsViewActivity.class);
            if(extras != null)
                intent.putExtras(extras);
            intent.putExtra("list", true);
            intent.putExtra("url", urn);
            intent.putExtra("activityName", "Expo");
        } else {
            // ids is emptied before the second parse so that values left by the ParseURN attempts
            // above cannot mix with this parse's ids.
            String[] type = new String[1];
            String[] act = new String[1];
            ids.clear();

            if(EPUtility.ParseURNForTypeAndActivity(urn, type, act, ids)) {
                // An exhibitors:filter URN that missed the first test still reaches the new
                // screen; every other parsed type or activity falls back to the legacy list, which
                // ignores the caller's extras.
                if(type[0].equals("exhibitors") && act[0].equals("filter")) {
                    intent = new Intent(context, ExhibitorsViewActivity.class);
                    if(extras != null)
                        intent.putExtras(extras);
                    intent.putExtra("list", true);
                    intent.putExtra("url", urn);
                    intent.putExtra("activityName", "Expo");
                } else {

                    intent = new Intent(context, ExhibitorListActivity.class);
                    intent.putExtra("url", urn);
                }
            } else {

                intent = new Intent(context, ExhibitorListActivity.class);
                intent.putExtra("url", urn);
            }
        }
        return intent;
    }

    /**
     * A null Bundle is replaced so define, activityName and url always have somewhere to go; a
     * Bundle the caller passes is modified in place.
     */
    public static Intent CreateMembersIntent(Context context, String urn, Bundle extras){
        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(context, AttendeeListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Members");
        extras.putString("url", urn);
        intent.putExtras(extras);

        return intent;
    }

    /**
     * Serves both the speakers and members tables: the table name travels with tid so
     * SpeakerDetailActivity gets both. extras must be non-null.
     */
    public static Intent CreateSpeakerIntent(Context context, String table, String tid, Bundle extras){
        Intent intent = new Intent(context, SpeakerDetailActivity.class);
        extras.putString("tid", tid);
        extras.putString("table", table);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Speaker");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateSpeakerListIntent(Context context, Bundle extras){
        Intent intent = new Intent(context, SpeakerListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Speakers");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateTwitterIntent(Context context, String urn, Bundle extras){
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, EPTweetComposerActivity.class);
        return intent;

    }

    /**
     * Takes no URN or extras; the share-contact screen only receives define and activityName
     * Share.
     */
    public static Intent CreateShareContactIntent(Context context) {
        Intent intent;

        intent = new Intent(context, ShareContactActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "Share");
        return intent;
    }

    /**
     * A null Bundle is replaced; otherwise the caller's Bundle gains define and activityName
     * EmailNotes.
     */
    public static Intent CreateEmailNotesIntent(Context context, Bundle extras) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, EmailNotesActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "EmailNotes");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Opens one custom-table entry: uid is the entry id and table is fixed to custom.
     */
    public static Intent CreateCustomIntHtmlIntent(Context context, String id) {
        Intent intent;

        intent = new Intent(context, CustomIntHtmlViewActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("table", "custom");

        intent.putExtra("uid", id);
        intent.putExtra("activityName", "CustomIntHtml");
        return intent;
    }

    /**
     * Same as CreateCustomIntHtmlIntent plus a 'data' extra; CreateIntent passes the full data-id
     * URN there.
     */
    public static Intent CreateDataCustomIntHtmlIntent(Context context, String id, String data) {
        Intent intent;

        intent = new Intent(context, CustomIntHtmlViewActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("table", "custom");

        intent.putExtra("uid", id);
        intent.putExtra("data", data);
        intent.putExtra("activityName", "CustomIntHtml");
        return intent;
    }

    /**
     * Home variant of the custom view for custom:home-id URNs; only the target class and
     * activityName differ.
     */
    public static Intent CreateHomeCustomIntHtmlIntent(Context context, String id) {
        Intent intent;

        intent = new Intent(context, HomeCustomIntHtmlViewActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("table", "custom");

        intent.putExtra("uid", id);
        intent.putExtra("activityName", "HomeCustomIntHtml");
        return intent;
    }

    /**
     * The bare URN urn:norbera:all:media:: becomes an empty 'url' and any other media URN is
     * passed through. 'url' is put on the intent before the extras are copied, so a 'url' the
     * caller placed in its Bundle replaces the value set here.
     */
    public static Intent CreateMediaListIntent(Context context, String urn, Bundle extras) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, MediaListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Media");

        intent.putExtra("url", urn.equals("urn:norbera:all:media::")? "" : urn);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * The now URN opens ShareActivity named Now, the same screen LaunchNowActivity starts.
     */
    public static Intent CreateNowIntent(Context context, Bundle extras) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, ShareActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Now");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Keeps the URN under 'urn' for ShareActivity named ShareMedia; LaunchURN's share branch goes
     * to the system chooser through LaunchShareActivity instead.
     */
    public static Intent CreateShareIntent(Context context, String urn, Bundle extras) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, ShareActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "ShareMedia");
        extras.putString("urn", urn);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Plain scanner: contact=false and define=true overwrite any keys of those names in the
     * caller's Bundle.
     */
    public static Intent CreateQRIntent(Context context, Bundle extras) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, QRActivity.class);
        extras.putBoolean("contact", false);
        extras.putBoolean("define", true);
        extras.putString("activityName", "QR");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * History list; CreateIntent passes contact=true for qr:contact URNs and false for qr:history.
     */
    public static Intent CreateQRHistoryIntent(Context context, Bundle extras, boolean contact) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, QRHistoryActivity.class);
        extras.putBoolean("contact", contact);
        extras.putBoolean("define", true);
        extras.putString("activityName", "QRHistory");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Tracking screen: contact is forced true, the URN goes under 'urn' and no define flag is
     * written. LaunchQRTrackActivity calls this only for logged-in users.
     */
    public static Intent CreateQRTrackIntent(Context context, Bundle extras, String urn) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, QRTrackActivity.class);

        extras.putBoolean("contact", true);
        extras.putString("activityName", "QR Track");
        extras.putString("urn", urn);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Raw-data scanner on QRActivity. A 'requestCode' entry in the caller's extras rides along
     * into the intent, and LaunchRawQRActivity also reads it as the request code.
     */
    public static Intent CreateQRRawDataIntent(Context context, Bundle extras, String urn) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, QRActivity.class);
        extras.putBoolean("rawdata", true);
        extras.putBoolean("define", true);
        extras.putString("activityName", "QR Scan");
        extras.putString("urn", urn);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Scanner limited by webOnly=true and history=false, with the URN under 'urn'; used for qr:new
     * URNs.
     */
    public static Intent CreateQRWebNoHistoryIntent(Context context, Bundle extras, String urn) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, QRActivity.class);
        extras.putBoolean("webOnly", true);
        extras.putBoolean("history", false);
        extras.putBoolean("define", true);
        extras.putString("activityName", "QR Scan");
        extras.putString("urn", urn);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Contact list; define and activityName Contacts are added to the caller's Bundle, or to a new
     * one when null.
     */
    public static Intent CreateContactsIntent(Context context, Bundle extras) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context , ContactListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Contacts");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * CreateIntent's event:id and event:start branches; the whole URN is passed, not the parsed
     * id.
     */
    public static Intent CreateEventDetailIntent(Context context, String urn) {
        Intent intent = new Intent(context, EventDetailActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("url", urn);
        intent.putExtra("activityName", "EventDetail");
        return intent;
    }

    /**
     * CreateIntent's event:find branch, with the whole URN under 'url'.
     */
    public static Intent CreateEventFindIntent(Context context, String urn) {
        Intent intent = new Intent(context, EventFindActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("url", urn);
        intent.putExtra("activityName", "EventFind");
        return intent;
    }

    /**
     * CreateIntent's event branches with an empty or nosearch activity.
     */
    public static Intent CreateEventSelectionIntent(Context context, String urn) {
        Intent intent = new Intent(context, EventSelectionActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("url", urn);
        intent.putExtra("activityName", "EventSelection");
        return intent;
    }

    /**
     * Builds, without starting, the intent for a URN or HTTP link. It returns null when the input
     * is empty, fails to parse, names an unknown type, or lacks the ids or stored records a branch
     * needs. A null extras is replaced by a fresh Bundle, which many builders write into. Branch
     * order matters where tests overlap, so new branches must go ahead of any broader test for the
     * same type.
     */
    public static Intent CreateIntent(Context context, String urn, Bundle e){
        Bundle extras;

        if(e == null)
            extras = new Bundle();
        else
            extras = e;

        // An empty urn gives null; a null urn throws here.
        if(urn.equals(""))
            return null;

        // HTTP links skip URN parsing: a URL ending in .pdf opens the PDF viewer with the link
        // under 'url', anything else opens WebActivity.
        if(EPUtility.IsHTTP(urn)) {
            if(urn.endsWith(".pdf")) {
                return CreatePdfIntent(context, urn, false);
            } else {
                return CreateWebIntent(context, urn);
            }
        }

        String [] type = new String[1];
        String [] act = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        Intent intent;

        // ParseURNForTypeAndActivity fills type[0], act[0] and ids in place; every test below
        // reads those three, and an unparsable URN is logged and gives null.
        if(!EPUtility.ParseURNForTypeAndActivity(urn, type, act, ids)) {
            LogUtil.i(TAG, "Invalid URN: " + urn);
            return null;
        }

        if(type[0].equals("selector")) {
            intent = CreateSelectorIntent(context, urn);
        } else if(type[0].equals("issue") && act[0].equals("volissue")) {
            // volissue needs exactly two ids, volume then issue: ids [3, 12] open volume 3 issue
            // 12. A non-numeric id makes Integer.parseInt throw NumberFormatException.
            if(ids.size() != 2)
                return null;

            int vol = Integer.parseInt(ids.get(0));
            int issue = Integer.parseInt(ids.get(1));
            intent = CreateIssueIntent(context, vol, issue);
        } else if(type[0].equals("selections")) {
            intent = CreateSelectionsIntent(context, urn);
        } else if(type[0].equals("agenda") && act[0].equals("schedule")) {
            intent = CreateAgendaDayIntent(context, urn, extras);
        } else if(type[0].equals("agenda") && act[0].equals("ondemand")) {
            intent = CreateAgendaOnDemandIntent(context, urn, extras);
        } else if(type[0].equals("agenda") && act[0].equals("id")) {
            // agenda:id with several ids opens the day list driven by the URN; with one id it
            // opens that session's detail. This branch expects at least one id.
            if(ids.size() > 1) {
                intent = CreateAgendaDayIntent(context, urn, extras);
            } else {
                intent = CreateSessionViewIntent(context, ids.get(0), extras);
            }
        } else if(type[0].equals("agenda") && act[0].equals("track")) {
            intent = CreateAgendaCategoriesIntent(context, extras);
        } else if(type[0].equals("agenda") && act[0].equals("filter")) {
            intent = CreateAgendaDayIntent(context, urn, extras);
        } else if(type[0].equals("agenda") && act[0].equals("day")) {
            intent = CreateAgendaDayIntent(context, extras);
        } else if(type[0].equals("agenda") && act[0].equals("credit")) {
            intent = CreateCreditIntent(context, urn, extras);
        } else if(type[0].equals("agenda") && act[0].equals("upcoming")) {
            intent = CreateAgendaUpcomingIntent(context, extras);
        } else if(type[0].equals("agenda") && act[0].equals("now")) {
            intent = CreateAgendaNowIntent(context, extras);
        } else if(type[0].equals("agenda") && (act[0].equals("morning") || act[0].equals("afternoon") || act[0].equals("evening"))) {
            intent = CreateAgendaDayIntent(context, urn, extras);
        } else if(type[0].equals("agenda") && (act[0].equals("venue") || act[0].equals("map") || act[0].equals("location"))) {
            intent = CreateAgendaDayIntent(context, urn, extras);
        } else if(type[0].equals("virtual_session")) {
            intent = CreateVirtualSessionIntent(context, urn, extras);
        } else if(type[0].equals("schedule")) {
            intent = CreateScheduleIntent(context, extras);
        } else if(type[0].equals("maps")) {
            intent = CreateMapsIntent(context, extras);
        } else if(type[0].equals("tweet")) {
            intent = CreateTwitterIntent(context, urn, extras);
        } else if(type[0].equals("exhibitors") && act[0].equals("filter")) {
            intent = CreateExhibitorListIntent(context, urn, extras);
        } else if(type[0].equals("old_exhibitors") && act[0].equals("filter")) {
            intent = CreateOldExhibitorListIntent(context, urn);
        } else if(type[0].equals("old_exhibitors") && act[0].equals("")) {
            intent = CreateOldExhibitorListIntent(context, urn);
        } else if(type[0].equals("exhibitors")) {
            // exhibitors:id needs one id found in the exhibitors table; the detail intent uses the
            // stored record's id, and a missing record or another id count gives null.
            if(!act[0].equals("id")) {
                intent = CreateExhibitorListIntent(context, urn, extras);
            } else {
                if(ids.size() == 1) {
                    ExhibitorData data = new ExhibitorData();
                    if(((ExhibitorTable)App.data().getTable("exhibitors")).GetTableData(ids.get(0), data)) {
                        intent = CreateDetailIntent(context, "exhibitors", data.GetId(), extras);
                    } else {
                        LogUtil.e(TAG, "Unable to find media item to launch: " + ids.get(0));
                        return null;
                    }
                } else {
                    return null;
                }
            }
        } else if(type[0].equals("members")) {
            // members:id opens the found member through CreateSpeakerIntent with table members, so
            // this route targets SpeakerDetailActivity, whereas LaunchURN's members:id goes
            // through LaunchDetailActivity to AttendeeDetailActivity.
            if(!act[0].equals("id")) {
                intent = CreateMembersIntent(context, urn, extras);
            } else {
                if (ids.size() == 1) {
                    MemberData data = new MemberData();
                    if(((MemberTable)App.data().getTable("members")).GetTableData(ids.get(0), data)) {
                        intent = CreateSpeakerIntent(context, "members", data.GetId(), extras);
                    } else {
                        LogUtil.e(TAG, "Unable to find member item to launch: " + ids.get(0));
                        return null;
                    }
                } else {
                    return null;
                }
            }
        } else if(type[0].equals("speakers")) {
            // Any speakers activity other than id opens the full speaker list and ignores the URN;
            // id needs exactly one id present in the speakers table.
            if(!act[0].equals("id")) {
                intent = CreateSpeakerListIntent(context, extras);
            } else if (ids.size() == 1) {
                SpeakerData data = new SpeakerData();
                if(((SpeakerTable)App.data().getTable("speakers")).GetTableData(ids.get(0), data)) {
                    intent = CreateSpeakerIntent(context, "speakers", data.GetId(), extras);
                } else {
                    LogUtil.e(TAG, "Unable to find speaker to launch: " + ids.get(0));
                    return null;
                }
            } else {
                LogUtil.e(TAG, "Launching speaker failed, incorrect number of parameters");
                return null;
            }
        } else if(type[0].equals("settings")) {
            // The EP_ONE_SIGN_ON_ENABLED define chooses between two settings pages, both opened
            // full screen with external links and no dialog.
            if(App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true"))
                intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:oso_settings.html", "");
            else
                intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:page_settings.html", "");
        } else if(type[0].equals("sharecontact")) {
            intent = CreateShareContactIntent(context);
        } else if(type[0].equals("emailnotes")) {
            intent = CreateEmailNotesIntent(context, extras);
        } else if(type[0].equals("custom")) {
            // With one id, the activity picks the ordinary view (id) or the home view (home-id).
            // With more ids only a data-id URN is accepted, and its first id must parse as a value
            // of type view; that value becomes uid and the full URN is sent as data. Zero ids, or
            // any other activity, gives null.
            if(ids.size() == 1) {
                if( EPUtility.ParseURN(urn, "custom", "id", ids))
                    intent = CreateCustomIntHtmlIntent(context, ids.get(0));
                else if(EPUtility.ParseURN(urn, "custom", "home-id", ids))
                    intent = CreateHomeCustomIntHtmlIntent(context, ids.get(0));
                else
                    return null;
            } else if(ids.size() > 1) {
                if( EPUtility.ParseURN(urn, "custom", "data-id", ids)) {
                    String [] t = new String[1];
                    String [] i = new String[1];

                    if(EPUtility.ParseURNValue(ids.get(0), t, i) && t[0].equals("view"))
                        intent = CreateDataCustomIntHtmlIntent(context, i[0], urn);
                    else
                        return null;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else if(type[0].equals("media")) {
            // Non-id media URNs open the list. media:id needs exactly one id found in the media
            // table; the intent then depends on the stored type through CreateMediaIntent, which
            // can itself return null for an unknown type.
            if(!act[0].equals("id")) {
                intent = CreateMediaListIntent(context, urn, extras);
            } else if (ids.size() == 1) {
                MediaData ml = new MediaData();
                MediaTable mediaTable = (MediaTable)App.data().getTable("media");
                if(mediaTable.GetTableData(ids.get(0), ml))
                    intent = CreateMediaIntent(context, ml.GetType(), ml.GetName(), ml.GetDesc(), ml.GetURL(), ml.GetId());
                else {
                    LogUtil.e(TAG, "Unable to find media item to launch: " + ids.get(0));
                    return null;
                }
            } else {
                LogUtil.e(TAG, "Launching media item failed, incorrect number of parameters");
                return null;
            }
        } else if(type[0].equals("now")) {
            intent = CreateNowIntent(context, extras);
        } else if(type[0].equals("search")) {
            // Search URNs open the search list with an empty term; the URN is not passed on.
            intent = createSearchListIntent(context, "");
        } else if(type[0].equals("share")) {
            intent = CreateShareIntent(context, urn, extras);
        } else if(type[0].equals("qr")) {
            // history, contact, qrtrack, rawdata and new each pick a QR builder; any other
            // activity, an empty one included, opens the plain scanner.
            if(act[0].equals("history")) {
                intent = CreateQRHistoryIntent(context, extras, false);
            } else if (act[0].equals("contact")) {
                intent = CreateQRHistoryIntent(context, extras, true);
            } else if(act[0].equals("qrtrack")) {
                intent = CreateQRTrackIntent(context, extras, urn);
            } else if(act[0].equals("rawdata")) {
                intent = CreateQRRawDataIntent(context, extras, urn);
            } else if(act[0].equals("new")) {
                intent = CreateQRWebNoHistoryIntent(context, extras, urn);
            } else {
                intent = CreateQRIntent(context, extras);
            }
        } else if(type[0].equals("contacts")) {
            intent = CreateContactsIntent(context, extras);
        } else if(type[0].equals("contact")) {
            // Only contact:id with exactly one id is accepted.
            if(act[0].equals("id") && ids.size() == 1)
                intent = CreateContactActivity(context, ids.get(0));
            else
                return null;
        } else if(type[0].equals("pdf")) {
            intent = CreatePdfIntent(context, urn, false);
        } else if(type[0].equals("history")) {
            intent = CreateHistoryIntent(context, urn, extras);
        } else if(type[0].equals("favorites")) {
            intent = CreateFavoritesIntent(context, urn, extras);
        } else if(type[0].equals("journal")) {
            intent = CreateJournalIntent(context, urn, extras);
        } else if(type[0].equals("external")) {
            // external:launch uses the first id as the intent action; setAction replaces
            // ACTION_MAIN while the launcher category stays. The intent is returned unstarted, so
            // a missing target only shows up when the caller starts it. This branch expects at
            // least one id.
            if(act[0].equals("launch")) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setAction(ids.get(0));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            } else {
                return null;
            }
        } else if(type[0].equals("login")) {
            // login:bypass forwards "bypass" as the opt extra; every other login activity opens
            // the same page with an empty opt.
            if(act[0].equals("bypass"))
                intent = CreateEPWebIntent(context, "urn:norbera:all:webview:link:login_login.html", "", "bypass");
            else
                intent = CreateEPWebIntent(context, "urn:norbera:all:webview:link:login_login.html", "", "");
        } else if(type[0].equals("event")) {
            // ids is cleared and the URN reparsed against each expected activity in turn. id and
            // start need exactly one id and open the event detail with the whole URN; an empty
            // activity or nosearch opens the selection, and find opens the search. The parent test
            // in the combined check is what reaches the soft-restart intent.
            ids.clear();
            if(EPUtility.ParseURN(urn, "event", "id", ids)) {
                if(ids.size() == 1) {
                    intent = CreateEventDetailIntent(context, urn);
                } else {
                    return null;
                }
            } else if(EPUtility.ParseURN(urn, "event", "start", ids)) {
                if(ids.size() == 1) {
                    intent = CreateEventDetailIntent(context, urn);
                } else {
                    return null;
                }
            } else if(EPUtility.ParseURN(urn, "event", "", ids)) {
                intent = CreateEventSelectionIntent(context, urn);
            } else if(EPUtility.ParseURN(urn, "event", "nosearch", ids)) {
                intent = CreateEventSelectionIntent(context, urn);
            } else if(EPUtility.ParseURN(urn, "event", "find", ids)) {
                intent = CreateEventFindIntent(context, urn);
            } else if(EPUtility.ParseURN(urn, "event", "", ids) || EPUtility.ParseURN(urn, "event", "parent", ids)) {
                intent = createSoftRestartIntent(context, urn, false);
            } else {
                return null;
            }
        } else if(type[0].equals("alert")) {
            // The alert table comes from the background manager. An alert found by its single id
            // is rendered to HTML by BuildAlertHtml and passed inline under 'str' instead of a
            // URL.
            if(ids.size() == 1) {
                AlertTable table = App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData().GetAlertTable();
                AlertData data = new AlertData();
                if( table.GetTableData(ids.get(0), data) ) {
                    intent = new Intent(context, EPWebActivity.class);

                    intent.putExtra("define", true);
                    intent.putExtra("activityName", "Web");
                    String title = data.GetName();
                    String desc = data.GetDesc();
                    final String message = BuildAlertHtml(title, desc);
                    intent.putExtra("str", message);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else if(type[0].equals("network")) {
            // Network URNs keep the URN under 'urn', or under 'url' when it is an HTTP link.
            intent = CreateNetworkIntent(context, urn, extras);
        } else if(type[0].equals("html")) {
            // html:post returns WebActivity with the URN directly; other html activities give
            // null.
            if(act[0].equals("post"))
                return CreateWebIntent(context, urn);
            else
                return null;
        } else if(type[0].equals("messaging")) {
            // messaging needs the messaging:id form with exactly one id. Unlike LaunchURN's
            // branch, no login or user check happens before the intent is built.
            ids.clear();
            if(EPUtility.ParseURN(urn, "messaging", "id", ids)) {
                if(ids.size() == 1) {
                    intent = CreateEPMessagingIntent(context, ids.get(0), "", "");
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else if(type[0].equals("mapview")) {
            // mapview URNs get a title built from their ids by CreateMapEPWebIntent.
            intent = CreateMapEPWebIntent(context, urn, extras);
        } else if(type[0].equals("add_meeting")) {
            intent = CreateAddMeetingIntent(context, urn);
        } else if(type[0].equals("webview")) {
            // Every webview URN goes to EPWebActivity with a fixed error text under 'error'.
            intent = CreateEPWebIntent(context, urn, "malformed WebView URN error", "");
        } else {
            // Unknown types are logged at info level and give null, so callers must handle null
            // for any URN they did not build themselves.
            LogUtil.i(TAG, "Invalid URN context: " + urn);
            return null;
        }

        return intent;

    }

    /**
     * No extras: LaunchURN creates an empty Bundle for the branches that fill one.
     */
    public static boolean LaunchURN(Activity activity, String urn){
        return LaunchURN(activity, urn, null);
    }

    /**
     * Starts whatever a URN or HTTP link points at. It returns false only for an empty urn, an
     * unparsable URN or a type no branch recognises; a recognised type returns true even when its
     * branch did nothing because ids were missing or a lookup failed. It also performs side
     * effects CreateIntent has no counterpart for, such as schedule edits, click counting and soft
     * reboots.
     */
    public static boolean LaunchURN(Activity activity, String urn, Bundle extras) {
        String urn2 = urn;

        if(extras == null)
            extras = new Bundle();

        if(urn.equals(""))
            return false;

        String[] type = new String[1];
        String[] act =  new String[1];
        ArrayList<String> ids = new ArrayList<String>();

        // HTTP links skip URN parsing: a .pdf link opens the PDF screen, anything else goes
        // through LaunchExternalWebActivity, which prefers a custom tab.
        if(EPUtility.IsHTTP(urn)) {
            if(urn.endsWith(".pdf"))
                return LaunchPdfActivity(activity, urn);
            else
                return LaunchExternalWebActivity(activity, urn);
        }

        // An unparsable URN is logged at info level and reported as false.
        if(!EPUtility.ParseURNForTypeAndActivity(urn, type, act, ids)) {
            LogUtil.i(TAG, "Invalid URN: " + urn);
            return false;
        }

        // Exactly two numeric ids are required; any other count does nothing yet still returns
        // true.
        if(type[0].equals("issue") && act[0].equals("volissue")) {
            if(ids.size() == 2) {
                int vol = Integer.parseInt(ids.get(0));
                int issue = Integer.parseInt(ids.get(1));
                LaunchIssueActivity(activity, vol, issue);
            }
        } else if(type[0].equals("selector")) {
            // The selector receives this same Bundle, with define, url and activityName added by
            // LaunchSelector.
            LaunchSelector(activity, urn, extras);
        } else if(type[0].equals("selections")) {
            LaunchSelections(activity, urn);
        } else if(type[0].equals("agenda") && act[0].equals("id")) {
            if(ids.size() > 1) {
                LaunchAgendaDayActivity(activity, urn, extras);
            } else {
                // A single agenda id goes through LaunchDetailActivity, which for the agenda table
                // builds SessionDetailActivity with list=true via CreateDetailIntent. This branch
                // expects at least one id.
                LaunchDetailActivity(activity, "agenda", ids.get(0), null, extras);
            }
        } else if(type[0].equals("view")) {
            // For view URNs the first id may carry an encoded url value; ParseURNValue splits it
            // and URLUnencodeStr decodes it. view:pdf passes either that url or the original URN
            // to LaunchPdfActivity. The branch reads ids.get(0), so the URN must carry an id.
            String url = "";

            if(ids.get(0).contains("url")) {
                String [] tt = new String[1];
                String [] ii = new String[1];

                EPUtility.ParseURNValue(ids.get(0), tt, ii);
                url = EPUtility.URLUnencodeStr(ii[0]);
            }

            if(act[0].equals("pdf"))
                LaunchPdfActivity(activity, (url != "") ? url : urn2);
            else if(act[0].equals("hybrid")) {
                // view:hybrid opens the decoded url in a custom tab bound to
                // CUSTOM_TAB_PACKAGE_NAME only when that package is enabled; otherwise a short
                // toast is shown and nothing opens.
                if(EPUtility.isApplicationEnabled(CUSTOM_TAB_PACKAGE_NAME)) {
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.intent.setPackage(CUSTOM_TAB_PACKAGE_NAME);
                    customTabsIntent.launchUrl(activity, Uri.parse(url));
                } else {
                    Toast.makeText(activity, "Please install and/or enable Chrome!", Toast.LENGTH_SHORT).show();
                }
            } else if(act[0].equals("xpub")) {
            } else if(act[0].equals("link")) {
            }
        } else if(type[0].equals("agenda") && act[0].equals("schedule")) {
            LaunchAgendaDayActivity(activity, urn, extras);
        } else if(type[0].equals("agenda") && act[0].equals("ondemand")) {
            LaunchAgendaOnDemandActivity(activity, urn, extras);
        } else if(type[0].equals("agenda") && act[0].equals("track")) {
            LaunchAgendaCategoriesActivity(activity, extras);
        } else if(type[0].equals("agenda") && act[0].equals("day")) {
            LaunchAgendaDayActivity(activity, "", extras);
        } else if(type[0].equals("agenda") && act[0].equals("filter")) {
            LaunchAgendaDayActivity(activity, urn, extras);
        } else if(type[0].equals("agenda") && (act[0].equals("morning") || act[0].equals("afternoon") || act[0].equals("evening"))) {
            LaunchAgendaDayActivity(activity, urn, extras);
        } else if(type[0].equals("agenda") && (act[0].equals("venue") || act[0].equals("map") || act[0].equals("location"))) {
            LaunchAgendaDayActivity(activity, urn, extras);
        } else if(type[0].equals("agenda") && act[0].equals("credit")) {
            LaunchCreditActivity(activity, urn, extras);
        } else if(type[0].equals("agenda") && act[0].equals("add_sched")) {
            // Schedule additions and removals are handed to SessionDetailActivity's static helpers
            // with the parsed id list.
            SessionDetailActivity.ScheduleSessionAdd(activity, ids);
        } else if(type[0].equals("agenda") && act[0].equals("rem_sched")) {
            SessionDetailActivity.ScheduleSessionRemove(activity, ids);
        } else if(type[0].equals("agenda") && act[0].equals("now")) {
            LaunchNowAgendaActivity(activity, extras);
        } else if(type[0].equals("agenda") && act[0].equals("upcoming")) {
            LaunchUpcomingAgendaActivity(activity, extras);
        } else if(type[0].equals("virtual_session")) {
            LaunchVirtualSession(activity, urn);
        } else if(type[0].equals("exhibitors") && (act[0].equals("filter") || act[0].equals("tab"))) {
            LaunchExhibitorListActivity(activity, urn, extras);
        } else  if(type[0].equals("old_exhibitors") && act[0].equals("filter")) {
            LaunchOldExhibitorListActivity(activity, urn, extras);
        } else if(type[0].equals("old_exhibitors") && act[0].equals("")) {
            LaunchOldExhibitorListActivity(activity, urn, extras);
        } else if(type[0].equals("schedule")) {
            LaunchScheduleActivity(activity, extras);
        } else if(type[0].equals("maps")) {
            LaunchMapsActivity(activity, extras);
        } else if (type[0].equals("mapview")) {
            LaunchMapViewActivity(activity, urn, extras);
        } else if(type[0].equals("overlay")) {
            LaunchOverlayActivity(activity, urn);
        } else if(type[0].equals("userprofile")) {
            // userprofile always opens the logged-in user's own profile, with the id from GetMyId
            // and table user; the URN's ids are ignored.
            String userid = App.data().getUserProfile().GetMyId();
            LaunchUserProfileActivity(activity, userid, "user");
        } else if(type[0].equals("tweet")) {
            LaunchEPTweetComposerActivity(activity);
        } else if(type[0].equals("exhibitors")) {
            // A non-id exhibitors URN opens the list without the URN. For exhibitors:id, one id
            // found in the table opens its detail and returns that result, while several ids open
            // the legacy list with the whole URN.
            if(!act[0].equals("id")) {
                LaunchExhibitorListActivity(activity, extras);
            } else {
                if (ids.size() == 1) {
                    ExhibitorData data = new ExhibitorData();
                    if( ((ExhibitorTable)App.data().getTable("exhibitors")).GetTableData(ids.get(0), data) ) {
                        return LaunchDetailActivity(activity, "exhibitors", data.GetId(), null, extras);
                    } else {
                        LogUtil.e(TAG, "Unable to find media item to launch: " + ids.get(0));
                    }
                } else if (ids.size() > 1){
                    LaunchExhibitorIDListActivity(activity, urn, extras);
                }
            }
        } else if(type[0].equals("members")) {
            // Non-id members URNs open the attendee list with the URN; members:id with one id
            // opens the attendee detail without checking the table first.
            if(!act[0].equals("id")) {
                LaunchAttendeeActivity(activity, urn, extras);
            } else {
                if (ids.size() == 1) {
                    LaunchDetailActivity(activity, "members", ids.get(0), null, extras);
                }
            }
        } else if(type[0].equals("speakers")) {
            // Non-id speakers URNs open the list with the URN; speakers:id with one id opens the
            // detail without a table lookup.
            if(!act[0].equals("id")) {
                LaunchSpeakerListActivity(activity, urn, extras);
            } else if (ids.size() == 1) {
                LaunchDetailActivity(activity, "speakers", ids.get(0), null, extras);
            }
        } else if(type[0].equals("settings")) {
            // The settings pages open in the ordinary EPWebActivity here, while CreateIntent's
            // settings branch builds the full-screen variant.
            if(App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true"))
                LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:oso_settings.html", "");
            else
                LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:page_settings.html", "");
        } else if(type[0].equals("sharecontact")) {
            LaunchShareContactActivity(activity);
        } else if(type[0].equals("emailnotes")) {
            LaunchEmailNotesActivity(activity);
        } else if(type[0].equals("custom")) {
            // Unlike CreateIntent, no id count is checked first; the first matching activity among
            // id, home-id and data-id chooses the view, and data-id only launches when its first
            // id parses as a view value.
            if( EPUtility.ParseURN(urn, "custom", "id", ids)) {
                LaunchCustomIntHtmlView(activity, ids.get(0));
            } else if(EPUtility.ParseURN(urn, "custom", "home-id", ids)) {
                LaunchHomeCustomIntHtmlView(activity, ids.get(0));
            } else if( EPUtility.ParseURN(urn, "custom", "data-id", ids)) {
                String [] t = new String[1];
                String [] i = new String[1];

                if(EPUtility.ParseURNValue(ids.get(0), t, i) && t[0].equals("view"))
                    LaunchDataCustomIntHtmlView(activity, i[0], urn);
            }
        } else if(type[0].equals("alert")) {
            // A found alert first has its click counter raised in the user profile. An alert with
            // a non-empty url and a type other than xpub is followed by launching that url
            // recursively, with the alert name as 'title'; otherwise the alert itself is shown
            // through LaunchAlertItem. A null table or a missing alert does nothing.
            if(act[0].equals("id") && ids.size() == 1) {
                AlertData data = new AlertData();
                AlertTable table = App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData().GetAlertTable();
                if( table != null && table.GetTableData(ids.get(0), data)) {
                    UserProfileHelper.incrementClicked(App.data().getUserProfile(), "privt", "alert", data.GetId());
                    String url = data.GetURL();
                    String type2 = data.GetType();
                    if(url != null && url.length() > 0 && !type2.equals("xpub")) {
                        Bundle b = new Bundle();
                        b.putString("title", data.GetName());
                        LaunchURN(activity, url, b);
                    } else {
                        LaunchAlertItem(activity, data);
                    }
                }
            }
        } else if(type[0].equals("media")) {
            // Non-id media URNs open the list. media:id needs one id found in the media table.
            // Before launching, the username is percent-escaped for '+', '@' and ':' only: "a+b@x"
            // becomes "a%2Bb%40x".
            if(!act[0].equals("id")) {
                LaunchMediaListActivity(activity, urn, extras);
            } else if (ids.size() == 1) {
                MediaData ml = new MediaData();
                MediaTable mediaTable = (MediaTable)App.data().getTable("media");
                if(mediaTable.GetTableData(ids.get(0), ml)) {
                    String name = App.data().getUsername("urn:norbera:udent:oso");
                    name = name.replace("+", "%2B");
                    name = name.replace("@", "%40");
                    name = name.replace(":", "%3A");
                    String url = ml.GetURL();
                    // Both ##CONFID## and ++CONFID++ become the current conference id, and both
                    // ##USERNAME## and ++USERNAME++ the escaped name. The result is written back
                    // into ml, so LaunchMediaItem, which still checks the embargo, uses this URL
                    // instead of the table's.
                    ml.SetURL(url.replace("##CONFID##", App.data().getCurrentConfid()).replace("++CONFID++", App.data().getCurrentConfid()).replace("##USERNAME##", name).replace("++USERNAME++", name));
                    LaunchMediaItem(activity, ml);
                } else {
                    LogUtil.e(TAG, "Unable to find media item to launch: " + ids.get(0));
                }
            } else {
                LogUtil.e(TAG, "Launching media item failed, incorrect number of parameters");
            }
        } else if(type[0].equals("externalbrowser")) {
            // externalbrowser:url treats the first id as Base64 text whose UTF-8 decoding is
            // passed through Html.fromHtml to unescape entities; when decoding throws, the raw id
            // is used as the URL.
            if(act[0].equals("url")) {
                String url = ids.get(0);
                try {
                    byte[] data = Base64.decode(url, Base64.DEFAULT);
                    String text = new String(data, StandardCharsets.UTF_8);
                    url = Html.fromHtml(text).toString();
                } catch (Exception e) {
                    // not Base64 encoded, use the raw value
                }
		if(url.contains("https://localhost:8888"))
                    url =  url.replace("https://localhost:8888","http://10.0.2.2:8888");
                if(url.contains("localhost:8888"))
                    url =  url.replace("localhost:8888","10.0.2.2:8888");
                // Placeholder substitution runs after decoding, so codes inside the encoded text
                // are replaced too; the result opens through a plain ACTION_VIEW intent, not a
                // custom tab.
                url = EPUtility.ModifyURLWithHashCodes(url, false);
                LaunchExternalWebIntent(activity, url);
            }
        } else if(type[0].equals("now")) {
            LaunchNowActivity(activity);
        } else if(type[0].equals("search")) {
            // Search URNs go to the search list with the URN under 'url', unlike CreateIntent,
            // which passes an empty term.
            launchSearchActivity(activity, urn, extras);
        } else if(type[0].equals("share")) {
            // Share URNs go straight to the system chooser with text composed from the URN.
            LaunchShareActivity(activity, urn);
        } else if(type[0].equals("qr")) {
            // contact opens the history with the contact flag, qrtrack the tracker (login
            // required), new the history-less scanner and rawdata the raw scanner; any other
            // activity opens the history without the contact flag, whereas CreateIntent's default
            // is the plain scanner.
            if(act[0].equals("contact")) {
                LaunchQRHistoryActivity(activity, urn, true);
            } else if(act[0].equals("qrtrack")) {
                LaunchQRTrackActivity(activity, urn);
            } else if(act[0].equals("new")) {
                LaunchQRWebNoHistoryActivity(activity, urn);
            } else if(act[0].equals("rawdata")) {
                LaunchRawQRActivity(activity, extras, urn);
            } else {
                LaunchQRHistoryActivity(activity, urn, false);
            }
        } else if(type[0].equals("contacts")) {
            LaunchContactsActivity(activity, extras);
        } else if(type[0].equals("contact")) {
            // Only contact:id with exactly one id opens a contact; anything else does nothing but
            // still returns true.
            if(act[0].equals("id") && ids.size() == 1)
                LaunchContactActivity(activity, ids.get(0));
        } else if(type[0].equals("unittest")) {
            LaunchUnitTestActivity(activity);
        } else if(type[0].equals("pdf")){
            LaunchPdfActivity(activity, urn);
        } else if(type[0].equals("history")){
            LaunchHistoryActivity(activity, urn, extras);
        } else if(type[0].equals("favorites")){
            LaunchFavoritesActivity(activity, urn, extras);
        } else if(type[0].equals("journal")){
            LaunchJournalActivity(activity, urn, extras);
        } else if(type[0].equals("alert")) {
            if(ids.size() == 1) {
                AlertData data = new AlertData();
                AlertTable table = App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData().GetAlertTable();
                if( table.GetTableData(ids.get(0), data) ) {
                    Intent intent = new Intent(activity, EPWebActivity.class);

                    intent.putExtra("define", true);
                    intent.putExtra("activityName", "Web");
                    String title = data.GetName();
                    String desc = data.GetDesc();
                    final String message = BuildAlertHtml(title, desc);
                    intent.putExtra("str", message);
                    activity.startActivityForResult(intent, 0);
                }
            }
        } else if(type[0].equals("urn_error")) {
            // urn_error opens a built-in error page: its HTML is built here from a localized title
            // and a fixed sentence and is handed to EPWebActivity under 'str'.
            Intent intent = new Intent(activity, EPWebActivity.class);

            intent.putExtra("define", true);
            intent.putExtra("activityName", "Web");
            String message = BuildAlertHtml(EPLocal.getString(41), "This link appears to be invalid.");
            intent.putExtra("str", message);
            activity.startActivityForResult(intent, 0);
        } else if(type[0].equals("network")) {
            LaunchNetworkActivity(activity, urn, extras);
        } else if(type[0].equals("messaging")) {
            // Messaging requires login and, for messaging:id with one id, a known user whose name
            // is not blank and whose state is not hide. Each failure shows a toast instead of
            // opening the conversation; the blank-name and hidden cases share one localized
            // message.
            if(!App.data().getUserProfile().IsLoggedIn()) {
                Toast.makeText(activity, "You must login to access messaging", Toast.LENGTH_LONG).show();
            } else {
                ids.clear();
                UserProfile userProfile = App.data().getUserProfile();
                if(EPUtility.ParseURN(urn, "messaging", "id", ids)) {
                    if(ids.size() == 1) {
                        if(!userProfile.UserExists(ids.get(0))) {
                            Toast.makeText(activity, "Invalid user id", Toast.LENGTH_LONG).show();
                        } else {
                            UserData userData = new UserData();
                            if(userProfile.GetUserDataFromId(ids.get(0), userData)) {
                                if( userData.GetName().trim().equals("") ) {
                                    String reason = EPLocal.getString(283);
                                    Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
                                } else if(userData.GetState().equals("hide")) {
                                    String reason = EPLocal.getString(283);
                                    Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
                                } else {
                                    LaunchEPMessagingActivity(activity, ids.get(0));
                                }
                            } else {
                                Toast.makeText(activity, "Invalid user id", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }
            }
        } else if(type[0].equals("external")) {
            // external:launch uses the first id as the intent action; when no app answers, the
            // ActivityNotFoundException is only logged and the method still returns true.
            if(act[0].equals("launch")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setAction(ids.get(0));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
                }
            }
        } else if(type[0].equals("uploads")) {
            LaunchUploadsActivity(activity, urn, extras);
        } else if(type[0].equals("login")) {
            if(act[0].equals("bypass"))
                LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "", "bypass");
            else
                LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "", "");
        } else if(type[0].equals("event")) {
            // Same event routing as CreateIntent, but a wrong id count does nothing here rather
            // than returning false.
            ids.clear();
            if(EPUtility.ParseURN(urn, "event", "id", ids)) {
                if(ids.size() == 1) {
                    LaunchEventDetailActivity(activity, urn);
                }
            } else if(EPUtility.ParseURN(urn, "event", "start", ids)) {
                if(ids.size() == 1) {
                    LaunchEventDetailActivity(activity, urn);
                }
            } else if(EPUtility.ParseURN(urn, "event", "", ids)) {
                LaunchEventSelectionActivity(activity, urn);
            } else if(EPUtility.ParseURN(urn, "event", "nosearch", ids)) {
                LaunchEventSelectionActivity(activity, urn);
            } else if(EPUtility.ParseURN(urn, "event", "find", ids)) {
                LaunchEventFindActivity(activity, urn);
            } else if(EPUtility.ParseURN(urn, "event", "parent", ids)) {
                // A parent URN calls LaunchSoftRestart, which releases alert data, calls
                // App.data().exit() and restarts from the splash screen carrying the URN.
                LaunchSoftRestart(activity, urn, false);
            }
        } else if(type[0].equals("html")) {
            // html:post starts WebActivity with the URN and request code 0.
            if(act[0].equals("post"))
                activity.startActivityForResult(CreateWebIntent(activity, urn), 0);
        } else if(type[0].equals("add_meeting")) {
            return LaunchAddMeeting(activity, urn);
        } else if(type[0].equals("system")) {
            // softboot casts the caller to NorbeRaActivity, so it must come from such an activity
            // or a ClassCastException follows. It records the current UTC seconds as the last
            // manifest time, counts a manifest prompt response, marks the manifest manager
            // notified and starts the splash screen with NEW_TASK and CLEAR_TOP. Unlike
            // LaunchSoftRestart it neither releases alert data nor calls exit().
            if(act[0].equals("softboot")) {
                NorbeRaActivity epActivity = (NorbeRaActivity)activity;
                epActivity.SetLastTimeManifest(EPTime.GetTimeSec(EPTime.LOC_UTC));
                epActivity.incrementManifestPromptResponse(true);
                App.getManifestManager().setNotified();
                activity.startActivity(createSoftRestartIntent(activity, "", false));
            } else if(act[0].equals("appsettings")) {
                LaunchAndroidDataSettings(activity);
            } else if(act[0].equals("wifisettings")) {
                LaunchAndroidConnectivitySettings(activity);
            }
        } else if(urn.equals("urn:norbera:all:webview:link:about.html")) {
            LaunchEPWebActivity(activity, urn, "malformed WebView URN error");
        } else {
            // Anything else is logged and reported as false, the only false result apart from
            // empty and unparsable input.
            LogUtil.i(TAG, "Invalid URN Activity: " + urn);
            return false;
        }

        return true;
    }

    /**
     * Sends the raw start and stop values together with their minute values from
     * EPUtility.GetTimeInMinutesFromTime as tsi and tei, along with the day and location, and
     * starts with request code 0.
     */
    public static boolean LaunchSessionsNearMeActivity(Activity activity, String day, String start, String stop, String loc){

        Intent intent = new Intent(activity, SessionNearMeListActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "AgendaNearMe");
        intent.putExtra("loc", loc);
        intent.putExtra("day", day);
        intent.putExtra("start", start);
        intent.putExtra("stop", stop);
        intent.putExtra("tsi", EPUtility.GetTimeInMinutesFromTime(start));
        intent.putExtra("tei", EPUtility.GetTimeInMinutesFromTime(stop));
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Session "now" list; a null Bundle is replaced and define and activityName AgendaNow are
     * added.
     */
    public static Intent CreateAgendaNowIntent(Context context, Bundle extras) {
        Intent intent;

        if(extras == null)
            extras = new Bundle();

        intent = new Intent(context, SessionNowListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaNow");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Starts the now list with request code 0; the builder handles a null bundle.
     */
    public static boolean LaunchNowAgendaActivity(Activity activity, Bundle bundle) {
        Intent intent = CreateAgendaNowIntent(activity, bundle);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Upcoming-session list; a null Bundle is replaced and define and activityName AgendaUpcoming
     * are added.
     */
    public static Intent CreateAgendaUpcomingIntent(Context context, Bundle extras) {
        Intent intent;

        if(extras == null)
            extras = new Bundle();

        intent = new Intent(context, SessionUpcomingListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaUpcoming");
        intent.putExtras(extras);
        return intent;
    }

    public static boolean LaunchUpcomingAgendaActivity(Activity activity, Bundle bundle) {
        Intent intent = CreateAgendaUpcomingIntent(activity, bundle);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Agenda categories screen; the caller's Bundle, or a new one, receives define and
     * activityName AgendaCategories.
     */
    public static boolean LaunchAgendaCategoriesActivity(Activity activity, Bundle extras) {
        if(extras == null)
            extras = new Bundle();

        Intent intent = new Intent(activity, AgendaCategoriesActivity.class);

        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaCategories");
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * The type argument is stored under 'url'. LaunchURN passes the whole URN there, or "" for
     * agenda:day, and 'type' is always blanked.
     */
    public static boolean LaunchAgendaDayActivity(Activity activity, String type, Bundle extras) {
        if(extras == null)
            extras = new Bundle();

        Intent intent = new Intent(activity, SessionTabListActivity.class);

        extras.putString("activityName", "AgendaCategory");
        extras.putString("url", type);
        extras.putString("type", "");
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Same layout as LaunchAgendaDayActivity but for SessionOnDemandListActivity, with type fixed
     * to OnDemand.
     */
    public static boolean LaunchAgendaOnDemandActivity(Activity activity, String type, Bundle extras) {
        if(extras == null)
            extras = new Bundle();

        Intent intent = new Intent(activity, SessionOnDemandListActivity.class);

        extras.putString("activityName", "AgendaOnDemand");
        extras.putString("url", type);
        extras.putString("type", "OnDemand");
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Builds the intent on the caller's base context and writes list and activityName into the
     * caller's Bundle, which must be non-null; LaunchURN guarantees that.
     */
    public static boolean LaunchScheduleActivity(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity.getBaseContext(), DayScheduleActivity.class);
        extras.putBoolean("list", true);
        extras.putString("activityName", "Schedule");
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchVirtualSession(Activity activity, String urn) {

        Intent intent = CreateVirtualSessionIntent(activity, urn, null);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Builder for contact:id URNs; LaunchContactActivity repeats the same three extras and starts
     * the screen itself.
     */
    public static Intent CreateContactActivity(Context context, String id) {
        Intent intent = new Intent(context,ContactActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Contact");
        intent.putExtra("id", id);
        return intent;
    }

    public static boolean LaunchContactActivity(Activity activity, String id) {

        Intent intent = new Intent(activity,ContactActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "Contact");
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Share-contact screen with define and activityName Share, request code 0.
     */
    public static boolean LaunchShareContactActivity(Activity activity) {

        Intent intent = new Intent(activity,ShareContactActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "Share");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Email-notes screen with define and activityName EmailNotes, request code 0.
     */
    public static boolean LaunchEmailNotesActivity(Activity activity) {

        Intent intent = new Intent(activity,EmailNotesActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "EmailNotes");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Writes into the caller's Bundle, which must be non-null, and turns the bare media URN into
     * an empty 'url', as CreateMediaListIntent does.
     */
    public static boolean LaunchMediaListActivity(Activity activity, String urn, Bundle extras) {
        Intent intent = new Intent(activity, MediaListActivity.class);

        extras.putBoolean("define", true);
        extras.putString("activityName", "Media");
        extras.putString("url", urn.equals("urn:norbera:all:media::")? "" : urn);
        if(extras.get("title") != null) {
            String l = App.data().GetDefinesLayout().GetLayoutTitleFromActivityName("Media");

            intent.putExtra("title",  l.equals("") ? EPLocal.getString(59) : l);
        }
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;

    }

    /**
     * Only an EP_SHOW_OVERLAYS value of exactly "false" suppresses the overlay. It is started with
     * startActivity, so no result comes back, and it slides in from the left.
     */
    public static boolean LaunchOverlayActivity(Activity activity, String urn) {

        String enabled = App.data().getDefine("EP_SHOW_OVERLAYS");
        if(enabled.equals("false"))
            return false;

        Intent intent = new Intent(activity, OverlayActivity.class);

        intent.putExtra("urn", urn);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;

    }

    /**
     * QR history named QR, with the URN under 'url' and the caller's contact flag.
     */
    public static boolean LaunchQRHistoryActivity(Activity activity, String urn, boolean contact) {
        Intent intent = new Intent(activity, QRHistoryActivity.class);

        intent.putExtra("url", urn);
        intent.putExtra("define", true);
        intent.putExtra("contact", contact);
        intent.putExtra("activityName", "QR");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * extras must be non-null here, because containsKey is called on the caller's own reference
     * even though the builder would accept null. Without a 'requestCode' entry the request code is
     * 0.
     */
    public static boolean LaunchRawQRActivity(Activity activity, Bundle extras, String urn) {
        Intent intent = CreateQRRawDataIntent(activity, extras, urn);

        int code = 0;
        if(extras.containsKey("requestCode"))
            code = extras.getInt("requestCode");

        activity.startActivityForResult(intent, code);
        return true;
    }

    /**
     * Logged-out users are sent to the login page with the error_logintoaccess error instead of
     * the tracker; the method returns true either way.
     */
    public static boolean LaunchQRTrackActivity(Activity activity, String urn) {
        if(!App.data().getUserProfile().IsLoggedIn()) {
            LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
        } else {
            Intent intent = CreateQRTrackIntent(activity, null, urn);
            activity.startActivityForResult(intent, 0);
        }

        return true;
    }

    /**
     * History-less scanner for qr:new URNs, started with request code 0.
     */
    public static boolean LaunchQRWebNoHistoryActivity(Activity activity, String urn) {
        Intent intent = CreateQRWebNoHistoryIntent(activity, null, urn);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Plain scanner with contact=false, the same extras CreateQRIntent sets on a new Bundle.
     */
    public static boolean LaunchQRActivity(Activity activity) {
        Intent intent = new Intent(activity, QRActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("contact", false);
        intent.putExtra("activityName", "QR");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Scanner in receive mode: the fixed qr type receive URN goes under 'url' with the caller's
     * contact flag.
     */
    public static boolean LaunchQRReceiveActivity(Activity activity, boolean isContact) {
        Intent intent = new Intent(activity, QRActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("contact", isContact);
        intent.putExtra("activityName", "QR");
        intent.putExtra("url", "urn:norbera:all:qr:type:receive");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * QR sending screen named QRSend, request code 0.
     */
    public static boolean LaunchQRSendActivity(Activity activity) {
        Intent intent = new Intent(activity, QRSendActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "QRSend");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Delegates with empty text, so no text extra is added, and reports true even when the
     * delegate refused because the device was offline.
     */
    public static boolean LaunchEPTweetComposerActivity(Activity activity) {
        LogUtil.d(TAG, "launching TweetComposerActivity");
        String text = "";
        LaunchEPTweetComposerActivity(activity, text);

        return true;
    }

    /**
     * Offline, a dismiss-only dialog is shown and false returned. Otherwise non-empty text is
     * passed as EXTRA_TWEET_TEXT and the composer starts without a request code.
     */
    public static boolean LaunchEPTweetComposerActivity(Activity activity, String text) {
        LogUtil.d(TAG, "TweetComposer launch w/text: " + text);
        if(!ConnectivityUtil.isOnline()) {
            new AlertDialog.Builder(activity).setTitle("Not connected").setMessage("Check your internet connection and try again.").setPositiveButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            }).create().show();

            return false;
        }

        Intent intent = new Intent(activity, EPTweetComposerActivity.class);
        if (!text.equals(""))
            intent.putExtra("EXTRA_TWEET_TEXT", text);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Strips the first "tel:" and surrounding spaces, then rebuilds a tel: URI, so input with or
     * without the scheme dials the same number: " tel:555 0100 " becomes "tel:555 0100".
     * ACTION_DIAL only opens the dialer; any exception, such as no dialer app, is logged and gives
     * false.
     */
    public static boolean LaunchPhone(Activity activity, String mailto) {
        String value = mailto.replaceFirst ("tel:", "");
        value = value.trim();

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + value));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG,"Exception: " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Strips the first "mailto:" and surrounding spaces and sends the address as the only
     * EXTRA_EMAIL entry, with empty subject and text; any exception while starting is logged and
     * gives false.
     */
    public static boolean LaunchEmail(Activity activity, String mailto) {
        String value = mailto.replaceFirst("mailto:","");
        value = value.trim();

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { value });
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG,"Exception: " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Default overload: no attachment, and -1 so the chooser starts without a result.
     */
    public static boolean LaunchEmailActivity(Activity activity, String mailto, String subject, String body) {
        return LaunchEmailActivity(activity, mailto, subject, body, null, -1);
    }

    /**
     * The body is parsed from HTML with Html.fromHtml, an empty mailto leaves out the recipient,
     * and a non-null attachFile goes in EXTRA_STREAM. A resultCode of 0 or more starts the chooser
     * for a result with that code; a negative one starts it plainly.
     */
    public static boolean LaunchEmailActivity(Activity activity, String mailto, String subject, String body, Uri attachFile, int resultCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");

        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

        if (!mailto.equals(""))
            intent.putExtra(Intent.EXTRA_EMAIL,   new String[] { mailto });

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (attachFile != null)
            intent.putExtra(Intent.EXTRA_STREAM, attachFile);

        if (resultCode >= 0){
            activity.startActivityForResult(Intent.createChooser(intent, "Share with:"), resultCode);
        }else {
            activity.startActivity(Intent.createChooser(intent, "Share with:"));
        }

        return true;
    }

    /**
     * Minimal EPWebActivity intent for a URN; LaunchWebActivity uses it for URNs that are not HTTP
     * links.
     */
    public static Intent CreateEPWebIntent(Context context, String urn) {
        Intent intent = new Intent(context, EPWebActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "Web");
        intent.putExtra("url", urn);
        return intent;
    }

    /**
     * Builds the map screen for a URN. exh_location and agenda_location URNs set dataSource to
     * exhibitors or agenda, and they and :map: URNs get a title built from their ids. Unlike
     * LaunchMapViewActivity, a caller's 'title' is overwritten here and venue URNs get no title.
     */
    public static Intent CreateMapEPWebIntent(Context context, String urn, Bundle extras) {
        Intent intent;
        if (extras == null){
            extras = new Bundle();
        }

        intent = new Intent(context, MapEPWeb2Activity.class);
        extras.putString("activityName", "Web");
        extras.putString("url", urn);
        if(urn.contains("exh_location")){
            extras.putString("dataSource", "exhibitors");
            extras.putString("title", GetTitleFromLocationURN(urn));
        } else if(urn.contains("agenda_location")) {
            extras.putString("dataSource", "agenda");
            extras.putString("title", GetTitleFromLocationURN(urn));
        } else if(urn.contains(":map:")) {
            extras.putString("title", GetTitleFromLocationURN(urn));
        }

        intent.putExtras(extras);
        return intent;
    }

    /**
     * EPWebActivity intent carrying an error text and an opt value; opt is "bypass" for
     * login:bypass and empty or null elsewhere.
     */
    public static Intent CreateEPWebIntent(Context context, String urn, String error, String opt) {
        Intent intent = new Intent(context, EPWebActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "Web");
        intent.putExtra("url", urn);
        intent.putExtra("error", error);
        intent.putExtra("opt", opt);
        return intent;
    }

    /**
     * Full-screen web variant: launchLinksExternal and nodialog are set true and no opt is
     * written.
     */
    public static Intent CreateEPWebIntentFullScreen(Context context, String urn, String error) {
        Intent intent = new Intent(context, EPWebActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "Web");
        intent.putExtra("url", urn);
        intent.putExtra("error", error);
        intent.putExtra("launchLinksExternal", true);
        intent.putExtra("nodialog", true);
        return intent;
    }

    /**
     * WebActivity intent with the link under 'url'; used for HTTP links and html:post URNs.
     */
    public static Intent CreateWebIntent(Context context, String urn) {
        Intent intent = new Intent(context, WebActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "Web");
        intent.putExtra("url", urn);
        return intent;
    }

    /**
     * Starts the map intent with request code 0; null extras are handled by the builder.
     */
    public static boolean LaunchMapEPWebIntent(Activity activity, String urn, Bundle extras) {
        Intent intent = CreateMapEPWebIntent(activity, urn, extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Overload with a null opt.
     */
    public static boolean LaunchEPWebActivity(Activity activity, String urn, String error) {
        return LaunchEPWebActivity(activity, urn, error, null);
    }

    /**
     * Returns false without launching when urn is not a URN, for example an https link; otherwise
     * starts with request code 0.
     */
    public static boolean LaunchEPWebActivity(Activity activity, String urn, String error, String opt) {

        if (!EPUtility.IsURN(urn))
            return false;

        Intent intent = CreateEPWebIntent(activity, urn, error, opt);
        activity.startActivityForResult(intent, 0);

        return true;
    }

    /**
     * HTTP links go to an external ACTION_VIEW intent and URNs to EPWebActivity; anything else
     * gives false without launching.
     */
    public static boolean LaunchWebActivity(Activity activity, String urn) {

        if (EPUtility.IsHTTP(urn))
            activity.startActivityForResult(CreateExternalWebIntent(urn), 0);
        else if (EPUtility.IsURN(urn))
            activity.startActivityForResult(CreateEPWebIntent(activity, urn), 0);
        else
            return false;
        return true;
    }

    /**
     * Plain ACTION_VIEW for the link, leaving the choice of app to the system.
     */
    public static Intent CreateExternalWebIntent(String urn) {
        return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urn));
    }

    /**
     * Starts the external view without a request code; an ActivityNotFoundException is not caught
     * here.
     */
    public static void LaunchExternalWebIntent(Activity activity, String urn) {
        activity.startActivity(CreateExternalWebIntent(urn));
    }

    /**
     * A package counts as usable when its enabled setting is DEFAULT or ENABLED;
     * getApplicationEnabledSetting throws IllegalArgumentException for an unknown package, which
     * maps to false.
     */
    private static boolean isAppInstalled(Activity act, String packageName) {
        PackageManager pm = act.getPackageManager();
        try {
            int settingsState = pm.getApplicationEnabledSetting(packageName);
            if(settingsState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || settingsState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return true;
            } else {
                return false;
            }


        } catch(IllegalArgumentException e) {
            // package not found
        }
        return false;
    }

    /**
     * When that browser package is usable, opens a custom tab tinted with BANNER_COLOR and using
     * the back-arrow asset as its close icon; otherwise falls back to a plain ACTION_VIEW. A
     * custom-tab ActivityNotFoundException is only logged, so the method reports true in all
     * cases.
     */
    public static boolean LaunchExternalWebActivity(Activity activity, String urn) {

        if(isAppInstalled(activity, "com.android.chrome")) {
            CustomTabsIntent.Builder tabBuilder = new CustomTabsIntent.Builder();
            tabBuilder.setToolbarColor(App.data().defines().BANNER_COLOR);
            tabBuilder.setCloseButtonIcon(EPUtility.CreateBitmapFromAssets("images/ic_arrow_back.png"));
            CustomTabsIntent customTabsIntent = tabBuilder.build();
            customTabsIntent.intent.setPackage("com.android.chrome");
            try {
                customTabsIntent.launchUrl(activity, Uri.parse(urn));
            } catch (ActivityNotFoundException e) {
                LogUtil.d(TAG, "com.android.chrome set up, but activity not found... confusing!!");
                LogUtil.d(TAG, e.getLocalizedMessage());
            }
        } else {
            activity.startActivityForResult(CreateExternalWebIntent(urn), 0);
        }
        return true;
    }

    /**
     * Overload with an empty title.
     */
    public static boolean LaunchAgendaTimeBlockActivity(Activity activity, String day, String[] categories, String tsi, String tei) {
        return LaunchAgendaTimeBlockActivity(activity, "", day, categories, tsi, tei);
    }

    /**
     * Time-block session list: the categories array and the tsi and tei strings are passed with
     * the day and title, and list and define are set true.
     */
    public static boolean LaunchAgendaTimeBlockActivity(Activity activity, String title, String day, String[] categories, String tsi, String tei) {
        Intent intent = new Intent(activity, SessionDayTimeListActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("list", true);
        intent.putExtra("activityName", "AgendaDayTime");
        intent.putExtra("day", day);
        intent.putExtra("categoryList", categories);
        intent.putExtra("tsi", tsi);
        intent.putExtra("tei", tei);
        intent.putExtra("title", title);

        activity.startActivityForResult(intent, 0);
        return true;


    }

    /**
     * Opens a journal issue by volume and issue number, started with request code 0.
     */
    public static boolean LaunchIssueActivity(Activity activity, int vol, int issue) {

        Intent intent = new Intent(activity, IssueActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "Issue");
        intent.putExtra("vol", vol);
        intent.putExtra("issue", issue);

        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Maps a table name to its detail screen after writing tid and table into the extras, or into
     * a new Bundle when null. agenda sets only list; media defers to getMediaLaunchClass, which
     * also fills type-specific extras; user opens messaging with tid as userid.
     */
    public static Intent CreateDetailIntent(Context context, String table, String tid, Bundle extras) {
        Intent intent;

        if (extras == null){
            extras = new Bundle();
        }
        extras.putString("tid", tid);
        extras.putString("table", table);
        Class inClass = null;


        if(table.equals("agenda")) {
            inClass = SessionDetailActivity.class;
            extras.putBoolean("list", true);
        } else if(table.equals("members")) {
            inClass = AttendeeDetailActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Attendee");
        } else if(table.equals("exhibitors")) {
            inClass = ExhibitorDetailActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Exhibitor");
        } else if(table.equals("media")) {
            inClass = getMediaLaunchClass(table, tid, extras);
        } else if(table.equals("speakers")) {
            inClass = SpeakerDetailActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Speaker");
        } else if(table.equals("user")) {
            inClass = EPMessagingActivity.class;
            extras.putBoolean("define", true);
            extras.putString("userid", tid);
            extras.putString("activityName", "Messaging");
        }

        intent = new Intent(context, inClass);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Loads the media row by tid through the generic EPTable API and picks the activity from its
     * type, like CreateMediaIntent but writing into the shared extras instead of a new intent. The
     * stored URL gets hash codes substituted first. Types not listed, such as ad, youtube, video,
     * ext/html and sso/html, are logged and yield null.
     */
    private static Class getMediaLaunchClass(String table, String tid, Bundle extras) {

        Class inClass = null;
        EPTable t = App.data().getTable(table);
        MediaData data = (MediaData)t.createDataObject();
        t.GetTableData(tid, data);

        String type = data.GetType();
        String name = data.GetName();
        String desc = data.GetDesc();
        String url = EPUtility.ModifyURLWithHashCodes(data.GetURL(), false);

        if ( type.equals("pdf") ) {
            if (App.data().getDefine("EP_INT_PDF_VIEWER_ANDROID").equals("true")) {
                inClass = IntPdfActivity.class;
                extras.putString("activityName", "IntPdfActivity");
            } else {
                inClass = PdfActivity.class;
                extras.putString("activityName", "PdfActivity");
            }
            extras.putString("uid", tid);
        } else if (type.equals("alert")) {
            inClass = EPWebActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Web");
            String message = BuildAlertHtml(name, desc);
            extras.putString("str", message);
        }  else if (type.equals("message")) {
            inClass = EPWebActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Web");
            extras.putString("str", BuildMessageHtml(name, desc));
        } else if (type.equals("amazon") || type.equals("book")) {
            String amazonUrlStart = App.data().defines().getDomain();
            amazonUrlStart += App.data().getDefine("EP_AMAZON_BOOK_LINK_GEN_URL");
            String amazonUrl = amazonUrlStart + url;
            inClass = WebActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Web");
            extras.putString("url", amazonUrl);
        } else if (type.equals("xpub")) {
            inClass = SlidesActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Slides");
            extras.putString("url", url);
            extras.putString("uid", tid);
        } else if (type.equals("html")) {
            inClass = EPWebActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Web");
            extras.putString("url", url);
        } else if (type.equals("int/html") || type.equals("cache/html") || type.equals("int/xpub")) {
            String title = App.data().defines().getActivityTitle("Media");

            inClass = IntHtmlViewActivity.class;
            extras.putString("title", title);
            extras.putString("table", "media");
            extras.putBoolean("define", true);
            extras.putString("activityName", "IntHtml");
            extras.putString("uid", tid);
            // A description containing an html tag is also passed inline as 'desc'.
            if(desc.contains("<html>"))
                extras.putString("desc", desc);
        } else if (type.equals("int/pdf")) {
            inClass = IntHtmlViewActivity.class;
            extras.putString("table", "mediaext");
            extras.putBoolean("define", true);
            extras.putString("activityName", "IntHtml");
            extras.putString("uid", tid);
        } else {
            LogUtil.i(TAG, "No media type found to create intent: "+type);
        }
        return inClass;
    }

    /**
     * Overload without an id list.
     */
    public static boolean LaunchDetailActivity(Activity activity, String table, String tid, Bundle extras) {
        return LaunchDetailActivity(activity, table, tid, null, extras);
    }

    /**
     * Routes a record to its viewer by table: media rows pass an embargo check, custom and
     * customsrch rows become a custom:id URN sent through LaunchURN, and other tables use
     * CreateDetailIntent with request code 0.
     */
    public static boolean LaunchDetailActivity(Activity activity, String table, String tid, List<String> ids, Bundle extras) {
        Intent intent;

        // For mediaext, the row's icon field is handed to JournalManager.FindIssue to find volume
        // and issue, and GetIssue's first output becomes the associated id passed on to the viewer
        // as its title. A missing row, issue or issue data returns false without launching.
        if(table.equals("mediaext")) {
            String associatedId = "";
            JournalManager jm = App.data().getJournalManager(null);
            MediaData m = new MediaData();
            if(((MediaTable)App.data().getTable("mediaext")).GetTableData(tid, m)) {
                int [] vol = new int[1];
                int [] issue = new int[1];
                if(jm.FindIssue(m.GetIcon(), vol, issue)) {
                    String [] spub = new String[1];
                    String [] title = new String[1];
                    String [] url = new String[1];

                    if(jm.GetIssue(vol[0], issue[0], spub, title, url))
                        associatedId = spub[0];
                    else
                        return false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
            return LaunchMediaItemWithAssociatedIds(activity, "mediaext", associatedId, m, ids);

        } else if (table.equals("media")) {
            MediaData m  = new MediaData();
            ((MediaTable)App.data().getTable(table)).GetTableData(tid, m);
            // An embargoed media item returns false; LaunchMediaItem(MediaData) repeats the same
            // embargo check before launching.
            if(!EmbargoMgr.get().getEmbargoState(m, activity))
                return LaunchMediaItem(activity, m);
            else
                return false;


        } else if(table.equals("custom") || table.equals("customsrch")) {
            return LaunchURN(activity, "urn:norbera:all:custom:id:" + tid);
        } else {
            intent = CreateDetailIntent(activity, table, tid, extras);
            activity.startActivityForResult(intent, 0);
            return true;
        }
    }

    /**
     * Profile screen for any user id and table; LaunchURN passes the logged-in user's id with
     * table user.
     */
    public static boolean LaunchUserProfileActivity(Activity activity, String userid, String table) {
        Intent intent = new Intent(activity, UserProfileActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "UserProfile");
        intent.putExtra("userid", userid);
        intent.putExtra("table", table);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Like LaunchDetailActivity but for list selections: exhibitors, speakers and members go
     * through it, user opens messaging, and media and mediaext load the row directly. Tables
     * outside these give false.
     */
    public static boolean LaunchDetailViewActivity(Activity activity, String values, ArrayList<String> elements, String table, boolean bPost) {
        String associatedId = "";

        if( table.equals("exhibitors") || table.equals("speakers") || table.equals("members") ) {
            return LaunchDetailActivity(activity, table, values, null, null);
        } else if( table.equals("user") ) {
            String userid = values;
            return LaunchEPMessagingActivity(activity, userid);
        } else if(table.equals("media")) {
            MediaTable t = (MediaTable)App.data().getTable(table);
            MediaData m = new MediaData();
            t.GetTableData(values, m);
            return LaunchMediaItem(activity, m);
        } else if(table.equals("mediaext")) {
            MediaTable t = (MediaTable)App.data().getTable(table);
            MediaData m = new MediaData();
            t.GetTableData(values, m);
            JournalManager jm = App.data().getJournalManager(null);

            int [] vol = new int[1];
            int [] issue = new int[1];
            // Unlike LaunchDetailActivity, a failed issue lookup still launches, with an empty
            // associated id, and bPost is forwarded.
            if(jm.FindIssue(m.GetIcon(), vol, issue)) {
                String [] spub = new String[1];
                String [] title = new String[1];
                String [] url = new String[1];

                if(jm.GetIssue(vol[0], issue[0], spub, title, url))
                    associatedId = spub[0];
                else
                    associatedId = "";
            } else {
                associatedId = "";
            }
            return LaunchMediaItemWithAssociatedIds(activity, table, associatedId, m, elements, bPost);
        } else
            return false;
    }

    /**
     * Default overload with idx "0".
     */
    public static boolean LaunchNotesActivity(Activity activity, String table, String type, String id) {
        return LaunchNotesActivity(activity, table, type, id, "0");
    }

    /**
     * Notes screen for a record: table, type, uid and an index string are passed, and it starts
     * with request code 0.
     */
    public static boolean LaunchNotesActivity(Activity activity, String table, String type, String id, String idx) {
        Intent intent = new Intent(activity, NotesViewActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "Notes");
        intent.putExtra("table", table);
        intent.putExtra("type", type);

        intent.putExtra("uid", id);
        intent.putExtra("idx", idx);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchLikeOperation(Activity activity, String urn) {

        if(!ConnectivityUtil.isOnline())
            return false;


        return false;
    }

    public static boolean LaunchUnLikeOperation(Activity activity, String urn) {

        if(!ConnectivityUtil.isOnline())
            return false;


        return false;
    }

    /**
     * Maps always open the catch-all mapview URN through LaunchMapViewActivity; extras must be
     * non-null there.
     */
    public static boolean LaunchMapsActivity(Activity activity, Bundle extras){
        return LaunchMapViewActivity(activity, "urn:norbera:all:mapview::", extras);
    }

    /**
     * Credit list with the URN under 'urn'; a null Bundle is replaced.
     */
    public static boolean LaunchCreditActivity(Activity activity, String urn, Bundle extras){
        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(activity, CreditListActivity.class);
        extras.putString("urn", urn);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Legacy exhibitor list; an empty urn adds no 'url', and the caller's extras are forwarded.
     */
    public static boolean LaunchOldExhibitorListActivity(Activity activity, String urn, Bundle extras) {
        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(activity, ExhibitorListActivity.class);
        if(urn.length() > 0)
            extras.putString("url", urn);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * The URN is put on the intent before the extras are copied, so a 'url' already in the
     * caller's Bundle replaces it. extras must be non-null because list and activityName are
     * written into it.
     */
    public static boolean LaunchExhibitorListActivity(Activity activity, String urn, Bundle extras){
        Intent intent = new Intent(activity, ExhibitorsViewActivity.class);

        extras.putBoolean("list", true);
        extras.putString("activityName", "Expo");
        if(urn.length() > 0)
            intent.putExtra("url", urn);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Legacy list for an exhibitors:id URN with several ids; extras must be non-null.
     */
    public static boolean LaunchExhibitorIDListActivity(Activity activity, String urn, Bundle extras){
        Intent intent = new Intent(activity, ExhibitorListActivity.class);
        if(urn.length() > 0)
            intent.putExtra("url", urn);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * List with no URN, so no 'url' is added.
     */
    public static boolean LaunchExhibitorListActivity(Activity activity, Bundle extras) {
        return LaunchExhibitorListActivity(activity, "", extras);
    }

    /**
     * A title supplied by the caller always wins: it is read before any URN-based title is written
     * and restored afterwards. exh_location and agenda_location URNs also set dataSource. A
     * :venue: URN shows the venue name looked up from its joined ids, and an empty urn leaves
     * 'url' unset.
     */
    public static boolean LaunchMapViewActivity(Activity activity, String urn, Bundle extras) {
        Intent intent = new Intent(activity, MapEPWeb2Activity.class);
        extras.putString("activityName", "MapView");
        String origTitle = extras.getString("title");
        if(urn.length() > 0) {
            extras.putString("url", urn);
            if(urn.contains("exh_location")) {
                extras.putString("dataSource", "exhibitors");
                extras.putString("title", GetTitleFromLocationURN(urn));
            } else if(urn.contains("agenda_location")) {
                extras.putString("dataSource", "agenda");
                extras.putString("title", GetTitleFromLocationURN(urn));
            } else if(urn.contains(":map:")) {
                extras.putString("title", GetTitleFromLocationURN(urn));
            } else if(urn.contains(":venue:")){
                extras.putString("title", GetVenueNameFromId(GetTitleFromLocationURN(urn)));
            }
        }
        if (origTitle != null && origTitle.length() > 0) {
            extras.putString("title", origTitle);
        }
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Attendee list; a null or empty urn leaves 'url' unset and a null Bundle is replaced.
     */
    public static boolean LaunchAttendeeActivity(Activity activity, String urn, Bundle extras){

        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(activity, AttendeeListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Members");
        if (urn != null && urn.length() > 0)
            extras.putString("url", urn);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Speaker list; a null or empty urn leaves 'url' unset and a null Bundle is replaced.
     */
    public static boolean LaunchSpeakerListActivity(Activity activity, String urn, Bundle extras){
        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(activity, SpeakerListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Speakers");
        if (urn != null && urn.length() >0)
            extras.putString("url", urn);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Builds a minimal page: a viewport meta tag, a 60x45 image from imageLoc, a centred heading
     * holding title as given, and the message in one paragraph. Escaped &lt; and &gt; in the
     * message are turned back into angle brackets so stored tags render as markup.
     */
    public static String BuildBasicHtml(String title, String message, String imageLoc) {
        String imageLink = imageLoc;
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body text=\"000000\">" +
                "<style type=\"text/css\">body {margin: 0; padding:0} p {margin:10} h1 {margin:10} </style>";

        html += "<img width=\"60\" height=\"45\" src=\"" + imageLink + "\"/>";

        html += "<h1 style='color:#000; font-weight: normal; border-bottom:1px solid #CE0018; padding-bottom: 1em;text-align:center'>" + title  + "</h1>";
        html += "<p>" + message.replace("&lt;", "<").replace("&gt;", ">") + "</p>";
        html += "</body></html>";

        return html;

    }

    /**
     * Alert pages use the alert cell image from the app assets.
     */
    public static String BuildAlertHtml(String title, String message) {
        return BuildBasicHtml(title, message, "file:///android_asset/images/bg_cell_alert_view.png");
    }

    /**
     * Message pages use the info cell image from the app assets.
     */
    public static String BuildMessageHtml(String title, String message) {
        return BuildBasicHtml(title, message, "file:///android_asset/images/bg_cell_info.png");
    }

    /**
     * Overload with bPost false.
     */
    public static Intent CreateMediaIntent(Context context, String type, String title, String desc, String url, String id) {
        return CreateMediaIntent( context, type, title, desc, url, id, false);
    }

    /**
     * Substitutes hash codes into the URL, then builds by type. ad, youtube and ext/html become
     * plain ACTION_VIEW intents; pdf opens the PDF viewer with uid; alert and message render
     * inline HTML; amazon and book get a domain-prefixed link; xpub opens slides; the int types
     * the internal HTML viewer; sso/html the SSO web view. Unknown types are logged and return
     * null.
     */
    public static Intent CreateMediaIntent(Context context, String typeIn, String title, String desc, String urlIn, String id, boolean bPost) {
        Intent intent;
        String type = typeIn;
        String url = EPUtility.ModifyURLWithHashCodes(urlIn, false);

        url = url.replace("http://localhost:8888/","http://10.0.2.2:8888/");


        if (type.equals("ad")) {
            return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        } else if (type.equals("youtube")) {
            return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        } else if (type.equals("pdf") ) {
            intent = CreatePdfIntent(context, url, bPost);
            intent.putExtra("uid", id);
            return intent;
        } else if (type.equals("alert")) {
            intent = new Intent(context, EPWebActivity.class);

            intent.putExtra("define", true);
            intent.putExtra("activityName", "Web");
            String message = BuildAlertHtml(title, desc);
            intent.putExtra("str", message);
            return intent;
        }  else if (type.equals("message")) {
            intent = new Intent(context, EPWebActivity.class);

            intent.putExtra("define", true);
            intent.putExtra("activityName", "Web");
            intent.putExtra("str", BuildMessageHtml(title, desc));
            return intent;
        } else if (type.equals("amazon") || type.equals("book")) {
            String amazonUrlStart = App.data().defines().getDomain();
            amazonUrlStart += App.data().getDefine("EP_AMAZON_BOOK_LINK_GEN_URL");
            String amazonUrl = amazonUrlStart + url;

            intent = new Intent(context, WebActivity.class);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "Web");
            intent.putExtra("url", amazonUrl);
            return intent;
        } else if (type.equals("xpub")) {

            intent = new Intent(context, SlidesActivity.class);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "Slides");
            intent.putExtra("url", url);
            intent.putExtra("uid", id);
            return intent;
        } else if(type.equals("video")) {

            // Every ".m4v" in the URL becomes ".mp4" and the data type is fixed to video/mp4:
            // clip.m4v is opened as clip.mp4.
            String webUrl = url.replace(".m4v", ".mp4");

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(webUrl), "video/mp4");
            return intent;
        } else if (type.equals("html")) {
            // An html item whose URL contains .pdf anywhere goes to an external ACTION_VIEW
            // instead of EPWebActivity.
            if(!url.contains(".pdf")) {
                intent = new Intent(context, EPWebActivity.class);
                intent.putExtra("define", true);
                intent.putExtra("activityName", "Web");
                intent.putExtra("url", url);
                if(id.length() > 0)
                    UserProfileHelper.incrementViewed(App.data().getUserProfile(), "privt", "media", id);
			} else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
            return intent;
        } else if (type.equals("ext/html")) {
            return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        } else if (type.equals("int/html") || type.equals("cache/html") || type.equals("int/xpub")) {
            String title2 = App.data().defines().getActivityTitle("Media");

            intent = new Intent(context, IntHtmlViewActivity.class);
            intent.putExtra("title", title2);
            intent.putExtra("table", "media");
            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("uid", id);
            if(desc.contains("<html>"))
                intent.putExtra("desc", desc);
            return intent;
        } else if (type.equals("int/pdf")) {
            intent = new Intent(context, IntHtmlViewActivity.class);
            intent.putExtra("table", "mediaext");
            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("uid", id);
            return intent;
        }
        else if (type.equals("sso/html")) {
            intent = new Intent(context, SSOWebViewActivity.class);

            intent.putExtra("url", url);
            return intent;
        } else {
            LogUtil.i(TAG, "No media type found to create intent: "+type);
            return null;
        }
    }

    /**
     * Overload with bPost false.
     */
    public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String valueType, String associatedId, MediaData data, List<String> elements) {
        return LaunchMediaItemWithAssociatedIds(activity, valueType, associatedId, data, elements, false);
    }

    /**
     * Embargoed items return false. xpub goes to LaunchXpubView; cache/html, int/html and int/pdf
     * open the internal viewer with the associated id and element list; int/xpub opens it with the
     * id only; other types fall back to LaunchMediaItem.
     */
    public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String valueType, String associatedId, MediaData data, List<String> elements, boolean bPost) {

        if(EmbargoMgr.get().getEmbargoState(data, activity))
            return false;

        if (data.GetType().equals("xpub") ) {
            return LaunchXpubView(activity, data.GetId());
        } else if (data.GetType().equals("cache/html") || data.GetType().equals("int/html") || data.GetType().equals("int/pdf")) {
            return LaunchIntHtmlViewWithAssociatedIds(activity, valueType, associatedId, data.GetId(), elements, bPost);
        } else if(data.GetType().equals("int/xpub")) {
            return LaunchIntHtmlView(activity, valueType, data.GetId());
        } else {
            return LaunchMediaItem(activity, data.GetType(), data.GetName(), data.GetDesc(), data.GetURL(), data.GetId());
        }
    }

    /**
     * Overload with bPost false.
     */
    public static boolean LaunchMediaItem(Activity activity, String type, String title, String desc, String url, String id) {
        return LaunchMediaItem(activity, type, title, desc, url, id, false);
    }

    /**
     * Counts a view in the user profile, then substitutes hash codes, including CURRENTID. Returns
     * true only when CreateMediaIntent built an intent and it was started; the route through
     * LaunchURN falls through to false.
     */
    public static boolean LaunchMediaItem(Activity activity, String type, String title, String desc, String url, String id, boolean bPost) {

        UserProfileHelper.incrementViewed(App.data().getUserProfile(), "privt", "media", id);

        url = EPUtility.ModifyURLWithHashCodesPlusID(url, false, CURRENTID);

        // ad, html and int/html items whose URL is itself a URN are followed through LaunchURN
        // instead of being opened as links.
        if((type.equals("ad") || type.equals("html") || type.equals("int/html")) && url.length() > 0 && EPUtility.IsURN(url)) {
            LaunchURN(activity, url);
        } else {
            Intent intent = CreateMediaIntent(activity, type, title, desc, url, id, bPost);
            if (intent != null) {
                activity.startActivityForResult(intent,0);
                return true;
            }
        }
        return false;
    }

    /**
     * Treats an alert like a media item of its own type; no embargo check is made on this path.
     */
    public static boolean LaunchAlertItem(Activity activity, AlertData data) {
        return LaunchMediaItem(activity, data.GetType(), data.GetName(), data.GetDesc(), data.GetURL(), data.GetId());
    }

    /**
     * Embargo check first, then the type-based launch; an embargoed item returns false.
     */
    public static boolean LaunchMediaItem(Activity activity, MediaData data) {

        if(EmbargoMgr.get().getEmbargoState(data, activity))
            return false;

        return LaunchMediaItem(activity, data.GetType(), data.GetName(), data.GetDesc(), data.GetURL(), data.GetId());
    }

    /**
     * Shares text composed by ShareActivity.CreateTweetWithLink from the URN through the system
     * chooser.
     */
    public static boolean LaunchShareActivity(Activity activity, String urn) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, ShareActivity.CreateTweetWithLink(urn));
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, "Share:"));
        return true;
    }

    /**
     * ShareActivity named Now, started with request code 0.
     */
    public static boolean LaunchNowActivity(Activity activity) {
        Intent intent = new Intent(activity, ShareActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "Now");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Search list with the URN under 'url'; a null Bundle is replaced.
     */
    public static boolean launchSearchActivity(Activity activity, String urn, Bundle extras){
        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(activity, SearchListActivity.class);
        extras.putString("url", urn);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Contact list; a null Bundle is replaced and define and activityName Contacts are added.
     */
    public static boolean LaunchContactsActivity(Activity activity, Bundle extras) {
        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(activity, ContactListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Contacts");
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Unit-test screen, started with request code 0.
     */
    public static boolean LaunchUnitTestActivity(Activity activity) {

        Intent intent = new Intent(activity, UnitTestActivity.class);

        intent.putExtra("define", true);
        intent.putExtra("activityName", "UnitTest");
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * EP_INT_PDF_VIEWER_ANDROID set to "true" selects IntPdfActivity, anything else PdfActivity.
     * bPost is passed through either way.
     */
    public static Intent CreatePdfIntent(Context context, String urn, boolean bPost) {
        Intent intent;
        if (App.data().getDefine("EP_INT_PDF_VIEWER_ANDROID").equals("true")) {
            intent = new Intent(context, IntPdfActivity.class);
            intent.putExtra("activityName", "IntPdfActivity");
        } else {
            intent = new Intent(context, PdfActivity.class);
            intent.putExtra("activityName", "PdfActivity");
        }

        intent.putExtra("define", true);
        intent.putExtra("bPost", bPost);
        // HTTP links go under 'url' and URNs under 'urn', so the viewer receives one key or the
        // other, never both.
        if (EPUtility.IsHTTP(urn))
            intent.putExtra("url", urn);
        else
            intent.putExtra("urn", urn);
        return intent;
    }

    /**
     * Non-post PDF view, started with request code 0.
     */
    public static boolean LaunchPdfActivity(Activity activity, String urn){
        activity.startActivityForResult(CreatePdfIntent(activity, urn, false), 0);

        return true;
    }

    /**
     * History list; an HTTP link goes under 'url', anything else under 'urn'.
     */
    public static Intent CreateHistoryIntent(Context context, String urn, Bundle extras){
        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(context, HistoryListActivity.class);
        extras.putString("activityName", "HistoryActivity");

        if(EPUtility.IsHTTP(urn))
            extras.putString("url", urn);
        else
            extras.putString("urn", urn);

        intent.putExtras(extras);

        return intent;
    }

    /**
     * Favorites list, same url/urn split as the history builder, plus define=true.
     */
    public static Intent CreateFavoritesIntent(Context context, String urn, Bundle extras){
        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(context, FavoriteListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "FavoritesActivity");

        if(EPUtility.IsHTTP(urn))
            extras.putString("url", urn);
        else
            extras.putString("urn", urn);
        intent.putExtras(extras);

        return intent;
    }

    /**
     * Network screen, same url/urn split, with define=true.
     */
    public static Intent CreateNetworkIntent(Context context, String urn, Bundle extras){
        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(context, NetworkActivity.class);
        extras.putString("activityName", "NetworkActivity");
        extras.putBoolean("define", true);

        if(EPUtility.IsHTTP(urn))
            extras.putString("url", urn);
        else
            extras.putString("urn", urn);
        intent.putExtras(extras);

        return intent;
    }

    public static Intent CreateUploadsIntent(Context context, String urn, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, UploadsActivity.class);
        extras.putString("activityName", "UploadsActivity");
        extras.putBoolean("define", true);


        intent.putExtras(extras);

        return intent;
    }

    /**
     * The history, favorites, journal, network and uploads launchers below all replace a null
     * Bundle, build through their Create* helper and start with request code 0.
     */
    public static boolean LaunchHistoryActivity(Activity activity, String urn, Bundle extras) {
        if (extras == null){
            extras = new Bundle();
        }
        activity.startActivityForResult(CreateHistoryIntent(activity, urn, extras), 0);

        return true;
    }

    public static boolean LaunchFavoritesActivity(Activity activity, String urn, Bundle extras) {
        if (extras == null){
            extras = new Bundle();
        }
        activity.startActivityForResult(CreateFavoritesIntent(activity, urn, extras), 0);

        return true;
    }

    /**
     * Issue intent with the same four extras as LaunchIssueActivity; CreateIntent uses it for
     * issue:volissue URNs.
     */
    public static Intent CreateIssueIntent(Context context, int vol, int issue) {
        Intent intent = new Intent(context, IssueActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Issue");
        intent.putExtra("vol", vol);
        intent.putExtra("issue", issue);
        return intent;
    }

    /**
     * Journal screen, same url/urn split as the history builder.
     */
    public static Intent CreateJournalIntent(Context context, String urn, Bundle extras){
        if (extras == null){
            extras = new Bundle();
        }
        Intent intent = new Intent(context, JournalActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "JournalActivity");

        if(EPUtility.IsHTTP(urn))
            extras.putString("url", urn);
        else
            extras.putString("urn", urn);
        intent.putExtras(extras);

        return intent;


    }

    public static boolean LaunchJournalActivity(Activity activity, String urn, Bundle extras) {
        if (extras == null){
            extras = new Bundle();
        }
        activity.startActivityForResult(CreateJournalIntent(activity, urn, extras), 0);

        return true;
    }

    public static boolean LaunchNetworkActivity(Activity activity, String urn, Bundle extras) {
        if (extras == null){
            extras = new Bundle();
        }
        activity.startActivityForResult(CreateNetworkIntent(activity, urn, extras), 0);

        return true;
    }

    public static boolean LaunchUploadsActivity(Activity activity, String urn, Bundle extras){
        if (extras == null){
            extras = new Bundle();
        }
        activity.startActivityForResult(CreateUploadsIntent(activity, urn, extras), 0);
        return true;
    }

    /**
     * True only for a parsable media URN with exactly one id, which is written to resourceID[0];
     * the activity part is not checked, so media:id:7 and media:x:7 both match. resourceID needs
     * at least one element.
     */
    public static boolean URN_IsMedia(String urn, String[] resourceID) {
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> ids = new ArrayList<String>();

        if( EPUtility.ParseURNForTypeAndActivity(urn, type, activity, ids) && type[0].equals("media") && ids.size() == 1) {
            resourceID[0] =ids.get(0);
            return true;
        }
        return false;
    }

    /**
     * Looks up a display title: session:title reads the agenda table, media:title and
     * IntHtml:title the media table, custom:title the custom table. Any other shape, an id count
     * other than one, or a missing record gives an empty string.
     */
    public static String RetrieveValueFromURN(String urn) {
        ArrayList<String> ids = new ArrayList<String>();
        String[] type =  new String[1];
        String[] activity =  new String[1];
        EPUtility.ParseURNForTypeAndActivity(urn, type, activity, ids);
        if(ids.size() == 1) {
            if(type[0].equals("session")) {
                AgendaTable at = (AgendaTable)App.data().getTable("agenda");
                if(activity[0].equals("title")) {
                    AgendaData ad = new AgendaData();
                    if(at.GetTableData(ids.get(0), ad))
                        return ad.GetTitle();
                }
            } else if (type[0].equals("media") || type[0].equals("IntHtml")) {
                MediaTable mt = (MediaTable)App.data().getTable("media");
                if(activity[0].equals("title")) {
                    MediaData md = new MediaData();
                    if(mt.GetTableData(ids.get(0), md))
                        return md.GetName();
                }
            } else if (type[0].equals("custom")) {
                MediaTable ct = (MediaTable)App.data().getTable("custom");
                if (activity[0].equals("title")) {
                    MediaData md = new MediaData();
                    if(ct.GetTableData(ids.get(0), md))
                        return md.GetName();
                }
            }
        }
        return "";
    }

    /**
     * Internal HTML viewer with the table, title, uid and bPost; the element list is copied into a
     * new ArrayList because putExtra takes a Serializable and List is not one. Exceptions are
     * logged and the method still returns true.
     */
    public static boolean LaunchIntHtmlViewWithAssociatedIds(Activity activity, String valueType, String title, String uid, List<String> elements, boolean bPost) {
        try {
            Intent intent = new Intent(activity, IntHtmlViewActivity.class);

            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("table", valueType);
            intent.putExtra("title", title);
            intent.putExtra("uid", uid);
            if(elements != null)
                intent.putExtra("idList", new ArrayList(elements));
            intent.putExtra("bPost", bPost);
            activity.startActivityForResult(intent, 0);
        } catch(Exception e) {
            LogUtil.e("Exception:", e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Internal viewer without title or ids, used for int/xpub items; exceptions are logged and
     * true is returned.
     */
    public static boolean LaunchIntHtmlView(Activity activity,String valueType, String referenceSource) {
        try {
            Intent intent = new Intent(activity, IntHtmlViewActivity.class);

            intent.putExtra("table", valueType);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("uid", referenceSource);
            activity.startActivityForResult(intent, 0);
        } catch(Exception e) {
            LogUtil.e("Exception:", e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Custom view for custom:id URNs from LaunchURN; unlike CreateCustomIntHtmlIntent,
     * activityName is IntHtml.
     */
    public static boolean LaunchCustomIntHtmlView(Activity activity, String referenceSource) {
        try {
            Intent intent = new Intent(activity, CustomIntHtmlViewActivity.class);

            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("table", "custom");
            intent.putExtra("uid", referenceSource);
            activity.startActivityForResult(intent, 0);
        } catch(Exception e) {
            LogUtil.e("Exception:", e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Custom view with the full data-id URN as 'data'.
     */
    public static boolean LaunchDataCustomIntHtmlView(Activity activity, String referenceSource, String data) {
        try {
            Intent intent = new Intent(activity, CustomIntHtmlViewActivity.class);

            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("table", "custom");
            intent.putExtra("uid", referenceSource);
            intent.putExtra("data", data);
            activity.startActivityForResult(intent, 0);
        } catch(Exception e) {
            LogUtil.e("Exception:", e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Home custom view for custom:home-id URNs.
     */
    public static boolean LaunchHomeCustomIntHtmlView(Activity activity, String referenceSource) {
        try {
            Intent intent = new Intent(activity, HomeCustomIntHtmlViewActivity.class);

            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("table", "custom");
            intent.putExtra("uid", referenceSource);
            activity.startActivityForResult(intent, 0);
        } catch(Exception e) {
            LogUtil.e("Exception:", e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Joins all parsed ids with commas and truncates the result to 16 via
     * EPUtility.TruncateString: ids [A12, B3] give "A12,B3". An unparsable URN truncates an empty
     * string.
     */
    public static String GetTitleFromLocationURN(String urn){
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> idList = new ArrayList<String>();
        String title = "";

        if( EPUtility.ParseURNForTypeAndActivity(urn, type, activity, idList) ) {
            for(int i=0; i<idList.size(); i++) {
                if(i > 0)
                    title += ",";
                title += idList.get(i);
            }
        }
        return EPUtility.TruncateString(title, 16, true);
    }

    /**
     * Venue name lookup in the venues table.
     */
    public static String GetVenueNameFromId(String venueID){
        VenuesTable venuesTable = (VenuesTable)App.data().getTable("venues");
        return venuesTable.GetVenueNameFromId(venueID);
    }

    /**
     * True when at least one activity resolves ACTION_VIEW for application/pdf with
     * MATCH_DEFAULT_ONLY.
     */
    public static boolean IsPdfCapable(Activity activity){
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps.size() > 0){
            return true;
        }
        return false;
    }

    /**
     * Compares Build.MANUFACTURER with one fixed manufacturer name, case-sensitively;
     * LaunchMarketplace uses it to choose the store wording.
     */
    public static boolean IsAmazonDevice(){
        return (Build.MANUFACTURER.equals("Amazon"));
    }

    /**
     * Shows a non-cancelable dialog naming appName as the recommended app, with store wording
     * chosen by IsAmazonDevice; it closes only through its buttons. Confirming opens a market
     * details URI for packageToLaunch; the other button only dismisses.
     */
    public static void LaunchMarketplace(final Activity activity, final String appName, final String packageToLaunch) {

        AlertDialog.Builder unable = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
        String message = "No installed application can complete this task. " + appName + " is the recommended application. Click Ok to be directed to the ";
        if (IsAmazonDevice()){
            message += "Kindle App store.";
        } else {
            message += "Google Play store.";
        }
        // Built once and captured by the click listener.
        final String packageURI = "market://details?id=" + packageToLaunch;

        unable.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageURI));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = unable.create();
        alert.show();
    }

    /**
     * When Build.HARDWARE is goldfish, the emulator's hardware name, only a notice dialog is shown
     * and nothing opens.
     */
    public static void RateApp(Activity activity, String url){
        if ( Build.HARDWARE.equalsIgnoreCase("goldfish") ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());

            alertDialogBuilder.setMessage("Not available in emulator");

            alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertDialogBuilder.create();

            alert.show();
            return;
        }

        String dlLink = App.data().getDefine("ANDROID_DL_LINK");
        int idOffset = dlLink.indexOf("id=");


        if (idOffset == -1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());

            alertDialogBuilder.setMessage("Android download link not valid");

            alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertDialogBuilder.create();

            alert.show();
            return;
        }

        String marketURI = "market://details?" + dlLink.substring(idOffset);

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketURI)));
    }

    /**
     * Same emulator guard as RateApp, then opens the given url with ACTION_VIEW.
     */
    public static void UpdateApp(Activity activity, String url){
        if ( Build.HARDWARE.equalsIgnoreCase("goldfish") ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
            alertDialogBuilder.setMessage("Not available in emulator");
            alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            return;
        }

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the main tabs with a fade and forwards a non-null urn. The splash screen finishes
     * itself after handing off so Back does not return to it.
     */
    public static void LaunchMainTabsActivity(Activity activity, String urn) {
        Intent intent = new Intent(activity, MainTabsActivity.class);
        if (urn != null) {
            intent.putExtra("urn", urn);
        }
        intent.putExtra("activityName", "NorbeRaMain");

        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        if(activity instanceof SplashActivity)
            activity.finish();
    }

    /**
     * Always adds NEW_TASK and CLEAR_TOP; clearTop additionally adds NO_HISTORY. A null or empty
     * urn adds no 'urn' extra.
     */
    public static Intent createSoftRestartIntent(Context context, String urn, boolean clearTop) {
        Intent intent = new Intent(context, SplashActivity.class);

        intent.putExtra("activityName", "SplashActivity");
        intent.putExtra("softRestart", true);
        if(urn != null && urn.length() > 0)
            intent.putExtra("urn", urn);
        if(clearTop)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        else
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Builds the restart intent first; it reads no app data. Alert data is released and
     * App.data().exit() is called before the splash screen is started.
     */
    public static void LaunchSoftRestart(Activity activity, String urn, boolean clearTop) {
        Intent intent = createSoftRestartIntent(activity, urn, clearTop);

        App.data().getBackgroundMgr().getAlertDataManager().nullifyAlertDbData();
        App.data().exit();
        activity.startActivity(intent);
    }

    /**
     * Resolves a layout activity name against the manifest's activity list through BuildIntent; an
     * unknown name gives null.
     */
    public static Intent CreateLayoutIntent(Activity activity, String actName) {

        DefinesActivityList activityList = App.getManifest().getActivityXml().GetActivityList();
        Intent intent = new Intent();

        Intent ret = BuildIntent(actName, activityList, intent, activity);
        return ret;

    }

    /**
     * Builds the intent for layout row count and records it as tab_index. A LaunchURN row needs a
     * non-empty URN with a valid id that parses, or a toast is shown and null returned. Rows with
     * a URL try CreateIntent first through BuildIntent; rows without one are resolved by activity
     * name alone.
     */
    public static Intent CreateLayoutIntent(Activity activity, int count) {
        Intent intent = new Intent();

        intent.putExtra("tab_index", count);

        LayoutTable layoutTable = (LayoutTable)App.data().getTable("layout");
        LayoutData data = layoutTable.GetItem(count);
        String activityType = data.Get("activity");
        String label = data.Get("label");
        String url = data.Get("url");

        String[] type = new String[1];
        String[] act = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        if(url != null && url.equals("") && activityType.equals("LaunchURN")) {
            Toast.makeText(activity, "Invalid urn, cannot be blank.", Toast.LENGTH_LONG).show();
            return null;
        }
        // For LaunchURN rows the URN must also pass isUrnIdValid and parse; either failure shows a
        // toast and returns null, so that tab is not built.
        if(activityType.equals("LaunchURN") && (!EPUtility.isUrnIdValid(url) || !EPUtility.ParseURNForTypeAndActivity(url, type, act, ids))) {
            Toast.makeText(activity, "Invalid urn id number.", Toast.LENGTH_LONG).show();
            return null;
        }

        Intent i;
        if(url != null && !url.equals("")) {
            i = BuildIntent(label, activityType, intent, activity, url);

            // A media:id URN whose record has type youtube is redirected through URNActivity. For
            // any found media record, url becomes the record's URL with hash codes substituted,
            // and that value feeds the 'url' fallback below.
            if(url.startsWith("urn:norbera:all:media:")) {
                String urn = url;
                String[] t = new String[1];
                String [] a = new String[1];
                ArrayList<String> e = new ArrayList<String>();

                if( EPUtility.ParseURNForTypeAndActivity(urn, t, a, e) && t[0].equals("media") && a[0].equals("id") && e.size() == 1) {
                    MediaData data2 = new MediaData();
                    MediaTable mt = (MediaTable)App.data().getTable("media");
                    if(mt.GetTableData(e.get(0), data2)) {
                        if ( data2.GetType().equals("youtube")) {
                            i = CreateLaunchUrnIntent(activity, urn);
                        }
                        url = EPUtility.ModifyURLWithHashCodes(data2.GetURL(), false);
                    }
                }
            }

            // title is always the row label, set after the intent is chosen, while 'url' is added
            // only when the chosen intent has none of its own.
            i.putExtra("title", label);
            if (!i.getExtras().containsKey("url"))
                i.putExtra("url", url);
            return i;
        } else {
            i = BuildIntent(label, activityType, intent, activity, url);
            i.putExtra("title", label);
            return i;
        }
    }

    /**
     * Looks the name up in the manifest list. A definition with an activity attribute resolves
     * through that base definition, whose name picks the class and is stored as baseActivityName;
     * otherwise the name itself picks the class. Unknown names or unresolvable bases are logged
     * and give null.
     */
    private static Intent BuildIntent(String actName, DefinesActivityList activityList, Intent intent, Activity activity) {
        LogUtil.i(TAG, "Create activity: "+actName);
        intent.putExtra("activityName", actName);
        intent.putExtra("define", true);
        DefinesActivity baseActivity;
        DefinesActivity a = activityList.GetActivity(actName, activity);

        if(a != null) {
            String baseACtName = a.GetAttr("activity");
            if(baseACtName != null && !baseACtName.equals("")) {
                LogUtil.i(TAG, "Base Activity Exists: " + baseACtName);
                baseActivity = activityList.GetActivity(baseACtName, activity);
                if (baseActivity == null)
                    LogUtil.e(TAG, "Unable to create base activity: " + baseACtName);
                else {
                    intent.putExtra("baseActivityName", baseActivity.GetName());
                    LogUtil.i(TAG, "Creating Intent: " + baseActivity.GetName());

                    return SetIntentClassName(intent, baseActivity.GetName(), a, activity);
                }
            } else {
                return SetIntentClassName(intent, actName, a, activity);
            }
        } else
            LogUtil.e(TAG, "Unable to create activity: " + actName);

        return null;
    }

    /**
     * Same resolution as the other overload, but a URN comes first and names missing from the
     * manifest still get an intent.
     */
    private static Intent BuildIntent(String label, String actName, Intent intent, Activity activity, String urn) {

        Intent ret;
        LogUtil.i(TAG, "Create activity: "+actName);
        intent.putExtra("name", label);
        intent.putExtra("activityName", actName);
        intent.putExtra("define", true);

        // A URN that CreateIntent understands wins outright: its intent is returned, and the name,
        // activityName and define extras set above are not carried over.
        Intent i = CreateIntent(activity, urn, null);
        if(i != null)
            return i;

        DefinesActivityList activityList = App.getManifest().getActivityXml().GetActivityList();
        DefinesActivity baseActivity;
        DefinesActivity a = activityList.GetActivity(actName, activity);
        if(a != null) {
            String baseACtName = a.GetAttr("activity");
            if (baseACtName != null && !baseACtName.equals("")) {
                LogUtil.i(TAG, "Base Activity Exists: " + baseACtName);
                baseActivity = activityList.GetActivity(baseACtName, activity);
                if (baseActivity == null)
                    LogUtil.e(TAG, "Unable to create base activity: " + baseACtName);
                else {
                    intent.putExtra("baseActivityName", baseActivity.GetName());
                    LogUtil.i(TAG, "Creating Intent: " + baseActivity.GetName());
                    return SetIntentClassName(intent, baseActivity.GetName(), a, activity);
                }
            } else {
                return SetIntentClassName(intent, actName, a, activity);
            }
        } else
        {
            // For names missing from the manifest list, ExternalAppURL turns the URN into an
            // ACTION_VIEW intent, and any other name goes to SetIntentClassName with no
            // definition, which falls back to WebActivity for unlisted names.
            if(actName.equals("ExternalAppURL")) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urn));
                return intent;
            } else {
                ret = SetIntentClassName(intent, actName, a, activity);
                if(ret == null) {
                    LogUtil.w(TAG, "Unable to create activity from activityList, defaulting to SetIntentClassName : " + actName);
                    return null;
                } else {
                    LogUtil.w(TAG, "Unable to create activity from activityList, defaulting to SetIntentClassName : " + actName);
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * Maps an activity name to a class on the given intent; unlisted names fall back to
     * WebActivity. About, AtivInfo and Settings replace the intent with a new full-screen web
     * intent, dropping extras already on it, so callers must use the returned intent, as both
     * BuildIntent overloads do. Web reads its url from the definition, so it needs a non-null one.
     */
    private static Intent SetIntentClassName(Intent intent, String actName, DefinesActivity definesActivity, Context context) {

        if(actName.equals("Activity"))
            intent.setClass(context, URNActivity.class);
        else if(actName.equals("LaunchURN"))
            intent.setClass(context, URNActivity.class);
        else if(actName.equals("Web")) {
            intent.putExtra("url", definesActivity.GetAttr("url"));
            intent.putExtra("zoom", "50");
            intent.putExtra("progOn", "true");
            intent.setClass(context, WebActivity.class);
        } else if(actName.equals("Media"))
            intent.setClass(context, MediaListActivity.class);
        else if(actName.equals("Slides"))
            intent.setClass(context, SlidesActivity.class);
        else if(actName.equals("About"))
            intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:about.html", "");
        else if(actName.equals("Network"))
            intent.setClass(context, NetworkActivity.class);
        else if(actName.equals("Messaging") || actName.equals("EPMessaging"))
            intent.setClass(context, EPMessagingActivity.class);
        else if(actName.equals("Commenting") || actName.equals("EPCommenting"))
            intent.setClass(context, EPCommentingActivity.class);
        else if(actName.equals("AtivInfo"))
            intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:about.html", "");
        else if(actName.equals("QR"))
            intent.setClass(context, QRHistoryActivity.class);
        else if(actName.equals("QRSend"))
            intent.setClass(context, QRSendActivity.class);
        else if(actName.equals("Share"))
            intent.setClass(context, ShareContactActivity.class);
        else if(actName.equals("ShareMedia"))
            intent.setClass(context, ShareActivity.class);
        else if(actName.equals("Contacts"))
            intent.setClass(context, ContactListActivity.class);
        else if(actName.equals("Search"))
            intent.setClass(context, SearchListActivity.class);
        else if(actName.equals("Expo")) {
            // Expo entries open the newer exhibitor view and mark it as a list, as the exhibitor
            // launchers above do.
            intent.setClass(context, ExhibitorsViewActivity.class);
            intent.putExtra("list", true);
        } else if(actName.equals("Exhibitor"))
            intent.setClass(context, ExhibitorDetailActivity.class);
        else if(actName.equals("EmailNotes"))
            intent.setClass(context, EmailNotesActivity.class);
        else if(actName.equals("Speakers"))
            intent.setClass(context, SpeakerListActivity.class);
        else if( actName.equals("Members"))
            intent.setClass(context, AttendeeListActivity.class);
        else if( actName.equals("Speaker"))
            intent.setClass(context, SpeakerDetailActivity.class);
        else if(actName.equals("AgendaCategories"))
            intent.setClass(context, AgendaCategoriesActivity.class);
        else if(actName.equals("Agenda"))
            intent.setClass(context, AgendaCategoriesActivity.class);
        else if(actName.equals("Schedule")) {
            // Schedule entries get list=true, matching CreateScheduleIntent.
            intent.setClass(context, DayScheduleActivity.class);
            intent.putExtra("list", true);
        } else if(actName.equals("Maps")) {
            // Maps entries get define=false and the catch-all mapview URN, matching
            // CreateMapsIntent.
            intent.setClass(context, MapEPWeb2Activity.class);
            intent.putExtra("define", false);
            intent.putExtra("url", "urn:norbera:all:mapview::");
        } else if(actName.equals("AgendaCategory"))
            intent.setClass(context, SessionTabListActivity.class);
        else if(actName.equals("AgendaNearMe"))
            intent.setClass(context, SessionNearMeListActivity.class);
        else if(actName.equals("Session")) {
            // Session entries get list=true, matching CreateSessionViewIntent.
            intent.setClass(context, SessionDetailActivity.class);
            intent.putExtra("list", true);
        } else if(actName.equals("TweetActivity"))
            intent.setClass(context, EPTweetComposerActivity.class);
        else if(actName.equals("Settings")) {
            // Settings picks its page by EP_ONE_SIGN_ON_ENABLED, like CreateIntent's settings
            // branch, and also replaces the intent.
            if(App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true")) {
                intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:oso_settings.html", "");
            } else
                intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:page_settings.html", "");
        } else if(actName.equals("EventSelection"))
            intent.setClass(context, EventSelectionActivity.class);
        else if(actName.equals("EventDetail"))
            intent.setClass(context, EventDetailActivity.class);
        else if(actName.equals("EventFind"))
            intent.setClass(context, EventFindActivity.class);
        else if(actName.equals("UnitTest"))
            intent.setClass(context, UnitTestActivity.class);
        else if(actName.equals("Journal"))
            intent.setClass(context, JournalActivity.class);
        else if(actName.equals("Issue"))
            intent.setClass(context, IssueActivity.class);
        else {
            // Unlisted names end up in WebActivity with whatever extras the intent already holds.
            LogUtil.i(TAG, "SetIntentClassName: Default-Web");
            intent.setClass(context, WebActivity.class);
        }

        return intent;
    }

    /**
     * Acts only on an intent whose extras have event NotificationPressed, and only when bLaunch is
     * true. The urn extra, empty when absent, is then launched unless the app's defines require
     * login or authentication first; an empty urn makes LaunchURN return false without opening
     * anything. A null intent or missing extras are only logged.
     */
    public static void NotificationLaunch(Activity activity, Intent intent, boolean bLaunch) {
        LogUtil.i(TAG, "Getting intent...");
        if(intent != null) {
            LogUtil.i(TAG, "Getting extras...");
            Bundle extras = intent.getExtras();
            if(extras != null) {
                String event = extras.getString("event");
                String urn = extras.getString("urn");

                if(event == null)
                    event = "";
                LogUtil.i(TAG, "Event extra: " + event);
                if(!event.equals("")) {
                    if(urn == null)
                        urn = "";
                    LogUtil.i(TAG, "URN extra: " + urn);
                    // Any other event value is logged and ignored, as is a press when bLaunch is
                    // false.
                    if(event.equals("NotificationPressed") && bLaunch) {
                        if(App.data().defines().userMustLogin() || App.data().defines().userMustAuthenticate()) {
                            LogUtil.i(TAG, "Launch skipped, user must login/authenticate");
                        } else {
                            LogUtil.i(TAG, "Launching urn: " + urn);
                            NorbeRaLaunchFactory.LaunchURN(activity, urn);
                        }
                    }
                }
            } else
                LogUtil.i(TAG, "Unable to retrieve extras");
        } else
            LogUtil.i(TAG, "Unable to retrieve intent");
    }

    /**
     * Hands the URN to URNActivity under 'urn'; CreateLayoutIntent uses it for youtube media tabs.
     */
    public static Intent CreateLaunchUrnIntent(Context context, String urn) {
        Intent intent = new Intent(context, URNActivity.class);
        intent.putExtra("urn", urn);
        return intent;
    }

    /**
     * Opens the system notification settings for this app's package.
     */
    public static boolean LaunchAndroidNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // VERSION_CODES.O and later read the package from EXTRA_APP_PACKAGE; older releases get
        // the app_package and app_uid extras instead.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, App.data().getPackageName());
        } else {
            intent.putExtra("app_package", App.data().getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens this app's details page in system settings; when no settings activity answers, the
     * exception is swallowed and false is returned.
     */
    public static boolean LaunchAndroidDataSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + App.data().getPackageName()));
            context.startActivity(intent);
            return true;
        } catch(ActivityNotFoundException e) {
        }
        return false;
    }

    /**
     * Opens the wireless settings without catching ActivityNotFoundException, and returns true
     * once started.
     */
    public static boolean LaunchAndroidConnectivitySettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        return true;
    }

    public static Intent CreateVirtualSessionIntent(Context context, String urn, Bundle bundle) {
        return null;
    }

    public static boolean LaunchXpubView(Activity activity, String id) {
        return true;
    }
}
