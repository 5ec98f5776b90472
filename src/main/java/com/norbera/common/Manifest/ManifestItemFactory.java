/*
 * Builds the ManifestItem subclass for a manifest entry from its file name, and checks whether a
 * file exists in the bundled assets or in a dataset folder. The public factory composes the name
 * as name_version.extension, picks the class by extension and prefix, and sets the build version
 * on the result.
 */
package com.norbera.common.Manifest;

import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class ManifestItemFactory {

    private static final String TAG = "ManifestItemFactory";

    public ManifestItemFactory() {
    }

    /**
     * ("ad", 3, "xml", u) gives "ad_3.xml", which becomes an AdXml named "ad" with filePath
     * "ad_3.xml" and build version 3. Unknown extensions and unknown xml prefixes give null.
     */
    public static ManifestItem CreateManifestItem(String name, int version, String extension, String url) {
        String filename = name + "_" + version + "." + extension;
        ManifestItem item = CreateManifestItem(filename, url);
        if (item != null) {
            item.SetBuildVersion(version);
        }
        return item;
    }

    private static ManifestItem CreateManifestItem(String filename, String url) {
        ManifestItem item = null;
        if (filename.endsWith(".xml")) {
            // This is a prefix test, so any name beginning with "ad" or "defines" matches. Only
            // this xml branch sets filePath.
            if (filename.startsWith("ad")) {
                item = new AdXml(url, "ad");
            }
            else if (filename.startsWith("defines")) {
                item = new DefinesXml(url, "defines");
            }
            else {
                LogUtil.e(TAG, "Unknown item found: " + filename);
            }
            if (item != null) {
                item.filePath = filename;
            }
        }
        else if (filename.endsWith(".idx")) {
            // The text before the first "_" becomes the item name, so "words_2.idx" gives "words".
            String parts[] = filename.split("_");
            if (parts.length > 0) {
                item = new IndexFile(url, parts[0]);
            }
        }
        else if (filename.endsWith(".jet")) {
            String parts[] = filename.split("_");
            if (parts.length > 0) {
                item = new NorbeRaDatabase(url, parts[0], true);
            }
        }
        else if (filename.endsWith(".png")) {
            String parts[] = filename.split("_");
            if (parts.length > 0) {
                item = new PngFile(url, parts[0]);
            }
        }
        return item;
    }

    /**
     * Opens data/ plus filename in the assets and closes it at once; any IOException is taken to
     * mean the file is absent.
     */
    public static boolean FileExistsResources(String filename) {
        LogUtil.v(TAG, "FileExistsResources = " + filename);
        AssetManager assets = App.getAppContext().getAssets();
        try {
            InputStream stream = assets.open("data/" + filename);
            if (stream != null) {
                stream.close();
                return true;
            }
        }
        catch (IOException e) {
            LogUtil.e(TAG, "FileExistsResources failed: Unable to get: " + filename);
            return false;
        }
        return false;
    }

    public static boolean FileExistsLocal(String filename, String dataset) {
        return FilesUtil.fileExists(FilesUtil.getFile(dataset, filename));
    }
}
