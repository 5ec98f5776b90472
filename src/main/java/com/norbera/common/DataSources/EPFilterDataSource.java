/*
 * Keeps the filter state of a list data source: groups of FilterItem, the selectors and extra id
 * restrictions they put on the first table, and the per-table user profile entries that save them.
 * initFilters builds mFilterItems once from the interface callbacks and the table's filter URN,
 * then marks items active from saved profile entries; restoreFilters and applyFilters replay that
 * saved state onto the table before a list is built. Clicks are routed by item type: PRIMARY items
 * rebuild an additional where-in id list, SECONDARY items open a drill-down of META items (one per
 * distinct field value), and META items add or remove values in the matching selector. Once
 * applyPreFilters sees a non-empty mPrefilterMap, bStoreSettings is false, and nothing in this
 * class saves or restores filter settings from then on. Interface callbacks tell the host UI to
 * refresh, close the drawer, or switch between Done and Back.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.R;
import com.norbera.common.SelectorSet;
import com.norbera.common.SelectorVal;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base; subclasses get table access through EPDataSource and can override
 * GetAuxFilterIndex, excludeFieldsFromFiltering, hasCuratedList, setupSecondaryFilters and the
 * getFilteredList hooks to change which groups and id lists are used.
 */
public abstract class EPFilterDataSource extends EPDataSource {

    private final static String TAG = "EPFilterDataSource";
    /**
     * Host callbacks. Several paths (onPrimaryFilterClick, clearAllFilters, processIdList,
     * fetchIdList) call it without a null check, so data sources that reach those paths need a
     * non-null interface.
     */
    protected EPFilterDataSourceInterface mEpFilterDataSourceInterface;
    /**
     * Filter groups in display order: menu, primary, my, then secondary, each added only when its
     * setup returned non-null. If setupMenuFilters returns null, the primary group sits at index
     * 0. Null until initFilters runs.
     */
    protected List<List<FilterItem>> mFilterItems;
    /**
     * Keyed by secondary filter id. setupMetaFilters stores one list holding a single group of
     * META items for each key, built lazily the first time getNumFilterGroups opens that secondary
     * filter.
     */
    protected Map<String, List<List<FilterItem>>> mMetaFilterItems = new HashMap<>();
    /**
     * Default indexes that restoreFilters reads through the getters. initFilters does not
     * recompute them from which groups were actually added, so subclasses whose groups differ must
     * set them.
     */
    protected int primaryFilterIndex = 0;
    protected int secondaryFilterIndex = 1;
    /**
     * Example: with menu, primary and secondary groups present, initFilters sets this to 2. If no
     * secondary group is built it keeps its default of 0.
     */
    private int mSecondaryFilterIndex; //not fixed, changes based on if the concrete class included the menu and primary filters
    /**
     * Gates every read and write of saved filter settings in the user profile; applyPreFilters
     * turns it off.
     */
    protected boolean bStoreSettings = true;
    /**
     * When non-null, the drawer accessors (getNumFilterGroups, getNumFilterItems, getFilterItem)
     * serve this filter's META items instead of mFilterItems.
     */
    protected FilterItem mSelectedSecondaryFilter;
    protected boolean mPreFilterHidden = true;
    protected String mPrefilterStr = "";
    /**
     * Selector key to value pairs pushed into the selector set by applyPreFilters. Their keys also
     * hide matching secondary filters in setupSecondaryFilters.
     */
    protected HashMap<String, String> mPrefilterMap;
    /**
     * When true, an active newmsg filter that finds no ids is saved without restricting the table,
     * and the flag resets to false after that single use.
     */
    private boolean bAllowNewMsgAutoUnfilter = false;
    protected String mIgnoreSelectorField;
    /**
     * Filled by getDisabledMetafilters; setupSecondaryFilters reads it only when mPrefilterMap is
     * non-null.
     */
    protected HashMap<String, String> mDisabledMetafilters;
    protected String mSearchQuery;

    /**
     * The three setup callbacks are called once, in initFilters; returning null leaves that group
     * out and shifts the later group indexes down.
     */
    public interface EPFilterDataSourceInterface {
        public List<FilterItem> setupMenuFilters();
        public List<FilterItem> setupPrimaryFilters();
        public List<FilterItem> setupMyFilters();
        public void onFilterMenuClick(String filterId);
        public void clearAllFilters();
        public void showFilterDone();
        public void showFilterBack();
        public void onDataUpdate();
        public void onDataEmpty();
        public void closeFilterDrawer();

    }

    /**
     * Only stores the callbacks; filter groups are built later, in initFilters.
     */
    protected EPFilterDataSource(Context context, String urn, EPFilterDataSourceInterface dataSourceInterface) {
        super(context, urn);
        mEpFilterDataSourceInterface = dataSourceInterface;
    }

    protected int GetPrimaryFilterIndex()
    {
        return primaryFilterIndex;
    }

    protected int GetSecondaryFilterIndex()
    {
        return secondaryFilterIndex;
    }

    /**
     * Filters are restored before the parent's resume runs, so the table's selectors and where-in
     * lists are already in place when it does.
     */
    public void onResume() {
        restoreFilters();
        super.onResume();
    }

    public void init() {
        super.init();
    }

