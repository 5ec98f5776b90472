/*
 * Lists the sessions near a place and time, with location and time bounds taken from four intent
 * extras: day, location, start and stop. These bounds are stored before the inherited creation
 * runs and are handed to a SessionNearMeDataSource when that source is first requested. Quick and
 * full search are both turned off, and an empty result shows a fixed localized dialog.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.DataSources.SessionNearMeDataSource;
import com.norbera.common.DataSources.SessionTabDataSource;
import com.norbera.common.Utils.EPLocal;

public class SessionNearMeListActivity extends SessionTabListActivity {
	
	private final static String TAG = "SessionNearMeListActivity";
	
	private String mDay = "";
	private String mLoc = "";
	private String mStart = "";
	private String mStop = "";
	
	
	/**
	 * Construct the Activity. 
	 * @param  bundle saved state
	 */
    @Override
    protected void onCreate(Bundle bundle) {
    	// The extras are read before super.onCreate, so the bounds are already set if the
    	// inherited creation builds the data source. A missing key makes Bundle.getString return
    	// null, which replaces the "" default.
    	Bundle extrasBundle = getIntent().getExtras(); 

    	if (extrasBundle != null) {
        	mDay = extrasBundle.getString("day");
        	mLoc = extrasBundle.getString("loc");
        	mStart = extrasBundle.getString("start");
        	mStop = extrasBundle.getString("stop");    	    		
    	}
		super.onCreate(bundle);
	}

    @Override
    protected String getActivityTitle() {
        return EPLocal.getString(135);
    }
    

	@Override
    public void onDataEmpty() {
    	ShowDialog(EPLocal.getString(235), EPLocal.getString(236), true);
    }

    
    @Override
	protected synchronized SessionTabDataSource getDataSource() {
        if (mDataSource == null) {
            // The source is created once with the day, location, start and stop bounds captured in
            // onCreate; later changes to the fields do not reach an existing source.
            mDataSource = SessionNearMeDataSource.create(this, mUrn, this, mDay, mLoc, mStart, mStop );
        }
        return (SessionNearMeDataSource)mDataSource;
    }
	
    @Override
    protected boolean showQuickSearch() {
    	return false;
    }	
	
	@Override
    protected boolean showFullSearch() {
    	return false;
    }
    
}
