/*
 * Shows the speakers table as a list fed by a lazily created SpeakerDataSource and SpeakerAdapter.
 * It can gate the content behind a login. When canDisplay() is false, a full-size overlay tagged
 * "login" is shown, and a login web page is launched once per visit. The two flags are kept across
 * the pause that this launch causes, so returning from the login page does not start it again.
 * Action-bar clicks clear any active filters and re-run a running search. The "members"-specific
 * title and action-bar branches depend on a peer-finder table setting and on the user's login
 * state.
 */
package com.norbera.common.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbera.common.Adapter.SpeakerAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SpeakerDataSource;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaker  access view controller
 *
 */
public class SpeakerListActivity extends EPListActivity {
	private static final String TAG = "SpeakerListActivity";
	/**
	 * disabledView stays null until getAdditionalViews builds it, and setDisabledVisibility does
	 * nothing until then.
	 */
	protected FrameLayout disabledView; 
	/**
	 * displayedLogin records that the login page was already launched during this visit. loggingIn
	 * marks the pause that launching it causes, so that pause does not reset displayedLogin.
	 */
	protected boolean displayedLogin = false;
	protected boolean loggingIn = false;
	
    /**
     * Construct Generic Speaker Adapter. Pass async data.
     *
     * @return SpeakerAdapter
     */
    @Override
    public synchronized SpeakerAdapter getExpListAdapter() {
        if (mExpListAdapter == null) {
            mExpListAdapter = new SpeakerAdapter(this, getDataSource());
        }

        return (SpeakerAdapter)mExpListAdapter;
    }

    /**
     * Construct Generic Speaker Data Source.
     */
    @Override
    public synchronized SpeakerDataSource getDataSource() {
        if (mDataSource == null) {
            mDataSource = SpeakerDataSource.create(this, mUrn, this);
        }
        return (SpeakerDataSource)mDataSource;
    }

    /**
     * Access title with NULL test
     *
     * @return String
     */
    @Override
    protected synchronized String getActivityTitle() {
        // The title is cached after its first successful lookup, in this order: the intent's
        // "title" extra, the caption override of string 115, then string 115 itself.
        if (mTitle == null || mTitle.equals("")) {

            final Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                mTitle = bundle.getString("title");
            }
            if (mTitle == null || mTitle.equals("")) {
                mTitle = EPUtility.CaptionOverride("EP_CAPTION_SPEAKER", EPLocal.getString(115));
            }
            if (mTitle == null || mTitle.equals("")) {
                mTitle = EPLocal.getString(115);
            }
        }

