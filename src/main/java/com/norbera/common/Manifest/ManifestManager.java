/*
 * Keeps one lazily built EPManifest plus one RemoteManifest per event key, and tracks whether a
 * newer app manifest still needs to be announced. Event downloads are started, queried and
 * cancelled by key; a key with no entry yields false or zero rather than an error. The update flag
 * moves through UpdateState: checkForManifestUpdate compares the current manifest version with the
 * one announced by App.data().
 */
package com.norbera.common.Manifest;

import com.norbera.common.App;
import com.norbera.common.Utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for managing the manifests
 *  - 1 app manifest
 *  - N event manifests
 *
 */
public class ManifestManager {

    private static final String TAG = "ManifestManager";

    /**
     * The usual order is NO_UPDATE to NOTIFY (setRequiresNotification), then to NOTIFIED
     * (setNotified), and back to NO_UPDATE only through clearNotified.
     */
    public enum UpdateState
    {
        NO_UPDATE,
        NOTIFY,
        NOTIFIED
    };

    private EPManifest              epManifest      = null;
    /**
     * Holds one entry per key, created on the first startEventDownload for that key and reused by
     * later calls.
     */
    private Map<String, RemoteManifest>    eventManifests  = new HashMap<String, RemoteManifest>();

    public final int DEFAULT_REQUEST_RATE = 30;
    public int      manifestRequestRate     = DEFAULT_REQUEST_RATE;

    public boolean  bAppRequiresUpdateShown = false;
    public UpdateState mUpdateState               = UpdateState.NO_UPDATE;

    public ManifestManager() {}


    /**
     * Synchronized, so concurrent callers get the same instance; after nullifyManifest the next
     * call builds a fresh EPManifest.
     */
    public synchronized EPManifest getManifest()
    {
        if (epManifest == null)
        {
            LogUtil.d(TAG, "Background process (start): EPManifest");
            epManifest = new EPManifest();
        }
        return epManifest;
    }

    /**
     * Cancels the task of every event manifest, but the map entries and epManifest are left as
     * they are.
     */
    public void shutdown()
    {
        LogUtil.d(TAG, "Background process (stop): remote manifests");
        for(Map.Entry<String,RemoteManifest> entry : eventManifests.entrySet())
        {
            entry.getValue().cancelTask();
        }
    }

    public synchronized void nullifyManifest()
    {
        LogUtil.d(TAG, "Background process (nullify): manifest");
        epManifest = null;
    }

    /**
     * @return  the current version of the manifest in use
     */
    public int currentManifestVersion()
    {
        EPManifest    em = getManifest();
        return em.mManifestVersion;
    }


    /**
     * For a key already in the map, the stored RemoteManifest is reused and xml is ignored;
     * startDownload runs in both cases.
     */
    public RemoteManifest startEventDownload(ProjectsXml xml, String key)
    {
        RemoteManifest eventManifest = null;
        if(eventManifests.containsKey(key))
        {
            eventManifest = eventManifests.get(key);
        }
        else
        {
            eventManifest = new RemoteManifest(xml, key, true);
            eventManifests.put(key, eventManifest);
        }

        eventManifest.startDownload();

        return eventManifest;
    }

    /**
     * Same as the ProjectsXml overload; for a known key, url is ignored.
     */
    public RemoteManifest startEventDownload(String url, String key)
    {
        RemoteManifest eventManifest = null;
        if(eventManifests.containsKey(key))
        {
            eventManifest = eventManifests.get(key);
        }
        else
        {
            eventManifest = new RemoteManifest(url, key, true);
            eventManifests.put(key, eventManifest);
        }

        eventManifest.startDownload();

        return eventManifest;
    }

    public boolean eventManifestExists(String key)
    {
        if(eventManifests.containsKey(key))
        {
            return eventManifests.get(key).manifestExists();
        }
        return false;
    }

    public void cancelEventDownload(String key)
    {
        if(eventManifests.containsKey(key))
        {
            eventManifests.get(key).cancelTask();
        }
    }

    /**
     * An unknown key gives 0, the same value as an empty package.
     */
    public long getPackageDownloadSize(String key)
    {
        if(eventManifests.containsKey(key))
        {
            return eventManifests.get(key).getPackageDownloadSize();
        }
        return 0;
    }

    public long getPackageFileSize(String key)
    {
        if(eventManifests.containsKey(key))
        {
            return eventManifests.get(key).getPackageFileSize();
        }
        return 0;
    }

    public boolean notificationRequired() {
        return mUpdateState.equals(UpdateState.NOTIFY);
    }
    public void setRequiresNotification() {
        // Once NOTIFIED, later checks cannot set NOTIFY again until clearNotified resets the
        // state.
        if (mUpdateState != UpdateState.NOTIFIED)
            mUpdateState = UpdateState.NOTIFY;
    }
    public void setNotified() { mUpdateState = UpdateState.NOTIFIED; }
    public void clearNotified() { mUpdateState = UpdateState.NO_UPDATE; }
    public boolean getNotified() { return (mUpdateState == UpdateState.NOTIFIED); }
    public boolean updateAvailable() { return (mUpdateState != UpdateState.NO_UPDATE); }

    // flags a notification when a newer manifest version is announced
    public void checkForManifestUpdate() {
        // With current version 5 and announced version 6, the state becomes NOTIFY; if the
        // announced version is 5 or lower, the state is unchanged.
        if (currentManifestVersion() < App.data().getManifestUpdateVersion())
            setRequiresNotification();
    }
}
