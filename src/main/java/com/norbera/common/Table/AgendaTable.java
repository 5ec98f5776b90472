package com.norbera.common.Table;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.LocationRegion;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.SelectorSet;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

/**
 * Agenda table with a session primary key, multi-item index tables, and agenda-specific selector
 * modes (now, future, ondemand, day, mae, loc).
 */
public class AgendaTable extends EPTable
{
	private static final String TAG = "AgendaTable";

	protected AgendaTable(NorbeRaDatabase epDatabase, String tableName)
	{
		super(epDatabase, tableName);
		precedingSearchChar.add("-");
		precedingSearchChar.add("[");
		precedingSearchChar.add("(");
		precedingSearchChar.add("/");
		precedingSearchChar.add(">");
		tablePrimaryKey = "sessionid";
		tableSearchField = "title";
		tableOrderField = "date";
		tableOrderField2 = "start";
		tableQuickSearchFields.add("title");
		tablePrioritySearchFields.add("title");
		tableSearchFields.add("title");
		tableSearchFields.add("description");
		tableSearchFields.add("sessnum");
		tableSearchFields.add("location");
		tableFilterableFieldList.add("date");
		tableFilterableFieldList.add("parent");
		tableFilterableFieldList.add("categoryid");
		tableFilterableFieldList.add("metaid1");
		tableFilterableFieldList.add("metaid2");
		tableFilterableFieldList.add("metaid3");
		if(App.data().AppVersionGreaterThanOrEqualTo830())
			tableFilterableFieldList.add("metaid4");
		// Add tables - primary is first, followed by one for each multi-item field
		AddTable("agenda");
		AddTable("agenda_category_index");
		AddTable("agenda_exhibitor_index");
		AddTable("agenda_media_index");
		AddTable("agenda_speaker_index");
		AddTable("agenda_metadata1_index");
		AddTable("agenda_metadata2_index");
		AddTable("agenda_metadata3_index");
		if(App.data().AppVersionGreaterThanOrEqualTo830())
			AddTable("agenda_metadata4_index");
		AddTable("agenda");
		if(App.data().AppVersionGreaterThanOrEqualTo822()) {
			AddTable("agenda_recommend_index");
			AddTable("agenda_recommend_index");
		}
		// One entry per table added above (same order): primary data field, alternate name,
		// order-by field and sub-select flag
		// note - add primary item first
		tablePrimaryDataFieldList.add("sessionid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tableFieldSubSelect.add(false);
		tablePrimaryDataFieldList.add("categoryid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tableFieldSubSelect.add(false);
		tablePrimaryDataFieldList.add("orgid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("position");
		tableFieldSubSelect.add(false);
		tablePrimaryDataFieldList.add("mediaid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("position");
		tableFieldSubSelect.add(false);
		tablePrimaryDataFieldList.add("personid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("position");
		tableFieldSubSelect.add(false);
		tablePrimaryDataFieldList.add("metaid1");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tableFieldSubSelect.add(false);
		tablePrimaryDataFieldList.add("metaid2");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tableFieldSubSelect.add(false);
		tablePrimaryDataFieldList.add("metaid3");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		tableFieldSubSelect.add(false);
		if(App.data().AppVersionGreaterThanOrEqualTo830())
		{
			tablePrimaryDataFieldList.add("metaid4");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");
			tableFieldSubSelect.add(false);
		}
		tablePrimaryDataFieldList.add("parent");
		tableAlternateNameFieldList.add("children");
		tableOrderByFieldList.add("");
		tableFieldSubSelect.add(false);
		if(App.data().AppVersionGreaterThanOrEqualTo822()) {
			tablePrimaryDataFieldList.add("sessionid2");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");
			tableFieldSubSelect.add(false);
			tablePrimaryDataFieldList.add("position");
			tableAlternateNameFieldList.add("recposition");
			tableOrderByFieldList.add("");
			tableFieldSubSelect.add(true);
		}
		// Create all rows specified for both the full list and the search list.
		for(int i = 0; i < maxRowsToStore; i++)
			tableDataList.add(new AgendaData());
		for(int i = 0; i < searchMaxRowsToStore; i++)
			searchTableDataList.add(new AgendaData());
		// initialize selectors from user profile entries
		UserProfileItem profile = App.data().getUserProfile().GetItem("agenda", "filter", "metaid1","0");
		if(profile != null) {
			if(profile.GetOper().equals("store")) {
				String val = profile.GetVal();
				if (!val.equals(""))
					AddSelector("metaid1", val);
			}
		}
		profile = App.data().getUserProfile().GetItem("agenda", "filter", "metaid2","0");
		if(profile != null) {
			if(profile.GetOper().equals("store")) {
				String val = profile.GetVal();
				if (!val.equals(""))
					AddSelector("metaid2", val);
			}
		}
		profile = App.data().getUserProfile().GetItem("agenda", "filter", "metaid3","0");
		if(profile != null) {
			if(profile.GetOper().equals("store")) {
				String val = profile.GetVal();
				if (!val.equals(""))
					AddSelector("metaid3", val);
			}
		}
		if(App.data().AppVersionGreaterThanOrEqualTo830()) {
			profile = App.data().getUserProfile().GetItem("agenda", "filter", "metaid4", "0");
			if (profile != null) {
				if (profile.GetOper().equals("store")) {
					String val = profile.GetVal();
					if (!val.equals(""))
						AddSelector("metaid4", val);
				}
			}
		}
		profile = App.data().getUserProfile().GetItem("agenda", "filter", "categoryid","0");
		if(profile != null)
		{
			if(profile.GetOper().equals("store")) {
				String val = profile.GetVal();
				if (!val.equals(""))
					AddSelector("categoryid", val);
			}
		}
		// The parent selector is always added, with an empty value.
		AddSelector("parent","");
	}
	
	@Override
	public TableData createDataObject() {
		return new AgendaData();
	}
	
	// Return a list of all agenda IDs from the table.  This uses the
	// sort order of the table and includes joins or merges as needed to perform the query
	@Override
	public ArrayList<String> GetIdListBlankLast(String key1, String key2, String key3)
	{
		String query[] = new String[1];
		query[0] = "SELECT a.";
		query[0] += tablePrimaryKey;
		query[0] += " ";
		From(tableNameList.get(0), query);
		SelectorSet selectorSet = getCurrentSelectorSet();
        boolean categoryIdExists = false;
        ArrayList<String> selectorsToProcess = new ArrayList<String>();
        selectorsToProcess.add(tablePrimaryKey);
        for (int currentSelectorNumber = 0; currentSelectorNumber < selectorSet.Num(); currentSelectorNumber++) {
            String currentSelectorName = selectorSet.GetField(currentSelectorNumber);
            selectorsToProcess.add(currentSelectorName);
            if (currentSelectorName.equals("categoryid")) {
                categoryIdExists = true;
            }
        }
        // category table is always joined since the query orders by category position
        if(! categoryIdExists) {
            selectorsToProcess.add("categoryid");
        }
        JoinSpecifiedTables(selectorsToProcess, query, false);
        if(! SelectorsEmpty()) {
            WhereSelectors(query, true);
            WhereIn(query, false);
        } else {
            WhereIn(query, false);
        }
        GroupBy(query);
        query[0] += " ORDER BY UPPER(";
        query[0] += GetTableAliasFromFieldName(key1) + "." + key1;
        query[0] += ")," + GetTableAliasFromFieldName("categoryid") + ".position";
        query[0] += ",UPPER(" + GetTableAliasFromFieldName(key2) + "." + key2;
        query[0] += "),UPPER(" + GetTableAliasFromFieldName(key3) + "." + key3;
        query[0] += "),UPPER(" + GetTableAliasFromFieldName("parent") + "." + "parent";
        query[0] += ")";

		// Check for changes to query and if not run new query, return existing list instead
		if(query[0].equals(lastIdQuery))
			return idList;
		lastIdQuery = query[0];
		idList.clear();
		epDatabase.GetList(query[0], idList, true);
		return idList;
	}

	/**
	 * Returns the number of days on which an agenda exists
	 * @return int
	 */
	public int GetNumDays() {
		ArrayList<String> days = GetDistinctValueList("date");
		return days.size();
	}

	/**
	 * Gets the days on which an agenda session occurs
	 * @return ArrayList<String>
	 */
	public ArrayList<String> GetDays() {
		return GetDistinctValueList("date");
	}

	/**
	 * Returns the date for a given agenda day index
	 * @param index Day starting from 0.
	 * @return String
	 */
	public String GetDayDate(int index) {
		ArrayList<String> days = GetDistinctValueListAsc("date");
		if(days != null) {
			// Only the upper bound is checked, so index must not be negative.
			if (index < days.size() && days.size() > 0)
				return days.get(index);
		}
		return "";
	}

	/**
	 * Returns the number of days on which an agenda exists, not counting a leading blank (on demand) date
	 * @return int
	 */
	public int GetNumDays2() {
		ArrayList<String> days = GetDistinctValueList("date");
		// Only a blank in the first position is removed, so this relies on the blank date sorting
		// first.
		if(days.size() > 0 && days.get(0).isEmpty())
			days.remove(0);
		return days.size();
	}

	/**
	 * Returns the date for a given agenda day index, skipping a leading blank (on demand) date
	 * @param index Day starting from 0.
	 * @return String
	 */
	public String GetDayDate2(int index) {
		ArrayList<String> days = GetDistinctValueListAsc("date");
		if(days != null) {
			if (days.size() > 0) {
				if (days.get(0).isEmpty())
					days.remove(0);
				if (index < days.size() && days.size() > 0)
					return days.get(index);
			}
		}
		return "";
	}

	/**
	 * Returns a agenda data object of a agenda session with a given session id
	 * @param id unique session id
	 * @param row Reference to var where data is returned.
	 * @return boolean
	 */
	public boolean GetTableDataWithPrimaryAndCategory(String id, TableData row) {
		String query[] = new String[1];
		query[0] = "SELECT a.*, ";
		// The LEFT OUTER JOIN keeps sessions that have no category (categoryid is then NULL);
		// GROUP_CONCAT folds several categories into one comma-separated column.
		query[0] += "GROUP_CONCAT(DISTINCT b.categoryid) AS categoryid FROM agenda a ";
		query[0] += "LEFT OUTER JOIN agenda_category_index b ON a.sessionid = b.sessionid ";
		WhereId(id, query);
		return epDatabase.GetItem(query[0], row);
	}

	/**
	 * Returns all agenda data objects for all subsessions (child sessions) for specified session parent, filtered by selectors if set
	 * @param parent session id for which sub sessions are sought
	 * @param agendaOrder Order for data objects
	 * @param rowList List to store data objects.
	 * @param applySelectors indicates if the where-in id list should be applied when forming query
	 * @return int Number of data objects processed.
	 */
	public int GetSubSessionList(String parent, String agendaOrder, ArrayList<TableData> rowList,
								 boolean applySelectors) {
		if(epDatabase == null) {
			return 0;
		}
		String query[] = new String[1];
		query[0] = "";
		SelectAllConcat(query, "sessionid",parent);
		FromAll(query);
		query[0] += "WHERE a." + "parent" + " = '" + escapeLiteral(parent) + "' ";
		if(! SelectorsEmpty()) {
			query[0] += " AND ";
			WhereSelectors(query, false);
			if(applySelectors)
				WhereIn(query, false);
		} else if(applySelectors)
			WhereIn(query, false);
		GroupBy(query);
		query[0] += " ORDER BY a." + "start";
		query[0] += ", ";
		query[0] += "CASE WHEN " + GetTableAliasFromFieldName(agendaOrder) + "." + agendaOrder;
		// Sessions with an empty value in agendaOrder sort after those with a value at the same
		// start time (the CASE gives 1 for empty, 0 otherwise).
		query[0] += " = '' THEN 1 ELSE 0 END, ";
		query[0] += GetTableAliasFromFieldName(agendaOrder) + "." + agendaOrder;

		// At most rowList.size() rows are filled, so the list must already hold the row objects to
		// write into.
		return epDatabase.GetItemList(query[0], "", 0, rowList.size(), rowList);
	}

	/**
	 * Returns all agenda data objects for all sessions held at the same time, optional filter by selectors
	 * @param date Current date.
	 * @param start Start time for sessions to check.
	 * @param stop Stop time for sessions to check.
	 * @param rowList List to store data objects.
	 * @param applySelectors indicates if we should apply selectors when forming query
	 */
	public int SearchConcurrentTime(String date, String start, String stop, ArrayList<TableData> rowList,
									boolean applySelectors) {
		if(epDatabase == null) {
			return 0;
		}
		String query = BuildTimeConcurrentQuery(date, "date", "start", start, "stop", stop, applySelectors);
		// Fills at most rowList.size() preallocated rows.
		return epDatabase.GetItemList(query, "start", 0, rowList.size(), rowList);
	}

	/**
	 * Returns all agenda ids for all sessions held between specified time ranges, optional filter by selectors
	 * @param date Current date.
	 * @param start Start time for sessions to check.
	 * @param stop Stop time for sessions to check.
	 * @param orderfield Field to sort agenda ids.
	 * @param startindex Initial index value to start search .
	 * @param size Number of indexes to return.
	 * @param rowList List to store agenda ids.
	 * @param applySelectors indicates if we should apply selectors when forming query
	 */
	public boolean SearchTimeIds(String date, String start, String stop, String orderfield, String startindex, String size,
									ArrayList<String> rowList, boolean applySelectors) {
		if (epDatabase == null) {
			return false;
		}
		// The date is supplied as a selector rather than as a builder argument. Both bounds are
		// passed for the "start" field.
		AddSelector("date", date);
		String query = BuildTimeSearchQueryForIds("start", start, "start", stop, applySelectors);
		return epDatabase.GetList(query, orderfield, startindex, size, rowList, true);
	}

	/**
	 * Returns all agenda ids for all sessions held in between specified time ranges, optional filter by selectors
	 * @param date Current date.
	 * @param time Start time for sessions to check.
	 * @param orderfield Field to sort agenda ids.
	 * @param startindex Initial index value to start search .
	 * @param size Number of indexes to return.
	 * @param rowList List to store agenda ids.
	 * @param applySelectors indicates if we should apply selectors when forming query
	 */
	public boolean SearchInTimeIds(String date, String time, String orderfield, String startindex, String size,
							   ArrayList<String> rowList, boolean applySelectors) {
		if (epDatabase == null) {
			return false;
		}
		// The date is supplied as a selector; time is checked against the "start" and "stop"
		// fields.
		AddSelector("date", date);
		String query = BuildInTimeSearchQueryForIds("start", "stop", time, applySelectors);
		return epDatabase.GetList(query, orderfield, startindex, size, rowList, true);
	}

	/**
	 * Returns total count of all agenda sessions running at the same time on a date.
	 * @param date Current date.
	 * @param start Start time for sessions to check.
	 * @param stop Stop time for sessions to check.
	 */
	public int SearchConcurrentTimeCount(String date, String start, String stop) {
		return SearchConcurrentTimeCount(date, start, stop, false);
	}

	/**
	 * Returns total count of all agenda sessions running at the same time on a date.
	 * @param date Current date.
	 * @param start Start time for sessions to check.
	 * @param stop Stop time for sessions to check.
	 * @param applySelectors not used.
	 */
	public int SearchConcurrentTimeCount(String date, String start, String stop, boolean applySelectors) {
		if(epDatabase == null) {
			return 0;
		}
		// applySelectors has no effect here; the date is applied through a selector.
		AddSelector("date",date);
		String query = BuildConcurrentTimeCountQuery("start", start, "stop", stop);
		return epDatabase.GetNumItems(query);
	}

	/**
	 * Returns all ids for one of the index table fields
	 * @param id Agenda data item unique identifier.
	 * @param indexfield Index table identifier.
	 * @param rowList List to store index ids.
	 * @return boolean
	 */
	public boolean GetIndexList(String id, String indexfield, ArrayList<String> rowList) {
		String query = "SELECT DISTINCT a." + indexfield;
		query += " FROM ";
		// indexfield is used unescaped as the column name and also selects the index table, so it
		// must be one of the fields registered in the constructor.
		query += GetTableNameFromFieldName(indexfield);
		query += " a WHERE a.";
		query += tablePrimaryKey;
		query += " = '";
		query += escapeLiteral(id);
		query += "'";
		return epDatabase.GetList(query, rowList);	
	}

	// doubles single quotes so the value can be placed inside a single-quoted SQL string literal
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Return a list of location names from an agenda id list (in other words, convert
	 * a list of agenda IDs into a list of locations)
	 * @param in ArrayList<String> of agenda id item unique strings.
	 * @param out ArrayList<String> receiving the location names.
	 * @return int Number of location names matching agenda ids
	 */
	public int GetLocationsFromIds(ArrayList<String> in, ArrayList<String> out) {
		// The given ids replace the table's where-in list before WhereIn is applied. out is not
		// cleared, so the count includes any earlier entries.
		setWhereIn(in);
		String query[] = new String[1];
		query[0] = "SELECT a.location FROM agenda a";
		WhereIn(query, true);
		epDatabase.GetList(query[0], out, false);
		return out.size();
	}

	/**
	 * Return an agenda ID list / and location name list for a specified region and map
	 * 
	 * @param region
	 * @param mapName
	 * @param agendaIds ArrayList<String> of agenda id item unique strings to be returned.
	 * @param locations ArrayList<String> of locations matching the region and map.
	 * @return int Number of locations found.
	 */
	public int GetRegionItems(LocationRegion region, String mapName,
			ArrayList<String> agendaIds, ArrayList<String> locations) {
		String query = "SELECT a.sessionid,a.location FROM agenda a ";
		query += "LEFT OUTER JOIN maps b ON a.location=b.roomname ";
		query += " WHERE ";
		// Bounds are inclusive: for example, x=100 and xLen=50 match mapx from 100 to 150. The
		// WHERE conditions on b also drop sessions that have no maps row.
		query += "b.mapx >= ";
		query += region.x;
		query += " AND b.mapx <= ";
		query += region.x + region.xLen;
		query += " AND ";
		query += "b.mapy >= ";
		query += region.y;
		query += " AND b.mapy <= ";
		query += region.y + region.yLen;
		query += " AND b.mapname = \"";
		// Double quotes are doubled because the name sits inside a double-quoted literal.
		query += mapName == null ? null : mapName.replace("\"", "\"\"");
		query += "\" ORDER BY a.title";
		epDatabase.GetTwoLists(query, agendaIds, locations);
		return locations.size();
	}

	/**
	 * Return session ids, titles, map coordinates and room names for rooms inside the selected region
	 * on the given maps, grouped by room (at most 20 rooms).
	 * 
	 * @param selectedRegion region of the map to search.
	 * @param inRegionFromAllSessions session ids to restrict to (ignored if empty).
	 * @param inRegionFromPrevSessionsWhereIn further session ids to restrict to (ignored if null or empty).
	 * @param mapNamesIn map names that must match.
	 * @return int Number of rows returned.
	 */
	public int GetLocationInfoFromRegionWhereIn(LocationRegion selectedRegion,
												ArrayList<String> inRegionFromAllSessions,
												ArrayList<String> inRegionFromPrevSessionsWhereIn,
												ArrayList<String> sessionIdsOut, ArrayList<String> titlesOut,
												ArrayList<String> mapXOut, ArrayList<String> mapYOut,
												ArrayList<String> mapNamesIn,
												ArrayList<String> mapRoomNamesOut) {
		String query[] = new String[1];
		// GROUP_CONCAT with GROUP BY roomname yields one row per room, holding a comma-separated
		// list of session ids; LIMIT keeps at most 20 rooms.
		query[0] = "SELECT GROUP_CONCAT(DISTINCT a.sessionid), a.title, z.mapx, z.mapy, z.roomname, z.mapname ";
		FromAll(query);
		query[0] += " LEFT OUTER JOIN maps z ON z.roomname = a.location ";
		query[0] += " WHERE ";
		query[0] += "z.mapx >= ";
		query[0] += selectedRegion.x;
		query[0] += " AND z.mapx <= ";
		query[0] += selectedRegion.x + selectedRegion.xLen;
		query[0] += " AND ";
		query[0] += "z.mapy >= ";
		query[0] += selectedRegion.y;
		query[0] += " AND z.mapy <= ";
		query[0] += selectedRegion.y + selectedRegion.yLen;
		// inRegionFromAllSessions must not be null; only the second id list tolerates null.
		if(inRegionFromAllSessions.size() > 0) {
			query[0] += " AND ";
			InSpecifiedField(query, inRegionFromAllSessions, "a.sessionid");
		}
		if(inRegionFromPrevSessionsWhereIn != null && inRegionFromPrevSessionsWhereIn.size() > 0) {
			query[0] += " AND ";
			InSpecifiedField(query, inRegionFromPrevSessionsWhereIn, "a.sessionid");
		}
		if(! SelectorsEmpty()) {
			query[0] += " AND ";
			WhereSelectors(query, false);
		}
		for(int i = 0; i < mapNamesIn.size(); i++) {
			// The map name tests are ORed inside parentheses so they do not bind with the
			// preceding ANDs. An empty mapNamesIn adds no map name condition.
			query[0] += i == 0 ? " AND ( " : " OR ";
			query[0] += " z.mapname = '";
			query[0] += escapeLiteral(mapNamesIn.get(i));
			query[0] += "' ";
		}
		if(mapNamesIn.size() > 0)
			query[0] += ") ";
		query[0] += " GROUP BY z.roomname LIMIT 20";
		return epDatabase.GetFiveLists(query[0],sessionIdsOut, titlesOut, mapXOut, mapYOut, mapRoomNamesOut);
	}

	/**
	 * Returns all agenda ids for all sessions held between specified time ranges, but group subs with matching parent times with top level session times
	 * (combined agenda type)
	 * note - only top level sessions (sessions with no parent) are returned unless includeTopLevel is true.
	 * @param date Current date.
	 * @param start Start time for sessions to check.
	 * @param stop Stop time for sessions to check.
	 * @param includeTopLevel if false, only sessions without a parent are returned
	 * @param localSort if true indicates that a secondary sort field of title is used in place of sessnum
	 * @param rowList List to store agenda ids.
	 * @param applySelectors indicates if we should apply selectors when forming query
	 */
	public int SearchTimeFromIdsExcludeSubMatchingParentStart(String date, String start, String stop,
															  boolean includeTopLevel, boolean localSort,
															  ArrayList<String> rowList, boolean applySelectors) {
		String query[] = new String[1];
		query[0] = "SELECT a.sessionid FROM agenda a ";
		if(applySelectors)
			FromSelected(query,false);
		query[0] += "LEFT OUTER JOIN agenda z ON a.parent = z.sessionid ";
		// join categories so results can be ordered by category position
		query[0] += "LEFT OUTER join agenda_category_index b ON a.sessionid = b.sessionid ";
		query[0] += "LEFT OUTER join categories c on b.categoryid = c.name ";
		// start is inclusive and stop is exclusive, both compared against the session start only.
		query[0] += "WHERE a.start >= '" + escapeLiteral(start) + "' AND a.start < '" + escapeLiteral(stop)
				+ "' AND a.date='" + escapeLiteral(date) + "' ";
		if(! includeTopLevel)
			query[0] += " AND a.parent='' ";
		if(applySelectors) {
			if (!SelectorsEmpty()) {
				query[0] += " AND ";
				WhereSelectors(query, false);
			}
			WhereIn(query, false);
		}
		// Subsessions are dropped when they start at the same time as their parent, because the
		// parent row already represents that slot; top-level rows pass through the a.parent=''
		// branch. GROUP BY removes the duplicate rows that come from the category join.
		query[0] += " AND (a.parent='' OR a.start <> z.start) GROUP BY a.sessionid ORDER BY a.start, c.position";
		if(localSort)
			query[0] += ", a.title";
		else
			query[0] += ", a.sessnum";
		// rowList is not cleared, so the returned count includes any entries it already held.
		epDatabase.GetList(query[0], rowList, false);
		return rowList.size();
	}

	public void getAgendaDayValueList(ArrayList<String> list) {
		list.clear();
		if(GetNumDays() == 0)
			return;
		// range for a day defined as .. begintime##-##endtime
		// show AM and PM for current day
		list.add("00:00##-##11:59:59");
		list.add("12:00##-##23:59:59");
		// show days with sessions
		for(int i = 0; i < GetNumDays2(); i++) {
			list.add(GetDayDate2(i));
		}
	}

	public void getAgendaDayDisplayList(ArrayList<String> list) {
		list.clear();

		ArrayList<String> agendaDays = GetDays();
		if(agendaDays.size() == 0)
			return;
		// AM and PM labels
		list.add(EPLocal.getString(505));
		list.add(EPLocal.getString(506));
		for(int i = 0; i < agendaDays.size(); i++) {
			// Blank (on demand) dates get no label.
			if(! agendaDays.get(i).isEmpty())
				list.add(EPUtility.ConvertDateToDayOfWeekPlusShortDate(agendaDays.get(i)));
		}
	}

	// return number of items using selectorName
	// note - for selectorName == "loc" the second argument holds the map ids to match, otherwise the default version is used
	@Override
	public int GetNumItemIdsFromSelector(String selectorName, String initRoomNames, ArrayList<String> ids) {
		if(selectorName.equals("loc")) {
			String query[] = new String[1];
			SelectCount(query);
			query[0] += " FROM (";
			SelectorQuery(query, selectorName, "",ids, EPTable_SelectType_e.EPTable_SelectType_Primary,true);
			// manipulate query for maps if necessary
			if(query[0].contains(" WHERE ")) {
				query[0] += " AND ";
			} else {
				query[0] += " WHERE ";
			}
			query[0] += GetTableAliasFromFieldName(selectorName);
			query[0] += ".";
			query[0] += "location";
			// initRoomNames is inserted as is inside IN (...), so it must already be a
			// comma-separated list formatted for SQL.
			query[0] += " IN (SELECT b.roomname FROM maps b WHERE b.mapname IN (SELECT c.mapname FROM mapfiles c WHERE c.mapid IN (";
			query[0] += initRoomNames;
			// The selector query is wrapped as a subquery so that the outer COUNT counts its rows.
			query[0] += ")))) AS cnt ";
			return epDatabase.GetNumItems(query[0]);
		} else
			return super.GetNumItemIdsFromSelector(selectorName, initRoomNames, ids);
	}

	// return number of ondemand sessions
	public int GetNumOnDemandSessions() {
		// Both an empty date and a NULL date count as on demand.
		String query = "SELECT COUNT(*) FROM agenda a WHERE (a.date='' OR a.date IS NULL)";
		return epDatabase.GetNumItems(query);
	}

	@Override
	// override this function so we create correct selector set type
	protected AgendaSelectorSet createSelectorSet() {
		return new AgendaSelectorSet();
	}

	// add conditions for the extended modes (now, future, ondemand, day, mae, loc) before the standard selectors
	@Override
	boolean WhereSelectors(String[] query, boolean join, ArrayList<String> selectors, boolean includeSecondaryOnly) {
		boolean firstAdded = true;
		boolean needAnd = false;
		// when not joining, the connector for the first condition is left to the caller
		boolean skippedFirstConnector = false;
		if(containsWhere(query[0])) {
			firstAdded = false;
		}

		AgendaSelectorSet selectorSet = (AgendaSelectorSet)getCurrentSelectorSet();
		ArrayList<String> extendedModes = selectorSet.getExtendedModes();
		for(int j = 0; j < extendedModes.size(); j++) {
			String extendedModeName = extendedModes.get(j);
			if(extendedModeName.equals("now") ||
					extendedModeName.equals("future")) {
				String timestamp = selectorSet.getExtendedMode(extendedModeName);
				// only process these extended modes if timestamp is correct
				String timeparts[] = timestamp.split(" ");
				if(timeparts.length != 2)
					continue;
				String curDateTime = escapeLiteral(timeparts[0]);
				String curTime = escapeLiteral(timeparts[1]);
				if(!join && skippedFirstConnector || join) {
					if(firstAdded) {
						query[0] += "WHERE ";
					} else {
						query[0] += "AND ";
					}
					firstAdded = false;
				} else if(!join && !skippedFirstConnector) {
					skippedFirstConnector = true;
				}
				if(extendedModeName == "now") {
					query[0] += "a.date='";
					query[0] += curDateTime;
					query[0] += "' ";
					query[0] += "AND a.start<='";
					query[0] += curTime;
					query[0] += "' AND a.stop>'";
					query[0] += curTime;
					query[0] += "' ";
					needAnd = true;
				} else if(extendedModeName == "future") {
					query[0] += "((a.date='";
					query[0] += curDateTime;
					query[0] += "' ";
					query[0] += "AND a.start>'";
					query[0] += curTime;
					query[0] += "') OR (a.date>'";
					query[0] += curDateTime;
					query[0] += "')) ";
					needAnd = true;
				}
			} else if (extendedModeName.equals("ondemand")) {
				needAnd = true;
				if(!join && skippedFirstConnector || join) {
					if(firstAdded) {
						query[0] += "WHERE ";
					} else {
						query[0] += "AND ";
					}
					firstAdded = false;
				} else if(!join && !skippedFirstConnector) {
					skippedFirstConnector = true;
				}
				// Only an empty date matches here; unlike GetNumOnDemandSessions, NULL dates are
				// not included.
				query[0] += "a.date='' ";
			} else if(extendedModeName.equals("day")) {
				String dayNumberOrDate = selectorSet.getExtendedMode(extendedModeName);
				if(dayNumberOrDate.length() <= 0)
					continue;
				needAnd = true;
				if(!join && skippedFirstConnector || join) {
					if(firstAdded) {
						query[0] += "WHERE ";
					} else {
						query[0] += "AND ";
					}
					firstAdded = false;
				} else if(!join && !skippedFirstConnector) {
					skippedFirstConnector = true;
				}
				// process list of combined values
				String entries[] = dayNumberOrDate.split(";");
				if(entries.length > 1)
					query[0] += "( ";
				for(int n = 0; n < entries.length; n++) {
					query[0] += "a." + "date";
					BuildEqOrRange("date", entries[n], query);
					if(n < entries.length - 1)
						query[0] += " OR ";
				}
				if(entries.length > 1)
					query[0] += ") ";
			} else if(extendedModeName.equals("mae")) {
				String startTimeNumberOrTime = selectorSet.getExtendedMode(extendedModeName);
				if(startTimeNumberOrTime.length() <= 0)
					continue;
				needAnd = true;
				if(!join && skippedFirstConnector || join) {
					if(firstAdded) {
						query[0] += "WHERE ";
					} else {
						query[0] += "AND ";
					}
					firstAdded = false;
				} else if(!join && !skippedFirstConnector) {
					skippedFirstConnector = true;
				}
				// process list of combined values
				String entries[] = startTimeNumberOrTime.split(";");
				if(entries.length > 1)
					query[0] += "( ";
				for(int n = 0; n < entries.length; n++) {
					query[0] += "a." + "start";
					BuildEqOrRange("start", entries[n], query);
					if(n < entries.length - 1)
						query[0] += " OR ";
				}
				if(entries.length > 1)
					query[0] += ") ";
			} else if(extendedModeName.equals("loc")) {
				boolean usingRoomName = false;

				String items = selectorSet.GetLocRoomsValue();
				if(items.length() == 0) {
					items = selectorSet.getExtendedMode(extendedModeName);
					usingRoomName = false;
				} else {
					usingRoomName = true;
				}

				if(items.length() <= 0)
					continue;
				needAnd = true;
				if(!join && skippedFirstConnector || join) {
					if(firstAdded) {
						query[0] += "WHERE ";
					} else {
						query[0] += "AND ";
					}
					firstAdded = false;
				} else if(!join && !skippedFirstConnector) {
					skippedFirstConnector = true;
				}
				String mapIds[] = items.split(";");
				String whereInString = "";
				for(int i = 0; i < mapIds.length; i++) {
					if(i > 0) {
						whereInString += ",";
					}
					whereInString += "'" + escapeLiteral(mapIds[i]) + "'";
				}
				if(usingRoomName) {
					query[0] += "a.location IN (SELECT b.roomname FROM maps b WHERE b.mapid IN (";
					query[0] += whereInString;
					query[0] += ")) ";
				} else {
					query[0] += "a.location IN (SELECT a.roomname FROM maps a WHERE a.mapname IN ";
					query[0] += "(SELECT b.mapname FROM mapfiles b WHERE b.mapid IN (";
					query[0] += whereInString;
					query[0] += "))) ";
				}
			} else {
				// An unknown mode is logged and adds nothing to the query.
				LogUtil.e(TAG, "AgendaTable::WhereSelectors - invalid extended mode type");
			}
		}
		// If an extended condition was written and primary selectors follow, the AND is added here
		// and join is forced to false so the base class does not add a second connector. With no
		// primary selectors, nothing is appended and the caller's join value is passed on
		// unchanged.
		if(needAnd && selectorSet.NumPrimary() > 0) {
			join = false;
			query[0] += "AND ";
		}
		return super.WhereSelectors(query, join, selectors, includeSecondaryOnly);
	}

	/**
	 * Only the all-upper and all-lower forms, surrounded by spaces, are detected.
	 */
	protected boolean containsWhere(String query) {
		return query.contains(" WHERE ") || query.contains(" where ");
	}
}
