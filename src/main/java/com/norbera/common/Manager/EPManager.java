/*
 * Base broadcast receiver for timed work. Subclasses schedule AlarmManager or proximity alerts
 * whose explicit intents target their own class, and get them back in onReceive. A bundle whose
 * "action" is ACTION_RUN calls run(), and any other bundle goes to onReceiveBroadcast. Each
 * PendingIntent uses id.hashCode() as its request code, so the same id and class resolve to the
 * same alarm, which is how removeAlarm and rescheduling find it.
 */
package com.norbera.common.Manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.Utils.LogUtil;

public abstract class EPManager extends BroadcastReceiver {
    private static final String TAG = "EPManager";

    /**
     * Bundles for other alarms must not carry this value under "action", or onReceive would call
     * run() instead of onReceiveBroadcast.
     */
    protected static final String ACTION_RUN = "action:run";
    /**
     * Id of the single run timer that EPDataManager schedules again after each run.
     */
    protected static String RUN_ALARM_ID = "id:run";


    ////////////////////////////////// Protected Variables ///////////////////////////////////////////
    protected Context currContext = null;

    ///////////////////////////////////// Abstract Functions /////////////////////////////////////////
    // These must be overridden in the subclass
    public abstract void run();
    protected abstract void onReceiveBroadcast(Context context, Bundle b);


    ///////////////////////////////////// Protected Functions ////////////////////////////////////////
    protected void createAlarm(String id, Bundle b, long millis) {
        // Exact wake-up alarm at an absolute epoch time in millis. Failures are logged and
        // swallowed, so the caller gets no signal.
        try {
            Context context = App.getAppContext();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, this.getClass());
            intent.putExtras(b);
            PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), intent, 0);
            am.setExact(AlarmManager.RTC_WAKEUP, millis, pi);
        } catch (SecurityException se) {
            LogUtil.e(TAG, "Unable to set timer(Security Exception): " + millis + " " + se.getMessage());
        } catch (Exception e) {
            LogUtil.e(TAG, "Unable to set timer: " + millis + " " + e.getMessage());
        }
    }

    public void removeAlarm(String id) {
        Context context = App.getAppContext();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, this.getClass());
        // The cancel intent carries no extras; PendingIntent matching ignores extras, so it still
        // finds the alarm set for this id and class.
        PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), intent, 0);
        am.cancel(pi);
    }

    protected void createSingleAlarm(String id, long timeout, Bundle b) {
        // timeout is relative to now, unlike createAlarm, and setting the same id again replaces
        // the pending alarm and its extras. With EPDataManager in slow mode and a 180-second query
        // rate, the timeout is 180000 × 30 = 5,400,000 ms, under the 14,400,000 ms cap.
        try {
            Context context = App.getAppContext();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, this.getClass());
            intent.putExtras(b);
            PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout, pi);
        } catch (SecurityException se) {
            LogUtil.e(TAG, "Unable to set timer(Security Exception): " + se.getMessage());
        } catch (Exception e) {
            LogUtil.e(TAG, "Unable to set timer: " + e.getMessage());
        }
    }

    protected void createRepeatingAlarm(String id, long frequency, Bundle b) {
        Context context = App.getAppContext();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, this.getClass());
        intent.putExtras(b);
        PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // First fires one frequency from now and then every frequency ms; exceptions here reach
        // the caller.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + frequency, frequency, pi);
    }

    protected void createGpsAlarm(String id, Bundle b, double latitude, double longitude, float accuracy, long expiration) {
        Context context = App.getAppContext();
        Intent intent = new Intent(context, this.getClass());
        intent.putExtras(b);
        PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), intent, 0);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            // A bad argument or a missing location permission is logged, and no alert is added.
            locationManager.addProximityAlert(latitude, longitude, accuracy, expiration, pi);
        } catch (IllegalArgumentException ie) {
            LogUtil.e(TAG, "Error: " + ie.getLocalizedMessage());
        } catch (SecurityException se) {
            LogUtil.e(TAG, "ERROR: **** THIS SHOULD NOT HAVE HAPPENED!!! **** How did it get this far without location permission? " + se.getLocalizedMessage());
        }
    }

    protected void createBeaconAlarm(String id, Bundle b, String address, String beaconId, long notificationExpirationDate) {
    }

    ///////////////////////////////////// BroadcastReceiver Functions ////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent) {
        this.currContext = context;
        Bundle b = intent.getExtras();

        // A broadcast without extras is logged and dropped; one without an "action" key, such as
        // an agenda alarm, goes to onReceiveBroadcast.
        if (b != null) {
            String action = b.getString("action");

            if (action != null && action.equals(ACTION_RUN)) {
                run();
            } else {
                onReceiveBroadcast(context, b);
            }
        } else {
            LogUtil.e(TAG, "Invalid Broadcast received by " + this.getClass().getSimpleName());
        }
    }
}
