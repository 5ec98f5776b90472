/*
 * Recently viewed items, grouped by content table. The first build creates six fixed groups
 * (agenda, speakers, members, exhibitors, mediaext, media), each with a title, an id list and a
 * parallel timestamp list. Each build then fills every group from the user profile: with type
 * "viewed" when no primary filter is active, or with the active filter's id as the type.
 * Subclasses override getCompleteList to query other types.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataSource extends EPFilterDataSource {

	/**
	 * The index into mTableList is the group index. mTitleList, mIdListList and mTsListList use
	 * the same index.
	 */
	protected ArrayList<String> mTableList;
	private ArrayList<String> mTitleList;
	protected ArrayList<ArrayList<String>> mTsListList;
	
	// most recent viewed items
	public static HistoryDataSource create(Context context, String urn, 
			EPFilterDataSourceInterface callback) {
		
		HistoryDataSource historyDS = new HistoryDataSource(context, urn, callback);

		historyDS.init();

		return historyDS;
	}

	protected HistoryDataSource(Context context, String urn, 
			EPFilterDataSourceInterface callback) {
		
		super(context, urn, callback);
	}
	
	protected void applyFilters() {
		/// NOOP
	}

	protected void processPrimaryFilters(FilterItem activeFilter) {
		/// NOOP
	}

	protected List<FilterItem> setupSecondaryFilters() {
		return null;
	}

	protected String getIdListQuery() {

		return null;
	}

	/**
	 * Return tablename
	 * 
	 * @param group integer equal to group or list item number. Used to get name
	 *            of table to query
	 * @return table name
	 */
	public String getTableName(int group) {
		// Returns "" until buildTableList has run, because mTableList starts as null.
		String table = "";

		if (mTableList != null) {
			table = mTableList.get(group);
		}

		return table;
	}

	public void buildIdList(String initialfilter) {

		// only build lists on first pass
		buildTableList();
		
		// With no active primary filter the unfiltered "viewed" list is built, or whatever a
		// subclass's getCompleteList builds.
		FilterItem activeFilter = getActivePrimaryFilter();

		if (activeFilter == null) {
		
			getCompleteList();
			
		} else {

			// pass filter selection as the type for the query
			String filterSelection = activeFilter.mId;

			UserProfile userProfile = App.data().getUserProfile();

			// call GetDistinctFieldArrayFromTypeOrderedByTs() for each table in mTableList
			for (int nPos = 0; nPos < mTableList.size(); ++nPos) {
				
				userProfile.GetDistinctFieldArrayFromTypeOrderedByTs(mTableList.get(nPos), filterSelection, 
						mIdListList.get(nPos), mTsListList.get(nPos));
			}
		}
	}
	
	private void buildTableList() {
		
		// The lists are created only while mTableList is null. Later builds reuse the same lists
		// and pass them to the profile again.
		if (mTableList == null) {
		
			mTableList = new ArrayList<String>();
			mTitleList = new ArrayList<String>();

			mTableList.add("agenda");
			mTableList.add("speakers");
			mTableList.add("members");
			mTableList.add("exhibitors");
			mTableList.add("mediaext");
			mTableList.add("media");

			String agendaTitle = App.data().GetDefinesLayout().GetLayoutTitleFromActivityName("Agenda");
			// Falls back to localized string 91 when the layout gives no agenda title or gives
			// "Program".
			if (agendaTitle.equals("") || agendaTitle.equals("Program")) {
				
				agendaTitle = EPLocal.getString(91);
			}
			
			mTitleList.add(agendaTitle);

			String speakerTitle = App.data().defines().getActivityTitle("Speakers");
			mTitleList.add(speakerTitle);

			String memberTitle = App.data().defines().getActivityTitle("Members");
			mTitleList.add(memberTitle); 
			
			String exhibitorTitle = App.data().defines().getActivityTitle("Expo");
			mTitleList.add(exhibitorTitle);

			// The mediaext group has the fixed title "Articles" and no looked-up activity title.
			mTitleList.add("Articles");

			String mediaTitle = App.data().defines().getActivityTitle("Media");
			mTitleList.add(mediaTitle);

			// Any existing groups are replaced, so mIdListList gets exactly one empty list per
			// table, in table order.
			mIdListList = new ArrayList<List<String>>();
			
			// Initialization: create empty group id lists
			for (int nPos = 0; nPos < mTableList.size(); ++nPos) {
				
				mIdListList.add(new ArrayList<String>());
			}
			
			mTsListList = new ArrayList<ArrayList<String>>();

			// Initialization: create empty group ts lists 
			for (int nPos = 0; nPos < mTableList.size(); ++nPos) {
				
				mTsListList.add(new ArrayList<String>());
			}
		}
	}
	
	protected void getCompleteList() {
		
		UserProfile userProfile = App.data().getUserProfile();

		// call GetDistinctFieldArrayFromTypeOrderedByTs() for each table in mTableList
		for (int nPos = 0; nPos < mTableList.size(); ++nPos) {
			
			userProfile.GetDistinctFieldArrayFromTypeOrderedByTs(mTableList.get(nPos), "viewed", 
					mIdListList.get(nPos), mTsListList.get(nPos));
		}
	}
	
	public String getGroupTitle(int nPos) {

		// Throws until buildTableList has run, because mTitleList is still null.
		return mTitleList.get(nPos);
	}
}
