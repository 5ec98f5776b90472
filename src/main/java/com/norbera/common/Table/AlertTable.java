/*
 * Queries the alert table and hands results back through ArrayList out-parameters or boolean
 * returns. The constructor sets the inherited search, key and ordering settings, with mediaid as
 * primary key, and pre-fills the row caches. Each query method builds its SQL as a string using
 * inherited From and Where helpers, escapes the caller values it appends itself with escapeSql,
 * and runs the statement through epDatabase; with no database every method returns false without
 * querying. Every id list comes back ordered by position.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class AlertTable extends EPTable {

    public AlertTable(NorbeRaDatabase parentDatabase, String table) {
        super(parentDatabase, table);

        // Settings read by the inherited EPTable search code: quick, priority and plain searches
        // use name, the full search also covers description, and results order by name.
        precedingSearchChar.add("-");
        precedingSearchChar.add("[");
        precedingSearchChar.add("(");
        precedingSearchChar.add("/");
        precedingSearchChar.add(">");
        tablePrimaryKey = "mediaid";
        tableQuickSearchFields.add("name");
        tablePrioritySearchFields.add("name");
        tableSearchFields.add("name");
        tableSearchFields.add("description");

        tableSearchField = "name";
        tableOrderField = "name";

        maxRowsToStore = 50;

        AddTable(table);
        tablePrimaryDataFieldList.add("mediaid");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // Pre-fills the row caches with empty MediaData objects, 50 in tableDataList and
        // searchMaxRowsToStore in searchTableDataList; this must run after maxRowsToStore is set
        // to 50, or the loop would use the inherited value.
        for (int i = 0; i < maxRowsToStore; i++) {
            tableDataList.add(new MediaData());
        }
        for (int i = 0; i < searchMaxRowsToStore; i++) {
            searchTableDataList.add(new MediaData());
        }
    }

    @Override
    public TableData createDataObject() {
        return new AlertData();
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: O'Brien becomes O''Brien; a null input is returned as null rather than an empty
        // string.
        return value == null ? null : value.replace("'", "''");
    }

    // Ids of the alerts active at the given time
    boolean SearchTime(String strTime, ArrayList<String> arrayList) {
        if (epDatabase != null) {
            // The SQL is held in a one-element array so each helper call can append to the same
            // text, which a plain String parameter could not allow because Java strings are
            // immutable.
            String sql[] = {"SELECT a."};
            sql[0] += tablePrimaryKey;
            sql[0] += " ";
            FromCorrespondingTable(tablePrimaryKey, sql);

            WhereInTime("starttime", "endtime", strTime, sql);

            sql[0] += " ORDER BY a.position";
            return epDatabase.GetList(sql[0], arrayList, true); // get ids only
        }
        return false;
    }

    public boolean SearchTimeAndType(String strTime, String mediaType, ArrayList<String> arrayList) {
        if (epDatabase != null) {
            String sql[] = {"SELECT a."};
            sql[0] += tablePrimaryKey;
            sql[0] += " ";
            FromCorrespondingTable(tablePrimaryKey, sql);

            WhereInTime("starttime", "endtime", strTime, sql);

            // A null type drops the type filter, so all alerts active at strTime are listed; an
            // empty string instead matches only rows whose mediatype is empty.
            if (mediaType != null) {
                sql[0] += " AND a.mediatype='";
                sql[0] += escapeSql(mediaType);
                sql[0] += "' ";
            }

            sql[0] += " ORDER BY a.position";

            return epDatabase.GetList(sql[0], arrayList, true); // get ids only
        }
        return false;
    }

    public boolean SearchTimeAndTypeFuture(String strTime, String mediaType, ArrayList<String> arrayList) {
        if (epDatabase != null) {
            String sql[] = {"SELECT a."};
            sql[0] += tablePrimaryKey;
            sql[0] += " ";
            FromCorrespondingTable(tablePrimaryKey, sql);

            // Unlike SearchTimeAndType, no end time is tested: only rows whose starttime is
            // strictly greater than strTime match.
            sql[0] += " WHERE a.starttime > '";
            sql[0] += escapeSql(strTime);
            sql[0] += "'";

            if (mediaType != null) {
                sql[0] += " AND a.mediatype='";
                sql[0] += escapeSql(mediaType);
                sql[0] += "' ";
            }

            sql[0] += " ORDER BY a.position";

            return epDatabase.GetList(sql[0], arrayList, true); // get ids only
        }
        return false;
    }

    public boolean AlertWithImgURLExists(String imgUrl) {
        if (epDatabase != null) {
            String sql[] = {""};
            sql[0] += "SELECT COUNT(a.";
            sql[0] += tablePrimaryKey;
            sql[0] += ") cnt ";
            FromMain(sql);

            sql[0] += " WHERE a.mediaimg = '";
            sql[0] += escapeSql(imgUrl);
            sql[0] += "'";

            String res = epDatabase.GetValue(sql[0]);
            // A result that is not an integer, including null, makes parseInt throw; the exception
            // is swallowed and the method answers false, the same as for a count of 0.
            try {
                if (Integer.parseInt(res) > 0)
                    return true;
            }
            catch(Exception e) {
            }
        }
        return false;
    }

    public boolean GetAll(ArrayList<String> arrayList) {
        if (epDatabase != null) {
            String sql[] = {"SELECT a."};
            sql[0] += tablePrimaryKey;
            sql[0] += " ";
            From(tablePrimaryKey, sql);
            sql[0] += " ORDER BY a.position";

            return epDatabase.GetList(sql[0], arrayList, true);
        }

        return false;
    }

    /**
     * Stores the parsed version in iResults[0] and returns true; a non-numeric or null value, or
     * an empty array, throws inside the try, so the failure is logged, false is returned and
     * iResults is left unchanged.
     */
    public boolean GetVersion(int[] iResults) {
        if (epDatabase != null) {
            String retVal = "";
            try {
                String sql = "SELECT version FROM alert_version";
                retVal = epDatabase.GetValue(sql);
                iResults[0] = Integer.parseInt(retVal);
            } catch (Exception e) {
                LogUtil.e("AlertTable", "Parse of value: " + retVal + " to integer failed");
                return false;
            }
            return true;
        }
        return false;
    }
}