    /**
     * Replays saved filters onto table 0. Both where-in lists are cleared first, so re-applying
     * active primaries starts from an unrestricted table. The aux group and the primary group are
     * then replayed through processPrimaryFilters for every active item, whatever its type, and
     * saved secondary values are copied into the selector set.
     */
    protected void restoreFilters() {
        if(getTable(0) != null ) {
            getTable(0).clearAdditionalWhereIn();
            getTable(0).clearWhereIn();
        }

        // GetAuxFilterIndex returns -1 by default, which skips this block.
        int auxFilterIndex = GetAuxFilterIndex();
        if (auxFilterIndex >= 0 && mFilterItems != null && mFilterItems.size() > auxFilterIndex) {
            for (int j = 0; j < mFilterItems.get(auxFilterIndex).size(); j++) {
                FilterItem filterItem = mFilterItems.get(auxFilterIndex).get(j);
                if (filterItem.mActive) {
                    processPrimaryFilters(filterItem);
                }
            }
        }

        if (mFilterItems != null && mFilterItems.size() > GetPrimaryFilterIndex()) {
            for (int j = 0; j < mFilterItems.get(GetPrimaryFilterIndex()).size(); j++) {
                FilterItem filterItem = mFilterItems.get(GetPrimaryFilterIndex()).get(j);
                if (filterItem.mActive) {
                    processPrimaryFilters(filterItem);
                }
            }
        }

        // The secondary pass needs the table's selector set, so it runs only when table 0 exists.
        if (mFilterItems != null && mFilterItems.size() > GetSecondaryFilterIndex() && getTable(0) != null ) {
            SelectorSet currentSelectorSet = getTable(0).getCurrentSelectorSet();
            for (int j = 0; j < mFilterItems.get(GetSecondaryFilterIndex()).size(); j++) {
                FilterItem filterItem = mFilterItems.get(GetSecondaryFilterIndex()).get(j);
                String filterId = filterItem.mId;

                if (bStoreSettings) {
                    UserProfileItem userProfileItem = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", filterId);
                    // PRIMARY items are skipped here because their state is restored through
                    // processPrimaryFilters and the additional where-in, not through selectors.
                    if (userProfileItem != null && filterItem.mType != FilterItem.Type.PRIMARY) {
                        currentSelectorSet.Add(filterId, userProfileItem.GetVal());
                    }
                }
                // The day filter also has its time-of-day ranges saved under "mae" as one
                // semicolon-joined string. Each piece is added on its own: "a;b" becomes
                // Add("mae","a") and Add("mae","b").
                if (filterId.equals("day")) {
                    if (bStoreSettings) {
                        UserProfileItem userProfileItem = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", "mae");
                        if (userProfileItem != null) {
                            String maeValue = userProfileItem.GetVal();
                            String[] strArray = maeValue.split(";");
                            for (int a = 0; a < strArray.length; a++) {
                                currentSelectorSet.Add("mae", strArray[a]);
                            }
                        }
                    }

                } else if (filterId.equals("loc")) {
                    if (bStoreSettings) {
                        UserProfileItem userProfileItem = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", "locdisplay");
                        if (userProfileItem != null) {
                            ((AgendaSelectorSet) currentSelectorSet).SetLocDisplayValue(userProfileItem.GetVal());
                        }

                    }
                }
            }
        }
    }

    /**
     * Groups are built only on the first call. Later calls just refresh each item's active flag
     * from the profile.
     */
    @Override
    protected void initFilters() {
        if (mFilterItems == null) {
            mFilterItems = new ArrayList<>();

            if (mEpFilterDataSourceInterface != null){
                List<FilterItem> mEnuFilters = mEpFilterDataSourceInterface.setupMenuFilters();
                if(mEnuFilters != null) {
                    mFilterItems.add(mEnuFilters);
                }

                List<FilterItem> mainFilters = mEpFilterDataSourceInterface.setupPrimaryFilters();
                if(mainFilters != null) {
                    mFilterItems.add(mainFilters);
                }

                List<FilterItem> mMyFilters = mEpFilterDataSourceInterface.setupMyFilters();
                if(mMyFilters != null) {
                    mFilterItems.add(mMyFilters);
                }
            }

            List<FilterItem> secondaryFilters = setupSecondaryFilters();
            if(secondaryFilters != null) {
                mFilterItems.add(secondaryFilters);
                // Records where the secondary group landed so that setSecondaryFilter can find it
                // whichever earlier groups were present.
                mSecondaryFilterIndex = mFilterItems.size() - 1;
            }
        }

        // setFilterStates skips MENU items and does nothing if table 0 is missing.
        if (mFilterItems.size() > 0) {
            setFilterStates(mFilterItems, getTable(0));
        }

    }

