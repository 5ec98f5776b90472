/*
 * Sets up the list screen for exhibitor rows. It names the table "exhibitors" and builds the
 * table, data source and adapter once, keeping them in inherited fields. The title comes from the
 * launching intent, with a localized fallback. Only two personal filters are offered, liked and
 * noted. Filters and full search are turned off when the URN points to a single exhibitor by id.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.Adapter.ExhibitorAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.ExhibitorDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.R;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorListActivity extends EPListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getActivityTitle() {
        // The title is taken from the "title" extra. If that extra is missing or empty, the title
        // becomes what EPUtility.CaptionOverride returns for EP_CAPTION_EXHIBITOR and localized
        // string 45.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTitle = extras.getString("title");
        }        
        if (mTitle == null) {
            mTitle = "";
        }
        if (mTitle.equals(""))
        {
        	mTitle = EPUtility.CaptionOverride("EP_CAPTION_EXHIBITOR", EPLocal.getString(45));
        }
        return mTitle;
	}

	protected ExhibitorTable getTable()
	{
		// The table is created on the first call and reused after that. The cast assumes that the
		// table registered under getTableName() is an ExhibitorTable.
		if (mTable == null)
			mTable = App.data().getTable(getTableName());
		return (ExhibitorTable)mTable;
	}

	protected ExhibitorDataSource getDataSource()
	{
		// The data source is built from mUrn on the first call. If mUrn changes later, the cached
		// source is not rebuilt.
		if (mDataSource == null)
			mDataSource = ExhibitorDataSource.create(this, mUrn, this);
		return (ExhibitorDataSource)mDataSource;
	}

	protected ExhibitorAdapter getExpListAdapter()
	{
		if (mExpListAdapter == null)
			mExpListAdapter = new ExhibitorAdapter(this, getDataSource());
		return (ExhibitorAdapter)mExpListAdapter;
	}

	@Override
	protected boolean ShowFilters() {
		// The one-element arrays act as out-parameters for the parser. For example, type
		// "exhibitors" with activity "id" hides the filters. If parsing fails, the method falls
		// through to true.
		String sURN = mUrn;
		String[]type = new String[1];
		String[]activity = new String[1];
		ArrayList<String> param_val_list = new ArrayList<String>();

		// If we are "exhibitor/id" url we don't show filtering
		if (EPUtility.ParseURNForTypeAndActivity(sURN, type, activity, param_val_list))
			if (type[0].equals("exhibitors") && activity[0].equals("id"))
				return false;
		
		return true;
	}

	@Override
	protected boolean showFullSearch() {
		// Full search is shown or hidden by the same URN rule as the filters.
		return ShowFilters();
	}

	@Override
	public List<FilterItem> setupMyFilters(){
		ArrayList<FilterItem> myFilters = new ArrayList<FilterItem>();
		
		myFilters.add(new FilterItem("like", EPLocal.getString(556), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
		myFilters.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));
		
		return myFilters;
	}
	
	@Override
	protected String getTableName() {
		return "exhibitors";
	}

	@Override
	public List<FilterItem> setupPrimaryFilters() {
		// Returns null, not an empty list. setupMenuFilters does the same.
		return null;
	}

	@Override
	public boolean isPrefilterBarHidden() {
		return true;
	}

	@Override
	public List<FilterItem> setupMenuFilters() {
		return null;
	}
}
