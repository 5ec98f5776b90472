/*
 * Static helpers shared across the app: parsing and building URNs, filling URL placeholders,
 * one-time server calls, date and time conversions, string, hash and file helpers, screen metrics,
 * view swapping and common dialogs. Most methods read the current event through App.data(), so
 * they assume App.onCreate has already set the application data up. The URN helpers are built on
 * ParseURNForTypeAndActivity, and the date helpers funnel through parseDate and EPTime. The screen
 * metrics are read once into static fields and stay cached until updateResolutionSetting runs
 * again.
 */
package com.norbera.common.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.HttpConnection;
import com.norbera.common.IcsManager;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.RemoteScheduleManager;
import com.norbera.common.ScheduleSyncManager;
import com.norbera.common.Data.CategoriesData;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.CategoriesTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.MapsTable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class EPUtility {

    private static final String TAG = "EPUtility";
    /**
     * Every URN starts with this prefix; CreateURN always adds the scope "all" after it.
     */
    private static final String URN_PREFIX = "urn:norbera:";
    private static final String USER_IDENT = "urn:norbera:udent:userprofile";
    /**
     * Key of the main setting that records a successful download notice, so
     * notifyServerOfAppDownload posts only until one succeeds.
     */
    private static final String DOWNLOAD_NOTIFIED = "urn:norbera:all:app:download:notified";

    /**
     * Cached display metrics; sScale stays 0 until updateResolutionSetting first runs, which
     * ensureResolution uses as its "not read yet" test.
     */
    private static int sDensityDpi, sScreenWidth;
    private static float sScale;

    private EPUtility() {
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // URN: urn:norbera:<scope>:<type>:<act>:<id>[|<id>...]; an id may be name=value, a value
    // may hold sub-values separated by ';'

    public static boolean IsURN(String s) {
        // Case-sensitive prefix test, so a null or upper-case "URN:NORBERA:" string is not a URN.
        return s != null && s.startsWith(URN_PREFIX);
    }

    public static boolean IsHTTP(String s) {
        if (s == null)
            return false;
        // Lower-cased with Locale.US so the scheme test is case-insensitive and unaffected by the
        // device locale.
        String l = s.toLowerCase(Locale.US);
        return l.startsWith("http://") || l.startsWith("https://");
    }

    public static boolean IsMECARD(String s) {
        return s != null && s.toUpperCase(Locale.US).startsWith("MECARD:");
    }

    // An http(s) link carrying a URN in its "urn" query parameter
    public static boolean IsURNEmbeddedURL(String s) {
        return IsHTTP(s) && IsURN(Uri.parse(s).getQueryParameter("urn"));
    }

    public static boolean ParseURNForTypeAndActivity(String urn, String[] type, String[] act, List<String> ids) {
        // The outputs are reset first, so the caller sees empty type, act and ids whenever false
        // is returned.
        type[0] = "";
        act[0] = "";
        ids.clear();
        if (!IsURN(urn))
            return false;
        // The limit of 6 keeps any further colons inside parts[5], the id list; parts[2] is the
        // scope and is not returned. Example: "urn:norbera:all:agenda:id:12|15" gives type
        // "agenda", act "id", ids [12, 15].
        String[] parts = urn.split(":", 6);
        if (parts.length < 5)
            return false;
        type[0] = parts[3];
        act[0] = parts[4];
        // With no id part, ids gets a single empty string (splitting "" yields one element); an
        // escaped "\:" inside an id becomes a plain colon.
        for (String id : (parts.length == 6 ? parts[5] : "").split("\\|"))
            ids.add(id.replace("\\:", ":"));
        return true;
    }

    public static boolean ParseURN(String urn, String type, String act, List<String> ids) {
        String[] t = new String[1];
        String[] a = new String[1];
        ArrayList<String> values = new ArrayList<>();
        // Succeeds only on an exact, case-sensitive match of both type and act; on failure the
        // caller's ids list is left untouched.
        if (!ParseURNForTypeAndActivity(urn, t, a, values) || !t[0].equals(type) || !a[0].equals(act))
            return false;
        ids.clear();
        ids.addAll(values);
        return true;
    }

    // "name=value" -> name, value (split at the first '=')
    public static boolean ParseURNValue(String s, String[] name, String[] value) {
        // A null string takes the no-'=' path, giving name null, value "" and false.
        int eq = s == null ? -1 : s.indexOf('=');
        if (eq < 0) {
            name[0] = s;
            value[0] = "";
            return false;
        }
        // Split at the first '=' only, so "q=a=b" gives name "q" and value "a=b".
        name[0] = s.substring(0, eq);
        value[0] = s.substring(eq + 1);
        return true;
    }

    public static boolean ParseURNSubValue(String s, List<String> values) {
        values.clear();
        if (s == null || s.length() == 0)
            return false;
        // Splitting on ';' happens before decoding, so an encoded "%3B" stays inside its value.
        // "%25" is decoded last, which makes this the exact inverse of CreateURNSubValue.
        for (String v : s.split(";"))
            values.add(v.replace("%3B", ";").replace("%7C", "|").replace("%25", "%"));
        return true;
    }

    public static String CreateURNSubValue(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0)
                sb.append(';');
            // '%' is encoded first so the escapes added next are not encoded again. Example:
            // "a;b%" becomes "a%3Bb%25", and ParseURNSubValue turns it back into "a;b%".
            sb.append(v.replace("%", "%25").replace("|", "%7C").replace(";", "%3B"));
        }
        return sb.toString();
    }

    public static String CreateURNValue(String name, String value) {
        return name + "=" + value;
    }

    public static String CreateURN(String type, String act, List<String> values) {
        // The values are joined with '|' as given and are not escaped here; a value holding '|' or
        // ';' must go through CreateURNSubValue first.
        return URN_PREFIX + "all:" + type + ":" + act + ":" + String.join("|", values);
    }

    public static String CreateURN(String type, String act, String value) {
        return URN_PREFIX + "all:" + type + ":" + act + ":" + value;
    }

    // The URN as a deep link of the app's own scheme (see NorbeRaActivity)
    public static String CreateURNAsURL(String type, String act, List<String> values) {
        // The scheme is "norbera" followed by the lower-cased primary confid, so it stays the same
        // whichever event is current.
        return "norbera" + App.data().getPrimaryConfid().toLowerCase(Locale.US) + "://" + CreateURN(type, act, values);
    }

    // An "id" URN must name at least one non-empty id
    public static boolean isUrnIdValid(String urn) {
        String[] type = new String[1];
        String[] act = new String[1];
        ArrayList<String> ids = new ArrayList<>();
        // An empty type fails for any act; the per-id check below applies only to acts "id" or
        // ending in "-id".
        if (!ParseURNForTypeAndActivity(urn, type, act, ids) || type[0].length() == 0)
            return false;
        if (act[0].equals("id") || act[0].endsWith("-id")) {
            for (String id : ids)
                if (id.trim().length() == 0)
                    return false;
        }
        return true;
    }

    // Title of the single table item a URN points to
    public static boolean GetTitleFromURN(String urn, String[] title) {
        String[] type = new String[1];
        String[] act = new String[1];
        ArrayList<String> ids = new ArrayList<>();
        // Exactly one id is required, so a URN listing several items yields no title.
        if (!ParseURNForTypeAndActivity(urn, type, act, ids) || ids.size() != 1)
            return false;
        EPTable table = App.data().getTable(type[0]);
        if (table == null)
            return false;
        TableData data = table.createDataObject();
        if (!table.GetTableData(ids.get(0), data))
            return false;
        String name = table.GetTitleFromData(data);   // a person's name, not the job title
        // Falls back to the row's own title when the table gives no display name for it.
        title[0] = name.isEmpty() ? data.GetTitle() : name;
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Hash codes in URLs: ++CODE++ (or ##CODE##)

    public static boolean ContainsUsernameHashCode(String url) {
        // Only the username code is tested; the other codes are replaced in
        // ModifyURLWithHashCodes.
        return url != null && (url.contains("++USERNAME++") || url.contains("##USERNAME##"));
    }

    // bEscape: user/password get '+', '@', ':' escaped only (for URN post fields, see WebActivity);
    // otherwise they are fully URL-encoded
    public static String ModifyURLWithHashCodes(String url, boolean bEscape) {
        if (url == null)
            return "";
        // Fast path: with neither marker present, the URL is returned as is and no user data is
        // read.
        if (!url.contains("++") && !url.contains("##"))
            return url;
        String user = escapeCredential(App.data().getUsername(USER_IDENT), bEscape);
        String pass = escapeCredential(App.data().getPassword(USER_IDENT), bEscape);
        // Credentials are replaced first, then CONFID and OS; each code is replaced in both its
        // "++" and "##" forms.
        url = replaceHashCode(url, "USERNAME", user);
        url = replaceHashCode(url, "PASSWORD", pass);
        url = replaceHashCode(url, "CONFID", App.data().getCurrentConfid());
        return replaceHashCode(url, "OS", "android");
    }

    public static String ModifyURLWithHashCodesPlusID(String url, boolean bEscape, String id) {
        // CURRENTID is filled after the common codes, with the id inserted unescaped.
        return replaceHashCode(ModifyURLWithHashCodes(url, bEscape), "CURRENTID", id);
    }

    private static String replaceHashCode(String s, String code, String value) {
        return s.replace("++" + code + "++", value).replace("##" + code + "##", value);
    }

    private static String escapeCredential(String s, boolean bEscape) {
        if (s == null)
            return "";
        // Example: "a+b@c" becomes "a%2Bb%40c" with bEscape, and "a%2Bb%40c" in the fully encoded
        // form too, but a space becomes '+' only in the fully encoded form.
        return bEscape ? s.replace("+", "%2B").replace("@", "%40").replace(":", "%3A") : URLEncodeStr(s);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Server access

    // The app's credentials for the event server, from the event's defines
    public static String genAuthParam1() {
        // Both values come straight from the event's defines and are sent as the username and
        // password fields of the download notice.
        return App.data().getDefine("APP_AUTH_1");
    }

    public static String genAuthParam2() {
        return App.data().getDefine("APP_AUTH_2");
    }

    // EP_ICS_MODE "ScheduleSync" selects the schedule-sync server, anything else the ICS exchange
    public static RemoteScheduleManager getRemoteScheduleManager(IcsManager.IcsManagerHandler handler, boolean upload) {
        // The match is exact and case-sensitive; an empty or different EP_ICS_MODE selects
        // IcsManager.
        if (App.data().getDefine("EP_ICS_MODE").equals("ScheduleSync"))
            return new ScheduleSyncManager(handler);
        return new IcsManager(handler, upload);
    }

    // Tells the event server once that this install was started
    public static void notifyServerOfAppDownload() {
        String root = App.data().getDefine("ROOT_DOMAIN");
        // Skipped once a notice has succeeded, when no server domain is defined, or while offline,
        // so a later call retries.
        if (SettingsHelper.getMainSettingBool(DOWNLOAD_NOTIFIED) || root.length() == 0 || !ConnectivityUtil.isOnline())
            return;
        // The handler runs on the main looper, so the setting is written on the main thread. It is
        // set only on DID_SUCCEED, which leaves a failed post to be retried.
        HttpConnection conn = new HttpConnection(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HttpConnection.DID_SUCCEED)
                    SettingsHelper.setMainSettingBool(DOWNLOAD_NOTIFIED, true);
            }
        });
        // ROOT_DOMAIN is used as defined here, so it must end with '/' for this path to join
        // correctly.
        conn.post(root + "web/api.php",
                Arrays.asList("interface", "action", "confid", "os", "username", "password"),
                Arrays.asList("app", "download", App.data().getCurrentConfid(), "android", genAuthParam1(), genAuthParam2()));
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Versions and dates

    public static boolean CompareAppVersions(String a, String b, int[] result) {
        return CompareAppVersions(a, b, result, true);
    }

    // result[0] < 0 when a is older than b, 0 when equal, > 0 when newer; false when unreadable.
    // Without bIncludePatch only major.minor are compared.
    public static boolean CompareAppVersions(String a, String b, int[] result, boolean bIncludePatch) {
        if (a == null || b == null || a.length() == 0 || b.length() == 0)
            return false;
        String[] va = a.trim().split("\\.");
        String[] vb = b.trim().split("\\.");
        // Missing parts count as 0, so "2.1" equals "2.1.0". Without the patch only the first two
        // parts are compared.
        int n = bIncludePatch ? Math.max(va.length, vb.length) : 2;
        try {
            for (int i = 0; i < n; i++) {
                int x = i < va.length ? Integer.parseInt(va[i]) : 0;
                int y = i < vb.length ? Integer.parseInt(vb[i]) : 0;
                if (x != y) {
                    // Example: "2.10" against "2.9.1" compares 2=2, then 10>9, giving result 1.
                    // Parts are compared as numbers, not as text.
                    result[0] = x < y ? -1 : 1;
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            // A part that is not a number, such as "1.2b", lands here; result[0] is not written on
            // this path.
            LogUtil.e(TAG, "CompareAppVersions: " + a + " / " + b);
            return false;
        }
        result[0] = 0;
        return true;
    }

    // Dates MM/DD/YYYY (or YYYY-MM-DD): 1 when a is later than b, -1 when earlier, 0 when equal
    public static int CompareDate(String a, String b) {
        return CompareDate2(toDBDate(a), toDBDate(b));
    }

    private static String toDBDate(String s) {
        // A null date maps to null, which CompareDate2 treats as "". Anything without exactly
        // three '/' parts, such as "2024-03-07", is passed through as is.
        String[] p = s == null ? new String[0] : s.trim().split("/");
        if (p.length != 3)
            return s;
        // Example: "3/7/2024" formats to "2024- 3- 7", and the spaces then become zeros, giving
        // "2024-03-07".
        return String.format(Locale.US, "%s-%2s-%2s", p[2], p[0], p[1]).replace(' ', '0');
    }

    // Dates YYYY-MM-DD (a longer date-time compares by its date): 1, -1 or 0 as CompareDate
    public static int CompareDate2(String a, String b) {
        String x = a == null ? "" : a.length() > 10 ? a.substring(0, 10) : a;
        String y = b == null ? "" : b.length() > 10 ? b.substring(0, 10) : b;
        // A plain string comparison of the first 10 characters, which orders dates correctly only
        // because the year, month and day are zero-padded.
        return Integer.signum(x.compareTo(y));
    }

    public static String GetDateFromDateTime(String dateTime) {
        int sp = dateTime.indexOf(' ');
        // Returns the input unchanged when it holds no space.
        return sp < 0 ? dateTime : dateTime.substring(0, sp);
    }

    // Minutes since midnight of "HH:MM[:SS]" or of the time part of "YYYY-MM-DD HH:MM:SS"
    public static int GetTimeInMinutesFromTime(String time) {
        if (time == null)
            return 0;
        String t = time.trim();
        // Takes the text after the last space, so both forms work. Example: "2024-05-01 09:30:00"
        // gives "09:30:00", which is 9*60+30 = 570. Seconds are ignored.
        String[] p = t.substring(t.lastIndexOf(' ') + 1).split(":");
        try {
            return Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
        } catch (NumberFormatException e) {
            // An unreadable or empty time counts as midnight.
            return 0;
        }
    }

    public static int GetTimeInMinutesFromDateTime(String dateTime) {
        return GetTimeInMinutesFromTime(dateTime);
    }

    public static int TimeSinceMidnight(String time) {
        return GetTimeInMinutesFromTime(time);
    }

    public static String TsiTo24HourTime(int minutes) {
        // Example: 570 gives "09:30:00". Values do not wrap at a day, so 1500 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:00", minutes / 60, minutes % 60);
    }

    public static String TsiTo24HourTime(String minutes) {
        return TsiTo24HourTime(Integer.parseInt(minutes.trim()));
    }

    public static String TsiTo24HourTimeNoSec(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    // Conference date-time "YYYY-MM-DD HH:MM:SS" as UTC milliseconds (0 when unreadable)
    public static long GetTimeMs(String dateTime) {
        // EPTime returns 0 for an unreadable date-time, which therefore never counts as in the
        // future.
        return EPTime.GetUtcMs(dateTime);
    }

    public static boolean InFuture(String dateTime) {
        return GetTimeMs(dateTime) > System.currentTimeMillis();
    }

    // Conference "YYYY-MM-DD HH:MM" as an iCalendar UTC stamp
    public static String GetUTCFromDateTime2(String dateTime) {
        // A 16-character "YYYY-MM-DD HH:MM" gets ":00" added so EPTime can read it.
        long ms = EPTime.GetUtcMs(dateTime.length() == 16 ? dateTime + ":00" : dateTime);
        if (ms == 0)
            return "";
        // The formatter is set to UTC so the 'Z' suffix matches the printed clock time.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    // Atom time stamp "YYYY-MM-DDTHH:MM:SSZ" as "5 minutes ago"
    public static String GetTimeSinceGMTTime(String gmt) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long ms = f.parse(gmt).getTime();
            // The span is rounded to whole minutes against the current time; an unparseable stamp
            // is returned unchanged.
            return DateUtils.getRelativeTimeSpanString(ms, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return gmt;
        }
    }

    public static String DateStrToDateStr(String date, String fromFormat, String toFormat) {
        Date d = parseDate(date, fromFormat);
        // Parsed with Locale.US but formatted in the device locale; an unreadable date is returned
        // unchanged.
        return d == null ? date : new SimpleDateFormat(toFormat, Locale.getDefault()).format(d);
    }

    private static Date parseDate(String s, String... formats) {
        // Formats are tried in order and the first that parses wins. A null input's
        // NullPointerException is caught too, so null yields null.
        for (String fmt : formats) {
            try {
                return new SimpleDateFormat(fmt, Locale.US).parse(s);
            } catch (ParseException | NullPointerException e) {
                // try the next format
            }
        }
        return null;
    }

    public static Date DBDateToDate(String date) {
        return parseDate(date, "yyyy-MM-dd");
    }

    public static Date DBTimeToDate(String time) {
        // "HH:mm:ss" is tried first and "HH:mm" covers times without seconds.
        return parseDate(time, "HH:mm:ss", "HH:mm");
    }

    // Human readable date/time as shown (and typed) in the meeting editor
    public static String DateToHRDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String DateToHRTime(Date time) {
        return android.text.format.DateFormat.getTimeFormat(App.getAppContext()).format(time);
    }

    public static String DBDateToHRDate(String date) {
        Date d = DBDateToDate(date);
        return d == null ? date : DateToHRDate(d);
    }

    public static String HRDateToDBDate(String hrDate) {
        try {
            // The inverse of DateToHRDate: reads the device's medium date style and returns ""
            // when the text does not match it.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(DateFormat.getDateInstance(DateFormat.MEDIUM).parse(hrDate));
        } catch (ParseException e) {
            return "";
        }
    }

    public static String HRTimeToDBTime(String hrTime) {
        try {
            // Reads the device's 12/24 hour format, so text typed in the other style gives "".
            Date t = android.text.format.DateFormat.getTimeFormat(App.getAppContext()).parse(hrTime);
            return new SimpleDateFormat("HH:mm:ss", Locale.US).format(t);
        } catch (ParseException e) {
            return "";
        }
    }

    // "HH:MM:SS" in the device's 12/24 hour style
    public static String GetLocalizedTime2(String time) {
        Date t = DBTimeToDate(time);
        return t == null ? "" : DateToHRTime(t);
    }

    /**
     * Indexed by Calendar.MONTH, which counts from 0 for January.
     */
    private static final int[] LOC_MONTHS = {EPLocal.LOC_MONTH_JAN, EPLocal.LOC_MONTH_FEB, EPLocal.LOC_MONTH_MAR,
            EPLocal.LOC_MONTH_APR, EPLocal.LOC_MONTH_MAY, EPLocal.LOC_MONTH_JUN, EPLocal.LOC_MONTH_JUL,
            EPLocal.LOC_MONTH_AUG, EPLocal.LOC_MONTH_SEP, EPLocal.LOC_MONTH_OCT, EPLocal.LOC_MONTH_NOV,
            EPLocal.LOC_MONTH_DEC};
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, since that field counts from 1 for Sunday.
     */
    private static final int[] LOC_DAYS = {EPLocal.LOC_DAY_SUNDAY, EPLocal.LOC_DAY_MONDAY, EPLocal.LOC_DAY_TUESDAY,
            EPLocal.LOC_DAY_WEDNESDAY, EPLocal.LOC_DAY_THURSDAY, EPLocal.LOC_DAY_FRIDAY, EPLocal.LOC_DAY_SATURDAY};

    // "YYYY-MM-DD" as "<Month> <day>"
    public static String GetLocalizedShortDate2(String date) {
        Date d = DBDateToDate(date);
        // An unreadable date is shown as given, and null as "".
        if (d == null)
            return date == null ? "" : date;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return EPLocal.getString(LOC_MONTHS[c.get(Calendar.MONTH)]) + " " + c.get(Calendar.DAY_OF_MONTH);
    }

    // "YYYY-MM-DD" as "<Weekday>, <Month> <day>"
    public static String ConvertDateToDayOfWeekPlusShortDate(String date) {
        Date d = DBDateToDate(date);
        if (d == null)
            return date == null ? "" : date;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return EPLocal.getString(LOC_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1]) + ", " + GetLocalizedShortDate2(date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Agenda alarms, tracks, locations

    public static void AddAgendaAlarm(String id) {
        AgendaTable table = (AgendaTable) App.data().getTable("agenda");
        AgendaData d = new AgendaData();
        // Does nothing when the agenda table is absent or the id has no row; otherwise the alarm
        // is handed to the EPConnect data manager with the session's date and start.
        if (table != null && table.GetTableData(id, d))
            App.data().getBackgroundMgr().getEPConnectDataManager().agendaAlarm(d.GetId(), d.GetDate(), d.GetStart(),
                    d.GetTitleLocation(), d.GetDesc());
    }

    public static void RemoveAgendaAlarm(String id) {
        App.data().getBackgroundMgr().getEPConnectDataManager().removeAlarm(id);
    }

    // "#RRGGBB" of a track (category name; the first of a comma list), null when it has none
    public static String getTrackColor(String category) {
        CategoriesTable table = (CategoriesTable) App.data().getTable("categories");
        CategoriesData data = new CategoriesData();
        // Example: "Keynote, Workshop" looks up the track "Keynote".
        if (category == null || table == null || !table.GetTableDataByName(category.split(",")[0].trim(), data))
            return null;
        String color = data.GetColor();
        if (color == null || color.length() == 0)
            return null;
        // A stored "336699" is returned as "#336699".
        return color.startsWith("#") ? color : "#" + color;
    }

    // Rooms on the same map as the session's room, nearest first, with their distance
    public static void getNearMeList(AgendaData agenda, ArrayList<TableData> maps, ArrayList<ArrayList<String>> distances) {
        MapsTable table = (MapsTable) App.data().getTable("maps");
        MapsData here = new MapsData();
        ArrayList<String> rooms = new ArrayList<>();
        // Returns without adding anything when the session's room has no map row or no rooms are
        // near it.
        if (table == null || !table.GetItemFromRoomname(agenda.GetLocation(), here)
                || table.GetLocationsNearLoc(agenda.GetLocation(), rooms) == 0)
            return;
        for (String room : rooms) {
            MapsData md = new MapsData();
            // Rooms without a map row are skipped, so maps and distances stay the same length and
            // index-aligned.
            if (!table.GetItemFromRoomname(room, md))
                continue;
            // Straight-line distance in map coordinates; for example, offsets of 3 and 4 give
            // "5.0".
            double dist = Math.hypot(md.GetMapX() - here.GetMapX(), md.GetMapY() - here.GetMapY());
            maps.add(md);
            distances.add(new ArrayList<>(Arrays.asList(room, String.valueOf(dist))));
        }
    }

    public static String CaptionOverride(String define, String caption) {
        String value = App.data().getDefine(define);
        return value != null && value.length() > 0 ? value : caption;
    }

    public static int GetPrimaryColor() {
        return App.data().defines().BANNER_COLOR;
    }

    public static boolean ColorIsLight(int color) {
        // Perceived brightness from weights that sum to 1000, giving a value from 0 to 255.
        // Example: pure red gives 299*255/1000 = 76, which is dark, while white gives 255, which
        // is light.
        return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000 >= 128;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Strings

    // For use inside a single-quoted SQL literal
    public static String ConditionSearchTermForQuery(String term) {
        // Doubling single quotes keeps the term inside the literal: "O'Brien" becomes "O''Brien".
        return term == null ? "" : term.replace("'", "''");
    }

    public static String CreateSeparatedString(Collection<String> items, String separator, boolean bQuote) {
        StringBuilder sb = new StringBuilder();
        for (String s : items) {
            if (sb.length() > 0)
                sb.append(separator);
            // Quoted items are also quote-escaped, so the result fits an SQL "IN (...)" list.
            sb.append(bQuote ? "'" + ConditionSearchTermForQuery(s) + "'" : s);
        }
        return sb.toString();
    }

    public static boolean IsNumber(String s) {
        // Accepts "-12" and "3.5" but not "+1", ".5" or "1e3".
        return s != null && s.matches("-?\\d+(\\.\\d+)?");
    }

    public static String TruncateString(String s, int max, boolean bEllipsis) {
        if (s == null || s.length() <= max)
            return s;
        // max counts chars, and the ellipsis comes on top, so the result can be max+3 long.
        return s.substring(0, max) + (bEllipsis ? "..." : "");
    }

    // Cut to at most maxBytes of UTF-8 without splitting a character
    public static String truncateWhenUTF8(String s, int maxBytes) {
        int bytes = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            // UTF-8 byte length of the code point. Example: "aé€" with maxBytes 4 counts 1, then
            // 2, and stops before the 3-byte "€", giving "aé".
            int n = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
            if (bytes + n > maxBytes)
                return s.substring(0, i);
            bytes += n;
            // Surrogate pairs advance by two chars, so a 4-byte character is never split.
            i += Character.charCount(cp);
        }
        return s;
    }

    public static String URLEncodeStr(String s) {
        try {
            // Form encoding: a space becomes '+', and null gives "".
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String URLUnencodeStr(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String GetLastPathItemFromString(String path) {
        // A path without '/' is returned whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // Extension of the URL's path ("" when none)
    public static String GetURLPathExtension(String url) {
        String path = url.split("[?#]", 2)[0];
        String last = GetLastPathItemFromString(path);
        int dot = last.lastIndexOf('.');
        return dot < 0 ? "" : last.substring(dot + 1);
    }

    public static String GetURLExt(String url) {
        return GetURLPathExtension(url);
    }

    public static String StringByReplacingResourceImgPathHashCode(String s) {
        return s == null ? "" : s.replace("##RES_IMG_PATH##", "file:///android_asset/images");
    }

    // Drops characters XML 1.0 cannot carry
    public static String ReplaceXmlText(String s) {
        // Keeps tab, LF, CR and the listed BMP ranges, including surrogates, so characters outside
        // the BMP survive.
        return s == null ? "" : s.replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uD800-\\uDFFF\\uE000-\\uFFFD]", "");
    }

    public static String unescapeHTML(String s, int start) {
        // Text before start is kept verbatim; only the rest has its HTML entities decoded.
        return s.substring(0, start) + StringEscapeUtils.unescapeHtml4(s.substring(start));
    }

    // For a single-quoted JavaScript string argument
    public static String PrepareJsonStringForJavascriptCommand(String json) {
        // Backslashes are doubled first so the escapes added after them are not doubled again.
        return json.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static JSONObject MapToJSONObject(Map<String, String> map) throws JSONException {
        return new JSONObject(map);
    }

    public static Map<String, String> FindPrefix(Map<String, String> map, String prefix) {
        // Builds a new map and leaves the input unchanged.
        HashMap<String, String> found = new HashMap<>();
        for (Map.Entry<String, String> e : map.entrySet())
            if (e.getKey().startsWith(prefix))
                found.put(e.getKey(), e.getValue());
        return found;
    }

    public static void copyMapElements(Map<String, String> to, Map<String, String> from) {
        to.putAll(from);
    }

    private static String digest(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Lower-case hex with two digits per byte: 32 characters for MD5, 40 for SHA-1. Any
            // failure yields "".
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, algorithm + ": " + e.getMessage());
            return "";
        }
    }

    public static String MD5(String s) {
        return digest("MD5", s);
    }

    public static String md5(String s) {
        return digest("MD5", s);
    }

    public static String SHA1(String s) {
        return digest("SHA-1", s);
    }

    // First 20 hex digits of the SHA-1
    public static String SHA1_20(String s) {
        return SHA1(s).substring(0, 20);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Files and assets

    public static Bitmap CreateBitmapFromAssets(String path) {
        try (InputStream in = App.getAppContext().getAssets().open(path)) {
            // Returns null on a missing asset; decodeStream may also return null for data it
            // cannot decode.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String GetStringFromAssets(String path) {
        try (InputStream in = App.getAppContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Read fully into memory and decoded as UTF-8; an unreadable asset gives "".
            copyStream(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e(TAG, "GetStringFromAssets " + path + ": " + e.getMessage());
            return "";
        }
    }

    public static boolean copyAssetToFile(String assetPath, String filePath) {
        File file = new File(filePath);
        // Creates the target folders first, since FileOutputStream does not create them.
        file.getParentFile().mkdirs();
        try (InputStream in = App.getAppContext().getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(file)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "copyAssetToFile " + assetPath + ": " + e.getMessage());
            return false;
        }
    }

    public static void copy(BufferedInputStream in, BufferedOutputStream out) throws IOException {
        copyStream(in, out);
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks and flushes at the end; the streams are left open for the caller
        // to close.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
        out.flush();
    }

    public static void DeleteRecursive(File f) {
        // Children are deleted first because a folder must be empty to delete. listFiles is null
        // for a plain file, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                DeleteRecursive(c);
        f.delete();
    }

    public static boolean externalDriveAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isApplicationEnabled(String packageName) {
        try {
            return App.getAppContext().getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Screen and views

    public static void updateResolutionSetting() {
        DisplayMetrics dm = App.getAppContext().getResources().getDisplayMetrics();
        // Caches the current metrics; call this again for the cached values to follow a change of
        // display.
        sDensityDpi = dm.densityDpi;
        sScale = dm.density;
        sScreenWidth = dm.widthPixels;
    }

    private static void ensureResolution() {
        // Reads the metrics lazily on first use.
        if (sScale == 0)
            updateResolutionSetting();
    }

    public static int getDensity() {
        ensureResolution();
        return sDensityDpi;
    }

    public static boolean useHighDensity() {
        // True above 160 dpi, which selects the @2x assets.
        return getDensity() > DisplayMetrics.DENSITY_MEDIUM;
    }

    public static int getScreenWidth() {
        ensureResolution();
        return sScreenWidth;
    }

    public static int DP(float dp) {
        ensureResolution();
        // Rounded to the nearest pixel: 3dp at density 1.5 gives 4.5+0.5, which is 5.
        return (int) (dp * sScale + 0.5f);
    }

    public static int DP(int dp) {
        return DP((float) dp);
    }

    public static int PixelWidth(Drawable d) {
        return d.getIntrinsicWidth();
    }

    public static int PixelHeight(Drawable d) {
        return d.getIntrinsicHeight();
    }

    // Top inset of the window; an activity hosted in the tabs measures its parent's window
    public static int getStatusBarHeight(Activity activity, boolean isRoot) {
        // With isRoot, a tab activity's parent window is measured instead of its own.
        Activity a = isRoot && activity.getParent() != null ? activity.getParent() : activity;
        Rect r = new Rect();
        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (r.top > 0)
            return r.top;
        int id = a.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to the system status bar dimension when the visible frame reports no top
        // inset.
        return id > 0 ? a.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Drawable getRoundedCornerBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(App.getAppContext().getResources(), bitmap);
        // Clipped to a circle, not just rounded corners.
        d.setCircular(true);
        return d;
    }

    // The event's banner image (event_static_images/banner), scaled to the activity's width
    public static void adjustAndSetBannerImage(Activity activity, ImageView imageView, LinearLayout layout) {
        Bitmap b = null;
        // A downloaded banner takes precedence over the bundled asset.
        String path = App.data().getDownloadLibraryManager().getEventStaticImagePath("banner.png");
        if (path != null && path.length() > 0)
            b = BitmapFactory.decodeFile(path);
        if (b == null)
            b = CreateBitmapFromAssets(useHighDensity() ? "event_static_images/banner@2x.png" : "event_static_images/banner.png");
        if (b == null || b.getWidth() == 0) {
            imageView.setMinimumHeight(0);
            // Without a usable banner, the whole banner layout is hidden.
            layout.setVisibility(View.GONE);
            return;
        }
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Keeps the aspect ratio, multiplying before dividing: a 640x100 banner at 1080 px wide
        // becomes 1080*100/640 = 168 px high.
        int height = width * b.getHeight() / b.getWidth();
        imageView.setImageBitmap(b);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        imageView.setMinimumHeight(height);
        layout.setVisibility(View.VISIBLE);
    }

    // Puts view in the place of the placeholder with the given id
    public static void replaceView(Activity activity, int id, View view) {
        View old = activity.findViewById(id);
        if (old == null || view == null || old == view)
            return;
        ViewGroup parent = (ViewGroup) old.getParent();
        // The index is kept so the new view takes the placeholder's position among its siblings.
        int index = parent.indexOfChild(old);
        parent.removeViewAt(index);
        // A view can have only one parent, so it is detached from its current one before being
        // added.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        // The placeholder's id and layout params are inherited only when the view has none of its
        // own.
        if (view.getId() == View.NO_ID)
            view.setId(id);
        if (view.getLayoutParams() == null)
            view.setLayoutParams(old.getLayoutParams());
        parent.addView(view, index);
    }

    public static void UnbindDrawables(View view) {
        if (view == null)
            return;
        // Clearing the callback stops the drawable from keeping its view alive.
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++)
                UnbindDrawables(g.getChildAt(i));
            // AdapterView does not support removeAllViews, so its children are only unbound.
            if (!(view instanceof AdapterView))
                g.removeAllViews();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Dialogs

    public static void SimpleDialog(Activity activity, String title, String message) {
        // A null button listener just dismisses the dialog.
        new AlertDialog.Builder(activity, App.data().GetDialogTheme())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(EPLocal.getString(EPLocal.LOC_OK), null)
                .show();
    }

    // Opens the store page of the latest app (ANDROID_DL_LINK)
    public static void PromptToDownloadLatest(Activity activity) {
        String link = App.data().getDefine("ANDROID_DL_LINK");
        // Shows an error instead of launching when no link is defined or no installed app can open
        // it.
        if (link.length() == 0 || new Intent(Intent.ACTION_VIEW, Uri.parse(link)).resolveActivity(activity.getPackageManager()) == null) {
            SimpleDialog(activity, EPLocal.getString(EPLocal.LOC_ERROR), EPLocal.getString(EPLocal.LOC_UNABLE_TO_DOWNLOAD_APP));
            return;
        }
        NorbeRaLaunchFactory.UpdateApp(activity, link);
    }

    // Asks for a store rating when SettingsHelper says it is time
    public static void PromptToRateApp(final Activity activity) {
        if (!SettingsHelper.promptForRating())
            return;
        // Recorded before the dialog shows, so choosing Later or dismissing still counts as a
        // prompt.
        SettingsHelper.promptedForRating();
        new AlertDialog.Builder(activity, App.data().GetDialogTheme())
                .setTitle(EPLocal.getString(EPLocal.LOC_RATE_TITLE))
                .setMessage(EPLocal.getString(EPLocal.LOC_RATE_MSG))
                .setPositiveButton(EPLocal.getString(EPLocal.LOC_OK), (dialog, which) -> {
                    // The flag is set only when the user accepts.
                    SettingsHelper.setMainSettingBool("RatingAgreed", true);
                    NorbeRaLaunchFactory.RateApp(activity, App.data().getDefine("ANDROID_DL_LINK"));
                })
                .setNegativeButton(EPLocal.getString(EPLocal.LOC_LATER), null)
                .show();
    }
}
