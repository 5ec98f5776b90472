/*
 * Bridges map requests from page JavaScript to a location data source and answers through
 * callbacks on the page's epMap object. A request method asks the data source for a payload, then
 * builds a call of the form epMap.XResponse(id, payload, orientation or style, success). It posts
 * that call through the launch interface's UI-thread executor, which evaluates it in the web view.
 * A null payload is sent as an empty string with success false. IndexMapClick and ShowMapIndex
 * launch a map urn instead, and GoToLocation hands a urn back to the page.
 */
package com.norbera.common;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class EPMapsListener {

	protected LaunchInterface launchInterface;
	protected EPWebView2 epWebView2 = null;
	protected LocationDataSource locationDataSource;
	
	public EPMapsListener(EPWebView2 epWebView2, LaunchInterface launchInterface, LocationDataSource locationDataSource) {
		super();
		this.launchInterface = launchInterface;
		this.epWebView2 = epWebView2;
		this.locationDataSource = locationDataSource;
	}

	/**
	 * Turns any value into a quoted, escaped JavaScript string literal with JSONObject.quote. For
	 * example, abc"d becomes "abc\"d" and null becomes the quoted text null, so the page receives
	 * strings even for JSON payloads.
	 */
	private static String jsString(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * JavascriptInterface methods run on a WebView background thread, so each reply is posted to
	 * the UI thread before the script is evaluated.
	 */
	@JavascriptInterface
	public void Pindrop(String refId, String venue, String location, String floor, String orientation) {
		String jsonObj = locationDataSource.GetPindropObj(venue, location, floor);
		if (jsonObj != null) {
			String func = "epMap.PindropResponse(" + jsString(refId) + ", " + jsString(jsonObj) + ", " + jsString(orientation) + ", true);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		} else {
			String func = "epMap.PindropResponse(" + jsString(refId) + ", '', " + jsString(orientation) + ", false);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		}
	}
	
	@JavascriptInterface
	public void Click(String refId, String venue, int bldg_x, String bldg_y, int width, int height, String orient) {
		String jsonObj = locationDataSource.GetClickObj(venue, bldg_x, bldg_y, width, height);
		if (jsonObj != null) {
			String func = "epMap.ClickResponse(" + jsString(refId) + ", " + jsString(jsonObj) + ", " + jsString(orient) + ", true);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		} else {
			String func = "epMap.ClickResponse(" + jsString(refId) + ", '', " + jsString(orient) + ", false);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		}	
	}
	
	@JavascriptInterface
	public void Resize(String refId, String venue, String floor, int buildingId, int containerId, int width, int height, String newStyle) {
		String jsonObj = locationDataSource.GetResizeObj(venue, floor, buildingId, containerId, width, height);
		if (jsonObj != null) {
			String func = "epMap.ResizeResponse(" + jsString(refId) + ", " + jsString(jsonObj) + ", " + jsString(newStyle) + ", true);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		} else {
			String func = "epMap.ResizeResponse(" + jsString(refId) + ", '', " + jsString(newStyle) + ", false);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		}	
	}
	
	@JavascriptInterface
	public void GetRoute(String refId, String venue, String start, String destination, String orientation) {
		JSONObject startObj = null;
		JSONObject destRoomObjs = null;
		try {
			// If parsing fails, the stack trace is printed and whichever object was not parsed
			// stays null; GetRouteObj is still called with it.
			startObj = new JSONObject(start);
			destRoomObjs = new JSONObject(destination);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		String jsonObj = locationDataSource.GetRouteObj(venue, startObj, destRoomObjs);
		if (jsonObj != null) {
			String func = "epMap.GetRouteResponse(" + jsString(refId) + ", " + jsString(jsonObj) + ", " + jsString(orientation) + ", true);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		} else {
			String func = "epMap.GetRouteResponse(" + jsString(refId) + ", '', " + jsString(orientation) + ", false);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		}	
	}
	
	@JavascriptInterface
	public void IndexMapClick(String mapInfoId, String mapid) {
        // The urn is built from mapid alone.
        String url = "urn:norbera:all:mapview:mapid:" + mapid;
        launchInterface.Launch(url);
	}
	
	@JavascriptInterface
	public void ShowMapIndex(String venue, String destination) {
		String url = "";
		// destination must be non-null; an empty destination opens the general map index urn,
		// which ends in two colons.
		if (!destination.isEmpty()) {
			url = "urn:norbera:all:mapview:venue:" + destination;
		} else {
			url = "urn:norbera:all:mapview::";
		}
        launchInterface.Launch(url);
	}
	
	@JavascriptInterface
	public void GetIndexButtonHTML(String mapInfoId, String venue, String orientation) {
		String indexStr = locationDataSource.GetIndexStr();
		if (indexStr != null) {
			String func = "epMap.GetIndexButtonHTMLResponse(" + jsString(mapInfoId) + ", " + jsString(indexStr) + ", " + jsString(orientation) + ", true);";

			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		} else {
			String func = "epMap.GetIndexButtonHTMLResponse(" + jsString(mapInfoId) + ", '', " + jsString(orientation) + ", false);";
			
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		}
	}
	
	@JavascriptInterface
	public void ForceResizeAction() {
		// Sends a resize trigger back into the page on the UI thread.
		String func = "epMap.ForceResizeAction();";
		launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
	}
	
	@JavascriptInterface
	public void GetRouteObject(String mapInfoId, String fromRoom, String toRoom, String orientation) {
		PositionMgr posMgr = new PositionMgr();
		boolean hasRoute = false;
		String[] error = new String[1];
		String[] roomname = new String[1];
		
		// Create a JSONObject of the route
		JSONObject destRoomObjs[] = new JSONObject[1];

		// Find a roomname if necessary
		if (fromRoom != null && locationDataSource.GetRoomnameFromSearch(fromRoom, roomname)) {
			fromRoom = roomname[0];
		}

		if (locationDataSource.GetRoomnameFromSearch(toRoom, roomname)) {
			toRoom = roomname[0];
		}
		
		try {
			// With no start room, no route is computed and the page gets an empty payload flagged
			// true.
			if (fromRoom != null) {
				hasRoute = posMgr.GetRouteObject(fromRoom, toRoom, destRoomObjs, error);
				
				if (hasRoute) {
					// destRoomObjs[0] is filled by GetRouteObject and turned into JSON text before
					// quoting.
					String func = "epMap.GetRouteObjectResponse(" + jsString(mapInfoId) + ", " + jsString(destRoomObjs[0]) + ", " + jsString(orientation) + ", true);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
				} else {
					String func = "epMap.GetRouteObjectResponse(" + jsString(mapInfoId) + ", '', " + jsString(orientation) + ", false);";
					launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
				}
			} else {
				String func = "epMap.GetRouteObjectResponse(" + jsString(mapInfoId) + ", '', " + jsString(orientation) + ", true);";
				launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
			}
		} catch (JSONException ex) {
			error[0] = "Could not parse JSON ...";
		}
	}
    
	@JavascriptInterface
	public void GoToLocation(String mapInfoId, String location, String orientation) {
		boolean found;
		String foundStr;
		String[] roomname = new String[1];
		
		found = locationDataSource.GetRoomnameFromSearch(location, roomname);
		if (found) {
			// The found room is returned as a location urn for the page to act on; it is not
			// launched here.
			foundStr = "urn:norbera:all:mapview:location:" + roomname[0];
		
			String func = "epMap.GoToLocationResponse(" + jsString(mapInfoId) + ", " + jsString(foundStr) + ", " + jsString(orientation) + ", true);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		} else {
			String func = "epMap.GoToLocationResponse(" + jsString(mapInfoId) + ", '', " + jsString(orientation) + ", false);";
			launchInterface.executeOnUIThread(new EvaluateJavascriptRunnable(epWebView2, func));
		}
	}

}
