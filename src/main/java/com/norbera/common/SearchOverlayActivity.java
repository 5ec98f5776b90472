/*
 * Shows a search bar over a list of matching record ids from one table, and opens the record the
 * user picks. The launching intent sets the table, the hint, apostrophe handling and a bPost flag
 * that is passed on to the detail view. BeforeActivityCreated reads these before SetHandler builds
 * the search bar, a separator and an initially hidden list. Each keystroke or OK press reruns the
 * table's quick search into the shared idList and refreshes the adapter, whose row count and row
 * contents come from that list. Tapping a row launches a profile or detail activity and closes
 * this one.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

/**
 * The SearchOverlayActivity Class searches through data and display results
 * below the searchbar. Quickly search through and display results.
 */
public class SearchOverlayActivity extends NorbeRaDefinesActivity implements
														DefinesListView.DefinesListViewHandler,
														DefinesSearchBarView.DefinesSearchBarViewHandler,
														DefinesActionBarView.DefinesActionBarViewHandler
{
	/**
	 * Static, so one list is shared by every instance of this activity; searches fill it, onResume
	 * empties it, and an item click hands it to the detail view.
	 */
	private static ArrayList<String> idList = new ArrayList<String>();
	private String table = "";
	/**
	 * Default hint, replaced when the intent supplies one.
	 */
	private String hint = EPLocal.getString(314);
	private boolean bPost = false;
	private String search_term = "";
	/**
	 * Set only when the table is "user", so that a tap on one's own entry goes to the profile
	 * screen.
	 */
	private String myId = "";
	/**
	 * When true, typed straight apostrophes become U+2019 before searching; the OK button path
	 * does not apply this swap.
	 */
	private boolean bReplaceApostrophe = false;
	
	private DefinesSearchBarView searchBar = null;
	protected DefinesActionBarView actionBar = null;
	protected DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;

	private EPTable epTable = null;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// If the intent has no extras, getExtras returns null and the first getString throws; the
		// catch logs it and the defaults above stay in place.
		try
		{
			Bundle extras = getIntent().getExtras();
			if (extras.getString("table") != null)
				table = extras.getString("table");
			if (extras.getString("hint") != null)
				hint = extras.getString("hint");
			bReplaceApostrophe = extras.getBoolean("replaceApostrophe");
			bPost = extras.getBoolean("bPost");
		}
		catch (Exception e)
		{
			LogUtil.e("SearchOverLayActivity", "BeforeActivityCreated: " + e.getLocalizedMessage() );
		}
    	// Runs even when extras were missing, so the table lookup then uses the empty name.
    	epTable = App.data().getTable(table);
    	if (table.equals("user")) {
    		myId = App.data().getUserProfile().GetMyId();
    	}		
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView view) {
		definesListView = new DefinesListView();
		definesListView.SetBackgroundColor(Color.WHITE);
		definesListView.SetSeparator(true);
		// Hidden until a search term is long enough to show results.
		definesListView.SetVisible(false);
		definesListView.SetHandler(this);
		
		// Keeps the soft keyboard open so typing can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		searchBar = new DefinesSearchBarView(this,false);
		searchBar.SetHint(hint);		
		
		actionBar = new DefinesActionBarView(this);
		actionBar.SetHidden(true);
		
		DefinesLinearView layout = new DefinesLinearView(false);
		layout.SetBackgroundColor(Color.TRANSPARENT);
		layout.AddDefinesView(searchBar);
		layout.AddDefinesView(new DefinesSeparatorView());
		layout.AddDefinesView(definesListView);
		return layout;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}	

	@Override
	public View DefinesListViewItemView(View convertView, ViewGroup parent, int position) {

		TableData data;
		// A fresh data object per row is filled with only the main fields of the id at this
		// position, which is enough to derive the one-line title.
		data = epTable.createDataObject();
		// load the main data of the item at this position
		String id =	 idList.get(position);
		epTable.GetTableDataMainOnly(id, data);
		
		DefinesTextView dtv = new DefinesTextView();
		dtv.SetGravity(Gravity.START);
		dtv.SetBackgroundColor(Color.TRANSPARENT);
		dtv.SetBold(false);
		dtv.SetSingleLine(true);
		dtv.SetTextSize(18);
		dtv.SetText(epTable.GetTitleFromData(data));
		
		return( dtv.BuildView(this));
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int position) {
		String id = idList.get(position);
		// One's own user entry opens the profile screen; any other id opens the detail view, which
		// also receives the whole result list and bPost.
		if (table.equals("user") && idList.get(position).equals(myId))
			NorbeRaLaunchFactory.LaunchUserProfileActivity(this, myId, table);
		else
			NorbeRaLaunchFactory.LaunchDetailViewActivity(this, id, idList, table, bPost); // launch detail view activity
		// Finishing here removes the overlay from the back stack once a result is opened.
		finish();
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View view, int position) {
		return (true);
	}

	@Override
	public boolean isActionBarHidden() {
		return true;
	}

	@Override
	public int getActionBarHeight() {
		return 50;
	}

	@Override
	public String getActionBarIcon() {
		return "button_action_search_xml";
	}

	@Override
	public void onActionBarClick() {
		
	}

	@Override
	public String getActionBarText() {
		return "";
	}

	@Override
	public String getActionBarTitleText() {
		return "";
	}

	@Override
	public String getActionBarCenterText() {
		return "";
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}
	
	@Override
	public int NumDefinesListViewItems() {
		return( idList.size() );
	}
	
	@Override
	public BaseAdapter GetListViewAdapter() {
		if( null == listViewAdapter ) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}

	@Override
	public void onSearchBarSelect(String term) {
	}

	@Override
	public int onSearchBarButtonClick(String id, String term) {
		if( id.equals("ok") )
		{
			// OK searches with the raw term and shows the list for any non-empty term, e.g. a
			// one-letter term that typing alone would keep hidden.
			epTable.GetItemIdsFromSearch(term, epTable.GetTableQuickSearchFields(), idList);
			GetListViewAdapter().notifyDataSetChanged();
			if( term.length() > 0 ) {
				definesListView.SetVisible(true);
			}
			else {
				definesListView.SetVisible(false);
			}
			searchBar.HideKeyboard(this);

			// Returns the match count for OK, and 0 for cancel or any other button id.
			return( idList.size() );
		}
		else if( id.equals("cancel") ) {
			definesListView.SetVisible(true);
			finish();
		}
		return( 0 );
	}

	@Override
	public int onSearchBarButtonKeyInput(String term) {
		if (bReplaceApostrophe)
			term = term.replace("'", "\u2019");
		epTable.GetItemIdsFromSearch(term, epTable.GetTableQuickSearchFields(), idList);
		GetListViewAdapter().notifyDataSetChanged();
		// Typing shows results only from two characters on: "a" hides the list even when it
		// matched, while "ab" shows it and also unhides the action bar.
		if( term.length() > 1 ) {
			definesListView.SetVisible(true);
			actionBar.SetHidden(false);
		}
		else
			definesListView.SetVisible(false);			
		search_term = term;
		return( idList.size() );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Clearing the shared list on every resume means this screen starts with no results, and
		// the notify keeps the adapter count in step with the list.
		idList.clear();
		GetListViewAdapter().notifyDataSetChanged();		
	}
}
