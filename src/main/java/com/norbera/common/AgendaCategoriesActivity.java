/*
 * Shows a list of agenda categories with a leading "schedule at a glance" row, and opens an agenda
 * category layout when a row is tapped. BeforeActivityCreated fixes the header title from the
 * intent extras, and SetHandler builds a header, a separator and a list view whose callbacks come
 * back to this activity. The row count comes from NumDefinesListViewItems, which loads the
 * categories table once and fills four parallel lists that stay aligned by position. Row 0 is
 * always the glance entry, so a click on row n maps to table item n - 1.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbera.common.Data.CategoriesData;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.CategoriesTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.AgendaCategoryItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgendaCategoriesActivity extends NorbeRaDefinesActivity implements DefinesListView.DefinesListViewHandler {
	private static final String TAG = "AgendaCategoriesActivity";
	/**
	 * Starts empty so the fallback check in BeforeActivityCreated also covers a missing "title"
	 * extra.
	 */
	private String mTitle = "";

	/**
	 * These four lists are parallel: the same position in each describes one row, and they are
	 * only cleared and refilled together.
	 */
	private ArrayList<Integer> mCatIndex = new ArrayList<Integer>();
	private ArrayList<String> mCatTitle = new ArrayList<String>();
	private ArrayList<Drawable> mCatDrawable = new ArrayList<Drawable>();
	private ArrayList<Integer> mCatCount = new ArrayList<Integer>();
	private DefinesListView mDefinesListView = null;
	private BaseAdapter mListViewAdapter = null;
	/**
	 * Zero means the lists have not been filled yet. Because the glance row is always added, this
	 * is at least 1 after the first fill, so the table is loaded once per activity.
	 */
	private int mNumDefinesListViewItems = 0;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

		// Get the extras from the intent
		Bundle extras = getIntent().getExtras();
		
		// Set the passed in vars
		if (extras != null) {
			mTitle = extras.getString("title");
			// getString yields null when the key is absent, so null is normalised to "" before the
			// equals check below.
			if (mTitle == null) {
				mTitle = "";
			}
		}
		
		if (mTitle.equals("")) {
			// Uses localized string 91 when no title was passed or it was empty.
			mTitle = EPLocal.getString(91);
		}
		
		return true;
	}
	
	@Override
	protected boolean HasHandler() { return true; }
	@Override
	protected boolean BuildActivityAfterViewsCreated() { return true; }
	
	@Override
	public int NumDefinesListViewItems() {
	   	// Rebuilds only on the first call; later calls, including every adapter getCount, return
	   	// the cached count.
	   	if (mNumDefinesListViewItems == 0) {
	       	CategoriesTable catTable = (CategoriesTable)App.data().getTable("categories");
	       	// The returned count bounds the loop below, and each table item is fetched by its
	       	// 0-based index.
	       	int count = catTable.LoadAllItems();
	   		
		    // Clear the old categories
	       	mCatIndex.clear();
	   	    // Clearing first keeps a refill from appending duplicate rows after the previous
	   	    // entries.
	   	    mCatTitle.clear();
	   	    mCatDrawable.clear();
	   	    mCatCount.clear();
				    	    		    	    
		    int i;
		    int numItems = 0;
		    // Index -1 is the "schedule at a glance" entry shown before the categories
		    for (i = -1; i < count; i++) {
		    	CategoriesData catData = new CategoriesData();
				String title;

		    	// For the glance row, catData stays a fresh, empty CategoriesData, and its title
		    	// comes from the EP_SCHEDULEGLANCE_TITLE define instead of the table.
		    	if (i == -1) {
		    		title = App.data().getDefine("EP_SCHEDULEGLANCE_TITLE");
		    	} else {
		    		catData = catTable.GetItem(i);
		    		title = catData.GetTitle();
		    	}
		    	
		   		int categoryCount = 0;
		   		// Large data mode marks the count as -1. Otherwise it stays 0.
		   		if (App.data().getDefine("EP_LARGE_DATA_MODE").equals("true")) {
		   			categoryCount = -1;
		   		}

		   		String url = "";
		   		if (i == -1) {
		   			if (EPUtility.useHighDensity()) {
		   				url = url + "images/cat_cell_bg_black@2x.png";
		   			} else {
		   				url = url + "images/cat_cell_bg_black.png";
		   			}		   			
		   		} else {
		   			String catId = catData.GetId();
		   			if (EPUtility.useHighDensity()) {
		   				url = "event_images/cat_bg_" + catId + "@2x.png";		   			
		   			} else {
		   				url = "event_images/cat_bg_" + catId + ".png";		   			
		   			}
		   		}
		   		Resources res = getResources();
		   		// The bitmap is decoded from assets during the fill, so each row's drawable is
		   		// built before the list shows.
		   		Drawable catDrawable = new BitmapDrawable(res, EPUtility.CreateBitmapFromAssets(url));
		   		
		    	// Both branches add the row, so every loop pass adds one entry and numItems ends
		    	// as count + 1. For example, 5 categories give 6 rows.
		    	if (categoryCount != 0) {
		    		mCatIndex.add(i);
				    mCatTitle.add(title);
				    mCatDrawable.add(catDrawable);
				    mCatCount.add(categoryCount);
				    numItems++;
		    	} else {
		    		mCatIndex.add(i);
				    mCatTitle.add(title);
				    mCatDrawable.add(catDrawable);
				    mCatCount.add(0);
					numItems++;
		    	}
		    }

	       mNumDefinesListViewItems = numItems;
	    }
	    
		return mNumDefinesListViewItems;
	}
	
	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int section) {
		// Long clicks are consumed and do nothing else.
		return true;
	}

	@Override
    public void DefinesListViewOnItemClick(View v, int section)
    {
		// Position 0 is the glance row. It opens the category layout with an empty type, so no
		// category filter is applied.
		if (section == 0) {
			LogUtil.v(TAG, "DefinesListViewOnItemClick: Schedule at a glance");
			Intent intent = NorbeRaLaunchFactory.CreateLayoutIntent(this, "AgendaCategory");
			intent.putExtra("type", "");
			intent.putExtra("title", App.data().getDefine("EP_SCHEDULEGLANCE_TITLE"));
			startActivityForResult(intent, 0);
		} else {

			CategoriesTable catTable = (CategoriesTable)App.data().getTable("categories");
			// Reloads the table before lookup, so the index always refers to the table's current
			// contents.
			catTable.LoadAllItems();
			// Subtracts one to skip the glance row. For example, section 3 reads table item 2.
			CategoriesData catData = catTable.GetItem(section - 1);

			// Nothing is launched when no item comes back for that index.
			if (catData != null) {
				String category = catData.GetTitle();

				LogUtil.v(TAG, "DefinesListViewOnItemClick: " + category);

				Intent intent = NorbeRaLaunchFactory.CreateLayoutIntent(this, "AgendaCategory");
				intent.putExtra("type", category);
				intent.putExtra("title", category);      

				// Escape the category
				ArrayList<String> vars = new ArrayList<String>(Arrays.asList(new String[] {category}));
				// Wraps the category title as a URN sub value, puts it under "categoryid", and
				// builds an agenda filter URN. The same string is passed as both "urn" and "url".
				String value = EPUtility.CreateURNSubValue(vars);
				ArrayList<String> values = new ArrayList<String>(Arrays.asList(new String[] {EPUtility.CreateURNValue("categoryid", value)}));
				String rawUrn = EPUtility.CreateURN("agenda", "filter", values);
				
				intent.putExtra("urn", rawUrn);
				intent.putExtra("url", rawUrn);
				
				startActivityForResult(intent, 0);

			}
		}
		
		return;
    }

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	@Override
	public void onResume() {
		
	   super.onResume();
	   
	   ((BaseAdapter)GetListViewAdapter()).notifyDataSetChanged();

	   return;
	}
	
	// Customize the view for each item
	@Override
	public View DefinesListViewItemView(View convertView, final ViewGroup parent, final int position) {
		
		// Each row is drawn from the title at the same position in mCatTitle.
		return AgendaCategoryItemView.getView(this, convertView, parent, mCatTitle.get(position));
	}
	
	@Override
	protected DefinesView SetHandler(DefinesView definesParent) {
		
	    // The layout is a relative view holding one vertical stack: header, separator, then the
	    // category list.
	    DefinesRelativeView layout = new DefinesRelativeView();
	    
	    DefinesLinearView linearView = new DefinesLinearView(false);
	    linearView.SetWidthWrap(false);
	    
        // isRoot() is passed to the header, which then builds its title buttons for this activity.
        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());

        mDefinesTitleButtonHeaderView.SetTitle(mTitle);

	    linearView.AddDefinesView(mDefinesTitleButtonHeaderView);
	    linearView.AddDefinesView(new DefinesSeparatorView());

	    mDefinesListView = new DefinesListView();
	    // Makes this activity the list's handler, so item counts, row views and clicks all come
	    // back to the methods above.
	    mDefinesListView.SetHandler(this);
	    mDefinesListView.SetSeparator(false);
	    						   	    
	    linearView.AddDefinesView(mDefinesListView);
	    layout.AddDefinesView(linearView, this);
	    
		return layout;
	}

	// ListView adapter backed by the category titles
	private class CustomViewAdapter extends BaseAdapter {
		
		/**
		 * Holds the same list object as mCatTitle. Because the fill clears and refills that list
		 * rather than replacing it, getItem always sees the current titles.
		 */
		private List<String> items = mCatTitle;
		private Activity activity;

		public CustomViewAdapter(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return DefinesListViewItemView(convertView, parent, position);
		}
		
		@Override
		public int getCount() {
			// Calling this can trigger the one-time table load in NumDefinesListViewItems.
			return NumDefinesListViewItems();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}
	}
	
	@Override
	public BaseAdapter GetListViewAdapter() {
		// Created lazily and then reused, so onResume and the list view share one adapter.
		if (mListViewAdapter == null) {
			mListViewAdapter = new CustomViewAdapter(this);
		}
		
		return mListViewAdapter;

	}
}
