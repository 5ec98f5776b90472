/*
 * Search results screen built on EPListActivity: a SearchDataSource feeds a SearchAdapter into the
 * inherited expandable list, with the search bar shown in full and focused. The "search" extra
 * seeds the first term. OK sets the term and starts the search, while cancel clears and resets it
 * and redraws. Group expand state is saved as 1 or 0 per section in onPause and replayed by
 * expandAll while the section count still matches. With no results a WebView of search-syntax tips
 * is shown; an activity indicator built in getAdditionalViews is shown and hidden through the
 * SearchInterface callbacks.
 */
package com.norbera.common.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.norbera.common.Adapter.SearchAdapter;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SearchDataSource;
import com.norbera.common.Defines.DefinesActivityIndicatorView;
import com.norbera.common.R;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends EPListActivity implements SearchAdapter.SearchInterface {

    private DefinesActivityIndicatorView mActivityIndicatorView;
    /**
     * Stays empty when there are no extras; getString returns null if extras exist without a
     * "search" key.
     */
    private String mInitWithSearch = "";
    /**
     * One entry per section in section order, 1 when expanded and 0 when collapsed; empty until
     * the first pause.
     */
    private ArrayList<Integer> expandState = new ArrayList<>();

    public SearchListActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();

        if(b != null)
                mInitWithSearch = b.getString("search");
        // Runs on every create, whether or not a term arrived.
        getDataSource().setInitialSearch(mInitWithSearch);
    }

    @Override
    public void onPause() {
        super.onPause();
        getDataSource().onPause();
        SaveExpandState();
    }

    /**
     * Leaves the previous saved state alone if the inherited list view is null; otherwise replaces
     * it, e.g. three sections with only the middle one open save [0, 1, 0].
     */
    public void SaveExpandState()
    {
        if ( mExpListView != null )
        {
            expandState.clear();

            int nCount = ((SearchDataSource) mDataSource).GetNumSections();
            for ( int i =0;i<nCount;i++)
                expandState.add(mExpListView.isGroupExpanded(i)? 1 : 0);
        }
    }

    // activity title
    @Override
    protected String getActivityTitle() {
        // Title lookup order: cached mTitle, then the "title" extra, then localized string 102;
        // the result is cached in the inherited mTitle.
        if ( mTitle == null || mTitle.equals("") )
            mTitle = getIntent().getExtras().getString("title");
        if ( mTitle == null || mTitle.equals("") )
            mTitle = EPLocal.getString(102);

        return( mTitle );
    }

    // data table
    @Override
    protected String getTableName() { return( "" ); }
    @Override
    protected EPTable getTable() { return( (getTableName().equals("")) ? null : EPTableFactory.getTable(getTableName()) ); }

    @Override
    protected SearchAdapter getExpListAdapter()
    {
        // Built lazily and cached in the inherited field; this activity is passed as both the
        // context and the SearchInterface listener.
        if ( mExpListAdapter == null )
            mExpListAdapter = new SearchAdapter(this,getDataSource(),this);
        return( (SearchAdapter) mExpListAdapter );
    }

    // datasource
    @Override
    protected SearchDataSource getDataSource()
    {
        // Built lazily from the inherited mUrn, with this activity passed in three roles, and
        // cached so every caller shares one data source.
        if ( mDataSource == null )
            mDataSource = SearchDataSource.create(this,mUrn,this,this);
        return( (SearchDataSource) mDataSource );
    }

    // filter
    // .. no filter
    @Override
    public List<FilterItem> setupPrimaryFilters() { return( null ); }
    // .. no menus
    @Override
    public List<FilterItem> setupMenuFilters() { return( null ); }
    // .. set up my filters
    @Override
    public List<FilterItem> setupMyFilters()
    {
        // Two primary filters keyed "like" and "note", each with a localized label and a
        // selected-state icon.
        List<FilterItem> myFilterList = new ArrayList<>();
        FilterItem fi;

        fi = new FilterItem("like",EPLocal.getString(556),R.drawable.menu_star_sel, FilterItem.Type.PRIMARY);
        myFilterList.add(fi);

        fi = new FilterItem("note",EPLocal.getString(145),R.drawable.menu_note_sel,FilterItem.Type.PRIMARY);
        myFilterList.add(fi);

        return( myFilterList );
    }

    // handle no results
    @Override
    protected View getEmptyView()
    {
        WebView wv = new WebView(this);

        // static search tips
        String head = "<div style='margin:20px;margin-bottom:5px;margin-top:5px;" +
                "height:100%%; width:90%%; " +
                "font-family:HelveticaNeue-Light,Helvetica Neue Light,Helvetica Neue,Helvetica,Arial,Lucida Grande,sans-serif;'>\n" +
                "        <div style='font-size:1.2em;'>Search Tips</div>\n" +
                "        <div style='margin-top:12px'>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>Multiple terms: term1 term2</div>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;red apples</div>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>returns results with all terms like:</div>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;color:#888;'><em>Fructose levels in <strong>red</strong> and green <strong>apples</strong></em></div>\n" +
                "        </div>\n" +
                "        <div style='margin-top:12px'>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-:20px;'>Precise match in quotes: \"term1 term2\"</div>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\"red apples\"</div>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>returns results matching exactly like:</div>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;color:#888;'><em>Anthocyanin biosynthesis in <strong>red apples</strong></em></div>\n" +
                "        </div>\n" +
                "        <div style='margin-top:12px'>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>Exclude a term with -: term1 -term2</div>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;apples -red</div>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>returns results containing <em>apples</em> but not <em>red</em>:</div>\n" +
                "        <div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;color:#888;'><em>Malic acid in green <strong>apples</strong></em></div>\n" +
                "        </div>\n" +
                "        </div>";
        // A null base URL is enough because the HTML uses only inline styles and loads nothing
        // external.
        wv.loadDataWithBaseURL(null, head, "text/html", "UTF-8", null);

        return( wv );
    }

    // check for additional views to be installed
    @Override
    protected View getAdditionalViews()
    {
        // The indicator exists only after the base class asks for additional views; before that
        // the show and hide methods do nothing.
        mActivityIndicatorView = new DefinesActivityIndicatorView();
        mActivityIndicatorView.SetHeader(EPLocal.getString(103));
        mActivityIndicatorView.SetLabel("");

        View v = mActivityIndicatorView.BuildView(this);
        return( v );
    }

    @Override
    public void showActivityIndicator(String text) {
        if ( mActivityIndicatorView != null ) {
            mActivityIndicatorView.SetLabel(text);
            mActivityIndicatorView.SetVisible(true);
        }
    }

    @Override
    public void hideActivityIndicator() {
        if ( mActivityIndicatorView != null)
            mActivityIndicatorView.SetVisible(false);
    }

    @Override
    public void updateList(boolean bForceExpand) {
        // Refreshes the filter button and action bar before notifying the adapter; bForceExpand
        // calls the overriding expandAll, so saved expand state is restored rather than every
        // group opened.
        updateFilterButton();
        if ( mActionBar != null )
            mActionBar.UpdateActionBar();

        getExpListAdapter().notifyDataSetChanged();
        if ( bForceExpand )
            expandAll();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Don't rebuild the id list on resume
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected boolean buildIdListOnResume() { return false; }
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Search bar: full search, focused
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    protected boolean showFullSearch() {
        return( true );
    }
    protected boolean focusOnSearch() { return true; }

    @Override
    public void onActionBarClick() {
        super.onActionBarClick();
        // Rebuilds the id list before redrawing because this screen does not rebuild it on resume.
        getDataSource().buildIdList();
        updateList();
        mActionBar.UpdateActionBar();
    }

    // NavSearchBarInterface
    @Override
    public int onSearchBarButtonClick(String which, String term) {
        // "cancel" clears and redraws right away, while "ok" starts the search without calling
        // updateList here; any other value does nothing, and the return is 0 in every case.
        if ( which.equals("cancel") ) {
            getDataSource().setSearchTerm("");
            getDataSource().resetSearchParameters();
            updateList();
        }
        else if ( which.equals("ok") ) {
            getDataSource().setSearchTerm(term);
            getDataSource().search();
        }

        return( 0 );
    }

    /**
     * A null list view returns at once; no saved state or a changed section count expands
     * everything; otherwise each group follows its saved flag, e.g. saved [1, 0] with two sections
     * opens the first and closes the second.
     */
    protected void expandAll() {
        // restore the last saved expand state, otherwise expand all
        if(mExpListView == null)
            return;

        // just expand all view
        if ( mExpListView != null )
        {
            //expand to last saved state
            if ( expandState.size() == 0 )
                super.expandAll();
            else
            {
                // The count is compared because a new search can change the number of sections,
                // which would make the saved indices point at different groups.
                int nCount = ((SearchDataSource) mDataSource).GetNumSections();
                if ( expandState.size() != nCount )
                {
                    super.expandAll();
                }
                else
                {
                    for ( int i=0;i<nCount;i++ )
                    {
                        if ( expandState.get(i) == 1 )
                            mExpListView.expandGroup(i);
                        else
                            mExpListView.collapseGroup(i);

                    }
                }

            }
        }
    }

    /**
     * Search results may include categories, so a manifest update could prompt that a
     * category changed. The prompt is blocked while searching.
     */
    @Override
    protected boolean blockManifestUpdatePrompt() {
        return true;
    }
}
