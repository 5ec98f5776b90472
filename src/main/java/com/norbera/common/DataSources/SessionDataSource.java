/*
 * Base agenda data source: every position maps to the "agenda" table, and selectors come from a
 * private AgendaSelectorSet or the table's global set. ResetDataBasedOnUrn reads the URN's type,
 * activity and queries and sets the matching restriction: all categories, an explicit id list, the
 * user's schedule or credits, or a URN-encoded filter. SetShowSubsessions then decides from
 * id-list mode and filtersActive whether the parent selector is added or cleared.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.SelectorSet;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class SessionDataSource extends EPFilterDataSource {
    private AgendaSelectorSet selectorSet;
    private boolean bIdList;

    protected SessionDataSource(Context context, String urn, EPFilterDataSourceInterface filterDataSourceInterface) {
        super(context, urn, filterDataSourceInterface);
        bIdList = false;
        selectorSet = new AgendaSelectorSet();
    }

    public static SessionDataSource create(Context context, String urn, EPFilterDataSourceInterface filterDataSourceInterface) {
        SessionDataSource dataSource = new SessionDataSource(context, urn, filterDataSourceInterface);
        dataSource.init();
        return dataSource;
    }

    public SelectorSet getSelectorSet() {
        // The override flag picks the private set; otherwise selectors are changed on the shared
        // global set of table 0.
        if (bUseOverrideSelectorSet) {
            return selectorSet;
        }
        else {
            return getTable(0).getGlobalSelectorSet();
        }
    }

    /**
     * Id-list mode and the no-filter case both clear the parent selector, and only active filters
     * add an empty parent value.
     */
    public void SetShowSubsessions() {
        if (bIdList) {
            getSelectorSet().Clear("parent");
        }
        else if (filtersActive()) {
            getSelectorSet().Add("parent", "");
        }
        else {
            getSelectorSet().Clear("parent");
        }
    }

    public void ResetDataBasedOnUrn() {
        String tempString;
        String[] types = new String[1];
        String[] activities = new String[1];
        ArrayList<String> queries = new ArrayList<>();
        // Only agenda URNs are handled, each through its own branch; a URN that fails to parse
        // leaves everything unchanged.
        if (EPUtility.ParseURNForTypeAndActivity(mUrn, types, activities, queries)) {
            if (types[0].equals("agenda") && activities[0].equals("day") && queries.size() > 0) {
                tempString = queries.get(0);
                if (tempString.length() > 0) {
                    // A day URN whose first query is "all" removes the category restriction.
                    if (tempString.equals("all")) {
                        getSelectorSet().Clear("categoryid");
                    }
                }
            }
            else if (types[0].equals("agenda") && activities[0].equals("id") && queries.size() > 0) {
                // An id URN turns each query into a where-in id and switches to the private
                // selector set.
                bIdList = true;
                bUseOverrideSelectorSet = true;
                mWhereInList.clear();
                for (int x = 0; x < queries.size(); x++) {
                    String id = queries.get(x);
                    mWhereInList.add(id);
                }
            }
            else if (types[0].equals("agenda") && activities[0].equals("schedule")) {
                ArrayList<String> scheduledList = new ArrayList<>();
                App.data().getUserProfile().GetFieldArrayFromType("agenda", "schedule", scheduledList);

                // The scheduled ids replace the where-in list object itself, not just its
                // contents.
                mWhereInList = scheduledList;

                int n = mWhereInList.size();
            }
            else if (EPUtility.ParseURN(mUrn, "agenda", "credit", queries)) {
                ArrayList<String> credits = new ArrayList<>();
                // The user's credit entries for agenda become the where-in list.
                App.data().getUserProfile().GetFieldArrayFromType("agenda", "credit", credits);

                mWhereInList = credits;

                int n = mWhereInList.size();
            }
            else if (types[0].equals("agenda") && activities[0].equals("filter"))   {
                // A filter URN fills the private selector set from the URN, limited to the table's
                // filterable fields.
                bUseOverrideSelectorSet = true;
                selectorSet.initWithURN(mUrn, getTable(0).filterableFieldList());
            }
        }
    }
    
    public void clearSessions() {
        // Each inner list is emptied before the outer list is cleared.
        for (int x = 0; x < mIdListList.size(); x++) {
            mIdListList.get(x).clear();
        }
        mIdListList.clear();
    }

    protected void applyFilters()
    {
    }

    public String getTableName(int position) {
        // Every position maps to agenda, since this source shows a single table.
        return "agenda";
    }

    protected String getIdListQuery() { return null; }
}
