/*
 * Shared base for map web views that use the image download library. It keeps a list of map files,
 * swaps remote map paths for downloaded local files and starts downloads for files not yet
 * present. It listens to the library while the view is visible or resumed. A finished download
 * whose path matches an entry in mapInfoList triggers ReloadImage, which subclasses override to
 * redraw.
 */
package com.norbera.common.WebAction;

import android.view.View;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.EPWebView;
import com.norbera.common.LocationDataSource;
import com.norbera.common.MapInfo;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.VenueInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class MapIndexWebAction extends EPWebActionHandler implements DownloadLibraryItem.DownloadLibraryHandler {
    protected LocationDataSource locationDataSource = null;

    /**
     * Map files for the current view; DownloadLibraryUpdate matches download paths against this
     * list.
     */
    protected ArrayList<MapInfo> mapInfoList = new ArrayList<>();
    protected ArrayList<VenueInfo> venueInfoList = new ArrayList<>();
    private String venueId = "";

    MapIndexWebAction(String inError, String inURN) {
        super(inError);

        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> param = new ArrayList<>();
        // For a URN whose activity is venue, the first parameter is kept as the venue ID; other
        // URNs leave it empty.
        if (EPUtility.ParseURNForTypeAndActivity(inURN, type, activity, param)) {
            if(activity[0].equals("venue")) {
                venueId = param.get(0);
            }
        }
    }

    public boolean ActionSubmitDict(JSONObject inDict, EPWebView inEPWebView) {
        // Only records the view; the submit is not handled here, and false is returned.
        epWebView = inEPWebView;
        return(false);
    }

    public void onWindowVisibilityChanged(int visibility) {
        // Listen for download updates only while this view is visible.
        DownloadLibrary library = App.data().getDownloadLibraryManager().getImageLibrary();
        // Any state other than View.VISIBLE unregisters, so the view stops listening for download
        // updates while hidden.
        if (visibility == View.VISIBLE) {
            library.Register(this);
        } else {
            library.UnRegister(this);
        }
    }

    protected void ReloadImage(String mapname) {
        // Refetches every map file and starts any downloads still needed; the base version does
        // not reload the page.
        LocationDataSource locationDataSource = (LocationDataSource) epWebView.GetUserData();
        ArrayList<MapInfo> mapInfoList = new ArrayList<>();
        locationDataSource.GetMapFiles(mapInfoList,null);

        // Download this item if it requires a download.
        DownloadAndUpdatePath(mapInfoList);
    }


    public void Destroy() {
        DownloadLibrary library = App.data().getDownloadLibraryManager().getImageLibrary();
        library.UnRegister(this);
    }

    /**
     * Pause and Destroy unregister this listener and Resume registers it again, matching the
     * visibility handling above.
     */
    public void Pause() {
        DownloadLibrary library = App.data().getDownloadLibraryManager().getImageLibrary();
        library.UnRegister(this);
    }

    public void Resume() {
        DownloadLibrary library = App.data().getDownloadLibraryManager().getImageLibrary();
        library.Register(this);
    }

    protected void DownloadAndUpdatePath(ArrayList<MapInfo> mapInfoList) {
        for (int i = 0; i < mapInfoList.size(); i++) {
            // Only paths starting with http are treated as remote; other paths are used as they
            // are.
            if (mapInfoList.get(i).path.startsWith("http")) {
                // Is it downloaded yet?
                DownloadLibrary manager = App.data().getDownloadLibraryManager().getImageLibrary();
                DownloadLibraryItem downloadItem = manager.GetItem(mapInfoList.get(i).path);
                // A known but not yet local item has Download called on it, and an unknown one is
                // added to the library. Either way this object is registered to hear when the
                // download ends, and the entry keeps its remote path for now.
                if (downloadItem == null || downloadItem.GetLocal() == false) {
                    // Not Downloaded or initiated, lets kick it off.
                    // ...  Add ourselves as a listener.
                    manager.Register(this);

                    // .. add the downloadable item and let it go.
                    if (downloadItem != null) {
                        downloadItem.Download();
                    } else {
                        if (mapInfoList.size() > i) {
                            manager.AddItem(mapInfoList.get(i).path);
                        }
                    }
                } else {
                    // Already downloaded, use the local file.
                    mapInfoList.get(i).path = downloadItem.GetFilePath();
                }
            }
        }
    }

    //
    //	Service DownloadLibraryHandler Methods
    //
    @Override
    public void DownloadLibraryUpdate(String filepath) {
        for (int i = 0; i < mapInfoList.size(); i++) {
            // Stops at the first entry whose stored path equals filepath exactly.
            if (mapInfoList.get(i).path.equals(filepath)) {
                ReloadImage(mapInfoList.get(i).mapname);
                break;
            }
        }
    }

    @Override
    public void DownloadLibraryUpdateFailed(String filepath, boolean fatalError) {
    }

    @Override
    public void DownloadLibraryUpdatePercent(String filePath, int percentDownloaded) {
        // Progress is only logged.
        LogUtil.i("temp", "log: " + percentDownloaded);
    }

    @Override
    public void DownloadLibraryAuthenticationError(String filepath) {}

    @Override
    public void DownloadLibraryPermissionError(String filepath) {}

    @Override
    public void DownloadLibraryFileNotFoundError(String filepath) {}



}
