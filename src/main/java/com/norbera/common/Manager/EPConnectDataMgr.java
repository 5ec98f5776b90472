/*
 * Keeps agenda alarms and message notifications in step with the user profile. The constructor
 * registers this object for profile updates, and runOnce, called on each timer run by
 * EPDataManager, syncs the "normal" then the "disc" profile. Every profile update is offered to
 * both the message and the schedule handler, and each filters by table. Schedule items set or
 * cancel per-agenda alarms through EPManager, and a fired alarm comes back through
 * onReceiveBroadcast as an agenda notification built from the bundle that agendaAlarm stored.
 */
package com.norbera.common.Manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EPConnectDataMgr extends EPDataManager implements UserProfile.UserProfileHandler {
    private static final String TAG = "EPConnectDataMgr";

    /**
     * Lists last passed to AddRemoveScheduleAlerts; mUpdateScheduleAlerts reads these fields when
     * its thread runs.
     */
    private ArrayList<String> mIdsStored;                 // keep track of agenda Ids stored
    private ArrayList<String> mIdsRemoved;                // keep track of agenda Ids removed
    /**
     * Agenda id mapped to [title/location, "date start"] for the latest alarm requested;
     * cancelling an alarm does not delete its entry.
     */
    private HashMap<String, ArrayList<String>> activeAlarms = new HashMap<>();   // active alarms

    public EPConnectDataMgr() {
        App.data().getUserProfile().Register(this);

        mIdsStored = new ArrayList<>();
        mIdsRemoved = new ArrayList<>();
    }

    ///////////////////////////////// EPConnectMgr Required Functions ////////////////////////////////
    @Override
    public void runOnce() {
        LogUtil.i(TAG, "Initiating EPConnect Sync...");
        UserProfile up = App.data().getUserProfile();
        up.Sync("normal");
        up.Sync("disc");
    }

    /**
     * The alarm is keyed by the agenda id, so removeAlarm with the same id cancels it.
     */
    public void agendaAlarm(final String id, final String date, final String start, final String title, final String desc) {

        String shourBefore = App.data().getDefine("EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE");
        // The lead defaults to 15 minutes when the define is empty; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        int nhourBefore = 15;

        if (!shourBefore.equals(""))
            nhourBefore = Integer.valueOf(shourBefore);

        int tslide = nhourBefore;
        int itstart = EPUtility.GetTimeInMinutesFromTime(start);
        itstart = itstart - tslide;

        // The lead never pushes the alert into the previous day: if start gives 10 minutes and the
        // lead is 15, the result of -5 is clamped to 0, the start of the same date.
        if (itstart < 0)
            itstart = 0;
        String sdate = date + " " + EPUtility.TsiTo24HourTime(itstart);

        // Alert times already in the past are skipped, so no alarm is set for them.
        if (EPUtility.InFuture(sdate)) {

            String urn = "urn:norbera:all:agenda:id:" + id;

            long dateTime = EPUtility.GetTimeMs(sdate);

            if (dateTime > 0) {
                // These keys are exactly what onReceiveBroadcast reads back; there is no "action"
                // key, so EPManager.onReceive routes this alarm to onReceiveBroadcast instead of
                // run.
                Bundle b = new Bundle();
                b.putString("title", title);
                b.putString("desc", desc);
                b.putString("urn", urn);
                b.putString("id", id);

                createAlarm(id, b, dateTime);
                LogUtil.i(TAG, "CreateAlarm " + title + " " + start);
            }

        }
    }

    // Received an alarm, send a notification
    @Override
    public void onReceiveBroadcast(Context context, Bundle b) {
        String id = b.getString("id");
        String title = b.getString("title");
        String desc = b.getString("desc");
        String urn = b.getString("urn");

        App.data().getBackgroundMgr().getAgendaNotificationMgr().AgendaNotification(id, title, desc, urn);
    }
    /////////////////////////////// End EPConnectMgr Required Functions //////////////////////////////


    ///////////////////////////////////// UserProfileHandler /////////////////////////////////////////
    @Override
    public void UserProfileUpdate(UserProfileItem item) {

        // Both handlers see every item; each ignores tables it does not handle.
        onUserProfileMessages(item);

        onUserProfileSchedule(item);
    }


    // Notify about a new incoming message that has not been notified yet
    private void onUserProfileMessages(UserProfileItem item) {
        if (item.GetTable().equals("message") && item.GetOper().equals("store")) {
            UserProfile up = App.data().getUserProfile();
            // The notified flag, stored under the "priv" perm for this tid and idx, stops the same
            // message from being announced twice.
            boolean notified = up.ItemExistsWithPerm("priv", "message", "notified", item.GetTid(), item.GetIdx());

            if (item.GetPerm().equals("nfrom") && !notified) {
                UserData userData = new UserData();
                // Skips messages whose sender cannot be resolved, is the current user, or is
                // blocked.
                if (up.GetUserDataFromId(item.GetTid(), userData) && !up.IsMyId(userData.GetId())
                        && !UserProfileHelper.isUserBlocked(up, userData.GetId())) {
                    String name = userData.GetName();
                    // Names that are empty or a single space get no notification and no flag, so a
                    // later update for the same message can still notify once the name is filled
                    // in.
                    if (!name.equals("") && !name.equals(" ")) {
                        String msg = item.GetVal();
                        String urn = "urn:norbera:all:messaging:id:" + userData.GetId();
                        Bitmap icon = getUserIcon(userData.GetImage());
                        App.data().getBackgroundMgr().getMessageNotificationMgr().MessageNotification(name, msg, icon, urn);
                        up.AddWithPerm("priv", "message", "notified", item.GetTid(), item.GetIdx(), "store", "true");
                    }
                }
            }
        }
    }

    private void onUserProfileSchedule(UserProfileItem item) {
        if (item.GetTable().equals("agenda") && item.GetType().equals("schedule")) {
            AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
            AgendaData agendaData = new AgendaData();

            // Both store and remove need the agenda row to be found; if it is missing, a remove
            // cancels nothing.
            if ((agendaTable != null) && agendaTable.GetTableData(item.GetTid(), agendaData)) {
                if (item.GetOper().equals("store")) {
                    if (agendaTable.GetTableData(item.GetTid(), agendaData)) {
                        incrementDebugCount(activeAlarms, agendaData.GetId(), agendaData.GetTitleLocation(), agendaData.GetDate() + " " + agendaData.GetStart());
                        agendaAlarm(agendaData.GetId(), agendaData.GetDate(), agendaData.GetStart(), agendaData.GetTitleLocation(), agendaData.GetDesc());
                    }
                } else if (item.GetOper().equals("remove")) {
                    removeAlarm(item.GetTid());
                }
            }
        }
    }

    /**
     * One thread schedules alarms for every stored id and then cancels every removed id, so an id
     * in both lists ends up with no alarm.
     */
    public void AddRemoveScheduleAlerts(final ArrayList<String> idsStored, final ArrayList<String> idsRemoved) {
        mIdsStored = idsStored;
        mIdsRemoved = idsRemoved;

        // The runnable reads the fields, not these arguments, so a second call before the thread
        // finishes changes which lists it walks.
        Thread thread = new Thread(mUpdateScheduleAlerts);
        thread.start();
    }
    private Runnable mUpdateScheduleAlerts = new Runnable() {
        @Override
        public void run() {
            // Unlike onUserProfileSchedule, there is no null check on the table here, so the
            // agenda table must exist when this runs.
            AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
            // A single AgendaData is refilled for each id; ids whose row is not found are skipped.
            AgendaData agendaData = new AgendaData();

            for (int i = 0; i < mIdsStored.size(); i++) {
                if (agendaTable.GetTableData(mIdsStored.get(i), agendaData)) {
                    incrementDebugCount(activeAlarms, agendaData.GetId(), agendaData.GetTitleLocation(), agendaData.GetDate() + " " + agendaData.GetStart());
                    agendaAlarm(agendaData.GetId(), agendaData.GetDate(), agendaData.GetStart(), agendaData.GetTitleLocation(), agendaData.GetDesc());
                }
            }

            for (int i = 0; i < mIdsRemoved.size(); i++) {
                removeAlarm(mIdsRemoved.get(i));
            }
        }
    };

    ///////////////////////////////// End UserProfileHandler /////////////////////////////////////////


    //////////////////////////////////// UserProfileHandler Callback Functions ////////////////////////
    @Override
    public void UserProfileSyncSuccess() {
        LogUtil.i(TAG, "An EPConnectMgr background update completed");
    }

    @Override
    public void UserProfileSyncFailure(int reason, String msg) {
        LogUtil.e(TAG, "An EPConnectMgr background update failed");
    }
    //////////////////////////////////// End UserProfileHandler Callback Functions ////////////////////

    public Bitmap getUserIcon(String name) {
        // Returns null unless the image library item is local and its file exists; a non-local
        // item starts a download, so a later message can show the icon.
        Bitmap bitmap = null;
        DownloadLibraryItem item = App.data().getDownloadLibraryManager().getImageLibrary().GetItem(name);
        if (item != null) {
            if (item.GetLocal()) {
                File img = new File(item.GetFilePath());
                if (img.exists() && !img.isDirectory()) {
                    bitmap = BitmapFactory.decodeFile(item.GetFilePath());
                }
            } else {
                item.Download();
            }
        }
        return bitmap;
    }

    // Record the title/location and date/time of the alarm set for an agenda id
    private void incrementDebugCount(HashMap<String, ArrayList<String>> alarms, String id, String titleLocation, String dateTime) {
        // put replaces any earlier entry for the id, so the map holds only the latest alarm
        // details.
        ArrayList<String> info = new ArrayList<>();
        info.add(titleLocation);
        info.add(dateTime);
        alarms.put(id, info);
    }
}
