/*
 * Configures the timeblock table with its category index and answers time-block queries scoped to
 * the current conference: the ids for a date, the earliest start time on a date, and one row by id
 * and conference. Each value written into a quoted SQL literal is passed through escapeSqlLiteral
 * first.
 */
package com.norbera.common.Table;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.TimeBlockData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;

public class TimeBlockTable extends EPTable {

	TimeBlockTable(NorbeRaDatabase plEPDatabase, String name) {

		super(plEPDatabase, name);

		tablePrimaryKey = "timeblockid";
		tableOrderField = "starttime";

		// Caps stored rows at 50, which also sets how many buffers the loop below allocates.
		maxRowsToStore = 50;


		AddTable("timeblock");
		AddTable("timeblock_category_index");

		tablePrimaryDataFieldList.add("timeblockid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("category");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");
		
		
		for (int i = 0; i < maxRowsToStore; i++)
			tableDataList.add(new UserData());

		for (int i = 0; i < searchMaxRowsToStore; i++)
			searchTableDataList.add(new UserData());

	}

	@Override
	public TableData createDataObject() {
		return new TimeBlockData();
	}

	/**
	 * Ids of the current conference's time blocks in OrderBy order; an empty date drops the date
	 * filter, so every block of the conference is returned.
	 */
	public int GetIdsWithDate(String date, ArrayList<String> ids) {
		String[] queryStrings = { "" };

		SelectId(tablePrimaryKey, queryStrings);
		FromSelected(queryStrings);

		queryStrings[0] += " WHERE a.confid='";
		queryStrings[0] += escapeSqlLiteral(App.data().getCurrentConfid());
		queryStrings[0] += "' ";

		if (!date.equals("")) {
			queryStrings[0] += "AND a.date='";
			queryStrings[0] += escapeSqlLiteral(date);
			queryStrings[0] += "' ";
		}

		OrderBy(queryStrings);
		epDatabase.GetList(queryStrings[0], ids);

		return ids.size();
	}

	public int GetIds(ArrayList<String> ids) {
		return 0;
	}

	/**
	 * Returns the starttime of the earliest block on the date for the current conference: the
	 * ascending sort with LIMIT 1 picks the smallest value.
	 */
	public String GetFirstStartTime(String date) {
		String querystr = "SELECT a.starttime ";

		querystr += "FROM timeblock a ";

		querystr += "WHERE a.confid='" + escapeSqlLiteral(App.data().getCurrentConfid()) + "' AND a.date='" + escapeSqlLiteral(date) + "' ";
		querystr += "ORDER BY a.starttime ASC ";
		querystr += "LIMIT 1";
		return epDatabase.GetValue(querystr);
	}

	/**
	 * A null id returns false without a query; otherwise the main-only id query is narrowed to
	 * confidStr and GetItem's result is returned.
	 */
	boolean GetTableDataMainOnly(String confidStr, String id, TableData item) {
		boolean retVal = false;

		if (id == null) {
			return retVal;
		}

		if (epDatabase != null) {
			String querystr = BuildQueryForIdMainOnly(id);
			
			querystr += " AND a.confid = '" + escapeSqlLiteral(confidStr) + "'";
			
			retVal = epDatabase.GetItem(querystr, item);
		}

		return retVal;
	}

	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
