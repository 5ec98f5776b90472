/*
 * Limits agenda sessions to a day and a start-to-stop time range, and optionally to a set of
 * categories, by filling mWhereInList through AgendaTable.SearchTimeIds. setupPreFilters swaps in
 * a fresh override selector set, sets the parent and categoryid selectors for the query, runs the
 * time search, and then clears categoryid again. Pre-filters are marked hidden, and settings are
 * not stored.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;

import java.util.HashMap;

public class SessionDayTimeDataSource extends SessionTabDataSource {
    private String mDay;
    private String mStart;
    private String mStop;
    private String[] mCategoryList;

    protected SessionDayTimeDataSource(Context context, String urn, EPFilterDataSourceInterface filterDataSourceInterface, String day, String[] categoryList, String start, String stop) {
        super(context, urn, filterDataSourceInterface);
        mDay = "";
        mStart = "";
        mStop = "";
        mDay = day;
        mCategoryList = categoryList;
        mStart = start;
        mStop = stop;
    }

    public static SessionDayTimeDataSource create(Context context, String urn, EPFilterDataSourceInterface filterDataSourceInterface, String day, String[] categoryList, String start, String stop) {
        SessionDayTimeDataSource dataSource = new SessionDayTimeDataSource(context, urn, filterDataSourceInterface, day, categoryList, start, stop);
        dataSource.init();
        return dataSource;
    }

    protected void setupPreFilters() {
        // Starts from an empty where-in list, which SearchTimeIds then fills, and removes any
        // earlier where-in restriction on the table.
        bUseWhereIn = true;
        mWhereInList.clear();
        getTable(0).clearWhereIn();

        mPrefilterMap = new HashMap<>();

        mPreFilterHidden = true;

        getTable(0).clearOverrideSelectorSet();
        bStoreSettings = false;
        bUseOverrideSelectorSet = true;
        // A new AgendaSelectorSet in slot 0 of the override array, so selectors from an earlier
        // setup are not carried over.
        mOverrideSelectorSet[0] = new AgendaSelectorSet();
        getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
        AgendaTable table = (AgendaTable) App.data().getTable("agenda");

        FilterItem activeFilter = getActivePrimaryFilter();

        // With an active primary filter the parent selector is removed; otherwise parent is set to
        // an empty value.
        if (activeFilter != null) {
            table.clearSelector("parent");
        }
        else {
            table.AddSelector("parent", "");
        }
        String categoryFilter = "";
        String categoryid = table.getCurrentSelectorSet().GetValue("categoryid");
        // Category ids are joined with ";", so ["12", "15"] gives "12;15". The joined value is
        // added only when no categoryid selector is set yet. When the first entry is null and no
        // selector exists, the selector is cleared.
        if (mCategoryList != null) {
            if (mCategoryList[0] != null) {
                for (int n = 0; n < mCategoryList.length; n++) {
                    if (n != 0) {
                        categoryFilter = categoryFilter + ";";
                    }
                    categoryFilter = categoryFilter + mCategoryList[n];
                }
                if (categoryid.length() == 0) {
                    table.AddSelector("categoryid", categoryFilter);
                }
            }
            if (categoryFilter.length() == 0 && categoryid.length() == 0) {
                table.clearSelector("categoryid");
            }
        }

        String firstOrderBy = "sessnum";
        String secondOrderBy = "title";
        if (App.data().getDefine("EP_SESSION_ORDERING").equals("Title")) {
            firstOrderBy = "title";
            secondOrderBy = "sessnum";
        }
        // Fills mWhereInList with the ids for this day and time range, ordered by start and then
        // by the two session-ordering fields.
        table.SearchTimeIds(mDay, mStart, mStop, "start", firstOrderBy, secondOrderBy, mWhereInList, true);

        // The categoryid selector is removed from the shared agenda table once the ids are
        // collected, even if it was set before this call.
        table.clearSelector("categoryid");
        int x = mWhereInList.size();
    }

    /**
     * Always true, so the pre-filters set up here stay hidden.
     */
    public boolean preFiltersHidden() { return true; }
}
