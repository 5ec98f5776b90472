/*
 * Session tab list limited to one day, a time window and optional categories, all read from intent
 * extras before the base onCreate runs and passed to SessionDayTimeDataSource. The search bar is
 * hidden and filters are turned off. Instead, the prefilter bar stays visible and shows a summary
 * of the day, the window and the categories.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.DataSources.SessionDayTimeDataSource;
import com.norbera.common.Utils.EPUtility;

public class SessionDayTimeListActivity extends SessionTabListActivity {

    private String mDay = "";
    private String mStart = "";
    private String mStop = "";
    private String[] mCategoryList;

    // constructor
    public SessionDayTimeListActivity () {
        // nothing
    }

    // this follows the SessionListActivity
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Keys are "day", "categoryList", "tsi" for the start time and "tei" for the end time;
        // with no bundle the fields keep their empty defaults and a null category list.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDay = bundle.getString("day");
            mCategoryList = bundle.getStringArray("categoryList");
            mStart = bundle.getString("tsi");
            mStop = bundle.getString("tei");
        }

        super.onCreate(savedInstanceState);
    }

    // and data source for this
    @Override
    protected SessionDayTimeDataSource getDataSource()
    {
        if ( mDataSource == null )
            mDataSource = SessionDayTimeDataSource.create(this,
                    mUrn,
                    this,
                    mDay,
                    mCategoryList,
                    mStart,
                    mStop);
        return( (SessionDayTimeDataSource) mDataSource );
    }


    // no search bar
    @Override
    protected void setSearchBar() {
        if ( mSearchBar != null )
            mSearchBar.hide();
    }

    @Override
    public String getPrefilterBarText() {
        String str = EPUtility.ConvertDateToDayOfWeekPlusShortDate(mDay);
        // The time range is appended only when it is not the whole day, 00:00:00 to 23:59:59.
        // Example: start 09:00:00, end 10:30:00 and categories {"Keynote", "Panel"} give the day
        // text, then " | " with the two localized times joined by "-", then " | Keynote, Panel".
        if ( !mStart.equals("00:00:00") || !mStop.equals("23:59:59") ) {
            str = str + " | ";
            str = str + EPUtility.GetLocalizedTime2(mStart);
            str = str + "-";
            str = str + EPUtility.GetLocalizedTime2(mStop);
        }
        if ( mCategoryList != null && mCategoryList.length > 0 ) {
            String categories = "";
            for ( int i = 0; i < mCategoryList.length; i++ ) {
                if ( i > 0 )
                    categories = categories + ", ";
                categories = categories + mCategoryList[i];
            }
            // A list whose only entry is an empty string adds no separator or text.
            if ( !categories.isEmpty() ) {
                str = str + " | ";
                str = str + categories;
            }
        }
        return( str );
    }

    // and show the filter header
    @Override
    public boolean isPrefilterBarHidden() { return false; }

    @Override
    protected boolean ShowFilters() {
        return false;
    }
}
