package com.norbera.common.Activity;

import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.DataSources.FilterItem;

import java.util.List;

/**
 * Satisfies the abstract filter-drawer contract with empty behaviour: it supplies no data source
 * and no filter lists, and its data and filter callbacks do nothing.
 */
public class CalendarActivity extends EPFilterDrawerActivity {

    @Override
    protected EPFilterDataSource getDataSource() {
        return null;
    }

    @Override
    public void onDataUpdate() {

    }

    @Override
    public void onDataEmpty() {

    }

    @Override
    public void onFilterMenuClick(String id) {

    }

    @Override
    public List<FilterItem> setupMenuFilters() {
        return null;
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
    public void clearAllFilters() {

    }
}
