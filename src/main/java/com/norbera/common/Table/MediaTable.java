/*
 * Maps media records and their metadata index tables onto the shared EPTable machinery and adds
 * media-specific reads and writes. The constructor registers the main table plus the metadata1 to
 * metadata3 index tables, and the metadata4 index when AppVersionGreaterThanOrEqualTo830() is
 * true. It also fills parallel per-table field lists, creates row placeholders and applies stored
 * "media" profile filters as selectors. Later methods read tables by position in tableNameList, 0
 * for the main table and 1 to 3 for the metadata indexes, matching the order of the AddTable
 * calls. Queries are built as SQL text, with values quoted through DatabaseUtils.sqlEscapeString
 * and column or table names inserted as given.
 */
package com.norbera.common.Table;

import android.database.DatabaseUtils;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;

import java.util.ArrayList;
import java.util.Map;

public class MediaTable extends EPTable
{
    protected MediaTable( NorbeRaDatabase the_database, String tableName )
    {
        super( the_database, tableName );

        precedingSearchChar.add("-");
        precedingSearchChar.add("[");
        precedingSearchChar.add("(");
        precedingSearchChar.add("/");
        precedingSearchChar.add(">");

        // Name drives quick and priority search, while full search covers name and description.
        tablePrimaryKey = "mediaid";
        tableQuickSearchFields.add("name");
        tablePrioritySearchFields.add("name");
        tableSearchFields.add("name");
        tableSearchFields.add("description");
        tableSearchField = "name";
        tableOrderField = "name";
        maxRowsToStore = 50;

        // update to the table list from base
        AddTable( tableName );	                // standard data subscription
        AddTable( tableName +  "_metadata1_index" );	// extended data index
        AddTable( tableName +  "_metadata2_index" );
        AddTable( tableName +  "_metadata3_index" );
        // The same version test guards the metaid4 field, filterable and profile-filter steps
        // below, so all per-table lists stay the same length as the table list.
        if (App.data().AppVersionGreaterThanOrEqualTo830())
            AddTable( tableName +  "_metadata4_index" );

        // update to the tableDataFieldList from base
        tablePrimaryDataFieldList.add( "mediaid" );
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("position");
        tablePrimaryDataFieldList.add( "metaid1" );
        tableAlternateNameFieldList.add( "" );
        tableOrderByFieldList.add( "" );

        // update to the tableDataFieldList from base
        tablePrimaryDataFieldList.add( "metaid2" );
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        tablePrimaryDataFieldList.add( "metaid3" );
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        if (App.data().AppVersionGreaterThanOrEqualTo830())
        {
            tablePrimaryDataFieldList.add( "metaid4" );
            tableAlternateNameFieldList.add("");
            tableOrderByFieldList.add( "" );
        }

        // Fields the table can be filtered on
        tableFilterableFieldList.add( "metaid1" );
        tableFilterableFieldList.add( "metaid2" );
        tableFilterableFieldList.add( "metaid3" );
        if (App.data().AppVersionGreaterThanOrEqualTo830())
            tableFilterableFieldList.add( "metaid4" );

        // Pre-creates maxRowsToStore (50) empty MediaData rows for the list and
        // searchMaxRowsToStore rows for search results.
        for (int i=0; i<maxRowsToStore; ++i)
            tableDataList.add( new MediaData() );


        for (int i=0; i<searchMaxRowsToStore; ++i)
            searchTableDataList.add( new MediaData() );


        // Filters are looked up under the fixed name media, not tableName; a filter becomes a
        // selector only when its operation is "store" and its value is non-empty.
        UserProfileItem profileItem = App.data().getUserProfile().GetItem("media", "filter", "metaid1", "0");
        if ((profileItem != null)
                && (profileItem.GetOper().equals("store"))
        )
        {
            String filter_condition = profileItem.GetVal();
            if (!filter_condition.equals("")) {
                AddSelector("metaid1", filter_condition);
            }
        }

        profileItem = App.data().getUserProfile().GetItem("media", "filter", "metaid2", "0");
        if ((profileItem != null)
                && (profileItem.GetOper().equals("store"))
        )
        {
            String filter_condition = profileItem.GetVal();
            if (!filter_condition.equals("")) {
                AddSelector("metaid2", filter_condition);
            }
        }

        profileItem = App.data().getUserProfile().GetItem("media", "filter", "metaid3", "0");
        if ((profileItem != null)
                && (profileItem.GetOper().equals("store"))
        )
        {
            String filter_condition = profileItem.GetVal();
            if (!filter_condition.equals("")) {
                AddSelector("metaid3", filter_condition);
            }
        }

        if (App.data().AppVersionGreaterThanOrEqualTo830())
        {
            profileItem = App.data().getUserProfile().GetItem( "media", "filter", "metaid4", "0" );
            if ((profileItem != null)
                    && (profileItem.GetOper().equals( "store" ))
            )
            {
                String  filter_condition = profileItem.GetVal();
                if (!filter_condition.equals( "" ))
                {
                    AddSelector( "metaid4", filter_condition );
                }
            }

        }
    }

