/*
 * A service that fetches the current time once from a server over HTTPS and keeps it as an offset
 * from `SystemClock.elapsedRealtime`, so `getTimeMs` does not depend on the device's wall clock.
 * `onCreate` runs a `SyncTask` if the static `mSynced` flag is false. A failed sync registers
 * `SecureTimeBroadcastReceiver` for `INTENT_SYNC`. When `ConnBroadcastReceiver` sees connectivity,
 * it starts the service and broadcasts `INTENT_SYNC`, which makes the registered receiver retry.
 * `mOffsetMs` and `mSynced` are static: every instance in the process shares them, and they
 * outlive the service's destruction.
 */
package com.norbera.common.Utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SecureTimeUtil extends Service {

    private static final String TAG = "SecureTimeUtil";
    /**
     * The response body is parsed as a decimal count of seconds since the epoch.
     */
    private static final String TIME_URL = "https://time-server.example/time.php";
    private static final String INTENT_SYNC = "com.norbera.testapp.Util.SecureTimeUtil.SYNC";
    /**
     * Server epoch milliseconds minus `elapsedRealtime` at the moment of sync.
     */
    private static long mOffsetMs;
    /**
     * Set only by a successful `SyncTask` and never cleared here, so at most one sync succeeds per
     * process.
     */
    private static boolean mSynced = false;
    /**
     * Registered only while a sync has failed and a retry is pending.
     */
    private SecureTimeBroadcastReceiver mReceiver;

    // Binder given to clients
    private final IBinder mBinder = new MyBinder();


    // Class used for the client Binder.
    public class MyBinder extends Binder {
        public SecureTimeUtil getService() {
            // Return this service instance so clients can call public methods
            return SecureTimeUtil.this;
        }
    }

    /**
     * `BIND_AUTO_CREATE` creates the service if needed, which triggers `onCreate` and so a sync.
     * `SecureTimeServiceConnection` is a matching `connection`.
     */
    public static void bindHelper(Context context, ServiceConnection connection) {
        LogUtil.d(TAG, "Starting Service...");
        Intent startTime = new Intent(context, SecureTimeUtil.class);
        context.bindService(startTime, connection, BIND_AUTO_CREATE);
    }

    public static void startHelper(Context context) {
        LogUtil.d(TAG, "Starting Service...");
        Intent startTime = new Intent(context, SecureTimeUtil.class);
        context.startService(startTime);
    }

    @Override
    public void onCreate() {
        LogUtil.d(TAG, "onCreate");
        // Skips the network call when another instance in this process has already synced.
        if (!mSynced)
            sync();
        else
            LogUtil.d(TAG, "onCreate: Sync not necessary");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.d(TAG, "onDestroy");
        // Unregisters when the service is destroyed while a retry is still pending, so the
        // receiver does not outlive its context.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public boolean isInSync() {
        return mSynced;
    }


    /**If synced, returns milliseconds since UTC Epoch. Does not account for leap seconds
     * Otherwise will return -1
     */
    public long getTimeMs() {

        if (mSynced) {
            // If the server said 1,700,000,000 s while `elapsedRealtime` was 50,000 ms, the offset
            // is 1,699,999,950,000. At `elapsedRealtime` 60,000 this returns 1,700,000,010,000.
            // `elapsedRealtime` keeps counting through sleep and is not changed when the user sets
            // the clock.
            return SystemClock.elapsedRealtime() + mOffsetMs;
        }
        else
            return -1;
    }

    /**
     * Creates a fresh task on each call, because an `AsyncTask` runs only once.
     */
    private void sync() {
        LogUtil.d(TAG, "Syncing SecureTimeUtil...");
        SyncTask syncTask = new SyncTask();

        syncTask.execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Idempotent: a second call while a receiver is registered does nothing, so the same receiver
     * is never registered twice.
     */
    public void initReceiver() {
        LogUtil.d(TAG, "Initializing receiver...");

        if (mReceiver == null) {
            mReceiver = new SecureTimeBroadcastReceiver();
            IntentFilter filter = new IntentFilter(INTENT_SYNC);
            LogUtil.d(TAG, "Registering receiver...");
            registerReceiver(mReceiver, filter);
            LogUtil.d(TAG, "Receiver Registered");
        }
        else {
            LogUtil.d(TAG, "Receiver already initialized");
        }
    }


    ///////////////////////////////////////////////
    //////////// UTILITY CLASSES //////////////////
    ///////////////////////////////////////////////

    public static class SecureTimeServiceConnection implements ServiceConnection {
        private SecureTimeUtil mService;

        public SecureTimeUtil getService() {
            return mService;
        }

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the service: cast the IBinder and get the service instance
            MyBinder binder = (MyBinder) service;
            // The cast holds only for a binder from this process, which `onBind` returns.
            mService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    }

    public static class ConnBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // `mSynced` is static, so this check works even though this receiver has no service
            // instance.
            if (mSynced) {
                LogUtil.d(TAG, "ConnBroadcastReceiver: Received broadcast: Sync not required");
                return;
            }

            LogUtil.d(TAG, "ConnBroadcastReceiver: Sync Required");

            if (intent == null) return;

            // Only connectivity changes and the listed boot action can trigger a sync; other
            // actions are ignored.
            if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                    !intent.getAction().equals("android.intent.action._BOOT_COMPLETED")) return;
            LogUtil.d(TAG, "ConnBroadcastReceiver: Intent Action: " + intent.getAction());

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED) {
                LogUtil.d(TAG, "ConnBroadcastReceiver: Network state: Disconnected");
                return;
            }

            LogUtil.d(TAG, "ConnBroadcastReceiver: Network state: Connected");
            // Starting the service covers the case where it is not running, since `onCreate`
            // syncs. The broadcast covers a service that is already running after a failure, whose
            // `SecureTimeBroadcastReceiver` will then retry.
            SecureTimeUtil.startHelper(context);

            Intent tryAgainIntent = new Intent(INTENT_SYNC);

            context.sendBroadcast(tryAgainIntent);

        }
    }


    ///////////////////////////////////////////////
    /////// BACKGROUND SYNC FUNCTION //////////////
    ///////////////////////////////////////////////

    private class SyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            LogUtil.d(TAG, "Fetching Server Time from: " + TIME_URL);
            try {
                URL url = new URL(TIME_URL);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                // A non-200 status falls through to return false.
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){

                    InputStream iStream = new BufferedInputStream(conn.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));

                    String timeStr = "";
                    String inputString;
                    // Lines are joined without separators, so a single-line body such as
                    // "1700000000" parses as expected.
                    while ((inputString = reader.readLine()) != null) {
                        timeStr += inputString;
                    }

                    long seconds = Long.valueOf(timeStr);
                    long milliSec = seconds * 1000;

                    // Only the offset is written here, on the background thread; `mSynced` is set
                    // later in `onPostExecute`, on the main thread.
                    SecureTimeUtil.mOffsetMs = milliSec - SystemClock.elapsedRealtime();
                    LogUtil.d(TAG, "Sync Successful: UTC Time: " + milliSec);

                    iStream.close();

                    return true;

                }

            } catch (IOException e) {
                LogUtil.d(TAG, "IOException: " + e.getLocalizedMessage());
                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Success removes the retry receiver because no further sync is needed. Failure
            // registers it so that the next `INTENT_SYNC` broadcast retries.
            if (success) {
                SecureTimeUtil.mSynced = true;
                LogUtil.d(TAG, "Sync Success");
                if (mReceiver != null) {
                    unregisterReceiver(mReceiver);
                    mReceiver = null;
                }
            } else {
                LogUtil.d(TAG, "Sync Failure");
                initReceiver();
            }
        }
    }
    /**
     * An inner class, so the `sync()` it calls runs on the service instance that registered it.
     */
    private class SecureTimeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mSynced) {
                LogUtil.d(TAG, "SecureTimeBroadcastReceiver: Received broadcast: Sync not required");
                return;
            }

            LogUtil.d(TAG, "SecureTimeBroadcastReceiver: Received broadcast: Sync required");

            // Both the null check and the action check guard the `sync()` call; a null intent is
            // not synced.
            if (intent != null && intent.getAction().equals(INTENT_SYNC)) {
                LogUtil.d(TAG, "SecureTimeBroadcastReceiver: Received broadcast: Syncing...");
                sync();
            }

        }
    }
}
