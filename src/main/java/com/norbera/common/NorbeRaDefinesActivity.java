/*
 * Base activity that builds its screen from launch extras and subclass hooks. onCreate reads the
 * extras, may start a background task with a progress dialog, and then calls SetupActivity.
 * SetupActivity picks one view source: a subclass list, a base or named activity definition from
 * the app manifest, or the subclass BuildView and SetHandler overrides. Subclasses must supply
 * BeforeActivityCreated, which runs first and can cancel setup, and
 * BuildActivityAfterViewsCreated, which runs last. When the title button header is present, its
 * progress indicator is cleared on each resume and pause.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Activity.NorbeRaActivity;
import com.norbera.common.Defines.DefinesActivity;
import com.norbera.common.Defines.DefinesActivityList;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

public abstract class NorbeRaDefinesActivity extends NorbeRaActivity {

	private static final String TAG = "NorbeRaDefinesActivity";
	    
	/**
	 * Named activity definition looked up from mActivityName; it is used only when no base
	 * activity definition is found.
	 */
	private DefinesActivity mActivity;
	protected DefinesActivity mBaseActivity;
    protected DefinesView  mDefinesView;
    protected ProgressDialog mProgressBar;
	
	protected boolean bList = false;
	protected boolean bDefine = false;

	/**
	 * Read from the launch extras and only logged in this class.
	 */
	private int mLayoutIndex = 0;
	
	private String mActivityName = "";
	private String mBaseActivityName = "";
	
    protected DefinesTitleButtonHeaderView mDefinesTitleButtonHeaderView;
    protected String mName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if(extras != null) {
			// Missing keys fall back to the Bundle defaults: false for the flags, 0 for
			// layoutIndex and null for the strings, which replaces the empty-string initial
			// values.
			bList           = extras.getBoolean("list");
			bDefine         = extras.getBoolean("define");
			mUrn            = extras.getString("url");
			mLayoutIndex    = extras.getInt("layoutIndex");
			mName           = extras.getString("name");
			mActivityName   = extras.getString("activityName");
			mBaseActivityName= extras.getString("baseActivityName");
			
            LogUtil.i(TAG, "----------- Build Activity ------------");
            LogUtil.i(TAG, "extras: ");
            LogUtil.i(TAG, "  urn               = " + mUrn);
            LogUtil.i(TAG, "  list              = " + bList);
            LogUtil.i(TAG, "  layoutIndex       = " + mLayoutIndex);
            LogUtil.i(TAG, "  name              = " + mName);
            LogUtil.i(TAG, "  activityName      = " + mActivityName);
            LogUtil.i(TAG, "  baseActivityName  = " + mBaseActivityName);            
		}
		
        // With an expensive operation, the progress dialog is shown and the task runs on a worker
        // thread while SetupActivity still runs here on the main thread. If
        // ExpensiveOperationLoadViewNormally returns false, no view setup happens in onCreate.
        if(ExpensiveOperationExists(savedInstanceState)) {
            // Run long task in asynctask with no UI access
            RunExpensiveOperationInThread(savedInstanceState);

            // Build UI normally
            if(ExpensiveOperationLoadViewNormally()) {
                SetupActivity(savedInstanceState);
            }
        } else {
            SetupActivity(savedInstanceState);
        }
	}


	@Override
	protected void onResume() {
	    super.onResume();

        // Clear progress indicator for title button
        if(mDefinesTitleButtonHeaderView != null){
            mDefinesTitleButtonHeaderView.ClearProgressIndicator();
        }
        // Reason 0 is passed on every resume; the base implementation does nothing.
        CallDidYouKnow(this, 0);
    }


    /**
     * Clear progress indicator for title button.
     */
	@Override
    protected void onPause() {
        super.onPause();

        // Clear progress indicator for title button
        if(mDefinesTitleButtonHeaderView != null){
            mDefinesTitleButtonHeaderView.ClearProgressIndicator();
        }
    }


    /**
     * Returns the definition that matches mActivityName in the manifest's activity list, or null
     * when the list is unavailable or the lookup finds nothing.
     */
    protected DefinesActivity GetActivity(Activity activity){
		DefinesActivity tmpActivity = null;
		DefinesActivityList tmpActivityList;

		tmpActivityList = App.getManifest().getActivityXml().GetActivityList();
		if( tmpActivityList != null ) {
			tmpActivity = tmpActivityList.GetActivity(mActivityName,activity);
		} else {
	   	    LogUtil.e(TAG, "GetActivity Failed");
	    }
	   	
        return tmpActivity;
    }

	/**
	 * Same lookup as GetActivity but keyed by mBaseActivityName. The failure log message is
	 * identical, so the two cases cannot be told apart in the log.
	 */
	protected DefinesActivity GetBaseActivity(Activity activity){
        DefinesActivity tmpActivity = null;
        DefinesActivityList tmpActivityList;

        tmpActivityList = App.getManifest().getActivityXml().GetActivityList();
        if( tmpActivityList != null ) {
            tmpActivity = tmpActivityList.GetActivity(mBaseActivityName,activity);
        } else {
            LogUtil.e(TAG, "GetActivity Failed");
        }
       
        return tmpActivity;
    }

	
    /**
     * The dialog is created once, indeterminate and cancelable, with a localized title and
     * message; later calls only show the existing instance again.
     */
    protected void CreateProgressBar() {
        if(mProgressBar == null){
            mProgressBar = ProgressDialog.show(this, EPLocal.getString(405) + " ...", EPLocal.getString(152), true, true);
        }

        mProgressBar.show();
    }
    
    /*
     * OnExpensiveOperation
     * 
     * Override these functions to run your long task in a background thread. 
     * Example: If you have a database transaction that takes a long time,
     * override this function and do the following:
     * 
     *   protected boolean ExpensiveOperationExists(Bundle savedInstanceState) {
     *       return true;
     *   
     *   }
     *   
     *   protected boolean RunExpensiveOperation(Bundle savedInstanceState) {
     *       Run the long task
     *       
     *       return true or false (whether operation succeeded or not)
     *   }
     * 
     */
    protected boolean ExpensiveOperationExists(Bundle savedInstanceState) {
        return false;
    }
    /*
     * Return false to prevent the normal UI view from being loaded
     */
    protected boolean ExpensiveOperationLoadViewNormally() {
        return true;
    }
    
    protected boolean RunExpensiveOperation(Bundle savedInstanceState) {
        return true;
    }
    
    protected void ExpensiveOperationFinished(boolean bOperationSuccess, Bundle savedInstanceState) {}
    
    /**
     * doInBackground runs RunExpensiveOperation on a worker thread and stores its result.
     * onPostExecute then reports it to ExpensiveOperationFinished on the main thread, with the
     * same saved state.
     */
    private class ExpensiveAsyncTask extends AsyncTask<Void, Void, Void> {
        protected boolean success = false;
        protected Bundle savedInstanceState = null;
        
        public ExpensiveAsyncTask(Bundle savedInstanceState) {
            super();
            this.savedInstanceState = savedInstanceState;
        }
        
        @Override
        protected Void doInBackground(Void... unused) {
            success = RunExpensiveOperation(savedInstanceState);
            return null;
        }
        
        @Override
        protected void onPostExecute(Void unused) {
            ExpensiveOperationFinished( success, savedInstanceState );
        }
    }
    
    protected void RunExpensiveOperationInThread(Bundle savedInstanceState) {
        CreateProgressBar();
        new ExpensiveAsyncTask(savedInstanceState).execute();
    }
    
    /**
     * Chooses one view source. The list flag wins over the define flag. Under define, a base
     * activity definition wins over the named one, and only when neither is found are BuildView
     * and then SetHandler(null) tried. If neither flag is set, no content view is set here.
     */
    public void SetupActivity(Bundle savedInstanceState){
		
		View tmpDefinesView;
		
		// Let subclasses prepare before the views are built; abort if they fail
        if(!BeforeActivityCreated(savedInstanceState)){
            // Finishing here also skips BuildActivityAfterViewsCreated.
            finish();
            return;
        }

		if( bList ) {
            if(!CreateList(this.getBaseContext())){
                LogUtil.e(TAG,"CreateList failed");
            }
		} else if( bDefine ) {
			mActivity = GetActivity(this);
			mBaseActivity = GetBaseActivity(this);

			// The base definition path builds with the base context and never applies SetHandler.
			if(mBaseActivity != null)
			{
			    Context context = this.getBaseContext();
			    mDefinesView = mBaseActivity.GetDefinesView();
                if(mDefinesView != null)
                {
			        final View definesTextView = mDefinesView.BuildView(context);
			        if(definesTextView != null)
			        {
                        LogUtil.v(TAG, "view created, setContentView");
			            setContentView(definesTextView);
			        }
			        else
			        {
                        LogUtil.e(TAG, "Unable to create views");
			        }
			    }
			    else
			    {
			        LogUtil.e(TAG, "Unable to create definesView");
			    }
			}
			else if( mActivity != null ) {
	               LogUtil.v(TAG, "GetActivity success");
	               
			       mDefinesView = mActivity.GetDefinesView();

			       // A subclass handler may replace or wrap the definition view; if it returns
			       // null, no view is built and the failure is logged.
			       if (HasHandler()) {
			           if(mDefinesView != null){

			               mDefinesView = SetHandler(mDefinesView);
			           } else {
	                       LogUtil.e(TAG, "definesView invalid");
			           }
			       }

			       LogUtil.v(TAG, "Call definesView.GeView()");
			       final View definesTextView = (mDefinesView != null) ? mDefinesView.BuildView(this) : null;
			       if(definesTextView != null){
			           setContentView(definesTextView);
			       } else {
	                   LogUtil.e(TAG, "Unable to create views");
			       }
			}
			else {
	             LogUtil.v(TAG, "GetActivity failed");
                 // Views built by the subclass take priority; SetHandler(null) is called only when
                 // BuildView returns null and HasHandler is true.
                 tmpDefinesView = BuildView();
                 if( tmpDefinesView != null ) {
                     setContentView(tmpDefinesView);
                 } 
			     else if( HasHandler() ) {
		           mDefinesView = SetHandler(null);
		           if (mDefinesView != null) {
		        	    final View definesTextView = mDefinesView.BuildView(this);
		           
		                if ( definesTextView != null ) {
		            	    setContentView(definesTextView);
		                } else {
		                    LogUtil.e(TAG, "Unable to create views");
		                }
		            } else {
		                LogUtil.e(TAG, "Unable to get definesView");
		            }
	            }
			}
		}
        // Runs after every view path, including failed ones; a false result is only logged and
        // does not finish the activity.
        if(!BuildActivityAfterViewsCreated()){
            LogUtil.e(TAG, "BuildActivityAfterViewsCreated failed");
        }
	}
	
    protected boolean HasHandler() {return false;}
    protected DefinesView SetHandler(DefinesView definesView) {return null;}
    protected abstract boolean BuildActivityAfterViewsCreated();
    protected abstract boolean BeforeActivityCreated(Bundle savedInstanceState);
    

    public void CallDidYouKnow(Context context, int reason) {}
    protected View BuildView() {return null; };
    /**
     * The default returns false, so launching a subclass that does not override this with the list
     * flag logs "CreateList failed".
     */
    protected boolean CreateList(Context context) {return false;};
}
