/*
 * Sets up a member table on top of the speaker table, with person-based key, ordering and search
 * fields. It registers the members table and its index tables, fills the per-table field lists in
 * the same order, creates row placeholders and applies stored "members" profile filters as
 * selectors. The metadata3 and metadata4 index tables, fields and filters are added only when
 * AppVersionGreaterThanOrEqualTo830() is true. getAlphabetIndexer builds a section index keyed on
 * the first letter of the last name.
 */
package com.norbera.common.Table;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import com.norbera.common.App;
import com.norbera.common.Data.MemberData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;

public class MemberTable extends SpeakerTable
{


    protected MemberTable( NorbeRaDatabase the_database, String tableName )
    {
        super( the_database, tableName );

        // key, ordering and search fields
        tablePrimaryKey = "personid";
        // Rows order by lastname then firstname; search covers five columns, with lastname and
        // firstname also used for quick and priority search.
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

        orderNoCase = true;

        // Fields the table can be filtered on
        tableFilterableFieldList.add( "metaid1" );
        tableFilterableFieldList.add( "metaid2" );
        if (App.data().AppVersionGreaterThanOrEqualTo830())
        {
            tableFilterableFieldList.add( "metaid3" );
            tableFilterableFieldList.add( "metaid4" );
        }

        // Up to seven tables, registered in the same order as the field entries below: members,
        // the upid index, the media index, then the metadata1 to metadata4 indexes.
        AddTable( "members" );	// standard data subscription
        AddTable( "members_upid_index" );	// extended data index
        AddTable( "members_media_index" ); // extended data index
        AddTable( "members_metadata1_index" );	// extended data index
        AddTable( "members_metadata2_index" );	// extended data index
        if (App.data().AppVersionGreaterThanOrEqualTo830())
        {
            AddTable( "members_metadata3_index" );  // extended data index
            AddTable( "members_metadata4_index" );  // extended data index
        }

        // update to the tableDataFieldList from base
        tablePrimaryDataFieldList.add( "personid" );
        tableAlternateNameFieldList.add( "" );
        tableOrderByFieldList.add( "" );
        tablePrimaryDataFieldList.add( "upid" );
        tableAlternateNameFieldList.add( "" );
        tableOrderByFieldList.add( "" );
        tablePrimaryDataFieldList.add( "mediaid" );
        tableAlternateNameFieldList.add( "" );
        tableOrderByFieldList.add( "" );

        // update to the tableDataFieldList from base
        tablePrimaryDataFieldList.add( "metaid1" );
        tableAlternateNameFieldList.add( "" );
        tableOrderByFieldList.add( "" );
        tablePrimaryDataFieldList.add( "metaid2" );
        tableAlternateNameFieldList.add( "" );
        tableOrderByFieldList.add( "" );
        if (App.data().AppVersionGreaterThanOrEqualTo830())
        {
            tablePrimaryDataFieldList.add( "metaid3" );
            tableAlternateNameFieldList.add( "" );
            tableOrderByFieldList.add( "" );

            tablePrimaryDataFieldList.add( "metaid4" );
            tableAlternateNameFieldList.add( "" );
            tableOrderByFieldList.add( "" );
        }


        // maxRowsToStore is not set in this class, so the placeholder count is whatever the
        // inherited constructors left.
        for (int i=0; i<maxRowsToStore; ++i)
            tableDataList.add( new MemberData() );


        for (int i=0; i<searchMaxRowsToStore; ++i)
            searchTableDataList.add( new MemberData() );


        // Filters are looked up under the fixed name members; a filter becomes a selector only
        // when its operation is "store" and its value is non-empty.
        UserProfileItem profileItem = App.data().getUserProfile().GetItem( "members", "filter", "metaid1", "0" );
        if ((profileItem != null)
            && (profileItem.GetOper().equals( "store" ))
            )
        {
            String  filter_condition = profileItem.GetVal();
            if (!filter_condition.equals( "" ))
            {
                AddSelector( "metaid1", filter_condition );
            }
        }

        profileItem = App.data().getUserProfile().GetItem( "members", "filter", "metaid2", "0" );
        if ((profileItem != null)
                && (profileItem.GetOper().equals( "store" ))
                )
        {
            String  filter_condition = profileItem.GetVal();
            if (!filter_condition.equals( "" ))
            {
                AddSelector( "metaid2", filter_condition );
            }
        }

        if (App.data().AppVersionGreaterThanOrEqualTo830())
        {
            profileItem = App.data().getUserProfile().GetItem( "members", "filter", "metaid3", "0" );
            if ((profileItem != null)
                    && (profileItem.GetOper().equals( "store" ))
                    )
            {
                String  filter_condition = profileItem.GetVal();
                if (!filter_condition.equals( "" ))
                {
                    AddSelector( "metaid3", filter_condition );
                }
            }

            profileItem = App.data().getUserProfile().GetItem( "members", "filter", "metaid4", "0" );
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
     * Builds a section indexer over members ordered by upper-cased last name, then first name,
     * matching the case-insensitive comparison AlphabetIndexer uses to find where each section
     * starts. The indexer reads the cursor whenever a section is looked up, so the cursor has to
     * stay open while the indexer is in use.
     */
    @Override
// build up list of indexable values
    public AlphabetIndexer getAlphabetIndexer()   {
        // There is no WHERE clause, so sections are computed over every member row regardless of
        // selectors.
        String sql = "SELECT lastname, firstname FROM members ORDER BY UPPER(lastname), UPPER(firstname) ASC";
        Cursor tableCursor = epDatabase.GetCursor( sql );
        // indexed on leading letter of last name
        AlphabetIndexer theAlphaIndexer;
        // The leading space gives a first section ahead of A, followed by one section per letter.
        String letters = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        theAlphaIndexer = new AlphabetIndexer( tableCursor, tableCursor.getColumnIndex( "lastname" ), letters  );
        return theAlphaIndexer;
    }

}
