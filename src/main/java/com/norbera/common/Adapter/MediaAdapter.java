/*
 * Opens a media item when its row is tapped, leaving row drawing to EPExpListAdapter.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.norbera.common.Data.MediaData;
import com.norbera.common.DataSources.MediaDataSource;
import com.norbera.common.NorbeRaLaunchFactory;

public class MediaAdapter extends EPExpListAdapter
{
	private static final String TAG = "MediaAdapter";
	
	
	public				MediaAdapter(Activity activity, MediaDataSource dataSource){ super(activity, dataSource); }
	
	@Override
	public boolean 		onChildClick(ExpandableListView parent, View v, int nGroup, int nChild, long id)
	{
		// The full table data for the tapped child goes to the launch factory. The click is always
		// reported as handled.
		MediaData tData = (MediaData)mDataSource.getTableData(nGroup, nChild);

		NorbeRaLaunchFactory.LaunchMediaItem(mActivity, tData);
		return true;
	}

}
