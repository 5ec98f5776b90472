/*
 * Adapts the generic location data source to agenda entries. The constructor names the field that
 * holds locations and seeds one AgendaData as search table data. Each lookup hook the base class
 * calls is answered by the "agenda" table. The URN hook turns a comma-separated id list into an
 * agenda id URN.
 */
package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;

public class AgendaLocationDataSource extends LocationDataSource {

	public AgendaLocationDataSource(String schemaName, boolean groupInDepartments) {
		super(schemaName, groupInDepartments);
		
		// Agenda records keep their location in the "location" field.
		locationFieldName =  "location";
		
    	// The loop runs once and adds a single AgendaData entry.
    	for (int index = 0; index < 1; index++) {
	        searchTableData.add(new AgendaData());
    	}
	}

	/**
	 * Commas become pipes. For example, "140,125" gives "urn:norbera:all:agenda:id:140|125".
	 */
	@Override
	protected String CreateURNFromIdList(String idlist) {
        //urn:norbera:all:agenda:id:140|125|gs.NNNN"
        return "urn:norbera:all:agenda:id:" + idlist.replace(',', '|');
	}
	
	@Override
	protected int GetLocationsFromIds(ArrayList<String> locationIds, ArrayList<String> locations) {
        AgendaTable table = (AgendaTable)App.data().getTable("agenda");
        return table.GetLocationsFromIds(locationIds, locations);
	}
	
	@Override
	protected String MultipleLocationsTitleName() {
		// Localized string 107 is the title used when several locations are involved.
		return EPLocal.getString(107);
	}

	@Override
	protected boolean GetLocationsFromRegion(LocationRegion lr,
			ArrayList<String> locations, ArrayList<String> additionalInfo1, ArrayList<String> additionalInfo2) {
		boolean ret = false;
		
		// Only the first location is looked up. With an empty list, the output lists are left
		// untouched and false is returned.
		if (locations.size() > 0) {
	        AgendaTable table = (AgendaTable)App.data().getTable("agenda");
	        
	        table.GetRegionItems(lr, locations.get(0), additionalInfo1, additionalInfo2);
	        
	        ret = true;
		}
		
		return ret;
	}
	
	@Override
	protected int GetLocationInfoFromRegionWhereIn(LocationRegion lr, ArrayList<String> whereInIds, ArrayList<String> whereInList, ArrayList<String> idArray, ArrayList<String> titleArray, ArrayList<String> xArray, ArrayList<String> yArray, ArrayList<String> mapNamesIn, ArrayList<String> locationArray) {
		// All lists are passed straight to the table, which fills the output arrays and returns
		// the count.
		AgendaTable table = (AgendaTable)App.data().getTable("agenda");
		
		return table.GetLocationInfoFromRegionWhereIn(lr, whereInIds, whereInList, idArray, titleArray, xArray, yArray, mapNamesIn, locationArray);
	}
	
}
