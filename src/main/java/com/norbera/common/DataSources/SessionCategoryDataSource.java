/*
 * Groups agenda sessions into one id list per distinct, non-empty date under the current
 * selectors, optionally limited to a where-in id list. buildIdList reads the distinct dates, then
 * sets each date as a selector and fetches that date's ordered session ids, so mIdListList index i
 * matches mDateArray index i. init stores the category before building the filters and lists.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;

import java.util.ArrayList;

public class SessionCategoryDataSource extends SessionDataSource {

    private ArrayList<String> mDateArray;
    private String mCategory;

    protected SessionCategoryDataSource(Context context, String urn, EPFilterDataSourceInterface filterDataSourceInterface) {
        super(context, urn, filterDataSourceInterface);
        mDateArray = new ArrayList<>();
        mCategory = "";
    }

    public static SessionCategoryDataSource create(Context context, String urn, EPFilterDataSource.EPFilterDataSourceInterface filterDataSourceInterface, String category) {
        SessionCategoryDataSource dataSource = new SessionCategoryDataSource(context, urn, filterDataSourceInterface);
        dataSource.init(category);
        return dataSource;
    }

    public void init(String category) {
        // The category must be stored before applyFilters and buildIdList run, since both follow
        // in this order.
        mCategory = category;
        applyFilters();
        buildIdList();
    }


    public void buildIdList() {
        // Clears any earlier date selector so the distinct-date query is not limited to one date.
        getSelectorSet().Clear("date");

        // With filtersActive false, this always clears the parent selector unless the source is in
        // id-list mode, where it is cleared too.
        SetShowSubsessions();

        mIdListList.clear();

        // A non-empty where-in list drops the parent selector and limits table 0 to those ids.
        if (mWhereInList.size() > 0) {
            getSelectorSet().Clear("parent");
            getTable(0).setWhereIn(mWhereInList);
        }

        getTable(0).ClearCachedResults();
        ArrayList<String> distinctDateArray = getTable(0).getValueListFromCurrentSelectors("date");

        mDateArray = new ArrayList<>();
        for (int n = 0; n < distinctDateArray.size(); n++) {
            // Null and empty dates are skipped, so no section is built for undated sessions.
            if (distinctDateArray.get(n) != null && !distinctDateArray.get(n).equals("")) {
                mDateArray.add(distinctDateArray.get(n));
            }
        }

        int idListList = 0;
        for (int i = 0; i < mDateArray.size(); i++) {
            getTable(0).clearTableData();
            getSelectorSet().Add("date", mDateArray.get(i));
            String orderFirst = "sessnum";
            String orderSecond = "title";
            // Sessions sort by start, then by session number and title, with the last two swapped
            // when EP_SESSION_ORDERING is "Title".
            if (App.data().getDefine("EP_SESSION_ORDERING").equals("Title")) {
                orderFirst = "title";
                orderSecond = "sessnum";
            }
            ArrayList<String> idList = getTable(0).GetIdListBlankLast("start", orderFirst, orderSecond);

            mIdListList.add(new ArrayList<String>());
            for (int n = 0; n < idList.size(); n++) {
                mIdListList.get(idListList).add(idList.get(n));
            }
            idListList++;
        }
    }

    /**
     * Always false, which makes SetShowSubsessions clear the parent selector.
     */
    public boolean filtersActive() {
        return false;
    }


}
