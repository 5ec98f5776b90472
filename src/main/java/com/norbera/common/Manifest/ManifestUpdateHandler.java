/*
 * Polls a remote manifest on a private background thread and downloads newer versions, posting
 * EventBus events to report each outcome. start() queues the first version check after 15 s. Each
 * check either queues a download or schedules the next check. A download that succeeds queues a
 * notify step. Every handleMessage first clears all pending messages, so only the follow-up it
 * schedules stays queued. A static flag, tested and set under the class lock, lets only one
 * instance download at a time. The wait between failed attempts grows with the square of the
 * consecutive failure count.
 */
package com.norbera.common.Manifest;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.norbera.common.App;
import com.norbera.common.SystemStatusMessage;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import org.greenrobot.eventbus.EventBus;

public class ManifestUpdateHandler extends Handler
{
  private final static  String  TAG = "ManifestUpdateHandler";
  private String mConfid;
  private String mUrl;

  /**
   * 15000 * 20 = 300000 ms, which is 5 minutes. This is the starting poll interval until a parsed
   * remote manifest supplies its own rate.
   */
  private static final int UPDATE_CHECK_INTERVAL = 15000 * 20; //5 min
  private static final int UPDATE_CHECK_INITIAL_INTERVAL = 15000; //15sec
  /**
   * Message codes for the three steps: check the remote version, fetch the package, then handle a
   * finished download.
   */
  private static final int MSG_ATTEMPT_UPDATE     = 1;
  private static final int MSG_DOWNLOAD_MANIFEST  = 2;
  private static final int MSG_DOWNLOADED_MANIFEST = 3;
  
  /**
   * Delay in ms between checks. manifestUpdateAvailable overwrites it with the remote update rate
   * in seconds times 1000, so a rate of 60 gives 60000.
   */
  private int manifestRequestRate = UPDATE_CHECK_INTERVAL;
  /**
   * Count of consecutive failed attempts, used squared as a multiplier on the retry delay. It
   * returns to zero after a successful download.
   */
  private int numManifestDownloadErrors = 0;
  
  /**
   * Version found by the last check that saw a newer remote manifest, and the version the next
   * download requests. It is 0 if no check has found one yet.
   */
  private int   mRemoteVersionDownloading  = 0;
  /**
   * Set when a package arrives but fails to unpack. Nothing in this class sets it back to false.
   */
  private boolean bManifestUpdateError = false;
  /**
   * Version of the last manifest downloaded and unpacked successfully, or -1 until that happens.
   */
  private int currentUpdateVersion = -1;
  
  /**
   * Static and volatile, so every instance shares one flag and sees writes made on other handler
   * threads.
   */
  private static volatile boolean bDownloading = false;
  /**
   * Each call to create() replaces this reference with a new thread.
   */
  private static HandlerThread mHandlerThread = null;
     
  /*
   * Download events */
  
  public static class ManifestDownloadMsgEvent
  {
    /**
     * Text for the user, as posted by appRequiresUpdate.
     */
    public final String message;
        
    public ManifestDownloadMsgEvent(String msg)
    {
      message = msg;
    }
  }
  
  
  
  /**
   * Download progress for one confid, given as a progress count against max.
   */
  public static class ManifestContentDownloadEvent
  {
    public final String confid;
    public final int progress;
    public final int max;
    
    ManifestContentDownloadEvent(String inConfid, int i, int j)
    {
      confid   = inConfid;
      progress = i;
      max      = j;
    }
  }
  
  
  
  
  /**
   * Marker event posted by the finished-download step.
   */
  public static class ManifestUpdateEvent
  {
    ManifestUpdateEvent()
    {     
    }
  }
  
  /**
   * Posted when the package downloaded but unpacking failed with a "File not found" error. It
   * carries the error text.
   */
  public static class ManifestCorruptDownloadEvent
  {
    public String error;
    
    public ManifestCorruptDownloadEvent(String e)
    {
      error = e;
    }    
  }
  
  /**
   * Posted for any unpack failure other than "File not found".
   */
  public static class ManifestInsufficientMemoryEvent
  {
    ManifestInsufficientMemoryEvent()
    {
    }
  }
  
  /**
   * Posted by updateOnCell when prompting is enabled and the user has not yet been asked.
   */
  public static class CellDataPromptEvent
  {
    
  }
  
  
  
