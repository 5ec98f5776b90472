package com.norbera.common.Table;

import com.norbera.common.App;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.LocationRegion;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

/*  Implementation for database interaction with exhibitor table. */
public class ExhibitorTable extends EPTable {
	/**
	 * Besides the schema setup, this reads the stored exhibitor filters, so the user profile must
	 * be available when the table is built.
	 */
	protected ExhibitorTable(NorbeRaDatabase db, String table) {
		super(db, table);
		
		precedingSearchChar.add("-");
		precedingSearchChar.add("[");
		precedingSearchChar.add("(");
		precedingSearchChar.add("/");
		precedingSearchChar.add(">");
		precedingSearchChar.add("-");
		
		tablePrimaryKey= "orgid"; 	// Key primary index column.
		tableSearchField = "title";
		tableQuickSearchFields.add("title");
		tablePrioritySearchFields.add("title");  // Fields given priority when searching for an indexed item.
	    tableSearchFields.add("title");
	    tableSearchFields.add("type");
	    tableSearchFields.add("description");
	    tableSearchFields.add("location");
	    tableOrderField = "title";
		tableFilterableFieldList.add("metaid1");
		tableFilterableFieldList.add("metaid2");
		tableFilterableFieldList.add("metaid3");
		tableFilterableFieldList.add("metaid4");
	    
	    // Define all the sub tables the exhibitor table uses.
		AddTable(EPTableFactory.EXHIBITOR);
		// The list entries below must follow this order: main table, category, media, location,
		// then metadata 1 to 4.
		AddTable("exhibitors_category_index");
		AddTable("exhibitors_media_index");
		AddTable("exhibitors_location_index");
		AddTable("exhibitors_metadata1_index");
		AddTable("exhibitors_metadata2_index");
		AddTable("exhibitors_metadata3_index");
		AddTable("exhibitors_metadata4_index");
		
		// Primary key. 
		tablePrimaryDataFieldList.add("orgid");
		tableAlternateNameFieldList.add("");  // Alternate field to use when schema does not have a field.
		tableOrderByFieldList.add("");  // There are no order by fields for main table. 
		
		// A bunch of sub tables.
		tablePrimaryDataFieldList.add("category");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		// Media is the only sub table with an order field, so its rows come back by position.
		tableOrderByFieldList.add("position");
		
		tablePrimaryDataFieldList.add("location");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		tablePrimaryDataFieldList.add("metaid3");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		tablePrimaryDataFieldList.add("metaid4");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");


		// Fill array with EPTableData objects.
		int i;
	    for (i=0;i < maxRowsToStore; ++i) {
	    	tableDataList.add(new ExhibitorData());
	    }
	    
	    for (i=0;i < searchMaxRowsToStore; ++i) {
	    	searchTableDataList.add(new ExhibitorData());
	    }

	    
	    // Add metadata selectors that have values for exhibitors. Run through each filterable
	    // field and use filter field from exhibitor user profiles to get the selector value.
	    UserProfileItem item;
	    String val;
	    // A selector is added for a metaid only when the profile item exists, its operation is
	    // "store" and its value is not empty.
	    item = App.data().getUserProfile().GetItem
				(EPTableFactory.EXHIBITOR, "filter", "metaid1", "0");
	    if (item != null && item.GetOper().equals("store")) {
	    	val = item.GetVal();
	    	if (!val.equals("")) AddSelector("metaid1", val);
	    }
	    item = App.data().getUserProfile().GetItem
				(EPTableFactory.EXHIBITOR, "filter", "metaid2", "0");
	    if (item != null && item.GetOper().equals("store")) {
	    	val = item.GetVal();
	    	if (!val.equals("")) AddSelector("metaid2", val);
	    }
	    item = App.data().getUserProfile().GetItem
				(EPTableFactory.EXHIBITOR, "filter", "metaid3", "0");
	    if (item != null && item.GetOper().equals("store")) {
	    	val = item.GetVal();
	    	if (!val.equals("")) AddSelector("metaid3", val);
	    }
	    item = App.data().getUserProfile().GetItem
				(EPTableFactory.EXHIBITOR, "filter", "metaid4", "0");
	    if (item != null && item.GetOper().equals("store")) {
	    	val = item.GetVal();
	    	if (!val.equals("")) AddSelector("metaid4", val);
	    }
	}

