/*
 * Decides whether a media item may be played at the current secure time, and if not shows a
 * one-button dialog explaining why. getEmbargoState classifies the item through getEmbargoStatus
 * against its start and stop strings. It then picks a localized template and fills in the date and
 * time through embargoText. The caller activity must be stored before embargoText runs, since the
 * formatters use it as their context. One lazily created instance is shared through get.
 */
package com.norbera.common.Manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.format.DateFormat;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class EmbargoMgr
{
    private Activity mCaller;

    private static EmbargoMgr mEmbargoMgr = null;
    public static EmbargoMgr get()
    {
        if(mEmbargoMgr == null)
        {
            mEmbargoMgr = new EmbargoMgr();
        }
        return mEmbargoMgr;
    }

    /**
     * Returns false with no dialog when playable, true after showing the explanation.
     */
    public boolean getEmbargoState(MediaData mediaData, Activity caller)
    {
        String embargoReason = getEmbargoStatus(mediaData);
        if(embargoReason.equals("AVAILABLE"))
            return false;
        mCaller = caller;
        String alertDisplay = "";
        if(embargoReason == "CANNOT_DETERMINE_TIME")
        {
            alertDisplay = EPLocal.getString(524);
        }
        else if(embargoReason.equals("AVAILABLE_IN_FUTURE"))
        {
            alertDisplay = embargoText(EPLocal.getString(522),mediaData.GetStart());
        }
        else if(embargoReason.equals("NO_LONGER_AVAILABLE"))
        {
            alertDisplay = embargoText(EPLocal.getString(523),mediaData.GetStop());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mCaller, App.data().GetDialogTheme());
        builder.setMessage(alertDisplay)
                .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        return true;
    }

    private String getEmbargoStatus(MediaData data)
    {
        // Secure time of zero or below becomes -1, meaning time is unknown whenever a start or
        // stop is set.
        long currentTimeUtcMS = -1;
        if (App.data().getSecureTimeMs() > 0)
            currentTimeUtcMS = App.data().getSecureTimeMs();

        // Start is checked before stop, and both comparisons are strict, so a time exactly at
        // start or stop still counts as available.
        if(data.GetStart() != null && !data.GetStart().equals(""))
        {
            if(currentTimeUtcMS == -1)
                return "CANNOT_DETERMINE_TIME";
            if(currentTimeUtcMS < EPTime.GetUtcMs(data.GetStart()))
                return "AVAILABLE_IN_FUTURE";
        }
        if(data.GetStop() != null && !data.GetStop().equals(""))
        {
            if(currentTimeUtcMS == -1)
                return "CANNOT_DETERMINE_TIME";
            if(currentTimeUtcMS > EPTime.GetUtcMs(data.GetStop()))
                return "NO_LONGER_AVAILABLE";
        }

        return "AVAILABLE";
    }

    private static final String TAG = "EmbargoMgr";
    private String embargoText(String text, String date)
    {
        String strDate = "";
        String strTime = "";
        // Parsed in the device's default time zone; on a parse failure both strings stay empty and
        // the placeholders are removed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date d = dateFormat.parse(date);
            java.text.DateFormat df = DateFormat.getLongDateFormat(mCaller);
            strDate = df.format(d);
            java.text.DateFormat tf = DateFormat.getTimeFormat(mCaller);
            String timeZoneText;
            timeZoneText = App.data().getDefine("TIMEZONE");

            // Four zone ids map to fixed names; any other id uses its short display name,
            // switching to daylight form when the date falls in daylight time.
            if(timeZoneText.equals("America/Chicago"))
            {
                timeZoneText = "Central";
            }
            else if(timeZoneText.equals("America/Denver"))
            {
                timeZoneText = "Mountain";
            }
            else if(timeZoneText.equals("America/Los_Angeles"))
            {
                timeZoneText = "Pacific";
            }
            else if(timeZoneText.equals("America/New_York"))
            {
                timeZoneText = "Eastern";
            }
            else
            {
                TimeZone tz = TimeZone.getTimeZone(timeZoneText);
                boolean timeZoneActive = tz.inDaylightTime(d);
                timeZoneText = tz.getDisplayName(timeZoneActive, TimeZone.SHORT);
            }

            strTime = tf.format(d) + " " + timeZoneText;
        }
        catch (ParseException ex)
        {
            LogUtil.d(TAG, ex.getLocalizedMessage());
        }

        text = text.replace("##DATE##",strDate);
        text = text.replace("##TIME##",strTime);
        return text;
    }
}
