/*
 * Base activity for the app's screens. onCreate reads the intent extras and handles deep links
 * that use the app's custom scheme. For root activities it also builds a receiver for tab pause
 * and resume broadcasts. onResume and onPause register and unregister that receiver and the
 * EventBus subscription, and they track the shared static currentActivity and bPaused. Result
 * codes pass back down the activity stack through onActivityResult: restart, exit and back-to-menu
 * each set the same code and finish, so every parent repeats the step. EventBus handlers show
 * dialogs about storage, data updates, cellular downloads and generic alerts.
 */
package com.norbera.common.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norbera.common.App;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Manifest.ManifestDownload;
import com.norbera.common.Manifest.ManifestUpdateHandler;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class NorbeRaActivity extends Activity implements
		View.OnClickListener {
    private final static String TAG = "NorbeRaActivity";

	/**
	 * onActivityResult treats any result code at or above this value like EP_RESULT_BACK_TO_MENU
	 * and passes it on unchanged.
	 */
	public static final int EP_MENU_BUTTON = 100;
	/**
	 * These are the result codes exchanged between stacked activities. EP_CRASH_EMAIL is compared
	 * with the request code, not the result code.
	 */
	protected static final int EP_RESULT_NORMAL = 12;
	public static final int EP_RESULT_EXIT = 10;
	public static final int EP_RESULT_BACK_TO_MENU = 11;
	protected static final int EP_RESULT_RESTART = 13;
    protected static final int EP_CRASH_EMAIL = 14;

	/**
	 * Static, so one value is shared by all instances. It is set in onResume and cleared to null
	 * in whichever activity pauses next.
	 */
	protected static Activity currentActivity = null;
	
	/**
	 * Stops ShowDialog from opening a second dialog. It is reset in onResume and when that
	 * dialog's button is pressed.
	 */
	protected boolean bDialogShown = false;

	protected String mUrn = "";
	protected String mTitle = "";
	/**
	 * Comes from the "root" extra. Root activities ask for confirmation before exiting on back,
	 * never close themselves from ShowDialog, listen for tab broadcasts, and launch restarts
	 * themselves.
	 */
	protected boolean bRoot = false;
	private BroadcastReceiver mTabBroadcastReceiver;
	/**
	 * Set to -1 when the extra is absent. Tab broadcasts are acted on only when their tab_index
	 * equals this value.
	 */
	protected int mTabIndex;

	protected LinearLayout mBannerLayout = null;
	protected ImageView mBannerImgView = null;

	/**
	 * Starts true and stays true until the first onResume.
	 */
	protected boolean bPaused = true;

	public boolean IsPaused() {
		return bPaused;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these calls come
        // before super.onCreate and any subclass setup.
        getWindow().requestFeature(android.view.Window.FEATURE_PROGRESS);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bRoot = extras.getBoolean("root");
			// If the extra is missing, mUrn becomes null. mTitle, by contrast, is normalized to an
			// empty string.
			mUrn = extras.getString("url");
			mTitle = extras.getString("title");

			if (mTitle == null)
				mTitle = "";

			mTabIndex = extras.getInt("tab_index", -1);

		}
		
		// Deep links use the scheme "norbera" followed by the lowercased primary confid; for
		// example, confid "ABC" gives "norberaabc". The text after "://" is either launched as a
		// URN or treated as an HTTP link.
		Uri data = getIntent().getData();
		if(data != null){
			String scheme = data.getScheme();
			if(scheme.equals("norbera" + App.data().getPrimaryConfid().toLowerCase())){
				// Only a split into exactly two parts is handled. Anything else is ignored without
				// logging.
				String [] url = data.toString().split("://");
				if(url.length == 2){
					// First half will be scheme, second half will be data
					String target = url[1];
					
					if(EPUtility.IsURN(target)){
						NorbeRaLaunchFactory.LaunchURN(this, target);
					} else if(EPUtility.IsHTTP(target)){
						try { 
							// The link is decoded before it is stored, so the profile keeps the
							// plain URL that the login web view then uses.
							target = URLDecoder.decode(target, "UTF-8");
							App.data().getUserProfile().StoreURLSchemeData(target);
							
							Intent intent = NorbeRaLaunchFactory.CreateEPWebIntent(this, 
								"urn:norbera:all:webview:link:login_login.html", 
								"", 
								"");
							// These flags reuse an existing login web view in the task and remove
							// the activities above it, instead of stacking a new copy.
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivityForResult(intent, 0);

							LogUtil.i(TAG, "StoreURLSchemeData: " + target);
						} catch (UnsupportedEncodingException e) {
					        LogUtil.e(TAG, "UnsupportedEncodingException: " + e.getLocalizedMessage());
						}
					} else {
						LogUtil.e(TAG, "Invalid URN: " + target);
					}
				}
			} else {
				LogUtil.e(TAG, "Scheme does not match expected: " + scheme);
			}
		}

		// Only root activities build the receiver. Because it is registered in onResume and
		// unregistered in onPause, broadcasts reach it only while the activity is resumed.
		if(bRoot){
			mTabBroadcastReceiver = new BroadcastReceiver(){

				@Override
				public void onReceive(Context context, Intent intent) {
					// For example, a broadcast with tab_index 2 and tab_action 0 calls onTabPause
					// only in the activity whose mTabIndex is 2.
					if(intent.getIntExtra("tab_index", -1) == mTabIndex){
						// 0 = pause, 1 = resume
						int action = intent.getIntExtra("tab_action", -1);
						if(action == 0){
							onTabPause();
						} else if(action == 1){
							onTabResume();
						} else {
							LogUtil.e(TAG, "Undefined TabBroadcast action received...");
						}
					}
					
				}				
			};
		}
	}

	/**
	 * Empty hooks that subclasses override to react to their tab being hidden or shown.
	 */
	protected void onTabPause(){
		
	}

	protected void onTabResume(){
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing zero for both animations removes the back transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;

		if(mTabBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).registerReceiver(mTabBroadcastReceiver,
                    new IntentFilter("com.norbera.common.Activity.TAB_BROADCAST"));
		}

		// When an exit has been requested anywhere, each activity that resumes finishes with
		// EP_RESULT_EXIT, so the exit moves down the back stack. The rest of onResume still runs
		// after finish().
		if (App.data().GetApplicationExit()) {
			setResult(EP_RESULT_EXIT);
			finish();
		}

		bPaused = false;
		bDialogShown = false;

		// Register this activity to receive events
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		if(mBannerImgView != null)
			EPUtility.adjustAndSetBannerImage(this, mBannerImgView, mBannerLayout);
		
        // We need to post notification if needed here
		updateManifestNotification();
	}

	@Override
	protected void onPause() {
		super.onPause();
		currentActivity = null;
		bPaused = true;

		if(mTabBroadcastReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mTabBroadcastReceiver);

	    // Unregister this activity from receiving events
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onClick(View v) {

		if (v != null && v.getTag() != null) {
			if (v.getTag().equals("HomeButton")) {
				// "HomeButton" feeds a back-to-menu result into this activity's own
				// onActivityResult, which sets EP_RESULT_BACK_TO_MENU for the parent before
				// finishing. A tag equal to localized string 275 only shows that string as a
				// toast.
				NorbeRaActivity.super.getIntent().putExtra("requestCode", EP_RESULT_BACK_TO_MENU);
				this.onActivityResult(0, EP_RESULT_BACK_TO_MENU, getIntent());
				finish();
			} else if (v.getTag().equals(EPLocal.getString(275))){
				Toast toast = Toast.makeText(this, EPLocal.getString(275), Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.isRoot()) {
				// At the root of a tab, ask for confirmation before exiting the app
				AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
				// The dialog cannot be cancelled. The negative button (string 82) sets the
				// app-wide exit flag and finishes with EP_RESULT_EXIT. The positive button (string
				// 13) only dismisses the dialog.
				builder.setMessage(EPLocal.getString(224)).setCancelable(false)
						.setNegativeButton(EPLocal.getString(82),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										App.data().SetApplicationExit();

										setResult(EP_RESULT_EXIT);
										finish();
									}
								});
				builder.setPositiveButton(EPLocal.getString(13),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			} else {
				// A non-root activity closes with EP_RESULT_NORMAL, so the parent keeps running.
				setResult(EP_RESULT_NORMAL);
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			setResult(EP_RESULT_BACK_TO_MENU);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // removeSetting runs on every MENU or SEARCH press. If it returns false and
            // EP_APP_PW_SETTING is not "Disabled", the key is consumed and the activity exits.
            // Otherwise MENU falls through to the default handling.
            if(!SettingsHelper.removeSetting(SettingsHelper.createAppAuthenticatedIdentifier(SettingsHelper.getConfid())) && !App.data().getDefine("EP_APP_PW_SETTING").equals("Disabled")) {
                setResult(EP_RESULT_EXIT);
                finish();
                
                return true;
            }
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if(!SettingsHelper.removeSetting(SettingsHelper.createAppAuthenticatedIdentifier(SettingsHelper.getConfid())) && !App.data().getDefine("EP_APP_PW_SETTING").equals("Disabled")) {
                setResult(EP_RESULT_EXIT);
                finish();

                return true;
            }

			// In all other cases SEARCH launches the search activity and the key is consumed.
			NorbeRaLaunchFactory.launchSearchActivity(NorbeRaActivity.this, "", null);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public static Activity GetCurrentActivity() {
		return currentActivity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A restart code is repeated and this activity finishes, so each parent in turn unwinds.
		if (resultCode == EP_RESULT_RESTART) {
			// If restart requested, immediately stop and pass up the chain...
			setResult(EP_RESULT_RESTART);
			finish();
		} else if (resultCode == EP_RESULT_EXIT || App.data().GetApplicationExit()
                || requestCode == EP_CRASH_EMAIL) {
			// If exit requested, immediately stop and pass up to top
			LogUtil.i(TAG, "Exiting application");

			App.data().exit();
			setResult(EP_RESULT_EXIT);
			App.data().SetApplicationExit();
			finish();
		} else if (resultCode == EP_RESULT_BACK_TO_MENU
				|| resultCode >= EP_MENU_BUTTON) {
			// If back to home menu or EP_MENU_BUTTON, immediately stop and pass up the chain...
			LogUtil.i(TAG, "Exiting back to main menu");

			// The code is passed up unchanged. For example, a child returning 105 makes this
			// activity finish with 105.
			super.setResult(resultCode);
			finish();
		} else if (resultCode == EP_RESULT_NORMAL) {
			LogUtil.v(TAG, "Exiting activity");
			// Do nothing, let the previous activity run normally
		}
		
		LogUtil.v(TAG, "ResultCode=" + resultCode);

		// The superclass still receives every result, including results that have just finished
		// this activity.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// When moving from horizontal to portrait and vice versa, re-read and redisplay banner
		if(mBannerImgView != null){
			// Resolution settings are refreshed before the banner is redrawn, so the image fits
			// the new orientation.
			EPUtility.updateResolutionSetting();
			
			EPUtility.adjustAndSetBannerImage(this, mBannerImgView, mBannerLayout);
		}
	}

	protected boolean isRoot() {
		return bRoot;
	}

	/**
	 * Walks up through NorbeRaActivity parents until it reaches a root or a parent of another
	 * type, then launches the soft restart from that activity.
	 */
	public void restartApp(boolean includeMenu) {
		if (isRoot() || !(getParent() instanceof NorbeRaActivity)) {
			NorbeRaLaunchFactory.LaunchSoftRestart(this, null, includeMenu);
		} else {
			NorbeRaActivity parent = (NorbeRaActivity) getParent();
			parent.restartApp(includeMenu);
		}
	}
	
	@Subscribe
	public void onDisplayInsufficientSpaceDialogEvent(NorbeRaDatabase.DisplayInsufficientSpaceDialogEvent event) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
		
		alertDialog.setCanceledOnTouchOutside(false);		
		alertDialog.setTitle(EPLocal.getString(41));
		alertDialog.setMessage("Insufficient space on SD card for app to function. Increase free space and re-open app.");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EPLocal.getString(198), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	setResult(EP_RESULT_EXIT);
    			finish();
            }
        });
		alertDialog.show();
	}
	
	@Subscribe
	public void onManifestInsufficientMemory(ManifestUpdateHandler.ManifestInsufficientMemoryEvent event) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
		
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(EPLocal.getString(354));
		alertDialog.setMessage(EPLocal.getString(543));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {            	
            	App.getSystemStatusManager().clearMessageFromSource("manifest");
            	alertDialog.dismiss();            	
            }
        });
		alertDialog.show();
	}
	
	@Subscribe
	public void onManifestCorruptDownloadEvent(ManifestUpdateHandler.ManifestCorruptDownloadEvent event) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();
		
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(EPLocal.getString(354));
		alertDialog.setMessage("The downloaded data update package is corrupt. A newer update will be downloaded when it becomes available.");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, EPLocal.getString(82), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {            	
            	App.getSystemStatusManager().clearMessageFromSource("manifest");
            	alertDialog.dismiss();            	
            }
        });
		alertDialog.show();
	}
	
	/**
	 * The time is stored as a decimal string under a per-confid key. updateManifestNotification
	 * compares it with EPTime.GetTimeSec, so it has to be given in seconds.
	 */
	public void SetLastTimeManifest(long time) {
        String timeStr = String.valueOf(time);
        SettingsHelper.setMainSettingString("urn:norbera:" + App.data().getCurrentConfid() + ":" + "manifest:ts:val", timeStr);
	}

	/**
	 * Returns 0 when the setting is missing, empty or cannot be parsed. With 0 stored, the
	 * too-soon check never defers.
	 */
	private long GetLastTimeManifest() {
        String timeStr = SettingsHelper.getMainSettingString("urn:norbera:" + App.data().getCurrentConfid() + ":" + "manifest:ts:val");
        long value = 0;

        if(timeStr != null && !timeStr.isEmpty()){
            try{
                value = Long.parseLong(timeStr);
            } catch (Exception e){
                LogUtil.e(TAG, "Invalid ts: " + e.getLocalizedMessage());
            }
		}

		return value;
	}

	/**
	 * The notification is marked only when one is required and none of four deferrals applies:
	 * login required, authentication required, blocked by a subclass, or less than 120 seconds
	 * since the stored time. For example, stored 1000 and now 1100 gives 100, which is under 120,
	 * so it is deferred; at 1130 it is marked.
	 */
	private void updateManifestNotification(){
		if(App.getManifestManager().notificationRequired()){
			if(App.data().defines().userMustLogin()){
				LogUtil.i(TAG, "Deferring app update (must login)...");

				return;
			}

			if(App.data().defines().userMustAuthenticate()){
				LogUtil.i(TAG, "Deferring app update (must authenticate)...");

				return;
			}

			if(blockManifestUpdatePrompt()){
				LogUtil.i(TAG, "Deferring app update (blocked)...");

				return;
			}
			
			if(EPTime.GetTimeSec(EPTime.LOC_UTC) - GetLastTimeManifest() < 120){
				LogUtil.i(TAG, "Deferring app update (too soon)...");
				
				return;
			}

			App.getManifestManager().setNotified();
		} else {
			LogUtil.i(TAG, "Deferring app update (notification required)...");
		}
	}

	/**
	 * Adds one to the profile counter "update" or "later", depending on the user's answer. Nothing
	 * happens when there is no profile.
	 */
	public void incrementManifestPromptResponse(boolean updateNow){
		UserProfile profile = App.data().getUserProfile();

		if(profile != null){
			UserProfileHelper.increment(profile, updateNow ? "update" : "later",
					"privt", "dataupdate", "");
		}
	}
	
	@Subscribe
	public void onManifestUpdateEvent(ManifestUpdateHandler.ManifestUpdateEvent event)
	{
		// Each update event checks the notification conditions again.
		updateManifestNotification();
	}
	
	@Subscribe
	public void onManifestDownload(ManifestDownload.ManifestDownloadEvent event)
	{
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onManifestDownloadMsgEvent(ManifestUpdateHandler.ManifestDownloadMsgEvent event)
	{
		// Runs on the main thread. Child activities return early, so only the top-level activity
		// shows the dialog.
		if (isChild())
			return;

		boolean haveDLbutton = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		// A download button appears only when ANDROID_DL_LINK is non-empty. In that case the
		// neutral label changes from string 82 to string 264.
		if (App.data().getDefine("ANDROID_DL_LINK").length() > 0)
		{
			haveDLbutton = true;
			builder.setPositiveButton(
					EPLocal.getString(265),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Shows the prompt on the activity that is currently resumed, which is
							// not necessarily this one.
							EPUtility.PromptToDownloadLatest(currentActivity);
							dialog.dismiss();
						}
					});
		}

		builder.setMessage(EPLocal.getString(550));

		String txtNeutral = EPLocal.getString(82);
		if (haveDLbutton)
			txtNeutral = EPLocal.getString(264);

		builder.setNeutralButton(txtNeutral,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Subscribe
	public void onCellDataPromptEvent(ManifestUpdateHandler.CellDataPromptEvent event)
	{		
		if (isChild())
			return;

        // Both answers save the choice, record that the user was asked, and start the update
        // download. Cancelling with back starts nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());

        builder.setTitle(EPLocal.getString(528));
        builder.setMessage(EPLocal.getString(529));
        builder.setCancelable(true);
        
        builder.setPositiveButton(EPLocal.getString(531), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		SettingsHelper.setUpdateOverCellData(true);
        		SettingsHelper.setPromptedForCellData();
    			App.data().startManifestUpdateDownload();
        		dialog.dismiss();
        	}
        });
        builder.setNegativeButton(EPLocal.getString(530), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		SettingsHelper.setUpdateOverCellData(false);
        		SettingsHelper.setPromptedForCellData();
    			App.data().startManifestUpdateDownload();
        		dialog.dismiss();
        	}
        });
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();	      
	}
	
	/**
	 * Subclasses return true to hold back the update prompt while it would be unwelcome.
	 */
	protected boolean blockManifestUpdatePrompt(){
		return false;
	}

    @Subscribe
	public void showDialog(final EPAlertDialogEvent epAlertDialogEvent){
        if (isChild())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());

        builder.setMessage(epAlertDialogEvent.message);
        builder.setCancelable(false);
		if(epAlertDialogEvent.positiveButton != null) {
			builder.setPositiveButton(epAlertDialogEvent.positiveButton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							EventBus.getDefault().post(new DialogPressEvent(epAlertDialogEvent.callingClass, true));
							dialog.dismiss();
						}
					});
		}

		if(epAlertDialogEvent.negativeButton != null) {
			builder.setNegativeButton(epAlertDialogEvent.negativeButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            EventBus.getDefault().post(new DialogPressEvent(epAlertDialogEvent.callingClass, false));
                            dialog.dismiss();
                        }
                    });
		}

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}

    /**
     * The reply posted by showDialog: the requester's class and which button was pressed.
     */
    public static class DialogPressEvent {
        public final Class callingClass;
        public final boolean result;

        public DialogPressEvent(Class callingClass, boolean result){
            this.callingClass = callingClass;
            this.result = result;
        }
    }

	/**
	 * Request for showDialog. A null button label leaves that button out.
	 */
	public static class EPAlertDialogEvent {
		public final Class callingClass;

		public final String message;
		public final String positiveButton;
		public final String negativeButton;

		public EPAlertDialogEvent(Class callingClass, String message, String positiveButton,
								  String negativeButton){
			this.callingClass = callingClass;

			this.message = message;
			this.positiveButton = positiveButton;
			this.negativeButton = negativeButton;
		}
	}
	
	/**
	 * At most one such dialog shows at a time; a call while one is open is dropped. The builder's
	 * own positive button is replaced by one that finishes non-root activities when CloseActivity
	 * is true.
	 */
	public void ShowDialog(String title, String text, boolean CloseActivity)
	{
		if (!bDialogShown)
		{
			bDialogShown = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this,App.data().GetDialogTheme());
			builder.setMessage("")
			.setCancelable(false)
			.setTitle(title)
			.setMessage(text)
			.setPositiveButton(EPLocal.getString(82),null);
			AlertDialog alertDialog = builder.create();
	
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
							EPLocal.getString(82),		
								new EPDialogOnClickListener(CloseActivity) {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (!bRoot && bCloseActivity)
											finish();
										bDialogShown = false;
									}
								});
			
			alertDialog.show();
		}
	}
	/**
	 * Carries the close flag into the anonymous subclass in ShowDialog. Its own onClick does
	 * nothing.
	 */
	public class EPDialogOnClickListener implements DialogInterface.OnClickListener {

		boolean bCloseActivity;
		
		public EPDialogOnClickListener (boolean CloseActivity)
		{
			bCloseActivity = CloseActivity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
}
