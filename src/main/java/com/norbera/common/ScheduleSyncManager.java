/*
 * Pushes local schedule changes to a remote ICS upload URL and merges the server's reply back into
 * the user profile. Run throttles by the profile's query rate and then either warns once about a
 * missing username or calls Sync, which builds the outgoing XML from agenda schedule entries
 * picked by the stored local timestamp and posts it. The upload object reports back through the
 * HttpPostFileHandler methods here. A received reply is parsed off the UI thread by
 * ProcessScheduleSyncXml and merged on the UI thread, after which the stored timestamps advance
 * and the IcsManager handler is told. Server and local timestamps are kept per configuration in
 * main settings.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norbera.common.Manifest.ScheduleSyncXml;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleSyncManager extends RemoteScheduleManager implements HttpPostFile.HttpPostFileHandler,
        LoginDialog.LoginDialogHandler {
    /**
     * Created in the constructor with this class as its handler, so LoginOk and LoginCancel arrive
     * here; it is shown after send or receive errors and on login requests, but only when user
     * profiles are not enabled.
     */
    LoginDialog icsLoginDialog = null;
    ProgressDialog progressBar = null;
    /**
     * Lower bound for the server's last timestamp: doInBackground rejects a reply whose value is
     * not above it.
     */
    static final long TS_2000 = 946706400;
    IcsManager.IcsManagerHandler icsMgrhandler = null;
    /**
     * Timestamp of the last item put in the most recently built XML; it is persisted by
     * SetLastLocalTs only after a reply without error, so unacknowledged changes are sent again on
     * the next Sync.
     */
    String lastLocalTs;
    /**
     * Static, so shared by every instance; it holds seconds since the epoch of the last valid
     * reply or receive error and is compared against the query rate in Run.
     */
    private static long lastTimeSync = 0;
    /**
     * Static, so the missing-username warning appears at most once per process.
     */
    private static boolean warningMsgDisplayed = false;
    private HttpPostFileUpload scheduleSyncPostUpload = null;
    protected HashMap<String, String> addMap = new HashMap<String, String>();
    protected HashMap<String, String> remMap = new HashMap<String, String>();

    /**
     * The handler may be null; onPostExecute checks it before reporting the merge result.
     */
    public ScheduleSyncManager(IcsManager.IcsManagerHandler icsMgrhandler) {
        super();
        this.icsMgrhandler = icsMgrhandler;
        icsLoginDialog = new LoginDialog(this, "urn:norbera:udent:ics", App.data().getDefine("EP_ICS_USER_DLG_MSG"),
                "ep_addtoschedule");
    }


    @Override
    public void Run() {
        // Throttle example: with a query rate of 300 and lastTimeSync of 1000, a call at 1200 is
        // skipped because 200 is not above 300, while one at 1301 proceeds. lastTimeSync starts at
        // 0, so the first call passes the time test.
        long local = System.currentTimeMillis() / 1000;
        long queryRate = App.data().getUserProfile().GetQueryRate();
        if ((local - lastTimeSync > queryRate) && !App.data().getDefine("EP_ICS_ENABLED").equals(
                "Disabled") && ConnectivityUtil.isOnline()) {

            String username = App.data().getUsername("urn:norbera:udent:ics");
            // When no username is stored for the ICS URN and user profiles are off, the warning
            // string is shown once instead of syncing; after that the flag is set and later calls
            // go straight to Sync.
            if (!warningMsgDisplayed && !App.data().getDefine("EP_ICS_ENABLED").equals("Disabled") && username
                    .length() == 0 && !username.equals("not set") && !App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
                Warning(EPLocal.getString(376));
                warningMsgDisplayed = true;
            } else {
                Sync();
            }
        }
    }

    @Override
    public void Reset() {
        // Both stored timestamps go back to "0", so the next BuildOutputXml sends a last timestamp
        // of 0 and asks the user profile for items from local timestamp 0.
        SetLastTs("0");
        SetLastLocalTs("0");
    }

    public void Sync() {
        // With user profiles enabled, nothing is built or sent until the profile is logged in.
        if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true") && !App.data().getUserProfile().IsLoggedIn())
            return;
        String out = BuildOutputXml(App.data().getUserProfile());
        PostXmlData(out);
    }

    public String GetLastTs() {
        // The key embeds the current configuration id, so each configuration keeps its own server
        // timestamp; a missing or empty value reads as "0".
        String lastTs = SettingsHelper.getMainSettingString(
                "urn:norbera:" + App.data().getCurrentConfid() + ":schedulesync:ts:val");
        if (lastTs == null || lastTs.length() == 0)
            lastTs = "0";
        return lastTs;
    }


    public String GetLastLocalTs() {
        // Same per-configuration scheme as GetLastTs, for the local item timestamp that selects
        // which profile entries are sent.
        String lastTs = SettingsHelper.getMainSettingString(
                "urn:norbera:" + App.data().getCurrentConfid() + ":schedulesync:tslocal:val");
        if (lastTs == null || lastTs.length() == 0)
            lastTs = "0";
        return lastTs;
    }

    public void SetLastTs(String lastTs) {
        SettingsHelper.setMainSettingString(
                "urn:norbera:" + App.data().getCurrentConfid() + ":schedulesync:ts:val", lastTs);
    }


    public void SetLastLocalTs(String lastTs) {
        SettingsHelper.setMainSettingString(
                "urn:norbera:" + App.data().getCurrentConfid() + ":schedulesync:tslocal:val", lastTs);
    }

    /**
     * Writes schedulesync.xml in the current configuration's file area. The header carries the
     * project name, the current UTC time in seconds and the last server timestamp, then one item
     * follows per agenda schedule entry returned for the stored local timestamp. The last entry's
     * timestamp is kept in lastLocalTs in the order the user profile returns them; with zero
     * entries lastLocalTs keeps its earlier value.
     */
    public String BuildOutputXml(UserProfile userProfile) {
        String lastTs = GetLastTs();
        String projectName = App.data().getDefine("EP_PROJECT_NAME");
        String filename = FilesUtil.getFile(App.data().getCurrentConfid(),
                "schedulesync.xml");
        ScheduleSyncXml scheduleSyncXml = new ScheduleSyncXml(filename);
        scheduleSyncXml.Create();
        long currentTs = EPTime.GetTimeSec(EPTime.LOC_UTC);
        scheduleSyncXml.SetHeader(projectName, String.valueOf(currentTs), lastTs);
        ArrayList<String> idList = new ArrayList<String>();
        ArrayList<String> operList = new ArrayList<String>();
        ArrayList<String> tsList = new ArrayList<String>();
        int count = userProfile.GetFieldArrayFromTypeWithOperAndTs("agenda", "schedule", idList, operList, tsList,
                GetLastLocalTs());
        if (count > 0) {
            lastLocalTs = tsList.get(count - 1);
        }
        for (int idx = 0; idx < count; idx++) {
            scheduleSyncXml.AddItem(tsList.get(idx), operList.get(idx), idList.get(idx));
        }
        return scheduleSyncXml.GetXmlAsString();
    }


    /**
     * Returns true on every path; the Request outcome is only logged, and the upload's result
     * arrives later through the HttpPostFileHandler callbacks. Nothing is sent when ICS is
     * disabled or the XML is null or empty.
     */
    public boolean PostXmlData(String xmlData) {
        if (progressBar != null)
            progressBar.dismiss();
        if (!App.data().getDefine("EP_ICS_ENABLED").equals("Disabled")) {
            if (progressBar != null)
                progressBar.dismiss();
            if (xmlData != null && !xmlData.equals("")) {
                String url = App.data().getDefine("EP_ICS_UPLOAD_URL");
                url = url.replace("localhost", "10.0.2.2");
                if (url == null || url.equals("")) {
                    LogUtil.e("ScheduleSyncManager", "Invalid Upload URL");
                } else {
                    scheduleSyncPostUpload = new HttpPostFileUpload(url, "urn:norbera:udent:ics", xmlData,
                            "schedulesync", this);
                    scheduleSyncPostUpload.SetTimeout(7000);
                    if (scheduleSyncPostUpload.Request(url, "urn:norbera:udent:ics"))
                        LogUtil.i("ScheduleSyncManager", "Schedule Updating: \n" + xmlData);
                    else
                        LogUtil.i("ScheduleSyncManager", "Unable to update Schedule");
                }
            } else
                LogUtil.e("ScheduleSyncManager", "ScheduleXml data invalid");
        }
        return true;
    }


    @Override
    public void HttpPostFileReceived(Map<String, List<String>> mapParams) {
        InputStream is = null;
        final String confid = App.data().getCurrentConfid();
        try {
            String xml = mapParams.get("connData").get(0);
            is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("ScheduleSyncManager", "UnsupportedEncodingException: " + e.getLocalizedMessage());
        }
        // execute() gets no arguments; the stream and configuration id travel through the task's
        // constructor instead.
        new ProcessScheduleSyncXml(is, confid).execute();
    }

    @Override
    public void HttpPostFileUsernameCancel() {
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    @Override
    public void HttpPostFileSent() {
        LogUtil.i("ScheduleSyncManager", "Schedule successfully sent");

        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    @Override
    public void HttpPostFileSentError(int connStatus) {
        // A 401 Unauthorized status shows string 87; any other status shows string 378 and is
        // logged. Either way the login dialog opens when user profiles are off.
        if (connStatus == java.net.HttpURLConnection.HTTP_UNAUTHORIZED) {
            Toast.makeText(App.getAppContext(), EPLocal.getString(87), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(App.getAppContext(), EPLocal.getString(378), Toast.LENGTH_LONG).show();
            LogUtil.e("ScheduleSyncManager", "Schedule error sending");
        }

        if (!App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true"))
            icsLoginDialog.Show();

        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    @Override
    public void HttpPostFileDisplayLogin(String urlString) {
        if (!App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
            icsLoginDialog.Show();
        }
    }

    @Override
    public void LoginCancel() {
        // Cancelling the login stores "not set" as the ICS username.
        App.data().setUsername("urn:norbera:udent:ics", "not set");
    }

    @Override
    public void LoginOk(Context context, String username, String password) {
        // The entered credentials are not read here; Sync rebuilds and reposts the XML.
        Sync();
    }

    @Override
    public void HttpPostFileReceivedError(int connStatus) {
        // Recording the time here makes Run wait a full query-rate interval before trying again
        // after a failed receive.
        lastTimeSync = System.currentTimeMillis() / 1000;
        if (!App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
            icsLoginDialog.Show();
        }
        Toast.makeText(App.getAppContext(), EPLocal.getString(379), Toast.LENGTH_LONG).show();
    }

    /**
     * Parses the server reply in doInBackground and merges it in onPostExecute on the UI thread.
     * For any invalid reply scheduleSyncXml is left null, and onPostExecute then does nothing, not
     * even notify the handler.
     */
    protected class ProcessScheduleSyncXml extends AsyncTask<InputStream, String, Void> {
        InputStream is;
        String confid;
        String ids[] = null;
        String opers[] = null;
        String tss[] = null;
        ScheduleSyncXml scheduleSyncXml = null;

        ProcessScheduleSyncXml(InputStream is, String confid) {
            this.is = is;
            this.confid = confid;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(App.getAppContext(), EPLocal.getString(377) + " ...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(InputStream... params) {
            String file = "/data/data/" + App.data().getPackageName() + "/files/userprofile.xml";
            scheduleSyncXml = new ScheduleSyncXml(file);
            // Only a reply that passes parseXmlFileValid resets the sync throttle and sets the
            // logged-in state.
            if (scheduleSyncXml.parseXmlFileValid(is)) {
                lastTimeSync = System.currentTimeMillis() / 1000;
                LogUtil.i("ScheduleSyncManager", "Log: " + scheduleSyncXml.GetComment());
                SetLoggedIn(true);
                long updatedTime = 0;
                try {
                    // A missing or non-numeric last timestamp leaves updatedTime at 0, which is
                    // not above TS_2000, so the reply is rejected below.
                    updatedTime = Integer.parseInt(scheduleSyncXml.GetLastTS());
                } catch (java.lang.NumberFormatException e) {
                    e.getLocalizedMessage();
                }
                // The reply must name the same configuration id that was captured when it was
                // received.
                if (!confid.equals(scheduleSyncXml.GetConfid()) || updatedTime <= TS_2000) {
                    scheduleSyncXml = null;
                    LogUtil.e("ScheduleSyncManager", "Invalid ScheduleSync Received");
                    return null;
                }
                // Items are read from the sub-items of element 0 into three parallel arrays, where
                // index i of each array describes one item.
                int num = scheduleSyncXml.getNumSubItems(0);
                LogUtil.i("ScheduleSyncManager", "Number items: " + num);
                ids = new String[num];
                opers = new String[num];
                tss = new String[num];
                int idx = 0;
                for (idx = 0; idx < num; idx++) {
                    opers[idx] = scheduleSyncXml.GetItemOper(idx);
                    tss[idx] = scheduleSyncXml.GetItemTs(idx);
                    ids[idx] = scheduleSyncXml.GetItemId(idx);
                }
            } else {
                scheduleSyncXml = null;
                LogUtil.i("ScheduleSyncManager", "UserProfileXml Empty");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            boolean success = true;
            if (scheduleSyncXml != null) {
                long start = System.currentTimeMillis();
                // The parallel id, timestamp and operation arrays are merged under type agenda,
                // field schedule.
                success = App.data().getUserProfile().MergeItems("", "privt", "agenda", "schedule", ids, "0", tss,
                        opers);
                if (!success)
                {
                    LogUtil.i("ScheduleSyncManager", "***************************************");
                    LogUtil.e( "ScheduleSyncManager", "Error: Merge Items Failed!");
                    LogUtil.i("ScheduleSyncManager", "***************************************");
                }
                else
                {
                        // On success the merged ids are logged comma-separated; ids a, b and c
                        // give "Syncing: a,b,c".
                        String buf = "";
                        for (int j=0; j < ids.length; j++)
                        {
                            if (j != 0)
                                buf += ",";
                            buf += ids[j];
                        }
                        LogUtil.i("Sync", "Syncing: " + buf);
                }

                long end = System.currentTimeMillis();
                long diff = end - start;
                LogUtil.i("ScheduleSyncManager", "MergeItems Finished: " + diff + "ms");
                // Timestamps advance only when the reply's error flag is the string "false";
                // otherwise the same local items are included again on the next Sync. The handler
                // is told the merge result either way.
                if (scheduleSyncXml.GetError().equals("false")) {
                    SetLastTs(scheduleSyncXml.GetLastTS());
                    if (lastLocalTs != null)
                        SetLastLocalTs(lastLocalTs);
                }
                if (icsMgrhandler != null) {
                    icsMgrhandler.IcsManagerUpdated(success);
                }
            }
        }
    }
}
