package com.norbera.common;

import com.norbera.common.Data.MapsData;
import com.norbera.common.Table.MapFilesTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionMgr {
    private boolean bEnableRoute = true;
    protected HashMap<String, String> routeSolutions = new HashMap<>();
    private MapsData mapsData = new MapsData();
    private int maxDepth = -1; // used to record the max number of portals crossed when finding a route

    private MapsTable mapsTable = null;

    public PositionMgr() {
        mapsData = new MapsData();
        mapsTable = (MapsTable)App.data().getTable("maps");
    }

    public MapsData GetMapsData() {
        return mapsData;
    }

    public MapsTable GetMapsTable() {
        return mapsTable;
    }

    public boolean GetShortestRoute(String mappath, EPPoint startLoc, EPPoint endLoc, String[] routesJSON, String[] lastError) {
        if (!bEnableRoute)
            return false;

        String routeKey = mappath +
                "-" + startLoc.x + ":" + startLoc.y +
                "-" + endLoc.x + ":" + endLoc.y;
        if (routeSolutions.containsKey(routeKey))
            routesJSON[0] = routeSolutions.get(routeKey);

        EPZonePoint startLocZoned = new EPZonePoint();
        ArrayList<EPZone> startZones = new ArrayList<EPZone>();

        EPZonePoint endLocZoned = new EPZonePoint();
        ArrayList<EPZone> endZones = new ArrayList<EPZone>();

        if (mapsTable != null) {

            // set up start location (under consideration)
            startLocZoned.zoneid = "start";
            startLocZoned.x = startLoc.x;
            startLocZoned.y = startLoc.y;

            // set up end locations (under consideration)
            endLocZoned.zoneid = "goal";
            endLocZoned.x = endLoc.x;
            endLocZoned.y = endLoc.y;

            // access points on the nearest walkable zone, set only when the start or end
            // point lies outside every zone
            EPZonePoint startLocZonedNearest = new EPZonePoint();
            EPZonePoint endLocZonedNearest = new EPZonePoint();

            // find out if we are on a walkable zone, outside a walkable zone, or not in any zone
            // if not in any zone, find the nearest zone
            if (GetZoneAndAccessForPoint(mappath, startLoc.x, startLoc.y, startZones, startLocZonedNearest, lastError)) {
                startLocZonedNearest.zoneid = "entrypoint";
                if (GetZoneAndAccessForPoint(mappath, endLoc.x, endLoc.y, endZones, endLocZonedNearest, lastError)) {
                    endLocZonedNearest.zoneid = "exitpoint";
                } else {
                    lastError[0] = "GetWalkableZoneForPoint failed endZone";
                    return false;
                }
            } else {
                lastError[0] = "GetWalkableZoneForPoint failed startZone";
                return false;
            }

            // start at current location
            String currentLoc = startLocZoned.x + ":" + startLocZoned.y;

            // maintain list of nodes under consideration and already evaluated
            TStrZonePointMap openSet = new TStrZonePointMap();
            TStrZonePointMap closedSet = new TStrZonePointMap();
            TStrZoneMap mapPointZones = new TStrZoneMap();

            // initialize the open set with the start point
            openSet.put(currentLoc, startLocZoned);

            // get the point to target, either the nearest exitpoint if located outside
            // a walkable zone or else the end point
            EPZonePoint targetPoint = (endLocZonedNearest.IsSet())?endLocZonedNearest:endLocZoned;

            // holds our route info
            ArrayList<EPZonePoint> solution = new ArrayList<EPZonePoint>();

            // holds a map of route points for quick look-up
            TStrZonePointMap solutionMap = new TStrZonePointMap();

            // holds the gScores for each location, and set the gScore for the start location
            // the gScore is the distance travelled from the start to the location
            TStrDoubleMap gScores = new TStrDoubleMap();
            gScores.put(currentLoc, 0.0);

            // holds the approximate distances between each location under consideration to the end,
            // set the start point into the map
            TStrDoubleMap fScores = new TStrDoubleMap();
            fScores.put(currentLoc, heuristic_cost_estimate(startLocZoned, targetPoint));

            // evaluate open nodes until none remain
            while (openSet.size() > 0) {
                // get the node with the lowest fscore
                EPZonePoint lowestFScoreLoc = GetNodeWithLowestFScore(openSet, fScores, targetPoint);

                // get the goal location code for quick comparison
                String lowestFScoreLocCode = lowestFScoreLoc.x + ":" + lowestFScoreLoc.y;

                // holds the zones found at this location
                ArrayList<EPZone> foundZones = new ArrayList<EPZone>();

                // holds the access point if discovered (not set if not needed)
                EPZonePoint accessPoint = new EPZonePoint();

                // holds the neighbors found for the lowest fscore location
                TStrZonePointMap neighbors;

                // get whatever zones and access points exist at the location
                if (GetZoneAndAccessForPoint(mappath, lowestFScoreLoc.x, lowestFScoreLoc.y, foundZones, accessPoint, lastError)) {
                    // determine if any zones intersect with endpoint zones
                    boolean bMatch = false;
                    for (int i = 0; i < foundZones.size(); i++) {
                        if (TestCurrentZoneInEndZones(endZones, foundZones.get(i))) {
                            bMatch = true;
                            solution.add(lowestFScoreLoc);
                            solutionMap.put(lowestFScoreLocCode, lowestFScoreLoc);
                            if (lowestFScoreLoc.zoneid.equals("start"))
                                if (startLocZonedNearest.IsSet())
                                    solution.add(startLocZonedNearest);
                            if (endLocZonedNearest.IsSet()) {
                                String endLocCodeNearest = endLocZonedNearest.x + ":" + endLocZonedNearest.y;
                                endLocZonedNearest.zoneid = foundZones.get(i).zoneid;
                                solution.add(endLocZonedNearest);
                                solutionMap.put(endLocCodeNearest, endLocZonedNearest);
                            }
                            String endLocCode = endLocZoned.x + ":" + endLocZoned.y;
                            solution.add(endLocZoned);
                            solutionMap.put(endLocCode, endLocZoned);
                            break;
                        }
                    }

                    // if there is a match, we have found the shortest route and can...
                    if (bMatch) {
                        // the solution is the cameFrom array, so process this into the final path
                        ProcessCameFromArr(solution, mappath);

                        // format points into a json array
                        routesJSON[0] = "[";
                        for (int i = 0; i < solution.size(); i++) {
                            if (i > 0)
                                routesJSON[0] += ",";
                            routesJSON[0] += "{\"x\":";
                            routesJSON[0] += solution.get(i).x;
                            routesJSON[0] += ", \"y\":";
                            routesJSON[0] += solution.get(i).y;
                            routesJSON[0] += ", \"zoneid\":";
                            routesJSON[0] += "\"" + solution.get(i).zoneid + "\"";
                            routesJSON[0] += "}";
                        }
                        routesJSON[0] += "]";

                        // this route is now saved
                        routeSolutions.put(routeKey, routesJSON[0]);

                        // return a successful result
                        return true;
                    }
                }

                // add current point to the closed set
                openSet.remove(lowestFScoreLocCode);
                closedSet.put(lowestFScoreLocCode, lowestFScoreLoc);

                neighbors = new TStrZonePointMap();

                // if an access point was located, that alone serves as our neighbor (no others are considered);
                // it is cleared afterwards so it is used only once
                if (accessPoint.IsSet()) {
                    String accessLoc = accessPoint.x + ":" + accessPoint.y;
                    EPZonePoint localAccessPoint = new EPZonePoint();
                    localAccessPoint.x = accessPoint.x;
                    localAccessPoint.y = accessPoint.y;
                    localAccessPoint.zoneid = accessPoint.zoneid;
                    neighbors.put(accessLoc, localAccessPoint);

                    accessPoint.clear();
                }
                else {
                    // get all neighbors from all walkable zones touched
                    for (int i = 0; i < foundZones.size(); i++) {
                        if (!mapPointZones.containsKey(foundZones.get(i).zoneid)) {
                            mapPointZones.put(foundZones.get(i).zoneid, foundZones.get(i));
                            ArrayList<Map<String, String>> zoneData = new ArrayList<Map<String, String>>();
                            if (mapsTable.GetIntersectingZones(mappath, foundZones.get(i).rect.x1, foundZones.get(i).rect.y1, foundZones.get(i).rect.x2, foundZones.get(i).rect.y2, zoneData, lastError)) {
                                // get the exit points between the current zone and each intersecting zone
                                ArrayList<EPZonePoint> exitpoints = new ArrayList<EPZonePoint>();
                                for (int j = 0; j < zoneData.size(); j++) {
                                    EPZone tempZone = new EPZone();
                                    mapsTable.ConvertMapDataToZone(zoneData.get(j), tempZone);
                                    GetExitPointsForZone(foundZones.get(i), tempZone, exitpoints);
                                    // and add them to neighbors
                                    for (int k = 0; k < exitpoints.size(); k++) {
                                        neighbors.put(exitpoints.get(k).x + ":" + exitpoints.get(k).y, exitpoints.get(k));
                                    }
                                }
                            }
                        }
                    }
                }

                // iterate our neighbors and evaluate them
                for (Map.Entry<String, EPZonePoint> neighbors_it : neighbors.entrySet()) {
                    String neighbor_it_key = neighbors_it.getKey();
                    EPZonePoint neighbor_it_value = neighbors_it.getValue();

                    // skip neighbors that have already been evaluated
                    if (closedSet.get(neighbor_it_key) != null) {
                        continue;
                    }

                    // get the gscore for the current location and find the distance between this and
                    // the neighbor location
                    double new_g_score = gScores.get(lowestFScoreLocCode) + GetDistanceBetweenPoints(lowestFScoreLoc, neighbor_it_value);

                    // if either this was not found in our open set, or it was found and the new
                    // score is less than its known score, we continue on
                    if (!PointInSet(neighbor_it_value, openSet)) {
                        openSet.put(neighbor_it_key, neighbor_it_value);
                    } else if (new_g_score >= gScores.get(neighbor_it_key))
                        continue;

                    // if the current cameFrom map does not contain a path for the current location
                    if (!PointInSet(lowestFScoreLoc, solutionMap)) {
                        solution.add(lowestFScoreLoc);
                        solutionMap.put(lowestFScoreLocCode, lowestFScoreLoc);
                    }

                    // note we find the neighbor_it_key key for adding both gScores and fScores
                    gScores.put(neighbor_it_key, new_g_score);
                    fScores.put(neighbor_it_key, gScores.get(neighbor_it_key) + heuristic_cost_estimate(neighbor_it_value, targetPoint));
                }
            }
            lastError[0] = "Could not find valid walkable route to destination";
        }
        else
            lastError[0] = "Unable to create maps table";
        return false;
    }

    private boolean GetZoneAndAccessForPoint(String mappath, int x, int y, ArrayList<EPZone> returnZoneData, EPZonePoint accessPoint, String[] lastError) {
        // try the zones containing the point, otherwise the nearest walkable zone and its access point
        if (mapsTable.GetZonesForPoint(mappath, x, y, returnZoneData, lastError)) {
            return true;
        }
        else
        if (mapsTable.GetNearestWalkableZone(mappath, x, y, accessPoint, returnZoneData, lastError)) {
            return true;
        }
        lastError[0] = "GetZonesForPoint failed: " + lastError[0];
        return false;
    }

    private double heuristic_cost_estimate(EPPoint start, EPPoint goal) {
        // get cartesian distance between two points
        double deltax = Math.abs(start.x - goal.x);
        double deltay = Math.abs(start.y - goal.y);
        return Math.sqrt(deltax * deltax + deltay * deltay);
    }

    private EPZonePoint GetNodeWithLowestFScore(TStrZonePointMap openSet, TStrDoubleMap fScores, EPZonePoint goalPoint) {
        // represent 'null' for easy return if none found
        EPZonePoint closestLoc = new EPZonePoint();
        double lowestH = 1000000000;
        // loop through each open-set point and evaluate the cost to get to the goal
        for (Map.Entry<String, EPZonePoint> it : openSet.entrySet()) {
            String openSetLocCode = it.getKey();
            EPZonePoint openSetLoc = it.getValue();
            EPZonePoint currentLoc = openSetLoc;
            double H = fScores.get(openSetLocCode) + heuristic_cost_estimate(currentLoc, goalPoint);
            // if we found a lower cost point, record
            if (H < lowestH) {
                closestLoc.x = currentLoc.x;
                closestLoc.y = currentLoc.y;
                closestLoc.zoneid = currentLoc.zoneid;
                lowestH = H;
            }
        }
        return closestLoc;
    }

    private boolean TestCurrentZoneInEndZones(ArrayList<EPZone> endZones, EPZone currentZone) {
        for (int i = 0; i < endZones.size(); i++) {
            if (endZones.get(i).zoneid.equals(currentZone.zoneid))
                return true;
        }
        return false;
    }

    private void ProcessCameFromArr(ArrayList<EPZonePoint> cameFrom, String mappath) {
        // reverse the path so we start at the goal
        Collections.reverse(cameFrom);

        // drop route points whose zone does not lead on to the next zone
        for (int i = 0; i < cameFrom.size(); i++) {
            String currZoneId = cameFrom.get(i).zoneid;
            if (!currZoneId.equals("exitpoint") &&
                !currZoneId.equals("goal") &&
                !currZoneId.equals("entrypoint") &&
                !currZoneId.equals("start") &&
                    (i + 1) < cameFrom.size()) {

                String nextZoneId = cameFrom.get(i + 1).zoneid;

                if (!nextZoneId.equals("exitpoint") &&
                    !nextZoneId.equals("goal") &&
                    !nextZoneId.equals("entrypoint") &&
                    !nextZoneId.equals("start")) {

                    String[] lastError = new String[1];
                    EPZone currZone = new EPZone();
                    if (mapsTable.GetZoneById(mappath, currZoneId, currZone, lastError)) {
                        ArrayList<Map<String, String>> nearZones = new ArrayList<Map<String, String>>();
                        boolean bMatch = false;
                        if (mapsTable.GetIntersectingZones(mappath, currZone.rect.x1, currZone.rect.y1, currZone.rect.x2, currZone.rect.y2, nearZones, lastError)) {
                            for (Map<String, String> zone_map_it : nearZones) {
                                if (zone_map_it.get("zoneid").equals(nextZoneId)) {
                                    bMatch = true;
                                }
                            }
                        }
                        if (!bMatch || currZoneId.equals(nextZoneId)) {
                            cameFrom.remove(i + 1);
                            i--;
                        } else {
                            // if the current zone id already occurs earlier in the route, take that as a
                            // shortcut and remove all nodes in between
                            for (int zoneIndex = 0; zoneIndex < i; zoneIndex++) {
                               if (cameFrom.get(zoneIndex).zoneid.equals(currZoneId)) {
                                   while (zoneIndex < i) {
                                       cameFrom.remove(zoneIndex + 1);
                                       i--;
                                   }
                                   break;
                               }
                            }
                        }
                    } else {
                        lastError[0] += "Unable to get zone by id: " + currZoneId + "; " + lastError[0];
                    }
                }
            }
        }
        // finally reverse the path again so that we start at the top
        Collections.reverse(cameFrom);
    }

    private void GetExitPointsForZone(EPZone zone_1, EPZone zone_2, ArrayList<EPZonePoint> exitpoints) {
        if (zone_1.zoneid.equals(zone_2.zoneid))
            return;
        ArrayList<EPLine> edges_1 = new ArrayList<EPLine>();
        zone_1.rect.GetLines(edges_1);
        ArrayList<EPZonePoint> crossxy = new ArrayList<EPZonePoint>();
        for (int i = 0; i < edges_1.size(); i++) {
            GetExitPointsOnLine(zone_1.zoneid, edges_1.get(i), zone_2, exitpoints, crossxy);
        }
        // if exactly two crossing points were found, add their midpoint as an exit point
        if (crossxy.size() == 2) {
            EPZonePoint midpoint = new EPZonePoint();
            midpoint.zoneid = zone_1.zoneid;
            midpoint.x = crossxy.get(0).x + ((crossxy.get(1).x - crossxy.get(0).x) / 2);
            midpoint.y = crossxy.get(0).y + ((crossxy.get(1).y - crossxy.get(0).y) / 2);
            exitpoints.add(midpoint);
        }
    }

    public boolean GetExitPointsOnLine(String zoneid, EPLine edge, EPZone zone, ArrayList<EPZonePoint> exitpoints, ArrayList<EPZonePoint> crossxy) {

        EPLine northEdge = new EPLine();
        zone.rect.GetNorthLine(northEdge);
        EPLine eastEdge = new EPLine();
        zone.rect.GetEastLine(eastEdge);
        EPLine southEdge = new EPLine();
        zone.rect.GetSouthLine(southEdge);
        EPLine westEdge = new EPLine();
        zone.rect.GetWestLine(westEdge);

        // need to determine if the current edge is within the boundaries of the compare zone
        if (zone.rect.x2 >= edge.x1 && zone.rect.x1 <= edge.x2
                ||
                zone.rect.y2 >= edge.y1 && zone.rect.y1 <= edge.y2) {

            EPZonePoint cross_pt_east = new EPZonePoint();
            EPZonePoint cross_pt_west = new EPZonePoint();
            EPZonePoint cross_pt_north = new EPZonePoint();
            EPZonePoint cross_pt_south = new EPZonePoint();

            // check to see if east and west both occur--if they do, we are horizontal in line with zone
            boolean hitwest = TestVerticalCrossingOfHorizontalLine(edge, westEdge, cross_pt_west);
            boolean hiteast = TestVerticalCrossingOfHorizontalLine(edge, eastEdge, cross_pt_east);
            if (hitwest && hiteast) {
                // get the middle pixel of the zone line
                EPZonePoint epfound = new EPZonePoint();
                epfound.zoneid = zoneid;
                epfound.x = cross_pt_west.x + ((cross_pt_east.x - cross_pt_west.x) / 2);
                epfound.y = edge.y1;
                exitpoints.add(epfound);
                return true;
            }
            // check to see if north and south both occur--if they do, we are vertical in line with zone
            boolean hitnorth = TestHorizontalCrossingOfVerticalLine(edge, northEdge, cross_pt_north);
            boolean hitsouth = TestHorizontalCrossingOfVerticalLine(edge, southEdge, cross_pt_south);
            if (hitnorth && hitsouth) {
                // get the middle pixel of the zone line
                EPZonePoint epfound = new EPZonePoint();
                epfound.zoneid = zoneid;
                epfound.x = edge.x1;
                epfound.y = cross_pt_north.y + ((cross_pt_south.y - cross_pt_north.y) / 2);
                exitpoints.add(epfound);
                return true;
            }

            // otherwise record any single crossing points
            if (hitwest) {
                cross_pt_west.zoneid = zoneid;
                crossxy.add(cross_pt_west);
            }
            if (hiteast) {
                cross_pt_east.zoneid = zoneid;
                crossxy.add(cross_pt_east);
            }
            if (hitnorth) {
                cross_pt_north.zoneid = zoneid;
                crossxy.add(cross_pt_north);
            }
            if (hitsouth) {
                cross_pt_south.zoneid = zoneid;
                crossxy.add(cross_pt_south);
            }
            return true;
        }
        return false;
    }

    public boolean TestVerticalCrossingOfHorizontalLine(EPLine edge_1, EPLine edge_2, EPZonePoint exitpt)
    {
        if (edge_1.x1 == edge_1.x2 || edge_2.y1 == edge_2.y2)
            return false;

        if (edge_1.x1 > edge_2.x1 || edge_1.x2 < edge_2.x1 || edge_1.y1 < edge_2.y1 || edge_1.y1 > edge_2.y2)
            return false;

        exitpt.x = edge_2.x1;
        exitpt.y = edge_1.y1;
        return true;
    }

    private boolean TestHorizontalCrossingOfVerticalLine(EPLine edge_1, EPLine edge_2, EPZonePoint exitpt) {
        if (edge_1.y1 == edge_1.y2 || edge_2.x1 == edge_2.x2)
            return false;

        if (edge_1.y1 > edge_2.y1 || edge_1.y2 < edge_2.y1 || edge_1.x1 < edge_2.x1 || edge_1.x1 > edge_2.x2)
            return false;

        exitpt.x = edge_1.x1;
        exitpt.y = edge_2.y1;
        return true;
    }

    private double GetDistanceBetweenPoints(EPPoint loc_1, EPPoint loc_2) {
		return Math.sqrt((loc_1.x - loc_2.x)*(loc_1.x - loc_2.x) + (loc_1.y - loc_2.y)*(loc_1.y - loc_2.y));
	}

	private double GetDistanceBetweenLocs(Map<String, String> loc_1, Map<String, String> loc_2) {
		EPPoint loc1 = new EPPoint(Integer.parseInt(loc_1.get("x")), Integer.parseInt(loc_1.get("y")));
		EPPoint loc2 = new EPPoint(Integer.parseInt(loc_2.get("x")), Integer.parseInt(loc_2.get("y")));
		return GetDistanceBetweenPoints(loc1, loc2);
	}

    private boolean PointInSet(EPPoint needle, TStrZonePointMap haystack) {
        return haystack.get(needle.x + ":" + needle.y) != null;
    }

    public boolean GetRouteObject(String startId, String endId, JSONObject[] routeObject, String[] lastError) throws JSONException {
		String[] lastError2 = new String[1];
		if (mapsTable != null) {
			Map<String, String> startLoc = new HashMap<String, String>();
			if (mapsTable.GetLocationData(startId, startLoc, lastError)) {
				Map<String, String> endLoc = new HashMap<String, String>();
				if (mapsTable.GetLocationData(endId, endLoc, lastError)) {
                    String venueId_1 = startLoc.get("venueid");
                    String venueId_2 = endLoc.get("venueid");

					if (venueId_1 == null || venueId_2 == null || !venueId_1.equals(venueId_2)) {

						// create route for first leg of trip (get to best exit point)
						JSONArray steps1 = new JSONArray();
                        JSONArray steps2 = new JSONArray();
						ArrayList<Map<String, String>> exitsLoc = new ArrayList<Map<String, String>>();
						if (!mapsTable.GetVenueAccessPoints(startLoc.get("venueid"), exitsLoc, lastError, "exit")) {
							lastError[0] = "GetVenueAccessPoints failed";
							return false;
						}
						if (exitsLoc.size() > 0) {
							float lowestCost = 1000000000;
							for (int i = 0; i < exitsLoc.size(); i++) {
								JSONArray stepsTmp = new JSONArray();
								if (CreateStepsWithinVenue(startLoc, exitsLoc.get(i), stepsTmp, lastError2)) {
									float tmpCost = GetTotalTravelTimeFromSteps(stepsTmp);
									if (tmpCost < lowestCost) {
										steps1 = new JSONArray(stepsTmp.toString());
										lowestCost = tmpCost;
									}
								}
								else {
									lastError[0] = "CreateStepsWithinVenue failed: 1";
									return false;
								}
							}
						}
						else {
							lastError[0] = "No exits exist";
							return false;
						}
						// create route for last leg of trip (from best entrance point)
						ArrayList<Map<String, String>> entrancesLoc = new ArrayList<Map<String, String>>();
						if (!mapsTable.GetVenueAccessPoints(endLoc.get("venueid"), entrancesLoc, lastError, "enter")) {
							lastError[0] = "GetVenueAccessPoints failed";
							return false;
						}
						if (entrancesLoc.size() > 0) {
							float lowestCost = 1000000000;
							for (int i = 0; i < entrancesLoc.size(); i++) {
								JSONArray stepsTmp = new JSONArray();
								if (CreateStepsWithinVenue(entrancesLoc.get(i), endLoc, stepsTmp, lastError2)) {
									float tmpCost = GetTotalTravelTimeFromSteps(stepsTmp);
									if (tmpCost < lowestCost) {
										steps2 = new JSONArray(stepsTmp.toString());
										lowestCost = tmpCost;
									}
								}
								else {
									lastError[0] = "CreateStepsWithinVenue failed: 2";
									return false;
								}
							}
						}
						else {
							lastError[0] = "No entrances exist";
							return false;
						}

						if (steps1.length() > 0 && steps2.length() > 0) {
							// begin formulation of results object
							JSONObject jo = new JSONObject();

							// primary routing information
							jo.put("steps", new JSONArray(steps1.toString()));

							// get the google maps direction URL
							String google_maps_url = CreateGoogleMapsURL(startLoc, endLoc);
							if (google_maps_url.length() > 0) {

								JSONObject joStart = new JSONObject();
								joStart.put("venueid", startLoc.get("venueid"));
								joStart.put("venuename", startLoc.get("venuename"));
								joStart.put("venueaddress", startLoc.get("venueaddress"));
								joStart.put("geolocation", startLoc.get("venuegps"));
								joStart.put("accessname", steps1.getJSONObject(steps1.length() - 1).getJSONObject("stop").getString("name"));
								joStart.put("mapname", steps1.getJSONObject(steps1.length() - 1).getString("mapname"));

								JSONObject joStop = new JSONObject();
								joStop.put("venueid", endLoc.get("venueid"));
								joStop.put("venuename", endLoc.get("venuename"));
								joStop.put("venueaddress", endLoc.get("venueaddress"));
								joStop.put("geolocation", endLoc.get("venuegps"));
								joStop.put("accessname", steps2.getJSONObject(0).getJSONObject("start").getString("name"));
								joStop.put("mapname", steps2.getJSONObject(0).getString("mapname"));

								JSONObject joVenueStep = new JSONObject();
								joVenueStep.put("type", "venue");
								joVenueStep.put("url", google_maps_url);
								joVenueStep.put("start", joStart);
								joVenueStep.put("stop", joStop);

								JSONArray ja = jo.getJSONArray("steps");
								ja.put(joVenueStep);

								for (int i = 0; i < steps2.length(); i++)
									ja.put(steps2.get(i));

								jo.put("steps", new JSONArray(ja.toString()));

								routeObject[0] = jo;

								return true;
							}
							else
								lastError[0] = "Could not create venue dest url";
						}
						else
							lastError[0] = "No available route found for either venue 1 exit or venue 2 entrance";
					}
					else {
						// create route for in-the-same-venue trip
						JSONArray steps = new JSONArray();
						if (CreateStepsWithinVenue(startLoc, endLoc, steps, lastError2)) {
							// begin formulation of results object
							JSONObject jo = new JSONObject();
							try {
								jo.put("steps", steps);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							routeObject[0] = jo;
							return true;
						}
						else {
							lastError[0] = "CreatStepsWithinVenue failed: ";
							lastError[0] += lastError2[0];
						}
					}
				}
				else {
					lastError[0] = "Unable to get end location data";
				}
			} else {
				lastError[0] = "Unable to get start location data";
			}
		} else {
			lastError[0] = "Unable to create maps table";
		}
		return false;
	}

    public boolean CreateStepsWithinVenue(Map<String, String> startLoc, Map<String, String> endLoc, JSONArray steps, String[] lastError) throws JSONException {
        String venueId_1 = startLoc.get("venueid");
        String venueId_2 = endLoc.get("venueid");
        if ((venueId_1 == null && venueId_2 == null) || (venueId_1 != null && venueId_1.equals(venueId_2))) {
            if (startLoc.get("mappath").equals(endLoc.get("mappath"))) {
                // both locations are on the same map
                String[] json = new String[1];
                EPPoint startPoint = new EPPoint(Integer.parseInt(startLoc.get("x")), Integer.parseInt(startLoc.get("y")));
                EPPoint endPoint = new EPPoint(Integer.parseInt(endLoc.get("x")), Integer.parseInt(endLoc.get("y")));
                if (GetShortestRoute(startLoc.get("mappath"), startPoint, endPoint, json, lastError)) {
                    JSONObject jo = new JSONObject();
                    if (CreateStep(startLoc, endLoc, json, "false", "location", "pin", jo, lastError)) {
                        steps.put(new JSONObject(jo.toString()));
                        return true;
                    }
                }
            }
            else {
                // the locations are on different maps, so the path goes from the start location to some
                // exit, to its linked entrance on another map ... finally to the end location;
                // find the shortest chain of connections between the maps
                JSONObject[] routeInfo = new JSONObject[1];
                routeInfo[0] = new JSONObject();
                String[] lastError2 = new String[1];
                if (FindRouteInVenue2(startLoc, endLoc, routeInfo, lastError2)) {
                    JSONObject current_connection = new JSONObject();
                    JSONArray connections = routeInfo[0].getJSONArray("connections");
                    int last_connection_index = connections.length() - 1;
                    int i = 0;
                    for (int j = 0; j < connections.length(); j++) {
                        // set up temporary connection json object which ultimately
                        // comes from current_connection object
                        JSONObject connection = connections.getJSONObject(j);

                        // on all but the first connection, we determine and add the
                        // intermediate connection path between the previous and
                        // next entrance of that connection, so start here
                        if (i != 0) {
                            Map<String, String> currentMapLoc = new HashMap<String, String>();
                            String entranceId = "";
                            try {
                                entranceId = current_connection.getString("entranceid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (!mapsTable.GetLocationDataFromAccessId(entranceId, currentMapLoc, lastError)) {
                                lastError[0] = "GetLocationDataFromAccessId failed for entranceData";
                                return false;
                            }
                            // currentMapLoc now has location data for the entrance of the previous connection;
                            // find our way to the exit of this connection
                            Map<String, String> nextMapLoc = new HashMap<String, String>();
                            String exitId = "";
                            try {
                                exitId = connection.getString("exitid");
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!mapsTable.GetLocationDataFromAccessId(exitId, nextMapLoc, lastError)) {
                                lastError[0] = "GetLocationDataFromAccessId failed for exitData";
                                return false;
                            }

                            // collect necessary data to build into the next step
                            String currentMapPath = currentMapLoc.get("mappath");

                            // retrieve optimal route to traverse this leg
                            String[] stepJSON = new String[1];
                            if (GetShortestRoute(currentMapPath, new EPPoint(Integer.parseInt(currentMapLoc.get("x")), Integer.parseInt(currentMapLoc.get("y"))),
                                    new EPPoint(Integer.parseInt(nextMapLoc.get("x")), Integer.parseInt(nextMapLoc.get("y"))), stepJSON, lastError)) {

                                String contiguous = (currentMapLoc.get("contiguous").equals("1"))?"true":"false";
                                String start_access_type = current_connection.getString("type");
                                String stop_access_type = connection.getString("type");
                                JSONObject stepObject = new JSONObject();

                                // now build the step
                                if (!CreateStep(currentMapLoc, nextMapLoc, stepJSON, contiguous, start_access_type, stop_access_type, stepObject, lastError)) {
                                    lastError[0] = "CreateStep failed";
                                    return false;
                                }

                                // now add the step
                                steps.put(new JSONObject(stepObject.toString()));
                            }
                            else
                                lastError[0] = "GetShortestRoute failed";
                        }

                        // once only on the first connection, determine the route from the starting point to
                        // its connection exit point
                        if (i == 0) {
                            Map<String, String> nextMapLoc = new HashMap<String, String>();
                            String exitId = connection.getString("exitid");
                            if (!mapsTable.GetLocationDataFromAccessId(exitId, nextMapLoc, lastError)) {
                                lastError[0] = "GetLocationDataFromAccessId for exit failed";
                                return false;
                            }
                            // collect necessary data to build into the next step
                            String firstExitMapPath = nextMapLoc.get("mappath");

                            String[] stepJSON = new String[1];
                            if (GetShortestRoute(firstExitMapPath, new EPPoint(Integer.parseInt(startLoc.get("x")), Integer.parseInt(startLoc.get("y"))),
                                    new EPPoint(Integer.parseInt(nextMapLoc.get("x")), Integer.parseInt(nextMapLoc.get("y"))), stepJSON, lastError)) {
                                JSONObject stepObject = new JSONObject();

                                // now build the step
                                if (!CreateStep(startLoc, nextMapLoc, stepJSON, "false", "location", connection.getString("type"), stepObject, lastError)) {
                                    lastError[0] = "CreateStep failed";
                                    return false;
                                }
                                // now add the step
                                steps.put(new JSONObject(stepObject.toString()));
                            }
                            else {
                                lastError[0] = "GetShortestRoute failed";
                                return false;
                            }
                        }

                        // once only on the last connection, determine the route from its entrance to the
                        // end location
                        if (i == last_connection_index) {
                            Map<String, String> nextMapLoc = new HashMap<String, String>();
                            String entrance_id = connection.getString("entranceid");
                            if (!mapsTable.GetLocationDataFromAccessId(entrance_id, nextMapLoc, lastError)) {
                                lastError[0] = "GetLocationDataFromAccessid failed";
                                return false;
                            }
                            // collect necessary data to build into the next step
                            String lastEntranceMapPath = nextMapLoc.get("mappath");

                            String[] stepJSON = new String[1];
                            if (GetShortestRoute(lastEntranceMapPath, new EPPoint(Integer.parseInt(nextMapLoc.get("x")), Integer.parseInt(nextMapLoc.get("y"))),
                                    new EPPoint(Integer.parseInt(endLoc.get("x")), Integer.parseInt(endLoc.get("y"))), stepJSON, lastError)) {
                                JSONObject stepObject = new JSONObject();

                                // now build the step
                                String contiguous = (nextMapLoc.get("contiguous").equals("1"))?"true":"false";
                                String startAccessType = "location";
                                if (current_connection.has("type") && current_connection.getString("type") != null)
                                    startAccessType = current_connection.getString("type");
                                if (!CreateStep(nextMapLoc, endLoc, stepJSON, contiguous, startAccessType, "door",stepObject, lastError)) {
                                    lastError[0] = "CreateStep failed";
                                    return false;
                                }
                                // now add the step
                                steps.put(new JSONObject(stepObject.toString()));
                            }
                            else {
                                lastError[0] = "GetShortestRoute failed";
                                return false;
                            }
                        }
                        i++;
                        current_connection = connection;
                    }
                    return true;
                }
                else {
                    lastError[0] = "FindRouteInVenue2 failed:";
                    lastError[0] += lastError2[0];
                }
            }
        }
        else {
            lastError[0] = "Start and end locations are not in the same venue";
        }
        return false;
    }

    protected void DownloadAndUpdatePath(ArrayList<MapInfo> maps_data) {
        for (int j = 0; j < maps_data.size(); j++) {
            if (maps_data.get(j).path.startsWith("http")) {
                DownloadLibrary downloadLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
                DownloadLibraryItem downloadLibraryItem = downloadLibrary.GetItem(maps_data.get(j).path);
                if (downloadLibraryItem != null && downloadLibraryItem.GetLocal()) {
                    maps_data.get(j).path = downloadLibraryItem.GetFilePath();
                }
                else if (downloadLibraryItem != null) {
                    downloadLibraryItem.Download();
                }
                else {
                    downloadLibrary.AddItem(maps_data.get(j).path);
                    downloadLibrary.GetItem(maps_data.get(j).path).Download();
                }
            }
        }
    }

    public boolean CreateStep(Map<String, String> startLoc, Map<String, String> stopLoc, String[] json, String contiguous, String start_type, String stop_type, JSONObject step, String[] lastError) throws JSONException {

        if (!startLoc.containsKey("scale")) {
            lastError[0] = "No scale on location data";
            return false;
        }
        JSONArray jsonArray = new JSONArray(json[0]);

        // determine starting location name
        String start_name = (startLoc.containsKey("name")) ? startLoc.get("name") : (startLoc.containsKey("roomname")) ? startLoc.get("roomname") : "";

        // determine ending location name
        String stop_name = (stopLoc.containsKey("name")) ? stopLoc.get("name") : (stopLoc.containsKey("roomname")) ? stopLoc.get("roomname") : "";

        // calculate theoretical travel time in whole minutes,
        // assuming that we are walking at 1.4m/s
        double traveltime = Math.ceil(GetDistanceBetweenPoints(
                new EPPoint(Integer.parseInt(startLoc.get("x")), Integer.parseInt(startLoc.get("y"))),
                new EPPoint(Integer.parseInt(stopLoc.get("x")), Integer.parseInt(stopLoc.get("y")))) / Double.parseDouble(startLoc.get("scale")) / 1.4 / 60.0);

        String loadedMapPath = "file:///android_asset/event_images/" + startLoc.get("mappath");
        ArrayList<MapInfo> maps_data = new ArrayList<MapInfo>();

        if (startLoc.get("mapname").length() > 0) {
            if (new CombinedLocationDataSource("exhibitors", false).GetMapFiles(maps_data, startLoc.get("mapname"))) {
                if (maps_data.size() > 0) {
                    if (maps_data.get(0).path.startsWith("http")) {
                        DownloadAndUpdatePath(maps_data);
                        if (maps_data.get(0).path.startsWith("http")) {
                            loadedMapPath = maps_data.get(0).path;
                        }
                        else {
                            loadedMapPath = "file://" + maps_data.get(0).path;
                        }
                    }
                    else {
                        loadedMapPath = "file:///android_asset/" + maps_data.get(0).path;
                    }
                    LogUtil.i("PositionMgr", "imgPath: " + loadedMapPath);
                }
            }
        }

        LogUtil.i("PositionMgr", "imgPath(2)" + loadedMapPath);

        // gather data to fill step object
        try {
            step.put("type", "map");
            step.put("mapid", startLoc.get("mapid"));
            step.put("mapname", startLoc.get("mapname"));
            step.put("mappath", loadedMapPath);
            step.put("mapfile", startLoc.get("mappath"));
            step.put("venuename", startLoc.get("venuename"));
            step.put("venueaddress", startLoc.get("venueaddress"));
            step.put("geolocation", startLoc.get("venuegps"));
            step.put("contiguous", contiguous);
            step.put("traveltime", Double.toString(traveltime));

            JSONObject start = new JSONObject();
            start.put("name", start_name);
            start.put("x", startLoc.get("x"));
            start.put("y", startLoc.get("y"));
            start.put("accesstype", start_type);

            JSONObject stop = new JSONObject();
            stop.put("name", stop_name);
            stop.put("x", stopLoc.get("x"));
            stop.put("y", stopLoc.get("y"));
            stop.put("accesstype", stop_type);

            step.put("start", start);
            step.put("stop", stop);
            step.put("route", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean FindRouteInVenue2(Map<String, String> startLoc, Map<String, String> endLoc, JSONObject[] routeInfo, String[] lastError) throws JSONException {
        if (mapsTable != null) {
            JSONObject routeSearch = new JSONObject();

            this.maxDepth = -1;

            // determine route options for mapping out a route from start to finish
            if (FindRouteHelper(startLoc.get("mapid"), endLoc.get("mapid"), startLoc.get("mapid"), routeSearch, lastError, 0)) {

                // get routes (collection of acceptable routes from which we will find the shortest one)
                if (routeSearch.get("routes") != null) {
                    JSONArray routes_array = (JSONArray)routeSearch.get("routes");

                    if (routes_array.length() > 0) {
                        // at this point we have to choose route from available paths

                        int lowestDistance = 1000000000;
                        JSONObject closestRouteObject = new JSONObject();
                        // for each JSONArray stored in routes_array, check and compare paths lengths
                        for (int i = 0; i < routes_array.length(); i++) {
                            JSONObject routeObject = (JSONObject)routes_array.get(i);
                            JSONObject last_connection = new JSONObject();

                            JSONArray connections = (JSONArray)routeObject.get("connections");
                            int last_connection_index = connections.length() - 1;
                            int currentDistance = 0;
                            int j = 0;
                            for (int k = 0; k < connections.length(); k++) {
                                JSONObject connection = new JSONObject(connections.get(k).toString());

                                Map<String, String> entranceData_1;
                                Map<String, String> entranceData_2;
                                if (j == 0) {
                                    // distance from the starting point to the exit on the starting map
                                    entranceData_1 = new HashMap<String, String>();
                                    String access_id = connection.getString("exitid");
                                    if (!mapsTable.GetLocationDataFromAccessId(access_id, entranceData_1, lastError)) {
                                        lastError[0] = "GetLocationDataFromAccessId failed";
                                        return false;
                                    }
                                    if (!entranceData_1.get("mapid").equals(startLoc.get("mapid"))) {
                                        lastError[0] = "First exit mapid does not match start mapid";
                                        return false;
                                    }
                                    currentDistance += (int)GetDistanceBetweenLocs(startLoc, entranceData_1);
                                } else if (j == last_connection_index) {
                                    // distance from the entrance on the ending map to the end point
                                    entranceData_2 = new HashMap<String, String>();
                                    String access_id = connection.getString("entranceid");
                                    if (!mapsTable.GetLocationDataFromAccessId(access_id, entranceData_2, lastError)) {
                                        lastError[0] = "GetLocationDataFromAccessId failed";
                                        return false;
                                    }
                                    if (!entranceData_2.get("mapid").equals(endLoc.get("mapid"))) {
                                        lastError[0] = "Last entrance mapid does not match end mapid";
                                        return false;
                                    }
                                    currentDistance += (int)GetDistanceBetweenLocs(endLoc, entranceData_2);
                                } else {
                                    // distance from the entrance of the previous connection leading
                                    // to this map, to the exit on this map which leads to the
                                    // next map in the series
                                    entranceData_1 = new HashMap<String, String>();
                                    String access_id = last_connection.getString("entranceid");
                                    if (!mapsTable.GetLocationDataFromAccessId(access_id, entranceData_1, lastError)) {
                                        lastError[0] = "GetLocationDataFromAccessId failed";
                                        return false;
                                    }
                                    entranceData_2 = new HashMap<String, String>();
                                    String access_id2 = connection.getString("exitid");
                                    if (!mapsTable.GetLocationDataFromAccessId(access_id2, entranceData_2, lastError)) {
                                        lastError[0] = "GetLocationDataFromAccessId failed";
                                        return false;
                                    }
                                    if (!entranceData_1.get("mapid").equals(entranceData_2.get("mapid"))) {
                                        lastError[0] = "Last connection entrance mapid does not match current connection exit mapid";
                                        return false;
                                    }
                                    currentDistance += (int)GetDistanceBetweenLocs(entranceData_1, entranceData_2);
                                }
                                j++;
                                last_connection = connection;
                            }
                            if (currentDistance < lowestDistance) {
                                lowestDistance = currentDistance;
                                closestRouteObject = routeObject;
                            }
                        }
                        routeInfo[0].put("mapids", ((JSONArray) closestRouteObject.get("mapids")));
                        routeInfo[0].put("connections", (JSONArray) closestRouteObject.get("connections"));
                        return true;
                    } else
                        lastError[0] = "Route helper found no routes2";
                } else
                    lastError[0] = "Route helper found no routes";
            } else
                lastError[0] = "Route helper failed";
        } else
            lastError[0] = "Could not create mapsTable";
        return false;
    }

    private float GetTotalTravelTimeFromSteps(JSONArray steps) throws JSONException {
        float total = 0;
        for (int i = 0; i < steps.length(); i++) {
            String tmpStr = (String)steps.getJSONObject(i).get("traveltime");
            float traveltime = Float.parseFloat(tmpStr);
            if (traveltime < 1)
                traveltime = 1;
            total += traveltime;
        }
        return total;
    }

    private String CreateGoogleMapsURL(Map<String, String> start_event_loc, Map<String, String> end_event_loc) {
        String google_maps_url = "";
        google_maps_url = "https://www.google.com/maps/dir/?api=1&destination=" + end_event_loc.get("venueaddress");
        return google_maps_url;
    }

    public boolean FindRouteHelper(String start_mapid, String end_mapid, String current_mapid, JSONObject routeInfo, String[] lastError, int depth) throws JSONException {
        if (mapsTable != null) {
            if (this.maxDepth != -1 &&
                depth > this.maxDepth)
                return true;

            ArrayList<Map<String, String>> connections = new ArrayList<Map<String, String>>();
            if (mapsTable.GetConnectionsFromMap(current_mapid, connections, lastError)) {

                for (int i = 0; i < connections.size(); i++) {

                    Map<String, String> entranceData = new HashMap<String, String>();
                    if (!mapsTable.GetLocationDataFromAccessId(connections.get(i).get("entranceid"), entranceData, lastError)) {
                        lastError[0] = "Could not get location data via access id";
                        return false;
                    }

                    // get map name for entering map in current connection
                    String mapName = "";
                    String accessName = "";
                    MapFilesTable mfTable = (MapFilesTable)App.data().getTable("mapfiles");
                    mapName = mfTable.GetMapNameFromMapId(connections.get(i).get("entering_mapid"));
                    if (mapName != null && !mapName.isEmpty()) {
                        accessName = entranceData.get("name");
                    } else {
                        lastError[0] = "Could not retrieve map name from map id";
                        mapName = "";
                    }

                    // determine if entered map is start or goal mapid
                    if (connections.get(i).get("entering_mapid").equals(start_mapid)) {
                        // this connection leads back to the start map, discard
                        continue;
                    }

                    // if it is the end mapid, we've got all of the data we need for a potential route;
                    // record it and then remove this connection again
                    if (connections.get(i).get("entering_mapid").equals(end_mapid)) {
                        // ensure we have these elements
                        if (!routeInfo.has("current_mapids") || routeInfo.get("current_mapids") == null) {
                            routeInfo.put("current_mapids", new JSONArray());
                        }
                        ((JSONArray)routeInfo.get("current_mapids")).put(connections.get(i).get("entering_mapid"));

                        // ensure we have these elements
                        if (!routeInfo.has("current_connections") || routeInfo.get("current_connections") == null) {
                            routeInfo.put("current_connections", new JSONArray());
                        }
                        ((JSONArray)routeInfo.get("current_connections")).put(new JSONObject(connections.get(i)));

                        if (depth < this.maxDepth || this.maxDepth == -1)
                            this.maxDepth = depth;

                        // store the finished route, start to finish, in the routes array
                        // (routes will be compared by distance by the caller)
                        JSONObject tmp = new JSONObject();
                        tmp.put("mapids", routeInfo.get("current_mapids"));
                        tmp.put("connections", routeInfo.get("current_connections"));

                        JSONArray routes = null;
                        if (routeInfo.has("routes") && routeInfo.get("routes") != null) {
                            routes = routeInfo.getJSONArray("routes");
                        }
                        else {
                            routes = new JSONArray();
                        }
                        routes.put(tmp);
                        routeInfo.put("routes", new JSONArray(routes.toString()));

                        // remove the entries pushed for this connection
                        ((JSONArray)routeInfo.get("current_mapids")).remove(((JSONArray)routeInfo.get("current_mapids")).length() - 1);
                        ((JSONArray)routeInfo.get("current_connections")).remove(((JSONArray)routeInfo.get("current_connections")).length() - 1);

                        continue;
                    }

                    // it is not the end mapid, so recursively look for connections
                    // from other maps that will eventually hit that end mapid...first, determine we
                    // havent already started looking at this map
                    JSONArray jaMapIDs = new JSONArray();
                    if (routeInfo.has("current_mapids")) {
                        jaMapIDs = (JSONArray) routeInfo.get("current_mapids");
                    }
                    if (jaMapIDs.length() <= 0 || !jaMapIDs.toString().contains("\"" + connections.get(i).get("entering_mapid") + "\"")) {

                        // ensure we have these elements
                        if (!routeInfo.has("current_mapids") || routeInfo.get("current_mapids") == null) {
                            routeInfo.put("current_mapids", new JSONArray());
                        }
                        ((JSONArray)routeInfo.get("current_mapids")).put(connections.get(i).get("entering_mapid"));

                        // ensure we have these elements
                        if (!routeInfo.has("current_connections") || routeInfo.get("current_connections") == null) {
                            routeInfo.put("current_connections", new JSONArray());
                        }
                        JSONArray tmp = (JSONArray)routeInfo.get("current_connections");
                        tmp.put(EPUtility.MapToJSONObject(connections.get(i)));
                        routeInfo.put("current_connections", new JSONArray(tmp.toString()));

                        // take a 1 deep down in recursive depth level
                        ++depth;
                        if (mapName.length() > 0 && accessName.length() > 0)
                            FindRouteHelper(start_mapid, end_mapid, connections.get(i).get("entering_mapid"), routeInfo, lastError, depth);
                        depth--;
                        // back out of this connection and move on
                        ((JSONArray) routeInfo.get("current_mapids")).remove(((JSONArray) routeInfo.get("current_mapids")).length() - 1);
                        ((JSONArray)routeInfo.get("current_connections")).remove(((JSONArray)routeInfo.get("current_connections")).length() - 1);
                    }
                }
                return true;
            }
            lastError[0] = "Could not get connections from map table for start mapid";
            return false;
        }
        lastError[0] = "Could not create mapsTable";
        return false;
    }
}