    /**
     * Narrows every search by appending a condition on alias a that drops rows whose mediatype is
     * 'ad'; searchData needs at least one element, and element 0 is changed in place.
     */
    @Override
    protected void ExcludeFromSearch(String[] searchData)
    {
        searchData[ 0 ] += " AND a.mediatype != 'ad' ";
    }

    /**
     * Collects the mediaid of each main-table row where fieldName equals valueName into
     * placeDataList; the value is quoted but fieldName is inserted as given, so it must be a real
     * column name. Returns GetList's result.
     */
    public boolean GetTableSearchId(String  fieldName, String valueName, ArrayList<String> placeDataList)
    {
        String query = "SELECT mediaid FROM " + mTableName;
               query += " WHERE " + fieldName + " = " + DatabaseUtils.sqlEscapeString( valueName );

        return epDatabase.GetList( query, tableOrderField, placeDataList, false);
    }

    /**
     * Loads full rows whose mediaid begins with name, e.g. "m12" matches "m12" and "m123"; since
     * this is a LIKE pattern, any % or _ inside name also act as wildcards. Rows go into
     * MediaDataList and GetItemList2's int result is returned.
     */
    public int GetTableDataLikeName( String name, ArrayList<MediaData> MediaDataList, String[] selectValues ) {

        // select every row whose media id starts with the given name
        String query = "SELECT * FROM " + mTableName;
        query += " WHERE mediaid LIKE " + DatabaseUtils.sqlEscapeString( name + "%" );

        return epDatabase.GetItemList2( query, MediaDataList, new MediaData(), selectValues );
    }

    @Override
    public TableData createDataObject() {
        return new MediaData();
    }

    @Override
    public String GetTitleFromData(TableData data) {
        return ((MediaData) data).GetName();
    }

    /**
     * Builds SELECT DISTINCT field_name from the main table where the primary key is in the quoted
     * ids, e.g. ids a and b give IN ('a','b'). The index is advanced inside the loop so a comma
     * goes only between items, and an empty list leaves the parentheses empty. The map and return
     * value come from GetMap.
     */
    public int GetDistinctFieldMapFromIds( String field_name, ArrayList<String> places_match, Map<String, String> field_value_map )
    {
        String query = "SELECT DISTINCT " + field_name
                + " FROM " + tableNameList.get( 0 )
                + " WHERE " + tablePrimaryKey
                + " IN (";

        for (int i = 0; i < places_match.size(); ) {
            query += DatabaseUtils.sqlEscapeString( places_match.get( i ) );
            if (++i < places_match.size()) query += ",";
        }
        query += ") ";


        return epDatabase.GetMap(query, field_value_map );
    }

    /**
     * Reads one media row with its metaid3 values from the metadata3 index. The LEFT OUTER JOIN
     * keeps a media row that has no metaid3 entries, and GROUP BY with GROUP_CONCAT folds several
     * entries into one comma-separated value, so entries x and y yield "x,y".
     */
    public boolean GetTableDataOnlyNameAndMeta3(String recordid, MediaData data)
    {

        // select the id, name, end time, url and metadata3 ids
        // of the given media record
        //
        final String tAlias = "a";
        final String tAlias2 = "d";
        String query = "SELECT "
                + tAlias + "." + "mediaid,"
                + tAlias + "." + "name,"
                + tAlias + "." + "endtime,"
                + tAlias + "." + "mediaurl,"
                + "GROUP_CONCAT(DISTINCT " + tAlias2 + "."+ "metaid3"+") AS metaid3";

        query += " FROM " + tableNameList.get( 0 ) + " " + tAlias
                + " LEFT OUTER JOIN "
                + tableNameList.get( 0 ) + "_metadata3_index " + tAlias2

                + " ON "
                + tAlias + "." + "mediaid" + " = "
                + tAlias2 + "." + "mediaid"

                + " WHERE "
                + tAlias + "." + "mediaid" + " = " + DatabaseUtils.sqlEscapeString( recordid )
                + " GROUP BY " + tAlias + "." + "mediaid";

        ArrayList<String> settingsListMediaID = new ArrayList<String>();
        ArrayList<String> settingsListName = new ArrayList<String>();
        ArrayList<String> settingsListEndTime = new ArrayList<String>();
        ArrayList<String> settingsListURL = new ArrayList<String>();
        ArrayList<String> settingsListMeta3ID = new ArrayList<String>();

        // The five lists are filled in SELECT column order; only a result of exactly 1 fills data,
        // otherwise data is left untouched and false is returned.
        int rv = epDatabase.GetFiveLists( query,
                settingsListMediaID,
                settingsListName,
                settingsListEndTime,
                settingsListURL,
                settingsListMeta3ID
        );
        if (rv == 1)
        {
            data.Init( settingsListMediaID.get( 0 ) ,
                    settingsListName.get( 0 ) ,
                    settingsListEndTime.get( 0 ) ,
                    settingsListURL.get( 0 ) ,
                    settingsListMeta3ID.get( 0 )
            );
            return true;
        }

        return false;
    }

