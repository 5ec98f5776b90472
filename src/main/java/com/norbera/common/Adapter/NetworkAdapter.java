/*
 * Handles taps in a network list. Tapping the user's own entry opens their profile, and any other
 * entry falls back to EPExpListAdapter's click handling.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.norbera.common.App;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.NorbeRaLaunchFactory;

public class NetworkAdapter extends EPExpListAdapter
{
	public NetworkAdapter(Activity activity, EPDataSource dataSource){	super(activity, dataSource); }
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int nGroup, int nChild, long id)
	{
		String scanId = mDataSource.getId(nGroup, nChild);
        String myId = App.data().getUserProfile().GetMyId();
		
		// The row id is compared with the current user's id. For a match, the profile launch's
		// result becomes the click result.
		if(scanId.equals(myId))
			return NorbeRaLaunchFactory.LaunchUserProfileActivity(mActivity, myId, "user");
		else
			return super.onChildClick(parent, v, nGroup, nChild, id);
	}	
}
