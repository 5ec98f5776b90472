package com.norbera.common.Manager;

import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.Utils.LogUtil;

/**
 * Subclasses supply runOnce; run() re-arms the timer after every pass so syncing keeps going.
 */
public abstract class EPDataManager extends EPManager{
    private static final String TAG = "EPDataManager";

    ///////////////////////////////////// Abstract Functions /////////////////////////////////////////
    // These must be overridden in the subclass
    protected abstract void runOnce();


    ///////////////////////////////////// Public Functions ///////////////////////////////////////////
    private static boolean bUpdateFast = false;

    // Set the update rate to fast
    public void setUpdateFast() {
        bUpdateFast = true;
        setRunTimer();
    }

    // Set the update rate to slow
    public void setUpdateSlow() {
        bUpdateFast = false;
        setRunTimer();
    }


    ///////////////////////////////////// EPManager functions ////////////////////////////////////////
    // Run the sync and set the next sync
    @Override
    public void run() {
        // The next run is scheduled only after runOnce returns.
        runOnce();
        setRunTimer();
    }

    ////////////////////////////////// Protected Functions ///////////////////////////////////////////
    protected void setRunTimer() {
        // get the correct time based on speed
        long timeout = getQueryRate();

        LogUtil.i(TAG, "Timer set to run in " + timeout + " ms");

        Bundle b = new Bundle();
        b.putString("action", ACTION_RUN);
        // RUN_ALARM_ID with FLAG_UPDATE_CURRENT means each call replaces the pending run rather
        // than adding another.
        createSingleAlarm(RUN_ALARM_ID, timeout, b);
    }

    /**
     * Example: 600 s gives 600,000 ms fast; slow gives 18,000,000 ms, capped to 14,400,000. The
     * cap applies from 480 s up.
     */
    protected long getQueryRate() {
        // get the configured timeout (in seconds) and multiply by 1000 for milliseconds
        long timeout = App.data().getQueryRate() * 1000;

        if (!bUpdateFast) {
            // multiply by 30 (e.g. 3 min * 30 = 90 min)
            timeout = timeout * 30;
            // don't go longer than 4 hours
            timeout = (timeout > 14400000) ? 14400000 : timeout;
        }

        return timeout;
    }
}
