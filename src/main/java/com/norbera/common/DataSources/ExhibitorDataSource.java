/*
 * Builds an exhibitor list with one group for each row of the exhcategories table. Each group
 * holds the ids of the exhibitors whose "type" selector matches that category's title. The urn can
 * preset filters: a filter urn installs an override selector set and fills the prefilter map, and
 * an id urn makes the listed ids the search results. Group titles and preview flags are read from
 * the category table when first asked for and kept by position.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Data.ExhCategoriesData;
import com.norbera.common.SelectorSet;
import com.norbera.common.SelectorVal;
import com.norbera.common.Table.ExhCategoriesTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitorDataSource extends EPFilterDataSource {

	/**
	 * Memo of category title and preview flag, keyed by category position and filled on first
	 * request. Positions are assumed to stay stable while the data source lives.
	 */
	private Map<Integer, String> mGroupTitleMap = new HashMap<Integer, String>();
	private Map<Integer, Boolean> mGroupPreviewTypeMap = new HashMap<Integer, Boolean>();

	protected ExhibitorDataSource(Context context, String urn, EPFilterDataSourceInterface callback) {
		super(context, urn, callback);
	}

	public static ExhibitorDataSource create(Context context, String urn, EPFilterDataSourceInterface callback) {

		ExhibitorDataSource exhibitorDS = new ExhibitorDataSource(context, urn, callback);

		// init has to run before the data source is used, so that the urn prefilters and the
		// selector state are in place.
		exhibitorDS.init();

		return exhibitorDS;
	}

	/**
	 * Build grouped id lists
	 * 
	 * @param initialfilter
	 *            filter value passed to prepBuildIdList
	 */
	public void buildIdList(String initialfilter) {
		prepBuildIdList(initialfilter);

		// The groups are rebuilt from scratch on each call. getIdListQuery returns null, so the
		// base fetchIdList never overwrites them.
		mIdListList = new ArrayList<List<String>>();

		// Use ExhCategoriesTable to get category list and then build second
		// level list as the exhibitors in each category. Use item
		// from category list as selector for querying exhibitor list
		ExhCategoriesTable ct = (ExhCategoriesTable) App.data().getTable("exhcategories");

		int nPos = 0;
		int nCnt = ct.GetNumCategories();
		while (nPos < nCnt) {
			ExhCategoriesData data = new ExhCategoriesData();
			ct.GetTableDataByPos(nPos, data);

			String categoryTitle = data.GetTitle();

			// Use ExhibitorsTable to get exhibitor list for this category
			getSelectorSet().Add("type", categoryTitle);

			ArrayList<String> originalIds = getTable(0).GetUpperIdList("title");

			// Copy the id list
			ArrayList<String> categoryIds = new ArrayList<String>(originalIds);
			Collections.copy(categoryIds, originalIds);

			// Clear the type selector so that we can query for the next category
			getSelectorSet().Clear("type");

			mIdListList.add(categoryIds);

			nPos++;
		}
	}

	@Override
	protected void applyFilters() {
	}

	@Override
	protected void initFilters() {
		// The urn prefilters are set up before the inherited filter setup runs.
		setupPreFilters();
		super.initFilters();
	}

	protected void setupPreFilters() {

		// The prefilter map and hidden flag are reset on each init, so prefilters from an earlier
		// urn do not carry over.
		mPrefilterMap = new HashMap<String, String>();
		mPreFilterHidden = true;

		// Clear any override selectorset that might have been set on the table
		getTable(0).clearOverrideSelectorSet();

		ArrayList<String> checks = new ArrayList<String>();
		String tableName = getTableName(0);
		// Any urn containing "old_exhibitors" is parsed against that name instead of "exhibitors".
		// This affects only the ParseURN matching.
		if (mUrn != null && mUrn.contains("old_exhibitors")) {

			tableName = "old_exhibitors";
		}

		if (mUrn != null && mUrn.isEmpty() == false && EPUtility.ParseURN(mUrn, tableName, "filter", checks) == true) {

			bUseOverrideSelectorSet = true;
			mOverrideSelectorSet[0] = new SelectorSet();
			// The override selector set is built from the urn, limited to the exhibitor table's
			// filterable fields.
			mOverrideSelectorSet[0].initWithURN(mUrn, getTable(0).filterableFieldList(), true);
			getDisabledMetafilters();

			// Mirrors each selector field and its value into the prefilter map.
			for (Map.Entry<String, SelectorVal> filterItem : mOverrideSelectorSet[0].GetMap().entrySet()) {

				mPrefilterMap.put(filterItem.getKey(), filterItem.getValue().GetValue());
			}
			
			// The table's where-in list is handed into mWhereInList, and the table's own where-in
			// is then cleared.
			getTable(0).GetWhereIn(mWhereInList);
			getTable(0).clearWhereIn();

			mPreFilterHidden = false;
			// The visible prefilter label is localized string 540 followed by ": " and the
			// selector values.
			mPrefilterStr = EPLocal.getString(540) + ": " + mOverrideSelectorSet[0].GetValueListAsString();

			getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);

		} else if (mUrn != null && mUrn.isEmpty() == false && EPUtility.ParseURN(mUrn, tableName, "id", checks) == true) {

			// The urn carries an id list; use it as the search result list
			bUseOverrideSelectorSet = false;
			bStoreSettings = false;
			bUseWhereIn = true;
			mWhereInList.clear();

			if (mSearchIdList == null) {
				mSearchIdList = new ArrayList<String>();
			}

			mSearchIdList.addAll(checks);
			bSearching = true;
		}
	}

	@Override
	protected String getIdListQuery() {

		// Returning null makes the base fetchIdList skip, because buildIdList fills the groups
		// itself.
		return null;
	}

	public String getTableName(int pos) {

		return "exhibitors";
	}
	
	public String getGroupTitle(int pos) {

		if (mGroupTitleMap.containsKey(pos) == false) {

			ExhCategoriesTable ct = (ExhCategoriesTable) App.data().getTable("exhcategories");

			ExhCategoriesData data = new ExhCategoriesData();
			ct.GetTableDataByPos(pos, data);

			String categoryTitle = data.GetTitle();
			mGroupTitleMap.put(pos, categoryTitle);
		}
		
		return mGroupTitleMap.get(pos);
	}
	
	public boolean isPreviewType(int pos) {
		
		if (mGroupPreviewTypeMap.containsKey(pos) == false) {

			ExhCategoriesTable ct = (ExhCategoriesTable) App.data().getTable("exhcategories");

			ExhCategoriesData data = new ExhCategoriesData();
			ct.GetTableDataByPos(pos, data);
			
			// A category counts as a preview only when its type equals "preview" exactly.
			boolean preview = data.GetType().equals("preview");

			mGroupPreviewTypeMap.put(pos, preview);
		}
		
		return mGroupPreviewTypeMap.get(pos);
	}

	private SelectorSet getSelectorSet() {

		SelectorSet selectorSet = null;
		
		// The override set is used only when the flag is on. Otherwise the exhibitor table's
		// global selector set receives the category selector.
		if (bUseOverrideSelectorSet == true && mOverrideSelectorSet.length > 0) {

			selectorSet = mOverrideSelectorSet[0];
		}
		else {
			
			selectorSet = getTable(0).getGlobalSelectorSet();
		}
		
		return selectorSet;
	}
	
}
