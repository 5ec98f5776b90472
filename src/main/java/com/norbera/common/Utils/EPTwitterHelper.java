/*
 * Listens for tweet composer broadcasts and answers upload results with dialogs. registerReceiver
 * builds the receiver and its filter and registers them on the stored context. unregisterReceiver
 * later removes that same receiver, so it must run on the same instance after registerReceiver. On
 * success a confirmation dialog is shown. On failure the tweet text is read from the retry intent,
 * and a dialog offers to reopen the composer with it through the stored activity, while
 * cancellations are only logged.
 */
package com.norbera.common.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;

public class EPTwitterHelper {
    private static final String TAG = "EPTwitterHelper";

    /**
     * Context used both to register and to unregister the receiver, so both calls go to the same
     * object.
     */
    private Context mContext;
    /**
     * Activity handed to the launch factory when the user taps Try Again.
     */
    private Activity mActivity;

    //twitter receiver
    private BroadcastReceiver twitterBroadcastReceiver;
    /**
     * Rebuilt on each registerReceiver call and lists exactly the three actions onReceive compares
     * against.
     */
    private IntentFilter twitterReceiverFilter;
    /**
     * onReceive matches these with equals, so they must equal the action strings the composer
     * broadcasts.
     */
    private static final String COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
    private static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    private static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";

    public EPTwitterHelper(Context c, Activity activity){
        mContext = c;
        mActivity = activity;
    }

    /**
     * Call once per unregisterReceiver, because a second call replaces the field and the earlier
     * receiver can then no longer be unregistered.
     */
    public void registerReceiver(){
        twitterBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.d("Twitter", "TweetBroadcast Received");
                if (intent.getAction().equals(UPLOAD_SUCCESS)) {
                    tweetSuccessDialog(context);
                } else if (intent.getAction().equals(UPLOAD_FAILURE)) {
                    LogUtil.d("Twitter", "upload Fail, my broadcast receiver");
                    // The retry intent carries the original compose extras, and its tweet text is
                    // shown and resent by the fail dialog.
                    Intent retry_intent = intent.getParcelableExtra("EXTRA_RETRY_INTENT");
                    Bundle extra = retry_intent.getExtras();
                    // Stays empty when the retry intent has no extras bundle.
                    String last_tweet_text = "";
                    if(extra!=null){
                        // Sets this class's loader on the bundle so it unparcels with the app's
                        // classes before the text is read.
                        extra.setClassLoader(getClass().getClassLoader());
                        last_tweet_text = extra.getString("EXTRA_TWEET_TEXT");
                    }
                    tweetFailDialog(context, last_tweet_text);

                } else if (intent.getAction().equals(COMPOSE_CANCEL)) {
                    LogUtil.d(TAG, "tweet compose cancel broadcast received");
                }
            }
        };
        twitterReceiverFilter = new IntentFilter();
        twitterReceiverFilter.addAction(UPLOAD_FAILURE);
        twitterReceiverFilter.addAction(UPLOAD_SUCCESS);
        twitterReceiverFilter.addAction(COMPOSE_CANCEL);

        // From Android 13, dynamic receivers must declare their export status, and
        // RECEIVER_NOT_EXPORTED limits delivery to this app. Older versions instead require
        // senders to hold a package-scoped permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(twitterBroadcastReceiver, twitterReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(twitterBroadcastReceiver, twitterReceiverFilter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    public void unregisterReceiver(){
        mContext.unregisterReceiver(twitterBroadcastReceiver);
    }

    // ------ Tweet Dialogs --------
    private void tweetSuccessDialog(Context c) {
        // Wraps the broadcast context so the dialog uses the app's alert style.
        AlertDialog.Builder alert_box = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.MyAlertDialogStyle));
        alert_box.setTitle("Sent");
        alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Non-cancelable, so the dialog closes only through its button.
        alert_box.setCancelable(false);
        AlertDialog alertDialog = alert_box.create();

        alertDialog.show();
    }

    private void tweetFailDialog(Context c, final String tweetText) {
        LogUtil.d("Twitter", "fail dialog, last tweet text: " + tweetText);
        AlertDialog.Builder alert_box = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.MyAlertDialogStyle));
        alert_box.setTitle("Cannot send tweet");
        alert_box.setMessage("The tweet \"" + tweetText + "\" cannot be sent because it is a duplicate tweet, or the connection to Twitter failed.");
        alert_box.setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert_box.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reopens the composer with the failed text, and its next result arrives again
                // through this receiver.
                NorbeRaLaunchFactory.LaunchEPTweetComposerActivity(mActivity, tweetText);
            }
        });
        alert_box.setCancelable(false);
        AlertDialog alertDialog = alert_box.create();

        alertDialog.show();
    }
}
