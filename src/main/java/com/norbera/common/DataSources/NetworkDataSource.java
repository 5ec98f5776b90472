/*
 * User list data source: one group of user ids from the user table, queried for the current
 * conference by name. Before each query it sets the user table's own-id value to the profile id
 * when any filter is active, and to "" when none is.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Table.UserTable;

public class NetworkDataSource extends EPFilterDataSource {

	public static NetworkDataSource create(Context context, String urn, 
			EPFilterDataSourceInterface callback) {
		
		NetworkDataSource networkDS = new NetworkDataSource(context, urn, callback);
		
		networkDS.init();
		
		return networkDS;
	}
	
	protected NetworkDataSource(Context context, String urn, 
			EPFilterDataSourceInterface callback) {
		
		super(context, urn, callback);
	}
	
	protected void applyFilters() {
	}
	
	// Own id is set on the user table only while filters are active
	protected String getIdListQuery() {

		UserTable userTable = (UserTable)getTable(0);
		// This value is overwritten just below, so the id the table keeps depends only on whether
		// filters are active.
		userTable.SetMyId(App.data().getUserProfile().GetMyId());

		String myID = App.data().getUserProfile().GetMyId();
		
		boolean exclude_id = false;
		if(filtersActive()) { // we have some filters
			exclude_id = true;
		} else {
			exclude_id = false;
		}

		// Example: with no active filter the table gets "", and with any active filter it gets the
		// profile id from myID.
		if (exclude_id) {
			
			userTable.SetMyId(myID);
		} else {
			
			userTable.SetMyId("");
		}
		return userTable.buildUserIdListQuery(App.data().getCurrentConfid(), "name");
	}

	@Override
	public String getTableName(int nPos) {
		return "user";
	}
	
}
