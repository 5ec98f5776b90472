/*
 * Base activity for tabbed session lists over the agenda table. A lazily built
 * SessionTabDataSource is shared by the tab bar, the list adapter and the filter logic. The
 * activity's URN is parsed to decide whether filters and full search appear and whether day or
 * location prefilters apply. On tab clicks the source's current tab changes, the tabs and list
 * refresh, and the list scrolls to the top. Subclasses swap in other data sources, titles and
 * filter sets by overriding the lazy getters.
 */
package com.norbera.common.Activity;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SessionTabDataSource;
import com.norbera.common.R;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.View.AgendaTabBar;

import java.util.ArrayList;
import java.util.List;

public class SessionTabListActivity extends EPListActivity implements AgendaTabBar.AgendaTabBarListener {
	
    private static final String TAG = "SessionTabListAct";
    
    protected AgendaTabBar mTabBar;
    protected boolean bShown = false;
    protected boolean bDataEmpty = false;
    protected boolean initialOnResume = true;
    
    @Override
    protected AgendaTabBar getTabBar() {
        // The tab bar is built once around the data source and uses this activity as its listener
        // for onTabClick.
        if (mTabBar == null) {
            mTabBar = new AgendaTabBar(this, getDataSource(), this);
        }
        return mTabBar;
    }

    @Override
    protected void onResume() {
    	
    	// The first resume only clears the flag. On later resumes of the schedule URN, the
    	// source's override selector set is cleared before the inherited resume runs.
    	if (initialOnResume) {
    		initialOnResume = false;
    	} 
    	else if (mUrn != null && mUrn.equals("urn:norbera:all:agenda:schedule:") ) {
    		getDataSource().nullifyOverrideSelectorSet();
    	}
    	
        super.onResume();
        

        // The overlay is requested only when the profile holds at least one scheduled agenda id,
        // and SettingsHelper shows it only the first time under the given key.
        final UserProfile profile = App.data().getUserProfile();
        final ArrayList<String> ids = new ArrayList<String>();
        profile.GetFieldArrayFromType("agenda", "schedule", ids);
        if (ids.size() > 0) {            
            SettingsHelper.launchUrnFirstTimeOnly(this, "SessionTabListActInformationalOverlay", "urn:norbera:all:overlay:transparent:image=ol_list");        
        }
     }
    
    @Override
    public void onDataEmpty() {
        // Nothing is shown until the data source exists, or while it is auto-searching.
        if (mDataSource != null && !getDataSource().getAutoSearching()) {
            bDataEmpty = true;
            String head = getDataSource().GetOnEmptyTitle();
            String msg = getDataSource().GetOnEmptyMsg();
            boolean reset = true;
            // Text supplied by the data source turns off the reset below. For example, a null
            // title with a custom message gives string 226 as the title, keeps the custom message,
            // and leaves bDialogShown untouched.
            if (head != null || msg != null) {
                reset = false;
            }
            if (head == null) {
                head = EPLocal.getString(226);
            }
            if (msg == null) {
                msg = EPLocal.getString(227);
            }
            this.ShowDialog(head, msg, false);
            // Only the generic dialog clears the inherited bDialogShown flag after showing.
            if (reset) {
                this.bDialogShown = false;
            }
        }

    }

    @Override
    public void onActionBarClick() {
        super.onActionBarClick();
        // After the inherited action-bar handling, the data source is re-initialised.
        getDataSource().init();
    }

  @Override
    protected String getActivityTitle() {
        return EPUtility.CaptionOverride("EP_CAPTION_SESSIONS", EPLocal.getString(107));
    }
    
    @Override
    protected AgendaTable getTable() {
        if (mTable == null) {
            mTable = App.data().getTable("agenda");
        }
        return (AgendaTable)mTable;
    }
    
    @Override
    protected EPExpListAdapter getExpListAdapter() {
        if (mExpListAdapter == null) {
            mExpListAdapter = new EPExpListAdapter(this, getDataSource()); 
        }
        return mExpListAdapter;
    }
    
    @Override
    protected synchronized SessionTabDataSource getDataSource() {
        if (mDataSource == null) {
            mDataSource = SessionTabDataSource.create(this, mUrn, this);
        }
        return (SessionTabDataSource)mDataSource;
    }
    
    /**
     * @return boolean
     */
    @Override
    protected boolean ShowFilters() {
        ArrayList<String> segInfo = new ArrayList<String>();
        String[] segParms = new String[1];
        String[] segParms2 = new String[1];
        // Filters are hidden only for agenda URNs whose activity is "schedule" or "id". A URN that
        // cannot be parsed, or any other pair, shows them.
        if (EPUtility.ParseURNForTypeAndActivity(mUrn, segParms, segParms2, segInfo)) {
            if (segParms[0].equals("agenda") && segParms2[0].equals("schedule")) {
                return false;
            }
            if (segParms[0].equals("agenda") && segParms2[0].equals("id")) {
                return false;
            }
        }

        return true;
    }


