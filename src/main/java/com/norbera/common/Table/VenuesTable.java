/*
 * Configures venue lookups keyed by name and adds queries that map between venue names, ids and
 * addresses, and from a venue to its maps. The map queries first read a venue's map ids from
 * venues_maps_index. They then read mapfiles rows whose mapid is in that set, optionally only
 * those for one eptable, sorted by map position. Each list method returns the caller's list size
 * after GetList, and each value in a quoted literal is passed through escapeSqlLiteral.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class VenuesTable extends EPTable {

	private TableData nullData;

	protected VenuesTable(NorbeRaDatabase plEPDatabase, String name) {
		super(plEPDatabase, name);

		// The key is the venue name, so a lookup by venue id goes through GetVenueNameFromId or
		// the venueid queries below.
		tablePrimaryKey = "name";
		tableSearchField = "name";
		tableOrderField = "position";
		tableQuickSearchFields.add("name");
		tablePrioritySearchFields.add("name");
		tableSearchFields.add("name");
		tableFilterableFieldList.add("maps");
		
		maxRowsToStore = 50;

		AddTable("venues_maps_index");

		tablePrimaryDataFieldList.add("name");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

		tablePrimaryDataFieldList.add("venueid");
		tableAlternateNameFieldList.add("");
		tableOrderByFieldList.add("");

	}

	public int GetAllVenueNames(ArrayList<String> nameList) {

		String querystr = "SELECT name FROM venues ORDER BY position ASC";

		epDatabase.GetList(querystr, nameList, false);

		return nameList.size();
	}
	
	public int GetAllVenueIds(ArrayList<String> idList) {

		String querystr = "SELECT a.venueid FROM venues a ORDER BY a.position ASC";

		epDatabase.GetList(querystr, idList, false);

		return idList.size();
	}
	
	public String GetVenueIdFromName(String nameStr) {
		String querystr = "SELECT a.venueid FROM venues a ";
		querystr += "WHERE a.name='";
		querystr += escapeSqlLiteral(nameStr);
		querystr += "' ";

		return epDatabase.GetValue(querystr);
	}
	
	public String GetVenueNameFromId(String idStr) {
		String querystr = "SELECT a.name FROM venues a ";
		querystr += "WHERE a.venueid='";
		querystr += escapeSqlLiteral(idStr);
		querystr += "' ";

		return epDatabase.GetValue(querystr);
	}
	
	public String GetVenueAddressFromId(String idStr) {
		String querystr = "SELECT a.address FROM venues a ";
		querystr += "WHERE a.venueid='";
		querystr += escapeSqlLiteral(idStr);
		querystr += "' ";

		return epDatabase.GetValue(querystr);
	}
	
	/**
	 * With no map ids for the venue, the mapfiles query is skipped and 0 is returned; a null
	 * epTable skips the eptable filter.
	 */
	public int GetMapNamesForVenueIdByTable(String venueId, ArrayList<String> mapNames, String epTable) {
		int retVal = 0;
		
		ArrayList<String> mapIds = new ArrayList<String>();

		GetMapIdsForVenueId(venueId, mapIds);
		
		if (mapIds.size() > 0) {
			String querystr = ("SELECT a.mapname from mapfiles a WHERE a.mapid IN (" + EPUtility.CreateSeparatedString(
						mapIds, ",", true));
		
			querystr += ")";
			
			if (epTable != null) {
				querystr += " AND a.eptable='";
				querystr += escapeSqlLiteral(epTable);
				querystr += "'";
			}
			
			querystr += " ORDER BY a.position ASC";

			epDatabase.GetList(querystr, mapNames, false);
			retVal = mapNames.size();
		}
		
		return retVal;
	}
	
	/**
	 * Runs two queries: the name is resolved through GetVenueIdFromName, then the index is read
	 * for that id.
	 */
	public int GetMapIdsForVenueName(String venuename, ArrayList<String> venueidList) {
		String querystr = "SELECT mapid FROM venues_maps_index WHERE venueid='";
		
		querystr += escapeSqlLiteral(GetVenueIdFromName(venuename));
		querystr += "'";
		epDatabase.GetList(querystr, venueidList, false);
		
		return venueidList.size();
	}
	
	/**
	 * The venuename argument is compared with venueid, so callers pass an id here.
	 */
	public int GetMapIdsForVenueId(String venuename, ArrayList<String> mapIdList) {
		String querystr = "SELECT a.mapid FROM venues_maps_index a WHERE a.venueid='";
		
		querystr += escapeSqlLiteral(venuename);
		querystr += "'";
		
		
		epDatabase.GetList(querystr, mapIdList, false);
		
		return mapIdList.size();
	}
	
	/**
	 * Same two-step lookup as GetMapNamesForVenueIdByTable but returns map ids, and the mapfiles
	 * query runs even when the venue has no map ids.
	 */
	public int GetMapIdsForVenueIdByTable(String venueId, ArrayList<String> mapIds, String epTable) {
		ArrayList<String> mapIds2 = new ArrayList<String>();

		GetMapIdsForVenueId(venueId, mapIds2);
		
		String querystr = ("SELECT a.mapid FROM mapfiles a WHERE a.mapid IN (" + EPUtility.CreateSeparatedString(
					mapIds2, ",", true));
	
		querystr += ")";
		
		if (epTable != null) {
			querystr += " AND a.eptable='";
			querystr += escapeSqlLiteral(epTable);
			querystr += "'";
		}
		
		querystr += " ORDER BY a.position ASC";

		epDatabase.GetList(querystr, mapIds, false);		
		return mapIds.size();
	}

	@Override
	public TableData createDataObject() {
		return null;
	}

	/**
	 * Doubles single quotes so a value stays inside a quoted SQL literal; null is returned as
	 * null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
