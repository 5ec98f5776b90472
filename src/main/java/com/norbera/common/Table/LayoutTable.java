/*
 * Loads enabled layout rows into preallocated LayoutData slots, ordered by position and keyed by
 * layoutid. GetNumItems counts enabled rows and caches the count in numItems. GetItem and
 * InsertTestItem both read that count, so GetNumItems should run first. When
 * AppVersionGreaterThanOrEqualTo830() is true, each loaded layout also carries its user types from
 * layout_usertype_index.
 */
package com.norbera.common.Table;

import com.norbera.common.App;
import com.norbera.common.Data.LayoutData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;

public class LayoutTable extends EPTable
{
    private LayoutData nullData;

    // Constructor 
    /////////////////////////////////////////////////////////////////////////
	protected LayoutTable( NorbeRaDatabase epDatabase, String tableName )
	{
		super( epDatabase, tableName );

        tablePrimaryKey = "layoutid";
        tableSearchField = "label";
        tableSearchFields.add( "label" );
        tableQuickSearchFields.add( "label" );
        tablePrioritySearchFields.add( "label" );
        tableFilterableFieldList.add( "label" );
        tableOrderField = "position";
        maxRowsToStore = 100;
        nullData = new LayoutData( );
        nullData.Init( null );

		// Data is contained in following table
		if( App.data().AppVersionGreaterThanOrEqualTo830() )
			AddTable( "layout_usertype_index" );

		// Primary data fields, with usertype from the index table on newer versions
		tablePrimaryDataFieldList.add( "layoutid" );
		// The three field lists are appended in step, so index i in each list describes the same
		// field.
		tableAlternateNameFieldList.add( "" );
		tableOrderByFieldList.add( "" );
		if( App.data().AppVersionGreaterThanOrEqualTo830() )
		{
			tablePrimaryDataFieldList.add( "usertype" );
			tableAlternateNameFieldList.add( "" );
			tableOrderByFieldList.add( "" );
		}

        // Preallocated slots for reuse; LoadAllItems passes maxRowsToStore as its row cap, so at
        // most 100 layouts are read.
        for( int i=0; i<maxRowsToStore; i++ )
            tableDataList.add( new LayoutData() );
        for( int i=0; i<searchMaxRowsToStore; i++ )
        	searchTableDataList.add( new LayoutData() );
	}

    public TableData createDataObject( )
    {
        return new LayoutData( );
    }

    // Methods
    /////////////////////////////////////////////////////////////////////////
    private int numItems;

    public int GetNumItems()
    {
        String sql = "SELECT COUNT(*) FROM layout a WHERE a.disabled!='true' ORDER by a.position";

        // Caches the count for GetItem and InsertTestItem; parseInt throws NumberFormatException
        // if GetValue returns text that is not an integer.
        numItems = Integer.parseInt( epDatabase.GetValue( sql ) );
        return( numItems );
    }

    public int LoadAllItems()
    {
        // Create SQL Select
        String sql = "";
        sql += "SELECT a.* ";
        if( App.data().AppVersionGreaterThanOrEqualTo830() )
        	sql += ", GROUP_CONCAT(DISTINCT b.usertype) AS usertype ";
        sql += " FROM layout a ";
        if( App.data().AppVersionGreaterThanOrEqualTo830() )
            sql += "LEFT OUTER JOIN layout_usertype_index b ON a.layoutid = b.layoutid ";
        sql += "WHERE a.disabled!='true' GROUP BY a.layoutid  ORDER BY a.position ";

        return( epDatabase.GetItemList( sql, "", 0, maxRowsToStore, tableDataList ) );
    }

    public LayoutData GetItem( int position )
    {
        // Bounded by the cached count, not by the list size; a negative position reaches get and
        // throws IndexOutOfBoundsException.
        if( position >= numItems )
            return null;
        else
            return( (LayoutData) tableDataList.get( position ) );
    }

    public void InsertTestItem()
    {
        LayoutData test = new LayoutData();
        test.SetAsTestItem();
        // With numItems 3 and 100 slots, slot 3 is overwritten; only when every slot is used does
        // the list grow.
        if( numItems == tableDataList.size() )
            tableDataList.add( test );
        else
            tableDataList.set( numItems, test );
        numItems++;
    }
}
