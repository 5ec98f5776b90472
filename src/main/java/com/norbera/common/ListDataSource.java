/*
 * Builds the exhibitor list for a table view, either grouped into category sections or as one flat
 * list ordered by booth location; the constructor picks the mode once, by whether a header field
 * name was given. Update clears all state, refills ids from a table query or from the inherited
 * search results, and then InitTableData adds a null placeholder for each row. GetRowData loads a
 * row's full record from the exhibitors table on first access and caches it in place. In section
 * mode, sectionData, rowDataIDs and rowData share one index per section. In flat mode,
 * rowDataByLocList and rowDataList share one index per row.
 */
package com.norbera.common;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListDataSource extends DataSource {
	protected String 							headerFieldName;						// field name of where the section header comes from
	/**
	 * Fixed at construction. Only the lists for the chosen mode are created and the others stay
	 * null, so every method must branch on this flag before touching them.
	 */
	protected boolean							bUseHeaders = false;
	
	private final String 						tableName = "exhibitors";
	private final String 						catType   = "categoryType";

	public ListDataSource(String type, String headerFieldName, boolean searchable) {
		super(type, searchable);
		
		this.headerFieldName = headerFieldName;
		// An empty name selects the flat list; a null name throws here.
		bUseHeaders = (this.headerFieldName.length() > 0 ? true : false);
		
		if (bUseHeaders) {
			sectionData = new ArrayList<TableData>();
			rowDataIDs = new ArrayList<ArrayList<String>>();
			rowData = new ArrayList<ArrayList<TableData>>();
		} else {
			rowDataIDsList = new ArrayList<String>();
			rowDataList = new ArrayList<TableData>();
			rowDataByLocList = new ArrayList<ListDataSource.ExhibitorListItem>();
		}
	}
	
	@Override
	public void Update() {
		// Clearing must come first because both fill paths only append to the lists.
		ClearData();

		if (mSearching) {
			UpdateFromSearch();
		} else {
			UpdateFromQuery();
		}

		// Must run after the fill, because the placeholders are sized from rowDataIDs or
		// rowDataByLocList.
		InitTableData();
	}

	@Override
	public void ClearData() {
		if (bUseHeaders) {
			sectionData.clear();
			for (int i = 0; i < rowDataIDs.size(); i++) {
				ArrayList<String> items = rowDataIDs.get(i);
				items.clear();
			}
			rowDataIDs.clear();
		} else {
			// rowDataList is emptied by ClearTableData below.
			rowDataIDsList.clear();
			rowDataByLocList.clear();
		}
		
		ClearTableData();
	}
	
	/**
	 * A flat list counts as one section with no header.
	 */
	public int GetNumSections() {
		if (!bUseHeaders) {
			return 1;
		}
		return sectionData.size();
	}
	public TableData GetSection(int section) {
		if (!bUseHeaders || (section < 0) || (section >= sectionData.size())) {
			return null;
		}
		return sectionData.get(section);
	}
	/**
	 * Returns 1 for rows in a section whose category type is "text" and 0 otherwise, which
	 * includes every row of a flat list.
	 */
	public int GetRowType(int section, int row)	{
		if (bUseHeaders && (section >= 0) && (section < sectionData.size())) {
			if (sectionData.get(section).Get(catType).equals("text")) {
				return 1;
			}
		}
		return 0;
	}
	public int GetNumRows(int section) {
		if (bUseHeaders) {
			if ((rowDataIDs == null) || (section >= rowDataIDs.size())) {
				return 0;
			}
			return rowDataIDs.get(section).size();
		} 
		return rowDataByLocList.size();
	}
	
	/**
	 * The arguments are row first, then section.
	 */
	public TableData GetRowData(int row, int section) {
		if (bUseHeaders) {
			if ((section < 0) || (section >= rowData.size())) {
				return null;
			}
			if ((row < 0) || (row >= rowData.get(section).size())) {
				return null;
			}
			if (rowData.get(section).get(row) == null) {
				// First access fetches the record; later calls return the cached object.
				rowData.get(section).set(row, GetItemData(rowDataIDs.get(section).get(row), section));
			}
			return rowData.get(section).get(row);
		} else {
			if (row >= rowDataList.size()) {
				return null;
			}
			if (rowDataList.get(row) == null) {
				rowDataList.set(row, GetItemDataByIndex(row));
			}
			return rowDataList.get(row);
		}
	}

	/**
	 * Combines the exhibitor's main fields, all its locations and its section's category type.
	 * Note and Like are set to "1" only when the user profile has them, and are left unset
	 * otherwise.
	 */
	protected TableData GetItemData(String idStr, int section) {
		ExhibitorTable table = (ExhibitorTable)(App.data().getTable(tableName));

		ExhibitorData data = new ExhibitorData();

		table.GetTableDataMainOnly(idStr, data);
		
		ArrayList<String> locStrs = new ArrayList<String>();
		table.GetLocationsFromId(idStr, locStrs);
		data.SetLoc(locStrs);
		data.Set(catType, sectionData.get(section).Get(catType));

		if (UserProfileHelper.noteExists(tableName, idStr)) {
			data.Set("Note", "1");
		}
		if (UserProfileHelper.itemExists(tableName, "like", idStr)) {
			data.Set("Like", "1");
		}

		return data;
	}
	/**
	 * Uses only this entry's single location, so an exhibitor with two booths shows one booth in
	 * each of its rows; the category type is always "text".
	 */
	protected TableData GetItemDataByIndex(int index) {
		ExhibitorTable table = (ExhibitorTable)(App.data().getTable(tableName));
		ExhibitorData data = new ExhibitorData();
		String idStr = rowDataByLocList.get(index).idStr;
		table.GetTableDataMainOnly(idStr, data);
		ArrayList<String> locStrs = new ArrayList<String>();
		locStrs.add(rowDataByLocList.get(index).loc);
		data.SetLoc(locStrs);
		data.Set(catType, "text");

		if (UserProfileHelper.noteExists(tableName, idStr)) {
			data.Set("Note", "1");
		}
		if (UserProfileHelper.itemExists(tableName, "like", idStr)) {
			data.Set("Like", "1");
		}

		return data;
	}
	
	protected void UpdateFromQuery() {
		if (!bUseHeaders) {
			UpdateList(false);
			return;
		}

		rowDataIDs = new ArrayList<ArrayList<String>>();

		ExhibitorTable table = (ExhibitorTable)(App.data().getTable(tableName));
		// query where in list
		if (whereInList != null) {
			table.setWhereIn(whereInList);
		} else {
			table.clearWhereIn();
		}
		// Handle override selector set
		if (bUseSelectorSet) {
			SelectorSet selSet[] = {curSelectorSet[0].Copy()};
			selSet[0].Merge(table.getCurrentSelectorSet());
			table.SetOverrideSelectorSet(selSet);
		}
		
		String 	categoryName; 
		int numCat, i;

		ArrayList<String> nameList = new ArrayList<String>();
		// Sections follow the order of the names returned here.
		numCat = table.GetCategoriesByPosition(nameList);

		for (i = 0; i < numCat; i++) {
			categoryName = nameList.get(i);
			// The type filter is removed right after fetching, so it does not stay on the shared
			// table for the next category.
			table.AddSelector("type", categoryName);

			ArrayList<String> idList = table.GetUpperIdList("title");
			
			table.clearSelector("type");

			int numIds = idList.size();
			// Empty categories get no header, and nothing is added to either list, which keeps
			// sectionData and rowDataIDs index-aligned.
			if (numIds == 0) {
				continue;
			}
			
			ArrayList<String> localList = new ArrayList<String>(idList);
			Collections.copy(localList, idList);

			rowDataIDs.add(localList);
			
			ExhibitorData data = new ExhibitorData();
			data.Set(headerFieldName, categoryName);
			data.Set("ChildCount", "" + localList.size());
			data.Set(catType, table.GetCategoryType(categoryName));
			sectionData.add(data);
		}
	}
	
	protected void UpdateFromSearch() {
		if (!bUseHeaders) {
			UpdateList(true);
			return;
		}

		// With no search hits, no sections are built and GetNumSections returns 0.
		if (searchIdList.size() == 0) {
			return;
		}
		
		ExhibitorTable table = (ExhibitorTable)(App.data().getTable(tableName));
		String categoryName;
		int numCat, numIds, i, j;

		ArrayList<String> nameList = new ArrayList<String>();
		numCat = table.GetCategoriesByPosition(nameList);

		for (i = 0; i < numCat; i++) {
			categoryName = nameList.get(i);
			table.AddSelector("type", categoryName);

			ArrayList<String> idList = table.GetUpperIdList("title");

			table.clearSelector("type");
			
			numIds = idList.size();
			ArrayList <String> resultList = new ArrayList<String>();
			for (j = 0; j < numIds; j++) {
				// Keeps the category's id order and drops ids that are not in the search results.
				if (IDInSearchResults(idList.get(j))) {
					resultList.add(idList.get(j));
				}
			}
			numIds = resultList.size();
			if (numIds < 1) {
				continue;
			}
			
			rowDataIDs.add(resultList);
			
			ExhibitorData data = new ExhibitorData();
			data.Set(headerFieldName, categoryName);
			data.Set("ChildCount", "" + numIds);
			data.Set(catType, table.GetCategoryType(categoryName));
			sectionData.add(data);
		}
	}
	
	/**
	 * One row of the flat list: an exhibitor id with one of its locations. An id appears once for
	 * each location it has.
	 */
	private class ExhibitorListItem {
		public ExhibitorListItem(String id, String loc, String catType) {
			this.idStr = id;
			this.loc = loc;
		}
		public String idStr;
		public String loc;
	}
	/**
	 * Orders locations by their leading digit run as a number, then by the rest of the string
	 * ignoring case, then by exhibitor title. If either location starts with a non-digit, the
	 * whole strings are compared ignoring case. For example, "9" sorts before "10", and "12A"
	 * sorts before "12b".
	 */
	private class AlphaCompare2 implements Comparator<ExhibitorListItem> {
		@Override
		public int compare(ExhibitorListItem a, ExhibitorListItem b) {
			boolean isText = false;
			int i;
			// When the loop ends, i is the length of a's leading digit run: 0 for "A5", and 2 for
			// "12A".
			for (i = 0; i < a.loc.length(); i++) {
				if ((a.loc.charAt(i) < '0') || (a.loc.charAt(i) > '9')) {
					if (i == 0) {
						isText = true;
					}
					break;
				}
			}
			if (isText) {
				int rc =  a.loc.compareToIgnoreCase(b.loc);
				if (rc == 0) {
					return GetExhibitorTitle(a.idStr).compareTo(GetExhibitorTitle(b.idStr));
				}
				return rc;
			}
			
			int numA = 0, numB = 0;
			int l;
			for (l = 0; l < b.loc.length(); l++) {
				if ((b.loc.charAt(l) < '0') || (b.loc.charAt(l) > '9')) {
					if (l == 0) {
						isText = true;
					}
					break;
				}
			}
			if (isText) {
				int rc =  a.loc.compareToIgnoreCase(b.loc);
				if (rc == 0) {
					return GetExhibitorTitle(a.idStr).compareTo(GetExhibitorTitle(b.idStr));
				}
				return rc;
			}
			
			try {
				// an empty number part counts as 0
				if (i > 0) {
					// A digit run too long for an int throws. The error is logged and the
					// comparison goes on with the values parsed so far, each starting at 0.
					numA = Integer.parseInt(a.loc.substring(0, i));
				}
				if (l > 0) {
					numB = Integer.parseInt(b.loc.substring(0, l));
				}
			} catch (NumberFormatException nfe) {
				LogUtil.e("Expo-ListDataSource", "NumberFormatException: " + nfe.getLocalizedMessage());
			}
			
			// With equal numbers, an empty remainder is compared as "0". So for "12" against
			// "12A", "0" is compared with "A" and "12" sorts first.
			if (numA == numB) {
				String tmpA = a.loc.substring(i, a.loc.length());
				String tmpB = b.loc.substring(l, b.loc.length());
				if (tmpA.length() == 0) {
					tmpA = "0";
				}
				if (tmpB.length() == 0) {
					tmpB = "0";
				}
				int rc =  tmpA.compareToIgnoreCase(tmpB);
				if (rc == 0) {
					return GetExhibitorTitle(a.idStr).compareTo(GetExhibitorTitle(b.idStr));
				}
				return rc;
			} else if (numA < numB) {
				return -1;
			}
			return 1;
		}
	}
	/**
	 * Compares whole locations as integers. It is used only when every location passed the number
	 * check in ArrangeByLocation.
	 */
	private class NumCompare implements Comparator<ExhibitorListItem> {
		@Override
		public int compare(ExhibitorListItem a, ExhibitorListItem b) {
			int tmpA = Integer.parseInt(a.loc);
			int tmpB = Integer.parseInt(b.loc);
			if (tmpA == tmpB) {
				return 0;
			} else if (tmpA < tmpB) {
				return -1;
			} 
			return 1;
		}
	}
	/**
	 * Returns an empty title when the lookup fails, so ties against a missing exhibitor still
	 * compare.
	 */
	private String GetExhibitorTitle(String idStr) {
		ExhibitorTable table = (ExhibitorTable)(App.data().getTable(tableName));
		ExhibitorData data = new ExhibitorData();
		if (table.GetTableDataMainOnly(idStr, data)) {
			return data.GetTitle();
		}
		return "";
	}
	private AlphaCompare2 alphaCompare2 = new AlphaCompare2();
	private NumCompare numCompare = new NumCompare();
	
	protected void UpdateList(boolean isSearch) {

		ExhibitorTable table = (ExhibitorTable)(App.data().getTable(tableName));
		if (bUseSelectorSet) {
			SelectorSet selSet[] = {curSelectorSet[0].Copy()};
			selSet[0].Merge(table.getCurrentSelectorSet());
			table.SetOverrideSelectorSet(selSet);
		}
		
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> locations = new ArrayList<String>();
		ArrayList<String> catTypes = new ArrayList<String>();
		// Fills three parallel lists, with one index per exhibitor.
		table.GetIdsLocationsCatTypes(ids, locations, catTypes, -1);
		
		ArrangeByLocation(ids, locations, catTypes, isSearch);
	}
	
	protected void ArrangeByLocation(ArrayList<String> ids, ArrayList<String> locations, ArrayList<String> catTypes, boolean isSearch) {
		int i;
		int len = ids.size();
		boolean isAlpha = false;
		for (i = 0; i < len; i++) {
			// In search mode, exhibitors missing from the search results get no rows.
			if (isSearch && !IDInSearchResults(ids.get(i))) {
				continue;
			}
			String loc = locations.get(i);
			// An exhibitor with no location still gets one row, with an empty location.
			if (loc.length() == 0) {
				ExhibitorListItem item = new ExhibitorListItem(ids.get(i), loc, catTypes.get(i));
				rowDataByLocList.add(item);
			} else {
				// Exhibitor may have multiple locations
				String myStrs[] = loc.split(",");
				// For example, "A1,B2" gives two rows for the same exhibitor.
				for (int j = 0; j < myStrs.length; j++) {
					ExhibitorListItem item = new ExhibitorListItem(ids.get(i), myStrs[j], catTypes.get(i));
					rowDataByLocList.add(item);
				}
			}
			// The check runs on the unsplit string. One non-numeric location anywhere switches the
			// whole sort to alphabetic.
			if (!isAlpha) {
				if (!EPUtility.IsNumber(loc)) {
					isAlpha = true;
				}
			}
		}

		if (isAlpha) {
			Collections.sort(rowDataByLocList, alphaCompare2);
		} else {
			Collections.sort(rowDataByLocList, numCompare);
		}
		
	}


	protected ArrayList<TableData> 			sectionData;				// for headers
	protected ArrayList<ArrayList<String>> 	rowDataIDs;					// for each header, data IDs for each row
	protected ArrayList<ArrayList<TableData>> rowData;					// for each header, TableData for each row
	protected ArrayList<String> 			rowDataIDsList;				// for list without headers
	protected ArrayList<TableData> 			rowDataList;				// for list without headers
	private ArrayList<ExhibitorListItem>	rowDataByLocList;			// for alphabetical list of exhibitors
																		// sorted by location, alpha or numeric

	
	protected void ClearTableData() {
		// Inner lists are cleared before the outer one, so cached records drop out of every list
		// that held them.
		if (bUseHeaders) {
			for (int i = 0; i < rowData.size(); i++) {
				ArrayList<TableData> items = rowData.get(i);
				items.clear();
			}
			rowData.clear();
		} else {
			rowDataList.clear();
		}
	}

	/**
	 * Sets up one null slot per row id so that GetRowData can load each row lazily.
	 */
	protected void InitTableData() {
		ClearTableData();
		
		if (bUseHeaders) {
			rowData.ensureCapacity(rowDataIDs.size());
			for (int h = 0; h < rowDataIDs.size(); h++) {
				ArrayList<TableData> rows = new ArrayList<TableData>(rowDataIDs.get(h).size());
				for (int i = 0; i < rowDataIDs.get(h).size(); i++) {
					rows.add(null);
				}
				rowData.add(rows);
			}
		} else {
			int len = rowDataByLocList.size();
			rowDataList.ensureCapacity(len);
			for (int i = 0; i < len; i++) {
				rowDataList.add(null);
			}
		}
	}

}
