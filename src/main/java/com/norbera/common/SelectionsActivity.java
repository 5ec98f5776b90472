/*
 * Shows a filter screen built from a selector URN. Each group of three URN items names a header, a
 * table field and an icon, and becomes a header row plus one button row showing that field's
 * current selector value. initWithURN must run in BeforeActivityCreated before SetHandler uses the
 * parsed type for the title. Tapping a row or its button builds a new selector URN with the tapped
 * group first and launches it. The header button tagged with localized string 322 clears stored
 * settings and table selectors, and onResume refreshes the rows.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norbera.common.Defines.DefinesButtonHeaderView;
import com.norbera.common.Defines.DefinesIconWithTitleAndSub;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;

public class SelectionsActivity extends NorbeRaDefinesActivity 
							implements DefinesListView.DefinesListViewHandler, 
									View.OnClickListener {
	
	DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	
	EPTable table = null;
	/**
	 * One-element arrays so that ParseURNForTypeAndActivity can write the parsed type and activity
	 * back to the caller.
	 */
	String[] type = new String[1];
	String[] activity = new String[1];
	
	/**
	 * Parallel lists indexed by group: the header text, field name and icon of group i sit at
	 * position i in each list.
	 */
	ArrayList<String> headerList = new ArrayList<String>();
	ArrayList<String> fieldList = new ArrayList<String>();
	ArrayList<String> iconList = new ArrayList<String>();
	/**
	 * Rows under each group's header; initWithURN gives each group exactly one entry, so every
	 * group spans two list positions.
	 */
	ArrayList<ArrayList<String>> resultList = new ArrayList<ArrayList<String>>();
	
	/**
	 * Returns false only when parsing fails or the parsed type has no table. A list whose length
	 * is not a multiple of three returns true but adds no groups, leaving the list empty. Example:
	 * items [H1,f1,i1,H2,f2,i2] give headers H1,H2, fields f1,f2, icons i1,i2 and two result
	 * lists.
	 */
	boolean initWithURN( String url )
	{
		boolean rc;
		
		int index;
		
		ArrayList<String> urnList = new ArrayList<String>();
		rc = EPUtility.ParseURNForTypeAndActivity(url, activity, type, urnList);
		
		if( rc == true )
		{
			table = App.data().getTable(type[0]);
			if( table == null )
				return( false );
			
			if( urnList.size() % 3 != 0 )
				return( true );
			
			for( index = 0; index < urnList.size(); ++index )
			{
				switch(index % 3)
				{
				case 0:
					headerList.add(urnList.get(index));
					ArrayList<String> list = new ArrayList<String>();
					resultList.add(list);
					// index/3 is the group just added, so its row list gets a single entry,
					// localized string 504.
					resultList.get(index/3).add(EPLocal.getString(504));
					break;
				case 1:
					fieldList.add(urnList.get(index));
					break;
				case 2:
					iconList.add(urnList.get(index));
					break;
				}
			}
		}		
		return( rc );
	}
	
	/**
	 * Maps a list position to its group by walking the groups: idx is the current group's header
	 * position, and after idx++ that group's rows occupy [idx, idx + size). With two groups of one
	 * row each, position 3 skips group 0 (idx ends at 2), then lands in group 1's range [3, 4) and
	 * returns 1. Positions past every group come back unchanged.
	 */
	int GetHeaderIndex( int index )
	{
		int count = resultList.size();
		int i, innerIndex;
		
		int idx = 0;
		
		for( i = 0; i < count; ++i )
		{
			if( index == idx )
				return( i );
			idx++;
			
			innerIndex = resultList.get(i).size();
			if( index < idx || index >= idx + innerIndex )
			{
				idx += innerIndex;
			}
			else
				return( i );
		}
		
		return( index );
	}
	
	/**
	 * Uses the same walk as GetHeaderIndex: true on a header position, false inside a group's
	 * rows, and true for any position beyond the last group.
	 */
	boolean IsHeaderCell( int index )
	{
		int innerIndex;
		
		int count = this.resultList.size();
		
		int idx = 0;
		
		for( int i = 0; i < count; ++i )
		{
			if( index == idx )
				return( true );
			idx++;
			
			innerIndex = this.resultList.get(i).size();
			if( index < idx || index >= idx + innerIndex )
			{
				idx += innerIndex;
			}
			else
				return( false );
		}
		
		return( true );
	}
	
	/**
	 * Counts the rows plus one header per group; two groups of one entry each give 4.
	 */
	int GetNumRows()
	{
		int count = resultList.size();
		int rows = 0;
		
		for( int i = 0; i < count; ++i )
			rows += resultList.get(i).size();
		
		rows += headerList.size();
		
		return( rows );
	}	

	@Override
	public int NumDefinesListViewItems()
	{
		return( GetNumRows() );
	}

	/**
	 * Refreshes the list so that each button re-reads its selector value; it is posted from
	 * onResume.
	 */
	final Runnable mRun = new Runnable( ) {
		@Override
		public void run( ) {
			GetListViewAdapter( ).notifyDataSetChanged( );
		}
	};

	@Override
	public View DefinesListViewItemView(View i_oConvertView, ViewGroup i_oParent, int i_oPosition)
	{
    	Context context = getBaseContext();

    	if( IsHeaderCell(i_oPosition) )
    	{
        	DefinesTitleView dtv = new DefinesTitleView();
        	dtv.setPaddingRelative(5, 8, 5, 5);
        	dtv.SetTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
    		dtv.SetTitle(headerList.get(GetHeaderIndex(i_oPosition)));
			dtv.SetTextSize(16);
			dtv.SetGravity(Gravity.START);
    		return( dtv.BuildView(context) );
    	}
    	else
    	{
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setPaddingRelative(10, 10, 10, 10);
            
            Button button = new Button(context);
            button.setLayoutParams(
                    new LinearLayout.LayoutParams(
                    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(this);
    		
        	DefinesTitleView dtv = new DefinesTitleView();
			dtv.SetTextSize(16);
			dtv.SetGravity(Gravity.START);
			
			// The row's group supplies the field; an unset (null or empty) selector shows
			// localized string 504, otherwise the table turns the stored value into its full name.
			String value = this.table.GetSelectorValue(fieldList.get(GetHeaderIndex(i_oPosition)));
			if( value == null )
				button.setText(EPLocal.getString(504));
			else if( value.equals("") )
				button.setText(EPLocal.getString(504));
			else
				button.setText( this.table.GetFullNameFromFieldItem(fieldList.get(GetHeaderIndex(i_oPosition)), value) );
			
			// The field-name tag lets onClick find which group the button belongs to.
			button.setTag(fieldList.get(GetHeaderIndex(i_oPosition)));
            linearLayout.addView(button);
            
            return linearLayout;
    	}	
	}

	/**
	 * Builds urn:norbera:all:selector:<type>: followed by header|field|icon triples joined by "|",
	 * with the tapped group first and the rest in their original order. Example: for groups A, B,
	 * C with B tapped, the URN holds B's triple, then A's, then C's.
	 */
	@Override
	public void DefinesListViewOnItemClick(View view, int position)
	{
		String url;
		
		int index = GetHeaderIndex(position);
		
		url = "urn:norbera:all:selector:" + type[0] + ":";
		url += headerList.get(index) + "|";
		url += fieldList.get(index) + "|";
		url += iconList.get(index);

		for( int i = 0; i < fieldList.size(); ++i )
		{
			if( i == index )
				continue;
			
			url += "|";
			url += headerList.get(i) + "|";
			url += fieldList.get(i) + "|";
			url += iconList.get(i);
		}
		
		LogUtil.i("SelectionsActivity", "Launching on " + url);
		NorbeRaLaunchFactory.LaunchURN(this, url);		
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View view, int position) {
		return (true);
	}	

	@Override
	public BaseAdapter GetListViewAdapter() {
		if( null == listViewAdapter ) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

		Bundle extras = getIntent().getExtras();
		// Without extras the URN is empty; the parse result is ignored and the activity still
		// builds.
		String loadURL = extras != null ? extras.getString("url") : "";

		if( initWithURN(loadURL) != true )
		{
			;
		}
		
		return( true );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs the refresh so that the rows show the selector values current at resume time.
		runOnUiThread(mRun);
	}

	@Override
	public void onClick(View v)
	{
		int index = 0;
		boolean found = false;
		
		// Buttons on list rows carry a field name as tag; header buttons carry localized strings
		// 322 or 26, which are checked after this search.
		for( int i = 0; i < fieldList.size(); ++i )
		{
			if( fieldList.get(i).equals(v.getTag()) )
			{
				found = true;
				index = i;
				break;
			}
		}
		
		if( found == true )
		{
			// With two positions per group, index*2 is the group's header position: group 1 maps
			// to position 2, which GetHeaderIndex turns back into 1.
			DefinesListViewOnItemClick(null, index*2);
		}
		else if( v.getTag().equals(EPLocal.getString(26)) )
		{
			finish();
		}
		else if( v.getTag().equals(EPLocal.getString(322)) )
		{
			// Clears the persisted values for every selector the table reports, then the selectors
			// for the fields shown here, and refreshes so the buttons fall back to string 504.
			if( table.SelectorsEmpty() != true )
			{
				int count = table.GetNumSelectors();
				for( int i = 0; i < count; ++i )
					SettingsHelper.removeSetting(table.GetSelectorFieldName(i));

				for( int i = 0; i < fieldList.size(); ++i )
					table.clearSelector(fieldList.get(i));
				
				GetListViewAdapter().notifyDataSetChanged();
			}
		}
		else
			super.onClick(v);
	}

	@Override
	protected DefinesView SetHandler(DefinesView view) {

		DefinesLinearView layout = new DefinesLinearView(false);
		DefinesButtonHeaderView headerView = new DefinesButtonHeaderView(this);
		
		// Capitalizes the type's first letter, e.g. "user" becomes "User Filter"; this needs a
		// non-empty type from initWithURN.
		String title = type[0].substring(0,1).toUpperCase() + type[0].substring(1);
		headerView.SetText(title + " Filter");

		ArrayList<String> images = new ArrayList<String>();
		ArrayList<String> tags = new ArrayList<String>();

		images.add("button_gray");
		tags.add(EPLocal.getString(322));

		images.add("button_gray");
		tags.add(EPLocal.getString(26));

		// onClick compares against the tags set here to finish the screen or clear selectors.
		headerView.SetImageArray(images, tags);
		layout.AddDefinesView(headerView );
		
		DefinesIconWithTitleAndSub ilv = new DefinesIconWithTitleAndSub();
		ilv.SetIcon("images/button_filter@2x.png");
		ilv.SetTitle( EPLocal.getString(321) );
		ilv.SetSubTitle( EPLocal.getString(381) );
		ilv.SetBackgroundColor(App.data().defines().BANNER_COLOR);
		layout.AddDefinesView(ilv);

		// The passed view must be a DefinesListView, or the cast throws ClassCastException.
		definesListView = (DefinesListView) view;	
		definesListView.SetHandler(this);
		definesListView.SetSeparator(false);
		layout.AddDefinesView(definesListView);
		
		return (layout);
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

}
