/*
 * Configures the "speakers" table and its index tables for the shared EPTable query code, and adds
 * speaker lookups: name and organisation search over the _fts table, the comma-joined speaker
 * names of a session, a last-name alphabet indexer, and a check for any upid rows. The constructor
 * fills the parallel field lists and preallocates SpeakerData buffers. It then restores stored
 * metaid filters from the user profile as selectors, so id queries later built by BuildIdListQuery
 * already carry those filters. A search fills the caller's list with name matches first, then
 * organisation matches.
 */
package com.norbera.common.Table;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class SpeakerTable extends EPTable {

	private static final String TAG = "SpeakerTable";
	/**
	 * Row bound for GetSpeakersStringForSession: the buffer list's size is passed to GetItemList,
	 * so at most this many speakers of one session are read.
	 */
	private int mSpeakerListSize = 20;
	/**
	 * Reused across calls; GetItemList fills these objects and the loop reads them back, so the
	 * names must be joined before the next call overwrites them.
	 */
	private ArrayList<TableData> mSpeakerDataList = new ArrayList<TableData>();

	protected SpeakerTable(NorbeRaDatabase plEPDatabase
			, String name) {
		super(plEPDatabase, name);

		// Only the name "speakers" is configured here; any other name keeps the base defaults and
		// returns before profile filters are read.
		if (name.equals("speakers")) {
			tablePrimaryKey = "personid";
			tableOrderField = "lastname";
			tableOrderField2 = "firstname";
			tableSearchField = "lastname";
			tableQuickSearchFields.add("lastname");
			tableQuickSearchFields.add("firstname");
			tablePrioritySearchFields.add("lastname");
			tablePrioritySearchFields.add("firstname");
			tableSearchFields.add("lastname");
			tableSearchFields.add("firstname");
			tableSearchFields.add("title");
			tableSearchFields.add("org");
			tableSearchFields.add("description");
			
			
			
			tableOrderField = "lastname";
			// Ordering is case-insensitive by last name; BuildIdListQuery wraps both lastname and
			// firstname in UPPER to match.
			orderNoCase = true;

			tableFilterableFieldList.add("metaid1");
			tableFilterableFieldList.add("metaid2");
			
			// metaid3 and metaid4 exist only when AppVersionGreaterThanOrEqualTo830 is true; the
			// same check guards the index tables, field lists and profile filters below, so all
			// four places must change together.
			if (App.data().AppVersionGreaterThanOrEqualTo830()) {
				tableFilterableFieldList.add("metaid3");
				tableFilterableFieldList.add("metaid4");
			}
			
			AddTable("speakers");

			AddTable("speakers_upid_index");
			AddTable("speakers_media_index");
			AddTable("speakers_metadata1_index");
			AddTable("speakers_metadata2_index");

			if (App.data().AppVersionGreaterThanOrEqualTo830()) {
				AddTable("speakers_metadata3_index");
				AddTable("speakers_metadata4_index");
			}
			
			// These three lists line up entry by entry with the tables added above: personid for
			// speakers, upid and mediaid for the upid and media indexes (both sorted by position),
			// and each metaid for its metadata index.
			tablePrimaryDataFieldList.add("personid");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");

			tablePrimaryDataFieldList.add("upid");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("position");

			tablePrimaryDataFieldList.add("mediaid");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("position");

			tablePrimaryDataFieldList.add("metaid1");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");
			
			tablePrimaryDataFieldList.add("metaid2");
			tableAlternateNameFieldList.add("");
			tableOrderByFieldList.add("");
			
			if (App.data().AppVersionGreaterThanOrEqualTo830()) {
				tablePrimaryDataFieldList.add("metaid3");
				tableAlternateNameFieldList.add("");
				tableOrderByFieldList.add("");
				
				tablePrimaryDataFieldList.add("metaid4");
				tableAlternateNameFieldList.add("");
				tableOrderByFieldList.add("");
			}

			// Preallocates reusable row buffers for list and search results, one SpeakerData per
			// row.
			for (int i = 0; i < maxRowsToStore; i++)
				tableDataList.add(new SpeakerData());

			for (int i = 0; i < searchMaxRowsToStore; i++)
				searchTableDataList.add(new SpeakerData());
			
			for (int i = 0; i < mSpeakerListSize; i++) {
				mSpeakerDataList.add(new SpeakerData());
			}			
			
		}
		
		

		
		
		if (!name.equals("speakers")) {
			return;
		}

		// Get values from the user profile table, set selector for those items
		UserProfileItem userProfileItem = App.data().getUserProfile().GetItem("speakers", "filter", "metaid1", "0");
		// A filter is restored only when the stored operation is "store" and its value is
		// non-empty; the item is looked up by table, "filter", field and "0".
		if (userProfileItem != null && userProfileItem.GetOper().equals("store")) {
			String val = userProfileItem.GetVal();
						
			if (!val.equals("")) {
				AddSelector("metaid1", val);
			}
		}
		
		userProfileItem = App.data().getUserProfile().GetItem("speakers", "filter", "metaid2", "0");
		if (userProfileItem != null && userProfileItem.GetOper().equals("store")) {
			String val = userProfileItem.GetVal();
						
			if (!val.equals("")) {
				AddSelector("metaid2", val);
			}
		}
		
		if (App.data().AppVersionGreaterThanOrEqualTo830()) {
			userProfileItem = App.data().getUserProfile().GetItem("speakers", "filter", "metaid3", "0");
			if (userProfileItem != null && userProfileItem.GetOper().equals("store")) {
				String val = userProfileItem.GetVal();
							
				if (!val.equals("")) {
					AddSelector("metaid3", val);
				}
			}
	
			userProfileItem = App.data().getUserProfile().GetItem("speakers", "filter", "metaid4", "0");
			if (userProfileItem != null && userProfileItem.GetOper().equals("store")) {
				String val = userProfileItem.GetVal();
							
				if (!val.equals("")) {
					AddSelector("metaid4", val);
				}
			}
		}
		
	}

	@Override
	public int GetItemIdsFromSearch(String stringToFind
			, ArrayList<String> primaryFields, ArrayList<String> sortFields) {
		
		// Escape quotes so the term stays inside the SQL literal
		String searchTerm = stringToFind == null ? null : stringToFind.replace("'", "''");

		String[] queryStr = { "" };

		queryStr[0] = "SELECT personid FROM ";

		// Prefix match on the full name: for "smi" the clause is fullname MATCH 'smi*', sorted
		// case-insensitively by last then first name and capped at 50 rows.
		queryStr[0] += getTableName() + "_fts WHERE fullname MATCH '" + searchTerm + "*' ";

		queryStr[0] += "ORDER BY UPPER(lastname), UPPER(firstname) ASC LIMIT 50 OFFSET 0 ";

		epDatabase.GetList(queryStr[0], sortFields, true);
		
		// Organisation matches are added to the same sortFields list after the name matches, so
		// the returned size counts both.
		GetItemIdsFromOrg(stringToFind, sortFields);
		return sortFields.size();		
	}
	
	int GetItemIdsFromOrg(String stringToFind
			, ArrayList<String> residualSortFields) {
		// Null or empty input returns 0 and does not touch the list.
		if (stringToFind == null || stringToFind.equals("")) {
			return 0;
		}
		
		String finalSearchTerm 	= EPUtility.ConditionSearchTermForQuery(stringToFind );
		String[] queryStr = { "" };
		// SelectId writes the select clause for the primary key; the FROM part aliases the _fts
		// table as a.
		SelectId(tablePrimaryKey, queryStr);

		queryStr[0] += " FROM ";
		
		queryStr[0] += getTableName() + "_fts ";
		queryStr[0] += " a WHERE a.org MATCH '";
		queryStr[0] += finalSearchTerm;
		queryStr[0] += "*' ";
		queryStr[0] += "ORDER BY a.org LIMIT 30 OFFSET 0";

		// The query runs only if the conditioned term is longer than two characters, so a
		// two-letter term adds nothing but still returns the list's current size.
		if (finalSearchTerm.length() > 2) {
			epDatabase.GetList(queryStr[0], residualSortFields, false);
		}
		
		return residualSortFields.size();
	}	
	

	/**
	 * Joins the names of one session's speakers with ", " in agenda_speaker_index position order,
	 * e.g. "A, B"; returns an empty string when no rows come back.
	 */
	public String GetSpeakersStringForSession(AgendaData data) {
		String querystr;
		
		querystr = "SELECT b.* FROM agenda_speaker_index a "; 
		querystr += "LEFT OUTER JOIN speakers b ON a.personid=b.personid ";
		querystr += "WHERE a.sessionid=";
		querystr += "'";
		querystr += escapeSqlLiteral(String.valueOf(data.GetId()));
		querystr += "'";
		querystr += " ORDER BY a.position";
		int speakerCount = epDatabase.GetItemList(querystr, "", 0, mSpeakerDataList.size(),
				mSpeakerDataList);

		String speakerString = "";
		
		// speakerCount bounds the loop, so buffers left over from an earlier, larger session are
		// not read.
		for (int i = 0; i < speakerCount; i++) {
			if (i > 0) {
				speakerString += ", ";
			}
			SpeakerData speaker = (SpeakerData)mSpeakerDataList.get(i);
			speakerString += speaker.GetName();
		}
		
		return speakerString;
	}
	
	
	/**
	 * Indexer keyed on lastname; the cursor must be sorted like the shown list, because
	 * AlphabetIndexer maps sections to cursor positions.
	 */
	public AlphabetIndexer getAlphabetIndexer()
	{
		String query = "SELECT lastname, firstname FROM speakers ORDER BY UPPER(lastname), UPPER(firstname) ASC";
        Cursor c = epDatabase.GetCursor(query);
        return new AlphabetIndexer(c, c.getColumnIndex("lastname"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}
	
	/**
	 * True when the table named getTableName() plus "_upid_index" has at least one row.
	 */
	public boolean UseAsNetworking()
	{
		String query = "SELECT COUNT(*) as cnt FROM ";
		query += getTableName();
		query += "_upid_index";
		
		int count = epDatabase.GetNumItems(query);
		if(count > 0 ) 
			return true;
		else 
			return false;
	}
	
	@Override
	public TableData createDataObject() {
		return new SpeakerData();
	}

	@Override
	public String GetTitleFromData(TableData data) {
		
		return ((SpeakerData) data).GetName();
	}
	/**
	 * The first WHERE clause written gets true and the one after it gets false: the selectors go
	 * first when there are any, otherwise WhereIn does. Rows are then sorted by orderField and by
	 * firstname, both case-insensitive.
	 */
	@Override
	public String BuildIdListQuery(String orderField)
	{
		String[] queryStr = { "" };
		
		queryStr[0] = "SELECT a.";
		queryStr[0] += tablePrimaryKey;
		queryStr[0] += " ";
		FromSelected(queryStr);
		if( !SelectorsEmpty() ){
			WhereSelectors(queryStr, true);
			WhereIn(queryStr, false);
		} else {
			WhereIn(queryStr, true);
		}
		
		GroupBy(queryStr);

		queryStr[0] += " ORDER BY UPPER(a.";
		queryStr[0] += orderField;
		queryStr[0] += "), UPPER(a.firstname) ";

		
		return queryStr[0];
	}

	/**
	 * Doubles single quotes so a value stays inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; null is returned as null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