    /**
     * Installs the override selector set, if one is in use, and merges the prefilter pairs into
     * the current selector set.
     */
    public void applyPreFilters() {
        if (bUseOverrideSelectorSet) {
            getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
        }
        SelectorSet currentSelectorSet = getTable(0).getCurrentSelectorSet();
        if(mPrefilterMap != null && mPrefilterMap.size() > 0) {
            // Nothing in this class sets the flag back to true, so it stays off for this object's
            // lifetime.
            bStoreSettings = false; // We should not store our settings if we are modifying prefilters
        }

        if (mPrefilterMap != null) {
            // Each entry goes through Add, with key and value turned to strings, so prefilters
            // join any values the selector already has.
            Iterator it = mPrefilterMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                currentSelectorSet.Add(pair.getKey().toString(), pair.getValue().toString());
            }
        }
    }

    /**
     * Skipped entirely while an override selector set is in use. Otherwise every group is walked:
     * active PRIMARY items rebuild their id list, and each SECONDARY item's saved value, if any,
     * is added to its selector.
     */
    @Override
    protected void applyFilters() {
        if(!bUseOverrideSelectorSet) {
            SelectorSet currentSelectorSet = getTable(0).getCurrentSelectorSet();

            if (mFilterItems != null) {
                for (int i = 0; i < mFilterItems.size(); i++) {
                    for (int j = 0; j < mFilterItems.get(i).size(); j++) {
                        FilterItem filterItem = mFilterItems.get(i).get(j);

                        if (filterItem.mType == FilterItem.Type.PRIMARY && filterItem.mActive) {
                            processPrimaryFilters(filterItem);
                        }

                        if (filterItem.mType == FilterItem.Type.SECONDARY) {
                            String filterId = filterItem.mId;
                            if (bStoreSettings) {
                                UserProfileItem userProfileItem = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", filterId);
                                if (userProfileItem != null) {
                                    currentSelectorSet.Add(filterId, userProfileItem.GetVal());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Collects the selectors of the URN that are marked as disabled
    protected void getDisabledMetafilters() {
        if (mUrn != null && mUrn.length() > 0) {
            // Cleared on each call, so the map reflects only the current URN.
            if (mDisabledMetafilters == null ) mDisabledMetafilters = new HashMap<>();
            mDisabledMetafilters.clear();
            SelectorSet selectorSet = new SelectorSet();
            // The URN is parsed only against the table's filterable fields, so selectors for other
            // fields never show up here.
            selectorSet.initWithURN(mUrn, getTable(0).filterableFieldList());
            for (Map.Entry<String, SelectorVal> entry : selectorSet.GetMap().entrySet()) {
                String val = entry.getValue().GetValue().toString();
                // Only a value exactly equal to this marker counts; any other value leaves the
                // selector enabled.
                if(val.equals("##DISABLE##")) {
                    mDisabledMetafilters.put(entry.getKey().toString(), val);
                }
            }
        }
    }

    /**
     * Sets table 0's search restriction before an id list is built. The query wins over the search
     * id list, and with neither the restriction is cleared. When not searching, the stored query
     * becomes "" and the search ids are emptied. While searching, msearchQuery must not be null,
     * because isEmpty is called on it next.
     */
    public void prepBuildIdList(String msearchQuery)
    {
        if(getSearching()) {
            mSearchQuery = msearchQuery;
        } else {
            mSearchQuery = "";
            if( mSearchIdList != null ) mSearchIdList.clear();
        }

        if(!mSearchQuery.isEmpty()) {
            getTable(0).SetWhereInQuery(mSearchQuery);
        } else if (mSearchIdList != null && mSearchIdList.size() > 0) {
            getTable(0).setWhereIn(mSearchIdList);
            getTable(0).ClearWhereInQuery();
        } else {
            getTable(0).clearWhereIn();
            getTable(0).ClearWhereInQuery();
        }

        // A fresh id list container and dropped cached results make the next build query the table
        // again instead of reusing old rows.
        mIdListList = new ArrayList<>();
        getTable(0).ClearCachedResults();
    }

    /**
     * Undoes prepBuildIdList's restriction so later table queries are not limited to the search
     * results.
     */
    public void finishBuildIdList()
    {
        getTable(0).clearWhereIn();
        getTable(0).ClearWhereInQuery();
    }

    /**
     * Builds the drill-down list for one secondary filter: one META item per distinct non-empty
     * field value, in ascending order. A value is marked active when it appears in the saved
     * semicolon-joined selection. Example: saved "A;C" with distinct values [A, B, C] makes A and
     * C active. The profile is read whatever bStoreSettings is, but its value is used only while
     * storing is on. The result replaces any earlier list for the same id.
     */
    protected void setupMetaFilters(FilterItem filterItem) {
        String filterId = filterItem.mId;

        ArrayList<String> privArr = null;
        UserProfileItem userProfileItem = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", filterId);
        if(bStoreSettings && userProfileItem != null) {
            String filterCombinedStr = userProfileItem.GetVal();
            if(!filterCombinedStr.isEmpty()) {
                String[] filterSplit = filterCombinedStr.split(";");
                privArr = new ArrayList(Arrays.asList(filterSplit));
            }
        }

        EPTable table = getTable(0);
        List<List<FilterItem>> group = new ArrayList<>();
        List<FilterItem> filters = new ArrayList<>();
        group.add(filters);

        // One meta filter per distinct value of the field
        ArrayList<String> groupFieldValues = table.GetDistinctValueListAsc(filterId);
        for (int z = 0; z < groupFieldValues.size(); z++) {
            String groupVal = groupFieldValues.get(z);
            if(groupVal != null && !groupVal.equals("")) {
                //Using GetFullName to unpack the field into what we want to display in the UI
                String groupField = table.GetFullNameFromFieldItem(filterId, groupVal);

                //Id is the value in the field we are using as the filter
                FilterItem item = new FilterItem(groupVal, groupField, 0, FilterItem.Type.META);

                //Check priv to see if it's active. Set to Active
                if(privArr != null && privArr.contains(groupVal)) {
                    item.mActive = true;
                }

                filters.add(item);
            }
        }

        mMetaFilterItems.put(filterId, group);
    }

    private boolean secondaryFilterShowing() {
        return mSelectedSecondaryFilter != null;
    }

    /**
     * While drilled into a secondary filter, the meta list is built on first use and its group
     * count is returned, which is 1 after setupMetaFilters. It returns 0 before initFilters.
     */
    public int getNumFilterGroups() {
        if(mFilterItems == null) return 0;

        if(secondaryFilterShowing()) {
            String secondaryFilterItemId = mSelectedSecondaryFilter.mId;
            if (mMetaFilterItems == null || !mMetaFilterItems.containsKey(secondaryFilterItemId)) {
                setupMetaFilters(mSelectedSecondaryFilter);
            }
            List<List<FilterItem>> groups = mMetaFilterItems.get(secondaryFilterItemId);
            return groups.size();
        } else {
            return mFilterItems.size();
        }
    }

    /**
     * In drill-down mode this relies on getNumFilterGroups having built the meta list first;
     * otherwise the map lookup returns null.
     */
    public int getNumFilterItems(int groupIndex) {
        if(secondaryFilterShowing()) {
            String secondaryFilterItemId = mSelectedSecondaryFilter.mId;
            List<List<FilterItem>> groups = mMetaFilterItems.get(secondaryFilterItemId);
            return groups.get(groupIndex).size();
        } else {
            return mFilterItems.get(groupIndex).size();
        }
    }

    public FilterItem getFilterItem(int groupIndex, int childIndex) {
        if(secondaryFilterShowing()) {
            String secondaryFilterItemId = mSelectedSecondaryFilter.mId;
            List<List<FilterItem>> groups = mMetaFilterItems.get(secondaryFilterItemId);
            return groups.get(groupIndex).get(childIndex);
        } else {
            return mFilterItems.get(groupIndex).get(childIndex);
        }
    }

    /**
     * Disabled items are ignored. MENU clicks go to the host. PRIMARY items toggle and become the
     * only active primary. SECONDARY items open their drill-down with counts reset. META items add
     * or remove their value from the open secondary filter's selector. Every handled type ends
     * with notifyDataUpdate.
     */
    public void onFilterClick(int groupPosition, int childPosition) {
        FilterItem filterItem = getFilterItem(groupPosition, childPosition);

        if (filterItem.bEnabled == false) {
            return; //Just return. We are not enabled
        }

        if(filterItem.mType == FilterItem.Type.MENU) {
            if(mEpFilterDataSourceInterface != null) {
                mEpFilterDataSourceInterface.onFilterMenuClick(filterItem.mId);
            }
        } else if(filterItem.mType == FilterItem.Type.PRIMARY) {
            // The toggle must happen before processing, because processPrimaryFilters branches on
            // the new mActive value.
            filterItem.toggle();
            onPrimaryFilterClick(filterItem);
            buildIdList();
        } else if (filterItem.mType == FilterItem.Type.SECONDARY) {
            setSelectedSecondaryFilter(filterItem);
            // Every META item of this filter gets mCount -1 as it is opened.
            clearFilterCounts(filterItem.mId);
        } else if (filterItem.mType == FilterItem.Type.META) {
            filterItem.toggle();
            onMetaFilterClick(filterItem);
            buildIdList();
        }

        notifyDataUpdate();
    }

    public FilterItem getSelectedSecondaryFilter() {
        return mSelectedSecondaryFilter;
    }

    /**
     * Null returns the drawer to the top-level groups and shows Done; a filter shows its META
     * items and Back.
     */
    public void setSelectedSecondaryFilter(FilterItem filterItem) {
        mSelectedSecondaryFilter = filterItem;
        if (mEpFilterDataSourceInterface != null) {
            if (filterItem == null) {
                mEpFilterDataSourceInterface.showFilterDone();
            } else {
                mEpFilterDataSourceInterface.showFilterBack();
            }
        }
    }

    /**
     * Every item with this id in every group is changed, not only the first. mFilterItems must
     * already be built by initFilters.
     */
    public void setFilterEnabled(String id, boolean enabled) {
        //have to look through all the list rather than just having a reference to the item incase it gets changed
        for(int j = 0 ; j < mFilterItems.size(); j++) {
            for(int k = 0; k < mFilterItems.get(j).size(); k++) {
                if(mFilterItems.get(j).get(k).mId.equals(id)) {
                    if(enabled) {
                        mFilterItems.get(j).get(k).enable();
                    } else {
                        mFilterItems.get(j).get(k).disable();
                    }
                }
            }
        }
    }

    /**
     * Sets each non-MENU item's mActive from whether a profile entry exists for its id. Day counts
     * as active if either "day" or "mae" is saved. The lookups always run, but the results are
     * assigned only while bStoreSettings is true, so prefiltered sources keep their in-memory
     * states.
     */
    private void setFilterStates(List<List<FilterItem>> filterItems, EPTable table) {
        if(table == null) {
            return;
        }

        String tableName = table.getTableName();

        for (int i = 0; i < filterItems.size(); i++) {
            for (int j = 0; j < filterItems.get(i).size(); j++) {
                FilterItem filterItem = filterItems.get(i).get(j);
                if (filterItem.mType != FilterItem.Type.MENU) {
                    if (filterItem.mId.equals("day")) {
                        boolean mActive = App.data().getUserProfile().ItemExists(tableName, "filter", "day") || App.data().getUserProfile().ItemExists(tableName, "filter", "mae");
                        if (bStoreSettings) {
                            filterItem.mActive = mActive;
                        }
                    } else {
                        boolean mActive = App.data().getUserProfile().ItemExists(tableName, "filter", filterItem.mId);
                        if (bStoreSettings) {
                            filterItem.mActive = mActive;
                        }

                    }
                }
            }
        }
    }

    /**
     * Builds SECONDARY items from the table's filter URN. tableHasFilterUrn fills the one-element
     * array with the URN string. The parsed values come in triples: the second element of each
     * becomes the item id, the first its label, and the third is not used. Example: [L1, f1, x,
     * L2, f2, y] gives items (f1, "L1") and (f2, "L2").
     */
    protected List<FilterItem> setupSecondaryFilters() {
        List<FilterItem> filters = new ArrayList<>();
        EPTable table = getTable(0);
        if(table == null)
            return filters;

        String tableName = table.getTableName();

        String[] allFiltersLabels = new String[1];
        if (App.data().defines().tableHasFilterUrn(tableName, allFiltersLabels)) {
            // The URN values come in groups of 3, starting with the field name and the field value
            ArrayList<String> urnValuesArray = new ArrayList<>();
            EPUtility.ParseURN(allFiltersLabels[0], "selections", tableName, urnValuesArray);

            // A count that is not a multiple of three, or zero, builds no items and logs the
            // error.
            if (((urnValuesArray.size() % 3) == 0) && urnValuesArray.size() > 0) {
                for (int i = 0; i < urnValuesArray.size(); i += 3) {
                    String fieldValue = urnValuesArray.get(i + 1);
                    String fieldName = urnValuesArray.get(i);
                    int image = R.drawable.menu_filter_sel;
                    FilterItem filterItem = new FilterItem(fieldValue, fieldName, image, FilterItem.Type.SECONDARY);

                    if(bStoreSettings) {
                        if (App.data().getUserProfile().ItemExists(tableName, "filter", filterItem.mId)) {
                            filterItem.mActive = true;
                        }
                    }

                    ///Setup Prefilters
                    if(mPrefilterMap != null) {
                        // With prefilters present, a filter is left out if a prefilter already
                        // fixes its selector or the URN disables it. mDisabledMetafilters is
                        // consulted only in this branch.
                        if((!mPrefilterMap.containsKey(filterItem.mId)) && ((mDisabledMetafilters == null) || !mDisabledMetafilters.containsKey(filterItem.mId))) {
                            filters.add(filterItem); //Only add if neither prefiltered nor disabled
                        }
                    } else {
                        filters.add(filterItem);
                    }
                }

            } else {
                LogUtil.e(TAG, "Invalid URN, incorrect number of values should be multiple of 3");
            }
        }

        // An empty result returns null, so initFilters adds no secondary group and leaves
        // mSecondaryFilterIndex unchanged.
        if(filters.size() > 0) {
            return filters;
        }

        return null;
    }

    /**
     * Primary filters are mutually exclusive. Every other primary is deactivated and its saved
     * entry removed, the additional where-in is cleared, and then the clicked item is applied on
     * its new state.
     */
    private void onPrimaryFilterClick(FilterItem filterItem) {
        clearPrimaryFilters(filterItem);
        processPrimaryFilters(filterItem);
        mEpFilterDataSourceInterface.closeFilterDrawer();
    }

    /**
     * Turns one primary filter into an id restriction on the table and saves its state. like, note
     * and schedule use the ids the user saved for that filter, msg and newmsg use message senders,
     * and credit uses entries with the privt permission. An inactive item clears the whole
     * additional where-in. Any other id does nothing here.
     */
    protected void processPrimaryFilters(FilterItem filterItem) {
        String filterId = filterItem.mId;
        String tableName = getTableName(0);
        EPTable table = getTable(0);
        ArrayList<String> privArr = new ArrayList<>();
        List<String> notPrivFilterIds = Arrays.asList(
                "like",
                "note",
                "schedule"
        );

        if (notPrivFilterIds.contains(filterId)) {
            if (filterItem.mActive) {
                // With several groups, each group's table gets its own id list, seeded from table
                // 0's saved entries and passed to getFilteredList for that group. The item is set
                // active when any group finds ids, and nothing in this branch sets it back to
                // false.
                if (getGroupCount() > 1) {
                    for (int g = 0; g < getGroupCount(); g++) {
                        String gTable = getTableName(g);
                        EPTable gT = getTable(g);
                        ArrayList<String> groupArr = new ArrayList<>();
                        App.data().getUserProfile().GetDistinctFieldArrayFromTypeAndTid(table.getTableName(), "filter", filterId, groupArr);
                        getFilteredList(gTable, filterId, groupArr);

                        if (groupArr.size() > 0) {
                            if (processIdList(groupArr, gT, filterId)) {
                                filterItem.mActive = true;
                            }
                        }
                    }
                    storeFilterState(tableName, "filter", filterItem);
                } else {

                    getFilteredList(tableName, filterId, privArr);

                    // Single group: an empty list leaves the item inactive, clears the restriction
                    // and reports empty data through processIdList.
                    filterItem.mActive = processIdList(privArr, table, filterId);
                    storeFilterState(tableName, "filter", filterItem);
                }
            } else {
                table.clearAdditionalWhereIn();
                storeFilterState(tableName, "filter", filterItem);
            }
        } else if (filterId.equals("msg")) {
            if (filterItem.mActive) {
                // Both the raw and the distinct sender lists are added to the same array, so an id
                // can appear twice.
                getFilteredList("message", "from", privArr);

                App.data().getUserProfile().GetDistinctFieldArrayFromType("message", "from", privArr);
                filterItem.mActive = processIdList(privArr, table, filterId);
                storeFilterState(tableName, "filter", filterItem);
            } else {
                table.clearAdditionalWhereIn();
                storeFilterState(tableName, "filter", filterItem);
            }
        } else if (filterId.equals("newmsg")) {
            if (filterItem.mActive) {
                // Uses the four-argument overload with the nfrom permission.
                getFilteredList("message", "from", "nfrom", privArr);

                if (bAllowNewMsgAutoUnfilter == true && privArr.size() == 0) {
                    storeFilterState(tableName, "filter", filterItem);
                    bAllowNewMsgAutoUnfilter = false;
                } else {
                    filterItem.mActive = processIdList(privArr, table, filterId);
                    storeFilterState(tableName, "filter", filterItem);
                }
            } else {
                table.clearAdditionalWhereIn();
                storeFilterState(tableName, "filter", filterItem);
            }
        } else if (filterId.equals("credit")) {
            if (filterItem.mActive) {
                getFilteredList(tableName, "credit", "privt", privArr);
                // The return value is ignored; the only state change comes from setState inside
                // processIdList.
                processIdList(privArr, table, filterId);
                storeFilterState(tableName, "filter", filterItem);
            } else {
                table.clearAdditionalWhereIn();
                storeFilterState(tableName, "filter", filterItem);
            }
        }
    }

    /**
     * Only meta items already built for this id are touched; an id with no entry is a no-op.
     */
    public void clearFilterCounts(String filterId) {
        if(mMetaFilterItems != null) {
            if(mMetaFilterItems.containsKey(filterId)) {
                for(int j = 0 ; j < mMetaFilterItems.get(filterId).size(); j++) {
                    for(int k = 0; k < mMetaFilterItems.get(filterId).get(j).size(); k++) {
                        mMetaFilterItems.get(filterId).get(j).get(k).mCount = -1;
                    }
                }
            }
        }
    }

    /**
     * Order matters here. Primary entries and the additional where-in go first, then every
     * selector, then the host's own filters, then every META, PRIMARY and SECONDARY flag together
     * with the saved entries. applyFilters then runs with no saved entries left to read, and the
     * list is rebuilt and the UI notified.
     */
    public void clearAllFilters() {
        clearPrimaryFilters(null);
        getTable(0).getCurrentSelectorSet().Clear();

        mEpFilterDataSourceInterface.clearAllFilters();

        // Keys are copied to a list before the nested walk over the map's values.
        Set<String> keys = mMetaFilterItems.keySet();
        ArrayList<String> metaKeys = new ArrayList<>();
        metaKeys.addAll(keys);

        for(int z = 0 ; z < metaKeys.size(); z++) {
            String metaKeyStr = metaKeys.get(z);
            for (int i = 0; i < mMetaFilterItems.get(metaKeyStr).size(); i++) {
                for (int j = 0; j < mMetaFilterItems.get(metaKeyStr).get(i).size(); j++) {
                    mMetaFilterItems.get(metaKeyStr).get(i).get(j).mActive = false;
                }
            }
        }

        for(int i = 0 ; i < mFilterItems.size(); i++) {
            for(int j = 0; j < mFilterItems.get(i).size(); j++) {
                FilterItem filterItem = mFilterItems.get(i).get(j);
                if(filterItem.mType == FilterItem.Type.PRIMARY) {
                    filterItem.mActive = false;
                    if(bStoreSettings) {
                        App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", filterItem.mId);
                    }
                } else if(filterItem.mType == FilterItem.Type.SECONDARY) {
                    filterItem.mActive = false;
                    if(bStoreSettings) {
                        App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", filterItem.mId);
                    }
                }
            }
        }

        applyFilters();

        buildIdList();
        notifyDataUpdate();
    }

    /**
     * filterToIgnore is compared by reference, and null clears every primary. The selector and the
     * profile entry are removed only while storing and when an entry exists, but the additional
     * where-in is cleared in every case.
     */
    private void clearPrimaryFilters(FilterItem filterToIgnore) {
        String tableName = getTableName(0);
        EPTable table = getTable(0);

        if(mFilterItems != null) {
            for (int i = 0; i < mFilterItems.size(); i++) {
                for (int j = 0; j < mFilterItems.get(i).size(); j++) {
                    FilterItem filterItem = mFilterItems.get(i).get(j);
                    if (filterItem.mType == FilterItem.Type.PRIMARY) {
                        if(filterToIgnore == filterItem) {
                            continue;
                        }

                        filterItem.mActive = false;
                        if (bStoreSettings && App.data().getUserProfile().ItemExists(tableName, "filter", filterItem.mId)) {
                            table.clearSelector(filterItem.mId);
                            App.data().getUserProfile().Remove(tableName, "filter", filterItem.mId);
                        }
                    }
                }
            }
        }
        if( table != null ) table.clearAdditionalWhereIn();
    }

    /**
     * The item was already toggled by onFilterClick. Its value is added to or removed from the
     * selector named by the open secondary filter, which is always set while META items are shown.
     */
    private void onMetaFilterClick(FilterItem filterItem) {
        if (filterItem.mActive) {
            addSelector(mSelectedSecondaryFilter.mId, filterItem);

        } else {
            removeSelector(mSelectedSecondaryFilter.mId, filterItem);
        }
        notifyDataUpdate();
    }

    /**
     * An active item is saved with the value "true" under the priv permission; an inactive item's
     * entry is removed. Does nothing while bStoreSettings is false.
     */
    private void storeFilterState(String tableName, String type, FilterItem filterItem)
    {
        if(bStoreSettings) {
            UserProfile userProfile = App.data().getUserProfile();
            if (filterItem.mActive) {
                userProfile.AddWithPerm("priv", tableName, type, filterItem.mId, "0", "store", "true");
            } else {
                userProfile.Remove(tableName, type, filterItem.mId);
            }
        }
    }

    /**
     * Overridable source of ids for a primary filter: every value of fieldName among the user
     * profile's entries for that table.
     */
    protected void getFilteredList(String tableName, String fieldName, ArrayList<String> processIdList) {
        App.data().getUserProfile().GetFieldArrayFromType(tableName, fieldName, processIdList);
    }

    /**
     * Same as the three-argument form, but limited to distinct values that carry the given
     * permission.
     */
    protected void getFilteredList(String tableName, String fieldName, String perm, ArrayList<String> processIdList) {
        App.data().getUserProfile().GetDistinctFieldArrayFromTypeAndPerm(tableName, fieldName, perm, processIdList);
    }

    /**
     * After the parent fills mIdListList, onDataEmpty is fired only when a first group exists and
     * holds no ids. Null or zero groups fire nothing.
     */
    protected void fetchIdList()
    {
        super.fetchIdList();

        // if the first group is empty, notify the interface
        if (mIdListList != null && mIdListList.size() > 0 && mIdListList.get(0).size() == 0) {
            mEpFilterDataSourceInterface.onDataEmpty();
        }
    }

    /**
     * An empty list clears the restriction, marks the filter inactive and fires onDataEmpty; a
     * non-empty list becomes the table's additional where-in and marks it active. With a null
     * table nothing changes, but the return value still reports whether ids were found.
     */
    private boolean processIdList(ArrayList<String> auxIdList, EPTable table, String filterId) {
        if (auxIdList.size() == 0) {
            if(table != null) {
                table.clearAdditionalWhereIn();
                setState(filterId, false);
                mEpFilterDataSourceInterface.onDataEmpty();
            }
            return false;
        } else {
            if(table != null) {
                table.setAdditionalWhereIn(auxIdList);
                setState(filterId, true);
            }
        }
        return true;
    }

    /**
     * Only the first item with this id, in group order, is updated.
     */
    private void setState(String filterId, boolean state) {
        for(int j = 0 ; j < mFilterItems.size(); j++) {
            for(int k = 0; k < mFilterItems.get(j).size(); k++) {
                if(mFilterItems.get(j).get(k).mId.equals(filterId)) {
                    mFilterItems.get(j).get(k).mActive = state;
                    return;
                }
            }
        }

    }

    /**
     * While drilled in, only the open filter is cleared: its selector, its saved entry, its META
     * items and its SECONDARY item, followed by a rebuild. At the top level it clears everything.
     * The drill-down branch needs the meta list built, which getNumFilterGroups does when the
     * drawer opens it.
     */
    public void onFilterClearClick() {
        if(secondaryFilterShowing()) {
            getTable(0).getCurrentSelectorSet().Clear(mSelectedSecondaryFilter.mId);
            if(bStoreSettings) {
                App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", mSelectedSecondaryFilter.mId);
            }

            for (int i = 0; i < mMetaFilterItems.get(mSelectedSecondaryFilter.mId).size(); i++) {
                for (int j = 0; j < mMetaFilterItems.get(mSelectedSecondaryFilter.mId).get(i).size(); j++) {
                    mMetaFilterItems.get(mSelectedSecondaryFilter.mId).get(i).get(j).mActive = false;
                }
            }

            for(int i = 0 ; i < mFilterItems.size(); i++) {
                for(int j = 0; j < mFilterItems.get(i).size(); j++) {
                    FilterItem filterItem = mFilterItems.get(i).get(j);
                    if(filterItem.mType == FilterItem.Type.SECONDARY && filterItem.mId == mSelectedSecondaryFilter.mId) {
                        if(filterItem.mActive) {
                            filterItem.mActive = false;
                        }
                    }
                }
            }

            applyFilters();
            buildIdList();
            notifyDataUpdate();
        } else {
            clearAllFilters();
        }
    }

    /**
     * Leaves the drill-down; the selections already made stay applied.
     */
    public void onFilterBackClick() {
        setSelectedSecondaryFilter(null);
        notifyDataUpdate();
    }

    public void onFilterDoneClick() {
        if(mEpFilterDataSourceInterface != null) {
            mEpFilterDataSourceInterface.closeFilterDrawer();
        }
        notifyDataUpdate();
    }

    protected void notifyDataUpdate() {
        if(mEpFilterDataSourceInterface != null) {
            mEpFilterDataSourceInterface.onDataUpdate();
        }
    }

    public boolean hasCuratedList() {
        return false;
    }

    public boolean preFiltersHidden() {
        return mPreFilterHidden;
    }

    public String getPreFilterString() {
        return mPrefilterStr;
    }

    /**
     * Fixed hex color string, whatever filters are set.
     */
    public String getPreFilterColor() {
        return "#555555";
    }

    // The list of fields that should not cause a new list to be created when they are modified.
    protected ArrayList<String> excludeFieldsFromFiltering()
    {
        ArrayList<String> excludeFields = new ArrayList<>();
        return excludeFields;
    }

    /**
     * A negative index means restoreFilters has no aux group to replay.
     */
    protected int GetAuxFilterIndex() { return -1; }

    /**
     * Goes by display labels, so an active table filter whose selector yields no labels does not
     * count.
     */
    public boolean filtersActive() {
        ArrayList<String> activeFilters = getCurrentFilters();
        return activeFilters.size() > 0;
    }

    /**
     * Returns the first active PRIMARY in group order, or null.
     */
    public FilterItem getActivePrimaryFilter() {
        if(mFilterItems == null) {
            return null;
        }

        for(int i = 0 ; i < mFilterItems.size(); i++) {
            for(int j = 0 ; j < mFilterItems.get(i).size(); j++) {
                FilterItem filterItem = mFilterItems.get(i).get(j);
                if(filterItem.mType == FilterItem.Type.PRIMARY && filterItem.mActive) {
                    return filterItem;
                }
            }
        }

        return null;
    }

    /**
     * Labels are joined with ", ", and anything over 42 characters is cut to its first 42 plus "
     * ...". Example: a 50-character join returns 46 characters.
     */
    public String getCurrentFilterString() {
        ArrayList<String> arrayOfFilters = getCurrentFilters();
        String filterString = "";
        for ( int j = 0; j < arrayOfFilters.size(); j++) {
            String currentfilter = arrayOfFilters.get(j);

            if(j != 0) {
                filterString += ", ";
            }
            filterString += currentfilter;
        }
        if(filterString.length() > 42) {
            return filterString.substring(0, 42)+" ...";
        }

        return filterString;
    }

    /**
     * Fixed filter ids map to single localized labels; credit also appends the defined caption.
     * Any other active id expands through getCurrentTableFilterArray into zero or more labels
     * taken from the current selector values.
     */
    public ArrayList<String> getCurrentFilters() {
        ArrayList<String> filtersArr = new ArrayList<>();
        if(mFilterItems == null) {
            return filtersArr;
        }

        for (int i = 0; i < mFilterItems.size(); i++) {
            for (int j = 0; j < mFilterItems.get(i).size(); j++) {
                FilterItem filterItem = mFilterItems.get(i).get(j);
                String filterId = filterItem.mId;
                if(filterItem.mActive) {
                    if (filterId.equals("now")) {
                        filtersArr.add(EPLocal.getString(81));
                    } else if (filterId.equals("future")) {
                        filtersArr.add(EPLocal.getString(539));
                    } else if (filterId.equals("ondemand")) {
                        filtersArr.add(EPLocal.getString(592));
                    } else if (filterId.equals("like")) {//like private
                        filtersArr.add(EPLocal.getString(556));

                    } else if (filterId.equals("note")) {//like private
                        filtersArr.add(EPLocal.getString(145));
                    } else if (filterId.equals("schedule")) {//like private
                        filtersArr.add(EPLocal.getString(98));

                    } else if (filterId.equals("credit")) {//like credit
                        String creditStr = EPLocal.getString(312) + " " + App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
                        filtersArr.add(creditStr);
                    } else if (filterId.equals("msg")) {//like messages
                        filtersArr.add(EPLocal.getString(292));
                    } else if (filterId.equals("newmsg")) {//like new message
                        filtersArr.add(EPLocal.getString(293));
                    } else {
                        ArrayList<String> tableFilterItems = getCurrentTableFilterArray(filterItem);
                        filtersArr.addAll(tableFilterItems);
                    }
                }
            }
        }

        return filtersArr;
    }

    /**
     * Lists the fields to count for the open drill-down: every other active secondary id, then the
     * open one last, with day sent as "date", and "parent" for the agenda table. Example: active
     * track and day with day open gives [track, date], plus parent on agenda.
     * mSelectedSecondaryFilter must be non-null.
     */
    public ArrayList<String> getTableCountFieldList() {
        ArrayList<String> filterItems = new ArrayList<>();
        for(int i = 0; i < mFilterItems.size(); i++) {
            for(int j = 0 ; j < mFilterItems.get(i).size(); j++) {
                if(mFilterItems.get(i).get(j).mType == FilterItem.Type.SECONDARY && mFilterItems.get(i).get(j).mActive) {
                    if(!((FilterItem)mFilterItems.get(i).get(j)).mId.equals(mSelectedSecondaryFilter.mId)) {
                        filterItems.add(((FilterItem)mFilterItems.get(i).get(j)).mId);
                    }
                }
            }
        }

        String currentFilterId = mSelectedSecondaryFilter.mId;
        if(mSelectedSecondaryFilter.mId.equals("day")) {
            currentFilterId = "date";
        }
        filterItems.add(currentFilterId);

        if(getTable(0).getTableName().equals("agenda")) {
            filterItems.add("parent");
        }
        return filterItems;
    }

    /**
     * Turns a table filter's selector value into display labels. Day and date labels come from the
     * agenda table whatever table 0 is. Day adds time-of-day names, date maps start values to day
     * names, and loc returns its display text alone when one is set. Every id except that loc case
     * then also adds its parsed selector values, with day and date values converted to a weekday
     * plus short date.
     */
    private ArrayList<String> getCurrentTableFilterArray(FilterItem filterItem) {
        ArrayList<String> filterItems = new ArrayList<>();

        AgendaTable agendaTable = (AgendaTable)App.data().getTable("agenda");
        ArrayList<String> dayList = new ArrayList<>();
        agendaTable.getAgendaDayDisplayList(dayList); //Day of the week

        String filterId = filterItem.mId;
        ArrayList<String> filterItemNameArr = new ArrayList<>();
        EPUtility.ParseURNSubValue(getTable(0).getCurrentSelectorSet().GetValue(filterId), filterItemNameArr);

        if(filterId.equals("day")) {
            String maeValue = getTable(0).getCurrentSelectorSet().GetValue("mae");
            String[] values = maeValue.split(";");
            ArrayList<String> valueArr = new ArrayList<>(Arrays.asList(values));
            // Removes one empty piece. An empty selector splits to [""], which this turns into an
            // empty list.
            valueArr.remove("");
            for(int z = 0; z < valueArr.size(); z++) {
                String maeTime = valueArr.get(z);

                // Only these three exact ranges get a label; any other saved range is skipped.
                if(maeTime.equals("00:00:00##-##11:59:59")) {
                    filterItems.add("Morning");
                } else if(maeTime.equals("12:00:00##-##16:59:59")) {
                    filterItems.add("Afternoon");
                } else if(maeTime.equals("17:00:00##-##23:59:59")) {
                    filterItems.add("Evening");
                }
            }
        } else if(filterId.equals("date")) {
            ArrayList<String> agendaDayValueList = new ArrayList<>();

            agendaTable.getAgendaDayValueList(agendaDayValueList); // Get the date

            String datesStr = getTable(0).getCurrentSelectorSet().GetValue("start");
            if(datesStr != null) {
                String[] datesSplit = datesStr.split(";");
                for(int j = 0 ; j < datesSplit.length; j++) {
                    String datesSplitStr = datesSplit[j];
                    for(int k = 0 ; k < agendaDayValueList.size(); k++) {
                        String dayValueStr = agendaDayValueList.get(k);
                        // dayList and agendaDayValueList are read as parallel lists, so a matching
                        // index gives that date's display name.
                        if(dayValueStr.equals(datesSplitStr)) {
                            filterItems.add(dayList.get(k));
                        }
                    }
                }
            }
        } else if(filterId.equals("loc")) {
            String locDisplay = ((AgendaSelectorSet)getTable(0).getCurrentSelectorSet()).GetLocDisplayValue();
            if (locDisplay.length() > 0) {
                filterItems.add(locDisplay);
                return filterItems;
            }
        }

        for (int j = 0; j < filterItemNameArr.size(); j++) {
            String filterValForCount = filterItemNameArr.get(j);
            if (!filterValForCount.isEmpty()) {
                if (!filterId.equals("date") && !filterId.equals("day")) {
                    filterItems.add(filterItemNameArr.get(j));
                } else {
                    filterItems.add(EPUtility.ConvertDateToDayOfWeekPlusShortDate(filterItemNameArr.get(j)));
                }
            }
        }

        return filterItems;
    }

    /**
     * A non-empty value is saved under the priv permission; an empty one removes the entry. Does
     * nothing while bStoreSettings is false.
     */
    protected void storeSecondaryFilterState(String tableName, String type, String selectorName, String val) {
        if(bStoreSettings) {
            UserProfile userProfile = App.data().getUserProfile();
            if (!val.isEmpty()) {
                userProfile.AddWithPerm("priv", tableName, type, selectorName, "0", "store", val);
            } else {
                userProfile.Remove(tableName, type, selectorName);
            }
        }
    }

    /**
     * Appends this META item's id to the selector's current list and writes the joined value back.
     * The id is also mirrored into the first override selector set, the result is saved, and the
     * parent SECONDARY item is marked active. There is no check for an id already in the list.
     */
    protected void addSelector(String selectorName, FilterItem filterItem) {
        String filterId = filterItem.mId;
        SelectorSet currentSelectorSet = getTable(0).getCurrentSelectorSet();
        String oldValue = currentSelectorSet.GetValue(selectorName);

        ArrayList<String> oldValArr = new ArrayList<>();
        EPUtility.ParseURNSubValue(oldValue, oldValArr);
        oldValArr.remove("");

        oldValArr.add(filterId);

        filterItem.mActive = true;

        currentSelectorSet.Add(selectorName, EPUtility.CreateURNSubValue(oldValArr));

        if ( bUseOverrideSelectorSet ) {
            mOverrideSelectorSet[0].Add(selectorName, filterId);

        }

        ///// Now Store It
        String val = currentSelectorSet.GetValue(selectorName);

        storeSecondaryFilterState(getTable(0).getTableName(), "filter", selectorName, val);

        ////////Set it
        setSecondaryFilter(selectorName, true);

    }

    /**
     * Removes the first occurrence of the id. When nothing is left, the selector is removed before
     * Set writes the rebuilt value. Under an override set, the whole selector key is removed
     * there. The parent SECONDARY item is deactivated only when the rebuilt value is the empty
     * string.
     */
    protected void removeSelector(String selectorName, FilterItem filterItem) {
        String filterId = filterItem.mId;
        SelectorSet currentSelectorSet = getTable(0).getCurrentSelectorSet();
        String oldValue = currentSelectorSet.GetValue(selectorName);

        ArrayList<String> oldValArr = new ArrayList<>();

        EPUtility.ParseURNSubValue(oldValue, oldValArr);

        oldValArr.remove(filterId);
        if(oldValArr.size() == 0) {
            currentSelectorSet.Remove(selectorName);
        }

        filterItem.mActive = false;
        String newVal = EPUtility.CreateURNSubValue(oldValArr);
        currentSelectorSet.Set(selectorName, newVal);
        if ( bUseOverrideSelectorSet ) {
            mOverrideSelectorSet[0].Remove(selectorName);
        }

        //// Now Store It

        storeSecondaryFilterState(getTable(0).getTableName(), "filter", selectorName, newVal);

        if(newVal.equals("")) {
            setSecondaryFilter(selectorName, false);
        }
    }

    /**
     * Looks only in the group recorded by initFilters in mSecondaryFilterIndex and updates the
     * first item whose id matches.
     */
    protected void setSecondaryFilter(String filterId, boolean isActive) {
        List<FilterItem> filterItems = mFilterItems.get(mSecondaryFilterIndex);
        for (int a = 0; a < filterItems.size(); a++) {
            FilterItem filterItem = filterItems.get(a);
            if (filterId.equals(filterItem.mId)) {
                filterItem.mActive = isActive;
                return;
            }
        }
    }
}
