/*
 * Lists the user's credits with a credit adapter over a lazily created credit data source. The
 * table and its name come from the data source's first table. The filter drawer is closed and
 * locked because this screen has no filters. The action bar serves only as a login prompt: it
 * shows for logged-out users and opens the login page when tapped.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norbera.common.Adapter.CreditAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.CreditDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.List;

/**
 * Credit List Activity
 */
public class CreditListActivity extends EPListActivity {
    private static final String TAG = "CreditListActivity";

    @Override
    protected String getActivityTitle()
    {
        // The result is cached in mTitle. The intent's "title" extra is used first, then the
        // caption override with "Credits" as its default.
        if (mTitle == null || mTitle.equals(""))
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                mTitle = extras.getString("title");
            }

            if (mTitle == null || mTitle.equals(""))
            {
                mTitle = EPUtility.CaptionOverride("EP_CREDIT_TRACKING_CAPTION", "Credits");
            }
        }

        return mTitle;
    }

    @Override
    protected EPTable getTable() {
        // Index 0 means only the data source's first table backs this list.
        return getDataSource().getTable(0);
    }
    @Override
    protected String getTableName()
    {
        return getDataSource().getTableName(0);
    }

    /**
     * Synchronized lazy creation: one adapter is built around the data source and reused. The cast
     * assumes mExpListAdapter is only ever set here.
     */
    @Override
    protected synchronized CreditAdapter getExpListAdapter()
    {
        if (mExpListAdapter == null)
        {
            mExpListAdapter = new CreditAdapter(this, getDataSource());
        }

        return (CreditAdapter) mExpListAdapter;
    }

    @Override
    protected synchronized CreditDataSource getDataSource() {
        if (mDataSource == null) {
            mDataSource = CreditDataSource.create(this, mUrn, this);
        }

        return (CreditDataSource) mDataSource;
    }

    @Override
    public boolean isActionBarHidden() {
        // Hidden only when the bar exists and the user is logged in, so a logged-out user always
        // sees the login prompt bar.
        return mActionBar != null && App.data().getUserProfile().IsLoggedIn();
    }
    @Override
    public String getActionBarCenterText() {
        return EPLocal.getString(136);
    }

    @Override
    public void onActionBarClick() {
        // A tap by a logged-in user does nothing.
        if (!App.data().getUserProfile().IsLoggedIn())  {
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
        }
    }

    @Override
    protected void updateFilterButton() {
        // credit list does not show filters
        closeFilterDrawer();
        // Locking closed also stops the drawer from being swiped open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void onPause() {
        // The data source is told about the pause before the base class pauses.
        getDataSource().onPause();
        super.onPause();
    }

    @Override
    public String getActionBarText() {
        return "";
    }

    @Override
    public String getActionBarTitleText() {
        return "";
    }

    @Override
    public String getActionBarIcon() {
        return "button_login_xml";
    }

    @Override
    public int getActionBarHeight() {
        return 50;
    }

    @Override
    public List<FilterItem> setupPrimaryFilters() {
        return null;
    }

    @Override
    public List<FilterItem> setupMyFilters() {
        return null;
    }

    @Override
    public List<FilterItem> setupMenuFilters() {
        return null;
    }
}
