/*
 * Answers map questions from SQL queries on several tables: which map a room sits on, where a map
 * file lives, which walkable zone rectangles hold, meet or lie nearest to a point, and which venue
 * access points and map-to-map connections exist. The constructor sets up the inherited table for
 * the maps table and preallocates its MapsData rows. Each query method builds a SQL string, runs
 * it through epDatabase and hands results back through lists, maps or one-element arrays that the
 * caller supplies. Zone rows (zoneid, x1, y1, x2, y2) become EPZone/EPRect objects. Many methods
 * write a message to error[0] on failure, so callers pass an array of at least one element.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.EPPoint;
import com.norbera.common.EPRect;
import com.norbera.common.EPZone;
import com.norbera.common.LocationRegion;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Query helper for the maps table and the zone, access and connection tables that go with it; all
 * state beyond nullData lives in the inherited table settings.
 */
public class MapsTable extends EPTable {


    /**
     * Makes roomname the primary key and the only search, quick-search and priority field, orders
     * rows by position, and caps stored rows at 50.
     */
    protected MapsTable(NorbeRaDatabase db, String tableName) {
        // Configure the base class
        super(db, tableName);
        tablePrimaryKey = "roomname";
        tableSearchField = "roomname";
        tableSearchFields.add(tablePrimaryKey);
        tableQuickSearchFields.add(tablePrimaryKey);
        tablePrioritySearchFields.add(tablePrimaryKey);
        tableFilterableFieldList.add("maps");
        tableOrderField = "position";
        maxRowsToStore = 50;
        // Configure the NULL data object
        nullData = new MapsData();
        nullData.Init(null);
        // Fill the Storage List
        AddTable("maps");
        // Each of these lists gets one entry to go with the single "maps" table added just above.
        tablePrimaryDataFieldList.add("mapname");
        tableAlternateNameFieldList.add("");
        tableOrderByFieldList.add("");
        // Since maxRowsToStore is set to 50 above, this creates 50 empty MapsData rows up front
        // for the inherited code to fill; the next loop does the same for search results.
        for (int i=0;i<maxRowsToStore;i++) {
        	tableDataList.add(new MapsData());
        }
        for (int i=0;i<searchMaxRowsToStore;i++) {
            searchTableDataList.add(new MapsData());
        }
    }

    @Override
    public TableData createDataObject() {
        return new MapsData();
    }

    private MapsData nullData;

