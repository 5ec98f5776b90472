/*
 * Downloads and installs a versioned data package for one confid. download() asks ManifestParser
 * for the remote version, probes the package size and checks free space. It then fetches the zip
 * through NetworkFile, unzips it and checks that every file listed in the extracted
 * manifest_tmp.xml is present; only then is it copied over manifest.xml. NetworkFile progress
 * arrives through NetworkFileProgressUpdate and is reposted on the EventBus as
 * ManifestDownloadEvent, held at 99% until the whole sequence succeeds. Failures leave text in
 * error and, for space, memory and archive problems, post a "manifest" SystemStatusMessage.
 */
package com.norbera.common.Manifest;

import android.os.Environment;

import com.norbera.common.App;
import com.norbera.common.NetworkFile;
import com.norbera.common.SystemStatusMessage;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class ManifestDownload implements NetworkFile.NetworkFileHandler {

    private static final String TAG = "ManifestDownload";
    protected String mUrl;
    protected String mConfid;
    private int mVersion;
    private boolean bDownloadSuccess = false;
    private boolean bUnpackSuccess = false;
    private boolean bDownloadAndUnpackSuccess = false;
    /**
     * Byte count from the remote content-length probe; 0 means not yet known, and this is what
     * getPackageDownloadSize reports.
     */
    private long mPackageContentLength = 0; // Download
    /**
     * Text of the last failure, reset to "" on success.
     */
    private String error = "";
    /**
     * When true, the min_package_ archive is fetched instead of package_.
     */
    private boolean bEvent = false;

    public ManifestDownload(String confid, int version, String url, boolean bEventID) {
        mConfid = confid;
        mVersion = version;
        mUrl = url;
        bEvent = bEventID;
    }

    /**
     * Runs the whole sequence synchronously on the calling thread and returns true only after the
     * new manifest is in place. The version given to the constructor is replaced here by the
     * remote one.
     */
    public boolean download() {
        mVersion = ManifestParser.parseManifestRemoteForVersion(mUrl);

        if (mVersion == -1) {
            LogUtil.e(TAG, "Unable to retrieve remote version");
            return false;
        }

        String localPathDir = FilesUtil.getDir(mConfid);
        String localPath = localPathDir + "/package_" + mVersion + ".zip";
        String remotePath = mUrl.replaceFirst("manifest.xml", "");
        remotePath += "/package_" + mVersion + ".zip";
        if (bEvent) {
            remotePath = mUrl.replaceFirst("manifest.xml", "");
            remotePath += "/min_package_" + mVersion + ".zip";
        }

        // Get Remote File Size
        int tries = 0;
        // Retries only while the probe returns 0; a -1 from getContentLength, meaning no length
        // header, ends the loop at once.
        while (mPackageContentLength == 0 && tries < 5) {
            mPackageContentLength = getRemoteFileSize(remotePath);
            tries++;
        }
        // Runs before the fallback below, so a -1 size passes this check.
        if (insufficientSpace(mPackageContentLength)) {
            error = "Insufficient space to download package. ";
            LogUtil.d("ManifestDownload", "SSM: Creating low storage message");
            App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest", "Insufficient storage - learn more", 5, "#de1623", "alert", "urn:norbera:all:custom:id:statushelp#insufficientstorage", -1, "{\"confid\":\"" + mConfid + "\", \"state\":\"failed\",\"msg\":\"Low storage error\"}"));
            return false;
        }
        else if (tries == 5) {
            mPackageContentLength = 100000000;
            LogUtil.e(TAG, "Invalid package content length: setting to: " + mPackageContentLength);
        }

        // Begin the Package Data Download
        NetworkFile networkFile = new NetworkFile();
        networkFile.setAuthentication(EPUtility.genAuthParam1(), EPUtility.genAuthParam2(), false);
        // Passing this routes progress to NetworkFileProgressUpdate; a nonzero result is an error
        // code turned into text by NetworkFile.errorAsString.
        int result = networkFile.readFileFromNetwork(remotePath, localPath, false, this);
        if (result != 0) {
            LogUtil.e(TAG, "Failed to download: " + mUrl);
            error = "Could not download: " + NetworkFile.errorAsString(result);
            return false;
        }
        else {
            LogUtil.v(TAG, "readFileFromNetwork Success");
            // Confirms that the zip exists at the path FilesUtil resolves for this confid.
            if (!ManifestItemFactory.FileExistsLocal("package_" + mVersion + ".zip", mConfid)) {
                LogUtil.e(TAG, "File does not exist: " + localPath);
                error = "File version " + mVersion + " does not exist locally.";
                return false;
            }
            else {
                bDownloadSuccess = true;
                LogUtil.v(TAG, "Local manifest file exists: package_" + mVersion + ".zip");
            }
        }
        String[] msg = new String[1];
        // msg[0] receives the unzip error text, which selects the status message below.
        if (!FilesUtil.unzip_universal(localPathDir, "/package_" + mVersion + ".zip", msg)) {
            LogUtil.e(TAG, "Unable to unzip package: " + localPath);
            error = "Error opening data package: " + msg[0];
            // Clears any earlier "manifest" status message, so only the message for this failure
            // remains.
            App.getSystemStatusManager().clearMessageFromSource("manifest");
            // Each branch posts its own code: -2 for memory, -3 for a damaged archive, and -1 for
            // storage, which also covers any text that matches nothing.
            if (msg[0].contains("Cannot allocate memory")) { // Low memory error
                LogUtil.d("ManifestDownload", "SSM: Creating low memory message");
                App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest", "Insufficient memory - learn more", 5, "#de1623", "alert", "urn:norbera:all:custom:id:statushelp#insufficientmemory", -2, "{\"confid\":\"" + mConfid + "\", \"state\":\"failed\",\"msg\":\"Insufficient memory error\"}"));
            }
            else if (msg[0].contains("No archive found") || msg[0].contains("Could not read asset") || msg[0].contains("Archive file error") || msg[0].contains("Could not open file")) { // Corrupt zip error
                LogUtil.d("ManifestDownload", "SSM: Creating corrupt data message");
                App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest", "Data update failed - bad connection?", 5, "#de1623", "alert", "urn:norbera:all:custom:id:statushelp#downloadfailed", -3, "{\"confid\":\"" + mConfid + "\", \"state\":\"failed\",\"msg\":\"Corrupt download error\"}"));
            }
            else { // Other error: low storage?
                LogUtil.d("ManifestDownload", "SSM: Creating low storage message");
                App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest", "Insufficient storage - learn more", 5, "#de1623", "alert", "urn:norbera:all:custom:id:statushelp#insufficientstorage", -1, "{\"confid\":\"" + mConfid + "\", \"state\":\"failed\",\"msg\":\"Low storage error\"}"));
            }
            return false;
        }
        else {
            LogUtil.v(TAG, "Manifest unzip successful: package_" + mVersion + ".zip");
        }

        try {
            // The package must contain manifest_tmp.xml; if it is missing, control goes to the
            // FileNotFoundException handler.
            File file = new File(localPathDir + "/manifest_tmp.xml");
            FileInputStream istream = new FileInputStream(file);
            int[] manifestVersion = new int[1];
            // parseManifestAllLocal checks the extracted manifest against local files and fills
            // manifestVersion[0]. manifest.xml is not touched until this passes, so a failed check
            // leaves the previous manifest in place.
            if (!ManifestParser.parseManifestAllLocal(this.mConfid, istream, manifestVersion)) {
                LogUtil.i(TAG, "Manifest check of all files local failed: " + localPathDir + "/manifest.xml");
                error = "Manifest parse and check failed.";
                return false;
            }
            else {
                LogUtil.i(TAG, "Manifest check of all files local succeeded: " + localPathDir + "/manifest.xml");
            }

            // Doing the copy last means manifest.xml changes only after the package is unpacked
            // and verified.
            if (!FilesUtil.copyFileToFile(localPathDir + "/manifest_tmp.xml", localPathDir + "/manifest.xml")) {
                error = "Failed to copy manifest files.";
                LogUtil.d("ManifestDownload", "SSM: Creating low memory message");
                App.getSystemStatusManager().addMessage(new SystemStatusMessage("manifest", "Insufficient memory - learn more", 5, "#de1623", "alert", "urn:norbera:all:custom:id:statushelp#insufficientmemory", -2, "{\"confid\":\"" + mConfid + "\", \"state\":\"failed\",\"msg\":\"Insufficient memory error\"}"));
                App.getManifestManager().setNotified();
                return false;
            }
            // Set before the final post, so any later progress call reports 100 instead of 99.
            bUnpackSuccess = true;
            bDownloadAndUnpackSuccess = true;
            error = "";
            LogUtil.d("ManifestDownload", "SSM: Creating update available message");
            EventBus.getDefault().post(new ManifestDownloadEvent(mConfid, 100, true));
            return true;
        }
        catch (FileNotFoundException e) {
            LogUtil.e(TAG, "FileNotFoundException failed: " + localPathDir);
            error = "File not found: " + e.getLocalizedMessage();
            return false;
        }
        catch (Exception e) {
            LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
            error = "Exception: " + e.getLocalizedMessage();
            return false;
        }
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Opens a connection only to read the Content-Length header. Returns -1 when the server sends
     * none, and 0 with error set on an IOException. FileNotFoundException is caught first because
     * it is a subclass of IOException.
     */
    protected long getRemoteFileSize(String url) {
        long length = 0;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
            length = urlConnection.getContentLength();
            urlConnection.disconnect();
        }
        catch (FileNotFoundException e) {
            LogUtil.e(TAG, "Unable to get content-length: FileNotFoundException: "+e.getLocalizedMessage());
            error = "File not found exception";
        }
        catch (IOException e) {
            LogUtil.e(TAG, "Unable to get content-length: IOException: "+e.getLocalizedMessage());
            error = "IO exception";
        }

        return length;
    }

    @Override
    public void NetworkFileProgressUpdate(String event, int percent) {
        // Cap percentage at 99% if not successfully unpacked
        if (percent > 99) {
            if (!bDownloadAndUnpackSuccess) {
                percent = 99;
            }
        }
        EventBus.getDefault().post(new ManifestDownloadEvent(mConfid, percent));
    }

    public String getError() {
        return error;
    }

    /**
     * Compares against the usable bytes on external storage, and a size equal to the free space
     * counts as too little. Sets the shared bInsufficientSpace flag that
     * ManifestDownloadTask.onCancelled reads; this method never clears it.
     */
    private boolean insufficientSpace(long packageSize) {
        File path = Environment.getExternalStorageDirectory();
        long usableSpace = path.getUsableSpace();
        if (packageSize >= usableSpace) {
            LogUtil.e("ManifestDownload", "Error: Insufficient space to download getManifest update");
            App.data().bInsufficientSpace = true;
            return true;
        }
        else {
            return false;
        }
    }

    public long getPackageDownloadSize() {
        return mPackageContentLength;
    }

    public boolean downloadSuccess() {
        return bDownloadSuccess;
    }

    public boolean unpackSuccess() {
        return bUnpackSuccess;
    }

    /**
     * Posted on the EventBus for both progress and completion. ManifestDownloadTask posts -1 as
     * percent when the download fails.
     */
    public static class ManifestDownloadEvent {
        public final String confid;
        public final int percent;
        public final boolean success;

        /**
         * Progress form; success is always false.
         */
        public ManifestDownloadEvent(String confid, int percent) {
            this.confid = confid;
            this.percent = percent;
            this.success = false;
        }

        public ManifestDownloadEvent(String confid, int percent, boolean success) {
            this.confid = confid;
            this.percent = percent;
            this.success = success;
        }

        /**
         * Returns fixed text whatever the event holds.
         */
        public String getError() {
            return "...download error...";
        }
    }
}
