/*
 * Shows a map inside a web view page and keeps its pins in step with the JavaScript on that page.
 * ReplaceInPage fills the ep_map_view.html template for one map and picks an initial action,
 * resize or pindrop, from the launch URN. The page then submits dictionaries, which
 * ActionSubmitDict hands to the UI thread; there EPViewRedraw looks up pins in the
 * LocationDataSource and sends them back through SendData. Map images that live on a server are
 * fetched through the inherited download helper, and a finished download reloads the page when it
 * is the map being shown. The epWebView, urn, threadJsonObj, jsonObj and map_name fields carry
 * state between these calls.
 */
package com.norbera.common.WebAction;

import com.norbera.common.App;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.EPWebView;
import com.norbera.common.LocationDataSource;
import com.norbera.common.LocationInfo;
import com.norbera.common.LocationRegion;
import com.norbera.common.MapEPWebActivity;
import com.norbera.common.MapInfo;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MapEPWebAction extends MapIndexWebAction implements DownloadLibraryItem.DownloadLibraryHandler {
    private static final String TAG = "MapEPWebAction";
    /**
     * The launch URN; ReplaceInPage parses it on each call to choose the map and the initial
     * action.
     */
    private String url;

    /**
     * Each flag limits its toast to once until the condition clears: it resets when pins come back
     * or when the count drops to 30 or below.
     */
    protected boolean bDidToastZoomIn;
    protected boolean bDidToastNoItems;
    protected LocationDataSource locationDataSource = null;
    protected String urn = null;
    protected String map_id = "";
    /**
     * A one-element array, so lookups such as GetMapNameFromLocations can write the map name back
     * into it.
     */
    protected String[] map_name = new String[1];

    private ArrayList<LocationInfo> locationInfoList = new ArrayList<>();
    /**
     * The last resize request, replayed by EPViewReload; cleared whenever the page is rebuilt.
     */
    protected JSONObject jsonObj = null;

    MapEPWebAction(String inError, String inURN) {
        super(inError, inURN);
        this.url = inURN;
    }

    private boolean ParseListIntoJSON(String action, ArrayList<LocationInfo> locationList, String[] jsonReturn) {
        // Builds {"<action>": {"0":{...},"1":{...}}} with list indexes as keys; an empty list with
        // action "resize" gives {"resize": {}}.
        jsonReturn[0] = "{\"" + action + "\": {";
        for (int locationListIdx = 0; locationListIdx < locationList.size(); locationListIdx++) {
            String starred = locationList.get(locationListIdx).starred ? "true" : "false";
            String noted = locationList.get(locationListIdx).note ? "true" : "false";
            String scheduled = locationList.get(locationListIdx).scheduled ? "true" : "false";
            String cme =  locationList.get(locationListIdx).cme ? "true" : "false";

            if(locationListIdx != 0){jsonReturn[0] += ",";}
            jsonReturn[0] += "\"" + locationListIdx + "\":{";
            // String.valueOf turns a null field into the text null, so it is sent as the string
            // "null" and not as a JSON null.
            jsonReturn[0] += "\"title\":" + jsonValue(locationList.get(locationListIdx).title) + ",";
            jsonReturn[0] += "\"subtitle\":" + jsonValue(locationList.get(locationListIdx).subtitle) + ",";
            jsonReturn[0] += "\"link\":" + jsonValue(locationList.get(locationListIdx).link) + ",";
            jsonReturn[0] += "\"location\":" + jsonValue(locationList.get(locationListIdx).location) + ",";
            jsonReturn[0] += "\"x\":" + jsonValue(locationList.get(locationListIdx).x) + ",";
            jsonReturn[0] += "\"y\":" + jsonValue(locationList.get(locationListIdx).y) + ",";
            jsonReturn[0] += "\"id\":" + jsonValue(locationList.get(locationListIdx).tid) + ",";
            // Flags are sent as the strings "true" and "false", not as JSON booleans.
            jsonReturn[0] += "\"starred\":\"" + starred + "\",";
            jsonReturn[0] += "\"noted\":\"" + noted + "\",";
            jsonReturn[0] += "\"scheduled\":\"" + scheduled + "\",";
            jsonReturn[0] += "\"cme\":\"" + cme + "\"}";
        }
        jsonReturn[0] += "}}";
        // The result goes inside a single-quoted JavaScript string in a javascript: URL, so it is
        // escaped for that. Backslashes are doubled first, because otherwise the escapes added by
        // the later replacements would be doubled too. For example, the quoted value "a\"b"
        // becomes "a\\"b", which the JavaScript literal turns back into valid JSON.
        jsonReturn[0] = jsonReturn[0].replace("\\", "\\\\");
        // An unescaped quote would end the JavaScript string literal early.
        jsonReturn[0] = jsonReturn[0].replace("'", "\\'");
        // The javascript: URL is percent-decoded before it runs, so a literal % would be read as
        // the start of an escape; \x25 keeps it a percent sign inside the string.
        jsonReturn[0] = jsonReturn[0].replace("%", "\\x25");
        // These two separators end a line inside a JavaScript string literal, so they are escaped.
        jsonReturn[0] = jsonReturn[0].replace("\u2028", "\\u2028");
        jsonReturn[0] = jsonReturn[0].replace("\u2029", "\\u2029");
        // Raw line breaks cannot appear in the literal, so they become spaces.
        jsonReturn[0] = jsonReturn[0].replace("\r", " ");
        jsonReturn[0] = jsonReturn[0].replace("\n", " ");
        // The return value is always false; the result is only in jsonReturn[0].
        return(false);
    }

    private static String jsonValue(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /*
     * This will be used to replace in a static html page
     */
    public String ReplaceInPage(EPWebView inEPWebView, String inHTML) {
        String html = "";
        jsonObj = null;

        // The template is reread on every call, and its ## placeholders are filled at the end.
        html = ReadHtml(inEPWebView.activity, "ep_map_view.html");

        // The web view's user data must be a LocationDataSource.
        locationDataSource = (LocationDataSource) inEPWebView.GetUserData();
        epWebView = inEPWebView;

        // Starts from the option the view was launched with; the URN branches below may replace
        // it.
        map_name[0] = inEPWebView.opt;

        String indexIcon = "";
        // The back-to-index button is offered only when the view was launched with the showIndex
        // code and more than one map file exists.
        if ("showIndex".equals(error)) {
            ArrayList<MapInfo> mapFilenameList = new ArrayList<>();
            locationDataSource.GetMapFiles(mapFilenameList, null);
            if (mapFilenameList.size() > 1) {
                indexIcon = "<div id='mapIndex' onClick='BackToIndex()'></div>";
            }
        }

        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> param = new ArrayList<>();
        String init_urn = "";
        String init_action = "";
        String pin_loc = "";
        // For a map or mapid URN, the first parameter is a map ID, and the name comes from it; for
        // mapid the name also becomes the activity title. The page is then given the resize action
        // and URN that mRunInUI handles.
        if (EPUtility.ParseURNForTypeAndActivity(url, type, activity, param)) {
            if (activity[0].equals("map") || activity[0].equals("mapid")) {
                FetchMapNameFromId(param.get(0));
                if (activity[0].equals("mapid")) {
                    ((MapEPWebActivity) epWebView.activity).SetTitle(map_name[0]);
                }
                init_action = "resize";
                init_urn = "urn:norbera:all:webview:action:map_resize";
            } else if (activity[0].contains("location")) {
                // Each parameter is a location name. When a map is found for them, they are joined
                // with | into pin_loc, so params A and B give "A|B", which EPViewRedraw later
                // splits again for the pindrop action. The index button is dropped in this case.
                if (locationDataSource.GetMapNameFromLocations(param, map_name)) {
                    for (int paramIdx = 0; paramIdx < param.size(); paramIdx++) {
                        if (paramIdx > 0) {
                            pin_loc += "|";
                        }
                        pin_loc += param.get(paramIdx);
                    }
                    init_action = "pindrop";
                    init_urn = "urn:norbera:all:webview:action:map_pindrop";
                    indexIcon = "";
                } else {
                    init_action = "";
                    init_urn = "";
                    // No map was found for these locations, so a toast is shown and the page loads
                    // without an initial action, provided a map name is still set.
                    inEPWebView.DisplayToast(EPLocal.getString(246));
                }
            } else if (activity[0].length() > 0) {
                // Any other activity: the current map name is taken as the map ID
                init_action = "resize";
                init_urn = "urn:norbera:all:webview:action:map_resize";
                FetchMapNameFromId(map_name[0]);
            } else {
                init_action = "";
                init_urn = "";
            }
        }
        // A page is produced only when the name matches exactly one map file; zero or several
        // matches, or an empty name, return the empty string.
        if (map_name[0].length() > 0) {
            mapInfoList.clear();
            if (locationDataSource.GetMapFiles(mapInfoList, map_name[0])) {
                if (mapInfoList.size() == 1) {
                    // Download this item if it requires a download.
                    DownloadAndUpdatePath(mapInfoList);

                    List<String> template_words = new ArrayList<String>();
                    List<String> replacement_words = new ArrayList<String>();
                    String rootDomain = App.data().getDefine("ROOT_DOMAIN");
                    if (rootDomain.equals("http://localhost:8888/")) {
                        rootDomain = "http://10.0.2.2:8888/";
                    }
                    String jqueryScriptBlock = "<script src=\"file:///android_asset/jquery/" + "jquery-1.11.1.min.js" + "\"></script>";

                    //	Perform Template replacements
                    template_words.add("##TITLE##");
                    replacement_words.add(map_name[0]);
                    template_words.add("##EP_USERPROFILE_POWERED_BY##");
                    replacement_words.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));
                    template_words.add("##JQUERY_PATH##");
                    replacement_words.add("file:///android_asset/jquery/");
                    template_words.add("##JQUERY_SCRIPTBLOCK##");
                    replacement_words.add(jqueryScriptBlock);
                    template_words.add("##IMAGES_PATH##");
                    replacement_words.add("file:///android_asset/images/");
                    template_words.add("##WWW_PATH##");
                    replacement_words.add("file:///android_asset/html/");
                    template_words.add("##ROOT_DOMAIN##");
                    replacement_words.add(rootDomain);

                    template_words.add("##MAP_SOURCE##");
                    replacement_words.add(mapInfoList.get(0).path);

                    template_words.add("##INIT_ACTION##");
                    replacement_words.add(init_action);
                    template_words.add("##INIT_URN##");
                    replacement_words.add(init_urn);

                    template_words.add("##INDEX_ICON##");
                    replacement_words.add(indexIcon);

                    template_words.add("##SHOULDSTARTLOAD##");
                    replacement_words.add("false");

                    template_words.add("##PIN_LOC##");
                    replacement_words.add(pin_loc);

                    template_words.add("##TRANSFORM_CSS##");
                    replacement_words.add("-webkit-transform: translate(0,0,0);" +
                            "transform: translate(0,0,0);" +
                            "- android:hardwareAccelerated='true';");

                    template_words.add("##IS_NATIVE##");
                    replacement_words.add("true");

                    // replaceEach substitutes all placeholders in one pass, so text inserted by
                    // one replacement is not scanned for another placeholder.
                    return StringUtils.replaceEach(html, template_words.toArray(new String[0]), replacement_words.toArray(new String[0]));
                }
            }
        }
        return("");
    }

    /**
     * Looks up the name for an ID. An unknown ID is itself used as the name and map_id is cleared,
     * so ID "12" with no match leaves map_name "12" and map_id empty.
     */
    protected void FetchMapNameFromId(String inMapID) {
        map_id = inMapID;
        // Determine map name from its ID
        map_name[0] = locationDataSource.GetMapNameFromId(map_id);
        if (map_name[0].length() == 0) {
            // Assume name if map name not found
            map_name[0] = map_id;
            map_id = "";
        }
    }


    public boolean ActionSubmitDict(JSONObject inDict, EPWebView inEPWebView) {
        // These fields are written here and read by mRunInUI when it runs on the UI thread, not
        // when it is posted. A missing urn leaves urn null, and the runnable then does nothing.
        epWebView = inEPWebView;
        threadJsonObj = inDict;
        urn = null;
        try {
            urn = inDict.getString("urn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        inEPWebView.activity.runOnUiThread(mRunInUI);
        // Always returns false after posting.
        return (false);
    }

    protected JSONObject threadJsonObj = null;
    final Runnable mRunInUI = new Runnable() {
        public void run() {
            // Only the map view link and the click, resize and pindrop actions are handled; other
            // URNs do nothing. The last three call EPViewRedraw with the action name and the
            // submitted dictionary.
            if (urn != null) {
                if (urn.equals("urn:norbera:all:webview:link:ep_map_view.html")) {
                    // Launched using a URN with the map name preset
                    String map_image = null;
                    try {
                        map_image = threadJsonObj.getString("map_image");
                    } catch (JSONException e) {
                        LogUtil.e("EPWebActionHandler", "JSONException: " + e.getLocalizedMessage());
                    }
                    // The map view link reloads the page with the showIndex code and the map_image
                    // value as option; a missing map_image passes null.
                    epWebView.LoadURN(url, "showIndex", map_image);
                } else if (urn.equals("urn:norbera:all:webview:action:map_click")) {
                    // Supposodly a user clicked on a pin
                    if (threadJsonObj != null) EPViewRedraw("click", threadJsonObj, epWebView);
                } else if (urn.equals("urn:norbera:all:webview:action:map_resize")) {
                    // Map resized in some way
                    if (threadJsonObj != null) EPViewRedraw("resize", threadJsonObj, epWebView);
                } else if (urn.equals("urn:norbera:all:webview:action:map_pindrop")) {
                    // Pindrop request (onload pin values)
                    if (threadJsonObj != null) EPViewRedraw("pindrop", threadJsonObj, epWebView);
                }
            }
        }
    };

    public void EPViewReload() {
        // Replays the last resize stored by EPViewRedraw; it does nothing before the first resize
        // or after ReplaceInPage clears it.
        if (jsonObj != null) EPViewRedraw("resize", jsonObj, epWebView);
    }

    public void EPViewRedraw(String action, JSONObject jsonObj, EPWebView inEPWebView) {
        ArrayList<String> map_filename_list = new ArrayList<>();
        // The local map_name here is the name sent by the page, not the map_name field.
        LocationDataSource locationDataSource = (LocationDataSource) inEPWebView.userData;
        String map_name = null;

        try {
            map_name = jsonObj.getString("mapName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The informational overlay goes through launchUrnFirstTimeOnly under its own key, and
        // only when the map has locations.
        int numLocations = locationDataSource.GetNumLocationsFromMapName(map_name);
        if (numLocations > 0) {
            SettingsHelper.launchUrnFirstTimeOnly(inEPWebView.activity,
                    "MapEPWebActionInformationalOverlay", "urn:norbera:all:overlay:transparent:image=ol_map");
        }

        int minX = 0;
        int minY = 0;
        int xLen = 0;
        int yLen = 0;

        String[] jsonReturn = new String[1];
        LocationRegion region;
        LocationInfo locationInfo;
        map_filename_list.clear();
        locationInfoList.clear();
        if (action.equals("resize")) {
            // A missing value keeps the ones read so far and skips the map name
            try {
                minX = jsonObj.getJSONObject("region").getInt("minX");
                minY = jsonObj.getJSONObject("region").getInt("minY");
                xLen = jsonObj.getJSONObject("region").getInt("xLen");
                yLen = jsonObj.getJSONObject("region").getInt("yLen");

                // Coordinates below -100000 are reset to 0, and a zero width or height replaces
                // both lengths, so a region with xLen 0 and yLen 800 becomes 5000 by 5000.
                if (minX < -100000) {
                    minX = 0;
                }
                if (minY < -100000) {
                    minY = 0;
                }

                if (xLen == 0 || yLen == 0) {
                    xLen = 5000;
                    yLen = 5000;
                }

                map_filename_list.add(map_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            region = new LocationRegion(minX, minY, xLen, yLen);


            // Fills locationInfoList with the pins inside the region for the listed map; the name
            // list is empty when reading the region failed.
            locationDataSource.GetViewablePins(region, map_filename_list, locationInfoList);

            // Stored so EPViewReload can redo this request.
            this.jsonObj = jsonObj;

            if (locationInfoList.size() == 0) {
                // The empty-map toast appears once, only if the data source allows it, and can
                // show again after a non-empty result.
                if(!bDidToastNoItems && locationDataSource.ShouldShowEmptyToast()) {
                    inEPWebView.DisplayToast(EPLocal.getString(235));
                    bDidToastNoItems = true;
                }
            } else {
                bDidToastNoItems = false;
            }


            // Limit on map pins is 30.
            if (locationInfoList.size() > 30) {
                // More than 30 pins only triggers a toast, once, until a later resize returns 30
                // or fewer; all found pins are still sent.
                if(!bDidToastZoomIn) {
                    inEPWebView.DisplayToast("Zoom in to see more results");
                    bDidToastZoomIn = true;
                }
            } else {
                bDidToastZoomIn = false;
            }
        } else if (action.equals("click")) {
            try {
                // Click needs all four region values and the map name; if one is missing, the
                // values read so far are used, with zeros for the rest.
                minX = jsonObj.getJSONObject("region").getInt("minX");
                minY = jsonObj.getJSONObject("region").getInt("minY");
                xLen = jsonObj.getJSONObject("region").getInt("xLen");
                yLen = jsonObj.getJSONObject("region").getInt("yLen");
                map_name = jsonObj.getString("mapName");
                map_filename_list.add(jsonObj.getString("mapName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            region = new LocationRegion(minX, minY, xLen, yLen);
            locationInfo = new LocationInfo();

            // hit test by 0,0 at bottom right
            if (locationDataSource.GetLocationInfo(region, map_name, locationInfo)) {
                locationInfoList.add(locationInfo);
            }
        } else if (action.equals("pindrop")) {
            try {
                String pinLoc = jsonObj.getString("pinLoc");
                // pinLoc is the |-joined list from ReplaceInPage; split takes a regex, so the bar
                // is escaped. Locations without both x and y are left out.
                String[] locationsName = pinLoc.split("\\|");
                for (int i = 0; i < locationsName.length; i++) {
                    locationInfo = new LocationInfo();
                    // hit test by 0,0 at bottom right
                    if (locationDataSource.GetLocationInfoForRoomName(locationsName[i], locationInfo)) {
                        if (locationInfo.x != null && locationInfo.x.length() > 0 && locationInfo.y != null && locationInfo.y.length() > 0) {
                            locationInfoList.add(locationInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The list is sent even when empty, so the page gets a reply for every action that reaches
        // here.
        ParseListIntoJSON(action, locationInfoList, jsonReturn);

        // jsonReturn[0] was escaped for this single-quoted literal by ParseListIntoJSON.
        inEPWebView.loadUrl("javascript: SendData('" + jsonReturn[0] + "')");
    }
    //
    //	Service DownloadLibraryHandler Methods
    //
    @Override
    public void DownloadLibraryUpdate(String filepath) {
        // Only the first entry with a matching path is checked, and the page is reloaded only when
        // that entry is the map currently shown.
        for (int i = 0; i < mapInfoList.size(); i++) {
            if (mapInfoList.get(i).path.equals(filepath)) {
                if (mapInfoList.get(i).mapname.equals(map_name[0])) {
                    ReloadImage(mapInfoList.get(i).mapname);
                }
                break;
            }
        }
    }

    @Override
    protected void ReloadImage(String mapname) {
        // Unlike the base version, this also reloads the page, using the map view link with the
        // map name, when mapname is among the map files.
        LocationDataSource locationDataSource = (LocationDataSource) epWebView.GetUserData();
        ArrayList<MapInfo> mapInfoList = new ArrayList<>();
        locationDataSource.GetMapFiles(mapInfoList, null);

        // Download this item if it requires a download.
        DownloadAndUpdatePath(mapInfoList);

        for (int listItemIdx = 0; listItemIdx < mapInfoList.size(); listItemIdx++) {
            if (mapInfoList.get(listItemIdx).mapname.equals(mapname)) {
                epWebView.LoadPage("", "urn:norbera:all:webview:link:ep_map_view.html", "", mapname);
                break;
            }
        }
    }
}
