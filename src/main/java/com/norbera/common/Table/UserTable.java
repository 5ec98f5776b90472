/*
 * Configures the user table and provides the attendee-directory queries: a name search limited to
 * visible users of the current conference, a sorted id list that leaves out the current user, an
 * alphabet indexer, and a single-row lookup per conference. SetMyId should be called before
 * buildUserIdListQuery, because the exclusion uses myid, which stays empty until then. Each value
 * placed in a quoted SQL literal goes through escapeSqlLiteral.
 */
package com.norbera.common.Table;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserTable extends EPTable {

	/**
	 * Current user's id, excluded by buildUserIdListQuery; empty until SetMyId is called.
	 */
	private String myid = "";

	public UserTable(NorbeRaDatabase plEPDatabase, String name) {
		super(plEPDatabase, name);

		tablePrimaryKey = "userid";
		tableOrderField = "last";
		tableSearchField = "last";
		
		tableSearchFields.add("first");
		tableSearchFields.add("last");

		tableQuickSearchFields.add("last");
		tableQuickSearchFields.add("first");
		tablePrioritySearchFields.add("last");
		tablePrioritySearchFields.add("first");

		maxRowsToStore = 50;

		AddTable("user");

		tablePrimaryDataFieldList.add("userid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		for (int i = 0; i < maxRowsToStore; i++)
			tableDataList.add(new UserData());

		for (int i = 0; i < searchMaxRowsToStore; i++)
			searchTableDataList.add(new UserData());

	}

	public void SetMyId(String uid) {
		myid = uid;
	}

	/**
	 * Indexer over the conference's users by last name; the cursor is sorted like the list because
	 * AlphabetIndexer maps sections to cursor positions.
	 */
	public AlphabetIndexer GetAlphabetIndexer(String confidStr) {
		String query = "SELECT last, first FROM user WHERE confid='";
		query += escapeSqlLiteral(confidStr);
		query += "' ORDER BY UPPER(last), UPPER(first) ASC";
		Cursor c = epDatabase.GetCursor(query);
		return new AlphabetIndexer(c, c.getColumnIndex("last"),
				" ABCDEFGHIJKLMNO\ufffd\ufffd\ufffdPQRSTU\ufffd\ufffd\ufffdVWXYZ");
	}

	@Override
	public TableData createDataObject() {
		return new UserData();
	}

	@Override
	public String GetTitleFromData(TableData data) {

		return ((UserData) data).GetName();
	}

	/**
	 * A null id returns false without a query; otherwise the main-only id query is narrowed to
	 * confidStr and GetItem's result is returned.
	 */
	public boolean GetTableDataMainOnly(String confidStr, String id, TableData item) {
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

    @Override
	public int GetItemIdsFromSearch(String stringToFind, ArrayList<String> primaryFields, ArrayList<String> sortFields) {
    	
    	String queryStr;
    	String myConf = escapeSqlLiteral(App.data().getCurrentConfid());
		// Escape quotes so the term stays inside the SQL literal
		String searchTerm = stringToFind.replace("'", "''");
		// Splits on single spaces; a term of exactly two words is matched in either word order.
		String[] name = searchTerm.split(" ");

		// For "ann lee" the clauses are name LIKE '%ann%lee%' OR name LIKE '%lee%ann%', so the
		// words match in either order with anything between them; any other word count searches
		// for the whole term as one substring.
		if(name.length == 2 ) {
		      String first = name[0] + "%";
		      first = first + name[1];
		      String last =  name[1] + "%";
              last = last + name[0];
		      
			queryStr = "SELECT userid, name FROM ";
			queryStr += tableNameList.get(0);
			queryStr += " WHERE (name LIKE '%";
			queryStr += first;

			queryStr += "%' OR name LIKE '%";
			queryStr += last;
			// Hidden users and other conferences are left out; at most 15 rows, sorted by name
			// without regard to case.
			queryStr += "%') AND state != 'hide' AND confid = '" + myConf + "' ORDER BY UPPER(name) ASC LIMIT 15 OFFSET 0 ";
		}
		else {
			queryStr = "SELECT userid, name FROM ";
			queryStr += tableNameList.get(0);
			queryStr += " WHERE name LIKE '%";
			queryStr += searchTerm;
			queryStr += "%' AND state != 'hide' AND confid = '" + myConf + "' ORDER BY UPPER(name) ASC LIMIT 15 OFFSET 0 ";
		}
		
		epDatabase.GetList(queryStr, sortFields);
		return sortFields.size();
	}	
    
    
    /**
     * Fills userIds from the query built below and returns GetList's result.
     */
    public boolean getUserIdList(String confId, String orderField, List<String> userIds) {
    	String query = buildUserIdListQuery(confId, orderField);
    	
    	return epDatabase.GetList(query, userIds);
    }
    
	public String buildUserIdListQuery(String confId, String orderField)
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
		
		// The selector and WhereIn helpers may or may not have opened a WHERE clause, so the query
		// text is checked to pick AND or WHERE.
		if ( queryStr[0].contains("WHERE") ) {
			queryStr[0] += " AND ";
		}
		else {
			queryStr[0] += " WHERE ";
		}
		
		// Leaves out the current user, users with an empty name, hidden users and other
		// conferences.
		queryStr[0] += "userid != '" + escapeSqlLiteral(myid) + "' ";
		queryStr[0] += " AND a.name != '' ";
		queryStr[0] += " AND a.state != 'hide' ";
		queryStr[0] += " AND a.confid = '" + escapeSqlLiteral(confId) + "' ";
		GroupBy(queryStr);
		
		// Only orderField sorts the result, without regard to case; unlike the speaker list there
		// is no second sort key.
		queryStr[0] += "ORDER BY ";	
		queryStr[0] += " UPPER(a.";
		queryStr[0] += orderField;
		queryStr[0] += ")";
 
		return queryStr[0];
	}

	/**
	 * Doubles single quotes so a value stays inside a quoted SQL literal; null is returned as
	 * null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
