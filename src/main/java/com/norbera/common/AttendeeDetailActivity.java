/*
 * Shows attendee details by reusing the speaker detail screen, overriding only how each cell view
 * is built from member table data.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MemberData;
import com.norbera.common.Table.MemberTable;
import com.norbera.common.View.AttendeeItemView;

public class AttendeeDetailActivity extends SpeakerDetailActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "AttendeeDetailActivity";
	
	/**
	 * Loads the member for the composite key from the "members" table, builds an attendee row
	 * through its view holder, fills it, and hides the carrot indicator.
	 */
	@Override
	protected View getCellView(Context context, String rec_id, String compositeKey) 
	{
		MemberData md = new MemberData();	
		MemberTable mt = (MemberTable) App.data().getTable("members");
		mt.GetTableData(compositeKey, md);
		View v = AttendeeItemView.ViewHolder.CreateView(context, null);
		AttendeeItemView.ViewHolder vh = (AttendeeItemView.ViewHolder) v.getTag();
		vh.fill(context, rec_id, md);
		vh.hideCarrot();
		
		return v;
	}
}
