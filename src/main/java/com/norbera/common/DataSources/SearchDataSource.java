/*
 * Runs one text search across a fixed set of content tables, one table at a time, and collects the
 * matching ids for each table as its own result section. On the first applyFilters call, addTables
 * builds parallel per-table lists of names, search tables, titles, ids, timestamps and result
 * caps, all indexed by the same position. search clears earlier results and parses the term into
 * find and exclude lists. It then posts message 0 to a Handler, and each handled message searches
 * the table whose index it carries and posts the next index. After the last table, the search is
 * tracked with its total count, the list is refreshed, and a toast appears if no table matched.
 */
package com.norbera.common.DataSources;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.Toast;

import com.norbera.common.Adapter.SearchAdapter;
import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Table.DataIndexTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchDataSource extends EPFilterDataSource {

    /**
     * Starting per-table result cap; resetSearchParameters puts every mMaxList entry back to this
     * value.
     */
    private static final int MAX_NUMBER_RESULTS = 10;
    private SearchAdapter.SearchInterface mSearchInterface;
    /**
     * mTableList, mTableSearchList, mTitleList, mIdListList, mTsListList and mMaxList are parallel
     * lists indexed by table position, so entries must be added to all of them in step.
     */
    private ArrayList<String> mTableList;
    /**
     * Table actually queried by the text search for each position; it matches mTableList except
     * that "custom" is searched through "customsrch".
     */
    private ArrayList<String> mTableSearchList;
    private ArrayList<String> mTitleList;
    private ArrayList<ArrayList<String>> mTsListList;
    private ArrayList<Integer> mMaxList;

    /**
     * True only while search walks every table in turn; runSearchTableComplete uses it to choose
     * between chaining to the next table and finishing a single-table search.
     */
    private boolean bPerformingAllIndexSearch = false;

    private String mInitWithSearch = "";
    private String mSearchTerm = "";
    /**
     * Last term that was parsed; prepSearch skips re-parsing when the term is unchanged, so the
     * find and exclude lists are reused.
     */
    private String mLastSearchTerm = "";
    private ArrayList<String> mFindList = new ArrayList<>();
    private ArrayList<String> mRequiredList = new ArrayList<>();
    private ArrayList<String> mExcludeList = new ArrayList<>();
    /**
     * Set when the term holds a double-quoted phrase; its negation is the last argument passed to
     * the data-index ExactSearch.
     */
    private boolean bFoundQuotedString = false;

    /**
     * Id count per table index, filled as each table finishes and summed by trackSearch; emptied
     * whenever a new term is set.
     */
    private SparseArray<Integer> mNumResultsArray = new SparseArray<>();

    protected SearchDataSource(Context context, String urn, SearchAdapter.SearchInterface searchInterface, EPFilterDataSourceInterface filterDataSourceInterface) {
        super(context, urn, filterDataSourceInterface);
        mTsListList = new ArrayList<>();
        mSearchInterface = searchInterface;
    }
    
    /**
     * The instance gets its inherited init call before it is returned, so callers never see an
     * uninitialised data source.
     */
    public static SearchDataSource create(Context context, String urn, SearchAdapter.SearchInterface searchInterface, EPFilterDataSourceInterface filterDataSourceInterface) {
        SearchDataSource dataSource = new SearchDataSource(context, urn, searchInterface, filterDataSourceInterface);
        dataSource.init();
        return dataSource;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tables come from the shared App.data() store, so the where-in restrictions set for
        // searching are cleared on pause for every table in mTableList.
        for (int i = 0; i < mTableList.size(); i++) {
            EPTable table = App.data().getTable(mTableList.get(i));
            table.clearWhereIn();
            table.clearAdditionalWhereIn();
        }
    }

    /**
     * Returns "" rather than throwing when the lists do not exist yet or the position is out of
     * range.
     */
    public String getTableName(int position) {
        if (mTableList != null && mTableList.size() > position) {
            return mTableList.get(position);
        }
        return "";
    }

    public TableData getTableData(int node, int item) {

        ArrayList<String> additionalColumns = new ArrayList<>();
        String tableName = getTableName(node);

        // Agenda rows also fetch the categoryid column, on top of the columns the base class
        // loads.
        if (getTableName(node).equals("agenda")) {
            additionalColumns.add("categoryid");
        }

        return super.getTableData(node, item, additionalColumns);
    }

    /**
     * For this source, filtering only means building the table lists; after the first call
     * addTables changes nothing.
     */
    protected void applyFilters() {
        addTables();
    }

    /**
     * Counts only tables that found at least one id, so empty tables get no section; hits in
     * speakers and media only give 2.
     */
    public int GetNumSections() {
        int numSections = 0;
        for (int x = 0; x < mIdListList.size(); x++) {
            if (mIdListList.get(x).size() > 0) {
                numSections++;
            }
        }
        return numSections;
    }

    private void addTables() {
        if (mTableList == null) {
            mTableList = new ArrayList<>();
        }
        if (mTableSearchList == null) {
            mTableSearchList = new ArrayList<>();
        }
        // The lists are filled only while mTableList is empty, so repeated calls never add a table
        // twice.
        if (mTableList.size() == 0) {

            DefinesLayout layouts = App.data().GetDefinesLayout();

            if (mTitleList == null) {
                mTitleList = new ArrayList<>();
            }

            // Call order fixes the section order: speakers, agenda, media, exhibitors, custom,
            // articles. Index 0 is speakers, whose title search shows first.
            addSpeakers();
            addAgenda(layouts);
            addMedia();
            addExhibitors();
            addCustom();
            addJournal();

            // One empty id list and one timestamp list per table, so index x in each list refers
            // to the same table.
            mIdListList = new ArrayList<>();
            for (int x = 0; x < mTableList.size(); x++) {
                ArrayList<String> idList = new ArrayList<>();
                mIdListList.add(idList);
            }

            mTsListList = new ArrayList<>();
            for (int x = 0; x < mTableList.size(); x++) {
                ArrayList<String> tsList = new ArrayList<>();
                mTsListList.add(tsList);
            }

            if (mMaxList == null) {
                mMaxList = new ArrayList<>();
            }
            for (int x = 0; x < mTableList.size(); x++) {
                mMaxList.add(MAX_NUMBER_RESULTS);
            }
        }
    }

    void addAgenda(DefinesLayout layouts) {
        mTableList.add("agenda");
        mTableSearchList.add("agenda");
        String title = "";
        if (layouts != null) {
            title = layouts.GetLayoutTitleFromActivityName("Agenda");
        }

        // Falls back to a localized string when no layout title is found or the title is exactly
        // "Program".
        if (title.equals("") || title.equals("Program")) {
            title = EPLocal.getString(91);
        }
        mTitleList.add(title);
    }

    private void addSpeakers() {
        mTableList.add("speakers");
        mTableSearchList.add("speakers");
        String title = App.data().defines().getActivityTitle("Speakers");
        mTitleList.add(title);
    }

    private void addExhibitors() {
        mTableList.add("exhibitors");
        mTableSearchList.add("exhibitors");
        String title = App.data().defines().getActivityTitle("Expo");
        mTitleList.add(title);
    }

    private void addMedia() {
        mTableList.add("media");
        mTableSearchList.add("media");
        String title = App.data().defines().getActivityTitle("Media");
        mTitleList.add(title);
    }

    private void addMembers() {
        mTableList.add("members");
        mTableSearchList.add("members");
        String title = App.data().defines().getActivityTitle("Members");
        mTitleList.add(title);
    }

    private void addCustom() {
        mTableList.add("custom");
        mTableSearchList.add("customsrch");
        String title = App.data().defines().getActivityTitle("Custom");
        mTitleList.add(title);
    }


    private void addJournal() {
        mTableList.add("mediaext");
        mTableSearchList.add("mediaext");
        // Fixed literal title, not read from the defines like the other sections.
        String title = "Articles";
        mTitleList.add(title);
    }


    public void setInitialSearch(String searchString) {
        mInitWithSearch = searchString;
    }

    /**
     * A new term makes the per-table counts from the last search meaningless, so they are cleared
     * here.
     */
    public void setSearchTerm(String searchTerm) {
        mSearchTerm = searchTerm;
        mNumResultsArray.clear();
    }

    public String getSearchTerm() {
        return mSearchTerm;
    }

    /**
     * Clears the inherited where-in list first, and only searches when the term is not blank.
     */
    public void buildIdList() {
        clearWhereInList();
        if (!getSearchTerm().trim().equals("")) {
            search();
        }
    }

    public void search() {
        // Every table's ids and cap are reset before either branch, so a blank term leaves all
        // sections empty.
        resetSearchParameters();

        if (!mSearchTerm.trim().equals("")) {
            prepSearch(mSearchTerm);
            bPerformingAllIndexSearch = true;
            mSearchInterface.showActivityIndicator(mTitleList.get(0));
            // The message's what value is the table index, so this starts the chain at table 0.
            mSearchHandler.sendEmptyMessage(0);
        } else {
            for (int x = 0; x < mIdListList.size(); x++) {
                List<String> idList = mIdListList.get(x);
                idList.clear();
            }
            mSearchInterface.updateList(true);
        }
    }

    public void resetSearchParameters() {

        // Requires addTables to have run, because it walks mTableList and writes into mMaxList and
        // mIdListList by index.
        for (int x = 0; x < mTableList.size(); x++) {
            mMaxList.set(x, MAX_NUMBER_RESULTS);
            mIdListList.get(x).clear();
        }
        mSearchInterface.updateList(true);
    }

    private void prepSearch(String searchTerm) {

        mSearchTerm = searchTerm;
        if (!mLastSearchTerm.equals(mSearchTerm)) {
            scanSearchTerm(mSearchTerm);
            mLastSearchTerm = mSearchTerm;
        }
    }

    /**
     * Quoted phrases are taken first and cut out of the term, then the rest is split on spaces,
     * and words with a leading minus become excludes. For `foo "big data" -bar`, find gets "big
     * data" then "foo", exclude gets "bar" (each passed through ConditionSearchTermForQuery), and
     * bFoundQuotedString becomes true.
     */
    private void scanSearchTerm(String searchTerm) {

        mFindList.clear();
        mExcludeList.clear();
        mRequiredList.clear();
        bFoundQuotedString = false;

        Pattern pattern = Pattern.compile("\"([^\"]*)\"");
        Matcher matcher = pattern.matcher(searchTerm);

        while (matcher.find()) {
            mFindList.add(matcher.group(1));
            bFoundQuotedString = true;
        }
        String tempSearchTerm = searchTerm;
        for (int x = 0; x < mFindList.size(); x++) {
            // The raw phrase is needed to find its quoted form in the term, so it is removed
            // before the entry is replaced with its conditioned form.
            tempSearchTerm = tempSearchTerm.replace("\"" + mFindList.get(x) + "\"", "");
            mFindList.set(x, EPUtility.ConditionSearchTermForQuery(mFindList.get(x)));
        }

        // Splitting on single spaces leaves empty strings where spaces are doubled or a phrase was
        // removed; the length checks drop these, and a lone "-" is dropped the same way.
        String terms[] = tempSearchTerm.split(" ");
        for (int x = 0; x < terms.length; x++) {
            if (terms[x].startsWith("-")) {
                String minusTerm = terms[x].substring(1, terms[x].length());
                if (minusTerm.length() > 0) {
                    mExcludeList.add(EPUtility.ConditionSearchTermForQuery(minusTerm));
                }
            }
            else {
                String plusTerm = terms[x];
                if (plusTerm.length() > 0) {
                    mFindList.add(EPUtility.ConditionSearchTermForQuery(plusTerm));
                }
            }
        }
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this object, so
     * each table search runs there as a separate message.
     */
    public Handler mSearchHandler = new Handler() {
        public void handleMessage(Message msg) {
            runSearchTable(msg.what);
        }
    };

    private void runSearchTable(int x) {
        // Indices at or past the table count are ignored, so such a message neither searches nor
        // continues the chain.
        if (x < mTableList.size()) {
            int numResults = searchTable(x, mSearchTerm, mIdListList.get(x));
            runSearchTableComplete(x, numResults);
        }
    }

    public void searchIndex(int x) {
        // Posts the table search 10 ms later instead of running it inline, so each table is
        // searched in its own handler message.
        mSearchHandler.sendEmptyMessageDelayed(x, 10);
    }

    /**
     * Uses the data index when one exists for the table and the table agrees to use it; otherwise
     * it runs the table's own capped text search. It returns the number of ids now held for the
     * table.
     */
    private int searchTable(int x, String searchTerm, List<String> seedIdList) {

        EPTable table = EPTableFactory.getTable(mTableList.get(x));
        EPTable tableSearch = EPTableFactory.getTable(mTableSearchList.get(x));
        DataIndexTable dataIndexTable = (DataIndexTable) App.data().getTable("dataindex");
        ArrayList<String> idList = new ArrayList<>();
        boolean bUseWhereInList = retrieveWhereInListForFilterState(x);

        // With the six tables that addTables adds, the size check makes this false.
        bUseOverrideSelectorSet = mTableList.size() == 1 && !table.getCurrentSelectorSet().Empty();

        // Agenda and media are searched with the full-text flag off; all other tables have it on.
        boolean bFullTextTable = !(mTableList.get(x).equals("agenda") || mTableList.get(x).equals("media"));

        boolean parentChanged = false;
        // The "parent" selector is removed for this search and restored afterwards; that only
        // happens when showSubsessions holds, meaning agenda is the only table.
        if (showSubsessions() && table.GetSelectorValue("parent").equals("true")) {
            table.clearSelector("parent");
            parentChanged = true;
        }
        ArrayList<String> totalIdList = new ArrayList<>();

        // The index is searched with lower-cased copies, so mFindList and mExcludeList keep their
        // original case for the fallback search.
        if (dataIndexTable.DataIndexExists(mTableList.get(x)) && table.WillRunDataIndexSearch(mFindList, mRequiredList, mExcludeList)) {
            ArrayList<String> findList = new ArrayList<>();
            for (int n = 0; n < mFindList.size(); n++) {
                findList.add(mFindList.get(n).toLowerCase());
            }
            ArrayList<String> excludeList = new ArrayList<>();
            for (int n = 0; n < mExcludeList.size(); n++) {
                excludeList.add(mExcludeList.get(n).toLowerCase());
            }
            // The where-in list only limits hits when an active primary filter has filled it.
            dataIndexTable.ExactSearch(mTableList.get(x), findList, excludeList, totalIdList, (bUseWhereInList == true ? mWhereInList : null), true, false, !bFoundQuotedString);
        }

        int oldSize = mIdListList.get(x).size();

        if (totalIdList.size() > 0) {
            // Pages through the index hits from the ids already held. With 0 held, a cap of 10 and
            // 25 hits, items 0 to 9 are taken; with only 7 hits, the branch below takes all 7.
            if (totalIdList.size() >= mIdListList.get(x).size() + mMaxList.get(x)) {
                idList = new ArrayList<>(totalIdList.subList(oldSize, mMaxList.get(x)));
                mIdListList.get(x).addAll(idList);
            }
            else if (totalIdList.size() > mIdListList.get(x).size()) {
                idList = new ArrayList<>(totalIdList.subList(oldSize, totalIdList.size()));
                mIdListList.get(x).addAll(idList);
            }
        }
        else {
            // With no index hits, the search table appends ids straight into this table's list, at
            // most mMaxList entries.
            tableSearch.GetTableSearch(mFindList, mRequiredList, mExcludeList, mIdListList.get(x), (bUseWhereInList == true ? mWhereInList : null), null, table.GetTableSearchFields(), mMaxList.get(x), 0, false, bUseOverrideSelectorSet, bFullTextTable);
        }

        // A short result sets the cap to one more than the count, and a full one sets it to the
        // count: 7 found under a cap of 10 gives 8, while 10 found gives 10.
        if (mIdListList.get(x).size() < mMaxList.get(x)) {
            mMaxList.set(x, mIdListList.get(x).size() + 1);
        }
        else {
            mMaxList.set(x, mIdListList.get(x).size());
        }

        if (parentChanged) {
            table.AddSelector("parent", "");
        }

        table.ClearWhereInQuery();

        return mIdListList.get(x).size();
    }

    private void runSearchTableComplete(int x, int numResults) {
        // Stores this table's count for trackSearch, then either moves the chain on or finishes.
        mNumResultsArray.append(x, numResults);
        if (bPerformingAllIndexSearch) {
            if (x + 1 < mTableList.size()) {
                mSearchInterface.showActivityIndicator(mTitleList.get(x + 1));
                searchIndex(x + 1);
            }
            else {
                bPerformingAllIndexSearch = false;

                trackSearch();
                mSearchInterface.hideActivityIndicator();
                mSearchInterface.updateList(true);

                // Counts tables with hits, not ids; the toast appears only when every table came
                // back empty.
                int numResultsTotal = 0;
                for (int n = 0; n < mIdListList.size(); n++) {
                    if (mIdListList.get(n).size() > 0) {
                        numResultsTotal++;
                    }
                }
                if (numResultsTotal == 0) {
                    Toast.makeText(mContext, EPLocal.getString(78), Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            // A single-table search started by searchIndex outside a full run ends here,
            // refreshing with updateList(false).
            trackSearch();
            mSearchInterface.hideActivityIndicator();
            mSearchInterface.updateList(false);
        }
    }

    /**
     * Sums the per-table counts and records them as a "global" search, together with the term.
     */
    private void trackSearch() {
        UserProfile p = App.data().getUserProfile();
        int totalResults = 0;
        for (int n = 0; n < mNumResultsArray.size(); n++) {
            int key = mNumResultsArray.keyAt(n);
            totalResults += mNumResultsArray.get(key);
        }
        UserProfileHelper.trackSearch(p, "global", totalResults, mSearchTerm);
    }

    protected boolean showSubsessions() {
        // True only when agenda is the only table, which never happens with the tables addTables
        // adds.
        return mTableList.size() == 1 && mTableList.get(0).equals("agenda");
    }

    /**
     * Without an active primary filter this returns false after setUseWhereInList(false). With
     * one, the user profile fills mWhereInList and this table's timestamp list for the filter id,
     * and bUseWhereIn is set true.
     */
    public boolean retrieveWhereInListForFilterState(int listId) {

        setUseWhereInList(false);
        FilterItem activeFilter = getActivePrimaryFilter();

        if (activeFilter != null) {

            UserProfile p = App.data().getUserProfile();
            String tableName = getTableName(listId);
            String id = activeFilter.mId;
            ArrayList<String> tsList = mTsListList.get(listId);

            p.GetDistinctFieldArrayFromTypeOrderedByTs(tableName, id, mWhereInList, tsList);
            bUseWhereIn = true;
        }
        return bUseWhereIn;
    }

    public int getIdListSize() {
        return mIdListList.size();
    }

    public List<String> getIdListItem(int x) {
        return mIdListList.get(x);
    }

    public String getGroupTitle(int x) {
        return mTitleList.get(x);
    }

    public int getMaxListItem(int x) {
        return mMaxList.get(x);
    }

    /**
     * Calling setMaxListItem and then searchIndex(x) re-runs one table under a larger cap, and
     * searchTable appends only the ids past those already held.
     */
    public void setMaxListItem(int x, int max) {
        mMaxList.set(x, max);
    }

    @Override
    protected String getIdListQuery() {
        return null;
    }

    @Override
    protected List<FilterItem> setupSecondaryFilters() {
        return null;
    }
}
