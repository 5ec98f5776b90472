/*
 * Lists history entries in an expandable list whose adapter and data source are both created
 * lazily and cached in inherited fields. It offers two primary filters, liked items and items with
 * notes. FavoriteListActivity extends this screen, swapping in its own data source and title while
 * keeping this adapter.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.Adapter.HistoryAdapter;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.HistoryDataSource;
import com.norbera.common.R;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

public class HistoryListActivity extends EPListActivity {

    @Override
    protected String getActivityTitle() {

        // if have Title passed into us via Intent, use it
        if( mTitle == null || mTitle.equals( "" )) {
            Bundle bundle = getIntent().getExtras();
            if( bundle != null )
                mTitle = bundle.getString( "title" );

            // else use the localized default
            if( mTitle == null || mTitle.equals( "" ))
                mTitle = EPLocal.getString(289);
        }
        return mTitle;
    }

    @Override
    protected HistoryAdapter getExpListAdapter() {
        // The adapter is built from getDataSource(), so the data source always exists before the
        // adapter first uses it.
        if(mExpListAdapter == null)
            mExpListAdapter = new HistoryAdapter(this, getDataSource());
        return (HistoryAdapter)mExpListAdapter;
    }

    @Override
    protected HistoryDataSource getDataSource() {
        if(mDataSource == null)
            mDataSource = HistoryDataSource.create(this, mUrn, this);
        return (HistoryDataSource)mDataSource;
    }

    @Override
    public List<FilterItem> setupMyFilters() {
        // Both filters are PRIMARY items keyed "like" and "note", each with its own label and
        // selected-state icon.
        final ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
        filterItems.add(new FilterItem("like", EPLocal.getString(556), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
        filterItems.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));

        return filterItems;
    }

    @Override
    protected EPTable getTable() {
        return null;
    }

    @Override
    protected String getTableName() {
        return "";
    }

    /**
     * Filters come only from setupMyFilters; the menu and primary lists are left null.
     */
    @Override
    public List<FilterItem> setupMenuFilters() {
        return null;
    }

    @Override
    public List<FilterItem> setupPrimaryFilters() {
        return null;
    }
}
