package com.norbera.unittest;

import android.app.Activity;

import com.norbera.common.App;
import com.norbera.common.CombinedLocationDataSource;
import com.norbera.common.EPPoint;
import com.norbera.common.LocationInfo;
import com.norbera.common.PositionMgr;
import com.norbera.common.Table.MapsTable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the route checks as a chain of steps. Each RunState call does one step on the UI thread and
 * then posts itself again, until the state reaches "complete".
 */
public class MapRouteTest extends UnitTest {
	long testStartTime;
	String state = "prep";
	boolean bTotalSuccess = true;
	
	// used to get test data
	CombinedLocationDataSource lds; // location data source used for the checks
	PositionMgr posMgr; // instance of our position manager
	
	/**
	 * These are shared between steps. Later steps reuse what earlier ones left here:
	 * get_route_object uses "1-1A" and "1-1B" from getShortestRouteTest, and the next three steps
	 * keep start "1-1A".
	 */
	String start, end; // start and end points for test
	
	Activity activity;
	
	public MapRouteTest(Activity a, UnitTestHandler h){
		super(h);
		activity = a;
		name = "Map Route Test";
	}
	
	@Override
	public int Run(){
		mResult = UNIT_TEST_RUNNING; // show state as running on main screen
		activity.runOnUiThread(mUpdateResults);
		
		return mResult;
	}
	
	@Override
	public void ResetTest(){
		// Going back to "prep" makes the next Run start the whole sequence from the setup step.
		state = "prep";
		super.ResetTest();
	}
	
