/*
 * Shows the shared "exhibitors" table in three tabs: a grouped type list, an embedded map web page
 * and a locations list. Around them sit a search bar with optional autocomplete, prefilter and
 * action bars, and a right-hand filter drawer. The activity registers itself as the handler for
 * all of these views. Filter changes reach it through ExhibitorFilterDataSource, which calls
 * onDataUpdate, then LoadContent, then Reload, which reloads only the child view of the current
 * tab. Searches go through one SearchManager shared by the search bar and the three data sources,
 * and their id lists come back through DataUpdateComplete as a where-in on the table. List scroll
 * positions are saved in onSaveInstanceState and reapplied whenever LoadContent runs.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norbera.common.Adapter.FilterListAdapter;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActivityIndicatorView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesPrefilterBarView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.AutoCompleteView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes itself as the callback object to its child views, so every handler interface listed here
 * is served by this one instance.
 */
public class ExhibitorsViewActivity extends NorbeRaDefinesActivity
        implements EPFilterDataSource.EPFilterDataSourceInterface, DefinesActionBarView.DefinesActionBarViewHandler,
        TabBar.TabBarHandler, View.OnClickListener, DefinesSearchBarView.DefinesSearchBarViewHandler,
        DataSource.DataSourceHandler, EPListView.EPListViewSelectionHandler, DefinesSearchBarView.EnhancedSearchHandler,
        DefinesPrefilterBarView.DefinesPrefilterBarViewHandler, ActivityIndicatorInterface, ToastHandler,
        DrawerLayout.DrawerListener, LaunchInterface, BaseEPWebView2Interface {

    /**
     * Set by CreateAndLoadHTML to the page it chose (map_view, map_index or venue_index), or to
     * empty when the URN could not be parsed.
     */
    private String currentViewName = "";
    /**
     * Replaced by CreateAndLoadHTML each time it picks a page type; it supplies the page HTML and
     * receives HashCodeReplace calls.
     */
    protected MapsEPWebView2Handler mapsEPWebView2Handler;
    protected InterfaceMgr interfaceMgr;

    /**
     * Built lazily by getDataSource, but Reload reads this field directly, so getDataSource must
     * run before the first Reload. onResume does this by calling it first.
     */
    protected ExhibitorFilterDataSource mExhibitorFilterDataSource = null;

    protected TextView mFilterTitleTv;
    protected TextView mDoneTv;
    protected TextView mBackTv;
    protected DrawerLayout mDrawerLayout;
    protected ExpandableListView mDrawerListView;
    protected FilterListAdapter mFilterListAdapter;

    protected TabBar tabBar = null;
    protected LinearLayout viewContainer = null;
    protected LinearLayout mainLayout = null;
    protected RelativeLayout relLayout = null;
    protected DefinesEPPopoverView popover = null;
    protected DefinesPrefilterBarView mPrefilterBar = null;
    protected DefinesActionBarView mActionBar = null;

    protected DefinesSearchBarView searchBar = null;
    protected EPListView typeView = null;
    protected EPListView locsView = null;
    protected EPWebView2 mapView = null;
    protected DefinesActivityIndicatorView activityIndicatorView;

    /**
     * Indexed by currentTab in Redraw and Reload, so the insertion order in CreateList (type, map,
     * locations) must match the EA_TAB_* values 0, 1 and 2.
     */
    protected ArrayList<EPViewInterface> childViews = new ArrayList<EPViewInterface>();

    protected AutoCompleteView autoCompleteView = null;

    protected ExhibitorListViewAdapter typeViewAdapter = null;
    protected ExhibitorListViewAdapter locsViewAdapter = null;

    protected ListDataSource typeDataSource = null;
    protected ListDataSource locsDataSource = null;
    protected ExhibitorsLocationDataSource mapDataSource = null;

    protected String title = "";

    /**
     * The process-wide table from App.data(). LoadContent and onDestroy fetch it again, and
     * filters set on it outlive this screen unless they are cleared.
     */
    protected ExhibitorTable exhibitorsTable = null;
    protected String searchTerm;
    /**
     * Passed as the table argument to every data source Search call.
     */
    protected String tableName = "exhibitors";
    protected String backgroundTag = "background";
    protected boolean bInitialized = false;
    /**
     * Becomes true once the map page has been loaded into the container, so that later switches to
     * the map tab do not call LoadPage again.
     */
    protected boolean bLoadedMaps = false;
    /**
     * Fixed in the constructor from DataIndexExists. When it is false, CreateList never creates
     * the autocomplete view.
     */
    protected boolean bUseAutocomplete = false;

    // Exhibitor Activity tab indices
    private final int EA_TAB_TYPE = 0;
    /**
     * These values must follow the order of the AddTab calls in CreateTabBar and the order of
     * childViews.
     */
    private final int EA_TAB_MAP = 1;
    private final int EA_TAB_LOCS = 2;

    /**
     * Can be changed indirectly by ExhibitorFilterDataSource.applyPreFilters when the URN names a
     * tab.
     */
    private int currentTab = 0;
    /**
     * Holds the last list returned by the filter data source in enhancedSearchGetWhereInList.
     */
    protected ArrayList<String> whereInList = new ArrayList<String>();
    protected ArrayList<String> metafilterList = new ArrayList<String>();
    /**
     * Set to true by ExhibitorFilterDataSource.initFilters for an exhibitors filter URN. In that
     * mode the filter button is not shown and LoadContent installs a merged override selector set.
     */
    private boolean bUseSelectorSet = false;
    private SelectorSet selectorSet = new SelectorSet();

    // To preserve scroll positions.
    private Parcelable mTypeListState = null;
    /**
     * The list position is the first visible row; the item position is that row's top offset in
     * pixels, as fed back to setSelectionFromTop.
     */
    private int mTypeListPosition = 0;
    private int mTypeItemPosition = 0;
    private Parcelable mLocsListState = null;
    private int mLocsListPosition = 0;
    private int mLocsItemPosition = 0;

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; each pair must use the
     * same string.
     */
    private static final String TYPE_LIST_STATE_KEY = "typeListState";
    private static final String TYPE_LIST_POSITION_KEY = "typeListPosition";
    private static final String TYPE_ITEM_POSITION_KEY = "typeItemPosition";
    private static final String LOCS_LIST_STATE_KEY = "locsListState";
    private static final String LOCS_LIST_POSITION_KEY = "locsListPosition";
    private static final String LOCS_ITEM_POSITION_KEY = "locsItemPosition";

    /**
     * Runs before onCreate, so App.data() must already hold the exhibitors table when this
     * activity is constructed.
     */
    public ExhibitorsViewActivity() {
        exhibitorsTable = (ExhibitorTable) App.data().getTable("exhibitors");
        bUseAutocomplete = exhibitorsTable.DataIndexExists();
    }

    // Filter
    @Override
    public void onDrawerOpened(View drawerView) {
        // Hides the soft keyboard, then blocks descendant focus, so the search field behind the
        // open drawer cannot take focus or reopen the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Resets the secondary filter selection so that the drawer reopens at its top level.
        // Descendant focus is restored so the search bar works again.
        getDataSource().setSelectedSecondaryFilter(null);
        mFilterListAdapter.notifyDataSetChanged();
        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public List<FilterItem> setupPrimaryFilters() {
        return null;
    }

    @Override
    public List<FilterItem> setupMenuFilters() {
        return null;
    }

    /**
     * Supplies two PRIMARY entries keyed "like" and "note", each with a localized title and a
     * selected-state menu icon.
     */
    @Override
    public List<FilterItem> setupMyFilters() {
        ArrayList<FilterItem> filters = new ArrayList<>();
        filters.add(new FilterItem("like", EPLocal.getString(556), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
        filters.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));
        return filters;
    }

    @Override
    public void onFilterMenuClick(String menu) {
    }

    /**
     * Removes the where-in restriction from the table and clears the map data source's id list.
     * Nothing is cleared when the table is null.
     */
    @Override
    public void clearAllFilters() {
        if (exhibitorsTable != null) {
            exhibitorsTable.clearWhereIn();
            getMapDataSource().ClearWhereInList();
        }
    }

    @Override
    public void closeFilterDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.END);
    }

    /**
     * Creates and initializes the filter data source once, passing this activity as both context
     * and callback interface. Later calls return the same instance.
     */
    public EPFilterDataSource getDataSource() {
        if (mExhibitorFilterDataSource == null) {
            mExhibitorFilterDataSource = new ExhibitorFilterDataSource(this, mUrn, this);
            mExhibitorFilterDataSource.init();
        }
        return mExhibitorFilterDataSource;
    }

    /**
     * Shows the empty-result dialog only for searches the user started; empty results during
     * auto-searching stay silent.
     */
    @Override
    public void onDataEmpty() {
        if (!getDataSource().getAutoSearching()) {
            ShowDialog(EPLocal.getString(235), EPLocal.getString(236), false);
        }
    }

    /**
     * LoadContent runs first so the table and views hold the new filter state. The drawer title
     * then shows the chosen secondary filter or is hidden. Both lists, the map, the filter button
     * and the action bar are refreshed after that.
     */
    @Override
    public void onDataUpdate() {
        LoadContent();
        FilterItem selectedSecondary = getDataSource().getSelectedSecondaryFilter();
        if (selectedSecondary != null) {
            mFilterTitleTv.setText(selectedSecondary.mTitle);
            mFilterTitleTv.setVisibility(View.VISIBLE);
        } else {
            mFilterTitleTv.setText("");
            mFilterTitleTv.setVisibility(View.GONE);
        }
        if (mFilterListAdapter != null) {
            mFilterListAdapter.notifyDataSetChanged();
        }

        typeView.notifyDataSetChanged();
        locsView.notifyDataSetChanged();

        // Runs the map page's epMap.ForceResizeAction function in the web view after the filtered
        // data changes.
        mapView.loadUrl("javascript:epMap.ForceResizeAction();");

        SetFilterButton();
        if (mActionBar != null) {
            mActionBar.UpdateActionBar();
        }
    }

    @Override
    public void showFilterBack() {
        mDoneTv.setVisibility(View.GONE);
        mBackTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFilterDone() {
        mDoneTv.setVisibility(View.VISIBLE);
        mBackTv.setVisibility(View.GONE);
    }

    @Override
    protected DefinesView SetHandler(DefinesView view) {
        return view;
    }

    @Override
    public boolean UseWidget(String type) {
        return true;
    }

    @Override
    protected boolean HasHandler() {
        return false;
    }

    @Override
    public void PostMessage(String msg) {
    }

    @Override
    public void Redraw(String param) {
    }

    @Override
    public void HeightUpdated(int height) {
    }

    /**
     * Delegates to the current maps handler, so CreateAndLoadHTML must have assigned one first. It
     * returns true whatever the handler does.
     */
    @Override
    public boolean HashCodeReplace(HashMap<String, String> codeMap, ArrayList<String> allInfoInputs,
            ArrayList<String> allInfoProps) {
        mapsEPWebView2Handler.HashCodeReplace(codeMap, allInfoInputs, allInfoProps);

        return true;
    }

    @Override
    public boolean HashCodeStandardReplace(ArrayList<String> allInfoInputs, ArrayList<String> allInfoProps) {
        return true;
    }

    @Override
    public EPWebView2 GetWebView() {
        return mapView;
    }

    /**
     * Loads map URNs, with type "mapview" or "maps", into the embedded map. For example, a maps
     * URN with an empty activity sets bGetIndexMaps so the index of maps is fetched. Every other
     * URN, and any URN that does not parse, goes to NorbeRaLaunchFactory.
     */
    @Override
    public boolean Launch(String urn) {
        boolean bLaunched = false;

        // check the URN type
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> params = new ArrayList<String>();

        if (EPUtility.ParseURNForTypeAndActivity(urn, type, activity, params)) {
            if (type[0].equals("mapview") || type[0].equals("maps")) {

                mapDataSource.bGetIndexMaps = false;
                if (activity[0].isEmpty()) {
                    mapDataSource.bGetIndexMaps = true;
                }
                // if the map html is useable as a launch point
                if (CreateAndLoadHTML(urn)) {
                    bLaunched = true;
                }
            }
        }

        // otherwise let the launch factory handle it
        if (!bLaunched) {
            bLaunched = NorbeRaLaunchFactory.LaunchURN(this, urn);
        }

        return bLaunched;
    }

    @Override
    public void Close() {
        finish();
    }

    @Override
    public void executeOnUIThread(Runnable aMethodCall) {
        this.runOnUiThread(aMethodCall);
    }

    @Override
    protected boolean ExpensiveOperationExists(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Reads the "title" and "url" extras, so the starting intent must carry an extras bundle. A
     * missing or empty title falls back to the EP_CAPTION_EXHIBITOR caption or the localized
     * default. A missing url becomes an empty URN.
     */
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        title = getIntent().getExtras().getString("title");

        if (title == null)
            title = "";

        // apply default title if no custom title
        if (title.equals(""))
            title = EPUtility.CaptionOverride("EP_CAPTION_EXHIBITOR", EPLocal.getString(45));

        mUrn = getIntent().getExtras().getString("url");
        if (mUrn == null)
            mUrn = "";

        return true;
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    /**
     * Builds the whole view tree in code and then puts it inside the drawer layout. The order
     * matters: the activity indicator must exist before Search shows it, and the search bar must
     * exist before initListViews registers it with the SearchManager. initListViews must also run
     * before the web view is created, because it creates mapDataSource.
     */
    @Override
    protected boolean CreateList(Context aContext) {
        CreateActivityIndicator();

        relLayout = new RelativeLayout(aContext);
        relLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        relLayout.setBackgroundColor(Color.WHITE);
        // Tapping the background reaches onClick through this tag and listener, which hides the
        // autocomplete and then defers to the superclass.
        relLayout.setTag(backgroundTag);
        relLayout.setOnClickListener(this);

        LinearLayout containerLayout = new LinearLayout(aContext);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // header
        LinearLayout headerLayout = new LinearLayout(aContext);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // titleButtonHeaderView
        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        mDefinesTitleButtonHeaderView.SetTitle(title);
        // If we are using a selectorSet we don't need a filter button
        if (!bUseSelectorSet) {
            mDefinesTitleButtonHeaderView.SetButtonTxt("results:filter", EPLocal.getString(321),
                    DefinesTitleButtonHeaderView.BUTTON_RIGHT_2, false);
        }
        headerLayout.addView(mDefinesTitleButtonHeaderView.BuildView(this));

        // prefilterBar
        mPrefilterBar = new DefinesPrefilterBarView(this);
        headerLayout.addView(mPrefilterBar.BuildView(this));

        // actionBar
        mActionBar = new DefinesActionBarView(this);
        headerLayout.addView(mActionBar.BuildView(this));

        containerLayout.addView(headerLayout);

        // mainLayout
        mainLayout = new LinearLayout(aContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // search bar
        searchBar = new DefinesSearchBarView(this, false);
        searchBar.SetBackgroundColor(App.data().defines().BANNER_COLOR);
        searchBar.SetForegroundColor(Color.BLACK);
        searchBar.SetFocus(false);
        searchBar.SetClearButton(true);
        searchBar.SetStatusBarHeight(EPUtility.getStatusBarHeight(this, isRoot()));
        searchBar.SetEnhancedSearchHandler(this);
        mainLayout.addView(searchBar.BuildView(this));

        // type list view
        initListViews();
        childViews.add(typeView);

        // The manager is shared by the map web view and every maps handler built in
        // CreateAndLoadHTML.
        interfaceMgr = new MapsInterfaceMgr(this);
        // Create the webview for the Maps.
        mapView = new EPWebView2(this, mapDataSource, this, this, this, interfaceMgr);
        mapView.activity = (this);
        mapView.setTag("WebView");
        mapView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        CreateAndLoadHTML(mUrn);
        childViews.add(mapView);

        // locs view
        childViews.add(locsView);

        // tabBar
        CreateTabBar();
        mainLayout.addView(tabBar);

        // viewContainer
        viewContainer = new LinearLayout(aContext);
        viewContainer.setBackgroundColor(Color.TRANSPARENT);
        viewContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Only the current tab's view is attached. SetActiveTab swaps the attached view later,
        // while childViews keeps all three.
        if (currentTab == EA_TAB_TYPE) {
            viewContainer.addView(typeView.GetListView());
        } else if (currentTab == EA_TAB_MAP) {
            viewContainer.addView(mapView);
            bLoadedMaps = true;

        } else if (currentTab == EA_TAB_LOCS) {
            viewContainer.addView(locsView.GetListView());
        }

        mainLayout.addView(viewContainer);

        containerLayout.addView(mainLayout);

        relLayout.addView(containerLayout);

        /************** Auto Complete View ******************/
        if (bUseAutocomplete) {
            autoCompleteView = new AutoCompleteView(this);
            autoCompleteView.SetHandler(searchBar);
            relLayout.addView(autoCompleteView);
            autoCompleteView.setVisibility(View.GONE);
            searchBar.SetUseAutocomplete(this, true);
            searchBar.SetAutoCompleteView(autoCompleteView);
        }

        /********** Drawer Layout **********/
        setContentView(R.layout.activity_filter_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        mDrawerLayout.addDrawerListener(this);

        /** initialize toolbar **/
        mFilterTitleTv = (TextView) mDrawerLayout.findViewById(R.id.filter_title);

        mDoneTv = (TextView) mDrawerLayout.findViewById(R.id.filter_done);
        mDoneTv.setText(EPLocal.getString(26));
        mDoneTv.setOnClickListener(this);
        mDoneTv.setTextColor(App.data().defines().BANNER_COLOR);

        mBackTv = (TextView) mDrawerLayout.findViewById(R.id.filter_back);
        // The back label uses the same localized string as the done label. showFilterBack and
        // showFilterDone decide which of the two is visible.
        mBackTv.setText(EPLocal.getString(26));
        mBackTv.setOnClickListener(this);
        mBackTv.setTextColor(App.data().defines().BANNER_COLOR);

        TextView mClearTv = (TextView) mDrawerLayout.findViewById(R.id.filter_clear);
        mClearTv.setOnClickListener(this);
        mClearTv.setTextColor(App.data().defines().BANNER_COLOR);

        /** initialize drawer list view **/
        mDrawerListView = (ExpandableListView) findViewById(R.id.drawer_list_view);
        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                // Do not automatically expand/collapse if isn't a expandable group item
                return true;
            }
        });

        mDrawerListView.setDivider(null);
        // The adapter reads its groups from the filter data source and also handles child clicks.
        mFilterListAdapter = new FilterListAdapter(getDataSource());
        mDrawerListView.setAdapter(mFilterListAdapter);
        mDrawerListView.setOnChildClickListener(mFilterListAdapter);

        ((ViewGroup) findViewById(R.id.content)).addView(relLayout);

        bInitialized = true;
        return true;
    }

    /**
     * Picks a maps handler from the URN and loads its HTML into mapView. A parsed URN whose
     * activity is not "venue" and is non-empty, or any URN when exactly one map exists, opens
     * map_view. A venue URN with three maps gives venue_index, using its first parameter as the
     * venue. A URN that does not parse keeps the previous handler. An empty or about:blank URN
     * gives map_index unless there is exactly one map.
     */
    public boolean CreateAndLoadHTML(String urn) {
        ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
        // Only the number of maps found is used here, to decide between a single map view and an
        // index.
        mapDataSource.GetMapFiles(maps, null);

        // check the URN type
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> params = new ArrayList<String>();
        String viewName = "map_view";
        String venue = "";

        // if there was a urn passed in see what it is.
        if (!urn.isEmpty() && !urn.equals("about:blank")) {
            // parse the parameters
            if (EPUtility.ParseURNForTypeAndActivity(urn, type, activity, params)) {
                if (activity[0].equals("venue")) {
                    // A venue URN must carry at least one parameter, or this call throws.
                    venue = params.get(0);
                }
                // a single map, or a specific map outside a venue, opens the map view directly
                if (venue.isEmpty() && !activity[0].isEmpty() || maps.size() == 1) {
                    viewName = "map_view";
                    mapsEPWebView2Handler = new MapViewEPWebView2Handler(viewName, this, interfaceMgr, urn,
                            mapDataSource);

                } else {
                    viewName = "map_index";
                    // check to see if we are in a venue
                    if (!venue.isEmpty()) {
                        viewName = "venue_index";
                    }
                    // The handler always receives "map_index", with the venue passed separately.
                    // The venue_index name only reaches currentViewName.
                    mapsEPWebView2Handler = new MapIndexEPWebView2Handler("map_index", this, interfaceMgr, urn,
                            mapDataSource, venue);
                }

            } else {
                // could not recognize the urn so keep the current handler
                viewName = "";
            }
        } else {
            if (maps.size() != 1) {
                viewName = "map_index";
                // In this branch the activity's own URN is used, not the urn argument.
                mapsEPWebView2Handler = new MapIndexEPWebView2Handler(viewName, this, interfaceMgr, mUrn, mapDataSource,
                        "");

            } else {
                viewName = "map_view";
                mapsEPWebView2Handler = new MapViewEPWebView2Handler(viewName, this, interfaceMgr, mUrn, mapDataSource);

            }
        }

        String[] pageHTML = new String[1];
        String[] baseURL = new String[1];
        // The one-element arrays act as output parameters. If no HTML is produced, a plain error
        // text is loaded instead.
        if (!mapsEPWebView2Handler.GetHTML(pageHTML, baseURL)) {
            pageHTML[0] = "Unable to load content";
        }

        mapView.loadString(pageHTML[0]);
        currentViewName = viewName;
        return true;
    }

    /**
     * Creates the data sources, the adapters and both list views, but only when either list view
     * is still missing. This makes repeat calls from restoreListStates harmless.
     */
    protected void initListViews() {
        if (typeView == null || locsView == null) {
            CreateDataSources();
            CreateAdapters();

            // type list view
            typeView = new EPListView(this, true, getTypeDataSource(), typeViewAdapter, this);
            typeView.SetNumViewTypes(2);
            typeView.Initialize();

            // locations list view
            locsView = new EPListView(this, false, getLocDataSource(), locsViewAdapter, this);
            locsView.SetNumViewTypes(1);
            locsView.Initialize();
        }
    }

    protected void HideAutocomplete() {
        if (autoCompleteView != null) {
            autoCompleteView.setVisibility(View.GONE);
        }
    }

    protected void SetViewsActive(boolean bActive) {
        if (typeView != null) {
            typeView.ViewActive(bActive);
        }
        if (locsView != null) {
            locsView.ViewActive(bActive);
        }
    }

    /**
     * Refreshes the locations list first by setting currentTab to LOCS for one reload and expand
     * pass. It then restores the real tab and reloads that one. For example, with the map tab
     * active the locations list reloads first and then the map.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDataSource().onResume();
        int Tab = currentTab;
        currentTab = EA_TAB_LOCS;
        SetViewsActive(true);
        Reload();
        ExpandCurView();
        currentTab = Tab;
        SetViewsActive(true);
        Reload();
        ExpandCurView();
        SetFilterButton();
    }

    /**
     * Removes the override selector set from the shared table in selector-set mode, so the
     * prefilter does not stay on it while this screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getDataSource().onPause();
        SetViewsActive(false);
        if (bUseSelectorSet) {
            exhibitorsTable.clearOverrideSelectorSet();
        }
    }

    /**
     * Fetches the exhibitors table again. In selector-set mode the table gets an override made
     * from this activity's selector set merged with the table's current selectors; otherwise any
     * override is cleared. Bars and views are then refreshed, and saved scroll positions are
     * reapplied on every call.
     */
    protected void LoadContent() {

        EPTable table = getDataSource().getTable(0);

        ExhibitorTable exhibitorsTable1 = (ExhibitorTable) App.data().getTable("exhibitors");
        exhibitorsTable = exhibitorsTable1;

        // If we are using a selector set then merge with metafilters
        if (bUseSelectorSet) {
            // SetOverrideSelectorSet takes an array, so the merged set is wrapped in a one-element
            // array.
            SelectorSet[] mergedSelectorSet = new SelectorSet[1];
            mergedSelectorSet[0] = selectorSet.Copy();
            mergedSelectorSet[0].Merge(exhibitorsTable.getCurrentSelectorSet());
            exhibitorsTable.SetOverrideSelectorSet(mergedSelectorSet);
        } else {
            exhibitorsTable1.clearOverrideSelectorSet();
        }

        SetFilterButton();
        if (mActionBar != null) {
            mActionBar.UpdateActionBar();
        }
        SetViewsActive(true);
        Reload();
        ExpandCurView();

        restoreListStates();

    }

    /**
     * Clears the where-in restriction from the shared table so search results from this screen do
     * not carry over.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        exhibitorsTable = (ExhibitorTable) App.data().getTable("exhibitors");
        exhibitorsTable.clearWhereIn();
    }

    /**
     * Two separate adapter instances are needed because only the locations adapter is set to text
     * only.
     */
    protected void CreateAdapters() {
        // initialize the list view adapter
        typeViewAdapter = new ExhibitorListViewAdapter();
        locsViewAdapter = new ExhibitorListViewAdapter();
        locsViewAdapter.SetTextOnly(true);
    }

    /**
     * Creates all three data sources over the exhibitors table; the type list groups on the
     * "title" field and the locations list passes an empty field. The search bar must already
     * exist, since it joins the shared SearchManager. Each source reports back to this activity
     * through DataUpdateComplete.
     */
    protected void CreateDataSources() {
        typeDataSource = new ListDataSource("exhibitors", "title", bUseSelectorSet);
        locsDataSource = new ListDataSource("exhibitors", "", bUseSelectorSet);
        mapDataSource = new ExhibitorsLocationDataSource("exhibitors", bUseSelectorSet);

        // search Mgr handling
        ArrayList<SearchManager.SearchManagerHandler> sources = new ArrayList<SearchManager.SearchManagerHandler>();
        sources.add(searchBar);
        sources.add(typeDataSource);
        sources.add(locsDataSource);
        sources.add(mapDataSource);

        SearchManager sm = new SearchManager(sources);
        searchBar.SetSearchManager(sm);
        searchBar.SetTableName("exhibitors");
        typeDataSource.SetSearchManager(sm);
        locsDataSource.SetSearchManager(sm);
        mapDataSource.SetSearchManager(sm);

        // listen for data updates
        typeDataSource.SetHandler(this);
        locsDataSource.SetHandler(this);
        mapDataSource.SetHandler(this);

        // In selector-set mode the same selectorSet object is handed to all three sources.
        if (bUseSelectorSet) {
            typeDataSource.SetSelectorSet(selectorSet);
            locsDataSource.SetSelectorSet(selectorSet);
            mapDataSource.SetSelectorSet(selectorSet);
        }
    }

    /**
     * Each lazy getter recreates all three sources when its own source is missing.
     */
    public ListDataSource getTypeDataSource() {
        if (typeDataSource == null) {
            CreateDataSources();
        }
        return typeDataSource;
    }

    public ListDataSource getLocDataSource() {
        if (locsDataSource == null) {
            CreateDataSources();
        }
        return locsDataSource;
    }

    public ExhibitorsLocationDataSource getMapDataSource() {
        if (mapDataSource == null) {
            CreateDataSources();
        }
        return mapDataSource;
    }

    public void Redraw() {
        childViews.get(currentTab).Redraw();
    }

    /**
     * applyPreFilters may change currentTab from a tab URN. The new value is captured, currentTab
     * is restored, and the tab bar is asked to switch to the new tab. Search filters are dropped
     * unless a search is running. On the map tab, the map's id list is cleared when the table has
     * no selectors or where-in sets, and otherwise is filled from the table's ids. Only the
     * current tab's view is reloaded at the end.
     */
    public void Reload() {
        int orgTab = currentTab;

        // check to see if we should change tabs
        mExhibitorFilterDataSource.applyPreFilters();
        int newTab = currentTab;
        currentTab = orgTab;
        if (newTab != orgTab) {
            currentTab = orgTab;
            tabBar.setTab(newTab);

        }

        if (!getDataSource().getSearching()) {
            getTypeDataSource().ClearSearch();
            getLocDataSource().ClearSearch();
            getMapDataSource().ClearSearch();
        }

        EPTable table = getDataSource().getTable(0);
        // if we are not in list view and all the selectors are gone clear the location filter (for map view)
        if (currentTab == EA_TAB_MAP) {

            if (table.getCurrentSelectorSet().Empty() && !table.isWhereInSet() && !table.isAdditionalWhereInSet()) {
                getMapDataSource().ClearWhereInList();
            } else {
                ArrayList<String> ids = new ArrayList<String>();
                ArrayList<String> locations = new ArrayList<String>();
                ArrayList<String> locIds = new ArrayList<String>();

                exhibitorsTable.GetIdsLocationsCatTypes(ids, locations, locIds, 100);

                getMapDataSource().SetWhereInList(ids);
            }
            // The map page is reloaded with the exhibitors map URN on every Reload while the map
            // tab is current.
            mapView.LoadPage("", "urn:norbera:all:mapview:exhibitors:", "", "");

        } else {
            getMapDataSource().ClearWhereInList();
        }
        childViews.get(currentTab).Reload();
    }

    /**
     * The type list restores its saved group expansion, while the locations list expands every
     * group. The map tab needs no expansion.
     */
    public void ExpandCurView() {
        switch (currentTab) {
        case EA_TAB_TYPE:
            typeView.RestoreExpandState();
            typeView.GetListView().invalidate();
            break;
        case EA_TAB_LOCS:
            locsView.ExpandAll();
            break;
        }
    }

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

    /**
     * Feeds the drawer and bars with exhibitor filter state. It turns a filter URN into a fixed
     * prefilter and a tab URN into a tab switch. Id list fetching goes back to the activity's
     * LoadContent instead of a query.
     */
    public class ExhibitorFilterDataSource extends EPFilterDataSource {

        protected boolean mPreFilterHidden = true;
        protected String mPrefilterStr = "";

        protected ExhibitorFilterDataSource(Context context, String urn,
                EPFilterDataSource.EPFilterDataSourceInterface dataSourceInterface) {
            super(context, urn, dataSourceInterface);
        }

        /**
         * For an exhibitors filter URN, it switches the activity into selector-set mode and builds
         * the override set from the URN's filterable fields. It copies each selector into
         * mPrefilterMap as strings and shows the prefilter bar as a label followed by the values.
         * The base initialization runs last in all cases.
         */
        @Override
        protected void initFilters() {
            mPrefilterMap = new HashMap<String, String>();
            mPreFilterHidden = true;

            // check if this is a pre-filtered view
            ArrayList<String> params = new ArrayList<String>();
            if (EPUtility.ParseURN(mUrn, "exhibitors", "filter", params)) {
                ExhibitorsViewActivity.this.bUseSelectorSet = true;
                bUseOverrideSelectorSet = true;
                mOverrideSelectorSet[0] = new SelectorSet();
                mOverrideSelectorSet[0].initWithURN(mUrn, getTable(0).filterableFieldList(), true);
                getDisabledMetafilters();
                for (Map.Entry<String, SelectorVal> entry : mOverrideSelectorSet[0].GetMap().entrySet()) {
                    mPrefilterMap.put(entry.getKey().toString(), entry.getValue().GetValue().toString());
                }
                mPreFilterHidden = false;
                mPrefilterStr = EPLocal.getString(540) + ": " + mOverrideSelectorSet[0].GetValueListAsString();
                getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
            }

            super.initFilters();
        }

        @Override
        public void applyFilters() {
            super.applyFilters();
        }

        /**
         * A tab URN with exactly one parameter selects the tab ("type", "map" or "locs"). The URN
         * is then cleared, even for an unknown value, so this happens only once. Every stored
         * prefilter pair is added to the table's current selector set on each call.
         */
        @Override
        public void applyPreFilters() {
            // check if we are forcing a switch of view
            ArrayList<String> params = new ArrayList<String>();
            if (EPUtility.ParseURN(mUrn, "exhibitors", "tab", params)) {
                if (params.size() == 1) {
                    if (params.get(0).equals("type"))
                        ExhibitorsViewActivity.this.currentTab = EA_TAB_TYPE;
                    else if (params.get(0).equals("map"))
                        ExhibitorsViewActivity.this.currentTab = EA_TAB_MAP;
                    else if (params.get(0).equals("locs"))
                        ExhibitorsViewActivity.this.currentTab = EA_TAB_LOCS;

                    mUrn = "";
                }
            }

            SelectorSet sS = getTable(0).getCurrentSelectorSet();
            if (mPrefilterMap != null) {
                for (Map.Entry<String, String> entry : mPrefilterMap.entrySet()) {
                    sS.Add(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }

        @Override
        public boolean preFiltersHidden() {
            return mPreFilterHidden;
        }

        @Override
        public String getPreFilterString() {
            return mPrefilterStr;
        }

        @Override
        public void fetchIdList() {
            LoadContent();
        }

        /**
         * An empty result still builds an id list, using an empty IN clause that matches no
         * organisation rows.
         */
        @Override
        public void setSearchResults(ArrayList<String> searchResults) {
            super.setSearchResults(searchResults);
            if (searchResults.size() == 0) {
                // return no results if none found
                buildIdList(" a.orgid IN () ");
            } else {
                buildIdList();
            }
        }

        @Override
        public String getTableName(int index) {
            return "exhibitors";
        }

        /**
         * No SQL is built for this table. The data update callback fires at once and the empty
         * string is returned.
         */
        @Override
        protected String getIdListQuery() {
            // no query on exhibitors list
            mEpFilterDataSourceInterface.onDataUpdate();
            return "";
        }

    }

    @Override
    public String getActionBarIcon() {
        return "delete_x_b_xml";
    }

    @Override
    public String getActionBarTitleText() {
        return EPLocal.getString(257) + ": ";
    }

    @Override
    public String getActionBarCenterText() {
        return "";
    }

    /**
     * Hidden while a where-in set is active, for example during search results, even if filters
     * are active. Otherwise it is shown only when filters are active.
     */
    @Override
    public boolean isActionBarHidden() {
        if (getDataSource().isWhereInSet()) {
            return true;
        }

        return !getDataSource().filtersActive();
    }

    @Override
    public String getActionBarText() {
        return getDataSource().filtersActive() ? getDataSource().getCurrentFilterString() : "";
    }

    /**
     * Clears all filters and, if a search is running, repeats it so the results are no longer
     * filtered. The views are then reloaded and the action bar updated, even when no filter was
     * active.
     */
    @Override
    public void onActionBarClick() {
        if (getDataSource().filtersActive()) {
            getDataSource().clearAllFilters();
            if (getDataSource().getSearching()) {
                searchBar.Search();
                onDataUpdate();
            }
        }
        HideAutocomplete();
        SetFilterButton();
        Reload();
        ExpandCurView();
        mActionBar.UpdateActionBar();
    }

    @Override
    public int getActionBarHeight() {
        return 50;
    }

    /**
     * Nothing happens in selector-set mode, where CreateList never adds the button. Otherwise the
     * button is re-set with its highlight flag taken from filtersActive.
     */
    void SetFilterButton() {
        if (bUseSelectorSet) {
            return;
        }
        if (mDefinesTitleButtonHeaderView != null) {
            mDefinesTitleButtonHeaderView.SetButtonTxt("results:filter", EPLocal.getString(321),
                    DefinesTitleButtonHeaderView.BUTTON_RIGHT_2, getDataSource().filtersActive());
        }
    }

    /**
     * Every click first hides the autocomplete. The drawer toolbar views are matched by id. The
     * filter button is matched by the same "results:filter" tag given to SetButtonTxt, and opens
     * the drawer with its title hidden.
     */
    @Override
    public void onClick(View view) {
        HideAutocomplete();
        if (view.getId() == R.id.filter_clear) {
            getDataSource().onFilterClearClick();
        } else if (view.getId() == R.id.filter_back) {
            getDataSource().onFilterBackClick();
        } else if (view.getId() == R.id.filter_done) {
            getDataSource().onFilterDoneClick();
        } else if (view.getTag() != null && view.getTag().equals("results:filter")) {
            mDrawerLayout.openDrawer(GravityCompat.END);
            TextView filterTitle = (TextView) mDrawerLayout.findViewById(R.id.filter_title);
            filterTitle.setVisibility(View.GONE);
        } else {
            super.onClick(view);
        }
    }

    /**
     * "ok" searches only with non-empty text, and "cancel" clears the whole search. The keyboard
     * is hidden in both cases, and the return value is always 0.
     */
    @Override
    public int onSearchBarButtonClick(String btnName, String searchText) {
        if (btnName.equals("ok")) {
            searchTerm = searchText;
            if (searchTerm.length() > 0) {
                Search();
            }
            searchBar.HideKeyboard(this);
        } else if (btnName.equals("cancel")) {
            CancelSearch();
            searchBar.HideKeyboard(this);
        }
        return 0;
    }

    /**
     * Only a fully emptied field triggers work: all three sources drop their search and the views
     * reload unfiltered.
     */
    @Override
    public int onSearchBarButtonKeyInput(String searchText) {
        if (searchText.length() == 0) {
            getTypeDataSource().ClearSearch();
            getLocDataSource().ClearSearch();
            getMapDataSource().ClearSearch();
            Reload();
            ExpandCurView();
        }
        return 0;
    }

    @Override
    public void onSearchBarSelect(String searchText) {
        HideAutocomplete();
        Reload();
        ExpandCurView();
    }

    @Override
    public void searchResults(String string) {

    }

    @Override
    public void autoSearchResults(String searchText) {

    }

    /**
     * Caches the filter data source's list in whereInList. A null or empty list is reported as
     * null.
     */
    @Override
    public ArrayList<String> enhancedSearchGetWhereInList() {

        whereInList = getDataSource().getWhereInList();

        if (whereInList != null) {
            if (whereInList.size() > 0) {
                return whereInList;
            } else {
                // an empty list is reported as no list
                return null;
            }
        }
        return null;
    }

    /**
     * Results go to the filter data source first, where an empty list gives the empty IN clause.
     * Only then is the "no results" dialog shown. results must not be null.
     */
    @Override
    public void searchResults(ArrayList<String> results) {

        getDataSource().setSearchResults(results);

        if (results.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
            builder.setMessage(EPLocal.getString(78)).setPositiveButton(EPLocal.getString(82),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Searches only the data source behind the current tab, with this activity as the callback.
     * The indicator shown here is hidden through stopActivityIndicator.
     */
    protected void Search() {
        ShowActivityIndicator(EPLocal.getString(103));
        switch (currentTab) {
        case EA_TAB_TYPE:
            getTypeDataSource().Search(searchTerm, tableName, this);
            break;
        case EA_TAB_MAP:
            getMapDataSource().Search(searchTerm, tableName, this);
            break;
        case EA_TAB_LOCS:
            getLocDataSource().Search(searchTerm, tableName, this);
            break;
        }
    }

    /**
     * Undoes a search fully: all three sources lose their search, the table loses its where-in
     * list and query, and the map loses its id list, before the views reload.
     */
    protected void CancelSearch() {

        getTypeDataSource().ClearSearch();
        getLocDataSource().ClearSearch();
        getMapDataSource().ClearSearch();

        getDataSource().getTable(0).clearWhereIn();
        getDataSource().getTable(0).ClearWhereInQuery();
        getMapDataSource().ClearWhereInList();

        // Apply the remaining selectors and reload the views
        Reload();
        ExpandCurView();

    }

    /**
     * Choosing the current tab again reloads only the map page, and only on the map tab. Otherwise
     * the container gets the new tab's view, the map page loads the first time only, and the new
     * tab reloads.
     */
    @Override
    public void SetActiveTab(int tabIndex) {
        HideAutocomplete();
        // only if it changes
        if (currentTab == tabIndex) {
            // if navigating back and forcing the same tab we want to reload the map
            if (currentTab == EA_TAB_MAP) {
                mapView.LoadPage("", "urn:norbera:all:mapview:exhibitors:", "", "");
            }
            return;
        }
        currentTab = tabIndex;
        viewContainer.removeAllViews();
        switch (currentTab) {
        case EA_TAB_TYPE:
            viewContainer.addView(typeView.GetListView());
            break;
        case EA_TAB_MAP:
            viewContainer.addView(mapView);
            if (!bLoadedMaps) {
                mapView.LoadPage("", "urn:norbera:all:mapview:exhibitors:", "", "");
                bLoadedMaps = true;
            }
            break;
        case EA_TAB_LOCS:
            viewContainer.addView(locsView.GetListView());
            break;
        }

        Reload();
        ExpandCurView();

    }

    /**
     * Each caption comes from a define. If the define still equals its English default ("Type",
     * "Map" or "List"), the localized string is used instead; for example, EP_CAPTION_EXPO_TAB_MAP
     * set to "Map" gives EPLocal string 57. getDefine must not return null here. The tabs are
     * added in EA_TAB_* order.
     */
    protected void CreateTabBar() {
        tabBar = new TabBar(this, this);
        tabBar.Initialize();

        String strList = App.data().getDefine("EP_CAPTION_EXPO_TAB_TYPE");
        if (strList.equals("Type"))
            strList = EPLocal.getString(507);
        String strMap = App.data().getDefine("EP_CAPTION_EXPO_TAB_MAP");
        if (strMap.equals("Map"))
            strMap = EPLocal.getString(57);
        String strSort = App.data().getDefine("EP_CAPTION_EXPO_TAB_LIST");
        if (strSort.equals("List"))
            strSort = EPLocal.getString(508);

        EPUtility.useHighDensity();
        tabBar.AddTab(strList, "tab_list_sta_b_xml", 22);
        EPUtility.useHighDensity();
        tabBar.AddTab(strMap, "tab_maps_sta_b_xml", 22);
        EPUtility.useHighDensity();
        tabBar.AddTab(strSort, "tab_listsort_sta_b_xml", 22);
        tabBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabBar.GetHeight()));
        tabBar.setTab(currentTab);
    }

    /**
     * List rows hold ExhibitorData, so the cast relies on both adapters showing exhibitor rows.
     * The detail screen gets the exhibitor's type as its title.
     */
    @Override
    public void OnListItemSelection(TableData tableData) {
        HideAutocomplete();
        if (tableData != null) {
            ExhibitorData exhibitorData = (ExhibitorData) tableData;

            String id = exhibitorData.GetId();
            String title = exhibitorData.GetType();

            Bundle extras = new Bundle();
            extras.putString("title", title);
            NorbeRaLaunchFactory.LaunchDetailActivity(this, "exhibitors", id, extras);
        }
    }

    /**
     * A long press adds the exhibitor to the user's "like" list, or removes it if present, then
     * reloads so the list can show the change. When EP_HIDE_ALL_LIKE_HANDOUTS is "true", long
     * presses do nothing.
     */
    @Override
    public void OnListItemLongPress(TableData tableData) {
        if (tableData != null) {
            // If we have this define set to true than we do not allow any items to be LIKED
            if (App.data().getDefine("EP_HIDE_ALL_LIKE_HANDOUTS").equals("true")) {
                return;
            }

            ExhibitorData exhibitorData = (ExhibitorData) tableData;

            String id = exhibitorData.GetId();

            // toggle the "like" state of this exhibitor
            if (App.data().getUserProfile().ItemExists("exhibitors", "like", id)) {
                App.data().getUserProfile().Remove("exhibitors", "like", id);
            } else {
                App.data().getUserProfile().Add("exhibitors", "like", id, "0", "store", id);
            }
            // refresh the list
            Reload();
        }
    }

    /**
     * A non-empty id list from a finished search becomes the table's where-in, for example ids a
     * and b restrict the lists to those two exhibitors. A null or empty list removes the
     * restriction.
     */
    @Override
    public void DataUpdateComplete(DataSource dataSource1) {
        EPTable table = getDataSource().getTable(0);

        if ((dataSource1.searchIdList != null) && (dataSource1.searchIdList.size() > 0)) {
            table.setWhereIn(dataSource1.searchIdList);
        } else {
            table.clearWhereIn();
        }
        Reload();
        ExpandCurView();
    }

    /**
     * While the drawer is open, Back closes it instead of leaving the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mDrawerLayout.isDrawerOpen(GravityCompat.END))) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Must run before any Search, since ShowActivityIndicator uses the view it creates.
     */
    DefinesView CreateActivityIndicator() {
        activityIndicatorView = new DefinesActivityIndicatorView();
        activityIndicatorView.SetHeader(EPLocal.getString(103));
        activityIndicatorView.SetLabel("");
        return activityIndicatorView;
    }

    void ShowActivityIndicator(String lblStr) {
        activityIndicatorView.SetLabel(lblStr);
        activityIndicatorView.SetVisible(true);
    }

    void HideActivityIndicator() {
        activityIndicatorView.SetVisible(false);
    }

    @Override
    public void startActivityIndicator(String title) {
        ShowActivityIndicator(title);
    }

    @Override
    public void stopActivityIndicator() {
        HideActivityIndicator();
    }

    @Override
    public void onContentLoadFinished(WebView view, String url) {

    }

    @Override
    public void CallDidYouKnow(Context context, int fontSize) {

    }

    /**
     * A toast is shown only when its sender is the view of the current tab, so messages from
     * hidden tabs or unknown tab values are dropped.
     */
    @Override
    public void displayToast(String msg, View sender) {

        switch (currentTab) {
        case EA_TAB_TYPE:
            if (sender != typeView.GetListView()) {
                return;
            }
            break;
        case EA_TAB_MAP:
            if (sender != mapView) {
                return;
            }
            break;
        case EA_TAB_LOCS:
            if (sender != locsView.GetListView()) {
                return;
            }
            break;
        default:
            return;
        }
        Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        t.show();
    }

    /**
     * The values are only stored here. restoreListStates applies them when LoadContent next runs,
     * and getInt gives 0 for any missing key.
     */
    @Override
    protected void onRestoreInstanceState(Bundle aSavedInstanceState) {
        super.onRestoreInstanceState(aSavedInstanceState);

        mTypeListState = aSavedInstanceState.getParcelable(TYPE_LIST_STATE_KEY);
        mTypeListPosition = aSavedInstanceState.getInt(TYPE_LIST_POSITION_KEY);
        mTypeItemPosition = aSavedInstanceState.getInt(TYPE_ITEM_POSITION_KEY);

        mLocsListState = aSavedInstanceState.getParcelable(LOCS_LIST_STATE_KEY);
        mLocsListPosition = aSavedInstanceState.getInt(LOCS_LIST_POSITION_KEY);
        mLocsItemPosition = aSavedInstanceState.getInt(LOCS_ITEM_POSITION_KEY);
    }

    /**
     * Makes sure the list views exist, restores each saved list state if one was kept, and then
     * scrolls to the saved row and offset. For example, position 12 with offset -30 puts row 12
     * thirty pixels above the list top.
     */
    private void restoreListStates() {
        initListViews();
        if (mTypeListState != null) {
            typeView.getExpListView().onRestoreInstanceState(mTypeListState);
        }
        typeView.getExpListView().setSelectionFromTop(mTypeListPosition, mTypeItemPosition);

        if (mLocsListState != null) {
            locsView.getExpListView().onRestoreInstanceState(mLocsListState);
        }
        locsView.getExpListView().setSelectionFromTop(mLocsListPosition, mLocsItemPosition);
    }

    /**
     * Both list views must exist at this point. For each list it saves the view state, the first
     * visible position, and the first child's top, or 0 when the list has no children.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ExpandableListView expandableListView = typeView.getExpListView();
        mTypeListState = expandableListView.onSaveInstanceState();
        outState.putParcelable(TYPE_LIST_STATE_KEY, mTypeListState);
        mTypeListPosition = expandableListView.getFirstVisiblePosition();
        outState.putInt(TYPE_LIST_POSITION_KEY, mTypeListPosition);
        View item = expandableListView.getChildAt(0);
        // The first child's top is zero or negative when the row is partly scrolled off, for
        // example -30 when 30 pixels are hidden.
        mTypeItemPosition = item == null ? 0 : item.getTop();
        outState.putInt(TYPE_ITEM_POSITION_KEY, mTypeItemPosition);

        expandableListView = locsView.getExpListView();
        mLocsListState = expandableListView.onSaveInstanceState();
        outState.putParcelable(LOCS_LIST_STATE_KEY, mLocsListState);
        mLocsListPosition = expandableListView.getFirstVisiblePosition();
        outState.putInt(LOCS_LIST_POSITION_KEY, mLocsListPosition);
        item = expandableListView.getChildAt(0);
        mLocsItemPosition = item == null ? 0 : item.getTop();
        outState.putInt(LOCS_ITEM_POSITION_KEY, mLocsItemPosition);
    }
}
