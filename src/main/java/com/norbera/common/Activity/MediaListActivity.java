/*
 * Shows a searchable media list on top of the shared list activity. The title comes from intent
 * extras or localized captions. The data source is created lazily from the activity's URN and
 * supplies the table name, and the adapter wraps that same data source. Search text filters the
 * media table into an id list, which is handed to the data source before the list is refreshed.
 * Only the "my" filters list has entries (like and note); the menu and primary filter lists are
 * null.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.Adapter.MediaAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.MediaDataSource;
import com.norbera.common.R;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

public class MediaListActivity extends  EPListActivity 
{
	private static final String TAG = "MediaListActivity"; 

	@Override  
	protected String getActivityTitle()
	{
		// The title is resolved once and cached in mTitle. Intent extras win, then the caption
		// override, then localized string 59, so later calls skip the lookup.
		if ( mTitle == null || mTitle.equals(""))
		{
			Bundle extras = getIntent().getExtras();
			
			if ( extras != null )
				mTitle = extras.getString("title");

			if ( mTitle == null || mTitle.equals("") )
				mTitle = EPUtility.CaptionOverride("EP_CAPTION_MEDIA", EPLocal.getString(59));

			// Falls back to the plain localized string when the override itself yields null or
			// empty.
			if ( mTitle == null || mTitle.equals("") )
				mTitle = EPLocal.getString(59);
		}
		return mTitle;
	}
    
	@Override  
	protected MediaTable getTable()
    {      
		// An empty table name from the data source means there is no table, and null is returned.
		if ( getTableName().equals("") )
			return null;

		return (MediaTable)App.data().getTable(getTableName());
    }
	
	@Override
	protected String getTableName()
	{
		// Uses the data source's table at index 0, so this call creates the data source if it does
		// not exist yet.
		return getDataSource().getTableName(0); 
	}

	@Override
	protected MediaDataSource getDataSource()
	{
    	// Created lazily and cached in the shared mDataSource field, so the adapter and the table
    	// lookup reuse one instance.
    	if ( mDataSource == null )
    	{
        	mDataSource = MediaDataSource.create(this, mUrn, this);
    	}
    	return (MediaDataSource)mDataSource;
	}

	@Override
	protected MediaAdapter getExpListAdapter()
	{
		if ( mExpListAdapter == null )
		{
			mExpListAdapter = new MediaAdapter(this, getDataSource());
		}
		return (MediaAdapter)mExpListAdapter;
	}

	@Override
	public void autoSearchResults(String theText)
	{
		// The where-in query is set, matching ids are read with the name and starttime columns,
		// and the query is cleared again so it does not affect later reads of the same table.
		getTable().SetWhereInQuery(theText);
		
		ArrayList<String> idList = new ArrayList<String>(); 
		getTable().GetIdListCollateUnicode("name", "starttime", idList);
		getTable().ClearWhereInQuery();

		getDataSource().setSearchResults(idList);
		
		updateList();    
	}

	@Override
	public void onDataEmpty() 
	{
		ShowDialog(EPLocal.getString(235), 
				   EPLocal.getString(236), false);
	}

	@Override
	public boolean isActionBarHidden() 
	{
		// A data source using a selector set always hides the action bar; otherwise the base class
		// decides.
		if ( getDataSource().useSelectorSet() )
		{
			return true;
		}
		return super.isActionBarHidden();
	}

	@Override
	public List<FilterItem> setupMenuFilters() 
	{
		return null;
	}

	@Override
	public List<FilterItem> setupPrimaryFilters() 
	{
		return null;
	}

	@Override
	protected boolean showFullSearch() { return true; }
	
	@Override
	public List<FilterItem> setupMyFilters() 
	{
		ArrayList<FilterItem> list = new ArrayList<FilterItem>();
		list.add(new FilterItem("like", EPLocal.getString(556), R.drawable.menu_star_sel,
				FilterItem.Type.PRIMARY));
		list.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, 
				FilterItem.Type.PRIMARY));
		return list;
	}
}
