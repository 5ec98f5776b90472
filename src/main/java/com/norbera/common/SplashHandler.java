/*
 * Runs the app's startup sequence as a chain of delayed messages on one Handler, calling back into
 * an Interface implementation for each screen and decision. startSplash shows the splash. After
 * 5.5 s the logo step loads app data for the current confid and shows the logo, and 3 s later it
 * checks login or authentication before moving on to the next activity. handleMessage first clears
 * every pending message, so only the step it schedules survives. Permission requests are handed to
 * the Interface together with the message code and delay to resume with.
 */
package com.norbera.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

public class SplashHandler extends Handler
{
	private static final String TAG = "SplashHandler";

	/**
	 * Receives every screen and decision callback; it is set once in the constructor.
	 */
	private Interface						mSplashHandlerInterface;

	/**
	 * Milliseconds the splash stays up before the logo step runs.
	 */
	private static final long 				TIME_SPLASH = 5500;
	/**
	 * Milliseconds between showing the logo and the login or authentication check.
	 */
	private static final long 				TIME_LOGO = 3000;
    /**
     * Retry interval for a postponed logo step and the delay used by delayNextActivity;
     * gotoRepeatComplete uses half of it (500 ms).
     */
    private static final long               TIME_LOGO_DELAY = 1000;

	/**
	 * MSG_LOGO_START and MSG_NEXT_ACTIVITY are also passed out through acquirePermissions, so an
	 * implementation receives these numeric values.
	 */
	private static final int				MSG_SPLASH_START = 10;
	private static final int				MSG_LOGO_START = 11;
	private static final int				MSG_LOGO_BUSY = 12;
	private static final int				MSG_LOGO_COMPLETE = 13;
	private static final int				MSG_NEXT_ACTIVITY = 14;
	private static final int				MSG_SHUT_DOWN = 104;

    /**
     * The confid for which App data was last reset; setupData compares against it to skip
     * reloading.
     */
    protected String appConfidReset = "";

	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	public interface Interface
	{
		void displaySplash();
		void displayLogo();
        /**
         * Returning true postpones the logo step by TIME_LOGO_DELAY, and the handler then asks
         * again.
         */
        boolean delayLogo();
        void startSyncUserProfile();
		/**
		 * Returning true makes gotoRepeatComplete re-run checkAuthOrContinue after 500 ms.
		 */
		boolean displayAuthenticate();
		void displayLogin();

		/**
		 * Receives the message code to resume with (MSG_LOGO_START or MSG_NEXT_ACTIVITY) and the
		 * delay the handler would otherwise have used.
		 */
		void acquirePermissions(int nextAction, long delay);

		void continueToNextActivity();

        void alertNoWifiOnStart();
        void errorLoadingDatabase();

		/**
		 * The activity finished on shutdown and passed to the soft restart.
		 */
		Activity interfaceActivity();
	}

	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	public SplashHandler(Interface iface)
	{
		// The implicit super() binds this handler to the Looper of the constructing thread, so
		// every step runs on that thread.
		LogUtil.i(TAG, "Creating SplashHandler " + SettingsHelper.getConfid() + ".");
		mSplashHandlerInterface = iface;
	}

	public void startSplash()
	{
		// Starts the chain; nothing runs until this is called.
		Message.obtain(this, MSG_SPLASH_START, 0, 0).sendToTarget();
	}

	public void startLogo(long delay)
	{
		Message msg = new Message();
		msg.what = MSG_LOGO_START;

		// A zero or negative delay posts at once.
		if (delay <= 0) {
			sendMessage(msg);
		}
		else {
			sendMessageDelayed(msg, delay);
		}
	}

	public void delayNextActivity(){
        startNextActivity(TIME_LOGO_DELAY);
    }

