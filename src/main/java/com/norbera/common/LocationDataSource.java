/*
 * Supplies map and location data for a map view: it works out which map image files to show, which
 * locations fall inside a region of a map, and which table items sit at a room name, then flattens
 * the results into JSON strings. GetMapFiles, GetNonVenueMapInfoByTable and GetVenueInfoByTable
 * have MapFilesTable fill the shared mapFilesDataList buffer, then UpdatePathInMapInfoList turns
 * the filled rows into MapInfo objects. The Get...Obj entry points clear the shared
 * locationInfoList, collect LocationInfo entries from region, click or room-name lookups, and
 * serialize them with ParseListIntoJSON. Search and filter state from DataSource (mSearching,
 * mFiltering, searchIdList, whereInList, metafilterList) decides which ids drive the lookups.
 * Several protected hooks return empty defaults here, so id and region queries yield nothing
 * unless a subclass overrides them.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.norbera.common.Data.MapFilesData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MapFilesTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.VenuesTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDataSource extends DataSource{

	/**
	 * Reused output buffer for map-file rows. Each MapFilesTable call reports how many rows it
	 * wrote, and only that many are read afterwards.
	 */
	protected ArrayList<TableData> mapFilesDataList = new ArrayList<TableData>();
	/**
	 * Element 0 is the target row that GetLocationInfoForRoomName passes to GetTableData.
	 */
	protected ArrayList<TableData> searchTableData = new ArrayList<TableData>();
	/**
	 * Shared result list for the Get...Obj entry points; each of them clears it first so pins from
	 * an earlier call are not returned again.
	 */
	private ArrayList<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();


	/**
	 * Set on the first GetResizeObj call with no results (only while searching or filtering) or
	 * with more than 100 results, and cleared once that condition ends.
	 */
	protected boolean bDidToastNoItems, bDidToastZoomIn;
	/**
	 * When true, GetMapFiles ignores search and filter ids and loads every map file.
	 */
	protected boolean bGetIndexMaps;
	private final int mapInfoListSize = 31;
	/**
	 * Column that GetLocationInfoForRoomName exact-searches for a room name; empty by default.
	 */
	protected String locationFieldName = "";
	/**
	 * Row cap passed to GetExactTableSearch.
	 */
	private final int MAX_SEARCH_LOCATION_RESULTS = 500;


	/**
	 * Fills mapFilesDataList with 31 empty MapFilesData entries before any MapFilesTable call
	 * receives it as an output list.
	 */
	public LocationDataSource(String tablename, boolean tabs) {
		super(tablename, tabs);
		for(int i = 0; i < mapInfoListSize; ++i)
			mapFilesDataList.add(new MapFilesData());
	}

	@Override
	public void SetWhereInList(ArrayList<String> list) {
		whereInList = list;
	}

	public void SetIsFiltering(boolean filtering) {
		mFiltering = filtering;
	}

	/**
	 * Returns null here, which is passed on to MapFilesTable and VenuesTable as the table used to
	 * filter maps.
	 */
	protected String TableNameToFilterMapsBy() { return null; }

	/**
	 * The empty-result flag in GetResizeObj is only set while searching or filtering, not when the
	 * full set is shown.
	 */
	public boolean ShouldShowEmptyToast() {
		return mSearching || mFiltering;
	}

	/**
	 * Picks the driving ids by priority: while searching, searchIdList (empty gives false);
	 * otherwise metafilterList before whereInList, and no filter at all means all map files. The
	 * ids are resolved to location ids, then map names, then map-file rows appended to
	 * mapInfoList. Example: not searching, metafilterList empty, whereInList [a, b] gives
	 * searchList = whereInList. Returns false as soon as a step yields nothing, and true
	 * otherwise, even if no rows were found.
	 */
	public boolean GetMapFiles(ArrayList<MapInfo> mapInfoList, String mapName){
		ArrayList<String> searchList = null;
		boolean bUseAllMapFiles = false;

		boolean bFiltering = (whereInList != null && whereInList.size()>0) || (metafilterList != null && metafilterList.size()>0);

		// decide what kind of location data to get
		if(mSearching){
			if(searchIdList.size() == 0)
				return false;
			searchList = searchIdList;
		}
		else{
			if(!bFiltering)
				bUseAllMapFiles = true;
			else if(metafilterList != null && metafilterList.size()>0)
				searchList = metafilterList;
			else if(whereInList != null && whereInList.size()>0)
				searchList = whereInList;
			else
				return false;
		}


		// index maps always use all map files
		if(bGetIndexMaps)
			bUseAllMapFiles = true;

		ArrayList<String> locationIdList = new ArrayList<String>();
		if(!bUseAllMapFiles){
			// The default GetLocationsFromIds fills nothing, so the filtered path returns false
			// here unless it is overridden.
			GetLocationsFromIds(searchList, locationIdList);
			if(locationIdList.size() == 0)
				return false;
		}

		MapFilesTable mapFilesTable = (MapFilesTable) App.data().getTable("mapfiles");
		MapsTable mapsTable = (MapsTable) App.data().getTable("maps");
		ArrayList<String> mapNameList = new ArrayList<String>();
		int numMapFiles = 0;
		String tableToFilterMapsBy = TableNameToFilterMapsBy();
		// With no mapName, map names come from all map files or from the matched locations. A
		// given name is used as is, and a non-empty name also drops the table filter so all of
		// that map's files load; an empty string keeps the filter.
		if(mapName == null){
			if(bUseAllMapFiles)
				mapFilesTable.GetAllMapNames(mapNameList);
			else
				mapsTable.GetMapNamesForLocations(locationIdList, mapNameList);

			if(mapNameList.size() == 0)
				return false;
		}
		else{
			mapNameList.add(mapName);
			if(mapName.length() > 0)
				tableToFilterMapsBy = null;
		}

		// Returns the number of rows written into mapFilesDataList; entries past that count are
		// left over from earlier calls and are not read.
		numMapFiles = mapFilesTable.GetMapFilesForMapNamesBasedOnTable(mapNameList,
				tableToFilterMapsBy,
				mapFilesDataList);

		UpdatePathInMapInfoList(mapFilesDataList, numMapFiles, mapInfoList);

		return true;
	}

	/**
	 * Appends maps without a venue to mapInfoList and returns the list's total size, which
	 * includes any entries the caller passed in.
	 */
	public int GetNonVenueMapInfoByTable(ArrayList<MapInfo> mapInfoList){
		MapFilesTable mapFilesTable = (MapFilesTable) App.data().getTable("mapfiles");
		int numMapFiles = 0;

		String tableToFilterMapsBy = TableNameToFilterMapsBy();
		ArrayList<String> mapIdList = new ArrayList<String>();
		//through db to get all map ids that have no venue
		mapFilesTable.GetMapFilesIdsNoVenueBasedOnTable(mapIdList, tableToFilterMapsBy);

		if(mapIdList.size() > 0){
			numMapFiles = mapFilesTable.GetMapFilesForMapIdsBasedOnTable(mapIdList,
					tableToFilterMapsBy,
					mapFilesDataList);

			UpdatePathInMapInfoList(mapFilesDataList, numMapFiles, mapInfoList);
		}

		return mapInfoList.size();
	}

	/**
	 * Builds one VenueInfo for each venue that has at least one map under the table filter; a
	 * non-empty JSvenueid limits the work to that one venue. Every venue reuses mapFilesDataList,
	 * so its rows are turned into a fresh MapInfo list before the next venue overwrites the
	 * buffer. Returns the size of venueInfoList, counting any entries it held before.
	 */
	public int GetVenueInfoByTable(ArrayList<VenueInfo> venueInfoList, String JSvenueid){
		String tableForMapFiles = "mapfiles", tableForVenues =  "venues";

		MapFilesTable mapFilesTable = (MapFilesTable) App.data().getTable(tableForMapFiles);
		VenuesTable venuesTable = (VenuesTable) App.data().getTable(tableForVenues);
		int numMapFiles = 0;
		ArrayList<String> venueIdList = new ArrayList<String>();


		if (JSvenueid!=null && JSvenueid.length()>0){
			venueIdList.add(JSvenueid); //add specified venue id
		}else{
			//get our venue ids, since none were specified
			venuesTable.GetAllVenueIds(venueIdList);
		}


		//one query per venue
		for(int i=0; i<venueIdList.size(); i++){

			ArrayList<String> mapIdList = new ArrayList<String>();
			//make sure this id has maps
			venuesTable.GetMapIdsForVenueIdByTable(venueIdList.get(i), mapIdList, TableNameToFilterMapsBy());
			// Venues with no maps are skipped entirely and get no VenueInfo.
			if(mapIdList.size()>0){ //if so, get that data

				VenueInfo venInfo = new VenueInfo();
				venInfo.name = venuesTable.GetVenueNameFromId(venueIdList.get(i));
				venInfo.venueid = venueIdList.get(i);

				numMapFiles = mapFilesTable.GetMapFilesForMapIdsBasedOnTable(mapIdList,
						TableNameToFilterMapsBy(),
						mapFilesDataList);

				ArrayList<MapInfo> innerMapInfo = new ArrayList<MapInfo>();
				//add each map from this venue to a new mapinfoList
				UpdatePathInMapInfoList(mapFilesDataList, numMapFiles, innerMapInfo);
				venInfo.maps = innerMapInfo;
				venInfo.address = venuesTable.GetVenueAddressFromId(venueIdList.get(i));
				//Now add this venue info to venue list
				venueInfoList.add(venInfo);
			}
		}
		return venueInfoList.size();
	}

	public String GetMapNameFromId(String mapId){
		MapFilesTable mapFilesTable = (MapFilesTable) App.data().getTable("mapfiles");
		return mapFilesTable.GetMapNameFromMapId(mapId);
	}

	/**
	 * Uses the description of the "templates" row for type when one is found. Otherwise it reads
	 * the named asset file line by line, appending "\n" after every line, including the last.
	 * Returns "" when the asset cannot be opened or read.
	 */
	public String GetTemplateHTML(Context context, String type, String filename){
		MediaData htmlData = new MediaData();
		if(((MediaTable) App.data().getTable("templates")).GetTableDataMainOnly(type, htmlData))
			return htmlData.GetDesc();
		String html;
		AssetManager assetManager = context.getAssets();

		InputStream input;
		try {
			input = assetManager.open(filename);
			if (input != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				StringBuilder buffer = new StringBuilder();
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
					buffer.append("\n");
				}
				html = buffer.toString();
				return html;
			} else {
				LogUtil.e("LocationDataSource", "open asset www/" + filename + " failed");
			}
		}
		catch (IOException e) {
			LogUtil.e("LocationDataSource", "Unable to get www/" + filename + " from assets");
		}

		return "";
	}

	/**
	 * With whereInList set, only its first 100 ids are looked up in the region (250 ids gives ids
	 * 0 to 99); otherwise pins come from the user's liked items. Copying into a new ArrayList
	 * detaches the subList view from whereInList. The result reflects all of locationInfoList,
	 * including entries present before the call.
	 */
	public boolean GetViewablePins(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList){
		if(whereInList != null && whereInList.size()>0){
			int limit = whereInList.size()>100?100:whereInList.size();

			return GetLocationsFromIdList(new ArrayList<String>(whereInList.subList(0, limit)), null, region, mapNameList, locationInfoList);
		}
		else
			GetViewableStars(region, mapNameList, locationInfoList);

		return locationInfoList.size()>0;
	}

	public int GetNumLocationsFromMapName(String mapName) {
		MapsTable mapTable = (MapsTable)App.data().getTable("maps");
		return mapTable.GetNumLocationsForMapName(mapName);
	}

	/**
	 * Uses the ids the user profile holds for this table under type "like" as the id list for the
	 * region lookup; returns false when there are none.
	 */
	public boolean GetViewableStars(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList){
		ArrayList<String> tids = new ArrayList<String>();
		ArrayList<String> tables = new ArrayList<String>();

		UserProfile profile = (UserProfile)App.data().getUserProfile();
		profile.GetDistinctFieldArrayFromTypeOrderedByTs(mTableName, "like", tids, tables);
		if(tids.size() > 0){
			return GetLocationsFromIdList(tids, null, region, mapNameList, locationInfoList);
		}

		return false;
	}

	/**
	 * Splits fullRegion into a numX by numY grid and asks each cell for one item. With subDivide,
	 * the centre cell (j = numX/2, k = numY/2) is split again into 2 by 2 without further
	 * splitting, which allows up to four pins there. Example: a 100 by 100 region at (0,0) with
	 * numX = numY = 3 has steps of 33.33, so cell (1,1) is (33,33,33,33) and its four sub-cells
	 * are 16 by 16. Origins and sizes are cast to int and truncated.
	 */
	public boolean GetSubRegionLocations(LocationRegion fullRegion, ArrayList<String> mapNameArray,
										 ArrayList<LocationInfo> pinInfoArray, int numX, int numY, boolean subDivide){
		float xStep = (float)fullRegion.xLen / (float)numX, yStep = (float)fullRegion.yLen / (float)numY;
		LocationRegion region = null;
		for(int j = 0 ; j < numX ; ++j)
			for(int k = 0 ; k < numY ; ++k){
				region = new LocationRegion((int)(fullRegion.x+(float)j*xStep),
						(int)(fullRegion.y+(float)k*yStep),
						(int)xStep,
						(int)yStep);
				if(subDivide && j == numX / 2 && k == numY / 2)
					GetSubRegionLocations(region, mapNameArray, pinInfoArray, 2, 2, false);
				else
					GetViewableItem(region, mapNameArray, pinInfoArray);
			}
		return pinInfoArray.size() > 0;
	}

	/**
	 * Adds at most one LocationInfo: the first room in the region whose name is not yet the
	 * location of an entry in locationInfoList. Returns true when such a room exists, even if its
	 * info lookup fails and nothing is added.
	 */
	public boolean GetViewableItem(LocationRegion region, ArrayList<String> mapNameList, ArrayList<LocationInfo> locationInfoList){
		ArrayList<String> mapIdList = new ArrayList<String>();
		ArrayList<String> mapNames = new ArrayList<String>();
		// The default GetLocationsFromRegion fills nothing, so mapNames stays empty unless it is
		// overridden.
		GetLocationsFromRegion(region, mapNameList, mapIdList, mapNames);

		if(mapNames.size() > 0){
			int index = 0;
			for( ; index < mapNames.size() ; ++index)
				if(!RoomNameInLocList(mapNames.get(index), locationInfoList))
					break;

			if(index < mapNames.size()){
				LocationInfo info = new LocationInfo();
				if(GetLocationInfoForRoomName(mapNames.get(index),info)){
					locationInfoList.add(info);
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Picks one map row for the region. If only one room is found, that room is used; otherwise
	 * the room whose map point is nearest the region centre, by Euclidean distance. Example:
	 * region (0,0,20,20) has centre (10,10), and rooms at (13,14) with distance 5 and (10,2) with
	 * distance 8 give the first. Because the comparison is strict, ties keep the earlier room, and
	 * rooms 1,000,000 or more away are never chosen.
	 */
	public boolean GetLocationMapInfo(LocationRegion region, String mapName, MapsData retData){
		MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
		ArrayList<String> roomnames = new ArrayList<String>();
		if(mapsTable.GetLocationsFromRegion(region, mapName, roomnames)){
			if(roomnames.size() == 1){ //only 1 location, return that
				if(mapsTable.GetItemFromRoomname(roomnames.get(0),retData))
					return true;
			}
			else{
				float minDist = 1000000;
				int closestIndex = -1;
				// Integer division truncates the centre: a 5-wide region at x = 0 has centX 2.
				int centX = region.x+region.xLen/2, centY = region.y+region.yLen/2;
				float dx = 0, dy = 0;
				for(int i = 0 ; i < roomnames.size() ; ++i){
					MapsData map = new MapsData();
					mapsTable.GetItemFromRoomname(roomnames.get(i), map);
					dx = map.GetMapX() - centX;
					dy = map.GetMapY() - centY;
					float dist = (float) Math.sqrt(dx*dx+dy*dy);
					if(dist < minDist){
						closestIndex = i;
						minDist = dist;
					}
				}
				if(closestIndex != -1){
					if(mapsTable.GetItemFromRoomname(roomnames.get(closestIndex), retData))
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * Fills info from the table item at the chosen room. For the "exhibitors" table, a room with
	 * no matching item still yields a pin built from the map row, with an empty link and all flags
	 * false.
	 */
	public boolean GetLocationInfo(LocationRegion region, String mapName, LocationInfo info){
		MapsData map = new MapsData();
		if(GetLocationMapInfo(region, mapName, map)){
			if (GetLocationInfoForRoomName(map.GetRoomName(), info)){
				return true;
			}
			else if(mTableName.equals("exhibitors")){ //location with no matching table item
				info.title = map.GetTitle();
				info.location = map.GetRoomName();
				info.link = "";
				info.table = "maps";
				info.tid = map.GetId();
				info.scheduled = false;
				info.starred = false;
				info.cme = false;
				info.note = false;
				// A coordinate of -1 means the room has no placement on the map, so x and y keep
				// their previous values.
				if(map.GetMapX() != -1 && map.GetMapY() != -1){
					info.x = "" + map.GetMapX();
					info.y = "" + map.GetMapY();
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Succeeds only when all the locations lie on exactly one map; mapName is a one-element output
	 * array.
	 */
	public boolean GetMapNameFromLocations(ArrayList<String> locations, String[] mapName){
		MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
		ArrayList<String> mapNames = new ArrayList<String>();
		mapsTable.GetMapNamesForLocations(locations, mapNames);
		if(mapNames.size() == 1){
			mapName[0] = mapNames.get(0);
			return true;
		}
		return false;
	}

	public boolean UpdatePathInMapInfoList(ArrayList<TableData> mapFilesDataList, int numMapFiles, ArrayList<MapInfo> mapInfoList){
		for(int i = 0 ; i < numMapFiles ; ++i){
			MapFilesData mf = (MapFilesData) mapFilesDataList.get(i);
			String mapPath = mf.GetMapPath();
			String PathForObj = mf.GetMapPath();
			String imageFileName = mf.GetMapPath();
			String mapId = mf.GetMapId();
			// The venue id is looked up separately for each row.
			String venueId = ((MapFilesTable)App.data().getTable("mapfiles")).GetVenueIdFromMapId(mapId);
			String version = mf.GetProofVersion();
			if(version.equals("0") && !App.data().defines().isEvent())
				PathForObj = "event_images/" + imageFileName;
			else{
				String urlRoot = App.data().getDefine("ROOT_DOMAIN");
				if(urlRoot.equals("http://localhost:8888/"))
					urlRoot = "http://10.0.2.2:8888/";
				PathForObj = urlRoot + "doc/clients/"+
						App.data().getDefine("EP_ORG_NAME")+"/"+
						App.data().getDefine("EP_PROJECT_NAME")+"/"+
						"event_images/"+mf.GetMapPath()+"?"+version;
			}
			mapInfoList.add(new MapInfo(mf.GetMapName(), mf.GetMapId(), PathForObj, mf.GetWidth(), mf.GetHeight(), mf.GetThumbnail(), venueId, mapPath));
		}
		return true;
	}

	/**
	 * Exact-searches locationFieldName for the room name, with up to 500 ids. With one hit, info
	 * describes that item and its own note and star flags. With several, the title is the count
	 * plus MultipleLocationsTitleName(), tid is the first id, the link covers all ids, and note or
	 * star is true if any item has one. Returns false when nothing matches or when the single
	 * item's data cannot be read.
	 */
	public boolean GetLocationInfoForRoomName(String roomname, LocationInfo info){
		ArrayList<String> fieldList = new ArrayList<String>();
		fieldList.add(locationFieldName);
		ArrayList<String> searchStrings = new ArrayList<String>();
		searchStrings.add(EPUtility.ConditionSearchTermForQuery(roomname));
		ArrayList<String> tableIds = new ArrayList<String>();
		EPTable table = App.data().getTable(mTableName);
		int numResults = table.GetExactTableSearch(fieldList, searchStrings, tableIds, MAX_SEARCH_LOCATION_RESULTS, 0);
		if(numResults > 0){ //got some table results
			// set default data
			String tid = "";

			if(numResults == 1){ //only 1, just return that
				if(!table.GetTableData(tableIds.get(0),searchTableData.get(0)))
					return false;
				info.tid = searchTableData.get(0).GetId();
				info.title = searchTableData.get(0).GetTitle();
				info.link = CreateURNFromIdList(info.tid);

				//Does this item have a note or star?
				UserProfile profile = (UserProfile)App.data().getUserProfile();
				info.note = profile.ItemExists(mTableName, "note", searchTableData.get(0).GetId());
				info.starred = profile.ItemExists(mTableName, "like", searchTableData.get(0).GetId());

				MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
				MapsData mapData = new MapsData();
				mapsTable.GetItemFromRoomname(roomname, mapData);

				if(mapData.GetMapX() != -1 && mapData.GetMapY() != -1){ // set xy optional
					info.x = "" + mapData.GetMapX();
					info.y = "" + mapData.GetMapY();
				}

				info.location = mapData.GetRoomName();
			}
			else{ //more than 1, tell them that
				info.title = numResults + " " + MultipleLocationsTitleName();

				info.location = roomname;

				MapsTable mapsTable = (MapsTable)App.data().getTable("maps");
				MapsData mapData = new MapsData();
				mapsTable.GetItemFromRoomname(roomname, mapData);

				if(mapData.GetMapX() != -1 && mapData.GetMapY() != -1){ // set xy optional
					info.x = "" + mapData.GetMapX();
					info.y = "" + mapData.GetMapY();
				}

				info.tid = tableIds.get(0);
				// Joins the matching ids with "|": ids [7, 9, 12] give "7|9|12".
				for(int j =0;j<numResults;j++)
				{
					if(j > 0)
						tid += "|";
					tid +=tableIds.get(j);
				}

				info.link = CreateURNFromIdList(tid);

				//At least 1 item has a note or star?
				UserProfile profile = (UserProfile)App.data().getUserProfile();
				info.note = profile.ItemExistsAtLeastOne(mTableName, "note", tableIds);
				info.starred = profile.ItemExistsAtLeastOne(mTableName, "like", tableIds);
			}

			return true;
		}
		return false;
	}

	/**
	 * Returns "" here, so links stay empty unless this is overridden.
	 */
	protected String CreateURNFromIdList(String list) { return ""; }

	/**
	 * Returns "" here, so a title for several items is just the count followed by a space.
	 */
	protected String MultipleLocationsTitleName() { return ""; }

	/**
	 * Each result row's id string may hold several comma-separated ids, and note and star are true
	 * when any of them has one. Splitting with limit -1 keeps trailing empties, so "4,5," gives
	 * [4, 5, ""]. The default GetLocationInfoFromRegionWhereIn returns 0, so nothing is added
	 * unless it is overridden.
	 */
	protected boolean GetLocationsFromIdList(ArrayList<String> whereInIds, ArrayList<String> mapNameList, LocationRegion region, ArrayList<String> finalMapNames, ArrayList<LocationInfo> locationInfoList){
		UserProfile profile = (UserProfile)App.data().getUserProfile();
		// set up data lists
		ArrayList<String> idArray = new ArrayList<String>();
		ArrayList<String> titleArray = new ArrayList<String>();
		ArrayList<String> xArray = new ArrayList<String>();
		ArrayList<String> yArray = new ArrayList<String>();
		ArrayList<String> locationArray = new ArrayList<String>();
		int numResults = GetLocationInfoFromRegionWhereIn(region, whereInIds, whereInList, idArray, titleArray, xArray, yArray, finalMapNames, locationArray);

		for(int i = 0;i<numResults;i++)
		{
			String[] newArr = idArray.get(i).split(",", -1);
			ArrayList<String> idList = new ArrayList(Arrays.asList(newArr));

			boolean note = profile.ItemExistsAtLeastOne(mTableName, "note", idList);
			boolean star = profile.ItemExistsAtLeastOne(mTableName, "like", idList);

			String urn = CreateURNFromIdList(idArray.get(i));
			locationInfoList.add(new LocationInfo(titleArray.get(i), "", urn, locationArray.get(i), xArray.get(i), yArray.get(i), mTableName, idArray.get(i), star, note, false, false));
		}
		return numResults > 0;
	}

	/**
	 * Linear scan with an exact, case-sensitive match on each entry's location.
	 */
	protected boolean RoomNameInLocList(String roomName, ArrayList<LocationInfo> locList){
		for(int i = 0 ; i < locList.size() ; ++i)
			if(locList.get(i).location.equals(roomName))
				return true;
		return false;
	}

    //takes x and y coords of the panned-to region and gets all location objects in it
    public String GetResizeObj(String ignored, String mapName, int x, int y, int width, int height){
    	String[] strArray = new String[1];
    	ArrayList<String> mapNames = new ArrayList<String>();

    	locationInfoList.clear();

    	if(x < -100000)
    		y = 0;
    	if(y < -100000)
    		y = 0;
    	// A zero width or height is replaced by a 5000 by 5000 region.
    	if(width == 0 || height == 0)
    		width = height = 5000;

    	mapNames.add(mapName);

    	GetViewablePins(new LocationRegion(x, y, width, height), mapNames, locationInfoList);

    	if(locationInfoList.size() == 0){
    		if(!bDidToastNoItems && ShouldShowEmptyToast())
    			bDidToastNoItems = true;
    	}
    	else
    		bDidToastNoItems = false;
    	if(locationInfoList.size() > 100){
    		if(!bDidToastZoomIn){
    			bDidToastZoomIn = true;
    		}
    	}
    	else
    		bDidToastZoomIn = false;

    	// The output has the form {"resize": {location: item, ...}}.
    	ParseListIntoJSON("resize",locationInfoList, strArray);
    	return strArray[0];
    }

  //takes x and y coords of where we click and gets the location object
    public String GetClickObj(String ignored, int clickRegionRadiusDiameter, String mapName, int x, int y){
    	String[] strArray = new String[1];
    	ArrayList<String> mapNames = new ArrayList<String>();

    	locationInfoList.clear();

    	// The click region is a square with side twice the radius, around the click point: radius
    	// 10 at (50,50) gives (40,40,20,20).
    	int diam = 2*clickRegionRadiusDiameter;
    	mapNames.add(mapName);
    	LocationRegion region = new LocationRegion(x-clickRegionRadiusDiameter, y-clickRegionRadiusDiameter, diam, diam);

    	LocationInfo info = new LocationInfo();
    	if(GetLocationInfo(region, mapName, info))
    		locationInfoList.add(info);

    	ParseListIntoJSON("click",locationInfoList, strArray);
    	return strArray[0];
    }

    //takes a '|'-separated list of room names and returns a hash of pin objects
    public String GetPindropObj(String ignore, String ts, String locations){
    	String[] strArray = new String[1];

    	ArrayList<String> mapNameList = new ArrayList<String>();
    	locationInfoList.clear();

    	// split takes a regex, so the pipe is escaped; trailing empty names are dropped. Rooms
    	// whose x or y is missing or empty are skipped.
    	String[] splitStr = locations.split("\\|");  // split input string on pipes
    	for(int i =0;i<splitStr.length;i++){
    		LocationInfo info = new LocationInfo();
    		if(GetLocationInfoForRoomName(splitStr[i],info) && info.x != null && info.x.length()>0 &&
    				info.y != null && info.y.length()>0)
    			locationInfoList.add(info);
    	}

    	ParseListIntoJSON("pindrop",locationInfoList, strArray);
    	return strArray[0];
    }

    /**
     * Reads integer x and y from both JSON objects and returns "" if any of them is missing or not
     * an int. meta is the map name passed to PositionMgr, and the call returns the directions
     * string, or "" when no route is found.
     */
    public String GetRouteObj(String meta, JSONObject from, JSONObject to){
    	ArrayList<String> mapNameList = new ArrayList<String>();
    	locationInfoList.clear();

    	String[] errorMsg = new String[1];
		int mychex=0, mychey=0, mywherex=0, mywherey=0;
		try {
			mychex = from.getInt("x");
			mychey = from.getInt("y");
			mywherex = to.getInt("x");
			mywherey = to.getInt("y");
		} catch (JSONException jsonExp) {
			jsonExp.printStackTrace();
			return "";
		}

    	mapNameList.add(meta);

    	String[] directions = new String[1];
    	EPPoint start = new EPPoint(mychex, mychey);
		EPPoint final_destination = new EPPoint(mywherex, mywherey);
    	if(new PositionMgr().GetShortestRoute(meta, start, final_destination, directions, errorMsg)) {
			return directions[0];
		}

    	return "";
    }

    //This flattens down our locationInfo classes into a json str
    private boolean ParseListIntoJSON(String type,  ArrayList<LocationInfo> locationInfoList, String[] str)
    {
    	// "resize" and "pindrop" build an object keyed by location with one object per item, so
    	// items at the same location overwrite earlier ones. Any other type, such as "click",
    	// writes the fields straight into the shared object, so only the last item's values
    	// remain: {"click": {"title": ...}}.
    	boolean isHash = type.equals("resize") || type.equals("pindrop"); // then this is part of a hash call
    	JSONObject items = new JSONObject();
    	try {
	    	for(int i=0; i<locationInfoList.size(); i++){
	    		LocationInfo info = locationInfoList.get(i);
	    		String starredString = info.starred?"true":"false";
	    		String notedString = info.note?"true":"false";
	    		String scheduledString = info.scheduled?"true":"false";
	    		String cmeStr = info.cme?"true":"false";

	    		JSONObject item = isHash ? new JSONObject() : items;
	    		// String.valueOf turns a null field into the text "null".
	    		item.put("title", String.valueOf(info.title));
	    		item.put("subtitle", String.valueOf(info.subtitle));
	    		item.put("link", String.valueOf(info.link));
	    		item.put("location", String.valueOf(info.location));
	    		item.put("x", String.valueOf(info.x));
	    		item.put("y", String.valueOf(info.y));
	    		item.put("id", String.valueOf(info.tid));
	    		item.put("starred", starredString);
	    		item.put("noted", notedString);
	    		item.put("scheduled", scheduledString);
	    		item.put("cme", cmeStr);
	    		if(isHash) {
	    			items.put(String.valueOf(info.location), item);
	    		}
	    	}
	    	str[0] = new JSONObject().put(type, items).toString();
    	} catch (JSONException jsonExp) {
    		jsonExp.printStackTrace();
    		// On a JSON error the result falls back to an empty object under the type key.
    		str[0] = "{\""+type+"\": {}}";
    	}

    	//escape single quotes and flatten newlines
    	str[0] = str[0].replace("'","\\'");
    	str[0] = str[0].replace("\n", " ");

    	return false;
    }

	/**
	 * Builds an anchor around a banner with an image and "Route me to" text. The URL, image and
	 * name are HTML-encoded, null values become "null", and routable adds an "(Internet Required)"
	 * note.
	 */
	public String GetNavBannerHTML(String SEUrl, String beginImage, String SEName, Boolean routable){
		String appendStr = "";
		if (routable==true){
			appendStr = "<br><span class=\"internet_warning\">(Internet Required)</span>";
		}

		String bannerLink = "<a id=\"venue_routing_banner_link\" style=\"text-decoration:none;\" target=\"_blank\""
				+" href=\""+TextUtils.htmlEncode(String.valueOf(SEUrl))+"\">";
		String bannerContent = bannerLink
				+"<div class=\"routing_banner\">"
				+"<img src=\""+TextUtils.htmlEncode(String.valueOf(beginImage))+"\" alt=\"Google Directions Available\" />" //image at beginning
				+"<div class=\"rout_banner_text\">Route me to <strong>"+TextUtils.htmlEncode(String.valueOf(SEName))+"</strong>"+appendStr+"</div>"; //add text to it
		bannerContent += "</div></a>";

		return bannerContent;
	}

	//here we combine exhibitors and expo listings
	//for the auto complete list.
	public boolean  GetAutocompleteLocationsAndExhibitors(String searchEntry, JSONObject json, ArrayList<String> exhibMaps)
	{
		// One-element buffer handed to both name queries as an extra output; its contents are not
		// read here.
		String[] stringBuffer = new String[1];
		//get our expo listings first
		ArrayList<String> expoMapsList = new ArrayList<String>();
		MapsTable maps = (MapsTable)(App.data().getTable("maps"));
		
		//finds all map locations with like search entry
		boolean validMapLocations = maps.GetLocationsNamesLike(searchEntry, expoMapsList, stringBuffer);
		// Matching map location names come first, then exhibitor locations; duplicates are kept
		// and the method returns true whether or not anything matched.
		if(validMapLocations)
		{
			for(int i=0; i < expoMapsList.size(); i++)
			{
				exhibMaps.add(expoMapsList.get(i));
			}
			
		}
		//get exhibitor data
		ArrayList<String> exhibitors_locations = new ArrayList<String>();
		ExhibitorTable exhibitorTable = (ExhibitorTable) App.data().getTable("exhibitors");
		boolean validExhib = exhibitorTable.GetExhibitorLocationFromNameLike(searchEntry, exhibitors_locations, stringBuffer);
		if(validExhib)
		{
			for(int i=0; i<exhibitors_locations.size(); i++)
			{
				exhibMaps.add(exhibitors_locations.get(i));
			}
		}	
		return true;
	}
	
	
	/**
	 * Tries a map location matching searchEntry first. If there is none, it takes the first
	 * exhibitor id found for the name and uses that exhibitor's first mapped location. Returns
	 * false if neither gives a room name.
	 */
	public boolean GetRoomnameFromSearch(String searchEntry, String[] outRoomName)
	{
		//get our expo listings first
		String[] mapNameStr = new String[1]; //map name
		ArrayList<String> locations = new ArrayList<String>();
		MapsTable maps = (MapsTable)(App.data().getTable("maps"));
		boolean validRoom = maps.LocationExists(searchEntry, locations, mapNameStr);
		if(validRoom && locations.size() > 0){
			outRoomName[0] = locations.get(0);
			return true;
		}
		//check for tabular data
		String[] idList = new String[1];
		ExhibitorTable exhibitorTable = (ExhibitorTable) App.data().getTable("exhibitors");
		if(exhibitorTable.GetIdFromNameStr(searchEntry, idList)){
			if(exhibitorTable.GetMappedLocationsFromId(idList[0], locations)>0){
				outRoomName[0] = locations.get(0);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Writes the expo map name into the one-element array mapname.
	 */
	public void FetchExpoMapName(String[] mapname){
		MapFilesTable mapFilesTable = (MapFilesTable) App.data().getTable("mapfiles");
		mapname[0] = mapFilesTable.GetExpoMapName();
		return;
	}

	public String GetIndexStr(){
		return "";
	}
	/**
	 * Returns 0 here, so GetLocationsFromIdList adds no pins unless this is overridden.
	 */
	protected int GetLocationInfoFromRegionWhereIn(LocationRegion region,
			ArrayList<String> whereInIds, ArrayList<String> whereInList,
			ArrayList<String> idArray, ArrayList<String> titleArray,
			ArrayList<String> xArray, ArrayList<String> yArray,
			ArrayList<String> mapNamesIn, ArrayList<String> locationArray) {
		return 0;
	}

	/**
	 * Returns 0 here and fills nothing, so filtered GetMapFiles calls return false unless this is
	 * overridden.
	 */
	protected int GetLocationsFromIds(ArrayList<String> searchList, ArrayList<String> locationIdList) {
		return 0;
	}

	/**
	 * Returns false here and fills nothing, so GetViewableItem finds no rooms unless this is
	 * overridden.
	 */
	protected boolean GetLocationsFromRegion(LocationRegion region, ArrayList<String> mapNameArray, ArrayList<String> mapIdArray, ArrayList<String> mapNameArrayOut){
		return false;
	}
}
