/*
 * Formats and reads clock values in either UTC or the conference zone, chosen by an int selector.
 * The current time always comes from the system clock in epoch milliseconds. Only formatting,
 * minute-of-day and parsing apply a zone, which GetTimeZone looks up on each call by reading the
 * TIMEZONE define.
 */
package com.norbera.common.Utils;

import com.norbera.common.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EPTime {

    private static final String TAG = "EPTime";

    /**
     * Any value other than LOC_UTC is treated as the conference zone.
     */
    public static final int LOC_UTC = 0;
    public static final int LOC_CONF = 1;

    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_MM_DD_YYYY = "MM/dd/yyyy";
    public static final String FORMAT_HH_MM = "HH:mm";

    // LOC_CONF is the conference's time zone (TIMEZONE define); the device's zone when it is not set
    private static TimeZone GetTimeZone(int loc) {
        if (loc == LOC_UTC)
            return TimeZone.getTimeZone("UTC");
        String tz = App.data().getDefine("TIMEZONE");
        if (tz == null || tz.length() == 0)
            return TimeZone.getDefault();
        // TimeZone.getTimeZone returns GMT for an id it does not recognise.
        return TimeZone.getTimeZone(tz);
    }

    // Epoch milliseconds are the same in every zone; loc only matters for wall-clock values
    public static long GetTimeMs(int loc) {
        return System.currentTimeMillis();
    }

    public static long GetTimeSec(int loc) {
        return GetTimeMs(loc) / 1000L;
    }

    public static String GetDateTime(int loc, String format) {
        // Locale.US keeps the output digits ASCII whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(GetTimeZone(loc));
        return sdf.format(GetTimeMs(loc));
    }

    public static int GetMinuteOfDay(int loc) {
        Calendar cal = Calendar.getInstance(GetTimeZone(loc));
        cal.setTimeInMillis(GetTimeMs(loc));
        // For example, 14:35 in the chosen zone gives 14*60+35 = 875.
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    // A conference date/time "yyyy-MM-dd HH:mm:ss" as UTC milliseconds; 0 when unreadable
    public static long GetUtcMs(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YYYY_MM_DD_HH_MM_SS, Locale.US);
        sdf.setTimeZone(GetTimeZone(LOC_CONF));
        try {
            // The string is read as conference wall-clock time; parse reads from the start, so
            // trailing text is ignored.
            return sdf.parse(dateTime).getTime();
        } catch (ParseException e) {
            LogUtil.e(TAG, "GetUtcMs: " + e.getMessage());
            return 0;
        }
    }
}
