/*
 * Lists the sessions happening now. It reuses the tabbed session list but swaps in a
 * SessionNowDataSource, a fixed title and its own empty-result dialog. Its primary filter list is
 * empty, which replaces the parent's now/future/on-demand entries, and full search is turned off.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SessionNowDataSource;
import com.norbera.common.DataSources.SessionTabDataSource;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * Now list of presentation for the NorbeRa app
 *
 */
public class SessionNowListActivity extends SessionTabListActivity {
    
    private static final String TAG = "SessionNowListActivity";

    /**
     * Construct the Activity.
     *
     * @param bundle saved state
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }


    /**
     * Activity Title
     *
     * @return string
     */
    @Override
    protected String getActivityTitle() {
        return "What's happening now?";
    }


    @Override
    public void onDataEmpty() {
        // The dialog has an empty title, and only the localized body text tells the user that
        // nothing is running.
        ShowDialog("", EPLocal.getString(510), true);

    }


    public List<FilterItem> setupPrimaryFilters() {
        // An empty list, not null, is returned, so no primary filters are offered here.
        List<FilterItem> option = new ArrayList<FilterItem>();
        return option;
    }


    @Override
    protected SessionTabDataSource getDataSource() {
        // The source is created lazily, like the parent's, but as a SessionNowDataSource. Unlike
        // the parent's getter, this override is not synchronized.
        if (mDataSource == null) {
            mDataSource = SessionNowDataSource.create(this, mUrn, this);
        }
        return (SessionNowDataSource)mDataSource;
    }
    

    /**
     * @return boolean
     */
    @Override
    protected boolean showFullSearch() {
        return false;
    }
}