	@Override
	public TableData createDataObject() {
		return new ExhibitorData();
	}
	
	@Override
	public int GetItemIdsFromSearch
	(String searchStr, ArrayList<String> orderFields, ArrayList<String> ids) {
		// The location matches go into the same ids list after the base search. The count returned
		// is the size of that whole list, not either lookup's count alone.
		super.GetItemIdsFromSearch(searchStr, orderFields, ids);
		// Get some items by looking for a match on location.
		GetItemIdsFromLocation(searchStr, ids);
		return ids.size();
	}
	
	public int GetLocationsFromId(String id, ArrayList<String> rt) {
		String query[] = {"SELECT a.location FROM exhibitors_location_index a WHERE orgid='"};
		query[0] += id;
		// At most 15 locations are returned for one id.
		query[0] += "' ORDER BY a.location LIMIT 15 OFFSET 0";
		epDatabase.GetList(query[0], rt, false);

		return rt.size();
	}
	
	public int GetLocationsFromIds(ArrayList<String> ids, ArrayList<String> rt) {
		setWhereIn(ids);
		// WhereIn appends to query[0] through the array, which is why the query is held in a
		// one-element array.
		String query[] = {"SELECT location FROM exhibitors_location_index a"};
		WhereIn(query, true);
		epDatabase.GetList(query[0], rt, false);
		
		// The id set from setWhereIn is cleared after the query, so it does not limit later
		// queries on this table.
		clearWhereIn();

		return rt.size();
	}
	public int GetMediaFromId(String id, ArrayList<String> rt) {
		String query[] = {"SELECT a.mediaid FROM exhibitors_media_index a WHERE orgid='"};
		query[0] += id;
		query[0] += "' ORDER BY a.position LIMIT 15 OFFSET 0";
		epDatabase.GetList(query[0], rt, false);
		
		return rt.size();
	}
	
	// Get ids of items at the specified room location. 
	int GetItemIdsFromLocation(String location, ArrayList<String> ids) {
		// A null or empty location returns 0 without a query and leaves ids untouched.
		if (location == null || location.equals("")) return 0;
		
		String selectStr[] = {""};
		
		// Get the fields.
		SelectId(tablePrimaryKey, selectStr);
		
		selectStr[0] += " FROM exhibitors_location_index a WHERE LOWER(a.location) = \"";
		// Both sides are lower-cased, so the match ignores case. Double quotes are doubled to stay
		// inside the literal: Hall "A" becomes hall ""a"".
		selectStr[0] += location.toLowerCase().replace("\"", "\"\"");
		selectStr[0] += "\" ORDER BY a.location LIMIT 15 OFFSET 0";
		epDatabase.GetList(selectStr[0], ids, false);

		return ids.size();
	}
	
	// Get title from the specified item.
	@Override
	public String GetTitleFromData(TableData rt) {
		// rt must be an ExhibitorData, otherwise the cast throws ClassCastException.
		return ((ExhibitorData)rt).GetTitle();
	}
	
	// Return the category type for the specified category.
	public String GetCategoryType(String category) {
		String query = ("SELECT type FROM exhibitors_category_type_index WHERE category=\"" + category);
		query += "\"";
		return epDatabase.GetValue(query);
	}
	
	// Return id, location and category type of the currently selected items. 
	public int GetIdsLocationsCatTypes(ArrayList<String> ids, ArrayList<String> rt, 
			ArrayList<String> catType, int limit) {
		String query[] = {"SELECT a.orgid,a.location,c.type FROM exhibitors_location_index a"};
		query[0] += " LEFT OUTER JOIN exhibitors b on a.orgid = b.orgid "
				+ "LEFT OUTER JOIN exhibitors_category_type_index c ON b.type = c.category ";
		// FromSelected must come before any WHERE clause is appended.
		FromSelected(query, false); 
		
		if (!SelectorsEmpty()) {
			// The clause that comes first is passed true and the later one false, so the flags
			// must follow clause order.
			WhereSelectors(query, true);
			WhereIn(query, false);
		} else {
			WhereIn(query, true);
		}
		
		// A limit of zero or less means no limit.
		if (limit > 0) {
			Limit(query, limit);
		}
		
		return epDatabase.GetThreeLists(query[0], ids, rt, catType);
	}
	