  /**
   * Reads the shared static flag, so it is true while any instance is downloading.
   */
  public boolean downloading()
  {
    return bDownloading;
  }
  
  /*
   * Methods */
  
  public static ManifestUpdateHandler create(String inConfid, String inUrl)
  {
    // Starts a fresh HandlerThread and binds the handler to its looper, so checks and the blocking
    // download run off the caller's thread.
    mHandlerThread = new HandlerThread("ManifestUpdateHandler");
    Log.d(TAG, "$$$$$$ starting HandlerThread for " + inConfid);
    mHandlerThread.start();
    LogUtil.d("ManifestUpdateHandler", "Background process (start): " + TAG);
    // getLooper waits until the thread's looper exists, which is why start() must come first.
    return new ManifestUpdateHandler(inConfid, inUrl, mHandlerThread.getLooper());     
  }
      
  private ManifestUpdateHandler(String inConfid, String inUrl, Looper looper)
  {
    super(looper);
    mConfid = inConfid; 
    
    // The event directory is created before any download for this confid can run.
    FilesUtil.createEventDirectory(mConfid);
    
    mUrl = inUrl;
  }
  
  public void start()
  {
    // Nothing is polled until this is called.
    sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, UPDATE_CHECK_INITIAL_INTERVAL);
  }
  
  public void stop()
  {
    LogUtil.d("ManifestUpdateHandler", "Background process (stop): " + TAG + " - " + mConfid);
    Log.d(TAG, "$$$$$$ Stopping Manifest UpdateHandler for " + mConfid);
    // A null token removes every pending message. The HandlerThread keeps running.
    removeCallbacksAndMessages(null);
  }
  
  /* Public Methods */
  
  public void startDownload()
  {
    // Skips the version check and downloads mRemoteVersionDownloading, which is 0 if no check has
    // found a newer version yet.
    sendEmptyMessage(MSG_DOWNLOAD_MANIFEST);
  }
  
  public void forceCrash()
  {
    // Throws on the calling thread, not on the handler thread.
    throw new RuntimeException("This is a crash");
  }
  
  public void ManifestDownloadFailed()
  {
    // Each failure raises the next retry delay quadratically. For example, 2 failures at 300000 ms
    // wait 1200000 ms.
    numManifestDownloadErrors++;
  }
  
  public void ResetManifestDownloadFailed()
  {
    numManifestDownloadErrors=0;
  }
  
  /*
   * Overloads */
  
  @Override
  public void handleMessage(Message msg)
  {     
    // Clearing first drops any message queued before this one ran, such as a download queued by
    // startDownload. Each step then schedules exactly the follow-up it needs.
    removeCallbacksAndMessages(null);
    
    switch (msg.what)
    {
      // With no newer version, the next check waits manifestRequestRate times errors squared. For
      // example, 3 errors at 300000 ms gives 2700000 ms.
      case MSG_ATTEMPT_UPDATE:    if (manifestUpdateAvailable())
                                  {                    
                                    sendEmptyMessage(MSG_DOWNLOAD_MANIFEST);
                                  }
                                  else
                                  {
                                    //Re-instate a build up, so manifest checks get less frequent as time passes, when no updates happen
                                    if (numManifestDownloadErrors>0)
                                      sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate * numManifestDownloadErrors*numManifestDownloadErrors);
                                    else
                                      sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate);
                                  }                    
                                  break;

      case MSG_DOWNLOAD_MANIFEST: 
                                  // When offline, the next check is scheduled at the base rate
                                  // without counting a failure, and a status message is shown.
                                  if (!ConnectivityUtil.isOnline())
                                  {                                    
                                      sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate);
                                      // The status message differs only in whether airplane mode
                                      // is on.
                                      if (ConnectivityUtil.airplaneMode())
                                      {
                                        App.getSystemStatusManager().addMessage(new SystemStatusMessage
                                            ("manifest", "Airplane mode - cannot update", 5, "#de1623", "airplane", "urn:norbera:all:system:appsettings:"));
                                      }                          
                                      else
                                      {
                                        App.getSystemStatusManager().addMessage(new SystemStatusMessage
                                            ("manifest", "Network unavailable - cannot update", 5, "#de1623", "alert", "urn:norbera:all:custom:id:statushelp#internetoffline"));
                                      }                          
                                  }
                                  else if (!ConnectivityUtil.onCellData() || updateOnCell()) 
                                  {
                                    // This point is reached on a non-cell network, or on cell data
                                    // when updateOnCell allows it. Otherwise nothing is scheduled
                                    // here. updateOnCell may schedule its own retry, but after
                                    // posting the prompt it schedules none. The class lock makes
                                    // the test-and-set atomic across instances on different
                                    // threads.
                                    synchronized (ManifestUpdateHandler.class)
                                    {
                                      if (bDownloading)
                                      {
                                        // Another instance holds the flag. This one retries later
                                        // and leaves the flag untouched.
                                        sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate);
                                        break;
                                      }
                                      
                                      bDownloading = true;
                                    }
                                    
                                    // The download runs synchronously on this handler thread.
                                    ManifestDownload manifestDownload = new ManifestDownload(mConfid, mRemoteVersionDownloading, mUrl, false);
                                    
                                    // Whatever the outcome, a next check is later scheduled at
                                    // rate times errors squared, or times 1 with no errors. On
                                    // success, the queued MSG_DOWNLOADED_MANIFEST runs first and
                                    // its clearing removes that scheduled check.
                                    if(manifestDownload.download())
                                    {
                                      currentUpdateVersion = mRemoteVersionDownloading;
                                      ResetManifestDownloadFailed();
                                      sendEmptyMessage(MSG_DOWNLOADED_MANIFEST);
                                    }
                                    else if (manifestDownload.downloadSuccess() && !manifestDownload.unpackSuccess())
                                    {
                                      // The package arrived but did not unpack.
                                      bManifestUpdateError = true;                                    
                                      
                                      String error = manifestDownload.getError();
                                      
                                      // The minimum version becomes this version plus one, so
                                      // version 42 sets 43 and manifestUpdateAvailable skips 42
                                      // from then on. This also counts as a failure.
                                      if (error.contains("File not found"))
                                      {
                                        //Treated as a soft error: skip this version and retry with a later one
                                      
                                        SettingsHelper.setMinimumManifestForUpdate(manifestDownload.getVersion()+1);
                                        ManifestDownloadFailed();
                                                                                
                                        EventBus.getDefault().post(new ManifestCorruptDownloadEvent(error));
                                      }
                                      else
                                      {
                                        // Other unpack errors post this event without raising the
                                        // failure count.
                                        EventBus.getDefault().post(new ManifestInsufficientMemoryEvent());
                                      }
                                    }
                                    else
                                    {
                                      //The download did not complete
                                      //Do Retry                                      
                                      ManifestDownloadFailed();
                                    }                          
                        
                                    //Re-instate a build up, so manifest checks get less frequent as time passes, when download errors happen                                   
                                    sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate * (numManifestDownloadErrors > 0?numManifestDownloadErrors*numManifestDownloadErrors:1));
                                       
                                    // Cleared without the lock. The volatile write makes it
                                    // visible to other instances.
                                    bDownloading = false;
                                  }            
                                  break;

      case MSG_DOWNLOADED_MANIFEST: 
                                    // If a notification is already pending, polling goes on at the
                                    // base rate. If not, the manager is flagged and no check is
                                    // scheduled, so polling stops until start or startDownload
                                    // runs again.
                                    boolean hasNotification = App.getManifestManager().getNotified();
                                    if (hasNotification) 
                                    {                                          
                                      sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, manifestRequestRate);
                                    }
                                    else
                                    {
                                      App.getManifestManager().setRequiresNotification();
                                    }
                                    // Posted in both branches.
                                    EventBus.getDefault().post(new ManifestUpdateEvent());
                                    break;
                                    
    }
  }
  
  /*
   * Private Methods */
  
  private boolean manifestUpdateAvailable()
  {
    // One-element arrays serve as out parameters filled by the remote parse.
    String[]  remoteAppVersion  = new String[1];
    int[] updateRate            = new int[1];
    int[] downloadVersion       = new int[1];
    Log.d(TAG, "$$$$$$ Checked manifest for: " + mConfid);
    final int remoteVersion = ManifestParser.parseManifestRemoteForVersion(mUrl, remoteAppVersion, updateRate, downloadVersion);
    
    // Stored before the -1 test, so it is recorded even when the parse fails.
    App.data().lastRemoteAppVersion = remoteAppVersion[0];

    // Returning false lets the caller schedule the next check at the current rate.
    if (remoteVersion == -1)
    {
      LogUtil.w(TAG, "Unable to parse remote app version: url=" + mUrl + ", version=" + remoteAppVersion[0]);
      return false;
    }

    // The update rate is given in seconds.
    manifestRequestRate = updateRate[0]*1000;
        
    // The rate has already been updated. A version below the stored minimum falls through to
    // return false.
    if (remoteVersion < SettingsHelper.getMinimumManifestForUpdate())
    {
       LogUtil.w(TAG, "Remote version is not higher than the minimum required to prevent unnecessary re-downloads.");
    
    }
    else
    {      
      int[] compareVersion = new int[1];

      // The comparison writes its result into compareVersion[0]. A false return means it could not
      // compare.
      if(EPUtility.CompareAppVersions(App.data().getAppVersion(), remoteAppVersion[0], compareVersion, false) == false)
      {
        LogUtil.e(TAG, "Unable to compare app versions: local=" + App.data().getAppVersion() + ", remote=" + remoteAppVersion[0]);
        return false;
      }
      if (compareVersion[0] < 0)  // Remote app requires an update so this app should not be used.
      {
        // Returns false, so no download starts, but checks keep being scheduled.
        appRequiresUpdate();
        return false;
      }
            
      // A value of -1 from the local parse triggers the fallback to the asset manifest's version.
      int localVersion = ManifestParser.parseManifestLocalForVersion(mConfid);
      if (localVersion == -1)
      {
        // Either no manifest exists or the exists one is set to ignore so try to use the asset manifest to get its version.
        localVersion= ManifestParser.parseManifestAssetForVersion();
      }
      
      // An equal or lower remote version means there is nothing to fetch.
      if (remoteVersion <= localVersion)
      {
        LogUtil.v(TAG, "**********************************************************"); 
        LogUtil.v(TAG, "remoteVersion("+remoteVersion+") <= localVersion("+localVersion+")");
        LogUtil.v(TAG, "**********************************************************");
      }
      else
      {
        LogUtil.v(TAG, "**********************************************************"); 
        LogUtil.v(TAG, "remoteVersion("+remoteVersion+") > localVersion("+localVersion+")");
        LogUtil.v(TAG, "**********************************************************");
        // Remembered for the download step that the caller queues next.
        mRemoteVersionDownloading = remoteVersion;
        return true;
      }      
    }
    return false;
  }
  /**
   * The shown flag lives on the app-wide manifest manager, so it applies across all handler
   * instances.
   */
  private void appRequiresUpdate()
  {
    // Only need to show popup 1 time.
    if (App.getManifestManager().bAppRequiresUpdateShown == false)
    {
      App.getManifestManager().bAppRequiresUpdateShown = true;
      // Send message to be displayed in the events list area.
      ManifestDownloadMsgEvent Event = new ManifestDownloadMsgEvent("Your app appears to be out of date. Please go to the app store to update your app.");
      EventBus.getDefault().post(Event);
    }
  }
  
  /**
   * Returns -1 until a download succeeds.
   */
  public int getVersion()
  {
    return currentUpdateVersion;
  }
  
  /**
   * True once any unpack failure has occurred.
   */
  public boolean manifestUpdateError()
  {
    return bManifestUpdateError;
  }

  /**
   * Decides whether downloading over cell data is allowed. Unless the define is "true", only the
   * app setting is used. Once the user has been prompted, the setting decides, and a refusal
   * schedules a retry after a fixed 5 minutes rather than manifestRequestRate. That retry survives
   * because handleMessage has already cleared the queue. Before any prompt, it posts the prompt
   * event and returns false.
   */
  public boolean updateOnCell()
  {
    if (!App.data().getDefine("CELL_DATA_UPDATE_PROMPT").equals("true"))
      return SettingsHelper.getUpdateOverCellData(); // Old way just checks if updated over cell data is enabled in app settings.

    if (SettingsHelper.getPromptedForCellData())
    {
      if (SettingsHelper.getUpdateOverCellData())
      {
        return true;
      }
      sendEmptyMessageDelayed(MSG_ATTEMPT_UPDATE, UPDATE_CHECK_INTERVAL);
      return false;
    }
    EventBus.getDefault().post(new CellDataPromptEvent());
    return false;
  }
}
