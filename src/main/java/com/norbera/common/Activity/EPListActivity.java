/*
 * Builds the shared list screen that concrete subclasses fill with their own adapter, title and
 * table name. onCreate inflates content_list into the content container and swaps each placeholder
 * for a generated header, tab bar or separator, prefilter bar, action bar and optional search bar.
 * All filter and search state lives in the data source returned by getDataSource(). Search and
 * filter callbacks change that state, usually through setSearching and buildIdList, and then call
 * updateList, which refreshes the action bar, runs onDataUpdate and re-expands every group.
 * onResume registers with EventBus, resumes the data source and reapplies the scroll position
 * captured in onSaveInstanceState; onPause undoes the registration.
 */
package com.norbera.common.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesPrefilterBarView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.SearchManager;
import com.norbera.common.Table.EPTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.AutoCompleteView;
import com.norbera.common.View.EPExpListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the bar handler interfaces so that the prefilter, action and search bars built in
 * onCreate can pass `this` and read their text, colours and visibility back from the data source
 * through the methods below.
 */
abstract public class EPListActivity extends EPFilterDrawerActivity implements
        DefinesActionBarView.DefinesActionBarViewHandler,
        DefinesSearchBarView.DefinesSearchBarViewHandler,
        DefinesSearchBarView.EnhancedSearchHandler,
        DefinesPrefilterBarView.DefinesPrefilterBarViewHandler{

    private static final String TAG = "EPListActivity";

    /**
     * Called once in onCreate to attach an adapter to the list, and again by expandAll on every
     * refresh to count groups, so group expansion follows whatever this returns at that moment.
     */
    abstract protected EPExpListAdapter getExpListAdapter();
    abstract protected String getActivityTitle();
    /**
     * Used by getTable, the search bar, retrieveWhereInList and useAutoComplete; only
     * useAutoComplete swaps a null or empty name for "agenda".
     */
    abstract protected String getTableName();

    /**
     * ShowDialog sets this and returns early while it is true, so at most one of its dialogs is
     * opened through it.
     */
    protected boolean bDialogShown = false;

    protected EPExpListView mExpListView;
    protected DefinesActionBarView mActionBar;
    protected RelativeLayout mRelativeLayout;
    protected AutoCompleteView mAutoCompleteView;
    protected DefinesPrefilterBarView mPrefilterBar;
    protected DefinesTitleButtonHeaderView mTitleButtonHeaderView;
    protected EPFilterDataSource mDataSource;
    protected EPExpListAdapter mExpListAdapter;
    protected EPTable mTable;

    /**
     * retrieveWhereInList clears and refills this list, and enhancedSearchGetWhereInList hands the
     * same instance to the search bar.
     */
    protected ArrayList<String> mWhereInList = new ArrayList<>();

    protected boolean showFullSearch() { return true; }
    protected boolean showQuickSearch() { return false; }
    /**
     * A cached true returns at once, and turning full search off returns false without any table
     * lookup. Otherwise the answer is whether the table has a data index. For example, an empty
     * table name checks "agenda" instead.
     */
    protected boolean useAutoComplete() {

        if (bUseAutocomplete == true) {
            return true;
        }
        else if (showFullSearch() == false) {
            return false;
        }

        String tn = getTableName();

        if (tn == null || tn.length() == 0) {
            tn = "agenda";
        }

        EPTable table;

        // check to make sure this table has the data index
        table = App.data().getTable(tn);

        // A false result is stored as well, but only true short-circuits above, so a false answer
        // is looked up again on the next call.
        bUseAutocomplete = table.DataIndexExists();

        return bUseAutocomplete;
    }

    protected boolean focusOnSearch() {
        return false;
    }

    protected boolean allowCollapsibleGroups() {
        return true;
    }

    protected boolean bUseAutocomplete = false;

    protected DefinesSearchBarView mSearchBar = null;

    protected boolean ShowFilters() {
        return true;
    }

    protected boolean buildIdListOnResume() {
        return true;
    }

    protected View getEmptyView() {
        return null;
    }

    protected View getAdditionalViews() {
        return null;
    }

    protected View getTabBar() {
        return null;
    }

    /**
     * Synchronized so that concurrent first calls share one lookup. The table is cached only once
     * a non-null table comes back; a null result is looked up again next time.
     */
    protected synchronized EPTable getTable () {
        if (mTable == null) {
            mTable = App.data().getTable(getTableName());
        }

        return mTable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This class sets no layout itself, so the content container must already exist from
        // super.onCreate when it is looked up here.
        ViewGroup content = (ViewGroup) findViewById(R.id.content);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.content_list, content);

        mTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());

        // A non-empty mTitle from the parent activity takes precedence over the subclass's
        // getActivityTitle().
        if (mTitle.isEmpty() == false) {
            mTitleButtonHeaderView.SetTitle(mTitle);
        }
        else {
            String anAppTitle = getActivityTitle();
            mTitleButtonHeaderView.SetTitle(anAppTitle);
        }

        // Sets the filter button's text and active state on the header before BuildView turns the
        // header into a view.
        updateFilterButton();

        EPUtility.replaceView(this, R.id.placeholder_tool_bar, mTitleButtonHeaderView.BuildView(this));

        // The tab bar placeholder is always replaced: by the subclass's tab bar if there is one,
        // otherwise by a plain separator.
        View tabbar = getTabBar();

        if (tabbar != null) {
            EPUtility.replaceView(this, R.id.placeholder_tab_bar, tabbar);
        }
        else {
            DefinesSeparatorView separatorView = new DefinesSeparatorView();
            EPUtility.replaceView(this, R.id.placeholder_tab_bar, separatorView.BuildView(this));
        }

        mPrefilterBar = new DefinesPrefilterBarView(this);
        EPUtility.replaceView(this, R.id.placeholder_prefilter_bar, mPrefilterBar.BuildView(this));

        mActionBar = new DefinesActionBarView(this);
        EPUtility.replaceView(this, R.id.placeholder_action_bar, mActionBar.BuildView(this));


        // mSearchBar stays null unless one of the search modes is on, and every later use outside
        // the search bar's own callbacks checks for that.
        if (showQuickSearch() || showFullSearch()) {
            // Search bar
            mSearchBar = new DefinesSearchBarView(this, false);
            mSearchBar.SetFocus(focusOnSearch());
            mSearchBar.SetBackgroundColor(App.data().defines().BANNER_COLOR);
            mSearchBar.SetForegroundColor(Color.BLACK);
            mSearchBar.SetClearButton(true);
            mSearchBar.SetStatusBarHeight(EPUtility.getStatusBarHeight(this, isRoot()));
            EPUtility.replaceView(this, R.id.placeholder_search_bar, mSearchBar.BuildView(this));
        }

        mExpListView = findViewById(R.id.list_view);

        EPExpListAdapter expListAdapter = getExpListAdapter ();
        mExpListView.setEPAdapter(expListAdapter);

        View emptyView = getEmptyView();

        // The supplied view takes the empty_view placeholder's place in the layout and is also
        // registered so the list shows it when the adapter has no rows.
        if (emptyView != null) {

            EPUtility.replaceView(this, R.id.empty_view, emptyView);
            mExpListView.setEmptyView(emptyView);
        }

        if (allowCollapsibleGroups() == false) {
            mExpListView.noCollapse();
        }

        mRelativeLayout = findViewById(R.id.content);

        // The search manager gets a single handler, the search bar itself, which is also told the
        // table and which enhanced-search handler to use.
        if (mSearchBar != null) {

            ArrayList<SearchManager.SearchManagerHandler> searching;
            searching = new ArrayList<SearchManager.SearchManagerHandler>();

            searching.add(mSearchBar);

            SearchManager mgr = new SearchManager(searching);
            mSearchBar.SetSearchManager(mgr);
            mSearchBar.SetTableName(getTableName());

            mSearchBar.SetEnhancedSearchHandler(this);

            // The autocomplete view starts hidden inside the relative layout; the search bar
            // receives it and acts as its handler, so it can show it as the user types.
            if ( useAutoComplete () == true) {

                mAutoCompleteView = new AutoCompleteView(this);
                mAutoCompleteView.SetHandler(mSearchBar);

                mRelativeLayout.addView(mAutoCompleteView);
                mAutoCompleteView.setVisibility(View.GONE);

                mSearchBar.SetUseAutocomplete(this, true);
                mSearchBar.SetAutoCompleteView (mAutoCompleteView);
            }

        }

        // Added after everything else, so in the relative layout it is drawn above the earlier
        // children.
        View additionalViews = getAdditionalViews();

        if (additionalViews != null) {

            mRelativeLayout.addView(additionalViews);
        }
    }

    /**
     * Hides the search bar when the data source holds a curated list; nothing here shows it again.
     */
    protected void setSearchBar() {

        if (mSearchBar != null) {

            if (getDataSource().hasCuratedList() == true) {
                mSearchBar.hide();
            }
        }
    }

    /**
     * Runs on every start, so the search bar is hidden again whenever a curated list is present.
     */
    protected void onStart() {

        super.onStart();

        setSearchBar();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Guarded because onResume can run repeatedly; onPause removes the registration so events
        // stop arriving while the activity is paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Subclasses can return false from buildIdListOnResume to skip this data source resume
        // step.
        if (buildIdListOnResume() == true) {
            // the datasource is created with data already prepared - this will init what is needed
            getDataSource ().onResume ();
        }

        updateList();

        updateFilterButton();

        // Applied after updateList, so the adapter is already refreshed when the scroll position
        // is restored. The values come from onSaveInstanceState or onRestoreInstanceState.
        if (storeListState != null && mExpListView != null) {

            mExpListView.onRestoreInstanceState(storeListState);
            mExpListView.setSelectionFromTop(storeListPosition, storeItemPosition);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        getDataSource ().onPause ();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clear, back and done go to the data source; back also puts the main filter adapter back
        // on the drawer list first. A view tagged "results:filter", the string that
        // updateFilterButton passes to SetButtonTxt, toggles the drawer. Any other click falls
        // through to the parent.
        if (v.getId() == R.id.filter_clear) {
            getDataSource().onFilterClearClick();
        } else if (v.getId() == R.id.filter_back) {
            mDrawerListView.setAdapter(mFilterListAdapter);
            getDataSource().onFilterBackClick();
        }else if (v.getId() == R.id.filter_done) {
            getDataSource().onFilterDoneClick();
        } else if (v.getTag() != null && v.getTag().equals("results:filter")){
            toggleDrawerState();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Closing the end drawer also drops the selected secondary filter, so reopening starts at the
     * top filter level.
     */
    private void toggleDrawerState(){

        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
            getDataSource().setSelectedSecondaryFilter(null);
        } else {
            mDrawerLayout.openDrawer(Gravity.END);
        }

    }

    /**
     * Used after every search or filter change. The action bar is updated here and again inside
     * onDataUpdate.
     */
    public void updateList() {

        if (mActionBar != null) {
            mActionBar.UpdateActionBar ();
        }

        onDataUpdate ();

        expandAll();

    }

    /**
     * Runs on every updateList, even when groups may be collapsed, so groups the user collapsed
     * open again after each refresh. For example, with 3 groups where only group 1 is collapsed,
     * only expandGroup(1) is called.
     */
    protected void expandAll() {

        if (mExpListView == null) {
            return;
        }

        // Make sure all groups are expanded
        EPExpListAdapter adapter = getExpListAdapter();
        int gCount = adapter.getGroupCount();

        for (int i = 0; i < gCount; i++) {
            if (mExpListView.isGroupExpanded(i) == false) {
                mExpListView.expandGroup(i);
            }
        }
    }


    /**
     * Fills mWhereInList only when the active primary filter's id is "like" or "note". In that
     * case the profile supplies distinct field values for this table ordered by timestamp, and the
     * method returns true. The local idList also receives output but is dropped afterwards. Any
     * other filter, or none, leaves the list empty and returns false.
     */
    protected boolean retrieveWhereInList () {

        mWhereInList.clear();

        FilterItem item = getDataSource().getActivePrimaryFilter();

        if (item != null) {

            UserProfile profile = App.data().getUserProfile();

            ArrayList<String> idList = new ArrayList<String>();

            final List<String> expressionTypes = Arrays.asList("like", "note");

            if (expressionTypes.contains(item.mId)) {
                profile.GetDistinctFieldArrayFromTypeOrderedByTs(getTableName(), item.mId, mWhereInList, idList);
                return true;
            }
        }

        return false;
    }

    // --------------------------------------------------------------------------
    // DefinesPrefilterBarViewHandler
    // --------------------------------------------------------------------------

    @Override
    public boolean isPrefilterBarHidden() {
        return getDataSource().preFiltersHidden();
    }

    @Override
    public String getPrefilterBarText() {
        return getDataSource().getPreFilterString();
    }

    @Override
    public String getPrefilterBarColor() {
        return getDataSource().getPreFilterColor();
    }

    // --------------------------------------------------------------------------
    // DefinesActionBarViewHandler
    // --------------------------------------------------------------------------

    @Override
    public String getActionBarCenterText() {
        // No centre text is shown; the height below is a fixed 50 for every subclass.
        return "";
    }

    @Override
    public int getActionBarHeight () {
        return 50;
    }

    /**
     * Hides the autocomplete view and clears all filters. If a search is running, it runs the
     * search again and refreshes the list. Last, it hides the soft keyboard using the search bar's
     * window token.
     */
    @Override
    public void onActionBarClick() {
        hideAutocomplete ();

        getDataSource().clearAllFilters();
        if (getDataSource().getSearching() == true) {
            if (mSearchBar != null) {
                mSearchBar.Search ();
            }
            onDataUpdate ();
        }

        if (mSearchBar != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchBar.GetView().getWindowToken(), 0);
        }
    }

    @Override
    public boolean isActionBarHidden() {
        // The action bar appears only while at least one filter is active.
        return !getDataSource().filtersActive();
    }

    @Override
    public String getActionBarIcon() {
        // The icon name follows the same filtersActive flag that decides visibility.
        if(getDataSource().filtersActive()) {
            return "delete_x_b_xml";
        }
        return "button_login_xml";
    }

    @Override
    public String getActionBarTitleText() {
        return EPLocal.getString(257) + ": ";
    }

    /**
     * Joins the current filter labels with ", ". For example ["A","B","C"] becomes "A, B, C", and
     * an empty list gives "".
     */
    @Override
    public String getActionBarText() {

        ArrayList<String> curFilters = getDataSource().getCurrentFilters();
        String filterDisplay = "";

        for (int i = 0; i < curFilters.size(); i++) {

            if (i != 0) {
                filterDisplay += ", ";
            }

            filterDisplay += curFilters.get(i);
        }

        return filterDisplay;
    }

    /**
     * Left empty; filters are cleared through onActionBarClick instead.
     */
    @Override
    public void clearAllFilters() {
    }

    // --------------------------------------------------------------------------

    @Override
    public int onSearchBarButtonClick(String button, String text) {

        if (button.equals("cancel")) {

            // clear the search
            getDataSource().setSearching(false, "");
            getDataSource().buildIdList("");
            updateList();

        }
        else if (button.equals("ok")) {

            mSearchBar.Search ();
        }

        return 0;
    }

    @Override
    public int onSearchBarButtonKeyInput(String text) {

        // Deleting all text acts like cancel; non-empty input does nothing here.
        if (text.length() == 0) {

            getDataSource().setSearching(false, "");
            getDataSource().buildIdList("");
            updateList();  // calls onDataUpdate()
        }

        return 0;
    }

    @Override
    public void onSearchBarSelect(String expressionType) {
        // Only the quick-search mode clears the table's where-in restriction when a search is
        // selected.
        if (showQuickSearch() && getTable() != null) {
            // this is the main search
            getTable().clearWhereIn();
        }
    }

    @Override
    public void onDataEmpty() {

    }

    /**
     * Rebuilds the list on every call, and returns null instead of an empty list when the active
     * filter is not "like" or "note" or nothing matched.
     */
    @Override
    public ArrayList<String> enhancedSearchGetWhereInList() {

        retrieveWhereInList();

        if (mWhereInList != null && mWhereInList.size() > 0) {
            return mWhereInList;
        }

        return null;
    }

    @Override
    public void autoSearchResults(String expressionType) {

        // Auto-searching is always set, but searching mode is turned on only for a non-empty
        // expression. buildIdList runs even with "".
        getDataSource().setAutoSearching (true);
        if(expressionType.isEmpty() == false){
            getDataSource().setSearching(true, expressionType);
        }
        getDataSource().buildIdList(expressionType);
        updateList(); // onDataUpdate in here
    }

    @Override
    public void searchResults(ArrayList<String> idList) {

        // The ids are stored first. An empty result also opens a one-button alert, and the list is
        // refreshed either way, so the empty state shows behind the alert.
        getDataSource().setAutoSearching (false);
        getDataSource().setSearchResults(idList);

        if (idList.size() == 0) {

            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());

            builder.setMessage(EPLocal.getString(78))
                    .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        updateList();
    }

    @Override
    public void searchResults(String expressionType) {

        // Explicit searches clear the auto-searching flag set by autoSearchResults before
        // searching mode is turned on.
        getDataSource().setAutoSearching (false);
        getDataSource().setSearching(true, expressionType);
        getDataSource().buildIdList(expressionType);
        updateList(); // onDataUpdate in here
    }

    /**
     * Hides the autocomplete view if autocomplete was set up in onCreate.
     */
    protected void hideAutocomplete () {

        if (mAutoCompleteView != null) {
            mAutoCompleteView.setVisibility(View.GONE);
        }
    }

    /**
     * storeListPosition is the first visible row and storeItemPosition is that row's top offset in
     * pixels. For example, position 12 with top -40 restores row 12 scrolled 40 pixels above the
     * list's top.
     */
    protected Parcelable storeListState = null;
    protected int storeListPosition = 0;
    protected int storeItemPosition = 0;

    private static final String LIST_STATE_KEY = "listState";
    private static final String LIST_POSITION_KEY = "listPosition";
    private static final String ITEM_POSITION_KEY = "itemPosition";

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // The values are only kept here; onResume applies them once the list has been refreshed.
        storeListState = state.getParcelable(LIST_STATE_KEY);
        storeListPosition = state.getInt(LIST_POSITION_KEY);
        storeItemPosition = state.getInt(ITEM_POSITION_KEY);

        // UI will be restored at onResume ()...
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Nothing is saved if the list view does not exist, so onRestoreInstanceState then reads
        // null and 0 defaults.
        if (mExpListView != null) {

            storeListState = mExpListView.onSaveInstanceState ();
            storeListPosition = mExpListView.getFirstVisiblePosition ();
            View v = mExpListView.getChildAt (0);
            // A list with no children saves an offset of 0.
            storeItemPosition = ( v == null) ? 0 : v.getTop();

            outState.putParcelable(LIST_STATE_KEY, storeListState);
            outState.putInt(LIST_POSITION_KEY, storeListPosition);
            outState.putInt(ITEM_POSITION_KEY, storeItemPosition);
        }
    }

    /**
     * Does nothing when a subclass turns filters off. Otherwise it sets the filter button at
     * BUTTON_RIGHT_1 and passes whether any filter is active.
     */
    protected void updateFilterButton() {

        if(!ShowFilters())
            return;

        String filterTitle = EPLocal.getString(321);
        boolean active = getDataSource().filtersActive();

        mTitleButtonHeaderView.SetButtonTxt("results:filter",
                filterTitle,
                DefinesTitleButtonHeaderView.BUTTON_RIGHT_1,
                active);
    }

    @Override
    public void onDataUpdate() {
        // The drawer title shows the selected secondary filter's name and hides when none is
        // selected.
        FilterItem secondaryFilter = getDataSource().getSelectedSecondaryFilter();

        if(secondaryFilter != null) {
            mFilterTitleTv.setText(secondaryFilter.mTitle);
            mFilterTitleTv.setVisibility(View.VISIBLE);
        }else{
            mFilterTitleTv.setText("");
            mFilterTitleTv.setVisibility(View.GONE);
        }

        // Both adapters are notified so the drawer and the main list show the data source's
        // current state.
        if(mFilterListAdapter != null) {
            mFilterListAdapter.notifyDataSetChanged();
        }
        mExpListAdapter.notifyDataSetChanged();

        updateFilterButton();

        if(mActionBar != null) {
            mActionBar.UpdateActionBar ();
        }
    }

    /**
     * Handles only "myprofile". If the user's own record is found and its name is blank after
     * trimming, an alert opens and nothing is launched. Otherwise a non-empty id opens the
     * profile, and a missing id while logged out opens the login web page. A missing id while
     * logged in does nothing.
     */
    @Override
    public void onFilterMenuClick(String id) {

        if (id.equals("myprofile") == true) {

            UserProfile profile = App.data().getUserProfile();
            String myId = profile.GetMyId();
            UserData ud = new UserData();

            if (profile.GetUserDataFromId(myId, ud) == true) {

                String name = ud.GetName();

                boolean invalid = false;
                String reason = "";

                // trim() makes a name of only spaces count as blank.
                if (name.trim().equals("")) {
                    invalid = true;
                    reason = EPLocal.getString(283);
                }

                if (invalid == true) {

                    AlertDialog defaultDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();

                    defaultDialog.setTitle(EPLocal.getString(41));
                    defaultDialog.setMessage(reason);

                    defaultDialog.setButton(DialogInterface.BUTTON_POSITIVE, EPLocal.getString(82),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });

                    defaultDialog.show();
                    return;
                }
            }

            if (myId != null && !myId.isEmpty()) {
                NorbeRaLaunchFactory.LaunchUserProfileActivity(this, myId, "user");
            } else if (!profile.IsLoggedIn()) {
                NorbeRaLaunchFactory.LaunchEPWebActivity(this,
                        "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
            }
        }

    }

    /**
     * Carries the close-activity flag into a dialog button listener; its own onClick does nothing,
     * and ShowDialog overrides it in an anonymous subclass.
     */
    public class EPDialogOnClickListener implements DialogInterface.OnClickListener {

        boolean bCloseActivity = false;

        public EPDialogOnClickListener (boolean bCloseIt) {

            bCloseActivity = bCloseIt;
        }

        public void onClick (DialogInterface dialog, int id) {
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its single positive button.
     */
    @Override
    public void ShowDialog(String title, String message, boolean bCloseActivity) {

        if (bDialogShown) {
            //already showing...
            return;
        }

        bDialogShown = true;

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());

        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton(EPLocal.getString(82), new EPDialogOnClickListener (bCloseActivity) {

                    public void onClick(DialogInterface dialog, int id) {

                        // Here bCloseActivity is the listener's field, set through the constructor
                        // from the same argument. The activity finishes only when it is not the
                        // root, no filters are active and that flag is true.
                        if (bRoot == false && getDataSource().filtersActive() == false && bCloseActivity == true) {
                            EPListActivity.this.finish();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
