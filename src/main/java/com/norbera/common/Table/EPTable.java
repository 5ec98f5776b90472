/*
 * Builds SQLite SELECT statements by string concatenation for a main table joined to secondary
 * tables, runs them through NorbeRaDatabase, and caches some results. Parallel lists indexed by
 * table slot hold each slot's table name, data field, one-letter alias, alternate column name,
 * sub-select flag and order rule, with slot 0 always the main table under alias a. Clause helpers
 * take a one-element String array as an in-out buffer and append text in SQL order: SELECT, FROM
 * and joins, WHERE, GROUP BY, ORDER BY, LIMIT. Row filters come from the current SelectorSet
 * (global, override or search) and from id lists. Value lists, counts, id lists and paged rows are
 * cached and reused while the generated query text stays the same.
 */
package com.norbera.common.Table;

import android.database.Cursor;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.SelectorSet;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses supply createDataObject and fill the per-slot lists. Every lookup falls back to slot
 * 0, so a field name that matches no slot is treated as a column of the main table under alias a.
 */
public abstract class EPTable {
    private static final String TAG = "EPTable";

    /**
     * Chooses what SelectorQuery writes into its SELECT clause. Num_EPTable_SelectType matches
     * none of its branches, so passing it writes no SELECT clause at all.
     */
    public enum EPTable_SelectType_e {
        EPTable_SelectType_Distinct,      // return distinct value for column
        EPTable_SelectType_Count,         // return count of primary fields
        EPTable_SelectType_Primary,       // return distinct primary keys
        Num_EPTable_SelectType
    }

    public abstract TableData createDataObject();

    /**
     * Key column name. It is always written as a.<key> or <alias>.<key> in SELECT, GROUP BY, IN
     * filters and every join condition, so each joined table must have a column of the same name.
     */
    String tablePrimaryKey;
    /**
     * Number of leading slots that SelectConcat and From(query, null) include. AddTable resets it
     * to the full slot count, and SetTrim can lower it.
     */
    protected int tableTrim;

    /**
     * Read by OrderBy; the second field is qualified with the alias of the first, so both must
     * live in the same slot's table.
     */
    String tableOrderField, tableOrderField2;
    String tableSearchField;

    ArrayList<String> tableFilterableFieldList;
    /**
     * tableNameList, tablePrimaryDataFieldList, tableNameAliasList, tableAlternateNameFieldList,
     * tableFieldSubSelect and tableOrderByFieldList share one index per table slot. Code walks
     * several of them with the same index, so they must be kept the same length, except
     * tableFieldSubSelect, where a missing entry reads as false.
     */
    ArrayList<String> tableNameList;
    ArrayList<String> tablePrimaryDataFieldList;
    ArrayList<String> tableOrderByFieldList;
    ArrayList<String> tableAlternateNameFieldList;
    ArrayList<String> tableNameAliasList;
    /**
     * True at slot i makes SelectConcat emit a correlated GROUP_CONCAT sub-select for that slot,
     * and makes JoinSpecifiedTables skip the outer join for it.
     */
    ArrayList<Boolean> tableFieldSubSelect;
    ArrayList<String> tableQuickSearchFields;
    ArrayList<String> tablePrioritySearchFields;
    ArrayList<String> tableSearchFields;
    /**
     * A search word matches at the very start of a field or right after any character in this
     * list. The constructor seeds it with a space and a newline.
     */
    ArrayList<String> precedingSearchChar;
    String tableSearchQuery;


    boolean orderNoCase;
    private boolean bUseSearchSelectorSet;
    SelectorSet mSelectorSet;

    /**
     * Holds at most one set. Both SetOverrideSelectorSet and getCurrentSelectorSet add only after
     * clearing or when the list is empty, and a non-empty list overrides the global set.
     */
    ArrayList<SelectorSet> overrideSelectorSet;

    protected NorbeRaDatabase epDatabase;

    protected String mTableName;
    
    /**
     * These are single-element arrays so GetCachedTableData can move the bounds in place. They
     * mark the absolute row range [lower, upper) held in tableDataList, and 0,0 means nothing is
     * cached.
     */
    int[] lower;
    int[] upper;
    int maxRowsToStore;
    ArrayList<TableData> tableDataList;

    /**
     * The same windowed cache as lower, upper and tableDataList, kept separately for search
     * results so the two never evict each other.
     */
    int[] searchLower;
    int[] searchUpper;
    int searchMaxRowsToStore;
    ArrayList<TableData> searchTableDataList;

    /** String value list cache */
    String valueListQuery;
    /**
     * The same list object is handed to every caller of the value-list methods, paired with
     * valueListQuery as its cache key.
     */
    ArrayList<String> valueList;

    /** String value distinct list cache */
    String[] distinctValueListQuery;
    ArrayList<String> distinctValueList;

    /** selector and list query strings */
    String[] selectorQuery;
    String[] listQuery;

    /** first query cache for id selections */
    String lastListQuery;
    String lastSelectorQuery;
    String lastCountQuery;
    /**
     * The count for lastCountQuery. GetNumItems returns it without touching the database while the
     * count query text is unchanged.
     */
    int queryCount;

    /** Id list query */
    ArrayList<String> idList;
    String[] idQuery;
    String lastIdQuery;
    String searchQuery[];
    String[] countQuery;

    /**
     * Set only by DataIndexExists on a positive answer and never reset here, so once true the
     * status table is not read again.
     */
    protected boolean bDataIndexExists;

    /**
     * Filters on the key column. whereInList is copied in by setWhereIn, and addWhereInList is
     * appended by every WhereIn overload. A non-empty whereInQuery replaces the list argument of
     * the list-based WhereIn with raw SQL.
     */
    ArrayList<String> whereInList;
    ArrayList<String> addWhereInList;
    String whereInQuery;

    /**
     * Every buffer and list is allocated before use, because the builders append to them without
     * null checks. Both paged windows start empty with a page size of 50 rows.
     */
    protected EPTable(NorbeRaDatabase epDatabase, String tableName) {
        lower = new int[1];
        upper = new int[1];
        tableDataList = new ArrayList<>();

        searchLower = new int[1];
        searchUpper = new int[1];
        searchTableDataList = new ArrayList<>();

        tableFilterableFieldList = new ArrayList<>();
        tableNameList = new ArrayList<>();
        tablePrimaryDataFieldList = new ArrayList<>();
        tableOrderByFieldList = new ArrayList<>();
        tableAlternateNameFieldList = new ArrayList<>();
        tableNameAliasList = new ArrayList<>();
        tableFieldSubSelect = new ArrayList<>();
        tableQuickSearchFields = new ArrayList<>();
        tablePrioritySearchFields = new ArrayList<>();
        tableSearchQuery = "";
        precedingSearchChar = new ArrayList<>();
        orderNoCase = false;
        overrideSelectorSet = new ArrayList<>();

        valueListQuery = "";
        valueList = new ArrayList<>();
        distinctValueListQuery = new String[1];
        distinctValueList = new ArrayList<>();

        selectorQuery = new String[1];
        listQuery = new String[1];

        idList = new ArrayList<>();
        idQuery = new String[1];
        lastIdQuery = new String();
        searchQuery = new String[1];
        countQuery = new String[1];

        bDataIndexExists = false;

        whereInList = new ArrayList<>();
        addWhereInList = new ArrayList<>();
        whereInQuery = "";

        this.epDatabase = epDatabase;
        this.mTableName = tableName;
        // These let WhereSearchFindExclude match a word at the start of any space- or
        // newline-separated token, not only at the start of the field.
        precedingSearchChar.add(" ");
        precedingSearchChar.add("\n");

        maxRowsToStore = 50;
        lower[0] = 0;
        upper[0] = 0;
        searchMaxRowsToStore = 50;
        searchLower[0] = 0;
        searchUpper[0] = 0;
        tableSearchFields = new ArrayList<>();

        distinctValueListQuery[0] = "";
    }
    
    public void Init(NorbeRaDatabase database) {
        epDatabase = database;
    }

    public void SetTrim(int trim) {
        // Only values from 1 to size-1 are kept, so the main table is always included. With three
        // tables, SetTrim(2) keeps slots 0 and 1, while SetTrim(0) and SetTrim(3) are ignored;
        // ClearTrim restores the full count.
        if (trim < tableNameList.size() && trim > 0) {
            tableTrim = trim;
        }
    }

    public void ClearTrim() {
        tableTrim = tableNameList.size();
    }
    //---------------------------------------------------------------------------
    //! Set an additional list of ids that will be included in an "IN (..)" clause
    //! in all query types.
    //!
    //! @param<ArrayList,String> idList the list of ids
    //---------------------------------------------------------------------------
    public void setAdditionalWhereIn(ArrayList<String> idList) {
        // The old list is emptied first, even if it is a list an earlier caller still holds. The
        // field then keeps the caller's list by reference, so later edits to idList change every
        // query, and clearAdditionalWhereIn empties the caller's list.
        addWhereInList.clear();
        addWhereInList = idList;
    }

    //---------------------------------------------------------------------------
    //! Get the addition list of ids that will be included in the "IN (..)" clause
    //!
    //! @return<ArrayList<String>> the list of ids
    //---------------------------------------------------------------------------
    public ArrayList<String> getAdditionalWhereIn() {
        return addWhereInList;
    }

    public void clearAdditionalWhereIn() {
        addWhereInList.clear();
    }

    public boolean isAdditionalWhereInSet() {
        boolean bWherein = false;
        if( addWhereInList.size() > 0 ) {
            bWherein = true;
        }
        return bWherein;
    }

    public void setWhereIn(ArrayList<String> a_list)
    {
        // A copy is stored, so later changes to a_list do not alter the filter. clearWhereIn
        // empties only this copy.
        whereInList = new ArrayList<>(a_list);
    }

    public ArrayList<String> getWhereIn() {
        return whereInList;
    }

    public boolean isWhereInSet() {
        boolean bWherein = false;
        if( whereInList != null && whereInList.size() > 0 ) {
            bWherein = true;
        }
        return bWherein;
    }

    public void clearWhereIn() {
        whereInList.clear();
    }

    /**
     * The text is placed verbatim between IN ( and ), with no quoting. While it is non-empty, the
     * list-based WhereIn uses it instead of its list argument.
     */
    public void SetWhereInQuery( String a_query ) {
        whereInQuery = a_query;
    }

    public void ClearWhereInQuery() {
        whereInQuery = "";
    }

    public boolean UseSearchSelector() {
        return bUseSearchSelectorSet;
    }

    /**
     * Unlike SelectorsEmpty, this has no null check on the current set.
     */
    boolean SelectorsNotSet() {
        boolean bSelectorSet = getCurrentSelectorSet().Empty();

        return bSelectorSet;
    }

    public boolean SelectorsEmpty() {
        SelectorSet selectorSet = getCurrentSelectorSet();

        if(selectorSet != null) {
            return selectorSet.Empty();
        }
        else {
            return true;
        }
    }

    /**
     * Blanking the query keys forces the next value-list call to go to the database even if it
     * builds the same query text.
     */
    public boolean ClearCachedResults() {
        valueList.clear();
        valueListQuery = "";

        distinctValueList.clear();
        distinctValueListQuery[0] = "";

        return true;
    }

    public int GetNumSelectors() {
        return getCurrentSelectorSet().Num();
    }

    public String GetSelectorFieldName(int index) {
        // An index past the selector count returns an empty string instead of throwing.
        if (index < getCurrentSelectorSet().Num()) {
            return getCurrentSelectorSet().GetField(index);
        }
        return "";
    }

    public String getTableName() {
        /// Assume the first item is the primary table.
        return tableNameList.get(0);
    }

    boolean AddTable(String fieldName) {
        boolean success = true;

        tableNameList.add(fieldName);

        StringBuffer tempAlias = new StringBuffer();
        // The alias is 'a' plus the slot's position, so the first table added is a, the second b,
        // the third c. Adding a table also resets tableTrim to include every slot.
        char aliasChar = (char)((char) 'a' + (char) (tableNameList.size() - 1));
        tempAlias.append(aliasChar);

        tableNameAliasList.add(tempAlias.toString());

        tableTrim = tableNameList.size();

        return success;
    }

    public ArrayList<String> filterableFieldList() {
        return tableFilterableFieldList;
    }

    public boolean isOverrideSelectorSetSet() {
        return overrideSelectorSet.size() > 0;
    }

    /**
     * Only the first element of the array is used.
     */
    public void SetOverrideSelectorSet(SelectorSet override[]) {
        overrideSelectorSet.clear();
        overrideSelectorSet.add(override[0]);
    }

    public void clearOverrideSelectorSet() {
        overrideSelectorSet.clear();
    }

    public SelectorSet getGlobalSelectorSet() {
        if (mSelectorSet == null) {
            mSelectorSet = createSelectorSet();
        }

        return mSelectorSet;
    }

    /**
     * Override point for subclasses; getGlobalSelectorSet calls it once, lazily, on first use.
     */
    protected SelectorSet createSelectorSet() {
        return new AgendaSelectorSet();
    }

