/*
 * Supplies placeholder replacements for the map web templates, either for one map (map_view) or
 * for an index of thumbnails grouped by venue. HashCodeReplace decides which. With no venue id it
 * loads all map files and takes the single-map path when exactly one exists; otherwise non-venue
 * maps plus venue entries form the index. With a venue id it goes straight to the index for that
 * venue. Pairs are appended to two parallel lists, so each placeholder in replace_old sits at the
 * same index as its text in replace_new.
 */
package com.norbera.common;

import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class MapIndexEPWebView2Handler extends MapsEPWebView2Handler {
	String						urn;
	protected LocationDataSource locationDataSource = null;
	protected ArrayList<MapInfo> mapInfoList = new ArrayList<MapInfo>();
	protected ArrayList<VenueInfo> venueInfoList = new ArrayList<VenueInfo>();
	String table;
	BaseEPWebView2Interface listener;
	HashMap<String, String> hashcodes = new HashMap<String, String>();
	String map_id="";
	/**
	 * Empty means the general index. When set, it restricts venue lookups to that table and
	 * enables the venue title and routing banner.
	 */
	private String venue_id = "";

	public MapIndexEPWebView2Handler() {

	}

	public MapIndexEPWebView2Handler(String template_name, BaseEPWebView2Interface listener,
	   InterfaceMgr interfaceMgr, String urn, LocationDataSource locationDataSource, String venue_id)
	{
		super(template_name, listener, interfaceMgr, urn, locationDataSource);
		this.urn = urn;
		this.locationDataSource = locationDataSource;
		this.venue_id = venue_id;
	}

	/**
	 * Always returns true. When the single-map path finds no unique map, no pairs are added.
	 */
	public boolean HashCodeReplace(HashMap<String, String> hashcodes, ArrayList<String> replace_old, ArrayList<String> replace_new) {
		boolean rc = true;

		if (venue_id.length() <= 0) {
			locationDataSource.GetMapFiles(mapInfoList, null);
			DownloadAndUpdatePath(mapInfoList);
			if (mapInfoList.size() == 1) {
				DoMapViewReplacements(replace_old, replace_new);
				return rc;
			}
			// The list is cleared before the second query so the index does not repeat maps from
			// the first query.
			mapInfoList.clear();
			locationDataSource.GetNonVenueMapInfoByTable(mapInfoList);
			DownloadAndUpdatePath(mapInfoList);
		}

		DoMapIndexReplacements(replace_old, replace_new);

		return rc;
	}

	/**
	 * Reads the URN to find one map name and an initial page action. map, mapid and any
	 * unrecognized activity treat the first id as a map id. A location activity looks up the map
	 * holding those locations and lists them as pins. An empty activity or an unparseable URN
	 * leaves the action empty.
	 */
	private void DoMapViewReplacements(ArrayList<String> replace_old, ArrayList<String> replace_new) {
		template_name = "map_view";
		String map_name_array[] = new String[1];
		String type_array[] = new String[1];
		String activity_array[] = new String[1];
		ArrayList<String> urnids_list = new ArrayList<String>();
		String pin_type = "";
		String initial_action = "resize";

		if (EPUtility.ParseURNForTypeAndActivity(urn, type_array, activity_array, urnids_list) == true)	{
			if (activity_array[0].equals("map")|| activity_array[0].equals("mapid")) { // get first one.. will be only one
				map_name_array[0] = urnids_list.get(0);
				FetchMapNameFromId(map_name_array);
			}
			else if (activity_array[0].contains("location")) {
				if (locationDataSource.GetMapNameFromLocations(urnids_list, map_name_array) == true) {
					pin_type = "";
					for (int i = 0;i < urnids_list.size(); i++) {
						// Pins are joined with a bar, so ids 12 and 15 give "12|15".
						if (i > 0) pin_type += "|";
						pin_type += urnids_list.get(i);
					}
					initial_action = "pindrop";
				} else
					initial_action = "";
			} else if (activity_array[0].length() <= 0) {
				initial_action = "";
			} else {	// just assume its id
				map_name_array[0] = urnids_list.get(0);
				FetchMapNameFromId(map_name_array);
			}
		}
		else
			initial_action = "";

		// Pairs are produced only when a name was found and the data source returns exactly one
		// map for it. Otherwise the lists are left unchanged.
		if (map_name_array[0] != null && map_name_array[0].length() > 0 ) {
			mapInfoList.clear();

			if (locationDataSource.GetMapFiles(mapInfoList, map_name_array[0]) == true) {
				if (mapInfoList.size() != 1) {	// didn't find exactly one
					return;
				}


				DownloadAndUpdatePath(mapInfoList);

				String routing_banner = "";
				String address;
				String exhibitor_table = "";
				String name;
				// A routing banner is built only when the map belongs to a venue whose first entry
				// has an address. That address is URL-encoded into a directions link.
				if (mapInfoList.get(0).venueid.isEmpty() == false) {
					exhibitor_table = mapInfoList.get(0).venueid;
					locationDataSource.GetVenueInfoByTable(venueInfoList, exhibitor_table);
					if (venueInfoList.size() > 0) {
						address = venueInfoList.get(0).address;
						if (address.isEmpty() == false) {
							String url = "https://www.google.com/maps/dir/?api=1&destination=" + EPUtility.URLEncodeStr(address);
							name = venueInfoList.get(0).name;
							String routing_url = "file:///android_asset/images/ep_directions_w.png";
							routing_banner = locationDataSource.GetNavBannerHTML(url , routing_url, name, true);
						}
					}
				}

				App.data().getDefine("ROOT_DOMAIN").equals("http://localhost:8888/");
				String mapPathUrl = null;
				if (mapInfoList.get(0).path.indexOf("event_images") == 0)
					mapPathUrl = "file:///android_asset/" + mapInfoList.get(0).path;
				else if (mapInfoList.get(0).path.startsWith("http")) {
					mapPathUrl = mapInfoList.get(0).path;
				} else
					mapPathUrl = "file://" + mapInfoList.get(0).path;

				String mapfile = mapInfoList.get(0).mapfile;
				String available = GetMapValidForRouting(mapfile);

				replace_old.add("##TITLE##");
				replace_new.add(map_name_array[0]);

				replace_old.add("##MAP_SOURCE##");
				replace_new.add(mapPathUrl);

				replace_old.add("##MAPPATH##");
				replace_new.add(mapInfoList.get(0).mapfile);

				replace_old.add("##MAP_FILE##");
				replace_new.add(mapInfoList.get(0).mapname);

				replace_old.add("##INIT_ACTION##");
				replace_new.add(initial_action);

				replace_old.add("##INDEX_ICON##");
				replace_new.add("");

				replace_old.add("##PLATFORM##");
				replace_new.add("Android");

				replace_old.add("##TRANSFORM_CSS##");
				replace_new.add("-webkit-transform: translate(0,0,0);transform: translate(0,0,0);- android:hardwareAccelerated='true';");

				replace_old.add("##IS_NATIVE##");
				replace_new.add("true");

				replace_old.add("##TABLE##");
				replace_new.add("");

				replace_old.add("##PIN_TID##");
				replace_new.add("");

				replace_old.add("##PIN_LOCATIONS##");
				replace_new.add(pin_type);

				replace_old.add("##ROUTING_BANNER##");
				replace_new.add(routing_banner);

				replace_old.add("##MAP_VALID_FOR_ROUTING##");
				replace_new.add(available);

				// The interface manager's pairs are appended after the map's own, extending the
				// same parallel lists.
				interfaceMgr.GetReplacementStrings(replace_old, replace_new);
			}
		}
	}

	/**
	 * Builds the index page's CSS and body HTML. Every tile takes its element ids from map_idx,
	 * which is shared across all sections, so mapN and mapN_image stay unique and each CSS rule
	 * matches its div.
	 */
	private void DoMapIndexReplacements(ArrayList<String> replace_old, ArrayList<String> replace_new) {
		String map_div_segment_template = "<div id=\"map%d\" class=\"map_container\" onClick=\"javascript: epMap.IndexMapClick('', '%s');\"> ";
		map_div_segment_template += "<div id=\"map%d_image\" class=\"map\"></div> ";
		map_div_segment_template += "<div class=\"desc\">%s</div> ";
		map_div_segment_template += "</div>\n";

		String venue_map_div_segment_template = "<div id=\"map%d\" class=\"map_container\" onClick=\"javascript: epMap.IndexMapClick('', '%s');\"> ";
		venue_map_div_segment_template += "%s<div id=\"map%d_image\" class=\"map\"></div> ";
		venue_map_div_segment_template += "<div class=\"desc\">%s</div> ";
		venue_map_div_segment_template += "</div>\n";

		// Thumbnails are embedded as base64 JPEG data URLs. General tiles also list a loading
		// animation as a second background layer.
		String css_segment_template = "#map%d_image{background-image:url('data:image/jpg;base64,%s'),url('circle-loading-animation.gif');}\n";		
		String venue_css_segment_template = "#map%d_image{background-image:url('data:image/jpg;base64,%s');}\n";		
		
		String venue_div_segment_template_1 = "onClick=\"javascript: epMap.IndexVenueClick('', '%s');\">";
			venue_div_segment_template_1 += "<div class=\"map\">%s\n";
		String venue_div_segment_template_2 = "<div id=\"map%d\" class=\"venue_map_container\" > ";
		venue_div_segment_template_2 += "<div id=\"map%d_image\" class=\"venue_map map\"></div>";
		venue_div_segment_template_2 += "</div>\n";
		String venue_div_segment_template_3 = "<div class=\"desc\">%s</div>\n";
		venue_div_segment_template_3 += "</div>\n";
		String overflow_template = "<div class=\"venue_map_container\"><div class=\"map venue_map\" style=\"border:none; box-shadow:none; align-items:center; justify-content:space-around; display:flex; font-size:18px;\">";
			overflow_template += "+%d</div></div>";

		String badge_template = "<img class=\"route_badge\" src=\"file:///android_asset/images/ep_directions_sel.png\" alt=\"Google Routing Available\">";
		
		String url_prefix = "https://www.google.com/maps/dir/?api=1&destination=";

		venueInfoList.clear();
		locationDataSource.GetVenueInfoByTable(venueInfoList, venue_id);

		String body_replacement = "";
		String css_array = "";
		int map_idx = 0;
		String address = "";
		String name = "";
		String url = "";
		// With no loose maps and exactly one venue, that venue's maps become the flat tile list.
		// The venue list is then emptied, so the venue loop below adds nothing, and the venue's
		// address and name feed the banner.
		if (mapInfoList.size() == 0 && venueInfoList.size() == 1) {
			mapInfoList.clear();
			mapInfoList = venueInfoList.get(0).maps;
			DownloadAndUpdatePath(mapInfoList);
			address = venueInfoList.get(0).address;
			url = url_prefix + EPUtility.URLEncodeStr(address);
			name = venueInfoList.get(0).name;
			venueInfoList.clear();
		}
		if (mapInfoList.size() > 0) {
			if (address.isEmpty() == false && venue_id.isEmpty() == false) {
				String routing_url = "file:///android_asset/images/ep_directions_w.png";
				body_replacement += locationDataSource.GetNavBannerHTML(url, routing_url, name, true);
			}
			for (int i=0;i < mapInfoList.size();i++) {
				css_array += String.format(css_segment_template,
						map_idx,
						mapInfoList.get(i).thumbnail);
				// Here i and map_idx are equal, since both start at zero and advance together, so
				// the container id and the image id match.
				body_replacement += String.format(map_div_segment_template,
						i,
						mapInfoList.get(i).mapid,
						map_idx,
						mapInfoList.get(i).mapname);
				map_idx++;
			}
		}

		for (int i = 0;i < venueInfoList.size();i++) {
			String badge = "";
			if (venueInfoList.get(i).address.isEmpty() == false)
				badge = badge_template;
			// A venue with one map becomes a single tile that opens that map, with the routing
			// badge if the venue has an address. Venues with no maps are skipped.
			if (venueInfoList.get(i).maps.size() == 1) {	// single map in venue
				MapInfo mapInfo = venueInfoList.get(i).maps.get(0);

				css_array += String.format(css_segment_template,
						map_idx,
						mapInfo.thumbnail);
								
				body_replacement += String.format(venue_map_div_segment_template,
						map_idx,
						mapInfo.mapid,
						badge,
						map_idx,
						venueInfoList.get(i).name);
				
				map_idx++;
			}
			
			else if (venueInfoList.get(i).maps.size() > 1) {	// multiple map in venue
			//	for each element in venue array add divs
				body_replacement += "<div class=\"map_container\" ";	// with click->index
				// The outer container opens the venue rather than a single map.
				body_replacement += String.format(venue_div_segment_template_1, venueInfoList.get(i).venueid, badge);
				ArrayList<MapInfo> mapInfoArrayList = venueInfoList.get(i).maps;
				int cnt = mapInfoArrayList.size();
				DownloadAndUpdatePath(mapInfoArrayList);
				for (int ii = 0; ii < cnt;ii++) {
					// Up to four thumbnails are shown. With more than four, three are drawn and
					// then a +N tile, so six maps give three tiles and +3. Exactly four maps shows
					// all four.
					if (ii == 3 && cnt > 4) {		// if more than 4 maps, show 3 and '+'
						cnt = cnt - 3;
						body_replacement += String.format(overflow_template, cnt);
						break;
					}
					MapInfo mapInfo = mapInfoArrayList.get(ii);
					
					css_array += String.format(venue_css_segment_template,
							map_idx,
							mapInfo.thumbnail);
					
					body_replacement += String.format(venue_div_segment_template_2,
							map_idx,
							map_idx);

					map_idx++;
				}
				
				body_replacement += "</div>\n";
				body_replacement += String.format(venue_div_segment_template_3, venueInfoList.get(i).name);
			}
		}			
		
		// The title is replaced only when a venue id was given and venues remain in the list. In
		// the single-venue case above the list was emptied, so no title pair is added.
		if (venue_id.length() > 0  && venueInfoList.size() > 0) {
			replace_old.add("##TITLE##");
			replace_new.add(venueInfoList.get(0).name);
		}

		replace_old.add("##MAP_INDEX_CSS##");
		replace_new.add(css_array);

		replace_old.add("##MAP_INDEX_BODY##");
		replace_new.add(body_replacement);

		replace_old.add("##TRANSFORM_CSS##");
		replace_new.add("transform: translate3d(0,0,0);-webkit-transform: translate3d(0,0,0);");
	}


}