        return mTitle;
    }

    /**
     * Need to know if we are returning to a stopped activity
     */
    @Override
    public void onPause() {
        // An ordinary pause clears displayedLogin so the next visit can prompt again. The pause
        // caused by launching the login keeps it set, and loggingIn is consumed in both cases.
        if (!loggingIn) {
            displayedLogin = false;
        }
        loggingIn = false;
        super.onPause();
    }
    
    /**
     * Separate Resume event so Login return is handled
     */
    @Override
    public void onResume() {
        setDisabledVisibility();
    	// Login opens only when the content may not be shown and no prompt has been made yet. For
    	// example, resume launches the login and sets both flags; the pause that follows keeps
    	// displayedLogin true; the next resume skips the launch.
    	if (!canDisplay() && !displayedLogin) {
            displayedLogin = true;
            loggingIn = true;
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
        }
        super.onResume();
    }
    
    protected boolean canDisplay() {
        // This returns true here, so the login prompt and the disabled overlay stay off unless the
        // method is overridden.
        return true;
    }
    
    protected void setDisabledVisibility() {
        if(disabledView == null) {
            return;
        }
        if (!canDisplay()) {
            disabledView.setVisibility(View.VISIBLE);
        }
        else {
            disabledView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void onClick(final View v) {
        if (v.getTag() != null && v.getTag().equals("login")) {
            loggingIn = true;
            NorbeRaLaunchFactory.LaunchEPWebActivity(this, 
                "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
        }
        else {
            super.onClick(v);
        }
     }
    
    /**
     * Create an optional myView to display before the expandable list view
     * 
     * @return View holding optional additional info
     */
    @Override
    protected View getAdditionalViews() {
        
        // Gravity 17 is Gravity.CENTER, -1 is MATCH_PARENT, and text-size unit 1 is DIP. The
        // "login" tag is what onClick uses to route a tap to the login page.
        TextView message = new TextView(this.getBaseContext());
        message.setGravity(17);
        message.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
        message.setPaddingRelative(EPUtility.DP(40), 0, EPUtility.DP(40), 0);
        message.setTextSize(1,20);
        message.setBackgroundColor(Color.parseColor("#FFEEEEEE")); 
        message.setTextColor(Color.DKGRAY);
        message.setTag("login");
        message.setClickable(true);
        message.setOnClickListener(this);
        String text = EPLocal.getString(513) + "\n\n"; 
        text += EPLocal.getString(525);
        message.setText(text);
        
        // The message is wrapped in a full-size frame padded 50dp from the top. The frame is kept
        // in disabledView so later calls to setDisabledVisibility can toggle it, and its initial
        // visibility is set before it is returned.
        disabledView = new FrameLayout( this.getBaseContext());
        disabledView.setLayoutParams(new FrameLayout.LayoutParams(-1,-1));
        disabledView.setPaddingRelative(0, EPUtility.DP(50), 0, 0);
        disabledView.addView(message);
        setDisabledVisibility();
        return disabledView;
    }
    
    public boolean IsPeerFinder() {
    	return ((SpeakerTable)this.getTable()).UseAsNetworking();
    }
    
    
    /**
	 * Is the action bar hidden
	 * @return boolean
	 */
    public boolean isActionBarHidden() { //used by quick search
        // The members branch only runs when getTableName returns "members", and it never does here
        // because this class returns "speakers". In that branch a hidden action bar is reported as
        // shown to a logged-out user of a peer-finder table.
        if (super.isActionBarHidden()) {
        	if (getTableName().equals("members")) {
	        	if (IsPeerFinder()) {
		            UserProfile profile = App.data().getUserProfile();
		        	if (!profile.IsLoggedIn()) {
		        		return false;	
		        	}
	        	}
        	}
        }
        return super.isActionBarHidden();
    }
	
    /**
	 * Center of action bar
	 * @return String
	 */
    public String getActionBarCenterText() {
    	
    	// Active filters blank the center text, so filter handling takes priority over the login
    	// hint.
    	if (this.getDataSource().filtersActive()) {
    		return "";
    	}
    	            	
    	if (getTableName().equals("members")) {
        	if (IsPeerFinder()) {
	            UserProfile profile = App.data().getUserProfile();
	        	if (!profile.IsLoggedIn()) {
	            return EPLocal.getString(136);
	        	}
        	}
    	}
    	
        return "";
    }
    
    /**
	 * When click on action bar
 	 */    
    public void onActionBarClick() {
    	
        // With filters active, a click hides the bar and clears the filters; a running search is
        // then re-run and the list refreshed so results match the cleared filters.
        if (this.getDataSource().filtersActive()) {
        	mActionBar.SetHidden(true);
            this.getDataSource().clearAllFilters();
            if(this.getDataSource().getSearching()) {
                mSearchBar.Search();
               
                onDataUpdate();
            }
        }         
        else if (getTableName().equals("members")) {
        	// Otherwise, a members table with the ATTENDEES_AS_NETWORK define set to "true" opens
        	// the login page.
        	if (App.data().getDefine("ATTENDEES_AS_NETWORK").equals("true") ) {
                NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");        		
        	}
        }
    }
    
    public void onDestroy() {
    	super.onDestroy();
    	// The data source is cleaned up after the inherited teardown, and getDataSource creates
    	// one first if it does not exist yet.
    	this.getDataSource().cleanup();
    }
    
    
    public List<FilterItem> setupPrimaryFilters() {
    	return null;
    }

    /**
     * Get the secondary filter
     *
     * @return list of FilterItems
     */
    public List<FilterItem> setupMyFilters() {
        List<FilterItem> option = new ArrayList<FilterItem>();
        // Speakers offer only the like and note filters, with no schedule or credit entries.
        option.add(new FilterItem("like", EPLocal.getString(556), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY ));
        option.add( new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY ));

        return option;
        
    }
    

    /**
	 * Get the menu filter values
	 * @return 	ArrayList of FilterItems
	 */
	public List<FilterItem> setupMenuFilters() {
		return null;
	}


    /**
     * Data is empty for user filtered list
     */
    @Override
    public void onDataEmpty() {
    	if (mDataSource == null || getDataSource().getAutoSearching()) {
            return;    // the call can come in before we actually construct the data source so check for that.
        }
	    //don't want to show this message when searching
	    ShowDialog(EPLocal.getString(235), EPLocal.getString(236), false);
	    
    }
    
    @Override
    public String getTableName() {
		return "speakers";
	}
    
    @Override
    protected View getEmptyView() {
        return null;
    }
    
    @Override
	protected boolean focusOnSearch() {
		return false;
	}

	@Override
	protected boolean showFullSearch() {
		return true;
	}

	@Override
	protected boolean showQuickSearch() {
		return false;
	}
	
	@Override
	protected boolean allowCollapsibleGroups() {
		return false;
	}
}