	// will be set on the main thread. Should take a really small amount of
	// time to run each call so the main thread is not blocked.
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
          RunState();
        }
    };
	
	// State controller. State is changed as each test is finished internally.
	public void RunState(){
		// Prepare for a test battery. Clear old state, get locations ready for testing.
		if(state.equals("prep")){
			Log("Prepping test");
			
			// This one-element array is an out parameter for the error text.
			String[] error = new String[1];
			if(setupTests(error) == false){
				bTotalSuccess = false;
				state = "finish";
				Log(error[0]);
			}else{
				state = "get_shortest_route";
			}
			handler.UnitTestUpdate();
		// test getting the shortest route
		}else if(state.equals("get_shortest_route")){
			Log("Getting shortest route...");
			
			String[] error = new String[1];
			int count[] = new int[1];
			if(getShortestRouteTest(count, error)){
				// The route between 1-1A and 1-1B is expected to hold exactly 6 points.
				if(count[0] == 6){
					Log("  Successful");
				}else{
					bTotalSuccess = false;
					Log("  Incorrect response: " + count[0]);
				}
			}else{
				bTotalSuccess = false;
				if(error[0] != null)
					Log("  Error: "+error[0]);
			}
			state = "get_route_object";
			handler.UnitTestUpdate();
		// test getting route object and parsing it
		}else if(state.equals("get_route_object")){
			Log("Running GetRouteObject...");
			
			String[] error = new String[1];
			if(getRouteObjectTest(error)){
				Log("  Successful");
			}else{
				// A false return with no error text does not count against the total result.
				if(error[0] != null){
					bTotalSuccess = false;
					Log("  "+error[0]);
				}
			}
			state = "same_venue_different_map";
			handler.UnitTestUpdate();
		// test getting route between two points on the same venue but different maps
		}else if(state.equals("same_venue_different_map")){
			Log("Running sameVenueDifferentMapTest...");
			
			// Only the end changes, so start is still "1-1A". The route is expected to have 3
			// steps.
			end = "1-2A";
			String [] error = new String[1];
			if(sameVenueDifferentMapTest(3, error)){
				Log("  Successful");
			}else{
				if(error[0] != null){
					bTotalSuccess = false;
					Log("  Incorrect response: "+error[0]);
				}
			}
			state = "second_same_venue_different_map";
			handler.UnitTestUpdate();
		}else if(state.equals("second_same_venue_different_map")){
			Log("Running 2nd sameVenueDifferentMapTest...");
			
			end = "1-3A";
			String [] error = new String[1];
			if(sameVenueDifferentMapTest(2, error)){
				Log("  Successful");
			}else{
				if(error[0] != null){
					bTotalSuccess = false;
					Log("  Incorrect response: "+error[0]);
				}
			}
			state = "different_venues";
			handler.UnitTestUpdate();
		}else if(state.equals("different_venues")){
			Log("Running differentVenuesTest...");
			
			end = "2-1A";
			String [] error = new String[1];
			if(sameVenueDifferentMapTest(3, error)){
				Log("  Successful");
			}else{
				if(error[0] != null){
					bTotalSuccess = false;
					Log("  Incorrect response: "+error[0]);
				}
			}
			state = "diff_venue_that_was_breaking";
			handler.UnitTestUpdate();
		}else if(state.equals("diff_venue_that_was_breaking")){
			Log("Running test that was breaking and hard to solve");
			
			// Both endpoints must be room names here, because the coordinate check looks them up
			// by room name.
			start = "1-1A";
			end = "2-2A";
			String [] error = new String[1];
			if(sameVenueDifferentMapTest(5, error)){
				Log("  Successful");
			}else{
				if(error[0] != null){
					bTotalSuccess = false;
					Log("  Incorrect response: "+error[0]);
				}
			}
			state = "x_y_coordinate";
			handler.UnitTestUpdate();
		}else if(state.equals("x_y_coordinate")){
			Log("Running x y coordinate, not location..");
			
			// Start is a location string carrying a map id and x/y rather than a room name, so the
			// room coordinate lookup is skipped (true) and only the step count is checked.
			start = "urn:norbera:all:maps:location:mapid=1532986356|x=100|y=100";
			end = "2-4A";
			String [] error = new String[1];
			if(sameVenueDifferentMapTest(4, error, true)){
				Log("  Successful");
			}else{
				if(error[0] != null){
					bTotalSuccess = false;
					Log("  Incorrect response: "+error[0]);
				}
			}
			state = "finish";
			handler.UnitTestUpdate();
		}else if(state.equals("finish")){
			Log("Finishing test");
			
			if(bTotalSuccess){
				mResult = UNIT_TEST_SUCCESS;
				handler.UnitTestUpdate();
			}else{
				mResult = UNIT_TEST_FAILURE;
				handler.UnitTestUpdate();
			}
			state = "complete";
			handler.UnitTestUpdate();
		}
		
		// Posting again instead of looping lets the UI thread handle other work between steps.
		if(!state.equals("complete"))
			activity.runOnUiThread(mUpdateResults);
		else{
			long duration =  (System.nanoTime() - testStartTime);
			
			String resultLog = "Test complete: ";
			if(bTotalSuccess)
				resultLog += "success";
			else
				resultLog += "failure";
			Log(resultLog);
			
			// Log duration in ms
			resultLog = "Test duration: " + TimeUnit.NANOSECONDS.toMillis(duration) + " milliseconds";
			Log(resultLog);
			handler.UnitTestFinished(true);
		}
	}
	
	/**
	 * Clears the endpoints, creates the data source and position manager used by the later steps,
	 * and starts the timer. On false, error[0] holds the reason.
	 */
	public boolean setupTests(String[] error){
		// Set start and end locations
		start = "";
		end = "";
		
		lds = new CombinedLocationDataSource("exhibitors", false);
		if(lds == null){
			error[0] = "Could not instantiate CombinedLocationDataSource";
			return false;
		}
		
		posMgr = new PositionMgr();
		if(posMgr == null){
			error[0] = "Could not instantiate PositionMgr";
			return false;
		}
		
		testStartTime = System.nanoTime();
		
		return true;
	}
	
	// Test to check if we get the correct shortest route
	public boolean getShortestRouteTest(int[] count, String[] error){
		start = "1-1A";
		end = "1-1B";
		
		String[] jniError = new String[1];
		
		CombinedLocationDataSource cdl;
		cdl = new CombinedLocationDataSource("exhibitors", false);
		
		PositionMgr pm;
		pm = new PositionMgr();
		
		ArrayList<String> locations = new ArrayList<String>();
		locations.add(start);
		String[] mapName = new String[1];
		if(cdl.GetMapNameFromLocations(locations, mapName)){
			System.out.println("mapName1: " + mapName[0]);
			
			MapsTable m = (MapsTable) App.data().getTable("maps");
			
			String[] startMapPath = new String [1];
			// Seeded with the current maps data path before the lookup by map name.
			startMapPath[0] = pm.GetMapsData().GetMapPath();
			if(m.GetMapPathFromMapName(mapName[0], startMapPath)){
				
				LocationInfo startLocationInfo = new LocationInfo();
				LocationInfo endLocationInfo = new LocationInfo();
				if(cdl.GetLocationInfoForRoomName(start, startLocationInfo)){
					if(cdl.GetLocationInfoForRoomName(end, endLocationInfo)){
						// The room coordinates are strings. A non-numeric value makes parseInt
						// throw NumberFormatException, which this method does not catch.
						EPPoint epStart = new EPPoint(Integer.parseInt(startLocationInfo.x),Integer.parseInt(startLocationInfo.y));
						EPPoint epEnd = new EPPoint(Integer.parseInt(endLocationInfo.x), Integer.parseInt(endLocationInfo.y));
						
						String[] routes = new String[1];
						if(pm.GetShortestRoute(startMapPath[0], epStart, epEnd, (String[]) routes, (String[])jniError)){
							// Let's get the shortest route info
							JSONArray route;
							try {
								route = new JSONArray(routes[0]);
							} catch (JSONException e1) {
								e1.printStackTrace();
								error[0] = "malformed json string in routes[0]";
								return false;
							}
							count[0] = route.length();
							return true;
						}else
							error[0] = "Failed to get shortest route";
					}else
						error[0] = "Could not get end location info";
				}else
					error[0] = "Could not get start location info";
			}else
				error[0] = "Could not retrieve map path";
		}else
			error[0] = "Could not retrieve map name";
		return false;	
	}
	
	// Test to see if the correct route object is sent back from the PositionMgr
	// class. This only works if the two locations are in a building with only
	// one floor.
	public boolean getRouteObjectTest(String[] error){
		JSONObject[] routeObject = new JSONObject[1];
		
		try {
			if(posMgr.GetRouteObject(start, end, routeObject, error)){
				// An empty route object counts as a failure.
				if(routeObject[0].length() > 0){
					// parse route object
					JSONArray steps = (JSONArray) routeObject[0].get("steps");
					if(steps.length() != 1){
						error[0] = "Incorrect number of steps for route object";
						return false;
					}
					
					// get route point data from the location data source
					LocationInfo startLocationData = new LocationInfo();
					LocationInfo endLocationData = new LocationInfo();
					
					if(lds.GetLocationInfoForRoomName(start, startLocationData)){
						if(lds.GetLocationInfoForRoomName(end, endLocationData)){
							
							// get begining of route object
							JSONArray route;
							route = (JSONArray) (((JSONObject) steps.get(0)).get("route"));
							String startX, startY, endX, endY;
							
							// check the starting route x and y values, and the
							// start location formats
							// check start x and y values
							startX = ((JSONObject) route.get(0)).getString("x");
							startY = ((JSONObject) route.get(0)).getString("y");
							if(!startX.equals(startLocationData.x)){
								error[0] = "Start x not equal to route start x";
								return false;
							}
							if(!startY.equals(startLocationData.y)){
								error[0] = "Start y not equal to route start y";
								return false;
							}
							
							// get end x and y values of route object 
							endX = ((JSONObject) route.get(route.length()-1)).getString("x");
							endY = ((JSONObject) route.get(route.length()-1)).getString("y");
							if(!endX.equals(endLocationData.x)){
								error[0] = "End x not equal to route end x";
								return false;
							}
							if(!endY.equals(endLocationData.y)){
								error[0] = "End y not equal to route end y";
								return false;
							}
							
							// it passed! get outta here!
							return true;
						}else
							error[0] = "Could not load end room data";
					}else
						error[0] = "Could not load start room data";
				}else
					error[0] = "Could not parse route object for start";
			}else
				error[0] = "Could not get route object for start";
		} catch (JSONException e) {
			error[0] = "Could not parse JSON ...";
		}
		
		return false;
	}
	
	public boolean sameVenueDifferentMapTest(int steps, String[] error){
		return sameVenueDifferentMapTest(steps, error, false);
	}
	
	/**
	 * steps is the expected step count. The start room is checked against the first point of step
	 * 0, and the end room against the last point of step steps-1. With bSkipCoordinates true, only
	 * the count is checked.
	 */
	public boolean sameVenueDifferentMapTest(int steps, String[] error, boolean bSkipCoordinates){
		JSONObject[] routeObject = new JSONObject[1];
		
		try {
			if(posMgr.GetRouteObject(start, end, routeObject, error)){
				if(routeObject[0].length() > 0){
					// parse route object
					JSONArray jsonSteps = (JSONArray) routeObject[0].getJSONArray("steps");
					if(jsonSteps.length() != steps){
						error[0] = "  Incorrect number of steps for route object";
						return false;
					}
					
					if(!bSkipCoordinates){
						// get route point data from the location data source
						LocationInfo startLocationData = new LocationInfo();
						LocationInfo endLocationData = new LocationInfo();

						if(lds.GetLocationInfoForRoomName(start, startLocationData)){
							if(lds.GetLocationInfoForRoomName(end, endLocationData)){

								// get begining of route object
								JSONArray route;
								route = (JSONArray) (((JSONObject) jsonSteps.get(0)).get("route"));
								String startX, startY, endX, endY;

								// check the starting route x and y values, and the
								// start location formats
								// check start x and y values
								startX = ((JSONObject) route.get(0)).getString("x");
								startY = ((JSONObject) route.get(0)).getString("y");
								if(!startX.equals(startLocationData.x)){
									error[0] = "Start x not equal to route start x";
									return false;
								}
								if(!startY.equals(startLocationData.y)){
									error[0] = "Start y not equal to route start y";
									return false;
								}
								// get end x and y values of route object 
								route = (JSONArray) (((JSONObject) jsonSteps.get(steps-1)).get("route"));
								endX = ((JSONObject) route.get(route.length()-1)).getString("x");
								endY = ((JSONObject) route.get(route.length()-1)).getString("y");
								if(!endX.equals(endLocationData.x)){
									error[0] = "End x not equal to route end x";
									return false;
								}
								if(!endY.equals(endLocationData.y)){
									error[0] = "End y not equal to route end y";
									return false;
								}
							}else{
								error[0] = "Could not load end room data";
								return false;
							}
						}else{
							error[0] = "Could not load start room data";
							return false;
						}
					}
					
					//it passed! get outta here!
					return true;
				}else
					error[0] = "Could not parse route object for start";
			}else
				error[0] = "Could not get route object for start";
		} catch (JSONException e) {
			error[0] = "Could not parse JSON ...";
		}
		
		return false;
	}
}
