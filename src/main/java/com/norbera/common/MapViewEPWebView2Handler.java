/*
 * Builds the token/value pairs for the "map_view" page template. It first picks a map name: with
 * no URN it uses the sole map when exactly one exists; with a URN it resolves the name from a map
 * id, from location ids, from the exhibitor map, or from a single-map lookup. It also chooses a
 * startup action for the page. It then looks up that map's record, resolves its image source
 * (starting a download for remote images), and builds an optional directions banner from venue
 * data. Finally it appends the tokens and hands both lists to the interface manager for its script
 * tokens.
 */
package com.norbera.common;

import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class MapViewEPWebView2Handler extends MapsEPWebView2Handler {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public MapViewEPWebView2Handler(){
        super();
    }

    /**
     * Assigns the same urn and data source that the superclass constructor already stores; both
     * fields are the inherited ones.
     */
    public MapViewEPWebView2Handler(String tag, BaseEPWebView2Interface listener, InterfaceMgr interfaceMgr, String urn, LocationDataSource ds) {
        super(tag, listener, interfaceMgr, urn, ds);
        this.urn = urn;
        this.locationDataSource = ds;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Template methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean HashCodeReplace(HashMap<String, String> hashmap,
                                   ArrayList<String> stringsLocal, ArrayList<String> stringsTemplate) {

        // Stays empty unless the URN names locations, in which case it holds the location ids
        // joined with "|".
        String pinLocations = "";
        // "resize" survives only the map-id, exhibitor and single-match branches; the other paths
        // set it to "" or "pindrop".
        String mapsInitMethod = "resize";
        // One-element arrays serve as out-parameters, so the helper calls can write a string back
        // into element 0.
        String[] mapFileName = new String[1];
        String[] urnActParam2 = new String[1];
        String[] urnActParam = new String[1];
        ArrayList<String> ids = new ArrayList<String>();

        // Inherited field that selects which page template these tokens are applied to.
        template_name = "map_view";

        // urn must be non-null here; only an empty string takes the no-URN path.
        if (urn.isEmpty()) {
            // no urn given

            mapInfoList.clear();
            // Called with a null name; a map is opened directly only when exactly one comes back,
            // so with several maps mapFileName stays null and no tokens are added below.
            if (locationDataSource.GetMapFiles(mapInfoList, null)){
                if (mapInfoList.size() == 1){
                    // open map directly - single map
                    mapFileName[0] = mapInfoList.get(0).mapname;
                }
            }
            mapsInitMethod = "";

        } else {
            // Fills urnActParam2, urnActParam and ids from the URN; a false result leaves no map
            // chosen and clears the init action.
            if (EPUtility.ParseURNForTypeAndActivity(urn, urnActParam2, urnActParam, ids)){

                // For "map" or "mapid" the first id must exist; it is taken as the map id and then
                // replaced by the map's name when the lookup finds one.
                if (urnActParam[0].equals("map") || urnActParam[0].equals("mapid")){
                    // launch by map_id

                    mapFileName[0] = ids.get(0);
                    FetchMapNameFromId(mapFileName);

                }else if (urnActParam[0].contains("location")){

                    // get map name
                    if (locationDataSource.GetMapNameFromLocations(ids, mapFileName)){

                        // create pin list
                        for (int lp=0; lp<ids.size(); lp++){
                            // The separator goes before every id except the first, e.g. ids A, B,
                            // C give "A|B|C".
                            if (lp > 0){
                                pinLocations += "|";
                            }
                            pinLocations += ids.get(lp);
                        }

                        // Tells the page to drop pins at the locations listed in PIN_LOCATIONS.
                        mapsInitMethod = "pindrop";
                    } else {
                        mapsInitMethod = "";
                    }

                } else if (urnActParam2[0].equals("exhibitors")) {

                    // launch map/view with exhibitor map
                    locationDataSource.FetchExpoMapName(mapFileName);

                } else if (locationDataSource.GetMapFiles(mapInfoList, mapFileName[0]) && mapInfoList.size() == 1){
                    // open map directly - single map
                    mapFileName[0] = mapInfoList.get(0).mapname;
                } else {
                    mapsInitMethod = "";
                }
            } else {
                mapsInitMethod = "";
            }
        }

        // When no map name was resolved, nothing is appended and the method still returns true.
        if (mapFileName[0] != null && mapFileName[0].length() > 0){

            //-- fetch the map table and reference the image path
            mapInfoList.clear();
            // A second lookup by the resolved name; tokens are added only when it yields exactly
            // one map.
            if (locationDataSource.GetMapFiles(mapInfoList, mapFileName[0])){
                if (mapInfoList.size() == 1){

                    // Replaces a remote path with its local copy if it is already downloaded;
                    // otherwise it starts a download and leaves the http path in place.
                    DownloadAndUpdatePath(mapInfoList);

                    // check for venue data
                    String navBanner = "";
                    // The directions banner stays empty unless the map has a venue id and that
                    // venue has a non-empty address.
                    if (!mapInfoList.get(0).venueid.isEmpty()){
                        String venueId = mapInfoList.get(0).venueid;
                        locationDataSource.GetVenueInfoByTable(venueInfoList, venueId);

                        if (venueInfoList.size() > 0) {
                            String locationAddress = venueInfoList.get(0).address;
                            if (!locationAddress.isEmpty()) {
                                // Builds a Google Maps directions URL with the URL-encoded venue
                                // address as the destination.
                                String actionUrl = "https://www.google.com/maps/dir/?api=1&destination=" + EPUtility.URLEncodeStr(locationAddress);
                                String title = venueInfoList.get(0).name;
                                navBanner = locationDataSource.GetNavBannerHTML(actionUrl, "file:///android_asset/images/ep_directions_w.png", title, true);
                            }
                        }
                    }

                    // check if the image is local
                    String mapfile = (mapInfoList.get(0).path.indexOf("event_images") == 0) ? "file:///android_asset/" + mapInfoList.get(0).path : "file://" + mapInfoList.get(0).path;
                    if (mapInfoList.get(0).path.startsWith("http")) mapfile = mapInfoList.get(0).path;

                    // Yields the string "true" only when the maps table reports at least one
                    // walkable zone for this map file.
                    String mapValidForRouting = GetMapValidForRouting(mapInfoList.get(0).mapfile);

                    // Each token goes into stringsLocal and its value into stringsTemplate at the
                    // same index, so the two adds must always stay paired and in order.
                    stringsLocal.add("##TITLE##");
                    // The title uses the name resolved from the URN rather than the mapname column
                    // from the table.
                    stringsTemplate.add(mapFileName[0]);

                    stringsLocal.add("##MAP_SOURCE##");
                    stringsTemplate.add(mapfile);

                    stringsLocal.add("##MAPPATH##");
                    stringsTemplate.add(mapInfoList.get(0).mapfile);

                    stringsLocal.add("##MAP_FILE##");
                    stringsTemplate.add(mapInfoList.get(0).mapname);

                    stringsLocal.add("##INIT_ACTION##");
                    stringsTemplate.add(mapsInitMethod);

                    stringsLocal.add("##INDEX_ICON##");
                    stringsTemplate.add("");

                    stringsLocal.add("##PLATFORM##");
                    stringsTemplate.add("Android");

                    stringsLocal.add("##TRANSFORM_CSS##");
                    stringsTemplate.add("-webkit-transform: translate(0,0,0);transform: translate(0,0,0);- android:hardwareAccelerated='true';");

                    stringsLocal.add("##IS_NATIVE##");
                    stringsTemplate.add("true");

                    stringsLocal.add("##TABLE##");
                    stringsTemplate.add("");
                    
                    stringsLocal.add("##PIN_TID##");
                    stringsTemplate.add("");
                    
                    stringsLocal.add("##PIN_LOCATIONS##");
                    stringsTemplate.add(pinLocations);
                    
                    stringsLocal.add("##ROUTING_BANNER##");
                    stringsTemplate.add(navBanner);

                    stringsLocal.add("##MAP_VALID_FOR_ROUTING##");
                    stringsTemplate.add(mapValidForRouting);

                    // Lets the interface manager append its own token/value pairs after the map
                    // tokens.
                    interfaceMgr.GetReplacementStrings(stringsLocal, stringsTemplate);
                }
            }
        }
        // Returns true on every path, including when no tokens were added.
        return true;
    }
}