    public SelectorSet getCurrentSelectorSet() {
        SelectorSet currentSelectorSet;

        // The global set is used only when there is no override and search mode is off. Otherwise
        // the override list is filled on first use with the application's search set for
        // mTableName. That entry then counts as an override until clearOverrideSelectorSet removes
        // it.
        if(!isOverrideSelectorSetSet() && !bUseSearchSelectorSet) {
            currentSelectorSet = getGlobalSelectorSet();
        } else {
            if(overrideSelectorSet == null) {
                overrideSelectorSet = new ArrayList<>();
            }

            if(overrideSelectorSet.size() == 0) {
                overrideSelectorSet.add(App.data().getSearchSelectorSet(mTableName));
            }

            currentSelectorSet = overrideSelectorSet.get(0);
        }

        return currentSelectorSet;
    }
	
    public boolean isSelectorSet(String a_selector_name) {
        boolean success = getCurrentSelectorSet().IsSet(a_selector_name);

        return success;
    }

    /**
     * The wrapper is an SQL function name that WhereSelectors wraps around the column. For
     * example, wrapper UPPER on a field in slot b produces UPPER(b.field) = "value".
     */
    boolean AddSelector(String a_selector_name, String a_value, String a_wrapper) {
        boolean success = getCurrentSelectorSet().Add(a_selector_name, a_value, a_wrapper);

        return success;
    }

    public boolean AddSelector(String a_selector_name, String a_value)
    {
        return AddSelector(a_selector_name, a_value, "");
    }

    public boolean clearSelector(String a_selector_name) {
        boolean success = getCurrentSelectorSet().Clear(a_selector_name);

        return success;
    }

    public String GetSelectorValue(String a_selector_name) {
        String value = getCurrentSelectorSet().GetValue(a_selector_name);

        return value;
    }

    public boolean setSelectorValue(String a_selector_name, String a_value) {
        boolean success = getCurrentSelectorSet().Set(a_selector_name, a_value);

        return success;
    }

    /**
     * Each field is mapped to a table through GetTableNameFromFieldName. A name matching no slot
     * maps to the main table, so unknown fields count as primary.
     */
    boolean FieldsOfPrimaryTableOnly(ArrayList<String> a_list) {
        // Allow null reference to pass
        if(a_list == null) {
            return true;
        }

        for(int i = 0; i < a_list.size(); i++) {
            if(!(tableNameList.get(0).equals(GetTableNameFromFieldName(a_list.get(i))))) {
                return false;
            }
        }

        return true;
    }

    /**
     * A false result sends SelectorQuery down the joined-tables path and makes
     * WillRunDataIndexSearch refuse the data index.
     */
    boolean SelectorsOfPrimaryTableOnly() {
        SelectorSet currentSelectorSet = getCurrentSelectorSet();

        for(int i = 0; i < currentSelectorSet.Num(); i++) {
            if(!(tableNameList.get(0).equals(GetTableNameFromFieldName(currentSelectorSet.GetField(i))))) {
                return false;
            }
        }

        return true;
    }

    boolean FieldOfPrimaryTableOnly(String a_field) {
        // Allow null reference to pass
        if(a_field == null) {
            return true;
        }

        if(!(tableNameList.get(0).equals(GetTableNameFromFieldName(a_field)))) {
            return false;
        }

        return true;
    }

    String GetTableAliasFromFieldName(String a_field_name) {
        return GetTableAliasFromFieldName(a_field_name, false);
    }
    
    /**
     * A field matches slot i by its data field name. Without a_force_secondary, slots whose table
     * is the main table are skipped, and a_force_secondary lets them match. For example, with
     * slots (T, id, a), (T, tag, b), (R, room, c): room gives c, tag gives a normally but b when
     * forced, and any other name gives a.
     */
    String GetTableAliasFromFieldName(String a_field_name, boolean a_force_secondary) {
        for(int i = 0; i < tableNameList.size(); i++) {
            if(tablePrimaryDataFieldList.get(i).equals(a_field_name) && (a_force_secondary || !tableNameList.get(i).equals(tableNameList.get(0)))) {
                return tableNameAliasList.get(i);
            }
        }

        return tableNameAliasList.get(0);
    }

    /**
     * Returns the alias stored for that slot whatever a_force_secondary is; an index past the
     * alias list throws.
     */
    String GetTableAliasFromTableIndex(int index, boolean a_force_secondary) {
        if (index >= tableNameAliasList.size() || (!a_force_secondary && tableNameList.get(index).equals(tableNameList.get(0)))) {
            return tableNameAliasList.get(index);
        }
        return tableNameAliasList.get(index);
    }

