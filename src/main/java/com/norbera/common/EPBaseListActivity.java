/*
 * Builds a filterable, searchable expandable list screen. It stacks a header with a filter button,
 * an action bar for active filters, an optional search bar and the list, and lays an optional
 * filter popover and autocomplete overlay over them. Subclasses answer the abstract flags, which
 * decide which of these views CreateList assembles and which filter options SetPopover offers.
 * Filter, search and action-bar events all end in updateList. updateList refreshes the popover
 * state, the filter button and the action bar, notifies the adapter and reopens every group.
 * Scroll state is saved in onSaveInstanceState, copied into fields by onRestoreInstanceState and
 * applied in onResume.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.View.AutoCompleteView;
import com.norbera.common.View.EPExpListView;

import java.util.ArrayList;

/**
 * @brief Base class for all expandable/collapsable agenda type lists.
 * Should be Used with the EPExpListView.
 */
public abstract class EPBaseListActivity extends NorbeRaDefinesActivity implements
PopoverView.PopoverViewHandler, DefinesActionBarView.DefinesActionBarViewHandler, DefinesSearchBarView.DefinesSearchBarViewHandler, DefinesSearchBarView.EnhancedSearchHandler
{
    /*!
     * @brief Exp List View Adapter
     */
    protected EPExpListAdapter mExpListAdapter;

    protected EPDataSource mDataSource;

    /*!
     * @brief Exp List View
     */
    protected EPExpListView expListView;

    /*!
     @brief title of view parsed from intent
     */
    protected String mTitle = "";

    /*!
     @brief url requested parsed from intent
     */
    protected String mUrn = "";

    /*!
     @brief whether the search bar uses autocomplete
     */
    protected boolean bUseAutocomplete = false;

    /*!
     @brief list of item ids the list is restricted to by the active primary filter
     */
    protected ArrayList<String> whereInList = new ArrayList<String>();

    /*!
     @brief the search bar
     */
    protected DefinesSearchBarView searchBar = null;

    /*!
     @brief action bar showing the active filters
     */
    protected DefinesActionBarView actionBar = null;

    /**
     * Created by SetPopover only when hasPopover() is true and otherwise null; updateList,
     * SetFilterButton and the action bar methods test for null before using it.
     */
    protected DefinesEPPopoverView popover;

    /*!
     @brief special autocomplete view that is used when the search bar will show autocomplete list view full width and height of tableview.
     */
    protected AutoCompleteView autoCompleteView;

    /*!
     @brief gets the title of the activity to display.
     This can be the title of the agenda, such as 'Agenda' or 'My Agenda' and is displayed in the header bar.
     */
    protected abstract String getActivityTitle();
    /*!
     @brief Loads an empty view if any when creating the list.
     @return returns this empty view.
     */
    protected abstract View EmptyView();
    /*!
     @brief this is helpful when you want to add some additional functionality to this activity.
     @return returns the view you add to this class to maintain some additional functionality
     */
    protected View getAdditionalViews(){return null;}
    /*!
     @brief Gets a handle to the expList data source for the class.
     @return due to multiple data sources that can be returned use the base class for the data source
     */
    protected abstract EPDataSource getDataSource();
    /*!
     @brief gets a handle to the expList data adapter for the class.
     @return due to multiple data adapter that can be returned use the base class for the data adapter
     */
    protected abstract EPExpListAdapter   getExpListAdapter();
    /**
     * hasPopover decides whether SetPopover builds the filter popover at all; each
     * show...FilterOption flag below adds one entry to it, and storePopoverSetting is passed on to
     * FillFilters and the popover.
     */
    protected abstract boolean	  hasPopover();
    protected abstract boolean 	  showScheduleFilterOption();
    protected abstract boolean 	  showCreditFilterOption();
    protected abstract boolean 	  storePopoverSetting();
    /**
     * Either search flag makes CreateList add the search bar; showFullSearch also gates
     * autocomplete in useAutoComplete, and showQuickSearch gates the overlay in onSearchBarSelect.
     */
    protected abstract boolean	  showFullSearch();
    protected abstract boolean	  showQuickSearch();
    /**
     * When this returns false, CreateList calls noCollapse on the list view.
     */
    protected abstract boolean	  allowCollapsibleGroups();
    protected abstract boolean    showEmailFilterOption();
    protected abstract boolean    showMyProfileFilterOption();
    protected abstract boolean    showDateFilterOption();

    /**
     * Handed to the search bar's SetFocus when CreateList builds it.
     */
    protected abstract boolean    focusOnSearch();

    /**
     * Table name used for the popover filters, the search bar and the user profile lookups; an
     * empty name makes useAutoComplete fall back to the agenda table.
     */
    protected abstract String getTableName();

    /**
     * Bundle keys under which onSaveInstanceState stores the list view's own state, its first
     * visible position and that row's top pixel offset.
     */
    private static final String LIST_STATE_KEY = "listState";

    private static final String LIST_POSITION_KEY = "listPosition";

    private static final String ITEM_POSITION_KEY = "itemPosition";

    private View pinnedGroupView;

    protected abstract String pinnedGroupViewTitle();

    protected abstract com.norbera.common.Table.EPTable getTable();

    /**
     * storeListState is set only by onSaveInstanceState or onRestoreInstanceState, so a fresh
     * start skips the scroll restore.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (popover!= null) popover.GetPopover().UpdateFilterState();
        updateList();
        SetFilterButton();
        if (actionBar != null) actionBar.UpdateActionBar();
        // The list state is restored first, then the saved row is placed at its saved offset; for
        // example, position 12 with top -30 leaves row 12 scrolled 30 pixels past the top edge.
        if (storeListState != null && expListView != null)
        {
            expListView.onRestoreInstanceState(storeListState);
            expListView.setSelectionFromTop(storeListPosition, storeItemPosition);
        }
    }

    /**
     * Runs before any view is built, so CreateList can prefer the intent's title over
     * getActivityTitle; a missing url becomes an empty string, so mUrn is never null.
     */
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            mTitle = bundle.getString("title", "");
            mUrn = bundle.getString("url");
            if ( mUrn == null ) {
                mUrn = "";
            }
        }
        bList = true;
        return true;
    }

    /**
     @brief part of the framework builds the body of lists and maps
     this method must be called if you have a header, body and/or footer.
     @param context context of this activity
     @return takes in the context of this activity and returns boolean if this was created.
     */
    protected boolean CreateList(Context context)
    {

        //create the main body of the lsit
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(Color.WHITE);

        //create the layout that will hold the list
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //create the header
        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        // An empty title, including the case of no extras at all, falls back to the subclass
        // title.
        if ( !mTitle.isEmpty() ) {
            mDefinesTitleButtonHeaderView.SetTitle(mTitle);
        } else {
            mDefinesTitleButtonHeaderView.SetTitle(getActivityTitle());
        }

        //need to set up popover with filter options
        SetPopover();
        //update the filter button for the current filter state
        SetFilterButton();
        // SetPopover reads this header's height and SetFilterButton writes into the header, so
        // both run after the header exists and before its view is built here.
        mainLayout.addView(mDefinesTitleButtonHeaderView.BuildView(this));

        // assign the action bar view that displays the active filters
        actionBar = new DefinesActionBarView(this);
        // This activity is passed as the action bar's handler; the action bar delegate methods
        // below supply its icon, texts, height and hidden state.
        mainLayout.addView(actionBar.BuildView(this));

        // searchBar stays null when neither search mode is on, and the search wiring further down
        // checks for that.
        if (showQuickSearch() || showFullSearch()) {
            searchBar = new DefinesSearchBarView(this, false);
            searchBar.SetFocus(focusOnSearch());
            searchBar.SetBackgroundColor(App.data().defines().BANNER_COLOR);
            searchBar.SetForegroundColor(Color.BLACK);
            searchBar.SetClearButton(true);
            searchBar.SetStatusBarHeight(EPUtility.getStatusBarHeight(this, isRoot()));
            mainLayout.addView(searchBar.BuildView(this));
        }

        // updateList and ExpandAll call getExpListAdapter again and act on its result, so those
        // refreshes reach this list only if it returns the adapter set here.
        EPExpListAdapter expListAdapter = getExpListAdapter();

        expListView = new EPExpListView(this);
        expListView.setEPAdapter(expListAdapter);

        expListView.hideDividers();

        // The empty view sits in the layout above the list and is also registered on it, so the
        // list view can show it in place of the rows when the adapter is empty.
        View emptyView = EmptyView();
        if (emptyView != null) {
            // sets the main body empty view
            mainLayout.addView(emptyView);
            expListView.setEmptyView(emptyView);
        }

        if (! allowCollapsibleGroups())
            expListView.noCollapse();

        mainLayout.addView(expListView);

        rootLayout.addView(mainLayout);

        // Children added later to a RelativeLayout are drawn on top, so the popover overlays the
        // main layout.
        if (popover != null) {
            rootLayout.addView(popover.BuildView(context));
        }

        // The search manager gets the search bar as its only handler. This activity becomes the
        // enhanced search handler, whose enhancedSearchGetWhereInList and searchResults methods
        // are defined below.
        if (searchBar != null) {
            ArrayList<SearchManager.SearchManagerHandler>	handlerArray= new ArrayList<SearchManager.SearchManagerHandler>();
            handlerArray.add(searchBar);
            SearchManager searchManager = new SearchManager(handlerArray);
            searchBar.SetSearchManager(searchManager);
            searchBar.SetTableName(getTableName());
            searchBar.SetEnhancedSearchHandler(this);
            // The autocomplete overlay covers the root and starts as GONE; HideAutocomplete sets
            // it back to GONE on clicks and on action bar taps.
            if (useAutoComplete()) {
                autoCompleteView = new AutoCompleteView(this);
                autoCompleteView.SetHandler(searchBar);
                rootLayout.addView(autoCompleteView);
                autoCompleteView.setVisibility(View.GONE);
                searchBar.SetUseAutocomplete(this, true);
                searchBar.SetAutoCompleteView(autoCompleteView);
            }
        }
        // Subclass extras are added last, so they are drawn above everything else in the root.
        View additionalViews = getAdditionalViews();
        if (additionalViews != null) {
            rootLayout.addView(additionalViews);
        }

        setContentView(rootLayout);


        return true;
    }


    /**
     * Builds three parallel lists, where index i of tags, titles and icons describes one filter
     * button. Like and note always come first, followed by schedule, email and credit as the flags
     * allow. nPrimaryFilters counts only these; for example, with just schedule enabled the tags
     * are like, note, schedule and nPrimaryFilters is 3.
     */
    private void SetPopover()
    {
        if (hasPopover()) {
            ArrayList<String> tags = new ArrayList<String>();
            ArrayList<String>  titles = new ArrayList<String>();
            ArrayList<String> icons = new ArrayList<String>();


            tags.add("like");
            titles.add(EPLocal.getString(556));
            icons.add("menu_star");

            tags.add("note");
            titles.add(EPLocal.getString(145));
            icons.add("menu_note");

            if (showScheduleFilterOption())
            {
                tags.add("schedule");
                titles.add(EPLocal.getString(311));
                icons.add("menu_schedule");
            }

            if (showEmailFilterOption())
            {
                tags.add("email");
                titles.add(EPLocal.getString(37));
                icons.add("menu_send");
            }

            if (showCreditFilterOption())
            {
                // The credit title is the localized prefix, then the configured credit caption,
                // each followed by a space.
                String strTitle = EPLocal.getString(312) + " ";
                strTitle = strTitle +  App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
                strTitle = strTitle + " ";
                tags.add("credit");
                titles.add(strTitle);
                icons.add("menu_credits");
            }

            int nPrimaryFilters = tags.size();

            if (showDateFilterOption()) {
                tags.add("date");
                titles.add(EPLocal.getString(498));
                icons.add("menu_filter");

            }

            //add secondary filters
            ArrayList<Boolean> states = new ArrayList<Boolean>();
            // nFilters is read after FillFilters returns, so it covers every entry in tags except
            // the my-profile entry appended next.
            EPPopoverView.FillFilters(getTableName(), tags,titles,icons, states, showSecondaryFilterOption(), storePopoverSetting());

            int nFilters = tags.size();

            // The my-profile entry gets its own false state, because it is appended after
            // FillFilters has handled states.
            if (showMyProfileFilterOption()) {
                tags.add("myprofile");
                titles.add(com.norbera.common.Utils.EPLocal.getString(294));
                icons.add("menu_profile");
                states.add(false);
            }

            popover = new DefinesEPPopoverView(this, tags, titles, icons, states,
                    nPrimaryFilters,
                    nFilters,
                    mDefinesTitleButtonHeaderView.GetHeight(),
                    getTableName(),
                    storePopoverSetting(),
                    this);
        }
    }

    /**
     * Every click first hides the autocomplete overlay. The filter tag opens the popover and
     * records a hint through SettingsHelper, the home tag defers to the parent, and other tags
     * fall through without effect.
     */
    @Override
    public void onClick(View v)
    {

        HideAutocomplete();
        if(v.getTag().equals("results:filter"))
        {
            popover.GetPopover().Show();
            // used by SettingsHelper to check for Did You Know
            SettingsHelper.didYouKnow(this, "FilterClick", com.norbera.common.Utils.EPLocal.getString(207));
            return;
        } else if(v.getTag().equals("HomeButton"))
        {
            super.onClick(v);
            return;
        }

    }

    /**
     * Secondary filters are offered only when the data source's urn is empty; any non-empty urn
     * gives false.
     */
    protected boolean showSecondaryFilterOption()
    {
        return getExpListAdapter().getDataSource().getUrn().length() > 0 ? false : true;
    }
    /*!
     @brief Launches the session filter url.
     */
    public void OnFilterClick()
    {
        NorbeRaLaunchFactory.LaunchURN(this, App.data().defines().EP_SESSION_FILTER_URN);
    }

    /**
     * Once bUseAutocomplete is true it short-circuits and stays true. Otherwise the answer needs
     * full search plus a data index on the table, and the result is cached in the field.
     */
    protected boolean useAutoComplete() {
        // if set use this
        if (bUseAutocomplete) {
            return true;
        }
        if (!showFullSearch()) {
            return false;
        }

        String tname = getTableName();
        if (tname.length() == 0) {
            tname = "agenda";
        }

        EPTable t = App.data().getTable(tname);
        if (t.DataIndexExists()) {
            bUseAutocomplete = true;
        } else {
            bUseAutocomplete = false;
        }
        return bUseAutocomplete;
    }

    protected void HideAutocomplete() {
        if (autoCompleteView != null) {
            autoCompleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancel ends searching with an empty query and refreshes, ok runs Search, and any other id is
     * ignored; the return value is always 0.
     */
    public int onSearchBarButtonClick( final String id, final String text) {
        if (id.equals("cancel")) {
            getDataSource().setSearching(false, "");
            updateList();
        } else if (id.equals("ok")) {
            Search();
        }
        return 0;
    }

    /**
     * Clearing the text to zero length ends searching the same way cancel does; non-empty input
     * changes nothing here.
     */
    public int onSearchBarButtonKeyInput( String text) {
        // search hidden route -- flow to same end as cancel button
        if (text.length() == 0) {
            getDataSource().setSearching(false, "");
            updateList();
        }
        return 0;
    }
    /**
     * In quick-search mode the table's where-in restriction is cleared before the search overlay
     * opens for this table.
     */
    @Override
    public void onSearchBarSelect(String url) {

        if (showQuickSearch()) {
            if (getTable() != null) {
                getTable().clearWhereIn();
            }

            NorbeRaLaunchFactory.launchSearchOverlay(this, getTableName());
        }
    }

    /**
     * Needs searchBar, which CreateList sets only when a search mode is on.
     */
    protected void Search(){
        searchBar.Search();
    }

    public void autoSearchResults(String tid){
    }

    public void searchResults(String tid)
    {
    }

    /**
     * Acts only until the main setting is stored as true at the end, so later calls do nothing.
     * The toast is queued twice in a row, so the LONG message stays up about twice as long. An
     * empty hint skips the toast but still opens the popover.
     */
    public void PopoverHint(String hint)
    {

        if (!com.norbera.common.Utils.SettingsHelper.getMainSettingBool("urn:norbera:all:agenda:hide:popover")) {
            if (hint.length() > 0) {
                for (int i = 0; i < 2; ++i) {
                    Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
                }
            }
            if (popover != null) {
                popover.GetPopover().Show();
            }

            com.norbera.common.Utils.SettingsHelper.setMainSettingBool("urn:norbera:all:agenda:hide:popover", true);
        }
    }

    /**
     * The last argument takes the popover's FilterActive, so the button's look follows whether any
     * filter is on; without a popover the button is not set.
     */
    protected void SetFilterButton()
    {
        if (popover != null) {
            mDefinesTitleButtonHeaderView.SetButtonTxt(
                    "results:filter",
                    com.norbera.common.Utils.EPLocal.getString(321),
                    DefinesTitleButtonHeaderView.BUTTON_RIGHT_1,
                    popover.GetPopover().FilterActive());
        }
    }

    /**
     * Applies the filter and re-runs any active search so its results respect it. If no group then
     * has any children, the filter is rolled back: where-in cleared, button state off, stored
     * profile filter removed, a no-match dialog shown and the list refreshed again. The flag
     * returned is the one from ButtonPress, taken before any rollback.
     */
    public boolean PopoverButtonPress(String usinglikes, boolean isPrimary)
    {
        boolean filterActive = popover.GetPopover().ButtonPress(this, usinglikes, isPrimary);
        if (getDataSource().getSearching()) Search();

        updateList();
        actionBar.UpdateActionBar();

        if (getExpListAdapter().totalChildrenAllGroups() == 0) {
            getTable().clearWhereIn();
            EPPopoverView p = popover.GetPopover();
            p.SetState(usinglikes, false);
            UserProfile myprofile = App.data().getUserProfile();
            myprofile.Remove(getTableName(), "filter", usinglikes);
            p.NoMatchingItemsDialog(this);
            updateList();
        }
        return filterActive;
    }

    /**
     * p is a one-element out-parameter that receives the active primary filter's tag. Only like
     * and note fill whereInList with the table's ids of that type from the user profile, ordered
     * by timestamp. Any other filter, or no popover, leaves the list empty and returns false.
     */
    protected boolean RetrieveWhereInListFromPopoverState()
    {
        whereInList.clear();
        String[] p = new String[1];
        boolean success = false;
        ArrayList<String> aaidunused = new ArrayList<String>();
        if(popover != null && popover.GetPopover().GetActivePrimaryFilter(p)) {
            UserProfile up = App.data().getUserProfile();
            if (p[0].equals("like")) {
                success = true;
                up.GetDistinctFieldArrayFromTypeOrderedByTs(getTableName(), "like", whereInList, aaidunused);
            } else if (p[0].equals("note")) {
                success = true;
                up.GetDistinctFieldArrayFromTypeOrderedByTs(getTableName(), "note", whereInList  , aaidunused);
            }
        }
        return success;
    }

    /**
     * Returns null rather than an empty list when no ids result, for example when only the
     * schedule filter is active.
     */
    public ArrayList<String> enhancedSearchGetWhereInList() {
        RetrieveWhereInListFromPopoverState();
        if ( whereInList == null || whereInList.size() <= 0) {
            return null;
        }
        return this.whereInList;
    }

    /**
     * The ids go to the data source first; an empty result also shows a one-button dialog, and
     * updateList runs in both cases.
     */
    public void searchResults(ArrayList<String> tids)
    {
        getDataSource().setSearchResults(tids);
        if ( tids.size() == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, App.data().GetDialogTheme());
            alert.setMessage(EPLocal.getString(78))
                    .setPositiveButton(EPLocal.getString(82),  new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
        updateList();
    }

    /*action bar delegate*/

    public String getActionBarIcon()
    {
        return "delete_x_b_xml";
    }

    public String getActionBarTitleText()
    {
        // The localized title is followed by ": " so the filter text can come right after it.
        return com.norbera.common.Utils.EPLocal.getString(257) + ": ";
    }

    public String getActionBarCenterText()
    {
        return "";
    }

    public String getActionBarText()
    {
        // Lists the popover's current filters, or gives an empty string without a popover.
        return popover != null ? popover.GetCurrentFilterString(""):"";
    }

    public int getActionBarHeight()
    {
        return 50;
    }

    /**
     * Clears every filter, refreshes popover state and the filter button, then re-runs any active
     * search so its results drop the filters, and finally refreshes the list and the bar.
     */
    public void onActionBarClick() {
        HideAutocomplete();
        if (popover != null) {
            popover.ClearAllFilters();
            popover.UpdateFilterState();
            SetFilterButton();
        }

        if (getDataSource().getSearching()) {
            Search();
        }

        updateList();
        actionBar.UpdateActionBar();
    }

    /**
     * The bar shows whenever the data source has a where-in restriction, even with no filter on.
     * Otherwise it shows only while the popover reports an active filter, and stays hidden without
     * a popover.
     */
    public boolean isActionBarHidden()
    {
        if (getDataSource().isWhereInSet()) {
            return false;
        }
        return popover != null ? !popover.GetPopover().FilterActive() : true;
    }

    /**
     * Only copies the saved values into fields; onResume, which runs after this callback, applies
     * them once expListView exists.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        storeListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        storeListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
        storeItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
    }
    private Parcelable storeListState = null;

    private int storeListPosition = 0;

    private int storeItemPosition = 0;

    /**
     * Stores the list view's state, the first visible position and the top offset of the first
     * visible child, which is 0 if there is no child. The fields get the same values, so onResume
     * after a plain pause restores them as well.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (expListView != null) {
            storeListState = expListView.onSaveInstanceState();
            outState.putParcelable(LIST_STATE_KEY, storeListState);
            storeListPosition = expListView.getFirstVisiblePosition();
            outState.putInt(LIST_POSITION_KEY, storeListPosition);

            View children = expListView.getChildAt(0);
            storeItemPosition = children == null ? 0 : children.getTop();
            outState.putInt(ITEM_POSITION_KEY, storeItemPosition);
        }
    }

    /**
     * Notifies the adapter and then expands every group, so groups the user collapsed reopen on
     * each refresh.
     */
    public void updateList() {
        if (popover != null) {
            popover.UpdateFilterState();
        }
        SetFilterButton();

        if (actionBar != null) {
            actionBar.UpdateActionBar();
        }

        getExpListAdapter().notifyDataSetChanged();
        ExpandAll();
    }

    /**
     * Walks the adapter's group count, so 4 groups expands indices 0 to 3, skipping ones already
     * open; before CreateList has created expListView it does nothing.
     */
    private void ExpandAll() {
        if (expListView == null) {
            return;
        }
        final int groupCount = getExpListAdapter().getGroupCount();
        for (int x = 0; x < groupCount; ++x) {
            if (!expListView.isGroupExpanded(x))
                expListView.expandGroup(x);
        }
    }

    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    /**
     * This list declares no handler: HasHandler is false and SetHandler returns null.
     */
    @Override
    protected boolean HasHandler() {
        return false;
    }

    @Override
    protected DefinesView SetHandler(DefinesView view) {
        return null;
    }
}
