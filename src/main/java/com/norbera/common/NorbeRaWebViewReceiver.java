/*
 * Lets a broadcast reload a web view activity chosen by its tab index. Activities register
 * themselves in a static list of slots, and onReceive reads the TabClick extra and calls
 * ReloadBaseURL on the activity in that slot.
 */
package com.norbera.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class NorbeRaWebViewReceiver extends BroadcastReceiver {
    /**
     * Sized to ten null slots, indexes 0 to 9, on the first registration.
     */
    static public ArrayList<NorbeRaWebViewActivity> webviewList = new ArrayList<NorbeRaWebViewActivity>();

    public NorbeRaWebViewReceiver() {

    }

    /**
     * An index outside 0 to 9 makes set throw IndexOutOfBoundsException.
     */
    public static void SetWebViewActivity(NorbeRaWebViewActivity webActivity, int index){
        if (webviewList.size() == 0) {
            for ( int i = 0; i < 10; i++) {
                webviewList.add(null);
            }
        }
        webviewList.set(index, webActivity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        // A missing TabClick extra reads as 0, so it reloads slot 0; empty or out-of-range slots
        // are ignored.
        int index = extras.getInt("TabClick");
        if (index < 0 || index >= webviewList.size()) return;
        NorbeRaWebViewActivity webviewActivity = webviewList.get(index);
        if (webviewActivity == null) return;
        webviewActivity.ReloadBaseURL();
    }

}
