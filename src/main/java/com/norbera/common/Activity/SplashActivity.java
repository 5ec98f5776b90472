/*
 * Runs the startup splash flow: splash image, sponsor logo, login or password authentication, then
 * the hand-off to the main tabs. The flow itself is driven by a SplashHandler that calls back
 * through SplashHandler.Interface. onCreate reads the optional "urn" and "softRestart" extras,
 * finds the views, and tells the handler whether location permission must be acquired. It then
 * starts the handler's sequence on a background thread. A permission request returns through
 * onActivityResult, which re-posts the message the handler asked for. Static flags outlive each
 * instance, so a resumed or recreated splash skips first-load work and does not start
 * authentication twice.
 */
package com.norbera.common.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.norbera.common.App;
import com.norbera.common.AppPasswordHandler;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.SplashHandler;
import com.norbera.common.SystemStatusMessage;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLifecycleListener;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Screen displayed while application is loading at startup,
 * loads UI early so that we have a screen to display
 * to the user while database and other utilities are loading.
 * The splash sequence itself is driven by a SplashHandler,
 * while data continues to be loaded in the background.
 */
public class SplashActivity extends NorbeRaActivity implements SplashHandler.Interface
{
	/**
	 * Identifies the PermissionRequestActivity result in onActivityResult; any other request code
	 * takes the generic exit-handling branch.
	 */
	private final static int PERMISSION_REQUEST = 11471;

    /**
     * Creates the handler lazily, once per activity instance, so the delayed messages queued by
     * displayLogin and displayAuthenticate all go to the same handler.
     */
    protected AppPasswordHandler GetAppPasswordHandler()
    {
        if( mAppPasswordHandler == null )
            mAppPasswordHandler = new AppPasswordHandler( this );

        return mAppPasswordHandler;
    }
	
	/**
	 * Bitmap image of the currently loaded event's splash or sponsor image.
	 * This bitmap will be loaded in the display* methods.
	 */
	private Bitmap mBitmap;
	/** Loading indicator displayed together with the splash screen */
	private AVLoadingIndicatorView mLoadingIndicatorView;
	/** View used to hold logo or splash screen images */
	private ImageView mSplashImageView;
	
    /**
     * Static, so only the first onResume in the process skips the re-entry logic; every later
     * resume, even on a new instance, runs it.
     */
    private static boolean bFirstLoad = true;
	
	/**
	 * Static guard against launching login or authentication twice; it is cleared by
	 * continueToNextActivity and resetAppPasswordAuthRunning.
	 */
	private static boolean bAppPasswordAuthRunning = false;

	private static String TAG = "SplashActivity";

	private SplashHandler mSplashHandler;

	private static String lastUrn;

	/**
	 * Set only when the sequence reaches continueToNextActivity, and exposed through
	 * splashShown().
	 */
	private static boolean bSplashShown = false;

	private String mUrn;
	private boolean bSoftRestart;

	protected final String mIdentifier = "urn:norbera:udent:app";

    @Override
    public Activity interfaceActivity() { return this; }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		LogUtil.i( TAG, "onCreate() " + 
				SettingsHelper.getConfid() + "." );
		
		super.onCreate( savedInstanceState );

		App.getSystemStatusManager().clearAllMessages();
		
		Bundle extras = getIntent().getExtras();
		
		if( extras != null )
		{
			mUrn = extras.getString( "urn" );

            LogUtil.i( "SplashActivity", "HasURN: " + mUrn );

			bSoftRestart = extras.getBoolean( "softRestart" );
		}

		// the return to the parent event, as on re-entry (onResume)
		if( "urn:norbera:all:event:parent:".equals( mUrn ) )
		{
			// The parent-event URN is consumed here rather than forwarded, so
			// continueToNextActivity later launches the main tabs with an empty URN.
			App.data().setCurrentConfid( "" );
			mUrn = "";
		}
		
		// reset flag on startup so we don't instantly close during loading
		App.data().bExitApplication = false;

		setContentView(R.layout.activity_splash);
		
		mSplashImageView = findViewById( R.id.splash_image_view );
		
		mLoadingIndicatorView = findViewById( R.id.avloadingIndicatorView );

        mSplashHandler = new SplashHandler(this);

        lastUrn = mUrn;

