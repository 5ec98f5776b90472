/*
 * Supplies exhibitor locations, with their maps and venues, to the shared location logic of
 * LocationDataSource. The constructor names the item field that holds a location and seeds one
 * ExhibitorData search object. The overrides then answer the base class's queries by asking the
 * exhibitors, mapfiles and venues tables from App.data(), with maps and venues filtered by the
 * table name from TableNameToFilterMapsBy. GetIndexStr builds an HTML map-index link when more
 * than one map is found.
 */
package com.norbera.common;

import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MapFilesTable;
import com.norbera.common.Table.VenuesTable;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;

public class ExhibitorsLocationDataSource extends LocationDataSource
{

	public ExhibitorsLocationDataSource(String id, boolean useLocalVenueData) {
		super(id, useLocalVenueData);
		locationFieldName = "location";
		
		// The bound is 1 whichever the flag is, so exactly one ExhibitorData is added to
		// searchTableData.
		for(int x=0; x<(useLocalVenueData  ?  1 : 1); x++) {
			TableData searchObj = new ExhibitorData();
			searchTableData.add(searchObj);
		}
	}

	@Override
	protected String TableNameToFilterMapsBy() {
		// The inherited table name is the filter for both the map file lookup and the venue-to-map
		// lookup below.
		return mTableName;
	}

	@Override
    protected String MultipleLocationsTitleName() {
    	return EPLocal.getString(45);
    }

	@Override
	protected String CreateURNFromIdList(String urnParams) {
		// Commas become pipes: ids "12,34" give urn:norbera:all:exhibitors:id:12|34.
		String urn = "urn:norbera:all:exhibitors:id:" + urnParams.replace(',', '|');
		return urn;
	}
	
	@Override
	public int GetNonVenueMapInfoByTable(ArrayList<MapInfo> mapInfoList) {
		MapFilesTable mft = (MapFilesTable) App.data().getTable("mapfiles");
		ArrayList<String> mapListRef = new ArrayList<String>();
		
		mft.GetAllMapIds(mapListRef);
	   	
	   	// With no map ids the list is left as passed in; the returned count is the list size, so
	   	// entries the caller already added are counted too.
	   	if(mapListRef.size() > 0) {
	   		int len = mft.GetMapFilesForMapIdsBasedOnTable(mapListRef, TableNameToFilterMapsBy(), mapFilesDataList );
	   		UpdatePathInMapInfoList(mapFilesDataList, len, mapInfoList);
	   	}
	   	
	   	return mapInfoList.size();
	}

	// if venueid is null or empty, get all venue info based on table
	@Override
	public int GetVenueInfoByTable(ArrayList<VenueInfo> venues, String venueid) {

        VenuesTable vt = (VenuesTable) App.data().getTable("venues");
		ArrayList<String> venuesListRef = new ArrayList<String>();
		VenueInfo venueinfo;
		
		// A non-empty venueid restricts the scan to that venue; null or empty scans every venue
		// id.
		if (venueid != null && venueid.length() > 0)
			venuesListRef.add(venueid);
		else
			vt.GetAllVenueIds(venuesListRef);
		
		for(int i=0; i<venuesListRef.size(); i++) {
			ArrayList<String> mapids = new ArrayList<String>();
			vt.GetMapIdsForVenueIdByTable(venuesListRef.get(i), mapids, TableNameToFilterMapsBy());
			// Venues with no maps for this table are skipped; each kept venue starts with an empty
			// maps list.
			if(mapids.size() > 0) {
				venueinfo = new VenueInfo();
				venueinfo.name = vt.GetVenueNameFromId(venuesListRef.get(i));
				venueinfo.venueid = venuesListRef.get(i);
				venueinfo.maps = new ArrayList<MapInfo>();
				venueinfo.address = vt.GetVenueAddressFromId(venuesListRef.get(i));
				venues.add(venueinfo);
			}
		}

		return venues.size();
	}

	@Override
	protected int GetLocationsFromIds(ArrayList<String> aIDs, ArrayList<String> aLocations) {
    	return ((ExhibitorTable)App.data().getTable("exhibitors")).GetLocationsFromIds(aIDs, aLocations);
	}


	@Override 
	protected boolean GetLocationsFromRegion(LocationRegion locRegion, 
										ArrayList<String> aIDsIn, ArrayList<String> aIDs, 
							    		ArrayList<String> aLocations) {	
		// Only the first id in aIDsIn is looked up; an empty input returns false and leaves the
		// output lists untouched.
		if(aIDsIn.size()>0) {
			ExhibitorTable et = (ExhibitorTable)App.data().getTable("exhibitors");
			et.GetRegionItemsByCatPosition(locRegion, aIDsIn.get(0), aIDs, aLocations);
			return true;
		}
		return false;
	}

	@Override
	protected int GetLocationInfoFromRegionWhereIn(LocationRegion locRegion, 
												   ArrayList<String> whereInIds, ArrayList<String> whereInList,
						    					   ArrayList<String> idArray, ArrayList<String> titleArray,
						    					   ArrayList<String> xArray, ArrayList<String> yArray, ArrayList<String> mapNamesIn, 
						    					   ArrayList<String> locationArray) {
		ExhibitorTable table = 	(ExhibitorTable)App.data().getTable("exhibitors");			
		return 	table.GetLocationInfoFromRegionWhereIn(locRegion, whereInIds, whereInList, 
		               idArray, titleArray, xArray, yArray, mapNamesIn, locationArray);
	}

	@Override
	public String GetIndexStr()
	{
		String strIndex = "";
		
		ArrayList<MapInfo> mapsList = new ArrayList<MapInfo>();
		
		this.GetMapFiles(mapsList, null);
		
		// The index link is produced only for two or more maps, and its single quotes are written
		// with a preceding backslash.
		if(mapsList.size() > 1) {
			strIndex = "<div id=\"mapIndex\" onClick=\"window.location.href=\\'urn:norbera:all:mapview::\\'\"></div>";
		}
		
		return strIndex;
	}
}
