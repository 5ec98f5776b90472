/*
 * Answers lookups about map files: names, ids, venue ids, session ids and the exhibitor map,
 * mostly from the mapfiles table. Most methods fill a list the caller supplies and return that
 * list's size. Caller strings placed inside quoted SQL literals pass through escapeSql first. The
 * constructor preallocates MapFilesData slots for row loading. One method builds its WHERE clause
 * through inherited where-in state, which it sets and then clears.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.MapFilesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class MapFilesTable extends EPTable
{
    private MapFilesData nullData;

    // Constructor 
    /////////////////////////////////////////////////////////////////////////
	protected MapFilesTable( NorbeRaDatabase epDatabase, String tableName )
	{
		super( epDatabase, tableName );

        tablePrimaryKey = "mapname";
        tableSearchField = "mapname";
        tableOrderField = "position";
        tableQuickSearchFields.add( "mapname" );
        tablePrioritySearchFields.add( "mapname" );
        tableSearchFields.add( "mapname" );
        tableFilterableFieldList.add( "maps" );
        maxRowsToStore = 50;
        nullData = new MapFilesData();
        nullData.Init( null );

        // Data is contained in following table
        AddTable( "mapfiles" );

		// Primary data fields
		tablePrimaryDataFieldList.add( "mapname" );
		// Each field gets one entry in each of the three lists, so the lists stay aligned by
		// index.
		tableAlternateNameFieldList.add( "" );
		tableOrderByFieldList.add( "" );
		tablePrimaryDataFieldList.add( "mapid" );
		tableAlternateNameFieldList.add( "" );
		tableOrderByFieldList.add( "" );

        for( int i=0; i<maxRowsToStore; i++ )
            tableDataList.add( new MapFilesData() );
        for( int i=0; i<searchMaxRowsToStore; i++ )
        	searchTableDataList.add( new MapFilesData() );
	}

    public TableData createDataObject( )
    {
        return new MapFilesData( );
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql( String value )
    {
        // Turns O'Hare into O''Hare so the quote cannot end the literal; a null passes through,
        // and concatenating it gives the text null.
        return( value == null ? null : value.replace( "'", "''" ) );
    }

    // Methods
    /////////////////////////////////////////////////////////////////////////

    public int GetAllMapNames( ArrayList<String> dataList )
    {
    	String sql = "SELECT mapname FROM mapfiles ORDER by position ASC";
        epDatabase.GetList( sql, dataList, false );
        // The result is the list's size after the call, not a count taken from the query.
        return( dataList.size() );
    }
    
    public int GetAllMapIds( ArrayList<String> dataList )
    {
    	String sql = "SELECT a.mapid FROM mapfiles a ORDER by a.position ASC";
        epDatabase.GetList( sql, dataList, false );
        return( dataList.size() );
    }
    
    public String GetMapNameFromMapId( String mapId )
    {
        String sql;

        sql = "SELECT a.mapname FROM mapfiles a WHERE a.mapid='" + escapeSql( mapId ) + "'";
        return( epDatabase.GetValue( sql ) );
    }

    public int GetMapFilesForMapIdsBasedOnTable( ArrayList<String> mapIds, String norbeRaTableName, ArrayList<TableData> entities )
    {
    	// mapIds are joined with commas into the IN list. The size of entities sets the maximum
    	// row count passed to GetItemList, so the caller must size that list beforehand.
    	String sql = "SELECT * FROM mapfiles a WHERE a.mapid IN ("+EPUtility.CreateSeparatedString( mapIds, ",", false )+")";

        if( norbeRaTableName != null )
        {
            sql += " AND a.eptable='";
            sql += escapeSql( norbeRaTableName );
            sql += "' ";
        }
        sql += " ORDER by a.position ASC";
        return( epDatabase.GetItemList( sql, "", 0, entities.size(), entities ) );
    }
    
    public int GetMapFilesForMapNamesBasedOnTable( ArrayList<String> mapNames, String norbeRaTableName, ArrayList<TableData> entities )
    {
        // A one-element array lets WhereIn and OrderBy append to the same string in place.
        String[] mapNamesSelect = {"SELECT * FROM mapfiles a"};
 
        setWhereIn( mapNames );   
        WhereIn( mapNamesSelect, true );     
        
        if( norbeRaTableName != null )
        {
            mapNamesSelect[0] += " AND a.eptable='";
            mapNamesSelect[0] += escapeSql( norbeRaTableName );
            mapNamesSelect[0] += "' ";
        }

        OrderBy( mapNamesSelect );

        // Clears the where-in state kept on this table object so it cannot carry over into a later
        // query.
        clearWhereIn();
        return( epDatabase.GetItemList( mapNamesSelect[0], "", 0, entities.size(), entities ) );
    }
    
    public int GetMapFilesNamesNoVenueBasedOnTable( ArrayList<String> mapNames, String norbeRaTableName )
    {
    	ArrayList<String> mapFilesIdsWithVenues = new ArrayList<String>();
        // Map ids already linked to a venue are fetched first, so those maps can be excluded
        // below.
        epDatabase.GetList( "SELECT mapid FROM venues_maps_index", mapFilesIdsWithVenues, false );
    	int venueSize = mapFilesIdsWithVenues.size();
    	
        String mapNamesNoVenueSelect = "SELECT a.mapname from mapfiles a ";
        boolean whereAlreadyPresent = false;
        
        // Remove all mapfiles that belong to a venue
        if( venueSize > 0 )
        {
        	// Added only when at least one venue map exists, so an empty NOT IN list is never
        	// built.
        	mapNamesNoVenueSelect += "WHERE a.mapid NOT IN (";
        	String venueIdString = EPUtility.CreateSeparatedString( mapFilesIdsWithVenues, ",", true );
        	mapNamesNoVenueSelect += venueIdString;
            mapNamesNoVenueSelect += ")";
            whereAlreadyPresent = true;
        }

        if( norbeRaTableName != null )
        {
        	// whereAlreadyPresent chooses the connector. With no venue maps and the table name
        	// exhibitors, the clause becomes WHERE a.eptable='exhibitors'.
        	if( whereAlreadyPresent )
        		mapNamesNoVenueSelect += " AND ";
        	else
        		mapNamesNoVenueSelect += " WHERE ";

            mapNamesNoVenueSelect += "a.eptable='";
            mapNamesNoVenueSelect += escapeSql( norbeRaTableName );
            mapNamesNoVenueSelect += "' ";
        }

        // Unlike the id variant below, this query has no ORDER BY.
        epDatabase.GetList( mapNamesNoVenueSelect, mapNames, false );

        return( mapNames.size() );
    }

    // This sorts as well
    public int GetMapFilesIdsNoVenueBasedOnTable( ArrayList<String> mapIds, String norbeRaTableName )
    {
    	// Excludes venue maps the same way as GetMapFilesNamesNoVenueBasedOnTable.
    	ArrayList<String> mapFilesIdsWithVenues = new ArrayList<String>();
        epDatabase.GetList( "SELECT mapid FROM venues_maps_index", mapFilesIdsWithVenues, false );
    	int venueSize = mapFilesIdsWithVenues.size();
    	
        String mapIdsNoVenueSelect = "SELECT a.mapid from mapfiles a ";
        boolean whereAlreadyPresent = false;
        
        // Remove all mapfiles that belong to a venue
        if( venueSize > 0 )
        {
        	mapIdsNoVenueSelect += "WHERE a.mapid NOT IN (";
        	String venueIdString = EPUtility.CreateSeparatedString( mapFilesIdsWithVenues, ",", true );
        	mapIdsNoVenueSelect += venueIdString;
            mapIdsNoVenueSelect += ")";
            whereAlreadyPresent = true;
        }

        if( norbeRaTableName != null )
        {
        	if( whereAlreadyPresent )
        		mapIdsNoVenueSelect += " AND ";
        	else
        		mapIdsNoVenueSelect += " WHERE ";

            mapIdsNoVenueSelect += "a.eptable='";
            mapIdsNoVenueSelect += escapeSql( norbeRaTableName );
            mapIdsNoVenueSelect += "' ";
        }

        mapIdsNoVenueSelect += " ORDER BY a.position ASC";
        epDatabase.GetList( mapIdsNoVenueSelect, mapIds, false );

        return( mapIds.size() );
    }

    public int GetSessionIdsForMapId( String mapFilesId, ArrayList<String> sessionIds )
    {
        // Resolves the mapid to its mapname in mapfiles, then to room names in maps. It then
        // selects agenda sessions whose location is one of those rooms.
        String sql = "SELECT a.sessionid FROM agenda a WHERE a.location IN" +
        		" (SELECT b.roomname FROM maps b WHERE b.mapname=";
        sql += "(SELECT c.mapname FROM mapfiles c WHERE c.mapid='" + escapeSql( mapFilesId ) + "'))";
        epDatabase.GetList( sql, sessionIds, false );

        return( sessionIds.size() );
    }
    
    public int GetMapIdsWithSessions( ArrayList<String> mapIds, ArrayList<String> mapIdsWithSessions )
    {
        int numSessions = 0;
    	for( int i=0; i<mapIds.size(); i++ )
    	{
    		// A new list on each pass keeps one map's sessions from counting toward the next. Each
    		// id costs one query.
    		ArrayList<String> sessionIds = new ArrayList<String>();
    		numSessions = GetSessionIdsForMapId( mapIds.get( i ), sessionIds );
    		if( numSessions > 0 )
    			mapIdsWithSessions.add( mapIds.get( i ) );
    	}
        // Includes any entries that were already in mapIdsWithSessions before the call.
        return( mapIdsWithSessions.size() );
    }

    public String GetVenueIdFromMapId( String mapFilesId )
    {
        // The closing quote of the literal is appended on the next line.
        String sql = "SELECT venueid FROM venues_maps_index WHERE mapid='" + escapeSql( mapFilesId );
        sql += "' ";
        return( epDatabase.GetValue( sql ) );
    }
    
    public String GetExpoMapName()
    {
    	// Finds the map whose eptable is exhibitors; GetValue supplies a single value.
    	String sql = "SELECT mapname FROM mapfiles WHERE eptable='exhibitors'";
        return( epDatabase.GetValue( sql ) );
    }

}