        // True only when a location feature is enabled and neither fine nor coarse location is
        // granted; below API 23 needLocationPermissions returns false, so the handler is never
        // asked to acquire anything.
        mSplashHandler.setAcquirePermissions(needLocationPermissions() && !hasLocationPermission());

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new EPLifecycleListener());

        setUpNotificationChannel();

		// Kept last because the handler calls back into the display methods, which use the views
		// found above.
		startSplashSequence();
		
	}

    private boolean needLocationPermissions()
    {
        // Runtime permissions only exist from API 23, so older devices never need to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        LogUtil.d( TAG, "••••• needLocationPermissions??? •••••");

        boolean bNeedGpsAccess = false;

        // Either define must be exactly "true"; for example "TRUE" or "1" leaves GPS access off.
        if (App.data().getDefine("MODULE_LOCATION_ALERTS").equals( "true" ) ||
                App.data().getDefine("EP_AUTO_GPS_ALERTS").equals( "true" )) {
            bNeedGpsAccess = true;
        }

        return bNeedGpsAccess;
    }

    private boolean hasLocationPermission()
    {
        LogUtil.d( TAG, "••••• hasLocationPermission???? •••••");
        boolean haveFine = true;
        boolean haveCoarse = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        haveFine = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        haveCoarse = (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        // Either grant is enough, so coarse-only access still counts as permitted.
        return (haveFine || haveCoarse);
    }

    /**
     * The message code and delay the SplashHandler wants posted back once the permission activity
     * returns; they are kept because the result arrives later in onActivityResult.
     */
    private int postPermissionsMessage;
    private long postPermissionsMessageDelay;

    @Override
    public void acquirePermissions(int message, long delayMillis)
    {
        LogUtil.d( TAG, "••••• Acquiring Permissions... •••••");
        postPermissionsMessage = message;
        postPermissionsMessageDelay = delayMillis;
        // Dispatch an Intent so the actual request can occur in the Activity thread
        Intent intent = new Intent( this, PermissionRequestActivity.class );
        intent.putExtra("request", Manifest.permission.ACCESS_FINE_LOCATION);
        intent.putExtra("handling", 4);
        startActivityForResult(intent, PERMISSION_REQUEST);
    }

    private void setUpNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = App.data().getDefine( "EP_APP_NAME" );
            String description = App.data().getDefine( "EP_APP_NAME" );
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id is the current confid, so each configuration gets its own channel;
            // recreating an existing channel only updates its name and description.
            NotificationChannel channel = new NotificationChannel(App.data().getCurrentConfid(), name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager;
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

	private void startSplashSequence()
	{
		// startSplash runs on AsyncTask's background executor, not the UI thread.
		AsyncTask.execute( new Runnable()
		{

			@Override
			public void run()
			{
				mSplashHandler.startSplash();
			}
		} );
	}
	
	public void startSyncUserProfile()
	{
		AsyncTask.execute( new Runnable()
		{

			@Override
			public void run()
			{
                // startup_bg completes before profile syncing begins, both on the same background
                // thread; the sync is handed mUpHandler with a 30000 ms delay.
                App.startup_bg( SplashActivity.this );
				App.data().getUserProfile().StartSyncing( mUpHandler, 30000 ); // 30 second delay
			}
		} );
	}
	
	/**
	 * Continue to MainTabsActivity after splash sequence is complete.
	 */
	@Override
	public void continueToNextActivity()
	{
		// Cleared so that a later return to this screen can launch authentication again.
		bAppPasswordAuthRunning = false;

		bSplashShown = true;

		trackAppStartup();

        mLoadingIndicatorView.setVisibility( View.GONE );

		// Used only for the log line; mUrn itself, possibly null, is what the launch factory
		// receives.
		String forwardUrn = mUrn == null ? "" : mUrn;
		
		LogUtil.i(TAG, "Continuing to MainTabsActivity (forwarding URN: " + forwardUrn + ")" );

        NorbeRaLaunchFactory.LaunchMainTabsActivity( this, mUrn );
		
	}

	/**
	 * Hides the loading indicator and image, leaving a black screen
	 */
	public void displayBlank()
	{
		mLoadingIndicatorView.setVisibility( View.GONE );
		mSplashImageView.setBackgroundColor( Color.BLACK );
		mSplashImageView.setVisibility( View.GONE );
	}

    /**
     * Created during construction on the main thread, so anything the profile sync posts to it
     * runs on the UI thread.
     */
    private Handler mUpHandler = new Handler();
    private Runnable upRunnable = null;

    public static boolean splashShown() {
        return bSplashShown;
    }

	/**
	 * Place the splash screen bitmap in the view and show the loading indicator
	 */
	public void displaySplash()
	{
		mBitmap = FilesUtil.getStaticEventBitmap( "Default@2x" );
		mLoadingIndicatorView.setVisibility( View.VISIBLE );
		mSplashImageView.setBackgroundColor(android.graphics.Color.BLACK);
		// Resets the 25dp padding that displayLogo applies, so the splash bitmap fills the view.
		mSplashImageView.setPaddingRelative(0, 0, 0, 0);
		mSplashImageView.setImageBitmap( mBitmap );
	}	
	
	public void AppAuthenticationCanceled()
	{
		mSplashHandler.appAuthenticationCanceled();
	}
	
	public void resetAppPasswordAuthRunning()
	{
		bAppPasswordAuthRunning = false;
	}

	/**
	 * Display the sponsor logo screen.
	 */
	public void displayLogo()
	{
		mLoadingIndicatorView.setVisibility( View.GONE );

		long maxMem = Runtime.getRuntime().maxMemory();

		// The threshold is 97,280,000 bytes (about 92.8 MiB); a smaller maximum heap adds a status
		// alert linking to the memory help entry.
		if( maxMem < 97280000L )
		{
			LogUtil.d( TAG, "SSM: Creating low heap message" );
            App.getSystemStatusManager().addMessage( new SystemStatusMessage("manifest", "Insufficient memory - learn more", 2, "#de1623", "alert", "urn:norbera:all:custom:id:statushelp#insufficientmemory") );
		}

		int padding = EPUtility.DP( 25.0f );

		mSplashImageView.setPaddingRelative( padding, padding, padding, padding );

		String bgColor = App.data().getDefine( "SPONSOR_SPLASH_BG_COLOR" );
		bgColor = bgColor.trim();

		// Accepts the define with or without '#', so "ffffff" becomes "#ffffff"; an unparseable
		// value such as "#zz" falls back to magenta.
		if( !bgColor.startsWith( "#" ))
			bgColor = "#" + bgColor;

		int color;

		try
		{
			color = Color.parseColor( bgColor );

		} catch( IllegalArgumentException iae )
		{
			LogUtil.e( TAG, "IllegalArgumentException: " + iae.getLocalizedMessage() );
			color = Color.MAGENTA;
		}

		mSplashImageView.setBackgroundColor( color );
		
		SettingsHelper.getMainSettingString( "confid" );

        String filename = App.data().getDownloadLibraryManager().getEventStaticImagePath("sponsor.png");

        // A downloaded sponsor.png path, when present and non-empty, takes priority over the
        // bundled "sponsor" bitmap.
        if(filename != null && !filename.equals("")) {
            mBitmap = new BitmapDrawable(filename).getBitmap();
        }
        else {
            mBitmap = FilesUtil.getStaticEventBitmap( "sponsor" );
        }

		mSplashImageView.setImageBitmap( mBitmap );
	}
	
	public void displayLogin()
	{
		if( ConnectivityUtil.isOnline() )
		{
			// Online and not already running: launch the web login once. Event projects get cancel
			// and reset buttons; others hide cancel and exit on back.
			if( !bAppPasswordAuthRunning )
			{
				bAppPasswordAuthRunning = true;

				if( App.data().getDefine( "EP_PROJECT_TYPE" ).equals( "Event" ))
					NorbeRaLaunchFactory.LaunchEPWebActivity( this, "urn:norbera:all:webview:link:login_login.html", "", "display_cancel_reset" );
				else
					NorbeRaLaunchFactory.LaunchEPWebActivity( this, "urn:norbera:all:webview:link:login_login.html", "hide_cancel", "exit_on_back" );
			}

		}
		else
		{
			Toast.makeText( this, EPLocal.getString( 231 ), Toast.LENGTH_LONG ).show();

			// Offline: the auth flag stays unset, and message 103 is posted to the password
			// handler after 5 s.
			Message message = new Message();
			message.what = 103;
			GetAppPasswordHandler().sendMessageDelayed( message, 5000 );
		}
	}
	
	/**
	 * Start the App Password authentication sequence
	 * 
	 * @return boolean value indicating success
	 */
	public boolean displayAuthenticate()
	{	
		// Returns true without queuing anything when a flow is already running; returns false only
		// in the offline branch, after scheduling message 103.
		if( bAppPasswordAuthRunning )
			return true;

		if( ConnectivityUtil.isOnline() )
		{
			bAppPasswordAuthRunning = true;
			
			Message message = new Message();
			message.what = 101;
			GetAppPasswordHandler().sendMessageDelayed(message, 2000 );
			return true;
		}
		else
		{
			Toast.makeText( this, EPLocal.getString( 231 ), Toast.LENGTH_LONG ).show();

			Message message = new Message();
			message.what = 103;
			GetAppPasswordHandler().sendMessageDelayed( message, 5000 );
			return false;
		}
	}
	
	public void alertNoWifiOnStart()
	{
		
	}
	
	@Override
	protected boolean blockManifestUpdatePrompt()
	{
		return true;
	}

	public boolean delayLogo()
	{
		// The logo is held back until the manifest reports it is initialized.
		return !App.getManifest().isInitialized();
	}
	
	@Override
	protected void onActivityResult( int request, int response, Intent data )
	{
		if (request == PERMISSION_REQUEST) {
			LogUtil.d( TAG, "••••• Permission request result received •••••");
			// The permission result is handled the same whichever way the user answered; the
			// stored message is then replayed to the splash handler, immediately when the stored
			// delay is zero or negative.
			UserProfileHelper.trackLocationPermissions();
			Message message = new Message();
			message.what = postPermissionsMessage;
			if (postPermissionsMessageDelay <= 0) {
				mSplashHandler.sendMessage(message);
			} else {
				mSplashHandler.sendMessageDelayed(message, postPermissionsMessageDelay);
			}
		} else {
			// An exit result from any child activity propagates upward: the app exits, this
			// activity returns EP_RESULT_EXIT and finishes, and the base class still sees the
			// result.
			if (response == EP_RESULT_EXIT) {
				App.data().exit();
				this.setResult(EP_RESULT_EXIT);
				finish();
			}

			super.onActivityResult(request, response, data);
		}

	}
	
	@Override
	public void errorLoadingDatabase()
	{
		LogUtil.e( TAG, "Error Loading Database!" );
		
		ShowDialog("Error loading database");	
	}

	/**
	 * Display a message and close the application when 
	 * user hits the positive button.
	 */
	protected void ShowDialog(String message)
	{
	    // The dialog cannot be cancelled by back or outside taps. The positive button exits with
	    // EP_RESULT_EXIT; Cancel only dismisses, leaving the splash in place. It is stored so that
	    // onDestroy can dismiss it.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
	    builder.setMessage(message)
	           .setCancelable(false)
	           .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setResult( EP_RESULT_EXIT );
						finish();
						
					}
				})
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	           {
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
	           });
	    mAlertDialog = builder.create();
	    
   	    mAlertDialog.show();
	}

    private void trackAppStartup() {
        UserProfile profile = App.data().getUserProfile();

        UserProfileHelper.trackAppStartup();

        EPUtility.notifyServerOfAppDownload();

        // The first run creates the "app/count" item with value "1"; later runs increment it by
        // "1".
        if (profile.ItemExists("app", "count", "")) {
            profile.Increment("app", "count", "", profile.GetUID(), "1");
        } else {
            profile.AddWithPerm("privt", "app", "count", "", profile.GetUID(), "store", "1");
        }
    }

    @Override
	protected void onResume()
	{
		LogUtil.d( TAG, "onResume() " + SettingsHelper.getConfid() + "." );
		
		super.onResume();

		// The first resume is skipped because onCreate has already started the sequence; later
		// resumes restart the handler's repeat path.
		if( !bFirstLoad )
		{
			if( App.data().GetApplicationExit() )
			{
				// A pending application exit closes this screen instead of re-running the splash.
				setResult( EP_RESULT_EXIT );
				finish();
				resetAppPasswordAuthRunning();
			}
			else
			{
				// Same parent-event handling as onCreate, so returning to the parent clears the
				// confid before the sequence repeats.
				if (mUrn != null && mUrn.equals("urn:norbera:all:event:parent:")) {
					App.data().setCurrentConfid( "" );
					mUrn = "";
					mSplashHandler.gotoRepeatComplete();
				}
				else {
                    // When login or authentication is required, the guard is cleared so that the
                    // repeated sequence can prompt again.
                    if ((App.data().defines().userMustLogin() || App.data().defines().userMustAuthenticate())) {
                        resetAppPasswordAuthRunning();
                        mSplashHandler.gotoRepeatComplete();
                    } else {
                        mSplashHandler.gotoRepeatComplete();
                    }
				}
					
				// This check runs only on re-entry, not on the first load.
				if( !EPUtility.externalDriveAvailable() )
					ShowDialog( "Unable to locate external sdcard, required to run app. Please disconnect from computer or insert sdcard and restart." );
			}
		}
		
	    bFirstLoad = false;	    
	}
	
	@Override
	protected void onPause()
	{
		LogUtil.d( TAG, "onPause() " + SettingsHelper.getConfid() + "." );		
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		LogUtil.d( TAG, "onDestroy() " + SettingsHelper.getConfid() + "." );
		
		super.onDestroy();
		
		if( mAlertDialog != null )
		{
			// Dismissed here so that the dialog's window is not left attached to a destroyed
			// activity.
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	private boolean bAlertNoWifiOnStartSeen = false;
	private AppPasswordHandler mAppPasswordHandler = null;
	private AlertDialog mAlertDialog = null;
	private EditText mUserEdit = null;
	private EditText mPassEdit = null;
}
