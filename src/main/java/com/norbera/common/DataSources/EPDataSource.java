/*
 * Abstract base for list data sources that hold grouped row ids and load row data from the app's
 * tables on demand. mIdListList holds one list of ids for each group, and getTableName(group)
 * names the table for that group. getTableData turns a group and position into an id, then into a
 * TableData read from that table, and caches the result. init runs initFilters and then
 * applyFilters, and onResume reruns init after a pause before it rebuilds the ids. Subclasses set
 * the search, where-in and override selector state kept here.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.SelectorSet;
import com.norbera.common.Table.EPTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class EPDataSource {

	protected Context mContext;
	protected String mUrn = "";
	public boolean bDetailType = false;
	/**
	 * Set by onPause and not cleared anywhere in this class, so after the first pause every
	 * onResume reruns init before it rebuilds the id list.
	 */
	protected boolean bOnPauseCalled = false;

	protected boolean bUseWhereIn = false;
	protected ArrayList<String> mWhereInList = new ArrayList<String>();

	protected boolean bUseOverrideSelectorSet = false;
	protected SelectorSet[] mOverrideSelectorSet = new SelectorSet[1];

	protected boolean bSearching = false;
	protected String sCurrentSearchQuery = "";

	protected boolean bAutoSearching = false;

	protected ArrayList<String> mSearchIdList = null;
	/**
	 * The outer index is the group and the inner list holds that group's row ids in display order.
	 * getGroupCount and getChildrenCount read the sizes straight from it.
	 */
	protected List<List<String>> mIdListList = new ArrayList<List<String>>(); // List of multiple Id Lists.

	/**
	 * Keys are the table name followed by the id, for example "media" and "7" give "media7".
	 * Values are weak references, so the garbage collector can drop an entry and the next lookup
	 * then reloads the row. The main-only map is kept separate because it holds rows filled by
	 * GetTableDataMainOnly.
	 */
	protected Map<String, java.lang.ref.WeakReference<TableData>> mTableIdDataMap = new HashMap<String, java.lang.ref.WeakReference<TableData>>();
	protected Map<String, java.lang.ref.WeakReference<TableData>> mTableIdDataMapMainOnly = new HashMap<String, java.lang.ref.WeakReference<TableData>>();

	protected EPDataSource(Context context, String urn) {

		mContext = context;
		mUrn = urn;
	}
	
	/**
	 * initFilters must run before applyFilters, because the subclasses' applyFilters works on the
	 * state that their initFilters sets up.
	 */
	protected void init() {
		
		initFilters();
		
		applyFilters();		
	}

	protected abstract void initFilters();
	protected abstract void applyFilters();

	protected abstract String getIdListQuery();

	public void onResume()
	{
		// Only a resume that follows a pause rebuilds the filters. Every resume rebuilds the id
		// list.
		if (bOnPauseCalled == true) {
			
			init();
		}
		
		buildIdList();
	}
	
	public void onPause()
	{
		bOnPauseCalled = true;
		
		// Clear any override selectorset that might have been set on the table
		if (getTable(0) != null) {
			getTable(0).clearOverrideSelectorSet();
		}
	}
	
	public abstract String getTableName(int pos);
	
	public int getGroupCount()
	{
		return mIdListList.size();
	}
	
	public int getChildrenCount(int pos)
	{
		// Throws IndexOutOfBoundsException when pos is not a valid group index.
		return mIdListList.get(pos).size();
	}
	
	protected void fetchIdList()
	{
		String query = getIdListQuery();
		// A null query leaves the existing groups untouched, which lets subclasses that build
		// their own groups return null. A non-null query replaces all groups with one list read
		// from table 0.
		if (query != null) {
			mIdListList = new ArrayList<List<String>>();
			mIdListList.add(getTable(0).getIdList(query));
		}
	}
	
	public void buildIdList()
	{
		buildIdList("");
	}

	/**
	 * The base version ignores initialfilter and only refetches through the query.
	 */
	public void buildIdList(String initialfilter)
	{
		fetchIdList();
	}

	public EPTable getTable(int pos)
	{
		return App.data().getTable(getTableName(pos));
	}
	
	public EPTable getTable(String tableName)
	{
		return App.data().getTable(tableName);
	}

	public String getId(int group, int position) {

		// Only the upper bound of position is checked. An invalid group or a negative position
		// throws, and a position at or past the end returns "".
		if (mIdListList != null && mIdListList.get(group).size() > position) {
			
			return mIdListList.get(group).get(position);
		}
		
		return "";
	}

	public TableData getTableData(int group, int position) {

		String id = getId(group, position);
		return getTableData(getTableName(group), id);
	}
	
	public TableData getTableData(String name, String id) {
		
		// A hit needs both a map entry and a referent that has not been collected. Otherwise the
		// row is read again and the entry is replaced.
		if (mTableIdDataMap.containsKey(name + id) == true && mTableIdDataMap.get(name + id).get() != null) {

			return mTableIdDataMap.get(name + id).get();
		}

		EPTable table = getTable(name);
		TableData data = table.createDataObject();
		table.GetTableData(id, data);

		mTableIdDataMap.put(name + id, new java.lang.ref.WeakReference<TableData>(data));
		return data;
	}

	/**
	 * Stores the data under name exactly as given, so a later getTableData finds it only if name
	 * is already the table name followed by the id. Always returns true.
	 */
	public boolean cacheTableData(TableData data, String name) {
		
		mTableIdDataMap.put(name, new java.lang.ref.WeakReference<TableData>(data));
		return true;
	}
	
	public TableData getTableDataMainOnly(int group, int position) {

		String id = getId(group, position);
		String name = getTableName(group);

		// Same cache rule as getTableData, but using the main-only map.
		if (mTableIdDataMapMainOnly.containsKey(name + id) == true && mTableIdDataMapMainOnly.get(name + id).get() != null) {

			return mTableIdDataMapMainOnly.get(name + id).get();
		}

		EPTable table = getTable(group);
		TableData data = table.createDataObject();
		table.GetTableDataMainOnly(id, data);

		mTableIdDataMapMainOnly.put(name + id, new java.lang.ref.WeakReference<TableData>(data));

		return data;
	}
	
	// Overload to get TableData for a given value list, group and child position.
	public TableData getTableData(int group, int position, ArrayList<String> valueList) {

		// Without a value list the request falls back to the main-only read and its cache.
		if (valueList == null) {
			return getTableDataMainOnly(group, position);
		}

		String id = getId(group, position);
		// Example: table "media", id "7" and values ["title","url"] give the key "media7titleurl".
		// The key is kept apart from the plain key "media7" so that a partial read and a full read
		// do not share a cache entry.
		String name = getTableName(group) + id;

		// The cache key includes every requested value
		for (String key : valueList) {
			name += key;
		}
		
		if (mTableIdDataMap.containsKey(name) == true && mTableIdDataMap.get(name).get() != null) {

			return mTableIdDataMap.get(name).get();
		}

		EPTable table = getTable(group);
		TableData data = table.createDataObject();
		table.GetTableData(id, data, valueList);

		mTableIdDataMap.put(name, new java.lang.ref.WeakReference<TableData>(data));
		return data;
	}

	/// Search Results
	public ArrayList<String> getSearchResults() {
		return mSearchIdList;
	}

	public void setSearchResults(ArrayList<String> idList) {
		// mSearchIdList is created lazily and gets a copy of the ids. The caller's list object
		// itself becomes the only group, and any earlier groups are discarded.
		if (mSearchIdList == null) {
			mSearchIdList = new ArrayList<String>();
		}

		mSearchIdList.clear();
		mSearchIdList.addAll(idList);

		mIdListList.clear();
		mIdListList.add(idList);

		bSearching = true;
	}

	public boolean getSearching() {
		return bSearching;
	}

	/**
	 * Sets both the flag and the query text, whatever values are passed.
	 */
	public void setSearching(boolean searching, String searchQuery) {
		bSearching = searching;
		sCurrentSearchQuery = searchQuery;
	}
	
	public void setAutoSearching(boolean searching) {
		bAutoSearching = searching;
	}

	public boolean getAutoSearching() {
		return bAutoSearching;
	}
	
	public String getUrn() {
		return mUrn;
	}
	
	/**
	 * @return whether mOverrideSelectorSet[0] is used to build the selector set
	 */
	public boolean useSelectorSet() {
		return bUseOverrideSelectorSet;
	}
	
	/**
	 * Manually setting the flag that controls using mOverrideSelectorSet[0]
	 * to build the selector set.
	 */
	public void setUseSelectorSet(boolean use) {
		bUseOverrideSelectorSet = use;
	}
	
	public ArrayList<String> getWhereInList() {
		// Returns the live list, so callers that fill it change this data source's where-in state.
		return mWhereInList;
	}
	
	public void setUseWhereInList(boolean use) {
		bUseWhereIn = use;
	}
	
	public void clearWhereInList() {
		mWhereInList.clear();
	}
	
	public boolean isWhereInSet() {
		return bUseWhereIn;
	}
}