    /**
     * Writes one metaid1 row per value in dataList into the metadata1 index (position 1), each
     * keyed by confid and mediaid. Each value is inserted first and updated if the insert fails;
     * if both fail the method returns false at once, leaving earlier values written and later ones
     * not. An empty dataList returns true without touching the database.
     */
    public boolean AddMetadata1( String confid,  String mediaid, ArrayList<String> dataList)
    {
        ArrayList<String> settingsKeyList = new ArrayList<String>();
        settingsKeyList.add( "confid" );
        settingsKeyList.add( "mediaid" );

        ArrayList<String> settingsKeyValueList = new ArrayList<String>();
        settingsKeyValueList.add( confid);
        settingsKeyValueList.add( mediaid );

        for (int i=0; i<dataList.size(); ++i)
        {
            ArrayList<String> settingsList = new ArrayList<String>();
            settingsList.add( "metaid1" );
            ArrayList<String> settingsValueList = new ArrayList<String>();
            settingsValueList.add(dataList.get( i ));

            boolean rv = epDatabase.InsertItem( tableNameList.get( 1 ), settingsList, settingsValueList,
                    settingsKeyList, settingsKeyValueList);
            if (rv)
                continue;

            // insert failed, try UPDATE..should succeed
            rv = epDatabase.UpdateItem( tableNameList.get( 1 ), settingsList, settingsValueList,
                    settingsKeyList, settingsKeyValueList );
            if (! rv)
                return false;
        }
        return true;
    }

    /**
     * Same insert-then-update loop as AddMetadata1, writing metaid2 into position 2, the metadata2
     * index table.
     */
    public boolean AddMetadata2( String confid,  String mediaid, ArrayList<String> dataList)
    {
        ArrayList<String> settingsKeyList = new ArrayList<String>();
        settingsKeyList.add( "confid" );
        settingsKeyList.add( "mediaid" );

        ArrayList<String> settingsKeyValueList = new ArrayList<String>();
        settingsKeyValueList.add( confid);
        settingsKeyValueList.add( mediaid );

        for (int i=0; i<dataList.size(); ++i)
        {
            ArrayList<String> settingsList = new ArrayList<String>();
            settingsList.add( "metaid2" );
            ArrayList<String> settingsValueList = new ArrayList<String>();
            settingsValueList.add(dataList.get( i ));

            boolean rv = epDatabase.InsertItem( tableNameList.get( 2 ), settingsList, settingsValueList,
                    settingsKeyList, settingsKeyValueList);
            if (rv)
                continue;

            // insert failed, try UPDATE..should succeed
            rv = epDatabase.UpdateItem( tableNameList.get( 2 ), settingsList, settingsValueList,
                    settingsKeyList, settingsKeyValueList );
            if (! rv)
                return false;
        }
        return true;
    }

    /**
     * Same insert-then-update loop as AddMetadata1, writing metaid3 into position 3, the metadata3
     * index table.
     */
    public boolean AddMetadata3( String confid,  String mediaid, ArrayList<String> dataList)
    {
        ArrayList<String> settingsKeyList = new ArrayList<String>();
        settingsKeyList.add( "confid" );
        settingsKeyList.add( "mediaid" );

        ArrayList<String> settingsKeyValueList = new ArrayList<String>();
        settingsKeyValueList.add( confid);
        settingsKeyValueList.add( mediaid );

        for (int i=0; i<dataList.size(); ++i)
        {
            ArrayList<String> settingsList = new ArrayList<String>();
            settingsList.add( "metaid3" );
            ArrayList<String> settingsValueList = new ArrayList<String>();
            settingsValueList.add(dataList.get( i ));

            boolean rv = epDatabase.InsertItem( tableNameList.get( 3 ), settingsList, settingsValueList,
                    settingsKeyList, settingsKeyValueList);
            if (rv)
                continue;

            // insert failed, try UPDATE..should succeed
            rv = epDatabase.UpdateItem( tableNameList.get( 3 ), settingsList, settingsValueList,
                    settingsKeyList, settingsKeyValueList );
            if (! rv)
                return false;
        }
        return true;
    }