	// Get the ids of the currently selectable exhibitors that have locations.
	public boolean GetCurrentIdsWithLocations(ArrayList<String> ids) {
		String selectStr[] = {"SELECT a.orgid "};

		selectStr[0] += "FROM exhibitors_location_index a ";
		
		FromSelected(selectStr, false); 
		
		if (!SelectorsEmpty()) {
			WhereSelectors(selectStr, true);
			WhereIn(selectStr, false);
		} else {
			WhereIn(selectStr, true);
		}
		
		return epDatabase.GetList(selectStr[0], ids);
	}
	
	// Find information for all exhibitors located in the region specified ordered by 
	// category position.
	public int GetRegionItemsByCatPosition(LocationRegion region, 
			String currentMapName, ArrayList<String> rowIds, ArrayList<String> locations) {
		String query;

		query = "SELECT ";
		query += "a.orgid,b.location ";
		query += "FROM exhibitors a ";
		query += "LEFT OUTER JOIN exhibitors_location_index b ON a.orgid=b.orgid ";
		// The WHERE tests columns of c, so rows without a matching map are dropped despite the
		// outer join.
		query += "LEFT OUTER JOIN maps c ON b.location=c.roomname ";
		query += "LEFT OUTER JOIN exhibitors_category_type_index d ON a.type=d.category ";

		// Now ready to add the filtering(WHERE) info.
		query += "WHERE ";

		// Needs to be within the specified region.
		query += "c.mapx >= ";
		// Bounds are inclusive on both ends. For example, x = 100 and xLen = 50 accept mapx from
		// 100 to 150.
		query += region.x;
		query += " AND c.mapx <= ";
		query += region.x + region.xLen;
		query += " AND ";
		query += "c.mapy >= ";
		query += region.y;
		query += " AND c.mapy <= ";
		query += region.y + region.yLen;
		query += " AND c.mapname = \"";
		query += currentMapName;
		query += "\"";

		query += " ORDER BY d.position";
		
		return epDatabase.GetTwoLists(query, rowIds, locations);
	}
	
	// Return category for the specified orgid.
	public String GetCategoryById(String orgid) {
		String query = ("SELECT category FROM exhibitors_category_index WHERE orgid='" + orgid);
		query += "'";
		return epDatabase.GetValue(query);
	}
	
	// Get categories for supplied ids. 
	public int GetCategoriesFromIds(ArrayList<String> rt, ArrayList<String> ids) {
		String query[] = {"SELECT DISTINCT(category) FROM exhibitors_category_index a"};
		WhereIn(query, ids, true);
		epDatabase.GetList(query[0], rt, false);
		return rt.size();
	}
	
	// Get catgories ordered by their category type position. 
	public int GetCategoriesByPosition(ArrayList<String> rt) {
		epDatabase.GetList
			("SELECT category FROM exhibitors_category_type_index ORDER BY position", rt);
		return rt.size();
	}
	
