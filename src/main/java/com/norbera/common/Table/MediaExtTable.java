/*
 * Sets up a media table bound to the fixed names mediaext and its four metadata index tables. The
 * MediaTable constructor runs first; this constructor then clears the table-name, primary-field
 * and alternate-name lists that step filled and registers its own. It then adds row placeholders,
 * turns stored profile filters into selectors and builds the list query. Last, it checks the
 * stored data once: if any mediaext id is longer than 20 characters, the mediaid column of all
 * five tables is cut to 20 characters.
 */
package com.norbera.common.Table;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.LogUtil;

public class MediaExtTable extends MediaTable
{
    private  static final String TAG = "MediaExtTable";

    protected MediaExtTable(NorbeRaDatabase the_database, String tableName)
    {
        super(the_database, tableName);

        // These replace the values the MediaTable constructor set; maxRowsToStore is read again by
        // the placeholder loop below.
        tablePrimaryKey = "mediaid";
        tableSearchField = "name";
        tableOrderField = "name";
        maxRowsToStore = 50;

        // update to the table list from base
        tableNameList.clear();
        // The list was cleared just before, so these five names take positions 0 to 4, and the
        // inherited metadata methods pick tables by position, e.g. position 1 for the metadata1
        // index.
        AddTable( "mediaext" );	// standard data subscription
        AddTable( "mediaext_metadata1_index" );	// extended data index
        AddTable( "mediaext_metadata2_index" );	// extended data index
        AddTable( "mediaext_metadata3_index" );
        AddTable( "mediaext_metadata4_index" );


        // update to the tableDataFieldList from base
        tablePrimaryDataFieldList.clear();
        tableAlternateNameFieldList.clear();
        // One entry per table in the same order as the AddTable calls: mediaid pairs with mediaext
        // and metaidN with the metadataN index.
        tablePrimaryDataFieldList.add( "mediaid" );            // main table, primary key field
        tableAlternateNameFieldList.add( "" );
        tableOrderByFieldList.add( "" );
        tablePrimaryDataFieldList.add( "metaid1" );        // md index, primary key field
        tableAlternateNameFieldList.add( "" );
        tableOrderByFieldList.add( "" );

        // update to the tableDataFieldList from base
        tablePrimaryDataFieldList.add( "metaid2" );        // md index, primary key field
        tableAlternateNameFieldList.add( "" );
        tableOrderByFieldList.add( "" );

        // update to the tableDataFieldList from base
        tablePrimaryDataFieldList.add("metaid3");        // md index, primary key field
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");

        // update to the tableDataFieldList from base
        tablePrimaryDataFieldList.add("metaid4");        // md index, primary key field
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");


        for (int i=0; i<maxRowsToStore; ++i)
            tableDataList.add( new MediaData() );


        for (int i=0; i<searchMaxRowsToStore; ++i)
            searchTableDataList.add( new MediaData() );

        // A stored filter becomes a selector only when its operation is "store"; the lookup uses
        // the name passed in, and unlike MediaTable an empty value is still added.
        UserProfileItem profileItem = App.data().getUserProfile().GetItem( tableName, "filter", "metaid1" );
        if ((profileItem != null)
                && (profileItem.GetOper().equals( "store" ))
        )
        {
            AddSelector( "metaid1", profileItem.GetVal() );
        }

        profileItem = App.data().getUserProfile().GetItem( tableName, "filter", "metaid2" );
        if ((profileItem != null)
                && (profileItem.GetOper().equals( "store" ))
        )
        {
            AddSelector( "metaid2", profileItem.GetVal() );
        }

        profileItem = App.data().getUserProfile().GetItem( tableName, "filter", "metaid3" );
        if ((profileItem != null)
                && (profileItem.GetOper().equals( "store" ))
        )
        {
            AddSelector( "metaid3", profileItem.GetVal() );
        }

        profileItem = App.data().getUserProfile().GetItem( tableName, "filter", "metaid4" );
        if ((profileItem != null)
                && (profileItem.GetOper().equals( "store" ))
        )
        {
            AddSelector( "metaid4", profileItem.GetVal() );
        }

        // Built only after all stored selectors have been added.
        BuildListQuery();


        // shorten media ids longer than 20 characters in all media ext tables
        try
        {
            // Only mediaext is counted; if it holds no over-long id, none of the five tables is
            // rewritten.
            String query = "SELECT count(mediaid) FROM mediaext WHERE length(mediaid) > 20";
            String countStr = the_database.GetValue( query );
            // If the count text is not an integer, parseInt throws NumberFormatException and the
            // catch below skips the whole truncation.
            int count = Integer.parseInt( countStr );
            if (count > 0)
            {
                // Each call rewrites every row of its table, not only the long ones; ids of 20
                // characters or fewer come back unchanged.
                truncateIdFieldTo20( the_database, "mediaext_metadata1_index", "mediaid" );
                truncateIdFieldTo20( the_database, "mediaext_metadata2_index", "mediaid" );
                truncateIdFieldTo20( the_database, "mediaext_metadata3_index", "mediaid" );
                truncateIdFieldTo20( the_database, "mediaext_metadata4_index", "mediaid" );
                truncateIdFieldTo20( the_database, "mediaext", "mediaid" );
            }
        }
        catch (NumberFormatException nfe)
        {
            // ignore
            String msg = nfe.getMessage();
        }

    }

    /**
     * Sets theField to its first 20 characters in every row of theTable; in SQLite a start of 0
     * lies before the first character, so substr(id, 0, 21) yields characters 1 to 20, e.g. a
     * 25-character id keeps its first 20. Table and field names go into the SQL as given, and the
     * outcome is only logged, never returned.
     */
    private void truncateIdFieldTo20(NorbeRaDatabase the_database, String theTable, String theField)
    {
        String sql = "UPDATE " + theTable;
              sql += " SET ";
              sql += theField;
              sql += " = substr(" + theField + ", 0, 21)";

        boolean rv = the_database.Execute( sql );
        if (rv)
        {
            LogUtil.i( TAG, "UserProfile: resize of " + theTable + "/" + theField + " field successfull" );
        }
        else
        {
            LogUtil.i( TAG, "UserProfile: resize of " + theTable + "/" + theField + " field failed" );
        }
    }
}