    /**
     * @return list of FilterItems
     */
    public List<FilterItem> setupPrimaryFilters() {    
    	List<FilterItem> option = new ArrayList<FilterItem>();

    	// These are the three primary modes offered in the filter drawer; the on-demand label is a
    	// fixed string and not a localized one.
    	option.add( new FilterItem("now", EPLocal.getString(81), R.drawable.menu_schedule_sel, FilterItem.Type.PRIMARY ));
    	option.add(new FilterItem("future", EPLocal.getString(539), R.drawable.menu_schedule_sel, FilterItem.Type.PRIMARY ));
    	option.add(new FilterItem("ondemand", "On Demand", R.drawable.menu_schedule_sel, FilterItem.Type.PRIMARY ));
    	return option;

    }
    
    public List<FilterItem> setupMyFilters() {
        List<FilterItem> option = new ArrayList<FilterItem>();
        
    	option.add(new FilterItem("like", EPLocal.getString(556), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY ));
    	option.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY ));
    	option.add(new FilterItem("schedule", EPLocal.getString(311), R.drawable.menu_schedule_sel, FilterItem.Type.PRIMARY ));
    	// The credit entry is appended only when the define equals "true", with the label built
    	// from string 312, a space and the caption define.
    	if (App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true")) {
    		String credit = EPLocal.getString(312) + " ";	
    		credit += App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
    		option.add( new FilterItem("credit", credit, R.drawable.menu_credits_sel, FilterItem.Type.PRIMARY ));
    	}
    	
    	return option;

    }

	@Override
	public List<FilterItem> setupMenuFilters() {
		return null;
	}
	
    protected boolean dayPrefilters() {
    	
    	// A null or empty URN never prefilters by day part.
    	if (mUrn == null || mUrn.length() == 0 ) {
    		return false;
    	}
    	
        final ArrayList<String> segInfo = new ArrayList<String>();
        final String[] segParms = new String[1];
        final String[] segParms2 = new String[1];
        if (EPUtility.ParseURNForTypeAndActivity(mUrn, segParms, segParms2, segInfo )) {
            // It returns true only for the agenda type with a morning, afternoon or evening
            // activity.
            if (segParms[0].equals("agenda") && (segParms2[0].equals("morning") || segParms2[0].equals("afternoon") || segParms2[0].equals("evening"))) {
    			return true;
    		}
    	}
    	    	
    	return false;
    	
    }
    	
    
    protected boolean locPrefilters() {
    	
    	if (mUrn == null || mUrn.length() == 0 ) {
    		return false;
    	}
    	
        final ArrayList<String> segInfo = new ArrayList<String>();
        final String[] segParms = new String[1];
        final String[] segParms2 = new String[1];
        if (EPUtility.ParseURNForTypeAndActivity(mUrn, segParms, segParms2, segInfo )) {
            // Unlike the day check, the type is not tested here: any parsed URN whose activity is
            // venue, map or location counts.
            if (segParms2[0].equals("venue") || segParms2[0].equals("map") || segParms2[0].equals("location") ) {
    			return true;
    		}
    	}
    	    	
    	return false;
    	
    }

    @Override
    public void onTabClick(final int iTab) {
        // The autocomplete list is hidden first. A click on the tab that is already current then
        // returns without reloading.
        hideAutocomplete();
        if (!(iTab != getDataSource().getCurrentTab())) {
            return;
        }
        // The new tab is stored in the source before onDataUpdate, so the refresh uses that tab's
        // rows; the list then jumps back to just after its header.
        getDataSource().setCurrentTab(iTab);
        onDataUpdate();
        mExpListView.setSelectionAfterHeaderView();
    }
    
    @Override
    protected void hideAutocomplete() {
        if (mAutoCompleteView != null) {
            mAutoCompleteView.setVisibility(View.GONE);
        }
    }
    
    /**
     * @return boolean
     */
    @Override
    protected boolean showFullSearch() {
        return ShowFilters();
    }
    
    @Override
    public void onDataUpdate() {
        // getTabBar() can return null in subclasses, and then only the inherited list update runs.
        if (getTabBar() != null) {
            getTabBar().updateTabs();
        }
        super.onDataUpdate();
    }
    
    /**
     * handle key down keystrokes
     *
     * @param keyCode
     * @param e
     * @return boolean
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent e) {
       
    	// Back first closes an open end-side drawer and consumes the key; only when the drawer is
    	// closed does back fall through to the inherited handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && this.mDrawerLayout.isDrawerOpen(Gravity.END)) {
            this.mDrawerLayout.closeDrawer(Gravity.END);
            return true;
        }
        
        return super.onKeyDown(keyCode, e);
    }

    /**
     * @return boolean
     */
    @Override
    protected boolean showQuickSearch() {
        return false;
    }

	@Override
	protected String getTableName() {
		return "agenda";
	}
}