	// Return location info for items in the given map region, limited to the supplied ids,
	// the current selectors and the given map names. Items are grouped by room.
	public int GetLocationInfoFromRegionWhereIn(LocationRegion region, ArrayList<String> updates,
			ArrayList<String> includes, ArrayList<String> ids, ArrayList<String> names, 
			ArrayList<String> xpts, ArrayList<String> ypts, ArrayList<String> filter, ArrayList<String> locations) {
		String query[] = {"SELECT GROUP_CONCAT(DISTINCT a.orgid), "
						+ "a.title, "
						+ "i.mapx, "
						+ "i.mapy, "
						+ "i.mapname, "
						+ "i.roomname "};
		
		// Add all the fields needed and set to the query.
		ArrayList<String> fields = new ArrayList<String>();
		fields.add("orgid");
		// Each current selector key adds a field, so the joins built below depend on the active
		// selectors.
		ArrayList<String> selectorKeys = getCurrentSelectorSet().GetKeys();
		for (int i=0;i<selectorKeys.size();i++) {
			fields.add(selectorKeys.get(i));
		}
		fields.add("location");
		
		FromSpecifiedTables(fields, query);
		
		// Get the rest of the information needed.
		query[0] += " LEFT OUTER JOIN maps i ON i.roomname = d.location ";
		
		query[0] += " WHERE ";
		
		// Need item to be within the given map region.
		query[0] += "i.mapx >= ";
		query[0] += region.x;
		query[0] += " AND i.mapx <= ";
		query[0] += (region.x + region.xLen);
		query[0] += " AND ";
		query[0] += "i.mapy >= ";
		query[0] += region.y;
		query[0] += " AND i.mapy <= ";
		query[0] += (region.y + region.yLen);
		// updates must not be null, but includes may be.
		if (updates.size() > 0) {
			query[0] += " AND "; 
			// Items in current update only.
			InSpecifiedField(query, updates, "a.orgid");
		}
		if (includes != null && includes.size() > 0) {
			query[0] += " AND "; 
			InSpecifiedField(query, includes, "a.orgid");
		}
		if (!SelectorsEmpty()) {
			query[0] += " AND ";
			// Include selector fields.
			WhereSelectors(query, false);
		}

		for (int i=0;i<filter.size();i++){
			// Map names are joined with OR inside parentheses so they do not bind with the earlier
			// ANDs. For example, ["A","B"] gives AND ( i.mapname = "A" OR i.mapname = "B" ).
			query[0] += (i == 0) ? " AND (" : " OR ";
			// Only items on the given map.
			query[0] += " i.mapname = \"";
			query[0] += filter.get(i);
			query[0] += "\" ";
		}
		if (filter.size() > 0) query[0] += ")";
		
		// One row per room, at most 100 rooms. GROUP_CONCAT joins the orgids of a room with
		// commas.
		query[0] += " GROUP BY i.roomname";
		query[0] += " LIMIT 100";
		
		// The fifth column, mapname, goes into this local list and is discarded.
		ArrayList<String> types = new ArrayList<String>();
		return epDatabase.GetSixLists(query[0], ids, names, xpts, ypts, types, locations);
	}

	/* Return titles of exhibitors with a location whose title starts with the partial name specified. */
	public boolean GetExhibitorLocationFromNameLike(String name, ArrayList<String> rt,
			String[] errMessage) {
		String query = ("SELECT a.title FROM exhibitors a ");
		query += "LEFT OUTER JOIN exhibitors_location_index b ON a.orgid=b.orgid ";
		query +=  "WHERE b.location IS NOT NULL AND a.title LIKE '";
		// Single quotes are doubled, and the trailing % makes this a prefix match.
		query += name.replace("'", "''");
		query += "%'";

		// errMessage must have at least one element.
		if (!epDatabase.GetList(query, rt)){
			errMessage[0] = "GetLocationNamesLike failed";
			return false;
		}
		return true;
	}
	
	// Find id from a supplied name string.
	public boolean GetIdFromNameStr(String name, String[] id) {
		// Find the orgid for the given title.
		String query = ("SELECT orgid FROM exhibitors WHERE title='" + name.replace("'", "''"));
		// COLLATE NOCASE makes the title match ignore case.
		query += "' COLLATE NOCASE";
		id[0] = epDatabase.GetValue(query);
		// An empty value means no exhibitor has this title. id must have at least one element.
		return !id[0].isEmpty();
		
	}
	
	public int GetMappedLocationsFromId(String id, ArrayList<String> rt) {
		String query[] = {"SELECT b.location FROM exhibitors a "};
		query[0] += "LEFT OUTER JOIN exhibitors_location_index b ON a.orgid=b.orgid ";
		// IS NOT NULL drops exhibitors that have no location row from the outer join.
		query[0] +=  "WHERE b.location IS NOT NULL AND a.orgid='";
		query[0] += id;
		query[0] += "' ORDER BY b.location LIMIT 15 OFFSET 0";
		epDatabase.GetList(query[0], rt, false);

		return rt.size();
	}


}
