/*
 * Holds the search and filter state for one table and receives SearchManager callbacks. Search
 * forwards a term and the current where-in list to the SearchManager; SearchComplete or
 * ExactSearchResults then replace searchIdList and notify the DataSourceHandler. SetSearchManager
 * must be called before Search, because searchManager starts null. ClearData and Update do nothing
 * here.
 */
package com.norbera.common;

import android.content.Context;

import com.norbera.common.Table.ExhibitorTable;

import java.util.ArrayList;

public class DataSource implements SearchManager.SearchManagerHandler {
	public String mTableName;
	public String mSearchTerm;
	protected Context context;
	
	protected ArrayList<String> whereInList = null;
	protected ArrayList<String> metafilterList = null;
	protected SearchManager searchManager = null;
	protected ArrayList<String> searchIdList;
	protected DataSourceHandler dataHandler = null;
	protected boolean mSearching = false;
	protected boolean mFiltering = false;
	protected boolean bUseSelectorSet = false;
	protected SelectorSet[] curSelectorSet = null;

	public interface DataSourceHandler
	{
		public void DataUpdateComplete(DataSource dataSource);
	}
	
	public DataSource(String mTable, boolean useSelectorSet)
	{
		mTableName = mTable;
		bUseSelectorSet = useSelectorSet;
		// Creates the one-element selector holder up front only when asked; otherwise
		// SetSelectorSet creates it when first used.
		if(useSelectorSet == true)
		{
			curSelectorSet = new SelectorSet[1];
		}
		searchIdList = new ArrayList<String>();

	}
	
	public void SetSelectorSet(SelectorSet selectorSet)
	{
		if(curSelectorSet == null)
		{
			curSelectorSet = new SelectorSet[1];
		}
		curSelectorSet[0] = selectorSet;
	}

	public void SetMetafilterList(ArrayList<String> metafilterList) {
		this.metafilterList = metafilterList;
	}

	public void ClearData()
	{
		
	}
	public void SetHandler(DataSourceHandler dHandle)
	{
		dataHandler = dHandle;
	}
	public void Update()
	{
		
	}
	public void Search(String searchTerm, String exhibitorId, DataSourceHandler mHandler) {
		// Store the handler passed with this search
		dataHandler = mHandler;
		mSearching = true;
		// The exhibitorId argument is passed on as the table name.
		searchManager.SetTableName(exhibitorId);
		searchManager.Search(searchTerm, whereInList);
	}
	
	public void SetWhereInList(ArrayList<String> inputList)
	{
		whereInList = inputList;
	}
	public void ClearWhereInList()
	{
		if(whereInList != null)
			whereInList.clear();
	}
	public void ClearSearch()
	{
		// Does not notify the handler; callers must refresh themselves.
		mSearching = false;
		if(searchIdList != null)
			searchIdList.clear();
	}
	
	public void SetSearchManager(SearchManager theSearchManager)
	{
		searchManager = theSearchManager;
	}
	@Override
	public void SearchComplete() {
		mSearching = true;
		searchIdList.clear();
		searchIdList.addAll(searchManager.GetIdList());
		if(dataHandler != null)
		{
			dataHandler.DataUpdateComplete(this);
		}
	}
	protected boolean IDInSearchResults(String id)
	{
		int size = searchIdList.size();
		for(int i=0;i<size;i++)
		{
			// Comparing lengths first only skips some equals calls and gives the same result; a
			// null id throws here.
			if(searchIdList.get(i).length() == id.length())
			{	
				if(searchIdList.get(i).equals(id))
				{
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public void AutoCompleteResults(ArrayList<String> idList, String exhibitorId) {
	}
	@Override
	public void ExactSearchResults(String idList, String exhibitorId) {
		ArrayList<String> ids = new ArrayList<String>();
		ExhibitorTable exhbTable = (ExhibitorTable)App.data().getTable("exhibitors");
		exhbTable.SetWhereInQuery(idList);
		exhbTable.GetIdList("title", ids);
		// Clears the where-in query so it does not keep filtering later reads of the exhibitors
		// table.
		exhbTable.ClearWhereInQuery();
		mSearching = true;
		searchIdList.clear();
		searchIdList.addAll(ids);
		if(dataHandler != null)
		{
			dataHandler.DataUpdateComplete(this);
		}
	}

}