    /**
     * Stores one media record in the main table keyed by confid and the record's id, inserting
     * first and falling back to an update of the same columns. The fifteen column names and values
     * are parallel lists, so a new column needs its value at the same position.
     */
    public boolean AddItem(String confid,
                           MediaData theData)
    {
        ArrayList<String> settingsKeyList = new ArrayList<String>();
        settingsKeyList.add( "confid" );
        settingsKeyList.add( "mediaid" );

        ArrayList<String> settingsListKeyValue = new ArrayList<String>();
        settingsListKeyValue.add( confid );
        settingsListKeyValue.add( theData.GetId() );

        ArrayList<String> settingsListName = new ArrayList<String>();
        settingsListName.add( "name" );
        settingsListName.add( "starttime" );
        settingsListName.add( "endtime" );
        settingsListName.add( "description" );
        settingsListName.add( "mediatype" );
        settingsListName.add( "mediaurl" );
        settingsListName.add( "mediaimg" );
        settingsListName.add( "mediaicon" );
        settingsListName.add( "position" );
        settingsListName.add( "active" );
        settingsListName.add( "color" );
        settingsListName.add( "height" );
        settingsListName.add( "width" );
        settingsListName.add( "edited" );
        settingsListName.add( "added" );

        ArrayList<String> settingsListValue = new ArrayList<String>();
        settingsListValue.add( theData.GetName() );
        settingsListValue.add( theData.GetStart() );
        settingsListValue.add( theData.GetStop() );
        settingsListValue.add( theData.GetDesc() );
        settingsListValue.add( theData.GetType() );
        settingsListValue.add( theData.GetURL() );
        settingsListValue.add( theData.GetImg() );
        settingsListValue.add( theData.GetIcon() );
        settingsListValue.add( theData.GetPos() );
        // Active, color, height, width, edited and added are always written with these fixed
        // values, whatever theData holds.
        settingsListValue.add( "1" );
        settingsListValue.add( "FFFFFF" );
        settingsListValue.add( "80" );
        settingsListValue.add( "320" );
        settingsListValue.add( "0" );
        settingsListValue.add( "0" );

        boolean rv;
        rv = epDatabase.InsertItem( tableNameList.get( 0 ), settingsKeyList, settingsListKeyValue, settingsListName, settingsListValue );
        // A successful insert returns at once; otherwise the update result becomes the method's
        // result.
        if (rv)
            return rv;

        // insert failed, try UPDATE..should succeed
        rv = epDatabase.UpdateItem( tableNameList.get( 0 ), settingsListName, settingsListValue, settingsKeyList, settingsListKeyValue );
        return rv;
    }

    /**
     * Finds the distinct ids among places_match whose mediatype equals type, e.g. ids a and b
     * where only b has that type gives b. Results go into foundIds through GetList, and the return
     * value is foundIds.size() afterwards, so it counts everything the list then holds.
     */
    public int GetIdsFromIdsWhereType( String type, ArrayList<String> places_match, ArrayList<String> foundIds)
    {
        String query = "SELECT DISTINCT mediaid";
         query += " FROM " + mTableName;
         query += " WHERE mediatype = " + DatabaseUtils.sqlEscapeString( type );
         query += " AND mediaid ";
         query += " IN (";

        for (int i = 0; i < places_match.size(); ) {
            query += DatabaseUtils.sqlEscapeString( places_match.get( i ) );
            if (++i < places_match.size()) query += ",";
        }
        query += ") ";
        query += " GROUP BY mediaid";

        epDatabase.GetList( query, foundIds );
        return foundIds.size();
    }

    /**
     * Mirror of GetIdsFromIdsWhereType using <>; in SQL a row with a NULL mediatype passes neither
     * test, so neither method returns it.
     */
    public int GetIdsFromIdsWhereNotType( String type, ArrayList<String> places_match, ArrayList<String> foundIds)
    {
        String query = "SELECT DISTINCT mediaid";
        query += " FROM " + mTableName;
        query += " WHERE mediatype <> " + DatabaseUtils.sqlEscapeString( type );
        query += " AND mediaid ";
        query += " IN (";

        for (int i = 0; i < places_match.size(); ) {
            query += DatabaseUtils.sqlEscapeString( places_match.get( i ) );
            if (++i < places_match.size()) query += ",";
        }
        query += ") ";
        query += " GROUP BY mediaid";

        epDatabase.GetList( query, foundIds );
        return foundIds.size();
    }
}
