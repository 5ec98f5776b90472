/*
 * A filter data source for a day schedule with one filter group and empty data hooks: no table
 * name, an empty id query, and no filter restoring or applying. Its only behaviour is routing
 * filter clicks. Menu items go to the shared filter callback, and primary items go to the
 * day-schedule callback before the drawer closes.
 */
package com.norbera.common.DataSources;

import android.content.Context;

public class DayScheduleDataSource extends EPFilterDataSource {

    private static final String TAG = "DayScheduleDataSource";


    protected DayScheduleDataSourceInterface mDayScheduleDataSourceInterface;

    public interface DayScheduleDataSourceInterface{
        void onFilterItem(FilterItem filterItem);
    }

    /**
     * The constructor is public and is not followed by an init call, so callers decide when to
     * initialise.
     */
    public DayScheduleDataSource(Context context, String title, EPFilterDataSourceInterface mEpFilterDataSourceInterface, DayScheduleDataSourceInterface dayScheduleDataSourceInterface)
    {
        super(context, title, mEpFilterDataSourceInterface);
        mDayScheduleDataSourceInterface = dayScheduleDataSourceInterface;
    }

    @Override
    public int getNumFilterGroups() {
        return 1;
    }

    @Override
    public String getTableName(int group) {
        return "";
    }

    @Override
    protected void restoreFilters(){

    }

    @Override
    public void applyPreFilters(){

    }

    @Override
    protected void applyFilters(){

    }

    @Override
    protected String getIdListQuery(){
        return "";
    }

    @Override
    public void onFilterClick(int groupPosition, int childPosition) {
        FilterItem fi = getFilterItem(groupPosition, childPosition);

        // Disabled items and items of other types do nothing. Primary clicks need both callbacks
        // to be non-null, while menu clicks check only the filter callback.
        if (!fi.bEnabled) return;

        if (fi.mType == FilterItem.Type.MENU) {
            if (mEpFilterDataSourceInterface != null)
                mEpFilterDataSourceInterface.onFilterMenuClick(fi.mId);
        }
        else if (fi.mType == FilterItem.Type.PRIMARY) {
            mDayScheduleDataSourceInterface.onFilterItem(fi);
            mEpFilterDataSourceInterface.closeFilterDrawer();
        }
    }


}