    /**
     * Uses the same matching rules as GetTableAliasFromFieldName but returns the slot number, with
     * 0 when nothing matches.
     */
    int GetTableIndexFromFieldName(String a_field_name, boolean a_force_secondary) {
        for(int i = 0; i < tableNameList.size(); i++) {
            if(tablePrimaryDataFieldList.get(i).equals(a_field_name) && (a_force_secondary || !tableNameList.get(i).equals(tableNameList.get(0)))) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Unlike the alias lookup, this does not skip main-table slots, so the first slot whose data
     * field matches wins.
     */
    String GetTableNameFromFieldName(String a_field_name) {
        for(int i = 0; i < tableNameList.size(); i++) {
            if(tablePrimaryDataFieldList.get(i).equals(a_field_name)) {
                return tableNameList.get(i);
            }
        }

        return tableNameList.get(0);
    }

    String GetTableNameFromTableIndex(int index) {
        if(index < tableNameList.size()) {
            return tableNameList.get(index);
        }

        return tableNameList.get(0);
    }

    /**
     * Resets the buffer, so it must be the first step of a query; anything already in the buffer
     * is lost.
     */
    String SelectCount(String[] query) {
        query[0] = "";

        query[0] += "SELECT ";
        query[0] += "COUNT(*) ";

        return query[0];
    }

    /**
     * Appends rather than resets, so the buffer must already be initialised. The selected column
     * is always a.<tablePrimaryKey>.
     */
    String SelectId(String a_id_field, String[] query_string) {
        query_string[0] += "SELECT ";
        query_string[0] += "a.";
        query_string[0] += tablePrimaryKey;
        query_string[0] += " ";

        return query_string[0];
    }

    /**
     * Resets the buffer, and a_group must be non-null. With a_group UPPER and a field in slot c,
     * the result is "SELECT DISTINCT UPPER(c.field) ".
     */
    String SelectDistinctFieldFromTable(String a_field_name, String[] query_string, String a_group) {
        query_string[0] = "";
        query_string[0] = "";
        query_string[0] += "SELECT ";
        query_string[0] += "DISTINCT ";
        if (a_group.length() != 0) {
            query_string[0] += a_group;
            query_string[0] += "(";
        }

        query_string[0] += GetTableAliasFromFieldName(a_field_name);
        query_string[0] += ".";
        query_string[0] += a_field_name;

        if (a_group.length() != 0) {
            query_string[0] += ")";
        }

        query_string[0] += " ";

        return query_string[0];
    }

    /**
     * The appending form of SelectDistinctFieldFromTable, which also accepts a null a_group.
     */
    String SelectDistinctField(String a_field, String[] query_string, String a_group) {
        query_string[0] += "SELECT ";
        query_string[0] += "DISTINCT ";
        if (a_group != null && a_group.length() != 0) {
            query_string[0] += a_group;
            query_string[0] += "(";
        }

        query_string[0] += GetTableAliasFromFieldName(a_field);
        query_string[0] += ".";
        query_string[0] += a_field;

        if (a_group != null && a_group.length() != 0) {
            query_string[0] += ")";
        }

        query_string[0] += " ";

        return query_string[0];
    }

    String SelectAll(String[] query_string, String field_name) {
        return SelectAllConcat(query_string, field_name, "");
    }

    String SelectAllConcat(String[] query_string, String a_field_name, String a_id) {
        return SelectConcat(query_string, a_field_name, a_id, null);
    }

    /**
     * Resets the buffer and writes a.* for slot 0 plus one column per later slot below tableTrim.
     * For tables [T as a, R as b] with fields [id, room] and no name match, the result is "SELECT
     * a.* , GROUP_CONCAT(DISTINCT b.room) AS room". The aggregate columns need the GROUP BY that
     * GroupBy adds.
     */
    String SelectConcat(String[] query_string, String a_field_name, String a_id, ArrayList<String> a_field_name_list) {
        query_string[0] = "";
        query_string[0] += "SELECT ";

        for(int i = 0; i < tableTrim; i++) {
            if(i == 0) {
                query_string[0] += "a.*";
            } else {
                // A null list includes every slot; otherwise only slots whose data field is in the
                // list get a column.
                if(a_field_name_list == null || a_field_name_list.contains(tablePrimaryDataFieldList.get(i))) {
                    query_string[0] += " ,";

                    // A slot whose data field equals a_field_name is selected as a plain column,
                    // with no aggregation.
                    if(a_field_name.length() > 0 && tablePrimaryDataFieldList.get(i).equals(a_field_name)) {
                        query_string[0] += " ";
                        query_string[0] += tableNameAliasList.get(i);
                        query_string[0] += ".";
                        query_string[0] += tablePrimaryDataFieldList.get(i);
                        query_string[0] += "";
                        query_string[0] += " AS ";
                        query_string[0] += tablePrimaryDataFieldList.get(i);
                    }
                    else {
                        // The sub-select uses full table names, not aliases, joins on slot 0's
                        // data field in both tables, and is tied to the outer row only by the
                        // literal a_id.
                        if (i < tableFieldSubSelect.size() && tableFieldSubSelect.get(i)) {
                            query_string[0] += " ( SELECT GROUP_CONCAT(";
                            query_string[0] += tableNameList.get(i);
                            query_string[0] += ".";
                            query_string[0] += tablePrimaryDataFieldList.get(i);
                            query_string[0] += ")";
                            query_string[0] += " FROM ";
                            query_string[0] += tableNameList.get(0);
                            query_string[0] += " LEFT OUTER JOIN ";
                            query_string[0] += tableNameList.get(i);
                            query_string[0] += " ON ";
                            query_string[0] += tableNameList.get(0);
                            query_string[0] += ".";
                            query_string[0] += tablePrimaryDataFieldList.get(0);
                            query_string[0] += "=";
                            query_string[0] += tableNameList.get(i);
                            query_string[0] += ".";
                            query_string[0] += tablePrimaryDataFieldList.get(0);
                            query_string[0] += " WHERE ";
                            query_string[0] += tableNameList.get(i);
                            query_string[0] += ".";
                            query_string[0] += tablePrimaryDataFieldList.get(0);
                            query_string[0] += "='";
                            query_string[0] += a_id;
                            query_string[0] += "'";
                        } else {
                            query_string[0] += " GROUP_CONCAT(";
                            query_string[0] += "DISTINCT ";
                            query_string[0] += tableNameAliasList.get(i);
                            query_string[0] += ".";

                            // A slot that reuses the main table concatenates slot 0's data field
                            // through its own alias.
                            if(tableNameList.get(i).equals(tableNameList.get(0))) {
                                query_string[0] += tablePrimaryDataFieldList.get(0);
                            }
                            else {
                                query_string[0] += tablePrimaryDataFieldList.get(i);
                            }
                        }

                        query_string[0] += ")";
                        query_string[0] += " AS ";

                        // tableAlternateNameFieldList needs an entry for every slot below
                        // tableTrim; a non-empty entry renames the output column.
                        if(tableAlternateNameFieldList.get(i).length() > 0) {
                            query_string[0] += tableAlternateNameFieldList.get(i);
                        }
                        else {
                            query_string[0] += tablePrimaryDataFieldList.get(i);
                        }
                    }
                }
            }
        }

        return query_string[0];
    }

    /**
     * Collapses the rows multiplied by outer joins back to one per key. It is required for the
     * GROUP_CONCAT columns and for counting distinct items.
     */
    String GroupBy(String[] query_string) {
        query_string[0] += " ";
        query_string[0] += "GROUP BY ";
        query_string[0] += "a.";
        query_string[0] += tablePrimaryKey;
        query_string[0] += " ";

        return query_string[0];
    }

    String Limit(String[] query_string, int a_limit) {
        query_string[0] += " LIMIT " + a_limit;

        return query_string[0];
    }

    String Offset(String[] query_string, int a_offset) {
        query_string[0] += " OFFSET " + a_offset;

        return query_string[0];
    }

    /**
     * Table name and alias are resolved separately, so a field of a secondary slot on the main
     * table yields the main table name with alias a.
     */
    String From(String a_field_name, String[] query_string) {
        String alias = GetTableAliasFromFieldName(a_field_name);

        query_string[0] += "FROM ";
        query_string[0] += GetTableNameFromFieldName(a_field_name);
        query_string[0] += " ";
        query_string[0] += alias;
        query_string[0] += " ";

        return query_string[0];
    }

    /**
     * Writes no alias; callers append "a " themselves when later clauses use a.
     */
    String FromMain(String[] query_string) {
        query_string[0] += "FROM ";
        query_string[0] += tableNameList.get(0);
        query_string[0] += " ";

        return query_string[0];
    }

    String FromCorrespondingTable(String a_field_name, String[] query_string) {
        query_string[0] += "FROM ";
        query_string[0] += GetTableNameFromFieldName(a_field_name);
        query_string[0] += " ";
        query_string[0] += GetTableAliasFromFieldName(a_field_name);
        query_string[0] += " ";

        return query_string[0];
    }

    /**
     * An empty list returns "" and leaves the buffer unchanged. Otherwise the first field's table
     * becomes the FROM table and the rest are joined onto it.
     */
    String FromSpecifiedTables(ArrayList<String> field_name_list, String[] query_string) {
        if(field_name_list.size() == 0) {
            return "";
        }
        From(field_name_list.get(0), query_string);
        JoinSpecifiedTables(field_name_list, query_string, false);

        return query_string[0];
    }

    String FromSelected(String[] query_string) {
        return FromSelected(query_string, true);
    }

    /**
     * The main table name is looked up as a field name, which falls through to slot 0 unless a
     * data field shares that name. Only the tables that the current selectors refer to are joined,
     * anchored on the key. With a_include_from false, the caller must already have written the
     * FROM.
     */
    String FromSelected(String[] query_string, boolean a_include_from) {
        if (a_include_from) {
            From(tableNameList.get(0), query_string);
        }

        SelectorSet currentSelectorSet = getCurrentSelectorSet();

        ArrayList<String> field_name_list = new ArrayList<>();
        field_name_list.add(tablePrimaryKey);

        if(currentSelectorSet != null) {
            for (int i = 0; i < currentSelectorSet.Num(); i++) {
                field_name_list.add(currentSelectorSet.GetField(i));
            }
        }

        JoinSpecifiedTables(field_name_list, query_string, false);

        return query_string[0];
    }

    String FromAll(String[] query_string) {
        return From(query_string, null);
    }

    /**
     * A null list joins every slot below tableTrim. A given list is copied with slot 0's field put
     * first, so the caller's list is untouched. Joins are forced secondary, so slots on the main
     * table also join under their own alias.
     */
    String From(String[] query_string, ArrayList<String> field_name_list) {
        query_string[0] += " ";
        query_string[0] += "FROM ";
        query_string[0] += tableNameList.get(0);
        query_string[0] += " ";
        query_string[0] += "a ";

        if(field_name_list == null) {
            field_name_list = new ArrayList<>();

            for(int i = 0; i < tableTrim; i++) {
                if(i < tablePrimaryDataFieldList.size()) {
                    field_name_list.add(tablePrimaryDataFieldList.get(i));
                }
            }
        }
        else {
            field_name_list = new ArrayList<>(field_name_list);
            field_name_list.add(0, tablePrimaryDataFieldList.get(0));
        }

        JoinSpecifiedTables(field_name_list, query_string, true);

        return query_string[0];
    }

    /**
     * The first field's alias is the join anchor, and each later field's slot is joined to it with
     * LEFT OUTER JOIN. For an anchor of a and a field in slot c of table R, the text is "LEFT
     * OUTER JOIN R c ON a.key = c.key ". index2 only records whether the anchor was the main
     * table.
     */
    String JoinSpecifiedTables(List<String> a_field_name_list, String[] query_string, boolean a_force_secondary) {
        String table_alias1 = GetTableAliasFromFieldName(a_field_name_list.get(0));
        int index2=0;
        int index1=0;

        // When the first field belongs to the main table, joining starts at the second field.
        if( table_alias1.equals("a") ) {
            index1 = 1;
            index2 = 1;
        }

        HashSet<String> used_table_alias = new HashSet<>();

        for( int i=index1; i<a_field_name_list.size(); i++ ) {
            // Do not create an outer join for any columns that will be sub selected.
            int index = GetTableIndexFromFieldName( a_field_name_list.get(i), a_force_secondary );
            // Sub-selected slots get their values from SelectConcat's correlated query, so a join
            // would only multiply rows.
            if( index< tableFieldSubSelect.size() && tableFieldSubSelect.get(index) ) {
                continue;
            }
            String table_name2 = GetTableNameFromTableIndex( index );
            String table_alias2 = GetTableAliasFromTableIndex( index, a_force_secondary );
            String test_string = "LEFT OUTER JOIN " + table_name2 + " " + table_alias2;

            boolean is_main_table = table_alias2.equals("a");
            // With a main-table anchor, a slot aliased a is joined only when forced. With another
            // anchor, any slot whose alias differs from the anchor is joined.
            boolean table1_required = (index2 != 0) && (!is_main_table || a_force_secondary);
            boolean table2_required = (index2 == 0) && !table_alias1.equals( table_alias2 );
            // The search checks for the exact join text, so a table already joined by FromSelected
            // or an earlier call is not joined twice.
            boolean not_yet_joined = !query_string[0].contains(test_string );
            if( (table1_required || table2_required) && not_yet_joined ) {
                used_table_alias.add(table_alias2);
                query_string[0] += "LEFT OUTER JOIN ";
                query_string[0] += table_name2;
                query_string[0] += " ";
                query_string[0] += table_alias2;
                query_string[0] += " ON ";
                query_string[0] += table_alias1;
                query_string[0] += ".";
                query_string[0] += tablePrimaryKey;
                query_string[0] += " = ";
                query_string[0] += table_alias2;
                query_string[0] += ".";

                // A forced slot on the main table joins on its own data field. For example, slot b
                // of table T with field parentId gives "LEFT OUTER JOIN T b ON a.key = b.parentId
                // ".
                if(a_force_secondary && tableNameList.get(0).equals(table_name2)) {
                    query_string[0] += tablePrimaryDataFieldList.get(index);
                }
                else {
                    query_string[0] += tablePrimaryKey;
                }

                query_string[0] += " ";
            }
        }

        return query_string[0];
    }

    /**
     * tableOrderField must be set; the second field is added only when non-empty.
     */
    String OrderBy(String[] query_string) {
        query_string[0] += " ";
        query_string[0] += "ORDER BY ";
        query_string[0] += GetTableAliasFromFieldName(tableOrderField);
        query_string[0] += ".";
        query_string[0] += tableOrderField;

        if(tableOrderField2 != null && !tableOrderField2.equals("")) {
            query_string[0] += ", ";
            query_string[0] += GetTableAliasFromFieldName(tableOrderField);
            query_string[0] += ".";
            query_string[0] += tableOrderField2;
        }

        return query_string[0];
    }

    String WhereIn(String[] query_string, boolean a_where ){
        return WhereIn(query_string,whereInList,a_where);
    }

    String WhereIn(String[] query_string, List<String> a_id_list, boolean a_where ){
        return WhereIn(query_string,a_id_list,a_where,null);
    }

    String WhereIn(String[] query_string, List<String> a_id_list, boolean a_where, String field_name ) {
        return WhereIn(query_string,a_id_list,a_where,field_name,false);
    }
    /**
     * A non-empty whereInQuery takes precedence over a_id_list. The keyword is WHERE if a_where,
     * OR if a_or, otherwise AND. Each id is single-quoted with embedded quotes doubled, so O'Neil
     * becomes 'O''Neil'. If both lists are empty nothing is written, so a_where true then leaves
     * the query without a WHERE.
     */
    String WhereIn(String[] query_string, List<String> a_id_list, boolean a_where, String field_name, boolean a_or ) {
        if( whereInQuery.length() > 0 ) {
            // The raw-string overload has no OR form, so a_or is dropped on this path.
            return WhereIn(query_string,whereInQuery,a_where,field_name);
        }
        boolean bWhere = false;
        if( a_id_list != null && a_id_list.size() > 0 )
        {
            bWhere = true;

            if( a_where ) {
                query_string[0] += " WHERE ";
            } else if ( a_or ) {
                query_string[0] += " OR ";
            } else {
                query_string[0] += " AND ";
            }
            if( field_name != null ) {
                query_string[0] += GetTableAliasFromFieldName(field_name);
                query_string[0] += ".";
            }
            else {
                query_string[0] += "a.";
            }
            query_string[0] += tablePrimaryKey;
            query_string[0] += " IN (";
            for( int i=0; i<a_id_list.size(); i++ ){
                if( i != 0 ) {
                    query_string[0] += ",";
                }
                query_string[0] += "'" ;
                query_string[0] += a_id_list.get(i).replaceAll("\'", "''");
                query_string[0] += "'" ;
            }
            query_string[0] += ") ";
        }

        // The additional list follows with AND when the first list was written; otherwise it takes
        // the keyword the first list would have used.
        if( addWhereInList.size() > 0 ) {
            if( bWhere )  {
                query_string[0] += " AND ";
            }
            else if( a_where ) {
                query_string[0] += " WHERE ";
            }
            else if ( a_or ) {
                query_string[0] += " OR ";
            }
            else {
                query_string[0] += " AND ";
            }
            if( field_name != null ) {
                query_string[0] += GetTableAliasFromFieldName(field_name);
                query_string[0] += ".";
            }
            else {
                query_string[0] += "a.";
            }
            query_string[0] += tablePrimaryKey;
            query_string[0] += " IN (";
            for( int i=0; i<addWhereInList.size(); i++ ) {
                if( i != 0 ) {
                    query_string[0] += ",";
                }
                query_string[0] += "'" ;
                query_string[0] += addWhereInList.get(i).replaceAll("\'", "''");

                query_string[0] += "'" ;
            }
            query_string[0] += ") ";
        }

        return query_string[0];
    }

    /**
     * The raw list text is inserted unchanged, so it must already be a quoted, comma-separated SQL
     * list; addWhereInList is appended as in the list form.
     */
    String WhereIn(String[] query_string, String a_list_string, boolean a_where, String field_name ) {
        boolean bWhere = false;
        if( a_list_string.length() > 0 )
        {
            bWhere = true;

            if( a_where ) {
                query_string[0] += " WHERE ";
            } else {
                query_string[0] += " AND ";
            }
            if( field_name != null ) {
                query_string[0] += GetTableAliasFromFieldName(field_name);
                query_string[0] += ".";
            }
            else {
                query_string[0] += "a.";
            }
            query_string[0] += tablePrimaryKey;
            query_string[0] += " IN (";
            query_string[0] += a_list_string;
            query_string[0] += ") " ;
        }

        if( addWhereInList.size() > 0 ) {
            if( bWhere )  {
                query_string[0] += " AND ";
            }
            else if( a_where ) {
                query_string[0] += " WHERE ";
            }
            else {
                query_string[0] += " AND ";
            }
            if( field_name != null ) {
                query_string[0] += GetTableAliasFromFieldName(field_name);
                query_string[0] += ".";
            }
            else {
                query_string[0] += "a.";
            }
            query_string[0] += tablePrimaryKey;
            query_string[0] += " IN (";
            for( int i=0; i<addWhereInList.size(); i++ ) {
                if( i != 0 ) {
                    query_string[0] += ",";
                }
                query_string[0] += "'" ;
                query_string[0] += addWhereInList.get(i).replaceAll("\'", "''");

                query_string[0] += "'" ;
            }
            query_string[0] += ") ";
        }

        return query_string[0];
    }

    /**
     * Writes no leading keyword, so the caller supplies WHERE, AND or OR. An empty list writes
     * nothing.
     */
    String InSpecifiedField(String[] query, ArrayList<String> a_id_list, String a_field_name) {
		if( a_id_list.size() > 0 ) {
            query[0] += a_field_name;
            query[0] += " IN (";
            for (int i = 0; i < a_id_list.size(); i++) {
                if (i != 0) {
                    query[0] += ",";
                }
                query[0] += "'";
                query[0] += a_id_list.get(i).replaceAll("\'", "''");
                query[0] += "'";
            }
            query[0] += ") ";
        }
        return query[0];
    }

    /**
     * An empty list writes nothing; addWhereInList is not applied here.
     */
    String WhereNotIn(String query[], List<String> a_id_list, boolean a_where, String field_name ) {

        if( a_id_list.size() > 0 )
        {
            if( a_where ) {
                query[0] += " WHERE ";
            } else {
                query[0] += " AND ";
            }
            if( field_name != null ) {
                query[0] += GetTableAliasFromFieldName(field_name);
                query[0] += ".";
            }
            else {
                query[0] += "a.";
            }
            query[0] += tablePrimaryKey;
            query[0] += " NOT IN (";
            for( int i=0; i<a_id_list.size(); i++ ) {
                if( i != 0 ) {
                    query[0] += ",";
                }
                query[0] += "'" ;
                query[0] += a_id_list.get(i).replaceAll("\'", "''");
                query[0] += "'" ;
            }
            query[0] += ") " ;
        }

        return query[0];
    }

    /**
     * Builds one AND-joined WHERE from three kinds of group. Word groups match any field at a
     * token start and are joined by OR or AND per a_or_logic. Each phrase group matches any field
     * at a token start. Each exclude group requires every field to lack the term. Word cat on
     * a.title becomes a.title LIKE 'cat%' OR a.title LIKE '% cat%' OR a.title LIKE '%' || x'0a' ||
     * 'cat%'. o_filters receives the group count, so callers know whether WHERE was written.
     */
    String WhereSearchFindExclude( List<String> a_word_list, List<String> a_phrase_list, List<String> a_exclude_list, List<String> a_field_name_list, boolean a_or_logic, Integer[] o_filters, String[] query_string) {
        ArrayList<String> filter_list = new ArrayList<>();

        // Build phrases
        String filters = "";

        // Filters
        for(int i = 0; i < a_word_list.size(); i++) {
            if(i == 0) {
                filters += " (";
            }

            for(int j = 0; j < a_field_name_list.size(); j++) {
                if(j == 0) {
                    filters += " (";
                }

                filters += " (";
                filters += GetTableAliasFromFieldName(a_field_name_list.get(j));
                filters += ".";
                filters += a_field_name_list.get(j);
                filters += " LIKE '";
                filters += a_word_list.get(i);
                filters += "%'";

                for(int k = 0; k < precedingSearchChar.size(); k++) {
                    filters += " OR ";
                    filters += GetTableAliasFromFieldName(a_field_name_list.get(j));
                    filters += ".";
                    filters += a_field_name_list.get(j);
                    // A newline is written as the SQLite blob literal x'0a' joined with ||, so no
                    // raw newline goes into the SQL text.
                    if(precedingSearchChar.get(k).equals("\n")) {
                        filters += " LIKE '%' || x'0a' || '";
                    } else {
                        filters += " LIKE '%";
                        filters += precedingSearchChar.get(k);
                    }
                    filters += a_word_list.get(i);
                    filters += "%'";
                }
                filters += ") ";

                if(j < a_field_name_list.size() - 1) {
                    filters += " OR ";
                }
                else if(j == a_field_name_list.size() - 1) {
                    filters += ") ";
                }
            }

            if(i == a_word_list.size() - 1) {
                filters += ") ";
            } else if(a_or_logic) {
                filters += " OR ";
            } else {
                filters += " AND ";
            }
        }
        // The string is empty only when there are no words, so no group is added for an empty word
        // list.
        if(filters.length() > 0) {
            filter_list.add(filters);
        }

        // Phrase match
        for(int i = 0; i < a_phrase_list.size(); i++) {
            // Phrase groups use fixed positions (after a newline, after a space, or at the field
            // start) rather than precedingSearchChar.
            String phrases = " (";

            for(int j = 0; j < a_field_name_list.size(); j++) {
                phrases += GetTableAliasFromFieldName(a_field_name_list.get(j));
                phrases += ".";
                phrases += a_field_name_list.get(j);
                phrases += " LIKE '%' || x'0a' || '";
                phrases += a_phrase_list.get(i);
                phrases += "%'";

                phrases += " OR ";
                phrases += GetTableAliasFromFieldName(a_field_name_list.get(j));
                phrases += ".";
                phrases += a_field_name_list.get(j);
                phrases += " LIKE '% ";
                phrases += a_phrase_list.get(i);
                phrases += "%'";

                phrases += " OR ";
                phrases += GetTableAliasFromFieldName(a_field_name_list.get(j));
                phrases += ".";
                phrases += a_field_name_list.get(j);
                phrases += " LIKE '";
                phrases += a_phrase_list.get(i);
                phrases += "%' ";


                if(j < a_field_name_list.size() - 1) {
                    phrases += " OR ";
                } else {
                    phrases += ") ";
                }
            }

            filter_list.add(phrases);
        }

        // Excluded phrase match
        for ( int i = 0; i < a_exclude_list.size(); i++) {
            // Exclusion needs every field to lack the term, so the fields are joined with AND.
            String exclude = " (";

            for(int j = 0; j < a_field_name_list.size(); j++) {
                exclude += GetTableAliasFromFieldName(a_field_name_list.get(j));
                exclude += ".";
                exclude += a_field_name_list.get(j);
                exclude += " NOT LIKE '%";
                exclude += a_exclude_list.get(i);
                exclude += "%' ";

                if(j < a_field_name_list.size() - 1) {
                    exclude += " AND ";
                } else {
                    exclude += ") ";
                }
            }

            filter_list.add(exclude);
        }

        if(filter_list.size() > 0) {
            query_string[0] += "WHERE ";
            for(int i = 0; i < filter_list.size(); i++) {
                query_string[0] += filter_list.get(i);

                if(i < filter_list.size() - 1) {
                    query_string[0] += " AND ";
                }
            }
        }

        o_filters[0] = filter_list.size();

        return query_string[0];
    }

    /**
     * The arrays are parallel, and a row matches if any field contains its paired value. WHERE is
     * written even when the arrays are empty.
     */
    String WhereSearch(String[] a_field_name_list, String[] a_value_list, String[] query) {
        query[0] += "WHERE ";

        for(int i = 0; i < a_field_name_list.length; i++) {
            query[0] += GetTableAliasFromFieldName(a_field_name_list[i]);
            query[0] += ".";
            query[0] += a_field_name_list[i];
            query[0] += " LIKE '%";
            query[0] += a_value_list[i];
            query[0] += "%'";

            if(i < a_field_name_list.length - 1) {
                query[0] += " OR ";
            }
        }

        return query[0];
    }

    /**
     * Selects the half-open range start >= startValue and end < endValue on main-table columns,
     * compared as quoted literals.
     */
    String WhereTimeBetween(String a_start_field, String a_start_value, String a_end_field, String a_end_value, String[] query) {
        query[0] += "WHERE a.";
        query[0] += a_start_field;
        query[0] += " >= '";
        query[0] += a_start_value;
        query[0] += "' AND a.";
        query[0] += a_end_field;
        query[0] += " < '";
        query[0] += a_end_value;
        query[0] += "' ";

        return query[0];
    }

    /**
     * Matches rows whose own interval contains val: start <= val and end > val.
     */
    String WhereInTime(String a_start_field, String a_end_field, String val, String[] query) {
        query[0] += "WHERE a.";
        query[0] += a_start_field;
        query[0] += " <= '";
        query[0] += val;
        query[0] += "' AND a.";
        query[0] += a_end_field;
        query[0] += " > '";
        query[0] += val;
        query[0] += "' ";

        return query[0];
    }

    /**
     * An overlap test: a row matches when it starts before the window ends and ends after the
     * window starts. A row 10 to 12 overlaps window 11 to 13; a row 8 to 11 does not, because 11 >
     * 11 is false, so touching intervals do not count.
     */
    String WhereTimeConcurrent(String a_start_field, String a_start_value, String a_end_field, String a_end_value, String[] query) {
        query[0] += "WHERE a.";
        query[0] += a_start_field;
        query[0] += " < '";
        query[0] += a_end_value;
        query[0] += "' AND a.";
        query[0] += a_end_field;
        query[0] += " > '";
        query[0] += a_start_value;
        query[0] += "' ";

        return query[0];
    }

    String WhereId(String a_id, String[] query) {
        query[0] += "WHERE  ";
        query[0] += "a.";
        query[0] += tablePrimaryKey;

        // An id containing a single quote is wrapped in double quotes instead, so the quote need
        // not be doubled.
        if(a_id.contains("'")) {
            query[0] += " =\"";
            query[0] += a_id;
            query[0] += "\" ";
        }
        else {
            query[0] += " ='";
            query[0] += a_id;            
            query[0] += "' ";
        }

        return query[0];
    }

    String WhereId(String a_field_name, String a_id, String[] query) {
        String alias = GetTableAliasFromFieldName(a_field_name);

        query[0] += "WHERE ";
        query[0] += alias;
        query[0] += ".";
        query[0] += a_field_name;
        query[0] += " ='";
        query[0] += a_id;
        query[0] += "' ";

        return query[0];
    }

    /**
     * The id list is inserted verbatim and must already be a quoted SQL list.
     */
    String WhereIds(String a_field_name, String a_id_list_string, String[] query) {
        String alias = GetTableAliasFromFieldName(a_field_name);

        query[0] += "WHERE ";
        query[0] += alias;
        query[0] += ".";
        query[0] += a_field_name;
        query[0] += " IN (";
        query[0] += a_id_list_string;
        query[0] += ") ";

        return query[0];
    }

    boolean WhereSelectors(String[] query, boolean where) {
        return WhereSelectors(query, where, null);
    }

    boolean WhereSelectors(String[] query, boolean where, ArrayList<String> limit_table_list) {
        return WhereSelectors(query, where, limit_table_list, false);
    }

    /**
     * Writes one condition per selected selector field: all fields, or only those the set matches
     * against limit_table_list. Conditions are joined by AND, or OR when is_inclusive. With
     * is_where false the conditions follow whatever the caller wrote last, usually " AND ".
     */
    boolean WhereSelectors(String[] query, boolean is_where, ArrayList<String> limit_table_list, boolean is_inclusive) {
        SelectorSet currentSelectorSet = getCurrentSelectorSet();
        
        ArrayList<String> match_list = new ArrayList<>();

        if(limit_table_list != null) {
            currentSelectorSet.SetMatchingFieldList(limit_table_list, match_list);
        } else {
            currentSelectorSet.SetSelectorFieldList(match_list);
        }

        // Set up default assumption that contents will be added (match_list.size() > 0)
        boolean contents = (match_list.size() > 0);

        // Returns true only when WHERE was written. With is_where false it returns false even when
        // conditions were appended, and with no fields nothing at all is written.
        if(contents && is_where) {
            query[0] += "WHERE ";
        } else {
            contents = false;
        }

        for(int i = 0; i < match_list.size(); i++) {
            // Fetch a Wrapper If One Exists
            String wrapper = currentSelectorSet.GetWrapper(match_list.get(i));

            String name = match_list.get(i);
            String value = currentSelectorSet.GetValue(match_list.get(i));

            // Don't make null assumptions, default to blank
            if(value == null) {
                value = "";
            }

            // See if value is actually a single or multi urn...
            ArrayList<String> sub_values = new ArrayList<>();
            // A value that yields sub-values becomes one comparison per sub-value, OR-ed and
            // parenthesised when there are several; with none, the whole value is compared once.
            EPUtility.ParseURNSubValue(value, sub_values);

            // If no subvalues are returned
            if(sub_values.size() == 0) {
                // Add wrapper if available
                if(!wrapper.equals("")) {
                    query[0] += wrapper;
                    query[0] += "(";
                }

                query[0] += GetTableAliasFromFieldName(name);
                query[0] += ".";
                query[0] += name;

                if(!wrapper.equals("")) {
                    query[0] += ")";
                }

                BuildEqOrRange(name, value, query);
            } else {
                if(sub_values.size() > 1) {
                    query[0] += "( ";
                }

                for(int j = 0; j < sub_values.size(); j++) {
                    // Add wrapper if available
                    if(!wrapper.equals("")) {
                        query[0] += wrapper;
                        query[0] += "(";
                    }

                    query[0] += GetTableAliasFromFieldName(name);
                    query[0] += ".";
                    query[0] += name;

                    if(!wrapper.equals("")) {
                        query[0] += ")";
                    }

                    String sub_value = sub_values.get(j);

                    BuildEqOrRange(name, sub_value, query);

                    if(j < sub_values.size() - 1) {
                        query[0] += " OR ";
                    }
                }

                if(sub_values.size() > 1) {
                    query[0] += ") ";
                }
            }

            if(i != match_list.size() - 1) {
                if(is_inclusive) {
                    query[0] += " OR ";
                } else {
                    query[0] += " AND ";
                }
            }
        }

        return contents;
    }

    public ArrayList<String> GetIdListBlankLast(String a_field, String a_null_field, String a_secondary_name ){
        String query = BuildIdListQueryBlankLast(a_field, a_null_field, a_secondary_name);
        ArrayList<String> item_list = new ArrayList<String>();

        epDatabase.GetList(query, item_list, true);

        return item_list;
    }

    public ArrayList<String> GetUpperIdList(String a_field){
        String query = BuildUpperIdListQuery(a_field);
        ArrayList<String> item_list = new ArrayList<String>();

        epDatabase.GetList(query, item_list);

        return item_list;
    }

    /**
     * out_list is cleared first; the result is GetList's completion flag.
     */
    public boolean GetIdList(String a_field, ArrayList<String> out_list){
        boolean complete = true;

        String query = BuildIdListQuery(a_field);
        out_list.clear();

        complete = epDatabase.GetList(query, out_list);

        return complete;
    }

    public boolean GetIdListCollateUnicode(String a_field, String aSecondaryField, List<String> out_list){
        boolean complete = true;

        out_list.clear();
        String query = BuildIdListQueryCollateUnicode(a_field, aSecondaryField);
        complete = epDatabase.GetList(query, out_list);

        return complete;
    }

    /**
     * The count query text is the cache key, so a repeated call returns queryCount without reading
     * the database, and row changes show only once the query text changes.
     */
    public int GetNumItems() {
        String query = BuildCountQuery();

        if(query.equals(lastCountQuery)) {
            return queryCount;
        }
        LogUtil.sql(TAG, "GetNumCourses Query: " + query);

        lastCountQuery = query;

        queryCount = epDatabase.GetNumItems(query);
        
        return queryCount;
    }

    public int GetNumItemsFromIdPrimaryTable(String a_field_name, String a_value) {
        String query = BuildCountQueryForFieldValueFromPrimaryTable(a_field_name, a_value);

        int count = epDatabase.GetNumItems(query);

        return count;
    }

    public int GetListFromIds(String a_id_list_string, ArrayList<TableData> out_list, boolean a_use_selectors) {
        String query = BuildQueryForFieldValues(tablePrimaryKey, a_id_list_string, a_use_selectors);

        int found = epDatabase.GetItemList(query, tableOrderField, 0, out_list.size(), out_list);

        return found;
    }

    /**
     * A CASE keeps the order of the comma-separated ids. For "7,3,9" the query adds ORDER BY CASE
     * a.key WHEN 7 THEN 0 WHEN 3 THEN 1 WHEN 9 THEN 2 END, so row 7 comes first. Each id is placed
     * as split, with any quotes it carries. An empty id string falls back to key order.
     */
    public int GetListFromOrderedIds(String a_id_list_string, ArrayList<TableData> out_list, boolean a_use_selectors) {
        String query = BuildQueryForFieldValues(tablePrimaryKey, a_id_list_string, a_use_selectors);
        if( a_id_list_string.length() > 0 ) {
            query += " ORDER BY CASE a.";
            query += tablePrimaryKey;
            if( a_id_list_string.length() > 0 ) {
                String[] sub_values = a_id_list_string.split(",");
                for(int i = 0; i < sub_values.length; i++) {
                    query += " WHEN ";
                    query += sub_values[i];
                    query += " THEN ";
                    query += i;
                }
                query += " END";
            }
        }
        else {
            query += " ORDER BY a.";
            query += tablePrimaryKey;
        }

        int found = epDatabase.GetItemList(query, "", 0, out_list.size(), out_list);

        return found;
    }

    public int GetItemFromId(int start_index, int num_items, String a_field_name, String a_primary_value, ArrayList<TableData> out_list, String sort, String unique, String selector ) {
        String query = BuildQueryForFieldValue(a_field_name, a_primary_value);

        int count = epDatabase.GetItemList(query, sort, unique, selector, 0, num_items, out_list);

        return count;
    }
    public int GetItemFromId(int start_index, int num_items, String a_field_name, String a_primary_value, ArrayList<TableData> out_list) {
        String query = BuildQueryForFieldValue(a_field_name, a_primary_value);

        int count = epDatabase.GetItemList(query, tableOrderField, 0, num_items, out_list);

        return count;
    }

    /**
     * Looks up one row by key, selecting all slots with GROUP_CONCAT columns.
     */
    public boolean GetItemFromId(String a_id, TableData out_data){
        String query = BuildQueryForFieldValue(tablePrimaryKey, a_id);

        boolean found = epDatabase.GetItem(query, tableOrderField, 0, out_data);

        return found;
    }

    /**
     * Returns the keys of rows passing the selectors and id filters, one per key, optionally
     * ordered by a main-table column. Selector tables are joined by FromSelected.
     */
    public String BuildIdListQuery(String a_field) {
        String[] query = new String[1];

        query[0] = "SELECT a.";
        query[0] += tablePrimaryKey;
        query[0] += " ";

        FromSelected(query);

        if( !SelectorsEmpty() ) {
            // With selectors present, WhereSelectors writes the WHERE and the id filter follows
            // with AND; otherwise the id filter opens the WHERE itself.
            WhereSelectors(query,true);
            WhereIn(query,false);
        }
        else {
            WhereIn( query, true );
        }

        GroupBy(query);

        if(( a_field != null) && !a_field.isEmpty()) {
            query[0] += " ORDER BY a.";
            query[0] += a_field;
            query[0] += " ";
        }

        return query[0];
    }

    String BuildIdListQuery(String a_field, String a_first_secondary, String a_second_secondary) {
        String[] query = new String[1];

        query[0] = "SELECT a.";
        query[0] += tablePrimaryKey;
        query[0] += " ";

        FromSelected(query);

        if( !SelectorsEmpty() ) {
            WhereSelectors(query,true);
            WhereIn(query,false);
        }
        else {
            WhereIn( query, true );
        }

        GroupBy(query);

        query[0] += " ORDER BY a.";
        query[0] += a_field;
        query[0] += ", a.";
        query[0] += a_first_secondary;
        query[0] += ", a.";
        query[0] += a_second_secondary;

        return query[0];
    }

    /**
     * Sorts by a_field, then puts rows whose a_null_field is '' after the others, then by
     * a_null_field and a_secondary. For values "", "B", "A" under one a_field, the order is A, B,
     * "". NULL is not caught by = '' and stays in the first group, where SQLite sorts it before
     * other values.
     */
    String BuildIdListQueryBlankLast(String a_field, String a_null_field, String a_secondary ) {
        String[] query = new String[1];

        query[0] = "SELECT a.";
        query[0] += tablePrimaryKey;
        query[0] += " ";

        FromSelected(query);

        if( !SelectorsEmpty() ) {
            WhereSelectors(query,true);
            WhereIn(query,false);
        }
        else {
            WhereIn( query, true );
        }

        GroupBy(query);

        query[0] += " ORDER BY a.";
        query[0] += a_field;
        // Append a minimal CASE statement that places empty strings at end of list
        query[0] += ", CASE WHEN a.";
        query[0] += a_null_field;
        query[0] += " = '' THEN 1 ELSE 0 END";
        // Continue with a_null_field and secondary
        query[0] += ", a.";
        query[0] += a_null_field;
        query[0] += ", a.";
        query[0] += a_secondary;

        return query[0];
    }

    /**
     * Orders case-insensitively through UPPER; SQLite's built-in UPPER folds ASCII letters only.
     */
    public String BuildIdListQueryCollateUnicode(String a_field, String aSecondaryField) {
        String[] query = new String[1];

        query[0] = "SELECT a.";
        query[0] += tablePrimaryKey;
        query[0] += " ";

        FromSelected(query);

        if( !SelectorsEmpty() ) {
            WhereSelectors(query,true);
            WhereIn(query,false);
        }
        else {
            WhereIn( query, true );
        }

        GroupBy(query);

        query[0] += " ORDER BY UPPER(a.";
        query[0] += a_field;
        query[0] += "), UPPER(a.";
        query[0] += aSecondaryField;
        query[0] += ")";

        return query[0];
    }

    String BuildUpperIdListQuery(String a_field) {
        String[] query = new String[1];

        query[0] = "SELECT a.";
        query[0] += tablePrimaryKey;
        query[0] += " ";

        FromSelected(query);

        if( !SelectorsEmpty() ) {
            WhereSelectors(query,true);
            WhereIn(query, false);
        }
        else {
            WhereIn( query, true );
        }

        GroupBy(query);

        query[0] += " ORDER BY UPPER(a.";
        query[0] += a_field;
        query[0] += ") ";

        return query[0];
    }

    /**
     * Only the main table is in FROM, so a_field_name must resolve to alias a. Joins, selectors
     * and id filters play no part.
     */
    String BuildCountQueryForFieldValueFromPrimaryTable(String a_field_name, String a_value) {
        String[] query = {""};

        SelectCount(query);
        FromMain(query);
        query[0] += " a ";
        WhereId(a_field_name, a_value, query);
        // ignore selectors...
        return query[0];
    }

    /**
     * Counts joined rows without GROUP BY, so outer joins that match several rows raise the count
     * above the number of items.
     */
    String BuildCountQueryForFieldValue(String a_field_name, String a_value) {
        String[] query = {""};

        SelectCount(query);
        FromAll(query);
        WhereId(a_field_name, a_value, query);

        if( !SelectorsEmpty() ) {
            query[0] += " AND ";
            WhereSelectors(query,false);
        }
        return query[0];
    }

    /**
     * Wraps the key query in SELECT COUNT(*) FROM (...) AS cnt so each key is counted once. With
     * no selectors and no ids, the text is "SELECT COUNT(*)  FROM (SELECT a.key FROM T a ) AS cnt
     * ".
     */
    String BuildCountQuery() {
        countQuery[0] = "";
        SelectCount(countQuery);

        countQuery[0] += " FROM (";

        countQuery[0] += "SELECT a.";
        countQuery[0] += tablePrimaryKey;
        countQuery[0] += " ";

        if( SelectorsNotSet()) {
            FromMain(countQuery);
            countQuery[0] += "a ";
            WhereIn( countQuery, true );
        } else {
            FromSelected(countQuery);
            WhereSelectors(countQuery,true);
            WhereIn( countQuery, false );
            GroupBy(countQuery);
        }
        countQuery[0] += ") AS cnt ";

        return countQuery[0];
    }

    /**
     * Counts rows overlapping the window. With selectors, their tables are joined without GROUP
     * BY, so joined rows are counted.
     */
    String BuildConcurrentTimeCountQuery(String a_fllStartDate, String a_fllStartDateKey, String a_fllEndDate,
                                         String a_fllEndDateKey) {
        countQuery[0] = "";
        SelectCount(countQuery);

        if( SelectorsEmpty() ) {
            FromMain(countQuery);
            countQuery[0] += "a ";
            WhereTimeConcurrent (a_fllStartDate, a_fllStartDateKey, a_fllEndDate, a_fllEndDateKey, countQuery);
        } else {
            FromSelected(countQuery);
            WhereTimeConcurrent( a_fllStartDate, a_fllStartDateKey, a_fllEndDate, a_fllEndDateKey, countQuery );
            countQuery[0] += " AND ";
            WhereSelectors(countQuery,false);
        }

        LogUtil.sql("EPTable", "BuildConcurrentTimeCountQuery: " + countQuery[0]);

        return countQuery[0];
    }

    /**
     * Selects only main-table columns for one key, with no joins.
     */
    String BuildQueryForIdMainOnly(String a_id) {
        idQuery[0] = "";
        idQuery[0] += "SELECT * ";
        idQuery[0] += "FROM ";
        idQuery[0] += tableNameList.get(0);
        idQuery[0] += " a ";

        WhereId(a_id, idQuery);

        LogUtil.sql("EPTable", "BuildQueryForIdMainOnly(" + a_id +") " + idQuery[0]);

        return idQuery[0];
    }

    /**
     * The id fills the correlated sub-select filters in SelectConcat and is also passed as its
     * field-name argument.
     */
    String BuildQueryForId(String a_id) {
        idQuery[0] = "";
        SelectAllConcat(idQuery, a_id, a_id);
        FromAll(idQuery);
        WhereId(a_id, idQuery);

        return idQuery[0];
    }

    /**
     * Only the listed slots get columns and joins; GetTableData checks the list against
     * tablePrimaryDataFieldList first.
     */
    String BuildQueryForId(String a_id, ArrayList<String> a_field_join_list) {
        idQuery[0] = "";
        SelectConcat(idQuery, a_id, a_id, a_field_join_list);
        From(idQuery, a_field_join_list);
        WhereId(a_id, idQuery);

        return idQuery[0];
    }

    /**
     * The buffer is restarted by SelectConcat. Selectors are added with AND only when the set is
     * non-empty, and GROUP BY always ends the query.
     */
    String BuildQueryForFieldValue(String a_field_name, String a_value, boolean a_use_selectors) {
        LogUtil.sql("EPTable", "BuildQueryForFieldValue(" + a_field_name + "," + a_value + ")");

        SelectAll(idQuery, a_field_name);

        FromAll(idQuery);

        WhereId(a_field_name, a_value, idQuery);

        if(a_use_selectors) {
            if( !SelectorsEmpty() ) {
                idQuery[0] += " AND ";
                WhereSelectors(idQuery, false);
            }
        }
        GroupBy(idQuery);

        return idQuery[0];
    }

    String BuildQueryForFieldValue(String a_field_name, String a_value ) {
        return BuildQueryForFieldValue(a_field_name, a_value, false);
    }

    /**
     * a_field_values goes verbatim into IN (...), e.g. '1','2', so callers must quote the values.
     */
    String BuildQueryForFieldValues(String a_field_name, String a_field_values, boolean a_use_selectors) {
        LogUtil.sql("NorbeRaTable", "BuildQueryForFieldValue(" + a_field_name + "," + a_field_values + ")");

        SelectAll(idQuery, a_field_name);

        FromAll(idQuery);

        WhereIds(a_field_name, a_field_values, idQuery);

        if(a_use_selectors) {
            if (!SelectorsEmpty()) {
                idQuery[0] += " AND ";
                WhereSelectors(idQuery, false);
            }
        }
        GroupBy(idQuery);

        return idQuery[0];
    }

    /**
     * Lists distinct values from the field's own table, with no selectors, joins or id filters.
     */
    String BuildDistinctFieldQuery(String a_field_name, String a_group) {
        selectorQuery[0] = "";
        SelectDistinctFieldFromTable(a_field_name, selectorQuery, a_group);
        FromCorrespondingTable(a_field_name, selectorQuery);

        return selectorQuery[0];
    }

    /**
     * SelectDistinctFieldFromTable restarts the buffer, and the ORDER BY uses the bare field name
     * with NOCASE collation.
     */
    String BuildDistinctFieldQueryAsc(String a_field_name, String a_group) {
        SelectDistinctFieldFromTable(a_field_name, selectorQuery, a_group);
        FromCorrespondingTable(a_field_name, selectorQuery);

        // Sort the list asc
        selectorQuery[0] += " ORDER BY " + a_field_name + " COLLATE NOCASE ASC";
        return selectorQuery[0];
    }

    /**
     * Appends the comparison after the caller has written the column. "10##-##20" becomes >= "10"
     * AND alias.name < "20". A split that does not give exactly two parts falls back to equality,
     * so "10##-##" is compared to that literal text.
     */
    void BuildEqOrRange(String a_name, String a_value, String[] query) {
        boolean is_range = false;

        String[] range_value = null;

        // A value of the form "low##-##high" becomes a range
        if(a_value.contains("##-##")) {
            range_value = a_value.split("##-##");
            if(range_value.length == 2) {
                is_range = true;
            }
        }

        if(is_range) {
            query[0] += " >= \"";
            query[0] += range_value[0];
            query[0] += "\" AND ";
            query[0] += GetTableAliasFromFieldName(a_name);
            query[0] += ".";
            query[0] += a_name;
            query[0] += " < \"";
            query[0] += range_value[1];
        }
        else {
            query[0] += " = \"";
            // Escape "
            a_value = a_value.replace("\"", "\"\"");
            query[0] += a_value;
        }

        query[0] += "\" ";
    }

    /**
     * When the selectors, the limit list and the field all map to the main table, only that table
     * is read with no joins. Otherwise all slots, or the listed ones, are joined. Distinct on the
     * short path and Count restart the buffer; Primary and the joined Distinct append to it.
     */
    String SelectorQuery(String query[], String a_name, String a_group, ArrayList<String> a_limit_table_list, EPTable_SelectType_e a_select_type, boolean bUseSelectors) {
        if(SelectorsOfPrimaryTableOnly() && FieldsOfPrimaryTableOnly(a_limit_table_list) && FieldOfPrimaryTableOnly(a_name)) {
            if(a_select_type == EPTable_SelectType_e.EPTable_SelectType_Distinct) {
                SelectDistinctFieldFromTable(a_name, query, a_group);
            }
            else if(a_select_type == EPTable_SelectType_e.EPTable_SelectType_Count) {
                SelectCount(query);
            }
            else if(a_select_type == EPTable_SelectType_e.EPTable_SelectType_Primary) {
                query[0] += "SELECT ";
                query[0] += GetTableAliasFromFieldName(a_name);
                query[0] += ".";
                query[0] += tablePrimaryKey;
                query[0] += " ";
            }

            FromCorrespondingTable(a_name, query);
            if(bUseSelectors) {
                WhereSelectors(query,true);
                // On the short path WhereSelectors wrote a WHERE only when the set had fields, so
                // the id filter's keyword follows the same test.
                if (!SelectorsEmpty()) {
                    WhereIn(query,whereInList,false,a_name);
                }
                else  {
                    WhereIn(query,whereInList,true,a_name);
                }
            }

        } else {
            if(a_select_type == EPTable_SelectType_e.EPTable_SelectType_Distinct) {
                SelectDistinctField(a_name, query, a_group);
            }
            else if(a_select_type == EPTable_SelectType_e.EPTable_SelectType_Count) {
                SelectCount(query);
            }
            else if(a_select_type == EPTable_SelectType_e.EPTable_SelectType_Primary) {
                query[0] += "SELECT ";
                query[0] += GetTableAliasFromFieldName(a_name);
                query[0] += ".";
                query[0] += tablePrimaryKey;
                query[0] += " ";
            }

            if(a_limit_table_list == null) {
                FromAll(query);
            } else {
                FromSpecifiedTables(a_limit_table_list, query);
            }
            if( bUseSelectors ) {
                WhereSelectors(query, true, a_limit_table_list);
                // On the joined path, WHERE is detected by searching the text, because a limit
                // list may leave WhereSelectors with no fields to write.
                WhereIn(query,whereInList,!query[0].contains( "WHERE" ),a_name);
            }
        }

        return query[0];
    }

    String BuildSelectorQuery(String a_field_name, ArrayList<String> a_field_name_list, boolean a_use_selectors ) {
        return BuildSelectorQuery(a_field_name, "", a_field_name_list, null, a_use_selectors);
    }

    /**
     * Grouping by UPPER collapses values differing only in case, so Room and ROOM come back as one
     * row. A non-empty orderField adds an ORDER BY.
     */
    String BuildSelectorQuery(String selectorField, final String group, ArrayList<String> a_field_name_list, final String orderField, boolean a_use_selectors) {
        selectorQuery[0] = "";

        SelectorQuery(selectorQuery, selectorField, group, a_field_name_list, EPTable_SelectType_e.EPTable_SelectType_Distinct, a_use_selectors);

        selectorQuery[0] += " GROUP BY UPPER(";
        selectorQuery[0] += GetTableAliasFromFieldName(selectorField);
        selectorQuery[0] += ".";
        selectorQuery[0] += selectorField;
        selectorQuery[0] += ")";

        if (orderField != null && orderField.length() > 0) {
            selectorQuery[0] += " ORDER BY "+GetTableAliasFromFieldName(orderField) +"."+orderField;
        }

        return selectorQuery[0];
    }

    /**
     * Full joined rows filtered only by the current selectors, one per key.
     */
    String BuildListQuery() {
        listQuery[0] = "";

        SelectAll(listQuery, "");
        FromAll(listQuery);
        WhereSelectors(listQuery,true);
        GroupBy(listQuery);

        return listQuery[0];
    }

    /**
     * Returns keys where any field equals any value, every pair OR-ed. Fields [f, g] and values
     * [x, y] give f='x' OR f='y' OR g='x' OR g='y'. Selectors only add joins here, not conditions.
     * LIMIT and OFFSET are written only when positive.
     */
    String BuildExactTableSearchQuery(ArrayList<String> field_name_list, ArrayList<String> value_list, int limit, int offset) {
        searchQuery[0] = "SELECT a.";
        searchQuery[0] += tablePrimaryKey;
        searchQuery[0] += " ";

        FromSelected(searchQuery);

        {
            ArrayList<String> primary_list = new ArrayList<>();
            primary_list.add(tablePrimaryKey);

            for (int j = 0; j < field_name_list.size(); j++) {
                primary_list.add(field_name_list.get(j));
            }

            JoinSpecifiedTables( primary_list, searchQuery, false );
        }

        searchQuery[0] += " WHERE ";
        for(int i = 0; i < field_name_list.size(); i++) {
            for(int j = 0; j < value_list.size(); j++) {
                searchQuery[0] += GetTableAliasFromFieldName(field_name_list.get(i));
                searchQuery[0] += ".";

                searchQuery[0] += field_name_list.get(i);

                 searchQuery[0] += " = '";

                 searchQuery[0] += value_list.get(j);
                 searchQuery[0] += "' ";

                 if(j < value_list.size() - 1 || i < field_name_list.size() - 1) {
                     searchQuery[0] += " OR ";
                 }
            }
        }

        GroupBy(searchQuery);

        OrderBy(searchQuery);

        if(limit > 0) {
            Limit(searchQuery, limit);
        }
        if(offset > 0) {
            Offset(searchQuery, offset);
        }

        return searchQuery[0];
    }

    /**
     * Find and Exclude filter for words, phrases, and exclusion
     *
     * @param a_word_list - matches words
     * @param a_phrase_list - phrases matched using query without spaces
     * @param a_exclude_list - excluded results
     * @param a_return_id_list - item ids used as blacklist
     * @param a_secondary_join_field_list - secondary and primary data tables joined
     *
     * @return the search query
     */
    String BuildSearchFindExcludeQuery(List<String> a_word_list,
                                       List<String> a_phrase_list,
                                       List<String> a_exclude_list,
                                       List<String> a_return_id_list,
                                       List<String> a_in_id_list,
                                       List<String> a_select_list,
                                       List<String> a_secondary_join_field_list,
                                       int a_limit,
                                       int a_offset,
                                       boolean a_or_logic,
                                       boolean a_use_selectors,
                                       boolean a_order_by ) {
        // Filters are applied in order: text groups, excluded ids, selectors, in-list, select-list
        // or whereInQuery, then the subclass hook. Each later step checks whether WHERE already
        // exists to choose WHERE or AND.
        searchQuery[0] = "SELECT a.";
        searchQuery[0] += tablePrimaryKey;
        searchQuery[0] += " ";

        FromSelected(searchQuery);
        JoinSpecifiedTables( a_secondary_join_field_list, searchQuery, false );

        // Filter using text field query
        Integer[] filters = new Integer[1];
        WhereSearchFindExclude(a_word_list, a_phrase_list, a_exclude_list, a_secondary_join_field_list, a_or_logic, filters, searchQuery);

        // Filter id list
        if( filters[0]>0 || a_return_id_list.size() > 0 ) {
            // Keys already in a_return_id_list are left out. WHERE is used only when no text group
            // was written.
            WhereNotIn(searchQuery,a_return_id_list,filters[0]==0,tablePrimaryKey);
        }
        
        if( a_use_selectors && !SelectorsEmpty() ){
            if( !searchQuery[0].contains( "WHERE" ) ) {
                searchQuery[0] += " WHERE ";
            }
            else {
                searchQuery[0] += " AND ";
            }

            WhereSelectors(searchQuery,false,null, false);
        }

        // An empty id list still adds an empty IN clause
        if(a_in_id_list != null) {
            // A null list adds no restriction. SQLite accepts IN () and matches no row with it, so
            // an empty non-null list returns nothing.
            if( a_in_id_list.size() == 0) {
                if( !searchQuery[0].contains( "WHERE" ) ) {
                    searchQuery[0] += " WHERE a." + tablePrimaryKey + " IN () ";
                }
                else {
                    searchQuery[0] += " AND a." + tablePrimaryKey + " IN () ";
                }
            } else {
                if( !searchQuery[0].contains( "WHERE" ) ) {
                    // WhereIn uses a non-empty whereInQuery instead of the list passed here.
                    WhereIn(searchQuery, a_in_id_list, true);
                }
                else {
                    WhereIn(searchQuery, a_in_id_list, false);
                }
            }
        }

        if(a_select_list != null) {
            if( !searchQuery[0].contains( "WHERE" ) ) {
                WhereIn(searchQuery, a_select_list, true);
            }
            else {
                WhereIn(searchQuery, a_select_list, false);
            }
        }
        else if( a_in_id_list == null && whereInQuery.length() > 0 ) {
            if( !searchQuery[0].contains( "WHERE" ) ) {
                WhereIn(searchQuery, whereInQuery, true, null);
            }
            else {
                WhereIn(searchQuery, whereInQuery, false, null);
            }
        }

        ExcludeFromSearch(searchQuery);
        GroupBy(searchQuery);
        // Results are ordered only when requested
        if (a_order_by) {
            OrderBy(searchQuery);
        }
        // -1 means no limit; otherwise LIMIT and OFFSET are both written.
        if (a_limit != -1) {
            Limit(searchQuery, a_limit);
            Offset(searchQuery, a_offset);
        }

        return searchQuery[0];
    }

    /**
     * Hook that runs after every WHERE condition and before GROUP BY. Text added here must start
     * with its own AND or WHERE.
     */
    protected void ExcludeFromSearch(String query[])
    {

    }

    /**
     * Both arrays must be non-empty, since the log line reads element 0 of each.
     */
    String BuildSearchQuery(String a_field_name_list[], String a_value_list[]) {
        LogUtil.sql("EPTable", "BuildSearchQuery(" + a_field_name_list[0] + "," + a_value_list[0] +"...)\n");

        searchQuery[0] = "";
        SelectAll(searchQuery,"");
        FromAll(searchQuery);
        WhereSearch(a_field_name_list, a_value_list, searchQuery);
        GroupBy(searchQuery);

        return searchQuery[0];
    }

    /**
     * Keys of main rows inside the half-open window whose field equals a_value. Selectors are
     * joined by FromSelected and, when requested, added after AND.
     */
    String BuildDateTimeSearchQueryForIds(String a_value, String a_field_name, String a_fllStart, String a_fllStartVal,
                                          String a_fllEnd, String a_fllEndVal, boolean a_use_selectors) {
        LogUtil.sql("EPTable", "BuildDateTimeSearchQuery(" + a_field_name +
                "," + a_fllStart + "," + a_fllStartVal + "," + a_fllEnd + "," + a_fllEndVal + ")");

        searchQuery[0] = "SELECT a.";
        searchQuery[0] += tablePrimaryKey;
        searchQuery[0] += " ";

        FromSelected(searchQuery);
        WhereTimeBetween(a_fllStart, a_fllStartVal, a_fllEnd, a_fllEndVal, searchQuery);

        // Append remaining filter string, quotes are very important
        searchQuery[0] += " AND " + GetTableAliasFromFieldName(a_field_name) + "." + a_field_name + "=" + "'" + a_value + "' ";

        if( a_use_selectors ) {
            searchQuery[0] += " AND ";
            WhereSelectors(searchQuery,false);
        }
        WhereIn(searchQuery,false);

        GroupBy(searchQuery);

        return searchQuery[0];
    }

    /**
     * Like the variant above, except the field comparison comes after the selectors.
     */
    String BuildTimeSearchQueryForIds(String a_value, String a_field_name, String a_fllStart, String a_fllStartVal,
                                      String a_fllEnd, String a_fllEndVal, boolean a_use_selectors) {
        LogUtil.sql("EPTable", "BuildTimeSearchQuery(" + a_fllStart + "," + a_fllStartVal + "," + a_fllEnd + "," + a_fllEndVal + ")");

        searchQuery[0] = "SELECT a.";
        searchQuery[0] += tablePrimaryKey;
        searchQuery[0] += " ";

        FromSelected(searchQuery);
        WhereTimeBetween( a_fllStart, a_fllStartVal, a_fllEnd, a_fllEndVal, searchQuery);

        if( a_use_selectors ) {
            searchQuery[0] += " AND ";
            WhereSelectors(searchQuery,false);
        }
        searchQuery[0] += " AND ";
        // Append remaining filter string, quotes are very important
        searchQuery[0] += GetTableAliasFromFieldName(a_field_name);
        searchQuery[0] += ".";
        searchQuery[0] += a_field_name;
        searchQuery[0] += "='";
        searchQuery[0] += a_value;
        searchQuery[0] += "'";

        WhereIn(searchQuery,false);

        GroupBy(searchQuery);

        return searchQuery[0];
    }

    /**
     * The time window alone, plus selectors and id filters.
     */
    String BuildTimeSearchQueryForIds(String a_fllStart, String a_fllStartVal,
                                      String a_fllEnd, String a_fllEndVal, boolean a_use_selectors) {
        LogUtil.sql("EPTable", "BuildTimeSearchQuery(" + a_fllStart + "," + a_fllStartVal + "," + a_fllEnd + "," + a_fllEndVal + ")");

        searchQuery[0] = "SELECT a.";
        searchQuery[0] += tablePrimaryKey;
        searchQuery[0] += " ";

        FromSelected(searchQuery);
        WhereTimeBetween( a_fllStart, a_fllStartVal, a_fllEnd, a_fllEndVal, searchQuery);

        if( a_use_selectors ) {
            searchQuery[0] += " AND ";
            WhereSelectors(searchQuery,false);
        }
        WhereIn(searchQuery,false);

        GroupBy(searchQuery);

        return searchQuery[0];
    }

    /**
     * Keys of rows whose own interval contains a_fllVal.
     */
    String BuildInTimeSearchQueryForIds(String a_fllStart, String a_fllEnd, String a_fllVal, boolean a_use_selectors) {
        LogUtil.sql("EPTable", "BuildTimeSearchQuery(" + a_fllStart + "," + a_fllEnd + "," + a_fllVal + ")");

        searchQuery[0] = "SELECT a.";
        searchQuery[0] += tablePrimaryKey;
        searchQuery[0] += " ";

        FromSelected(searchQuery);
        WhereInTime( a_fllStart, a_fllEnd, a_fllVal, searchQuery);

        if( a_use_selectors ) {
            searchQuery[0] += " AND ";
            WhereSelectors(searchQuery,false);
        }
        WhereIn(searchQuery,false);

        GroupBy(searchQuery);

        return searchQuery[0];
    }

    /**
     * Full joined rows in the window whose field equals a_value; here the AND before the selectors
     * is written only when the set is non-empty.
     */
    String BuildTimeSearchQuery(String a_value, String a_field_name, String a_fllStart, String a_fllStartVal,
                                String a_fllEnd, String a_fllEndVal, boolean a_use_selectors) {
        LogUtil.sql("EPTable", "BuildTimeSearchQuery(" + a_fllStart + "," + a_fllStartVal + "," + a_fllEnd + "," + a_fllEndVal + ")");

        SelectAll(searchQuery,"");
        FromAll(searchQuery);
        WhereTimeBetween( a_fllStart, a_fllStartVal, a_fllEnd, a_fllEndVal, searchQuery);

        searchQuery[0] += " AND ";
        searchQuery[0] += GetTableAliasFromFieldName(a_field_name);
        searchQuery[0] += ".";
        searchQuery[0] += a_field_name;
        searchQuery[0] += "='";
        searchQuery[0] += a_value;
        searchQuery[0] += "'";

        if( a_use_selectors ) {
            if(!SelectorsEmpty()) {
                searchQuery[0] += " AND ";
            }
            WhereSelectors(searchQuery,false);

            if(SelectorsEmpty()) {
                WhereIn(searchQuery, false);
            }
            else {
                WhereIn(searchQuery, false);
            }
        }
        else {
            WhereIn(searchQuery, false);
        }

        GroupBy(searchQuery);

        return searchQuery[0];
    }

    /**
     * Full joined rows overlapping the window whose field equals a_value, with selectors and id
     * filters.
     */
    String BuildTimeConcurrentQuery(String a_value, String a_field_name, String a_fllStartDate, String a_fllStartDateKey,
                                    String a_fllEndDate, String a_fllEndDateKey, boolean a_use_selectors) {
        LogUtil.sql("EPTable", "BuildTimeConcurrentQuery(" + a_fllStartDate + "," + a_fllStartDateKey + "," + a_fllEndDate +
                "," + a_fllEndDateKey + ")");

        SelectAll(searchQuery,"");
        FromAll(searchQuery);

        WhereTimeConcurrent( a_fllStartDate, a_fllStartDateKey, a_fllEndDate, a_fllEndDateKey, searchQuery);

        searchQuery[0] += " AND ";
        searchQuery[0] += GetTableAliasFromFieldName(a_field_name);
        searchQuery[0] += ".";
        searchQuery[0] += a_field_name;
        searchQuery[0] += "='";
        searchQuery[0] += a_value;
        searchQuery[0] += "'";

        if( a_use_selectors ) {
            searchQuery[0] += " AND ";
            WhereSelectors(searchQuery,false);

            if (SelectorsEmpty()) {
                WhereIn(searchQuery, true);
            } else {
                WhereIn(searchQuery, false);
            }
        }
        else {
            WhereIn(searchQuery, false);
        }

        GroupBy(searchQuery);

        LogUtil.sql("EPTable", "BuildTimeConcurrentQuery( " + searchQuery[0] + " )");


        return searchQuery[0];
    }

    /**
     * A status of "1" means the index exists. A positive answer is cached in bDataIndexExists,
     * while any other answer is read again on the next call.
     */
    public boolean DataIndexExists() {

        if( !bDataIndexExists ) {
            String query = "SELECT status FROM dataindex_status";

            String result = epDatabase.GetValue( query );

            if( result.equals("1")) {
                bDataIndexExists = true;
                return true;          // table index output for query term exists
            }

            return false;
        }

        return true;
    }

    /**
     * True only when the index exists, every selector maps to the main table, and there is at
     * least one word. Phrases and excludes do not affect the answer.
     */
    public boolean WillRunDataIndexSearch(ArrayList<String> a_word_list, ArrayList<String> a_phrase_list, ArrayList<String> a_exclude_list) {
        boolean success = false;

        // Is data index in use...?
        if(!DataIndexExists()) {
            return false;
        }

        // Multiple base tables not supported by data index
        if(!SelectorsOfPrimaryTableOnly()) {
            return false;
        }

        if( a_word_list.size() > 0 ) {
            success = true;
        }

        return success;
    }

    public int GetTableSearch(List<String> a_word_list, List<String> a_phrase_list, List<String> a_exclude_list,
                              List<String> a_return_id_list, List<String> a_in_list, List<String> a_select_list,
                              List<String> a_secondary_field_list, int a_limit, int a_offset, boolean a_or, boolean a_use_selectors, boolean a_order_by){
        // The built query is kept in tableSearchQuery for GetTableSearchQuery. a_return_id_list
        // serves as the exclusion list while building and as the output list afterwards.
        tableSearchQuery = BuildSearchFindExcludeQuery( a_word_list, a_phrase_list, a_exclude_list, a_return_id_list,
                                                        a_in_list, a_select_list, a_secondary_field_list, a_limit, a_offset,
                                                        a_or,
                                                        a_use_selectors, a_order_by );

        // Matching ids go into the return list
        epDatabase.GetList(tableSearchQuery, a_return_id_list, false);

        LogUtil.sql("EPTable", "GetTableSearch (Found " + a_return_id_list.size() + "): " + tableSearchQuery);

        return a_return_id_list.size();
    }

    public int GetTableSearch(String a_field_name_list[], String a_value_list[], String order, ArrayList<TableData> out_list) {
        // Only the first value is conditioned, and the caller's array is changed in place.
        a_value_list[0] = EPUtility.ConditionSearchTermForQuery(a_value_list[0]);
        String query = BuildSearchQuery(a_field_name_list, a_value_list);

        int count = epDatabase.GetItemList(query, order, 0, out_list.size(), out_list);

        return count;
    }

    public String GetTableSearchQuery()
    {
        return tableSearchQuery;
    }

    /**
     * Counts distinct keys that pass the selectors and id filters and also match a_Value on
     * a_name, as an equality or a ##-## range. The result has the form SELECT COUNT(*) FROM
     * (SELECT alias.key ... alias.name = "value" GROUP BY alias.key) AS cnt.
     */
    public int GetNumItemIdsFromSelector(String a_name, String a_Value, ArrayList<String> a_limit_table_list) {
        String[] query = new String[1];

        SelectCount(query);

        query[0] += " FROM (";
        SelectorQuery(query, a_name, "", a_limit_table_list, EPTable_SelectType_e.EPTable_SelectType_Primary, true);
        // The search needs spaces around WHERE; every builder writes a space before it here, so an
        // existing WHERE is continued with AND.
        if( query[0].contains( " WHERE " )) {
            query[0] += " AND ";
        }
        else {
            query[0] += " WHERE ";
        }
        query[0] += GetTableAliasFromFieldName(a_name);
        query[0] += ".";
        query[0] += a_name;
        BuildEqOrRange(a_name, a_Value, query);
        query[0] += "GROUP BY ";
        query[0] += GetTableAliasFromFieldName(a_name);
        query[0] += ".";
        query[0] += tablePrimaryKey;
        query[0] += ") AS cnt ";

        int count = epDatabase.GetNumItems(query[0]);

        return count;
    }

    /**
     * Method to get the total count
     * for a given item in a facet
     *
     * @param aAttribute attribute name
     * @param aValue the attribute value
     * @return total count
     */
    public int getCountForField(String aAttribute, String aValue) {
        // Selectors are AND-ed among themselves, while the id list and the attribute test are
        // joined with OR. Because SQL's AND binds tighter, the filter reads (selectors) OR key IN
        // (ids) OR attribute = value. Distinct keys are then counted.
        String[] query = {""};
        SelectDistinctField(tablePrimaryKey, query, null);
        FromAll(query);
        if( WhereSelectors(query,true, null) ) {
            WhereIn(query,whereInList,false,null,true);
        }
        else  {
            WhereIn(query,whereInList,true,null,true);
        }
        if( query[0].contains( " WHERE " )) {
            query[0] += " OR ";
        }
        else {
            query[0] += " WHERE ";
        }
        query[0] += GetTableAliasFromFieldName(aAttribute);
        query[0] += ".";
        query[0] += aAttribute;
        BuildEqOrRange(aAttribute, aValue, query);

        String tNumResultQry = "SELECT COUNT(*) FROM (" + query[0] + ") AS cnt";
        return epDatabase.GetNumItems(tNumResultQry);
    }

    /**
     * Method to get the Ids from a search query
     *
     * @param aSearchTerm term to search with
     * @param aSearchFieldList list of table fields to compare search term against
     * @param aOutList container for primary key results
     *
     * @return item id count
     */
    public int GetItemIdsFromSearch(String aSearchTerm, ArrayList<String> aSearchFieldList, ArrayList<String> aOutList) {
        // An empty term returns 0 at once and leaves aOutList as it was.
        if (aSearchTerm.equals("")) {
            return 0;
        }

        aSearchTerm = EPUtility.ConditionSearchTermForQuery(aSearchTerm);

        final String[] queryHolder = {""};

        SelectId(tablePrimaryKey, queryHolder);
        FromSelected(queryHolder);

        queryHolder[0] += " WHERE (";

        // A row matches when any listed field contains the conditioned term anywhere; the group is
        // parenthesised so that later AND conditions apply to all of it.
        for (int i = 0; i < aSearchFieldList.size(); i++) {
            if (i != 0) {
                queryHolder[0] += " OR ";
            }

            queryHolder[0] += GetTableAliasFromFieldName(aSearchFieldList.get(i));
            queryHolder[0] += ".";
            queryHolder[0] += aSearchFieldList.get(i);
            queryHolder[0] += " like '%";
            queryHolder[0] += aSearchTerm;
            queryHolder[0] += "%'";
        }
        queryHolder[0] += ") ";

        if( !SelectorsEmpty() ) {
            queryHolder[0] += " AND ";
            WhereSelectors(queryHolder,false);
        }

        WhereIn( queryHolder, false);

        // Order Items By Name
	    OrderBy(queryHolder);

	    LogUtil.sql("EPTable", ""+queryHolder[0]);

        epDatabase.GetList(queryHolder[0], aOutList);

        return aOutList.size();
    }

    /**
     * Serves row a_index from a window of a_num_rows rows aligned to multiples of a_num_rows. With
     * 50 rows, index 120 loads rows from 100 and sets upper to 100 plus rows returned. Index 130
     * is then read from memory, while 160 loads the page from 150. The page is read from out_list
     * position 0, so a_index must be below the total row count.
     */
    TableData GetCachedTableData(String query, String order, ArrayList<TableData> out_list, int a_index, int[] a_lower, int[] a_upper, int a_num_rows) {
        // If the range is set to zero, get rows from parameter index
        if(a_upper[0] == a_lower[0] && a_upper[0] == 0) {
            a_lower[0] = a_num_rows * (a_index / a_num_rows);
            a_upper[0] = a_lower[0] + epDatabase.GetItemList(query, order, a_lower[0], a_num_rows, out_list);
            return out_list.get(a_index - a_lower[0]);
        }
        // Retrieve cached data already on hand
        else if(a_index < a_upper[0] && a_index >= a_lower[0]) {
            return out_list.get(a_index - a_lower[0]);
        }
        // Paging forwards
        else if(a_index >= a_upper[0]) {
            int relative_lower = a_num_rows * (a_index / a_num_rows);

            a_lower[0] = relative_lower;

            a_upper[0] = a_lower[0] + epDatabase.GetItemList(query, order, a_lower[0], a_num_rows, out_list);

            return out_list.get(a_index - a_lower[0]);
        } else if(a_index < a_lower[0]) {
            // Paging backwards realigns to the page holding a_index. Java's division rounds toward
            // zero, so a negative index lands on page 0.
            int relative_lower = a_num_rows * (a_index / a_num_rows);

            a_lower[0] = relative_lower;

            if(a_index >= 0) {
                a_upper[0] = a_lower[0] + epDatabase.GetItemList(query, order, a_lower[0], a_num_rows, out_list);
            } else {
                a_lower[0] = 0;
                a_upper[0] = a_lower[0] + epDatabase.GetItemList(query, order, a_lower[0], a_num_rows, out_list);
            }

            return out_list.get(a_index - a_lower[0]);
        }

        return null;
    }

    /**
     * Uses the search window, so paging through search results leaves the main list window intact.
     */
    TableData GetSearchTableData(int a_index, String a_field_name_list[], String a_value_list[], String a_order) {
        String query = BuildSearchQuery(a_field_name_list, a_value_list);

        LogUtil.sql("EPTable", "GetSearchTableData("+a_index+") Query: " + query);

        return GetCachedTableData(query, a_order, searchTableDataList, a_index, searchLower, searchUpper, searchMaxRowsToStore);
    }

    public int GetExactTableSearch(ArrayList<String> a_field_name_list, ArrayList<String> a_value_list,
                                   ArrayList<String> out_list, int limit, int offset) {
        String query = BuildExactTableSearchQuery(a_field_name_list, a_value_list, limit, offset);
        epDatabase.GetList(query, out_list, false);
        return out_list.size();
    }

    /**
     * Method for getting specific main table data without additional related markup.
     *
     * @param a_id - corresponding id sent with user request
     * @param out_data - object that stores data retrieved from database call
     *
     * @return boolean - database call success
     */
    public boolean GetTableDataMainOnly(String a_id, TableData out_data) {
        // A null id or a missing database returns false without querying.
        boolean success = false;
        if(a_id != null && epDatabase != null) {
            String query = BuildQueryForIdMainOnly(a_id);
            success = epDatabase.GetItem(query, out_data);
        }
        return success;
    }

    //
    //  This method is for general use, if you have selectors set, the selector combination must be valid.
    //  Otherwise use the overloaded version where you can pass in a field list of fields contained in your selector set.
    //
    public boolean GetTableData(String a_id_value, TableData out_data) {
            return GetTableData(a_id_value,out_data, false);
    }
    
    /**
     * Reads the full joined row. With order_by_fields, the concatenated columns are rewritten in
     * their configured order.
     */
    public boolean GetTableData(String a_id, TableData out_data, boolean order_by_fields) {
        boolean success = false;

        if(a_id != null && epDatabase != null) {
            String query = BuildQueryForId(a_id);
            success = epDatabase.GetItem(query, out_data);

            // If success is false we do not do anything with the out_data variable.
            if(success) {
                if(order_by_fields) {
                    success = OrderByOrderByFields(a_id, out_data);
                }
            }
        }

        return success;
    }

    //
    // Method for getting table data associated with given fields
    //
    public boolean GetTableData(String a_id, TableData out_data, ArrayList<String> a_field_join_list) {
        boolean success = false;

        if(a_id != null && epDatabase != null) {
            // Iterate fields that will be joined and ensure each one is valid...
            for(final String field : a_field_join_list) {
                if(!tablePrimaryDataFieldList.contains(field)) {
                    return false;
                }
            }

            String query = BuildQueryForId(a_id, a_field_join_list);
            success = epDatabase.GetItem(query, out_data);
        }

        return success;
    }

    /**
     * For each slot with an order rule, its values for this key are read separately in that order,
     * joined with commas and stored under the slot's data field. This replaces the GROUP_CONCAT
     * result, whose order SQLite leaves unspecified. A failed read skips the slot; a failed Set
     * returns false.
     */
    boolean OrderByOrderByFields(String a_id, TableData out_data) {
        for(int i = 0; i < tableOrderByFieldList.size(); i++) {
            // If no rules are specified continue to the next table name
            if(tableOrderByFieldList.get(i).equals("")) {
                continue;
            }

            // SELECT a.Name
            String temp = "SELECT a." + tablePrimaryDataFieldList.get(i);
            temp += " FROM ";
            temp += tableNameList.get(i);
            temp += " a";
            temp += " WHERE ";
            temp += "a." + tablePrimaryDataFieldList.get(0);
            temp += "='";
            temp += a_id;
            temp += "'";
            temp += " GROUP BY ";
            temp += "a." + tablePrimaryDataFieldList.get(i);
            temp += " ORDER BY ";
            temp += "a." + tableOrderByFieldList.get(i);

            ArrayList<String> order_by_list = new ArrayList<>();

            boolean success = epDatabase.GetList(temp, order_by_list);

            if(success) {
                temp = "";
                for(String elem : order_by_list) {
                    if(temp != "") {
                        temp += ",";
                    }
                    temp += elem;
                }

                success = out_data.Set(tablePrimaryDataFieldList.get(i), temp);

                if(!success) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Zeroing the bounds makes the next GetCachedTableData call fetch again instead of serving
     * stale rows.
     */
    public boolean clearTableData() {
        lower[0] = 0;
        upper[0] = 0;
        return true;
    }

    boolean ClearTableSearchData() {
        searchLower[0] = 0;
        searchUpper[0] = 0;
        return true;
    }

    /**
     * Distinct values of the field with no selector or id filtering.
     */
    public ArrayList<String> GetValueList(String a_field_name) {
        return getValueListFromCurrentSelectors(a_field_name, null, false);
    }

    public ArrayList<String> getValueListFromCurrentSelectors(String a_field_name) {
        return getValueListFromCurrentSelectors(a_field_name, null);
    }

    public ArrayList<String> getValueListFromCurrentSelectors(String a_field_name, ArrayList<String> a_field_name_list) {
        return getValueListFromCurrentSelectors(a_field_name, a_field_name_list, true);
    }

    /**
     * The query text is the cache key. It is stored before the fetch, so a failed fetch still
     * marks that query as cached.
     */
    public ArrayList<String> getValueListFromCurrentSelectors(String a_field_name, ArrayList<String> a_field_name_list, boolean a_use_selectors) {
        String query = BuildSelectorQuery(a_field_name, a_field_name_list, a_use_selectors );

        if(!valueListQuery.equals(query)) {
            valueListQuery = query;

            epDatabase.GetList(query, valueList);
        }

        return valueList;
    }

    public ArrayList<String> getValueListFromCurrentSelectors(String a_table_name, String a_group, ArrayList<String> a_limit_table_list, final String a_order_field) {
        // Selector Specific Value List
        String query = BuildSelectorQuery(a_table_name, a_group, a_limit_table_list, a_order_field, true);

        if(!valueListQuery.equals(query)) {
            epDatabase.GetList(query, valueList);
            valueListQuery = query;
        }

        return valueList;
    }

    /**
     * The cache key is stored only after a successful fetch, so a failed fetch is tried again on
     * the next call.
     */
    ArrayList<String> GetDistinctValueList(String a_field_name, String a_group) {
        // Selector Specific Value List
        String query = BuildDistinctFieldQuery(a_field_name, a_group);

        if(!distinctValueListQuery[0].equals(query)) {
            boolean success = epDatabase.GetList(query, distinctValueList);

            if(success) {
                distinctValueListQuery[0] = query;
            }
        }

        return distinctValueList;
    }

    ArrayList<String> GetDistinctValueListAsc(String a_field_name, String a_group) {
        // Selector Specific Value List
        String query = BuildDistinctFieldQueryAsc(a_field_name, a_group);

        if(!distinctValueListQuery[0].equals(query)) {
            boolean success = epDatabase.GetList(query, distinctValueList);

            if(success) {
                distinctValueListQuery[0] = query;
            }
        }

        return distinctValueList;
    }

    /**
     * Method to get a particular value list based on its id
     *
     * @param a_field_name attribute to pull data from
     * @param a_id id to identify the correct row
     * @param o_value_list container for the database results
     *
     * @return will return true if the list was populated
     */
    public boolean GetValueListForId(String a_field_name, String a_id, ArrayList<String> o_value_list) {
        // The columns are unqualified and the table comes from the field's slot, so that table
        // must itself have the key column.
        String  query = "SELECT ";
                query += a_field_name;
                query += " FROM ";
                query += GetTableNameFromFieldName(a_field_name);
                query += " WHERE ";
                query += tablePrimaryKey;
                query += " = '";
                query += a_id;
                query += "' ";

        return epDatabase.GetList(query, o_value_list);
    }

    public ArrayList<String> GetDistinctValueList(String a_field_name) {
        return GetDistinctValueList(a_field_name, "");
    }

    public ArrayList<String> GetDistinctValueListAsc(String fieldName) {
        return GetDistinctValueListAsc(fieldName, "");
    }

    public ArrayList<String> GetTableSearchFields() {
        return tableSearchFields;
    }

    public ArrayList<String> GetTableQuickSearchFields() {
        return tableQuickSearchFields;
    }

    public ArrayList<String> GetTablePrioritySearchFields() {
        return tablePrioritySearchFields;
    }

    public String GetTitleFromData( TableData data ) {
        return "";
    }

    /**
     * Caches by query text. A fresh list is built on each new query, so lists returned earlier
     * keep their old contents. A null cursor still records the query, giving an empty list until a
     * different query arrives.
     */
    public List<String> getIdList(String aQuery) {
        if(!lastIdQuery.equals(aQuery)) {
            long time = System.nanoTime();

            // Clear our list that we're going to populate with the id list
            idList = new ArrayList<>();

            // Actually pull the data
            Cursor tCursor = epDatabase.GetCursor(aQuery);
            if(tCursor != null) {
                // Iterate the data and insert the item to our list of ids
                // Note: there will only ever be one field in the query (the id field)
                while (tCursor.moveToNext()) {
                    // Only column 0 is read, so the query must select the id first.
                    idList.add(tCursor.getString(0));
                }
                tCursor.close();
            }

            LogUtil.sql(TAG, "getIdList(" + (System.nanoTime() - time) / 1000000L + "ms): " + aQuery);

            lastIdQuery = aQuery;
        }

        return idList;
    }

    public String GetFullNameFromFieldItem(String aField, String fieldName) {
    	return fieldName;
    }

    public void GetWhereIn( ArrayList<String> outWhereInList ) {

    }
}
