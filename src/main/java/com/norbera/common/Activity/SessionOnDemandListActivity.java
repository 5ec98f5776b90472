/*
 * Lists the on-demand sessions within the tabbed session list. This variant has no tab bar, no
 * primary filters, and no day or location prefiltering. Its personal filters are like and note,
 * plus credit when credit tracking is enabled, with no schedule entry.
 */
package com.norbera.common.Activity;

import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.R;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.View.AgendaTabBar;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * OnDemand session list view
 */
public class SessionOnDemandListActivity extends SessionTabListActivity implements AgendaTabBar.AgendaTabBarListener {
    
	private static final String TAG = "SessionOnDemandListAct";
    
    protected AgendaTabBar mTabBar;
    protected boolean bShown = false;
    private boolean bDataEmpty = false;
    
    @Override
    protected AgendaTabBar getTabBar() {
        // Returning null means the inherited onDataUpdate skips updateTabs. The call before the
        // return still creates the data source through getDataSource if it does not exist yet.
        getDataSource().getDateArray();
        return null;
    }
    
    
    /**
     * Override and return default filter
     */
    @Override
    public List<FilterItem> setupPrimaryFilters() {
        
    	List<FilterItem> option = new ArrayList<FilterItem>();

    	return option;
    }
    
    
    /**
     * Get the secondary filter
     *
     * @return list of FilterItems
     */
    public List<FilterItem> setupMyFilters() {
        List<FilterItem> option = new ArrayList<FilterItem>();
        
        option.add(new FilterItem("like", EPLocal.getString(556), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
        option.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));
        
        // As elsewhere, the credit entry needs the define to be exactly "true", and its label
        // joins string 312 and the caption define with one space.
        if (App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true")) {
            String credit = EPLocal.getString(312) + " ";
            credit += App.data().getDefine("EP_CREDIT_TRACKING_CAPTION");
            option.add(new FilterItem("credit", credit, R.drawable.menu_credits_sel, FilterItem.Type.PRIMARY));
        }
        
        return option;
    
    }
    
    
    /**
     * Both prefilter checks return false outright, whatever the URN, so this list is never
     * narrowed by a day part or a location.
     */
    @Override
    protected boolean dayPrefilters() {
    	
    	return false;
    }


    @Override
    protected boolean locPrefilters() {
    	return false;
    }
}
