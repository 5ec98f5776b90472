/*
 * Shared base for map web pages. It keeps the URN and location data source and turns map ids into
 * names. It reports whether a map supports routing, using the maps table's walkable-zone count.
 * Remote map images go through the app's image download library: DownloadAndUpdatePath swaps in
 * local paths or starts downloads, and when a file finishes, DownloadLibraryUpdate finds the map
 * with that path and ReloadImage pushes its new URL into the page through JavaScript. Registration
 * for download callbacks is dropped in onPause and restored in onResume.
 */
package com.norbera.common;

import com.norbera.common.Table.MapsTable;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

/**
 * Implements the download handler so the image library can report finished downloads back to this
 * page.
 */
public class MapsEPWebView2Handler extends BaseEPWebView2Handler implements DownloadLibraryItem.DownloadLibraryHandler {

    String table;
    String map_id = "";
    private String venueId = "";
    /**
     * Set by the constructor and parsed by subclasses; MapViewEPWebView2Handler needs it non-null.
     */
    String urn;

    protected LocationDataSource locationDataSource = null;
    /**
     * Reused across calls and shared with subclasses, which clear it before each lookup.
     */
    protected ArrayList<MapInfo> mapInfoList = new ArrayList<MapInfo>();   // map files
    /**
     * Rebuilt from the full map list on every download callback.
     */
    protected ArrayList<MapInfo> downloadList = new ArrayList<MapInfo>();
    protected ArrayList<VenueInfo> venueInfoList = new ArrayList<VenueInfo>();

    public MapsEPWebView2Handler(){
        super();
    }

    public MapsEPWebView2Handler(String tag, BaseEPWebView2Interface listener, InterfaceMgr interfaceMgr, String urn, LocationDataSource ds){
        super(tag, listener, interfaceMgr);
        this.urn = urn;
        this.locationDataSource = ds;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Location methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected void FetchMapNameFromId(String[] mapFile){

        // Element 0 holds the map id on entry and is overwritten with the looked-up name by the
        // check below.
        String map_id = mapFile[0];

        String name = locationDataSource.GetMapNameFromId(map_id);
        if (name != ""){
            mapFile[0] = name;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Visibility methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void onWindowVisibilityChanged(int visibility) {

        DownloadLibrary imageLib = App.data().getDownloadLibraryManager().getImageLibrary();

    }

    /**
     * Stops download callbacks reaching this handler until onResume registers it again.
     */
    public void onPause(){
        DownloadLibrary imageLib = App.data().getDownloadLibraryManager().getImageLibrary();
        imageLib.UnRegister(this);
    }

    public void onResume() {
        DownloadLibrary imageLib = App.data().getDownloadLibraryManager().getImageLibrary();
        imageLib.Register(this);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Template methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    String GetMapValidForRouting(String path){

        // Returned as text because the value is substituted directly into the page template.
        String ret = "false";

        // The "maps" table must be a MapsTable; the path is the map file used to count walkable
        // zones.
        MapsTable epmc = (MapsTable)App.data().getTable("maps");
        int count = epmc.GetWalkableZoneCount(path);
        if (count > 0) ret = "true";

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Reload methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected void ReloadImage(String mapFileName){

        // A separate list leaves mapInfoList, used for the page tokens, untouched; at least one
        // match is needed for the get(0) calls below.
        ArrayList<MapInfo> tempList = new ArrayList<MapInfo>();

        locationDataSource.GetMapFiles(tempList, mapFileName);
        DownloadAndUpdatePath(tempList);
        String mapfile = "file://" + tempList.get(0).path;
        if (tempList.get(0).path.startsWith("http")) mapfile = tempList.get(0).path;

        // Calls epMap.MappathUpdated(name, url) in the page, passing both values inside
        // single-quoted JavaScript string literals.
        listener.GetWebView().evaluateJavascript("epMap.MappathUpdated('" + tempList.get(0).mapname + "', '" + mapfile + "')", null);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Download library methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected void DownloadAndUpdatePath(ArrayList<MapInfo> mapFiles){

        // Only http paths are handled. A cached item swaps in its local path; a known but uncached
        // item starts downloading; an unknown item is registered, added, fetched again and
        // downloaded.
        for(int lp=0; lp<mapFiles.size(); lp++){
            if (mapFiles.get(lp).path.startsWith("http")){

                // download the file - the download library manager will provide the path to the file
                DownloadLibrary dl = App.data().getDownloadLibraryManager().getImageLibrary();
                DownloadLibraryItem fileItem = dl.GetItem(mapFiles.get(lp).path);
                if (fileItem != null && fileItem.GetLocal()){
                    mapFiles.get(lp).path = fileItem.GetFilePath();
                }else if (fileItem != null){
                    fileItem.Download();
                }else{
                    // Registering here is what lets DownloadLibraryUpdate fire for this item once
                    // it completes.
                    dl.Register(this);
                    dl.AddItem(mapFiles.get(lp).path);

                    // this retrieve needs to happen after adding the item above cause the add can fail
                    fileItem = dl.GetItem(mapFiles.get(lp).path);
                    if (fileItem != null){
                        fileItem.Download();
                    }
                }
            }
        }
    }

    @Override
    public void DownloadLibraryUpdate(String fileName){

        // Reloads the full map list each time so a finished file can be matched against any map.
        downloadList.clear();
        ArrayList<MapInfo> tempList = new ArrayList<MapInfo>();
        locationDataSource.GetMapFiles(tempList, null);

        for(int lp=0; lp<tempList.size(); lp++){
            downloadList.add(tempList.get(lp));
        }

        // Only the first map whose stored path equals the finished file name is reloaded; e.g. a
        // map whose path equals the reported name gets its new URL pushed to the page.
        for(int lp=0; lp<downloadList.size(); lp++){
            if (downloadList.get(lp).path.equals(fileName)){
                ReloadImage(downloadList.get(lp).mapname);
                break;
            }
        }
    }

    @Override
    public void DownloadLibraryAuthenticationError(String fileName) {

    }

    @Override
    public void DownloadLibraryPermissionError(String fileName) {

    }

    @Override
    public void DownloadLibraryFileNotFoundError(String fileName) {

    }

    @Override
    public void DownloadLibraryUpdatePercent(String fileName, int percent) {
        // Progress is only logged; no progress reaches the page.
        LogUtil.i("temp", "log: " + percent);
    }

    @Override
    public void DownloadLibraryUpdateFailed(String fileName, boolean fatalError) {
        // called when a download fails
    }
}
