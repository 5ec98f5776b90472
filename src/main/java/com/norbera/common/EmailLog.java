/*
 * Sends the device log by email after a quick run of taps on a hidden control. EmailLogHiddenClick
 * counts taps that come within five seconds of each other in static fields shared by every caller,
 * shows countdown toasts, and on the seventh tap calls LaunchEmailLog. That method dumps the
 * current logcat buffer with GetLog, saves it to a text file with LogFile, and passes the file to
 * the email launcher with a subject naming the current configuration.
 */
package com.norbera.common;

import android.app.Activity;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class EmailLog
{
    /**
     * Taps in the current run. It is reset to 1 when more than five seconds pass between taps, and
     * to 0 once a send starts.
     */
    static int clickCount = 0;
    static long lastClick = 0;
    static Toast toastObject;
    /**
     * True while a send is being launched; during that time taps are ignored and return false
     * until LaunchEmailLog clears it.
     */
    static boolean bLaunching = false;

    public static boolean EmailLogHiddenClick(Activity act)
    {
        if(!bLaunching)
        {
            long now = EPTime.GetTimeMs(EPTime.LOC_UTC);

            if(now - 5000 < lastClick) // if within five seconds of the last click, update clickCount
                clickCount++;
            else
                clickCount = 1;

            // Test output of the logger
            LogUtil.e("EmailLog", "This is a dummy log error output. Click count = " + clickCount);
            LogUtil.i("EmailLog", "This is a dummy log info output. Click count = " + clickCount);

            lastClick = now;

            // Example: the third tap shows "Click 4 more times", the sixth shows "Click 1 more
            // time" in a longer toast, and the seventh launches the email. Each branch cancels the
            // previous toast first, so only the latest message stays visible.
            if(clickCount > 2 && clickCount < 6)
            {
                if(toastObject != null) {
                    toastObject.cancel();
                }
                toastObject = Toast.makeText(act,
                        "Click " + (7 - clickCount) + " more times to send a log.",
                        Toast.LENGTH_SHORT);
                toastObject.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP , 0, EPUtility.DP(80.0F));
                toastObject.show();
            }
            else if(clickCount == 6)
            {
                if(toastObject != null) {
                    toastObject.cancel();
                }
                toastObject = Toast.makeText(act,
                        "Click " + (7 - clickCount) + " more time to send a log.",
                        Toast.LENGTH_LONG);
                toastObject.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, EPUtility.DP(80.0F));
                toastObject.show();
            }
            else if(clickCount >= 7)
            {
                if(toastObject != null) {
                    toastObject.cancel();
                }
                toastObject = Toast.makeText(act,
                        "Generating email...",
                        Toast.LENGTH_LONG);
                toastObject.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP , 0, EPUtility.DP(80.0F));
                toastObject.show();
                // Set before launching so that taps during the launch cannot start a second send;
                // the count is reset so the next run starts from zero.
                bLaunching = true;
                clickCount = 0;
                // Only this path can return true, and only if the email activity was launched.
                return LaunchEmailLog(act);
            }
        }
        return false;
    }

    public static boolean LaunchEmailLog(Activity act){
        // Get log
        String log = GetLog();

        // Write log to a file
        Uri file = LogFile(log);

        String subject = "NorbeRa Log - " + App.data().getCurrentConfid();
        String bodyText = "An Android log for the NorbeRa app is attached to this email.";
        String uris = "";

        LogUtil.i("EmailLog", "Generating an logcat report email.");

        boolean bRetVal = NorbeRaLaunchFactory.LaunchEmailActivity(act, uris, subject, bodyText, file, -1);

        bLaunching = false;

        return bRetVal;
    }

    protected static String GetLog()
    {
        try
        {
            // logcat -d prints the buffered log and exits, so the read loop ends at the end of the
            // stream; on IOException an empty string is returned.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log=new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                log.append(line + "\n");
            }

            return log.toString();
        }
        catch (IOException e)
        {
            LogUtil.e("EmailLog", "Error retrieving log:\n" + e.getLocalizedMessage());
        }
        return "";
    }

    protected static Uri LogFile(String log)
    {
        String fileName = "";
        Date now = new Date();

        // Get date string
        String nowStr = (1900+now.getYear()) + "_"
                + now.getMonth() + "_"
                + now.getDate() + "_"
                + now.getHours() + "_"
                + now.getMinutes() + "_"
                + now.getSeconds();
        fileName = "EP_Log_" + App.data().getCurrentConfid() + "_" + nowStr;
        // The file name combines the configuration id with the timestamp, so sends in different
        // seconds produce separate files.
        String fileNameWithExt = FilesUtil.getFile("", fileName + ".txt");

        try
        {
            File file = new File(fileNameWithExt);
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter out = new BufferedWriter(fileWriter);
            out.write(log);
            out.close();
            // The Uri is parsed from the plain absolute path; null is returned if any write step
            // throws.
            return Uri.parse(file.getAbsolutePath());
        }
        catch(Exception e)
        {
            LogUtil.e("EmailLog", "Error writing log to file:\n" + e.getLocalizedMessage());
        }
        return null;
    }
}
