/*
 * Lists the upcoming sessions within the tabbed session list. It uses a SessionUpcomingDataSource
 * and a localized title, and an empty result shows a dialog with an empty title. The primary
 * filter list is empty and full search is turned off.
 */
package com.norbera.common.Activity;

import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SessionTabDataSource;
import com.norbera.common.DataSources.SessionUpcomingDataSource;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * Upcoming list of presentations for the NorbeRa app
 *
 */
public class SessionUpcomingListActivity extends SessionTabListActivity {
    
    /**
     * Access title
     *
     * @return String
     */
    @Override
    protected String getActivityTitle() {
        return EPLocal.getString(541);    
    }

    @Override
    public void onDataEmpty() {
        ShowDialog("", EPLocal.getString(509), true);
    }

    
    @Override
    public List<FilterItem> setupPrimaryFilters() {
        // A new empty list replaces the parent's now/future/on-demand filters.
        return new ArrayList<FilterItem>();
    }

    
    /**
     * @return SessionUpcomingDataSource 
     */
    @Override
    protected SessionTabDataSource getDataSource() {
        // The source is created lazily as a SessionUpcomingDataSource; unlike the parent's getter,
        // this override is not synchronized.
        if (mDataSource == null) {
            mDataSource = SessionUpcomingDataSource.create(this, mUrn, this);
        }
        return (SessionUpcomingDataSource)mDataSource;
    }
    
    /**
     * @return boolean
     */
    @Override
    protected boolean showFullSearch() {
        return false;
    }
    
}
