/*
 * Lets the user choose which values of one table field filter that table, with a first "all" row
 * and an item count beside each value. BeforeActivityCreated passes the intent's URN to
 * initWithURN. That method takes the table's where-in list into whereInListStore, loads the stored
 * filter from the table's search selector or the user profile, and marks matching values in
 * selectedList. List rows are drawn from the table's current value list, and clicks toggle
 * selectedList. Done joins the selected values into a table selector, saved to the profile when
 * the table has no search selector; clear removes them. The "date" field instead takes its rows
 * from the agenda table and splits them between "start" and "date" selectors.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesButtonHeaderView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class SelectorActivity
	extends NorbeRaDefinesActivity
	implements DefinesListView.DefinesListViewHandler
{	
	private static final String TAG = "SelectorActivity";
	/**
	 * Fetched on first use by getAgendaTable and then reused.
	 */
	private AgendaTable mAgendaTable;
	private BaseAdapter listViewAdapter = null;
	/**
	 * When non-empty, onPause stores the table's current selector set under this name and
	 * GetSelectors loads it back as an override set.
	 */
	private String searchSelectorTable = ""; // for agenda 
	/**
	 * The table's where-in list, held while this screen is shown and handed back in onPause, so
	 * the counts shown here are not narrowed by it.
	 */
	private ArrayList<String> whereInListStore = new ArrayList<String>();
	/**
	 * header and field come from the first header/field/icon triple of the URN; field is the one
	 * this screen edits.
	 */
	private String header;
	private String field;
	private EPTable table = null;
	/**
	 * Parallel lists, one entry per URN triple; fieldList may also be passed to the table's value
	 * and count queries.
	 */
	private ArrayList<String> headerList = new ArrayList<String>();
	private ArrayList<String> fieldList = new ArrayList<String>();
	private ArrayList<String> iconList = new ArrayList<String>();
	/**
	 * Date caches filled once from the agenda table and index-aligned: dateValueList[i] is the
	 * selector value for row i and dateDisplayList[i] is its label.
	 */
	private ArrayList<String> dateValueList = new ArrayList<String>();
	private ArrayList<String> dateDisplayList = new ArrayList<String>();

	/**
	 * Set in onPause so onResume strips the where-in again only after a pause, because initWithURN
	 * already did so on first start.
	 */
	private boolean bPaused = false;
	/**
	 * Index i belongs to list row i+1, since list row 0 is the "all" row.
	 */
	private ArrayList<String> selectedList = new ArrayList<String>(); // "true" / "false" per row
	/**
	 * -1 means the count has not been computed yet; entries are filled lazily while rows are
	 * drawn.
	 */
	private ArrayList<Integer> numItemPerSelectionList = new ArrayList<Integer>(); // cache

	////////////////////////////////////////////////////////////////////////////
	private AgendaTable getAgendaTable() {
		if (mAgendaTable == null) {
			mAgendaTable = (AgendaTable) App.data().getTable("agenda");
		}
		return mAgendaTable;
	}
	
	////////////////////////////////////////////////////////////////////////////
	private boolean initWithURN(String urn)
	{
		LogUtil.i(TAG, "initWithURN(" + urn + ")");

		String[] type	 	= new String[1];
		String[] id			= new String[1];

		ArrayList<String> urnValueList = new ArrayList<String>();

		// Splits the URN into a type, an id used as the table name, and the remaining values that
		// become triples.
		if (EPUtility.ParseURNForTypeAndActivity(urn, type, id, urnValueList) == false) {
			return false;
		}

		table = App.data().getTable(id[0]);

		if (table == null) {
			return false;
		}

		table.GetWhereIn(whereInListStore); // store for later
		table.clearWhereIn(); // remove where in so we can get proper selector numbers

		// values come in triples of header, field and icon
		if ((urnValueList.size() % 3) != 0) {
			return false;
		}

		// Header and field come from the first triple only; e.g. values [Title, cat, i1, Room,
		// room, i2] give header Title and field cat, while fieldList gets cat and room.
		header = urnValueList.get(0);
		field = urnValueList.get(1);

		for (int i = 0; i < urnValueList.size(); i += 3) {
			headerList.add(urnValueList.get(i));
			fieldList.add(urnValueList.get(i+1));
			iconList.add(urnValueList.get(i+2));
		}

		String filter_list = "";
		String start_filter_list = "";

		// comes from search page
		if (table.UseSearchSelector()) {
			// The search page keeps its filter in the table's selectors; for "date" the "start"
			// selector is read too, because date rows are split between the two.
			filter_list = table.GetSelectorValue(field);

			if (field.equals("date")) {
				start_filter_list = table.GetSelectorValue("start");
			}
		}
		// normal way
		else {
			UserProfileItem item;
			// Otherwise the filter is read from the user profile under the table name, "filter"
			// and the field; with no stored item filter_list stays empty.
			item = App.data().getUserProfile().GetItem(table.getTableName(), "filter", field);

			if (item == null) {
				// nop
			} else {
				filter_list = item.GetVal();
			}
		}

		// Stored filters are ";"-joined values, e.g. "a;b" becomes [a, b]; an empty string splits
		// to one empty element.
		String[] filterSplit = filter_list.split(";");
		String[] startFilterSplit = start_filter_list.split(";");		

		// Get rid of all old selectors
		table.clearSelector(field);
		if (field.equals("date")) {
			table.clearSelector("start");
		}

		for (int i = 0; i < table.GetNumSelectors(); i++) {
			String selectorFieldName = table.GetSelectorFieldName(i);

			boolean bFound = false;
			for (int j = 0; j < fieldList.size(); j++) {
				String filterField = fieldList.get(j);

				if (filterField.equals(selectorFieldName)) {
					bFound = true;
				}
			}

			if ((bFound == false) && (filter_list.equals("date") == true)) {
				fieldList.add(selectorFieldName);
			}
		}

		ArrayList<String> valueList = new ArrayList<String>();

		if (field.equals("date")) {
			// Date rows come from the agenda's day list, not from the table; the two caches are
			// filled only if still empty.
			getAgendaTable().getAgendaDayValueList(valueList);

			if (dateValueList.size() == 0) { // set cache
				getAgendaTable().getAgendaDayValueList(dateValueList);
				getAgendaTable().getAgendaDayDisplayList(dateDisplayList);
			}
		}
		else {
			if (fieldList.size() > 0) {
				// The two-argument form is used whenever fieldList has entries, which is the case
				// once at least one triple was parsed.
				valueList = table.getValueListFromCurrentSelectors(field, fieldList);
			}
			else {
				valueList = table.getValueListFromCurrentSelectors(field);
			}
		}

		// Both lists are rebuilt to valueList's size, so each value's index lines up with its
		// selection flag and count cache slot.
		selectedList.clear();
		numItemPerSelectionList.clear();

		// unselect all to start
		for(int i = 0; i < valueList.size(); i++) {
				selectedList.add("false");
				numItemPerSelectionList.add(-1);
		}

		// select the ones that are in the list
		for (int i = 0; i < valueList.size(); i++) {
				// A value is marked selected if it appears in the stored field filter or, for
				// "date", in the stored "start" filter.
				for (int j = 0; j < filterSplit.length; j++) {
					if (filterSplit[j].equals(valueList.get(i)) == true) {
						selectedList.set(i, "true");
						break;
					}
				}

				if ((field.equals("date") == true) && (startFilterSplit != null)) {
					for (int j = 0; j < startFilterSplit.length; j++) {
						if (startFilterSplit[j].equals(valueList.get(i)) == true) {
							selectedList.set(i, "true");
							break;
						}
					}
				}
		}

		return false;
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		String url = "";

		// Without extras url stays "" and searchSelectorTable keeps its "" default.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {			
			url = extras.getString("url");

			// for agenda
			// use if we want to use search selector
			searchSelectorTable = extras.getString("SearchSelectorTable");
		}
		
		if (initWithURN(url) == true) {
			
		}
		
		
		return true;
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	protected boolean HasHandler()
	{
		return true;
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	public void DefinesListViewOnItemClick(View view,
	                                       int    position)
	{
		// Row 0 ("all") clears the table's selectors for this field at once, and "start" too for
		// date. Other rows toggle only selectedList[position-1]; the table changes when done is
		// pressed.
		if (position == 0) {
	        table.clearSelector(field);

	        if (field.equals("date") == true) {
	        	table.clearSelector("start");
	        }

	        for (int i = 0; i < selectedList.size(); i++) {
	            selectedList.set(i, "false");
	        }

	        GetListViewAdapter().notifyDataSetChanged();
		}
		else {
			if (selectedList.get(position-1).equals("true")) {
				selectedList.set(position-1, "false");
			}
			else {
				selectedList.set(position-1, "true");
			}

			GetListViewAdapter().notifyDataSetChanged();
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected DefinesView SetHandler(DefinesView definesView) 
	{
		// Builds the screen: a header with two buttons above the list view passed in, with this
		// activity answering the list's callbacks.
		DefinesLinearView dlv;
		dlv = new DefinesLinearView(false);
		
		DefinesButtonHeaderView dbhv;
		dbhv = new DefinesButtonHeaderView(this);
		dbhv.SetText(header);
		
		ArrayList<String> images 	= new ArrayList<String>();
		ArrayList<String> btnIds 	= new ArrayList<String>();

		images.add("button_gray");
		// The localized strings double as button ids; onClick compares view tags with the same
		// strings, so 322 is clear and 26 is done.
		btnIds.add(EPLocal.getString(322));
		images.add("button_gray");
		btnIds.add(EPLocal.getString(26));
		
		dbhv.SetImageArray(images, btnIds);	
		dlv.AddDefinesView(dbhv);


		// listView
		DefinesListView dlv2;
		dlv2 = (DefinesListView)definesView;
		dlv2.SetHandler(this);
		dlv.AddDefinesView(dlv2);

		return dlv;
	}
	
	////////////////////////////////////////////////////////////////////////////
	@Override
	public int 	NumDefinesListViewItems()
	{
		// The count is the number of values plus one for the "all" row; a null value list gives 0
		// rows in total.
		int items = 0;

		if (field.equals("date") == true) {

			if (dateDisplayList.size() == 0) { // set cache
				getAgendaTable().getAgendaDayValueList(dateValueList);
				getAgendaTable().getAgendaDayDisplayList(dateDisplayList);
			}

			items = dateDisplayList.size();
		}
		else {
			ArrayList<String> valueList;

			if (fieldList.size() > 0) {
				valueList = table.getValueListFromCurrentSelectors(field, fieldList);
			}
			else {
				valueList = table.getValueListFromCurrentSelectors(field);
			}

			if (valueList == null) {
				return 0;
			}

			items = valueList.size();
		}
		
		
		// extra first row for "all"
		items++;

		return items;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// done
	protected void DateSelectionDone()
	{
		// Selected rows 0 and 1 go to the "start" selector and the rest to "date", each joined by
		// ";". E.g. rows 1 and 3 selected give start "v1" and date "v3". This path does not write
		// the user profile.
		int startRowCount = 0;
		String startRowFilterList = "";
		int dateRowCount = 0;
		String dateFilterList= "";

		for(int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i).equals("true") == true) {
				if (i < 2) {
					if (startRowCount != 0) {
						startRowFilterList += ";";
					}

					startRowFilterList += dateValueList.get(i);

					startRowCount++;
				}
				else {
					if (dateRowCount != 0) {
						dateFilterList += ";";
					}

					dateFilterList += dateValueList.get(i);

					dateRowCount++;
				}
			}
		}

		// Nothing selected clears both selectors, so the agenda is unfiltered by day.
		if ((dateFilterList.length() == 0) && (startRowFilterList.length() == 0)) {
			table.clearSelector("date");
			table.clearSelector("start");
		}
		else {
			if (dateFilterList.length() > 0) {
				table.AddSelector("date", dateFilterList);
			}

			if (startRowFilterList.length() > 0) {
				table.AddSelector("start", startRowFilterList);
			}
		}

		finish();


	}
	
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View v)
	{
		// Buttons are told apart by their tag string, set in SetHandler.
		if (v.getTag().equals(EPLocal.getString(26)) == true)
		{
			long startTime = System.currentTimeMillis();

			if (field.equals("date") == true) {
				// DateSelectionDone calls finish itself, hence the early return.
				DateSelectionDone();
				return;
			} else {
				long startValueListTime = System.currentTimeMillis();

				ArrayList<String> valueList;

				if (fieldList.size() > 0) {
					// The value list is fetched again so that valueList[i] pairs with
					// selectedList[i] when the filter string is built.
					valueList = table.getValueListFromCurrentSelectors(field, fieldList);
				} else {
					valueList = table.getValueListFromCurrentSelectors(field);
				}

				long totalValueListTime = System.currentTimeMillis() - startValueListTime;
				LogUtil.i(TAG, "Retrieving value lists took " + totalValueListTime + " ms");

				long startConstructionTime = System.currentTimeMillis();

				String filterList = "";

				// E.g. values [red, green, blue] with indexes 0 and 2 selected give "red;blue".
				int rowCount = 0;
				for (int i = 0; i < selectedList.size(); i++) {
					if (selectedList.get(i).equals("true") == true) {
						if (rowCount != 0) {
							filterList += ";";
						}

						filterList += valueList.get(i);

						rowCount++;
					}
				}

				long totalConstructionTime = System.currentTimeMillis() - startConstructionTime;
				LogUtil.i(TAG, "Value list construction took " + totalConstructionTime + " ms");

				// An empty filter means "all": the selector is dropped and, for non-search tables,
				// the profile entry is removed. Otherwise the selector is set and the joined
				// string is saved to the profile.
				if (filterList.length() == 0) {
					// remove from key, value set
					// save user profile filters
					table.clearSelector(field);
					if (table.UseSearchSelector() == false) {
						App.data().getUserProfile().Remove(table.getTableName(), "filter", field);
					}

				} else {
					table.AddSelector(field, filterList);

					if (table.UseSearchSelector() == false) {
						App.data().getUserProfile().AddWithPerm("priv", table.getTableName(), "filter", field, "0", "store", filterList);
					}
				}

				long totalTime = System.currentTimeMillis() - startTime;
				LogUtil.i(TAG, "Total selector 'done' processes took " + totalTime + " ms");
			}

			finish();
		}
		else if (v.getTag().equals(EPLocal.getString(322)) == true) {
			// clear the filters
			table.clearSelector(field);

			// Clear drops this field's filter, and "start" too for date, then closes without
			// looking at selectedList.
			if (field.equals("date") == true) {
				table.clearSelector("start");
			}

			if (table.UseSearchSelector() == false) {
				App.data().getUserProfile().Remove(table.getTableName(), "filter", field);
			}

			finish();
		}
		else {
			// Any other button falls through to the base activity.
			super.onClick(v);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// the first two date rows filter on "start", the rest on "date"
	protected int GetNumItemsForDate(int row)
	{
		// row is already zero-based (list row minus one). The count is recomputed on every call
		// and overwrites the cache entry, unlike the non-date path.
		String selector = "date";

		if (row < 2) {
			selector = "start";
		}

		if (fieldList.size() > 0) {
			numItemPerSelectionList.set(row, table.GetNumItemIdsFromSelector(selector, dateValueList.get(row), fieldList));
		}
		else {
			numItemPerSelectionList.set(row, table.GetNumItemIdsFromSelector(selector, dateValueList.get(row), null));
		}
		
		return numItemPerSelectionList.get(row).intValue();
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	public View DefinesListViewItemView(View view, 
	                                    ViewGroup parent,
	                                    int row) {
		
		// A new view tree is built on every call and the passed-in view is not reused. The title
		// takes the spare width (weight 1) and the count keeps a minimum width at the end.
		TableLayout tbLayout = new TableLayout(this);
		TableRow tbRow = new TableRow(this);

		/////////////////////////
		// SETUP THE title Text Element
		/////////////////////////
		TextView titleElement = new TextView(this);
		titleElement.setTextSize(18);
		titleElement.setPaddingRelative(10, 10, 10, 10);
		titleElement.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
		titleElement.setSingleLine();
		titleElement.setEllipsize(TextUtils.TruncateAt.END);
		TableRow.LayoutParams titleLayout = new	TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT,
				(float) 1.0);
		titleElement.setLayoutParams(titleLayout);

		
		/////////////////////////
		// SETUP THE selection count Text Element
		/////////////////////////
		TextView countElement = new TextView(this);
		countElement.setPaddingRelative(10, 10, 10, 10);
		countElement.setMinimumWidth(70);
		countElement.setText("");
		countElement.setTextSize(14);
		countElement.setGravity(Gravity.END);
		countElement.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
		TableRow.LayoutParams countLayout = new	TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT,
				(float) 0.0);
		countElement.setLayoutParams(countLayout);

	// separator line below the "start" rows
	TextView mLineView = null;
	// Zero-based index 1 is the last "start" row; the line is added after the row content, so it
	// sits under that row.
	boolean field_date = field.equals("date");
	boolean line_visible = false;
	if (field_date == true &&
		row == 2)
	{
		mLineView = new TextView(this);
		mLineView.setBackgroundColor(Color.GRAY);
		mLineView.setTextSize(2);

		line_visible = true;
	}

////////////////////////	
	// all should be selected or none
////////////////////////
	if (row == 0) {
		// The "all" row is gray only when nothing is selected, matching selected value rows being
		// drawn gray.
		titleElement.setText(EPLocal.getString(504));
		countElement.setText(""); // no count

		// if something is selected
		boolean bSelected = false;
		for(int i = 0; i < selectedList.size(); i++) {
			if(selectedList.get(i).equals("true") == true) {
				bSelected = true;
			}
		}

		if (bSelected == true) {
			tbLayout.setBackgroundColor(Color.WHITE);
		}
		else {
			tbLayout.setBackgroundColor(Color.GRAY);
		}
	}
	else {
		// Shifts to the zero-based index used by selectedList, the caches and the value list.
		row-=1;

		if (field.equals("date") == true) {
			titleElement.setText(dateDisplayList.get(row));
			int itemCount = GetNumItemsForDate(row);
			countElement.setText("" + itemCount);
		}
		else {
			titleElement.setText("");
			ArrayList<String> valueList;

			if (fieldList.size() > 0) {
				valueList = table.getValueListFromCurrentSelectors(field, fieldList);
			}
			else {
				valueList = table.getValueListFromCurrentSelectors(field);
			}

			if (valueList != null) {
				if (row < valueList.size()) {
					if (valueList.get(row) == null) {
						titleElement.setText("");
						countElement.setText("");
					}
					else {
						titleElement.setText(table.GetFullNameFromFieldItem(field, valueList.get(row)));

						// Each value's count is computed once and cached until initWithURN resets
						// the cache.
						if (numItemPerSelectionList.get(row) == -1) {
							if (fieldList.size() > 0) {
								numItemPerSelectionList.set(row, table.GetNumItemIdsFromSelector(field, valueList.get(row), fieldList));
							}
							else {
								numItemPerSelectionList.set(row, table.GetNumItemIdsFromSelector(field, valueList.get(row), null));
							}

						}

						countElement.setText("" + String.valueOf(numItemPerSelectionList.get(row)));
					}
				}
				else {
					titleElement.setText("");
					countElement.setText("");
				}
			}
		}

		if (selectedList.get(row).equals("true") == true) {
			tbLayout.setBackgroundColor(Color.GRAY);
		} else {
			tbLayout.setBackgroundColor(Color.WHITE);
		}
	}

		tbRow.addView(titleElement);
		tbRow.addView(countElement);
		tbLayout.addView(tbRow);
		
		// Column 1 is the count column.
		tbLayout.setColumnStretchable(1, true);


		if (line_visible == true) {
			tbLayout.addView(mLineView);
		}

		return tbLayout;
	}
	
	////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean DefinesListViewOnItemLongClick(View view, int position) 
	{
		// Returns true, so a long click is consumed and does nothing else.
		return true;
	}

	
	////////////////////////////////////////////////////////////////////////////
	@Override
	public BaseAdapter GetListViewAdapter() 
	{
		// Created once and reused, so notifyDataSetChanged in the click handler reaches the same
		// adapter the list uses.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		
		return listViewAdapter;
	}

	/////////////////////////////////////////////////
	// set the new selectors in table so we can do concurrent search a browse filters
	@Override
	public void onPause() 
	{	
		// With a search selector name, the table's current selectors are saved under that name;
		// otherwise override selectors are cleared. The where-in goes back to the table in both
		// cases, so other screens see it.
		super.onPause();

	    // agenda
	    if ((searchSelectorTable != null) &&
	    	(searchSelectorTable.equals("") == false)) {
	        SetSelectors(searchSelectorTable, table.getCurrentSelectorSet());
	    }
	    else {
	    	table.clearOverrideSelectorSet(); // reset overrides
	    }

		// Put back whereIn
		table.setWhereIn(whereInListStore); // restore whereIn

		bPaused = true;
	}

	/////////////////////////////////////////////////
	@Override
	public void onResume() 
	{
		super.onResume();

		// Saved search selectors are loaded as an override on each resume; the where-in is
		// stripped again only after a pause, because initWithURN did it on first start.
		GetSelectors();

		if (bPaused == true) {
			table.GetWhereIn(whereInListStore); // store for later
			table.clearWhereIn(); // remove where in so we can get proper selector numbers
		}
	}

	/////////////////////////////////////////////////
	// load the stored search selectors into the table
	void GetSelectors()
	{
	    // agenda
	    if ((searchSelectorTable != null) &&
	    	(searchSelectorTable.equals("") == false)) {
	        // The override setter takes an array; here it holds just the set saved under
	        // searchSelectorTable.
	        SelectorSet sets[] = new SelectorSet[1]; // only one
	        sets[0] = App.data().getSearchSelectorSet(searchSelectorTable);
	        if (table != null) {
	        	table.SetOverrideSelectorSet(sets);
	        }
    	}
	}

	/////////////////////////////////////////////////
	// store the search selectors
	void SetSelectors(String table, SelectorSet selectors)
	{
		App.data().setSearchSelectorSet(table, selectors);
	}		

}
