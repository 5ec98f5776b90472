/*
 * Collects ids of the agenda sessions that SearchInTimeIds matches for the conference-local date
 * and current minute, turned into a 24-hour time. These ids go into the where-in list the
 * inherited tab data source filters by. Sorting is by session number then title, or the reverse
 * when the subsession ordering define is "Title". A configuration define decides whether
 * subsessions are included. An empty result is reported to the listener.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import java.util.HashMap;

public class SessionNowDataSource extends SessionTabDataSource {

    public static SessionNowDataSource create(Context context, String textFilter, EPFilterDataSourceInterface filterListener) {
        SessionNowDataSource dataSource = new SessionNowDataSource(context, textFilter, filterListener);
        dataSource.init();
        return dataSource;
    }

    protected SessionNowDataSource(Context context, String textFilter, EPFilterDataSourceInterface filterListener) {
        super(context, textFilter, filterListener);
    }

    @Override
    protected void setupPreFilters() {
        bUseWhereIn = true;
        mWhereInList.clear();
        getTable(0).clearWhereIn();
        //Create map to hold prefilters
        mPrefilterMap = new HashMap<String, String>();

        //Prefilter buttons are hidden
        mPreFilterHidden = true;

        // A fresh agenda selector set replaces any earlier override, so filters from a previous
        // setup don't carry over.
        getTable(0).clearOverrideSelectorSet();
        bUseOverrideSelectorSet = true;
        mOverrideSelectorSet[0] = new AgendaSelectorSet();
        getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);

        // Clears the parent selector on the current set before the configured choice below sets it
        // again.
        getTable(0).getCurrentSelectorSet().Clear("parent");

        String tsi = EPUtility.TsiTo24HourTime(String.valueOf(EPTime.GetMinuteOfDay(EPTime.LOC_CONF))); // 12:11, 14:05, etc.
        String workstartday = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

        //  Also need to specify primary and secondary sort order
        String primary = "sessnum";
        // With title ordering the keys swap: primary "title", secondary "sessnum".
        String secondary = "title";
        if (App.data().getDefine("EP_SUBSESSION_ORDERING").equals("Title")) {
            primary = "title";
            secondary = "sessnum";
        }
        //include subsessions only if configured, otherwise restrict to sessions without a parent
        if(App.data().getDefine("EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS").equals("true")) {
            ((AgendaTable) getTable(0)).clearSelector("parent");
        }
        else {
            ((AgendaTable) getTable(0)).AddSelector("parent","");
        }
        ((AgendaTable) getTable(0)).SearchInTimeIds(workstartday, tsi, "start", primary, secondary, mWhereInList, true);

        // An empty id list is reported to the listener through onDataEmpty.
        if(bUseWhereIn && mWhereInList.size() <= 0){
            mEpFilterDataSourceInterface.onDataEmpty();
        }
    }

    @Override
    protected boolean includeDayFilter() {
        return false;
    }
}
