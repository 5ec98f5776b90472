/*
 * Wraps `android.util.Log` so that output depends on flags from `Defines`. Also keeps timers in a
 * static map keyed by integer id: `startTimer` records `System.nanoTime`, and `endTimer` logs the
 * elapsed milliseconds.
 */
package com.norbera.common.Utils;

import android.util.Log;

import com.norbera.common.Manifest.Defines;

import java.util.HashMap;

public class LogUtil {

    public static final boolean EP_DEBUG_VERBOSE = false;

    /**
     * The logging methods read `Defines` directly, so changing `EP_DEBUG` or `EP_SQL_DEBUG` here
     * at runtime does not change what they print.
     */
    public static boolean EP_DEBUG = Defines.EP_DEBUG;
    public static boolean EP_SQL_DEBUG = Defines.EP_SQL_DEBUG;
    /**
     * Maps timer id to its start time from `System.nanoTime`.
     */
    private static HashMap<Integer, Long> mStartTimeMs;

    static {
        if (mStartTimeMs == null) mStartTimeMs = new HashMap<>();
    }

    public static void e(String tag, String msg) {
        if (Defines.EP_DEBUG) Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (Defines.EP_DEBUG) Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (Defines.EP_DEBUG) Log.i(tag, msg);
    }
  
    public static void d(String tag, String msg) {
        if (Defines.EP_DEBUG) Log.d(tag, msg);
    }
        
    /**
     * Prints only when both `EP_DEBUG` and the constant `EP_DEBUG_VERBOSE` are true; as declared,
     * verbose output never prints.
     */
    public static void v(String tag, String msg) {
        if (Defines.EP_DEBUG){
            if (EP_DEBUG_VERBOSE) Log.v(tag, msg);
        }
    }    
    
    /**
     * Gated by the SQL flag alone, so SQL output can appear even when `EP_DEBUG` is off.
     */
    public static void sql(String tag, String msg) {
        if (Defines.EP_SQL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void startTimer(String tag, String msg, int timer_id) {
        // Starting an id that is already running overwrites its start time.
        mStartTimeMs.put(timer_id, System.nanoTime());
        LogUtil.i(tag, msg);
        LogUtil.i(tag, "Timer " + timer_id + " started");
    }

    public static void endTimer(String tag, String msg, int timer_id, boolean remove) {

        // An id that was never started, or was removed, returns without logging.
        if (mStartTimeMs.get(timer_id) == null || mStartTimeMs.get(timer_id) == 0)
            return;

        // Converts nanoseconds to milliseconds with truncating division; 2,500,900,000 ns logs as
        // 2500 ms.
        long time_ms = (System.nanoTime() - mStartTimeMs.get(timer_id)) / 1000000;

        LogUtil.i(tag, msg);
        LogUtil.i(tag, "Timer " + timer_id + ": " + time_ms + " ms");

        // Passing false keeps the start time, so repeated `endTimer` calls give cumulative lap
        // readings.
        if (remove) mStartTimeMs.remove(timer_id);

    }

    private LogUtil() {}    
}