	/**
	 * Reposts the completion step after 500 ms so that checkAuthOrContinue is evaluated again.
	 */
	public void gotoRepeatComplete() {
        Message msg = new Message();
        msg.what = MSG_LOGO_COMPLETE;
        sendMessageDelayed(msg, TIME_LOGO_DELAY/2);
    }

	/**
	 * Defaults to true, so unless setAcquirePermissions(false) is called first, startNextActivity
	 * and goDirectToNextActivity defer to the Interface instead of posting.
	 */
	private boolean					appPermissionsRequired = true;
	public void setAcquirePermissions(boolean acquire)
	{
		appPermissionsRequired = acquire;
	}

	/**
	 * Resumes at the logo step (data load, logo, auth check), not at continueToNextActivity;
	 * delayNextActivity calls this with a 1 s delay.
	 */
	public void startNextActivity(long delay)
	{
		if (appPermissionsRequired) {
			// Delay while we acquire permissions	
			LogUtil.d(TAG, "\u2022\u2022\u2022\u2022\u2022 send to get permissions \u2022\u2022\u2022\u2022\u2022");
			mSplashHandlerInterface.acquirePermissions(MSG_LOGO_START, delay);
		}
		else {
			Message msg = new Message();
			msg.what = MSG_LOGO_START;

			if (delay <= 0) {
				sendMessage(msg);
			}
			else {
				sendMessageDelayed(msg, delay);
			}
		}
	}

    /**
     * Skips straight to continueToNextActivity; a zero delay still goes through
     * sendMessageDelayed, which delivers without waiting.
     */
    public void goDirectToNextActivity(long delay)	{
        LogUtil.d(TAG, "\u2022\u2022\u2022\u2022\u2022 goDirectToNextActivity(" + delay + ") \u2022\u2022\u2022\u2022\u2022");

		if (appPermissionsRequired) {
			// Delay while we acquire permissions	
			LogUtil.d(TAG, "\u2022\u2022\u2022\u2022\u2022 send to get permissions \u2022\u2022\u2022\u2022\u2022");
			mSplashHandlerInterface.acquirePermissions(MSG_NEXT_ACTIVITY, delay);
		}
		else {
			Message msg = new Message();
			msg.what = MSG_NEXT_ACTIVITY;
			sendMessageDelayed(msg, delay);
		}

    }

    /**
     * Picks the step after the logo: login first, then authentication, otherwise the next activity
     * after 50 ms. A pending cancellation flag is consumed here instead of taking any of these
     * paths.
     */
    public void checkAuthOrContinue() {
        LogUtil.v(TAG, "checkAuthOrContinue " + SettingsHelper.getConfid() + ".");

        if(!appAuthenticationCanceled) {
            if (App.data().defines().userMustLogin()) {
                mSplashHandlerInterface.displayLogin();
            } else if (App.data().defines().userMustAuthenticate()) {
                if(mSplashHandlerInterface.displayAuthenticate()) //set working, delay loading
                    gotoRepeatComplete();
            } else {
                goDirectToNextActivity(50);
            }
        } else {
            /* If they choose to exit */
            appAuthenticationCanceled = false;
            // Event projects clear the stored confid and soft restart; any other project type
            // shows a message and finishes the activity after 1 s.
            if(App.data().getDefine("EP_PROJECT_TYPE").equals("Event")) {
                Toast.makeText(App.getAppContext(), EPLocal.getString(342), Toast.LENGTH_SHORT).show();
                SettingsHelper.setMainSettingString("confid", "");
                NorbeRaLaunchFactory.LaunchSoftRestart(mSplashHandlerInterface.interfaceActivity(), null, false);
            } else {
                Toast.makeText(App.getAppContext(), EPLocal.getString(219), Toast.LENGTH_SHORT).show();
                Message msg = new Message();
                msg.what = MSG_SHUT_DOWN;
                sendMessageDelayed(msg, 1000);
            }
        }
    }


