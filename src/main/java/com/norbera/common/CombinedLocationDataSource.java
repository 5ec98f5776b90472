/*
 * Merges two location sources, agenda first and exhibitors second, behind one LocationDataSource.
 * Single-answer lookups try the agenda, then the exhibitors, and room names finally fall back to
 * the maps table. Map-file and map-name lookups use only the agenda source, while pin queries
 * collect from both.
 */
package com.norbera.common;

import com.norbera.common.Data.MapsData;
import com.norbera.common.Table.MapsTable;

import java.util.ArrayList;

public class CombinedLocationDataSource extends LocationDataSource
{
    /**
     * Index 0 is the agenda source and index 1 the exhibitors source; the methods below depend on
     * that order.
     */
    protected ArrayList<LocationDataSource> locationDataSourceArray = null;

    public CombinedLocationDataSource(String name, boolean enabled)
    {
        super(name, enabled);

        // Agenda items first, then exhibitors
        locationDataSourceArray = new ArrayList<LocationDataSource>();
        locationDataSourceArray.add(new AgendaLocationDataSource("agenda", enabled));
        locationDataSourceArray.add(new ExhibitorsLocationDataSource("exhibitors", enabled));
    }

    /**
     * Map files and map names come from the agenda source alone.
     */
    public boolean GetMapFiles(ArrayList<MapInfo> mapInfoArray, String name)
    {
        return locationDataSourceArray.get(0).GetMapFiles(mapInfoArray, name);
    }

    public boolean GetMapNameFromLocations(ArrayList<String> locationArray, String[] idArray)
    {
        return locationDataSourceArray.get(0).GetMapNameFromLocations(locationArray, idArray);
    }

    public boolean GetLocationInfo(LocationRegion locationRegion, String mapLocation, LocationInfo locationInfoToFill)
    {
        // Agenda takes priority over exhibitors
        if(locationDataSourceArray.get(0).GetLocationInfo(locationRegion, mapLocation, locationInfoToFill) == true)
            return true;
        else if(locationDataSourceArray.get(1).GetLocationInfo(locationRegion, mapLocation, locationInfoToFill) == true)
            return true;

        return false;
    }

    public boolean GetViewablePins(LocationRegion locationRegion, ArrayList<String> locationPins, ArrayList<LocationInfo> pinInfoArray)
    {
        // Both sources append to pinInfoArray, so the result is true whenever the list is
        // non-empty afterwards, counting entries it already held before the call.
        locationDataSourceArray.get(0).GetViewablePins(locationRegion, locationPins, pinInfoArray);
        locationDataSourceArray.get(1).GetViewablePins(locationRegion, locationPins, pinInfoArray);
        if(pinInfoArray.size() > 0)
            return true;

        return false;
    }

    public boolean GetLocationInfoForRoomName(String roomName, LocationInfo pinInfo)
    {
        //Early out if node in any table
        if(locationDataSourceArray.get(0).GetLocationInfoForRoomName(roomName, pinInfo) == true)
            return true;

        //possibly a session location or something else
        if(locationDataSourceArray.get(1).GetLocationInfoForRoomName(roomName, pinInfo))
            return true;

        //Fall back to the maps table
        MapsData mapsData = new MapsData();
        // Last resort: a maps row with this room name fills pinInfo with the maps table name, its
        // id and title, and every flag cleared.
        MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
        if (mapsTable.GetItemFromRoomname(roomName, mapsData))
        {
            pinInfo.title = mapsData.GetTitle();
            pinInfo.table = "maps";
            pinInfo.tid = mapsData.GetId();
            pinInfo.scheduled = false;
            pinInfo.starred = false;
            pinInfo.cme = false;
            pinInfo.note = false;
            pinInfo.location = mapsData.GetRoomName();
            // Coordinates are stored as strings built from the numeric map position.
            pinInfo.x = "" + mapsData.GetMapX();
            pinInfo.y = "" + mapsData.GetMapY();
            return true;
        }
        return false;
    }
}
