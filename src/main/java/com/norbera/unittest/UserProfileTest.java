/*
 * Drives a sync test of the user profile as a state machine over the item agenda/note/2000. Run
 * checks the connection, the login and external storage, registers as the profile's listener and
 * posts the first step to the UI thread. Each RunState step edits the item, starts a Sync and
 * moves state to the next step. The sync-success callback then checks the item against that new
 * state and, if it matches, posts RunState again, so steps run one per completed sync. A failed
 * check or a sync failure ends the test and unregisters the listener.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.os.Handler;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;

public class UserProfileTest extends UnitTest implements UserProfile.UserProfileHandler {

	/**
	 * Current step name; RunState acts on it, and UserProfileSyncSuccess checks against it after
	 * RunState has already moved it to the next step.
	 */
	String state = "Prep";
	
	/**
	 * Putting state back to Prep makes a rerun start with the clean-up step instead of resuming
	 * partway through the sequence.
	 */
	public void ResetTest() {
		state = "Prep";
		super.ResetTest();
	}

	Activity mActivity;
	
	/** This stuff is so we can control our update loop */ 
 	final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	RunState();
        }
    };
    
	public UserProfileTest(Activity activity, UnitTestHandler parent) {
		super(parent);
		mActivity = activity;
		this.name = "UserProfile Test";
	}

	@Override
	public int Run() {
		// 1 marks the test as running; -1 is failure and 0 success, and the early exits below
		// return 0 while leaving mResult at -1.
		mResult = 1;
		
		this.handler.UnitTestUpdate();
		
		// Need intenet connection to run this, if it isnt present we stop
		if( !ConnectivityUtil.isOnline( ) )
			{
			Log("Requires Internet");
			mResult = -1;
			handler.UnitTestFinished(false);
			return 0;
			}
		
		// If not logged in. Need to log in
		UserProfile profile = App.data().getUserProfile();		
		if( !profile.IsLoggedIn() )
			{
			Log("Not logged in, login");
			mResult = -1;
			handler.UnitTestFinished(false);
			return 0;
			}
		
		if( !EPUtility.externalDriveAvailable() )
			{
			Log("External drive not available");
			mResult = -1;
			handler.UnitTestFinished(false);
			return 0;
			}
		
		// Must happen before the first step is posted, since every step after Prep is started only
		// by this object's sync callbacks.
		profile.Register(this);
		
		mActivity.runOnUiThread(mUpdateResults);
		
		return mResult;
	}
	
	final Runnable syncRunnable = new Runnable()
    {
        public void run()
        {
        	App.data().getUserProfile().Sync("normal");
        }
    };
	
	public Handler tmpHandler = new Handler();
	
	public void RunState()
		{
		if( state.equals("Prep") )
			{
			UserProfile profile = App.data().getUserProfile();
			
			Log( "Removing note" );
			// Adding and then removing the item before the sync leaves a removal behind; the Start
			// check in UserProfileSyncSuccess expects the version 0 item with operation remove.
			profile.Add("agenda", "note", "2000", "0", "", "store", "Test");
			profile.Remove("agenda", "note", "2000");
			
			Log( "Syncing removal" );
			profile.Sync("normal");
			
			state = "Start";
			handler.UnitTestUpdate();
			}
		else if( state.equals("Start") )
			{
			UserProfile profile = App.data().getUserProfile();
			
			Log( "Adding note 1" );
			profile.Add("agenda", "note", "2000", "0", "", "store", "Note 1");
			
			Log( "Syncing note 1" );
			profile.Sync( "normal" );
			
			state = "Past";
			handler.UnitTestUpdate();
			}
		else if( state.equals("Past") )
			{
			UserProfile profile = App.data().getUserProfile();
			
			Log( "Adding note 2" );
			profile.Add("agenda", "note", "2000", "0", "", "store", "Note 2");
			
			Log( "Syncing note 2" );
			profile.Sync( "normal" );
			
			state = "Merge";
			handler.UnitTestUpdate();
			}
		else if( state.equals("Merge") )
			{
			UserProfile profile = App.data().getUserProfile();
			
			UserProfileItem item = profile.GetItem("agenda", "note", "2000");
			
			Log( "Resulting Value = "+item.GetVal() );
			
			Log( "Adding ending ' Hi'" );
			
			UserProfileItem userItem = new UserProfileItem();
			
			// Example: if the item holds Note 2, the new value is this fixed prefix followed by
			// Note 2 Hi, while the Finish checks expect Note 2 Hi, a merge marker line and Note 2,
			// so the test passes only if the sync produces that text.
			String v = "ATIV01234567890123456789012345678901" + item.GetVal();
			userItem.Init("", "", "privt", "agenda", "note", "2000", "0", "", "store", v + " Hi");
			profile.AddItem( userItem, false );
			
			profile.Sync( "normal" );
			
			state = "Finish";
			handler.UnitTestUpdate();
			}
		else if( state.equals("Finish") )
			{
			UserProfile profile = App.data().getUserProfile();
			
			UserProfileItem item = profile.GetItem("agenda", "note", "2000");
			
			Log( "Resulting Value = "+item.GetVal() );
			
			if( item.GetVal().equals("Note 2 Hi\n---- Merged (Remove Line) ----\nNote 2") )
				{
				Log(  "UserProfile Test: Success" );
				mResult = 0;
				handler.UnitTestFinished(true);
				}
			else
				{
				Log( "Expected value of: Note 2 Hi\n---- Merged (Remove Line) ----\nNote 2 instead recvd: "+item.GetVal() );
				Log( "UserProfile Test: Failure" );
				mResult = -1;
				handler.UnitTestFinished(false);
				}
			
			// Don't allow us to keep running
			state = "Finish";
			handler.UnitTestUpdate();
			}
		}

	@Override
	public void UserProfileUpdate(UserProfileItem item) {
	}

	/**
	 * Runs after each sync; because state has already advanced, each branch checks the previous
	 * step's result, e.g. state Merge checks that Note 2 from the Past step is the stored value.
	 */
	@Override
	public void UserProfileSyncSuccess() {
		
		// States without a check continue to the next step
		boolean good = true;
		
		if( state.equals("Start") )
			{
			UserProfileItem item = App.data().getUserProfile().GetItem( "agenda", "note", "2000", "0" );
			if( item == null || !item.GetOper().equals("remove") )
				good = false;
			}
		else if( state.equals("Past") )
			{
			UserProfileItem item = App.data().getUserProfile().GetItem( "agenda", "note", "2000" );
			if( item == null || !item.GetVal().equals("Note 1") )
				good = false;
			}
		else if( state.equals("Merge") )
			{
			UserProfileItem item = App.data().getUserProfile().GetItem( "agenda", "note", "2000" );
			if( item == null || !item.GetVal().equals("Note 2") )
				good = false;
			}
		else if( state.equals("Finish") )
			{
			UserProfileItem item = App.data().getUserProfile().GetItem( "agenda", "note", "2000" );
			if( item == null || !item.GetVal().equals("Note 2 Hi\n---- Merged (Remove Line) ----\nNote 2") )
				good = false;
			}
		
		if( good )
			{
			// Update our screen
			mActivity.runOnUiThread(mUpdateResults);
			}
		else
			{
			mResult = -1;
			handler.UnitTestUpdate();
			handler.UnitTestFinished(false);
				
			// Unregistering keeps later sync callbacks from driving a test that has already
			// finished.
			App.data().getUserProfile().UnRegister(this);
			}
	}

	@Override
	public void UserProfileSyncFailure(int access, String response) {
		Log( "UserProfile SyncFailure "+access+" "+response );
		mResult = -1;
		handler.UnitTestUpdate();
		handler.UnitTestFinished(false);
		
		App.data().getUserProfile().UnRegister(this);
	}

}
