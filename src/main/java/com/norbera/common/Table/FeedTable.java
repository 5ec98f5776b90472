/*
 * Reads feed rows and the feed version number from the database. GetFeed822 builds a WHERE clause
 * from optional filters, dropping each null argument. GetFeed runs a fixed newest-first query.
 * Both add result rows, as maps, to the caller's list and report success by whether that list is
 * non-empty.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.FeedsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class FeedTable extends com.norbera.common.Table.EPTable{
	
	public FeedTable(NorbeRaDatabase db, String table){
		super(db, table);
	}

	@Override
	public TableData createDataObject() {
		return new FeedsData();
	}
	
	/**
	 * @param values		array with first element being the value
	 * @return database version in values[0], true for success
	 */
	public boolean GetVersion(int values[]) {
		// If the stored value is not an integer, parseInt throws, false is returned and values[0]
		// keeps its old value.
		String query = "SELECT version FROM feed_version";
		String version = epDatabase.GetValue(query);
		try {
			values[0] = Integer.parseInt(version);
		} catch (Exception e) {
			LogUtil.e("FeedTable", "Exception: " + e.getLocalizedMessage());
			return false;
		}
		return true;
	}

	public boolean GetFeed822(ArrayList<Map<String, String>> rt, String theId, String feedType, 
			String etime, String eptable, String type, String typeId, String idx, 
			String start, String stop, String rank, String limit, String[] errMessage){
		String query;
		// The " 1=1 " placeholder keeps the WHERE clause valid when feedType is null, because
		// every other clause starts with AND. With all arguments null the query reads "SELECT *
		// FROM feeds a WHERE  1=1 ".
		String feedTypeStr = " 1=1 ";
		String etimeStr = "";
		String eptableStr = "";
		String typeStr = "";
		String typeIdStr = "";
		String idxStr = "";
		String startStr = "";
		String stopStr = "";
		String rankStr = "";
		String limitStr = "";
		String orderStr = "";
		
		if (feedType != null)
			feedTypeStr = " a.feedtype='" + feedType + "' ";
		if (etime != null) 
		{
			etimeStr = " AND a.ts < " + etime + " ";
			orderStr = " ORDER BY a.ts DESC ";
		}
		if (eptable != null)
			eptableStr = " AND a.eptable = '" +eptable + "' ";
		if (type != null)
			typeStr = " AND a.type = '" + type + "' ";
		if (typeId != null)
			typeIdStr = " AND a.typeid = '" + typeId + "' "; 
		if (idx != null)
			idxStr = " AND a.idx = '" + idx + "' ";
		if (start != null)
			startStr = " AND a.start = '" + start + "' ";
		if (stop != null)
			stopStr = " AND a.stop = '" + stop + "' ";
		if (rank != null)
		{
			// rank overwrites orderStr, so when both etime and rank are given, rank decides the
			// order. For example, etime "100" and rank "5" give "... AND a.rank > 5 AND a.ts < 100
			// ORDER BY a.rank".
			rankStr = " AND a.rank > " + rank + " ";
			orderStr = " ORDER BY a.rank ";
		}
		if (limit != null)
			limitStr = " LIMIT " + limit + " OFFSET 0 ";
		
		query = "SELECT * FROM feeds a WHERE " + feedTypeStr + eptableStr + typeStr + 
				typeIdStr + idxStr + startStr + stopStr + rankStr + etimeStr + orderStr + limitStr;
		
		// Rows are appended to rt and rt is not cleared first, so entries already in it also make
		// the result true.
		epDatabase.GetItemList(query, rt);
		
		return (rt.size() > 0);
	}

	public boolean GetFeed(String feedType, ArrayList<Map<String, String>> rt, int etime, int limit){
		// For example, feedType "news", etime 1000 and limit 20 give "...feedtype='news' AND a.ts
		// < 1000 ORDER BY a.ts DESC LIMIT 20 OFFSET 0".
		String query = "SELECT * FROM feeds a WHERE a.feedtype='"
				+ feedType + "' AND a.ts < " + etime + " ORDER BY a.ts DESC"
				+ " LIMIT " + limit + " OFFSET 0";
		
		epDatabase.GetItemList(query, rt);
		
		return (rt.size() > 0);
	}
}