	@Override
	public void handleMessage(Message msg)
	{
        // Drops every pending message, so a step posted earlier, such as a retry, cannot fire
        // after this one. Messages sent while handling below are queued after this call and
        // survive.
        removeCallbacksAndMessages(null);

		switch (msg.what)
		{
			// -----------------------------------------------------------------------------------
			case MSG_SPLASH_START:
				LogUtil.v(TAG, "\u2022\u2022\u2022\u2022\u2022 MSG_SPLASH_START" + SettingsHelper.getConfid() + ".");
				mSplashHandlerInterface.displaySplash();
				// Chains the logo step 5500 ms later.
				startLogo(TIME_SPLASH);
				break;

			// -----------------------------------------------------------------------------------
			case MSG_LOGO_START:
				LogUtil.v(TAG, "\u2022\u2022\u2022\u2022\u2022 MSG_LOGO_START" + SettingsHelper.getConfid() + ".");

                // A postponed logo retries every 1000 ms without loading any data until delayLogo
                // returns false.
                if(mSplashHandlerInterface.delayLogo()){
                    //If for some reason (like login), the logo is not actually displayed at this time, delay 
					LogUtil.v(TAG, "Splash sto`p delayed");
                    startLogo(TIME_LOGO_DELAY);
                }
                else if(!setupData()){
                    LogUtil.v(TAG, "\u2022\u2022\u2022\u2022\u2022 Error initializing app data. App must quit.");
                    mSplashHandlerInterface.errorLoadingDatabase();
                }
                else{
                    //now data is loaded
					mSplashHandlerInterface.startSyncUserProfile();
                    mSplashHandlerInterface.displayLogo();
                    Message msgLC = new Message();
                    msgLC.what = MSG_LOGO_COMPLETE;
                    sendMessageDelayed(msgLC, TIME_LOGO);
                }
				break;

			// -----------------------------------------------------------------------------------
			case  MSG_LOGO_COMPLETE:
				LogUtil.v(TAG, "\u2022\u2022\u2022\u2022\u2022 MSG_LOGO_COMPLETE" + SettingsHelper.getConfid() + ".");
				checkAuthOrContinue();
				break;

			// -----------------------------------------------------------------------------------
			case MSG_NEXT_ACTIVITY:
				LogUtil.v(TAG, "\u2022\u2022\u2022\u2022\u2022 MSG_NEXT_ACTIVITY" + SettingsHelper.getConfid() + ".");
				mSplashHandlerInterface.continueToNextActivity();
				break;

			// -----------------------------------------------------------------------------------
			case MSG_SHUT_DOWN:
				mSplashHandlerInterface.interfaceActivity().finish();

				break;
		}

		super.handleMessage(msg);
	}

    private boolean setupData() {

        // Loaded data is reused only when the stored confid is non-empty and equals the one last
        // reset here.
        if(appConfidReset.equals(SettingsHelper.getMainSettingString("confid")) && !appConfidReset.isEmpty()) {
            //data is already set up for this conf id
            return true;
        } else {
            // The confid is recorded before init runs, so a later call for the same confid returns
            // true without calling init again, whatever init returned.
            appConfidReset = SettingsHelper.getMainSettingString("confid");
            long tmrStart = System.nanoTime();
            App.resetData();
            // Dividing elapsed nanoseconds by 1,000,000 gives whole milliseconds; for example,
            // 42,500,000 ns logs 42ms.
            LogUtil.i(TAG, " resetData(" + ((System.nanoTime() - tmrStart)/1000000) + "ms): ");
            tmrStart = System.nanoTime();
            boolean init = App.data().init();
            LogUtil.i(TAG, " App.data().init(" + ((System.nanoTime() - tmrStart) / 1000000) + "ms): ");
            return init;
        }
    }

    /**
     * Set by appAuthenticationCanceled(), then read and reset by the next checkAuthOrContinue.
     */
    private boolean                 appAuthenticationCanceled = false;
    public void appAuthenticationCanceled() {
        appAuthenticationCanceled = true;
    }
}
