/*
 * Keeps at most one status message per source, picks the highest-priority one as the current
 * status, and posts it on EventBus as a SystemStatusBroadcastEvent at most once per second.
 * Manifest download progress arrives through the EventBus subscription and becomes messages under
 * the source "manifest"; other callers add or clear messages directly. lastStatus suppresses
 * repeated scheduling, and lastBroadcast suppresses repeated posting.
 */
package com.norbera.common;

import com.norbera.common.Manifest.ManifestDownload;
import com.norbera.common.Utils.LogUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SystemStatusManager
{
    /**
     * Milliseconds a status change waits before being posted; changes within that window collapse
     * into one post.
     */
    private static final int BROADCAST_INTERVAL = 1000;
    private static final String TAG = "SystemStatusMsgMgr";
    /**
     * Created by the first getManager call and reused afterwards.
     */
    private static SystemStatusManager sManager = null;
    private String lastBroadcast,
                    lastStatus;
    /**
     * Non-null only while a broadcast is pending; the timer task resets it to null.
     */
    private Timer broadcastTimer = null;

    private HashMap<String, SystemStatusMessage> messageMap = new HashMap<>();

    public static SystemStatusManager getManager()
    {
        if(sManager == null)
            sManager = new SystemStatusManager();
        return sManager;
    }

    private SystemStatusManager()
    {
        // Registration lets handleManifestDownloadEvent receive events, and the check avoids
        // registering the same instance twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void unregisterEventBus()
   {
       if(EventBus.getDefault().isRegistered(this))
           EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void handleManifestDownloadEvent(ManifestDownload.ManifestDownloadEvent e)
    {
        LogUtil.d(TAG, "SSM: ManifestDownloadEvent received: " + e.percent + "%");

        SystemStatusMessage message = null;
        // Only a successful event at 100% becomes the update-available message, with event code 1
        // and the soft-boot URN. Any other event above 0%, successful or not, becomes a progress
        // message with code 2. Events at 0% or below add nothing.
        if(e.success && e.percent==100)
        {
            // Both branches use the source "manifest" at default priority, so each new message
            // replaces the previous one.
            message = new SystemStatusMessage("manifest", SystemStatusMessage.MESSAGE_UPDATE_AVAILABLE,
                                                SystemStatusMessage.PRIORITY_DEFAULT, "#0b8e2c",
                                                SystemStatusMessage.ICON_REBOOT, SystemStatusMessage.URN_SOFTBOOT, 1,
                                                "{\"confid\":\"" + e.confid + "\",\"state\":\"finished\",\"perc\":\"" + e.percent + "\",\"msg\":\"DOWNLOAD COMPLETE\"}");
        }
        else if(e.percent> 0)
        {
            String message_string = SystemStatusMessage.MESSAGE_DOWNLOADING + ": " + e.percent + "%";

            message = new SystemStatusMessage("manifest", message_string,
                                                SystemStatusMessage.PRIORITY_DEFAULT, "#0b8e2c",
                                                SystemStatusMessage.ICON_DOWNLOAD, "", 2,
                                                "{\"confid\":\"" + e.confid + "\",\"state\":\"downloading\",\"perc\":\"" +e.percent+ "\",\"msg\":\"Downloading..." +e.percent+ "%\"}");
        }

        if(message != null)
            addMessage(message);
    }

    public synchronized boolean addMessage(SystemStatusMessage m)
    {
        SystemStatusMessage tmp = messageMap.get(m.getSource());

        if(tmp != null)
        {
            // An equal or higher priority replaces the stored message for the source; a lower one
            // is dropped, but broadcastStatus is still called and true is still returned.
            if(m.getPriority() >= tmp.getPriority())
                messageMap.put(m.getSource(), m);
        }
        else
            messageMap.put(m.getSource(), m);

        broadcastStatus();

        return true;
    }

    public synchronized boolean clearMessageFromSource(String source)
    {
        SystemStatusMessage tmp;
        tmp = messageMap.remove(source);

        // Forgetting the last broadcast lets the same status be posted again if it comes back.
        if(tmp != null && tmp.getJSONString().equals(lastBroadcast))
            lastBroadcast = null;

        broadcastStatus();
        return true;
    }

    public synchronized boolean clearAllMessages()
    {
        messageMap = new HashMap<String, SystemStatusMessage>();
        // Nothing is broadcast here; because both last values become the empty status, an empty
        // map triggers no post until a new message arrives.
        lastBroadcast = SystemStatusMessage.EMPTY_JSON_STRING;
        lastStatus = SystemStatusMessage.EMPTY_JSON_STRING;
        return true;
    }

    private SystemStatusMessage getHighPriority()
    {

        if(messageMap.size() == 0)
            return null;

        SystemStatusMessage highPriorityMessage = null;
        // Starting at 0 with a strict comparison, a message with priority 0 or below is never
        // returned. Among equal priorities, the first one met in HashMap order wins; for example,
        // priorities 5 and 8 return the 8 message.
        int best_priority = 0, mes_priority;
        for(String s : messageMap.keySet())
        {
            SystemStatusMessage tmp = messageMap.get(s);
            mes_priority = tmp.getPriority();
            if(mes_priority > best_priority) {
                highPriorityMessage = tmp;
                best_priority = mes_priority;
            }
        }
        return highPriorityMessage;
    }

    public synchronized String getStatus()
    {
        SystemStatusMessage highestPriority = getHighPriority();
        // With no eligible message, the result is EMPTY_JSON_STRING rather than null.
        if(highestPriority == null)
            return SystemStatusMessage.EMPTY_JSON_STRING;
        else
            return highestPriority.getJSONString();
    }

    // Provides limit of one broadcast per second
    private synchronized void broadcastStatus()
    {
        String status = getStatus();

        // A status unchanged from the last one scheduled schedules nothing.
        if(status.equals(lastStatus))
            return;
        lastStatus = status;

        // Only one timer is pending at a time, and the task reads whatever status is current when
        // it fires. For example, 10%, 20% and 30% within one second produce a single post of 30%.
        if (broadcastTimer == null)
        {
            broadcastTimer = new Timer();
            broadcastTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    String status;
                    synchronized (SystemStatusManager.this)
                    {
                        // Cleared under the lock so that the next change schedules a fresh timer.
                        broadcastTimer = null;
                        status = getStatus();
                        if(status.equals(lastBroadcast))
                            return;
                        else
                            lastBroadcast = status;
                    }

                    SystemStatusBroadcastEvent buss_event = new SystemStatusBroadcastEvent(status);
                    LogUtil.d(TAG, "SSM: Broadcasting Message: " + status);
                    // Posted outside the lock, so subscribers do not run while holding this
                    // manager.
                    EventBus.getDefault().post(buss_event);
                }
            }, BROADCAST_INTERVAL);
        }
    }

    /**
     * Carries the status JSON array text produced by SystemStatusMessage.
     */
    public static class SystemStatusBroadcastEvent
    {
        public final String message;
        public SystemStatusBroadcastEvent(String msg)
        {
            message = msg;
        }
    }
}