    /**
     * Doubles each single quote so the text can sit inside a '...' SQL literal, e.g. O'Hare
     * becomes O''Hare; null is returned as null.
     */
    private static String escapeSingleQuoted(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Same idea for "..." literals: a"b becomes a""b; null stays null.
     */
    private static String escapeDoubleQuoted(String s) {
        return s == null ? null : s.replace("\"", "\"\"");
    }

    /**
     * Wraps the escaped value in double quotes to match roomname exactly, and returns whatever
     * GetItem reports after it fills data; GetLocationsNearLoc relies on this to read a room's
     * coordinates.
     */
    public boolean GetItemFromRoomname(String value,MapsData data) {
        String qry = "SELECT * FROM maps WHERE roomname=\"" + escapeDoubleQuoted(value);
        qry += "\"";
        return epDatabase.GetItem(qry,data);
    }

    // For given mapname, find the map file path
    public boolean GetMapPathFromMapName(String name, String[] value) {
        // Only the first mappath returned is written to value[0]. When the query fails or finds no
        // row, the method returns false and leaves value[0] untouched.
        ArrayList<String> list = new ArrayList<String>();
        String qry = "SELECT mappath FROM mapfiles WHERE mapname=\""+name;
        qry += "\"";
        if (epDatabase.GetList(qry,list,false) && list.size() > 0) {
            value[0] = list.get(0);
            return true;
        }
        return false;
    }

    // Get a list of mapnames
    public boolean GetAllMapNames(ArrayList<String> list) {
        // The query sits in a one-element array so WhereSelectors can append the inherited
        // selector conditions to it in place.
        String[] query = new String[1];
        query[0] = "SELECT DISTINCT mapname FROM maps a ";
        // When no selectors are set, the query returns every distinct mapname in the table.
        if(!SelectorsEmpty()) {
        	WhereSelectors(query,true);
        }
        return epDatabase.GetList(query[0],list,false);
    }

    // Get a list of mapnames from a roomlist
    public boolean GetMapNamesForLocations(ArrayList<String> locs, ArrayList<String> list) {
    	// Each room name is passed through ConditionSearchTermForQuery before it goes into the IN
    	// list; the caller's locs list is not changed.
    	ArrayList<String> locs2=new ArrayList<String>();
    	for(int i=0;i<locs.size();i++){
    		locs2.add(EPUtility.ConditionSearchTermForQuery(locs.get(i)));
    	}
        String[] query = new String[1];
        // setWhereIn and clearWhereIn bracket the query build, so the list is set only while
        // InSpecifiedField appends the condition on a.roomname.
        setWhereIn(locs2);
        query[0] = "SELECT DISTINCT mapname FROM maps a WHERE ";
        InSpecifiedField(query, locs2, "a.roomname");
        clearWhereIn();
        return epDatabase.GetList(query[0],list,false);
    }

    // Get a roomname from a mapid
    public String GetRoomnameFromMapId(String id) {
        // Returns GetValue's result for the single roomname column of the matching mapid.
        String qry = "SELECT a.roomname FROM maps a WHERE a.mapid='"+id+"'";
        return epDatabase.GetValue(qry);
    }

    // Get a list of locations inside the given region of a map
    public boolean GetLocationsFromRegion(LocationRegion region, String mapname, ArrayList<String> list) {
        // Bounds are inclusive on all four sides. For region x=10, xLen=5, y=20, yLen=4, rooms
        // with mapx 10..15 and mapy 20..24 match.
        String query = "SELECT a.roomname FROM maps a WHERE a.mapname = \"" + mapname;
        query += "\" AND a.mapx >= ";
        query += region.x;
        query += " AND a.mapx <= ";
        query += region.x + region.xLen;
        query += " AND ";
        query += "a.mapy >= ";
        query += region.y;
        query += " AND a.mapy <= ";
        query += region.y + region.yLen;
        // True only when the query succeeds and at least one roomname came back.
        return epDatabase.GetList(query,list,true) && list.size() > 0;
    }

    // Given a zone id, build an EPZone and return it
    public boolean GetZoneById(String mapPath, String zoneId, EPZone zone, String[] error) {
        // Only walk-type zones of the given map file are considered.
        String query = "SELECT a.* FROM mapfiles_zones a WHERE a.mappath=\"" + mapPath;
        query += "\" AND a.zoneid=";
        query += zoneId;
        query += " AND type='walk'";
        ArrayList<Map<String,String>> items = new ArrayList<Map<String, String>>();
        int nItems = epDatabase.GetItemList(query, items);
        // When several rows match, only the first is converted into the caller's zone.
        if(nItems > 0) {
            // Read the element we need out
            ConvertMapDataToZone(items.get(0), zone);
            return true;
        } else {
            // Writes error
            error[0] = "GetItemList failed";
            return false;
        }
    }

    // Get all zones that intersect this one
    public boolean GetIntersectingZones(String mapPath, int px1, int py1, int px2, int py2, ArrayList<Map<String,String>> values, String[] error) {
        // A zone matches in three cases: it overlaps the query box in x and spans py1 or py2 (it
        // crosses the top or bottom edge); it overlaps in y and spans px1 or px2 (it crosses a
        // side edge); or it lies wholly inside the box. With box (0,0)-(10,10), zone (5,-5)-(8,3)
        // matches the first case, since 8>=0, 5<=10, -5<=0 and 3>=0.
        String selection = "( ( (a.x2 >= "+px1+" AND a.x1 <= "+px2+") AND ";
        selection += "( (a.y1 <= "+py1+" AND a.y2 >= "+py1+")";
        selection += " OR ";
        selection += "(a.y1 <= "+py2+" AND a.y2 >= "+py2+") ) )";
        selection += " OR ";
        selection += "( (a.y2 >= "+py1+" AND a.y1 <= "+py2+") AND ";
        selection += "( (a.x1 <= "+px1+" AND a.x2 >= "+px1+")";
        selection += " OR ";
        selection += "(a.x1 <= "+px2+" AND a.x2 >= "+px2+") ) )";
        selection += " OR ";
        selection += " ( (a.x1 >= "+px1+" AND a.x2 <= "+px2+") AND ";
        selection += "(a.y1 >= "+py1+" AND a.y2 <= "+py2+") ) )";
        String query = "SELECT a.* FROM mapfiles_zones a WHERE a.mappath='" + mapPath;
        query += "'";
        query += " AND ";
        query += selection;
        query += " AND a.type='walk'";
        // Now GROUP BY the zoneid so zones are unique
        query += " GROUP BY a.zoneid";
        // Rows are appended to the caller's values list as raw column maps, not converted to
        // EPZone.
        int nItems = epDatabase.GetItemList(query, values);
        if(nItems > 0) {
            // Success
            return true;
        } else {
            // Writes error
            error[0] = "GetItemList failed:"+error;
            return false;
        }
    }

    /**
     * Reads zoneid and the four corners from one row into zone. Integer.parseInt throws
     * NumberFormatException if a corner value is missing or not a whole number. The method always
     * returns true.
     */
    public boolean ConvertMapDataToZone(Map<String, String> map, EPZone zone) {
        zone.init(map.get("zoneid"), new EPRect(Integer.parseInt(map.get("x1")), Integer.parseInt( map.get("y1")),
                Integer.parseInt(map.get("x2")), Integer.parseInt(map.get("y2"))));
        return true;
    }

    // Get the zone(s) that contain this point
    public boolean GetZonesForPoint(String mapPath, int px, int py, ArrayList<EPZone> outZones, String[] error) {
        ArrayList<Map<String,String>> zones = new ArrayList<Map<String, String>>();
        // Get the list of zones that contain mapX and mapY
        String query = "SELECT * FROM mapfiles_zones a WHERE a.mappath='" + mapPath;
        query += "' AND a.type='walk' AND ";
        // The point test is inclusive, so a point on a shared edge, e.g. px=5 with zones x1..x2 of
        // 0..5 and 5..9, returns both zones.
        String zoneSel = "(a.x1 <= " + px + " AND a.x2 >= " + px + " AND a.y1 <= " + py + " AND a.y2 >= "+py+")";
        query += zoneSel;
        // Remove any zone duplicates
        query += " GROUP BY a.zoneid";
        // Query and check for succes
        int nZones = epDatabase.GetItemList(query, zones);
        if(nZones > 0) {
            // Get the EPZone for all zones
            for(int i=0;i<zones.size();i++) {
                // Each row is built straight into a new EPZone with the same column-to-corner
                // mapping as ConvertMapDataToZone, then appended to outZones without clearing the
                // list first.
                EPZone zone = new EPZone(zones.get(i).get("zoneid"), new EPRect(Integer.parseInt(zones.get(i).get("x1")),
                        Integer.parseInt(zones.get(i).get("y1")), Integer.parseInt(zones.get(i).get("x2")), Integer.parseInt(zones.get(i).get("y2"))));
                outZones.add(zone);
            }
        } else {
            // Writes error
            error[0] = "GetItemList failed:";
            return false;
        }
        return true;
    }

    // Get the nearest walkable zone
    public boolean GetNearestWalkableZone(String mapPath, int px, int py, EPPoint outPoint, ArrayList<EPZone> outZone, String[] error) {
        // Runs three candidate queries: the nearest zone along x among zones whose y range covers
        // py, the nearest along y among zones whose x range covers px, and the zone with the
        // smallest straight-line edge distance. The closest of these is picked, outPoint is
        // snapped onto it, and that zone is added to outZone.
        ArrayList<Map<String,String>> xZones = new ArrayList<Map<String, String>>();
        ArrayList<Map<String,String>> yZones = new ArrayList<Map<String, String>>();
        ArrayList<Map<String,String>> zones = new ArrayList<Map<String, String>>();

        // Get the closest zone along x axis
        String query = "SELECT * FROM mapfiles_zones a WHERE a.mappath='" + mapPath + "' AND a.type='walk' AND a.y1 <= " + py + " AND a.y2 >= "+py;
        query += " GROUP BY a.zoneid";
        // Sorts by the distance from px to the nearer vertical edge. A zone that already spans px
        // still scores that edge distance, e.g. px=50 with x1=40, x2=100 scores 10.
        query += " ORDER BY MIN(abs(a.x1 - " + px + "), abs(a.x2 - " + px + "))";
        query += " LIMIT 1";
        int nXZones = epDatabase.GetItemList(query, xZones);
        // Zero rows is accepted here; bXResult records whether an x-axis candidate exists at all.
        if(nXZones >= 0) {
            boolean bXResult = false;
            EPZone xZone = new EPZone();
            if(xZones.size() > 0) {
                bXResult = true;
                ConvertMapDataToZone(xZones.get(0), xZone);
            }
            // Mirror of the x-axis query: zones whose x range covers px, sorted by the distance
            // from py to the nearer horizontal edge.
            query = "SELECT * FROM mapfiles_zones a WHERE a.mappath='" + mapPath + "' AND a.type='walk' AND a.x1 <= " + px + " AND a.x2 >= "+px;
            query += " GROUP BY a.zoneid";
            query += " ORDER BY MIN(abs(a.y1 - " + py + "), abs(a.y2 - " + py + "))";
            query += " LIMIT 1";
            int nYZones = epDatabase.GetItemList(query, yZones);
            if(nYZones >= 0) {
                // Get the closest zone along y Axis
                boolean bYResult = false;
                EPZone yZone = new EPZone();
                if(yZones.size() > 0) {
                    bYResult = true;
                    ConvertMapDataToZone(yZones.get(0), yZone);
                }
                // leastDist is the square root of dx² + dy², where dx and dy are the nearer-edge
                // distances. For the point (0,0) and a zone with x 3..10 and y 4..9: dx=3, dy=4,
                // leastDist=5. Only leastDist is read later.
                query = "SELECT *, abs(a.x1 - "+px+") AS x1dist, abs(a.x2 - "+px+") AS x2dist, abs(a.y1 - "+py+") AS y1dist, abs(a.y2 - "+py+") AS y2dist, ";
                query += "SQRT( POW(MIN(abs(a.x1 - " + px + "), abs(a.x2 - " + px + ")),2) + POW(MIN(abs(a.y1 - " + py + "), abs(a.y2 - " + py + ")),2) ) AS leastDist";
                query += " FROM mapfiles_zones a WHERE a.mappath='" + mapPath + "' AND a.type='walk' GROUP BY a.zoneid ORDER BY leastDist LIMIT 1";
                int nZones = epDatabase.GetItemList(query, zones);
                if(nZones >= 0) {
                    if(zones.size() > 0) {
                        EPZone minZone = new EPZone();
                        ConvertMapDataToZone(zones.get(0), minZone);
                        // Use the least distance, worst case scenario here to force a zone
                        outPoint.x = Math.abs(minZone.rect.x1 - px) < Math.abs(minZone.rect.x2 - px) ? minZone.rect.x1 : minZone.rect.x2;
                        outPoint.y = Math.abs(minZone.rect.y1 - py) < Math.abs(minZone.rect.y2 - py) ? minZone.rect.y1 : minZone.rect.y2;

                        // With both axis candidates, the smallest of the three distances wins.
                        // Because the y test runs first with <=, a tie favours y, then x, then the
                        // diagonal. Example: distances x=6, y=2, diagonal=5 pick the y zone, and
                        // outPoint keeps px.
                        if (bXResult && bYResult) {
                            float xDist = Math.min(Math.abs(xZone.rect.x1 - px), Math.abs(xZone.rect.x2 - px));
                            float yDist = Math.min(Math.abs(yZone.rect.y1 - py), Math.abs(yZone.rect.y2 - py));
                            float zDist = Float.parseFloat(zones.get(0).get("leastDist"));
                            if (yDist <= xDist && yDist <= zDist) {
                                // Y-Axis point
                                xZone = yZone;
                                outPoint.x = px;
                                outPoint.y = Math.abs(yZone.rect.y1 - py) < Math.abs(yZone.rect.y2 - py) ? yZone.rect.y1 : yZone.rect.y2;
                            } else if (xDist <= yDist && xDist <= zDist) {
                                // X-Axis point
                                outPoint.x = Math.abs(xZone.rect.x1 - px) < Math.abs(xZone.rect.x2 - px) ? xZone.rect.x1 : xZone.rect.x2;
                                outPoint.y = py;
                            } else {
                                // The diagonal zone wins, so the corner set above stays as
                                // outPoint.
                                xZone = minZone;
                            }
                        } else if (!bXResult) {
                            if (bYResult) {
                                float yDist = Math.min(Math.abs(yZone.rect.y1 - py), Math.abs(yZone.rect.y2 - py));
                                float zDist = Float.parseFloat(zones.get(0).get("leastDist"));
                                if (yDist < zDist) {
                                    outPoint.x = px;
                                    outPoint.y = Math.abs(yZone.rect.y1 - py) < Math.abs(yZone.rect.y2 - py) ? yZone.rect.y1 : yZone.rect.y2;
                                    xZone = yZone;
                                } else {
                                    xZone = minZone;
                                }
                            } else {
                                xZone = minZone;
                            }
                        } else {
                            // Only the x candidate exists here; it must be strictly nearer than
                            // the diagonal zone to win.
                            float xDist = Math.min(Math.abs(xZone.rect.x1 - px), Math.abs(xZone.rect.x2 - px));
                            float zDist = Float.parseFloat(zones.get(0).get("leastDist"));
                            if (xDist < zDist) {
                                outPoint.x = Math.abs(xZone.rect.x1 - px) < Math.abs(xZone.rect.x2 - px) ? xZone.rect.x1 : xZone.rect.x2;
                                outPoint.y = py;
                            } else {
                                xZone = minZone;
                            }
                        }
                        // Finish
                        outZone.add(xZone);
                        return true;
                    } else {
                        // Failed to find nearest zone
                        // Writes error
                        error[0] = "Unable to locate walkable zone for point";
                        return false;
                    }
                } else {
                    // Writes error
                    error[0] = "GetItemList(diagonal) failed";
                    return false;
                }
            } else {
                // Writes error
                error[0] = "GetItemList(y axis) failed";
                return false;
            }
        } else {
            // Writes error
            error[0] = "GetItemList(x axis) failed";
            return false;
        }
    }

    public int GetNumLocationsForMapName(String mapName) {
        String qry = "SELECT COUNT(a.roomname) FROM maps a WHERE a.mapname =\""+mapName;
        qry += "\"";
        // The COUNT result is parsed as an int; a value that is not a number makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(epDatabase.GetValue(qry));
    }

    public int GetWalkableZoneCount(String mapPath) {
        String qry = "SELECT COUNT(*) as cnt FROM mapfiles_zones WHERE type='walk' AND mappath='"+mapPath+"'";
        return epDatabase.GetNumItems(qry);
    }

    /**
     * Accepts either a maps/location URN carrying mapid, x and y, or a plain room name. Either way
     * the result must be exactly one database row, whose columns are copied into map.
     */
    public boolean GetLocationData(String loc, Map<String,String> map, String[] error) {
        if(EPUtility.IsURN(loc)) {
            ArrayList<String> urnData = new ArrayList<String>();
            // The URN must split into exactly three values. Any of them whose argument is not
            // mapid, x or y is ignored, and the matching field keeps its empty default.
            if(EPUtility.ParseURN(loc, "maps", "location", urnData) && urnData.size() == 3) {
                String mapid = "";
                String x = "";
                String y = "";
                for(int i=0;i<3;i++) {
                    String[] arg = new String[1];
                    String[] val = new String[1];
                    if(EPUtility.ParseURNValue(urnData.get(i), arg, val)) {
                        if(arg[0].equals("mapid")) {
                            mapid = val[0];
                        } else if(arg[0].equals("x")) {
                            x = val[0];
                        } else if(arg[0].equals("y")) {
                            y = val[0];
                        }
                    } else {
                        // A value that fails to parse sets error[0], but the loop and lookup carry
                        // on, so a call can still return true with error[0] set.
                        error[0] = "Invalid URN value";
                    }
                }
                // The left joins keep the map file row even when it has no venue link; the venue
                // columns then come back without values.
                String qry = "SELECT m.mappath,m.mapname,m.mapid,c.address as venueaddress,c.venueid,c.name as venuename,c.gps as venuegps,m.scale,m.orientation,m.height,m.width ";
                qry += "FROM mapfiles m ";
                qry += "LEFT JOIN venues_maps_index b ON b.confid=m.confid AND b.mapid=m.mapid ";
                qry += "LEFT JOIN venues c ON b.confid=c.confid AND b.venueid=c.venueid ";
                qry += "WHERE m.mapid='";
                qry += escapeSingleQuoted(mapid);
                qry += "'";
                ArrayList<Map<String,String>> items = new ArrayList<Map<String, String>>();
                // Zero or several rows both count as failure.
                if(epDatabase.GetItemList(qry, items) == 1) {
                    EPUtility.copyMapElements(map, items.get(0));
                    // roomname is blanked and x, y and mapid come from the URN, so map holds the
                    // same keys as the room-name branch, e.g. x="12" and y="30" for a URN with
                    // those values.
                    map.put("roomname", "");
                    // Add any missing fields
                    map.put("mapid", mapid);
                    map.put("x", x);
                    map.put("y", y);
                    return true;
                } else {
                    error[0] = "Invalid data count";
                }
            } else {
                error[0] = "Invalid loc URN";
            }
        } else {
            // Fill map with data
            String qry = "SELECT a.mapx as x,a.mapy as y,a.roomname,a.mappath,m.mapname,m.mapid,c.address as venueaddress,c.venueid,c.name as venuename";
            qry += ",c.gps as venuegps,m.scale,m.orientation,m.height,m.width ";
            qry += "FROM maps a ";
            qry += "LEFT JOIN mapfiles m ON a.mappath=m.mappath ";
            qry += "LEFT JOIN venues_maps_index b ON b.confid=m.confid AND b.mapid=m.mapid ";
            qry += "LEFT JOIN venues c ON b.confid=c.confid AND b.venueid=c.venueid ";
            qry += "WHERE a.roomname='";
            qry += escapeSingleQuoted(loc);
            qry += "'";
            ArrayList<Map<String,String>> items = new ArrayList<Map<String, String>>();
            if(epDatabase.GetItemList(qry, items) == 1) {
                EPUtility.copyMapElements(map, items.get(0));
                return true;
            } else {
                error[0] = "Invalid data count";
            }
        }
        // Reached by every failure path; error[0] says which step failed.
        return false;
    }

    /**
     * Like the room-name lookup, but the row comes from the access table: it returns name in place
     * of roomname plus the contiguous flag, and it needs exactly one match.
     */
    public boolean GetLocationDataFromAccessId(String id, Map<String,String> map, String[] error) {
        // Fill map with data
        String qry = "SELECT a.mapx as x, a.mapy as y, a.name,a.mappath,m.mapname,m.mapid,c.address as venueaddress,c.venueid,c.name as venuename,";
        qry += "c.gps as venuegps,m.scale,m.orientation,m.height,m.width, a.contiguous ";
        qry += "FROM mapfiles_access a ";
        qry += "LEFT JOIN mapfiles m ON a.confid=m.confid AND a.mappath=m.mappath ";
        qry += "LEFT JOIN venues_maps_index b ON a.confid=b.confid AND m.mapid=b.mapid ";
        qry += "LEFT JOIN venues c ON a.confid=c.confid AND b.venueid=c.venueid ";
        qry += "WHERE a.accessid='";
        qry += id;
        qry += "'";
        ArrayList<Map<String,String>> items = new ArrayList<Map<String, String>>();
        if(epDatabase.GetItemList(qry, items) == 1) {
            EPUtility.copyMapElements(map, items.get(0));
            return true;
        } else {
            error[0] = "Invalid data count";
        }
        return false;
    }

    /**
     * "enter" matches entry-only and undirected access points, "exit" matches exit-only and
     * undirected ones, and any other value matches undirected ones only. A null direction throws
     * NullPointerException. Only rows with venueaccess='1' count.
     */
    public boolean GetVenueAccessPoints(String venueId, ArrayList<Map<String,String>> accessLocations, String[] error, String direction) {
        String directionStr;
        if(direction.equals("enter")) {
            directionStr = " AND (a.direction='enteronly' OR a.direction='') ";
        } else if(direction.equals("exit")) {
            directionStr = " AND (a.direction='exitonly' OR a.direction='') ";
        } else {
            directionStr = " AND a.direction='' ";
        }
        String qry = "SELECT a.accessid FROM mapfiles_access a WHERE venueid='"+venueId;
        qry += "' AND a.venueaccess='1' ";
        qry += directionStr;
        ArrayList<String> accessIds = new ArrayList<String>();
        // GetList's return value is ignored; whether any ids came back decides the result.
        epDatabase.GetList(qry, accessIds, false);
        if(accessIds.size() > 0) {
            // Fill with access info
            for(int i=0;i<accessIds.size();i++) {
                Map<String, String> map = new HashMap<String, String>();
                // Each access id is expanded through GetLocationDataFromAccessId. The first
                // failure returns false, and maps added before it stay in accessLocations.
                if(GetLocationDataFromAccessId(accessIds.get(i), map, error)) {
                    // Add to the list
                    accessLocations.add(map);
                } else {
                    error[0] = "GetLocationDataFromAccessId failed";
                    return false;
                }
            }
            return true;
        } else {
            // When no access ids are found, the method returns false without touching error[0].
            return false;
        }
    }

    public boolean GetConnectionsFromMap(String mapid, ArrayList<Map<String,String>> connections, String[] error) {
        // The short form passes enter=true.
        return GetConnectionsFromMap(mapid, connections, error, true);
    }

    /**
     * enter=true selects connections where mapid is the exiting map, and false selects those where
     * it is the entering map.
     */
    public boolean GetConnectionsFromMap(String mapid, ArrayList<Map<String,String>> connections, String[] error, boolean enter) {
        String qry = "SELECT a.connectionid, a.exitid, a.exiting_mapid, a.entranceid, a.entering_mapid, a.type FROM mapfiles_connections a WHERE ";
        if(enter) {
            qry += "a.exiting_mapid=";
        } else {
            qry += "a.entering_mapid=";
        }
        qry += "='";
        qry += mapid;
        qry += "'";
        // A query that returns no rows is reported as a failure.
        if(epDatabase.GetItemList(qry, connections) > 0) {
            return true;
        } else {
            // Writes error
            error[0] = "Could not fetch connections";
            return false;
        }
    }

    public boolean GetLocationsNamesLike(String qry, ArrayList<String> roomnames, String[] errors) {
        // Matches room names that contain qry anywhere, e.g. "hall" inside "Main hall B", sorted
        // ascending.
        String query = "SELECT roomname FROM maps WHERE roomname LIKE '%"+escapeSingleQuoted(qry)+"%' ";
        query += "ORDER BY roomname ASC";
        if(epDatabase.GetList(query, roomnames)) {
            return true;
        } else {
            // Writes error
            errors[0] = "GetLocationNamesLike failed";
            return false;
        }
    }

	/**
	 * COLLATE NOCASE compares the name without regard to letter case. The return value reports
	 * only whether the query ran, so callers must check whether roomnames gained an entry to know
	 * if the room exists.
	 */
	public boolean LocationExists(String qry, ArrayList<String> roomnames, String[] errors) {
		String query = "SELECT roomname FROM maps WHERE roomname= '"+escapeSingleQuoted(qry)+"' ";
		query += " COLLATE NOCASE";
		if(epDatabase.GetList(query, roomnames)) {
			return true;
		} else {
			// Writes error
			errors[0] = "GetLocationNamesLike failed";
			return false;
		}
	}

	/**
	 * Reads the room's coordinates, finds its map, then lists the other rooms on that map, nearest
	 * first. Returns roomNames.size() after the query, which includes any entries the list already
	 * held. Returns 0 if the room lookup, the map lookup or the query fails.
	 */
	public int GetLocationsNearLoc(String loc, ArrayList<String> roomNames) {
		MapsData mData=new MapsData();
		if(GetItemFromRoomname(loc, mData)){
			String mapX=""+mData.GetMapX();
			String mapY=""+mData.GetMapY();
			ArrayList<String> searchList=new ArrayList<String>();
			searchList.add(loc);
			ArrayList<String> mapNames=new ArrayList<String>();
			if(GetMapNamesForLocations(searchList, mapNames)){
				String query = "SELECT a.roomname FROM maps a WHERE a.mapname =\""+mapNames.get(0);
				query += "\" AND a.roomname <>\"";
				query+=escapeDoubleQuoted(loc);
				query+="\" ORDER BY ";
				// Orders by squared distance, which gives the same order as true distance. From
				// (10,10), a room at (11,10) scores 1 and sorts before one at (13,14), which
				// scores 25.
				query+=String.format("((%s-a.mapx)*(%s-a.mapx)+(%s-a.mapy)*(%s-a.mapy))",mapX,mapX,mapY,mapY);
				if(epDatabase.GetList(query, roomNames,false)){
					return roomNames.size();
				}
			}
		}
		return 0;
	}

}
