/*
 * Base class for one file listed in a manifest, tracked by its url, local file name and confid.
 * DownloadFile resolves the url against a base, fetches the file through NetworkFile and keeps it
 * only if the subclass's ValidateFile accepts it. OpenInputStream serves the local copy when
 * FileExistsLocal finds it in the confid folder, and otherwise falls back to bundled assets.
 * Subclasses supply OpenFile and override UsesIndex and ValidateFile, whose base versions log an
 * error and return false.
 */
package com.norbera.common.Manifest;

import android.content.Context;
import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.NetworkFile;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ManifestItem {

    /**
     * Buffer size in bytes for the BufferedInputStream wrappers returned by both
     * OpenFileInputStream methods.
     */
    private static final int IO_BUFFER_SIZE = 4096;

    private static final String TAG = "ManifestItem";
    protected String name = "";
    /**
     * Either a bare file name resolved inside the confid folder or, when it contains "/", a full
     * path.
     */
    protected String filePath;
    protected Context mContext;

    // Members set by manifest
    private String baseUrl; // The online base location of the file
    private String url; // The online location of the file
    private int buildVersion = 0; // Version of the object
    private String confid = ""; // Unique identifier to the data object

    /**
     * Set to true only after a download passes ValidateFile.
     */
    protected boolean bLocal = false; // Has it been downloaded

    public enum ManifestType {
        ManifestTypeUnknown, ManifestTypeXml, ManifestTypePng, ManifestTypeIdx, ManifestTypeDb, NumManifestType;
    }

    protected ManifestType manifestType = ManifestType.ManifestTypeUnknown;

    public ManifestItem(String url, String filename) {
        name = filename;
        this.url = url;
    }

    public void SetBuildVersion(int version) {
        buildVersion = version;
    }

    protected boolean UsesIndex() {
        LogUtil.e(TAG, "HasIndex must be overriden by derived classes");
        return false;
    }

    /**
     * Because this returns false, every downloaded file fails validation and is deleted by
     * DownloadFile unless a subclass overrides it.
     */
    protected boolean ValidateFile() { // upon failure, delete
        LogUtil.e(TAG, "ValidateFile must be overriden by derived classes");
        switch (manifestType) {
            case ManifestTypeUnknown:
                LogUtil.e(TAG, "Unknown Manifest Type");
                break;
            case ManifestTypeXml:
                LogUtil.e(TAG, "Xml Manifest Type");
                break;
            case ManifestTypePng:
                LogUtil.e(TAG, "Png Manifest Type");
                break;
            case ManifestTypeIdx:
                LogUtil.e(TAG, "Idx Manifest Type");
                break;
            case ManifestTypeDb:
            case NumManifestType:
                break;
        }
        return false;
    }

    /**
     * url.substring(2) drops a leading "./", so "./logo.png" is looked up as data/logo.png, then
     * images/logo.png, then data/ plus filePath. AssetManager.open throws when an asset is
     * missing, so the fallbacks in the catch block do the work. Null is returned when all three
     * fail.
     */
    public InputStream OpenResourceInputStream() {
        AssetManager assets = App.getAppContext().getAssets();
        InputStream stream = null;
        try {
            stream = assets.open("data/" + url.substring(2));
            if (stream == null) {
                stream = assets.open("images/" + url.substring(2));
                if (stream == null) {
                    stream = assets.open("data/" + filePath);
                }
            }
        }
        catch (IOException e) {
            LogUtil.e(TAG, "OpenResourceInputStream failed: Unable to get: " + url);
            try {
                if (stream == null) {
                    stream = assets.open("images/" + url.substring(2));
                }
            }
            catch (IOException e3) {
                LogUtil.e(TAG, "OpenResourceInputStream failed: Unable to get: images/" + url.substring(2));
            }
            try {
                if (stream == null) {
                    stream = assets.open("data/" + filePath);
                }
            }
            catch (IOException e2) {
                LogUtil.e(TAG, "OpenResourceInputStream failed: Unable to get by path: data/" + filePath);
            }
        }
        return stream;
    }

    /**
     * A filePath containing "/" is opened as given; a bare name is resolved through
     * FilesUtil.getFile for this item's confid. Returns null when the file is missing.
     */
    public InputStream OpenFileInputStream() {
        try {
            if (filePath.contains("/")) {
                File fp = new File(filePath);
                FileInputStream istream = new FileInputStream(fp);
                final InputStream inputStream = new BufferedInputStream(istream, IO_BUFFER_SIZE);
                return inputStream;
            }
            else {
                String path = FilesUtil.getFile(confid, filePath);
                LogUtil.i(TAG, "OpenFileInputStream: " + path);
                FileInputStream istream = new FileInputStream(path);
                final InputStream inputStream = new BufferedInputStream(istream, IO_BUFFER_SIZE);
                return inputStream;
            }
        }
        catch (FileNotFoundException e) {
            LogUtil.e(TAG, "OpenFileInputStream: FileNotFound: "+e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Checks isFile first, so a directory or a missing path gives null without any attempt to open
     * it.
     */
    public InputStream OpenFileInputStream(String filepath) {
        File file = new File(filepath);
        if (file.isFile()) {
            try {
                LogUtil.i(TAG, "OpenFileInputStream: " + filepath);
                FileInputStream istream = new FileInputStream(filepath);
                final InputStream inputStream = new BufferedInputStream(istream, IO_BUFFER_SIZE);
                return inputStream;
            }
            catch (FileNotFoundException e) {
                LogUtil.e(TAG, "FileNotFoundException: "+e.getLocalizedMessage());
            }
            catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "IllegalArgumentException: "+e.getLocalizedMessage());
            }
            catch (Exception e) {
                LogUtil.e(TAG, "Exception: "+e.getLocalizedMessage());
            }

        }
        return null;
    }

    /**
     * Uses the downloaded copy when there is one, and the bundled assets when filePath is null or
     * the file is not in the confid folder.
     */
    public InputStream OpenInputStream() {
        if (filePath != null) {
            if (ManifestItemFactory.FileExistsLocal(filePath, confid)) {
                LogUtil.i(TAG, "OpenInputStream: " + filePath);
                return OpenFileInputStream();
            }
        }

        return OpenResourceInputStream();
    }

    public abstract boolean OpenFile();

    public ManifestType GetType() {
        return manifestType;
    }

    public void SetConfid(String conf) {
        confid = conf;
    }

    public String GetName() {
        return name;
    }

    public String GetFileName() {
        return filePath;
    }

    public String GetURL() {
        return url;
    }

    /**
     * Resolves filePath against the app's current confid from App.data(), not this item's confid
     * field, and returns the result of File.delete.
     */
    protected boolean DeleteFile() {
        String filename = FilesUtil.getFile(App.data().getCurrentConfid(), filePath);
        File file = new File(filename);
        return file.delete();
    }

    /**
     * filePath, baseUrl and context are stored before the url is checked, so they change even when
     * false is returned.
     */
    public boolean DownloadFile(String local_path, String baseUrl, Context context) {
        LogUtil.i(TAG, "ManifestItem(" + filePath + "," + baseUrl + "...");
        boolean value = false;
        filePath = local_path;
        this.baseUrl = baseUrl;
        mContext = context;
        String path = "";
        if (url.startsWith("./")) {
            path = this.baseUrl + url.substring(2);
        }
        else {
            if (url.startsWith("http")) {
                path = url;
            }
            else {
                LogUtil.e(TAG, "Invalid url to store");
                return false;
            }
        }

        NetworkFile networkFile = new NetworkFile();
        networkFile.setAuthentication(EPUtility.genAuthParam1(), EPUtility.genAuthParam2(), false);
        int result = networkFile.readFileFromNetwork(path, filePath);
        // A nonzero result leaves bLocal unchanged and returns false without deleting anything.
        if (result == 0) {
            if (ValidateFile()) {
                LogUtil.i(TAG, "DownloadFile: ValidateFile success");
                bLocal = true; // We've downloaded the file
                value = true;
            }
            else {
                LogUtil.e(TAG, "DownloadFile: ValidateFile failure, deleting file: " + filePath);
                // File corrupt delete it
                DeleteFile();
            }
        }
        return value;
    }
}
