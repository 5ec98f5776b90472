package com.norbera.common.Activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.norbera.common.Adapter.FilterListAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.R;
import com.norbera.common.Utils.EPLocal;

/**
 * Base class for screens whose filters live in a drawer on the end edge of the screen. onCreate
 * inflates the drawer layout, wires the Done, Back and Clear controls to onClick, and binds a
 * FilterListAdapter to the subclass's data source. getDataSource must therefore return a usable
 * source by the time onCreate runs. Drawer callbacks hide the keyboard and block focus while the
 * drawer is open. On close they reset the secondary filter and return the list to the top level.
 * showFilterBack and showFilterDone swap which header control is visible.
 */
public abstract class EPFilterDrawerActivity extends NorbeRaActivity implements EPFilterDataSource.EPFilterDataSourceInterface,
        DrawerLayout.DrawerListener, View.OnClickListener {

    protected DrawerLayout mDrawerLayout;
    protected ExpandableListView mDrawerListView;
    protected TextView mFilterTitleTv;
    protected TextView mDoneTv;
    protected TextView mBackTv;
    protected FilterListAdapter mFilterListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Descendants may take focus while the drawer is closed. onDrawerOpened blocks this and
        // onDrawerClosed restores it.
        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        mDrawerLayout.addDrawerListener(this);

        mFilterTitleTv = (TextView) mDrawerLayout.findViewById(R.id.filter_title);
        mDoneTv = (TextView) mDrawerLayout.findViewById(R.id.filter_done);
        // Done and Back use the same caption. Only one of them is visible at a time, switched by
        // showFilterBack and showFilterDone.
        mDoneTv.setText(EPLocal.getString(26));
        mDoneTv.setTextColor(App.data().defines().BANNER_COLOR);
        mDoneTv.setOnClickListener(this);
        mBackTv = (TextView) mDrawerLayout.findViewById(R.id.filter_back);
        mBackTv.setText(EPLocal.getString(26));
        mBackTv.setOnClickListener(this);
        mBackTv.setTextColor(App.data().defines().BANNER_COLOR);
        TextView clear = (TextView) mDrawerLayout.findViewById(R.id.filter_clear);
        clear.setOnClickListener(this);
        clear.setTextColor(App.data().defines().BANNER_COLOR);

        mDrawerListView = (ExpandableListView) findViewById(R.id.drawer_list_view);
        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Returning true consumes group taps, so groups never expand or collapse when
                // tapped.
                return true;
            }
        });
        mDrawerListView.setDivider(null);
        // The adapter reads its entries from the subclass's data source and also handles child
        // clicks.
        mFilterListAdapter = new FilterListAdapter(getDataSource());
        mDrawerListView.setAdapter(mFilterListAdapter);
        mDrawerListView.setOnChildClickListener(mFilterListAdapter);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides any open soft keyboard so it doesn't cover the drawer.
        imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Clearing the secondary filter and reattaching the adapter brings the drawer back to its
        // top-level list the next time it opens.
        getDataSource().setSelectedSecondaryFilter(null);
        mDrawerListView.setAdapter(mFilterListAdapter);
        mFilterListAdapter.notifyDataSetChanged();
        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void closeFilterDrawer() {
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    @Override
    public void showFilterBack() {
        mDoneTv.setVisibility(View.GONE);
        mBackTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFilterDone() {
        mDoneTv.setVisibility(View.VISIBLE);
        mBackTv.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. The activity is finished only when the drawer is
        // already closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    protected abstract EPFilterDataSource getDataSource();

    @Override
    public void onClick(View view) {
        // clicks are handled by NorbeRaActivity
        super.onClick(view);
    }
}
