/*
 * Favorites list built on the history groups: it reuses HistoryDataSource's table groups and
 * titles, but fills each group with the ids whose user-profile entries have type "like" or "note",
 * ordered by timestamp. The filter step and the id query are turned off.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.UserProfile;

import java.util.ArrayList;

public class FavoriteDataSource extends HistoryDataSource {

	public static FavoriteDataSource create(Context context, String urn, 
			EPFilterDataSourceInterface callback) {
		
		FavoriteDataSource favoriteDS = new FavoriteDataSource(context, urn, callback);

		favoriteDS.init();

		return favoriteDS;
	}

	protected FavoriteDataSource(Context context, String urn, 
			EPFilterDataSourceInterface callback) {
		
		super(context, urn, callback);
	}
	
	protected void applyFilters() {
		/// NOOP
	}

	@Override
	protected String getIdListQuery() {

		return null;
	}

	// called from HistoryDataSource#buildIdList()
	protected void getCompleteList() {
		
		UserProfile userProfile = App.data().getUserProfile();
	
		// specify "like" and "note" for types
		ArrayList<String> types = new ArrayList<String>();
		types.add("like");
		types.add("note");
	
		// call getDistinctFieldArrayFromTypesOrderedByTs() for each table in mTableList
		int nPos = 0;
		nPos = 0;
		while (nPos < mTableList.size()) {
			
			userProfile.GetDistinctFieldArrayFromTypesOrderedByTs(mTableList.get(nPos), types, mIdListList.get(nPos), mTsListList.get(nPos));
			
			nPos++;
		}
	}
}
