/*
 * Shows the agenda table as an expandable list of sessions. A lazily created SessionDataSource
 * feeds an EPExpListAdapter, and both are cached in inherited fields so the list and adapter work
 * from one source per activity. The title comes from a "title" intent extra or else from a caption
 * override. The personal filter menu is built from localized strings plus an optional credit
 * entry. Every resume rebuilds the source's rows from the URN and then makes the adapter redraw.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SessionDataSource;
import com.norbera.common.R;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Session
 */
public class SessionListActivity extends EPListActivity {


	
	/**
	 * Activity title from caption
	 * @return String
	 */ 
    @Override
    protected String getActivityTitle() {
        // The title is resolved once and cached in mTitle, so the bundle and caption lookups run
        // only while it is still null or empty.
        if (mTitle == null || mTitle.equals("")) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                mTitle = bundle.getString("title");
            }
            // The fallback applies when there are no extras, no "title" key (Bundle.getString then
            // gives null), or an empty title.
            if (mTitle == null || mTitle.equals("")) {
            	mTitle = EPUtility.CaptionOverride("EP_CAPTION_SESSIONS", EPLocal.getString(107));	
            }
        }

        return mTitle;
    }

    @Override
    protected synchronized AgendaTable getTable() {
        // The table is fetched by name on first use and cast to AgendaTable, which assumes the
        // "agenda" table is registered as that type.
        if (mTable == null) {
            mTable = App.data().getTable("agenda");
        }

        return (AgendaTable)mTable;
    }
    
    @Override
    protected synchronized SessionDataSource getDataSource() {
        // The source is built once from mUrn with this activity passed as context and as listener;
        // the synchronized getter keeps two callers from building two sources.
        if (mDataSource == null) {
            mDataSource = SessionDataSource.create(this, mUrn, this);
        }
        return (SessionDataSource)mDataSource;
    }
    

	@Override
	protected EPExpListAdapter getExpListAdapter() {
		
        // The adapter is bound to getDataSource(), so creating the adapter also creates the data
        // source if it does not exist yet.
        if (mExpListAdapter == null) {
            mExpListAdapter = new EPExpListAdapter(this, getDataSource()); 
        }
        return mExpListAdapter;
	}
	
    
	/**
	 * Get the primary level filter values
	 * @return 	ArrayList of FilterItems
	 */
    public List<FilterItem> setupPrimaryFilters() {
    	List<FilterItem> option = new ArrayList<FilterItem>();
    
    	return null;
    }
    
    /**
	 * Get the secondary level filter values
	 * @return 	ArrayList of FilterItems
	 */
    public List<FilterItem> setupMyFilters() {
    	List<FilterItem> option = new ArrayList<FilterItem>();
        
    	option.add(new FilterItem("like", EPLocal.getString(556), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY ));
    	option.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY ));
    	option.add(new FilterItem("schedule", EPLocal.getString(311), R.drawable.menu_schedule_sel, FilterItem.Type.PRIMARY ));
    	// The credit filter is added only when the define is exactly "true". Its label is string
    	// 312, a space, then the caption define; for a caption of "CME" this gives "<string 312>
    	// CME".
    	if (App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true")) {
    		String credit = EPLocal.getString(312) + " ";	
    		credit += App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
    		option.add( new FilterItem("credit", credit, R.drawable.menu_credits_sel, FilterItem.Type.PRIMARY ));
    	}
    	return option;
    }

	@Override
	public List<FilterItem> setupMenuFilters() {
		return null;
	}

	@Override
	protected String getTableName() {
		return "agenda";
	}
	
	
    @Override
    protected void onResume() {

    	// The source is reset from the URN after the inherited resume. The adapter is notified
    	// afterwards so the list shows the rebuilt rows and not the ones from before the activity
    	// was paused.
    	super.onResume();
    	//re-populate the list items for the session
    	getDataSource().ResetDataBasedOnUrn();
    	getExpListAdapter().notifyDataSetChanged();
    }
}
