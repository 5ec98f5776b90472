/*
 * Builds a session cell that shows the time range and date on the start side and the location and
 * session number on the end side. SetParameters must run before BuildView to supply the strings,
 * colors and click handler. BuildView then joins the time range, appends a time zone label to the
 * date, and recolors the location when the maps table has an entry for it. The time, date and
 * location labels carry integer tags, and onClick maps the tag of the tapped label to the matching
 * handler callback.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DefinesTimeLocCellView extends DefinesView implements View.OnClickListener {
    /**
     * Tags set on the clickable labels; onClick compares each view's tag against them through
     * Integer equality after autoboxing.
     */
    private static int TIME_VIEW = -1681765711;
    private static int DATE_VIEW = -2106618094;
    private static int LOC_VIEW = 1736582514;
    /**
     * Static, so the zone label computed by the first cell that succeeds is reused by every later
     * cell.
     */
    private static String tzStr = "";

    String timeStr = "";
    String endTimeStr = "";
    /**
     * Reference date in yyyy-MM-dd form, parsed only to decide daylight time for the zone label;
     * dateStr holds the displayed date.
     */
    String date = "";
    String dateStr = "";
    String locationStr = "";
    String sessnumStr = "";
    TextView timeTv = null;
    TextView dateTv = null;
    TextView locTv = null;
    TextView sesTv = null;
    String backgroundColor;
    String textColor;
    int textColorInt;
    DefinesTimeLocCellViewHandler handler = null;

    /**
     * The date, location and ses arguments are trimmed, so they must not be null. When textColor
     * is given it is stored and textColorInt is parsed from a fixed color string, falling back to
     * white; otherwise dark gray is used.
     */
    public void SetParameters (String time, String endTime, String hrrefdate, String date, String location, String ses, DefinesTimeLocCellViewHandler h, String textColor, String backgroundColor)
    {
        this.date = hrrefdate;
        timeStr = time;
        endTimeStr = endTime;
        dateStr = date.trim();
        locationStr = location.trim();
        sessnumStr = ses.trim();
        handler = h;
        if (textColor != null) {
            this.textColor = textColor;
            textColorInt = GetColorFromString("#B3FFFFFF", Color.WHITE);
        }
        else
            textColorInt = Color.DKGRAY;
        if (backgroundColor != null)
            this.backgroundColor = backgroundColor;
        SetBackgroundColor(backgroundColor);
    }

    @Override
    public View BuildView(Context context)
    {
        int padding = EPUtility.DP(15);
        int padding2 = EPUtility.DP(16);

        // First create parent layout
        LinearLayout ll = new LinearLayout(context);
        ll.setPaddingRelative(padding2, padding, padding, padding);
        ll.setOrientation(LinearLayout.VERTICAL);
        if (backgroundColor != null)
            ll.setBackgroundColor(GetColorFromString(backgroundColor, Color.DKGRAY));

        String tstr = "";
        String estr = "";

        // For example, start "9:00 AM" and end "10:00 AM" give "9:00 AM-10:00 AM"; an empty end
        // time leaves only the start.
        tstr += timeStr;
        estr = endTimeStr;

        if (estr.equals("") == false) {
            tstr += "-" + estr;
        }
        // An empty display date shows "On Demand" instead of a date and zone.
        if(dateStr.length() > 0) {
            if(tzStr.isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    // The parsed date only decides daylight versus standard naming. If parsing
                    // fails the error is logged, tzStr stays empty and the date is shown without a
                    // zone, so a later cell tries again.
                    Date d = sdf.parse(date);

                    String tz = App.data().getDefine("TIMEZONE");
                    // Four US zone ids get plain names such as "Central". Any other id uses
                    // TimeZone's short display name, and TimeZone.getTimeZone resolves unknown ids
                    // to GMT.
                    if(tz.equals("America/Chicago"))
                        tzStr = "Central";
                    else if(tz.equals("America/Denver"))
                        tzStr = "Mountain";
                    else if(tz.equals("America/Los_Angeles"))
                        tzStr = "Pacific";
                    else if(tz.equals("America/New_York"))
                        tzStr = "Eastern";
                    else {
                        TimeZone zone = TimeZone.getTimeZone(tz);
                        tzStr = zone.getDisplayName(zone.inDaylightTime(d), TimeZone.SHORT);
                    }
                    // For example, "Tuesday" with the Chicago zone becomes "Tuesday (Central)".
                    dateStr = dateStr + " (" + tzStr + ")";
                } catch (ParseException ex) {
                    LogUtil.d("EmbargoMgr", ex.getLocalizedMessage());
                }
            }
            else
                dateStr = dateStr + " (" + tzStr + ")";
        }
        else {
            dateStr = "On Demand";
        }

        // Time label
        timeTv = new TextView(context);
        timeTv.setLines(1);
        timeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        timeTv.setPaddingRelative(0, 0, 0, 0);
        timeTv.setText(tstr);
        timeTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timeTv.setTag(TIME_VIEW);
        timeTv.setOnClickListener(this);
        // Time and date always use the banner color; textColorInt applies only to the location and
        // session labels.
        timeTv.setTextColor(App.data().defines().BANNER_COLOR);

        // Date label
        dateTv = new TextView(context) ;
        dateTv.setPaddingRelative(0, 0, 0, 0);
        dateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dateTv.setLines(1);
        dateTv.setText(dateStr);
        dateTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateTv.setOnClickListener(this);
        dateTv.setTag(DATE_VIEW);
        dateTv.setTextColor(App.data().defines().BANNER_COLOR);

        // Location and session number are stacked on the right.

        //Location Field///////////////////
        locTv = new TextView(context) ;
        locTv.setPaddingRelative(0, 0, 0, 0);
        // Setting both the gravity and view-end alignment keeps the location flush to the end side
        // in left-to-right and right-to-left layouts.
        locTv.setGravity(Gravity.END);
        locTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        locTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        locTv.setSingleLine();
        locTv.setMaxLines(1);
        locTv.setText(locationStr);
        locTv.setEllipsize(TextUtils.TruncateAt.END);
        locTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        locTv.setTag(LOC_VIEW);
        locTv.setTextColor(textColorInt);
        locTv.setOnClickListener(this);
        // Highlight the location when it is found in the maps table
        MapsData md = new MapsData();
        MapsTable mt = (MapsTable)App.data().getTable("maps");
        // Blank locations skip the lookup. A location that has a maps table entry switches to the
        // banner color.
        if(!locationStr.equals("")) {
            if(mt.GetTableData(locationStr, md)) {
                locTv.setTextColor(App.data().defines().BANNER_COLOR);
            }
        }

        //////Session//////////////
        sesTv = new TextView(context);
        sesTv.setPaddingRelative(0, 0, 0, 0);
        sesTv.setGravity(Gravity.END);
        sesTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        sesTv.setLines(1);
        sesTv.setText(sessnumStr);
        sesTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sesTv.setTextColor(textColorInt);

        LinearLayout ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.HORIZONTAL);

        // This linearlayout section will allow the time/date on the left
        // while the location & session # are on the right.
        LinearLayout ll2A = new LinearLayout(context);
        ll2A.setOrientation(LinearLayout.VERTICAL);
        ll2A.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll2A.setGravity(Gravity.START);
        ll2A.addView(timeTv);
        ll2A.addView(dateTv);


        LinearLayout ll2B = new LinearLayout(context);
        ll2B.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT takes the width left after the wrap-content time column, which pushes
        // location and session to the end side.
        ll2B.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll2B.setGravity(Gravity.END);
        ll2B.addView(locTv);
        ll2B.addView(sesTv);

        //add it all in
        ll2.addView(ll2A);
        ll2.addView(ll2B);

        ll.addView(ll2);

        return ll;
    }

    public interface DefinesTimeLocCellViewHandler
    {
        public void onTimeButtonPress();
        public void onDateButtonPress();
        public void onLocationButtonPress();

    }
    @Override
    public void onClick(View v) {
        // Without a handler, taps are ignored. A view with any other tag matches none of the
        // branches.
        if (handler != null)
        {
            if(v.getTag().equals(TIME_VIEW))
            {
                handler.onTimeButtonPress();
            }
            else if(v.getTag().equals(DATE_VIEW))
            {
                handler.onDateButtonPress();

            }
            else if (v.getTag().equals(LOC_VIEW))
            {
                handler.onLocationButtonPress();

            }
        }
    }
    /**
     * Returns defValue when the string cannot be parsed, so "blue-ish" yields the default. Parse
     * errors and any other exception are logged, not thrown.
     */
    public int GetColorFromString(String colorString, int defValue)
    {
        int color = defValue;
        try {
            color = Color.parseColor(colorString);
        }
        catch (IllegalArgumentException e) {
            LogUtil.e("DefinesView","IllegalArgumentException: " + e.getLocalizedMessage());
        }
        catch (Exception ex) {
            LogUtil.e("DefinesView","Exception: " + ex.getLocalizedMessage());
        }
        return (color);
    }
}
