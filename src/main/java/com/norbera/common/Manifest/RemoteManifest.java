/*
 * Tracks whether one event's remote manifest is not downloaded, downloading or downloaded. It
 * starts as downloaded when a local manifest with a positive version exists. startDownload runs a
 * lazily created ManifestDownloadTask and marks the state as downloading. The state becomes
 * downloaded when a ManifestDownloadEvent for the same confid reports 100 percent, which the
 * subscriber receives only while this object is registered with EventBus. cancelTask forgets the
 * task and resets the state.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.net.URL;

import org.greenrobot.eventbus.Subscribe;

public class RemoteManifest extends BaseManifest
{
  private static final String TAG = "RemoteManifest";

  public enum  State { NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED }

  private String mUrl;
  private int mRemoteVersion = -1;
  private State mState = State.NOT_DOWNLOADED;
  /**
   * Created on first use with version -1, then reused, so sizes and errors come from the same
   * task.
   */
  private ManifestDownloadTask mManifestDownloadTask = null;
  private boolean   bEvent = false;

  public RemoteManifest(String url, String confid, boolean isEvent)
  {
    setConfid(confid);
    bEvent = isEvent;
    FilesUtil.createEventDirectory(confid);
    mUrl = url;

    // See if it is already downloaded.
    final int localVersion = ManifestParser.parseManifestLocalForVersion(confid);
    // A local version of 0 or -1 leaves the state as NOT_DOWNLOADED.
    if (localVersion > 0)
    {
      mState =  State.DOWNLOADED;
    }
  }

  public RemoteManifest(ProjectsXml xmlProjects, String confid)
  {
    this(xmlProjects, confid, false);
  }

  public RemoteManifest(ProjectsXml xmlProjects, String confid, boolean isEvent) {
    // The URL is built from the project list entry for this confid.
    this(xmlProjects.getEventUrl(confid), confid, isEvent);
  }

  public RemoteManifest(String url, String confid)
  {
    this(url,confid, false);
  }
  
/******************************************************************************
 * Getters and setters.*/

  public State GetState()
  {
    return mState;
  }
  
  public String getError()
  {
      // Reads the error from the current task object.
      return mManifestDownloadTask.getError();
  }

  protected ManifestDownloadTask GetManifestDownloadTask()
  {
    if (mManifestDownloadTask == null)
      mManifestDownloadTask = new ManifestDownloadTask(mConfid, -1, mUrl, bEvent);
    return mManifestDownloadTask;
  }
  
/*****************************************************************************
 * Methods */

  public boolean startDownload()
  {
    // See if the data is already downloaded.
    if (mState.equals(State.DOWNLOADED) == false)
    {
      try {
        // Executed with an empty URL array. If execute throws IllegalStateException, the state
        // stays unchanged and false is returned.
        GetManifestDownloadTask().execute(new URL[] {});
        mState = State.DOWNLOADING;
      }catch (IllegalStateException e)
      {
        LogUtil.e(TAG, "IllegalStateException: " + e.getLocalizedMessage());
        return false;
      }
    }
    else
    {
      // A manifest already downloaded returns false without starting anything.
      return false;
    }
    return true;
  }

  public long getPackageDownloadSize()
  {
    return GetManifestDownloadTask().getPackageDownloadSize();
  }

  public long getPackageFileSize()
  {
    return GetManifestDownloadTask().getPackageFileSize();
  }

  public void cancelTask()
  {
    // This only drops the reference and no cancel call is made. The next startDownload creates a
    // new task.
    mManifestDownloadTask = null;
    mState = State.NOT_DOWNLOADED;
  }

  @Subscribe
  public void onManifestDownloadEvent( ManifestDownload.ManifestDownloadEvent e )
  {
    // Events for other confids are ignored, and only a 100 percent event changes the state.
    if (mConfid.equals(e.confid))
    {
      if (e.percent == 100)
      {
        // Manifest downloaded.
        mState = State.DOWNLOADED;
      }
    }
  }
}
