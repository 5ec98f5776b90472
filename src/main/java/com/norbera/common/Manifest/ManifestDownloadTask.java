/*
 * Runs ManifestDownload.download() on an AsyncTask background thread and reports the outcome on
 * the EventBus from the main thread. The URL arguments given to execute are ignored; the target
 * comes from the constructor. Size and error queries are passed through to the wrapped
 * ManifestDownload.
 */
package com.norbera.common.Manifest;

import android.os.AsyncTask;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class ManifestDownloadTask extends AsyncTask<URL, Void, Boolean> {

    private static final String TAG = "ManifestDownloadTask";

    private final String mConfid;
    private final int mVersion;
    private final ManifestDownload mManifestDownload;
    private final boolean bEvent;

    public ManifestDownloadTask(String confid, int version, String url, boolean bEventID) {
        mConfid = confid;
        mVersion = version;
        bEvent = bEventID;
        mManifestDownload = new ManifestDownload(mConfid,mVersion,url, bEvent);
    }

    @Override
    protected Boolean doInBackground(URL... params) {
        // A task cancelled before it starts skips the download and returns false.
        if (isCancelled()) {
            return false;
        }
        return mManifestDownload.download();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Posts 100 with success true, or -1 with success false. On success, download() has
        // already posted its own 100% event.
        EventBus.getDefault().post(new ManifestDownload.ManifestDownloadEvent(mConfid, (success == true) ? 100 : -1,success));
    }

    @Override
    protected void onCancelled() {
        LogUtil.e("ManifestDownloadTask", "Async task Cancelled");
        // Shows the toast only when insufficientSpace has set the shared flag.
        if (App.data().bInsufficientSpace) {
            Toast.makeText(App.getAppContext(), "Insufficient space to download data update. Please increase space.", Toast.LENGTH_LONG).show();
        }
        return;
    }

    /**
     * Returns the on-disk size of the zip named with the constructor's version; File.length gives
     * 0 when that file does not exist.
     */
    public long getPackageFileSize() {
        String localPath = FilesUtil.getDir(mConfid);
        localPath += "/package_"+mVersion+".zip";
        File localFile = new File(localPath);
        return localFile.length();
    }

    public long getPackageDownloadSize() {
        return mManifestDownload.getPackageDownloadSize();
    }

    public String getError() {
        return mManifestDownload.getError();
    }
}
