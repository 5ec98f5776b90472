/*
 * Collects ids of sessions found in a short window after the current conference-local minute,
 * first the next 15 minutes and, when that finds nothing, the 30 minutes after it. The ids fill
 * the where-in list the inherited tab data source filters by. Defines decide whether subsessions
 * are shown and whether ordering is by title, and both are passed to the agenda search. The
 * listener is told when no session is found.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import java.util.HashMap;

public class SessionUpcomingDataSource extends SessionTabDataSource{

    public static SessionUpcomingDataSource create(Context context, String textFilter, EPFilterDataSourceInterface filterListener) {
        SessionUpcomingDataSource dataSource = new SessionUpcomingDataSource(context, textFilter, filterListener);
        dataSource.init();
        return dataSource;
    }

    protected SessionUpcomingDataSource(Context context, String textFilter, EPFilterDataSourceInterface filterListener) {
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

        AgendaTable at = ((AgendaTable) App.data().getTable("agenda"));

        //get all meetings for start from now to 15 minutes
        final String day = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
        // The current minute of the day sets the first window. At minute 600 the search covers 600
        // to 615, each converted to a 24-hour time.
        final int tsi = Integer.valueOf(EPTime.GetMinuteOfDay(EPTime.LOC_CONF));
        String start = EPUtility.TsiTo24HourTime(tsi);
        String stop = EPUtility.TsiTo24HourTime(tsi + 15);
        //whether subsessions are shown and how they are ordered
        boolean showSubs = App.data().getDefine("EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS").equals("true");
        boolean bTitleOrdering = App.data().getDefine("EP_SUBSESSION_ORDERING").equals("Title");

        // Matching ids are added to mWhereInList, which was cleared above, so its size shows
        // whether this window found anything.
        at.SearchTimeFromIdsExcludeSubMatchingParentStart(day, start, stop, showSubs, bTitleOrdering, mWhereInList, true);

        //if empty, search from 15 to 45 minutes from now
        if (mWhereInList.size() == 0) {
            // The fallback window runs from 15 to 45 minutes ahead; at minute 600 that is 615 to
            // 645.
            start = EPUtility.TsiTo24HourTime(tsi + 15);
            stop = EPUtility.TsiTo24HourTime(tsi + 15 + 30);
            at.SearchTimeFromIdsExcludeSubMatchingParentStart(day, start, stop, showSubs, bTitleOrdering, mWhereInList, true);
        }

        // An id list still empty after both windows is reported to the listener through
        // onDataEmpty.
        if(bUseWhereIn && mWhereInList.size() <= 0){
            mEpFilterDataSourceInterface.onDataEmpty();
        }
    }

    @Override
    protected boolean includeDayFilter() {
        return false;
    }
}
