/*
 * Draws group headers for a history list, showing each group's title with its child count and
 * hiding groups that have no children.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.HistoryDataSource;
import com.norbera.common.NorbeRaViewFactory;

public class HistoryAdapter extends EPExpListAdapter
{
	public				HistoryAdapter(Activity activity, EPDataSource dataSource){ super(activity, dataSource); }
	
	@Override
	public View 		getGroupView(int nGroup, boolean isExpanded, View convertView, ViewGroup parent)
	{
		int i = getDataSource().getChildrenCount(nGroup);
		// An empty group gets a bare FrameLayout so it takes no visible space.
		if(i == 0) return new FrameLayout(mContext);
		
		String item = ((HistoryDataSource)getDataSource()).getGroupTitle(nGroup);
		
		// A new group view is built on every call; convertView is not reused.
		View v = NorbeRaViewFactory.CreateGroupView(mContext);

        v = NorbeRaViewFactory.FillGroupView(mContext, v, item, ""+i);

		return v;
	}
}
