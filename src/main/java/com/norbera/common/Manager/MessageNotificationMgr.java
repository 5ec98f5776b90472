/*
 * Posts chat message notifications into the shared inbox notification under the message ids. The
 * summary reads "New message" first and "N new messages" after that. A new sender or an already
 * mixed group sends taps to one fixed URN.
 */
package com.norbera.common.Manager;

import android.graphics.Bitmap;

public class MessageNotificationMgr extends EPNotificationManager
{
    private static final String TAG = "MessageNotifMgr";
    private final String SINGLE_ITEM_TITLE = "New message";
    private final String MULTI_ITEM_TITLE = "new messages";
    private final String MESSAGE_ICON = "ic_notification_chat";

    public void MessageNotification(String title, String msg, Bitmap bm, String urn)
    {
        String itemTitle;
        // mNotificationCount is this message's position, e.g. the third message gives "3 new
        // messages".
        if(mNotificationCount > 1)
        {
            itemTitle = mNotificationCount + " " + MULTI_ITEM_TITLE;
            if(!title.equals(lastItemTitle) || !bSingleSource)
                urn = "urn:norbera:all:network:prefilter:newmsg";

        }
        else
            itemTitle = SINGLE_ITEM_TITLE;
        // The summary goes in as content text, the sender title as item title and msg as item
        // text.
        InboxStyleNotification(MESSAGE_CLICK_UNIQUE_ID, MESSAGE_DELETE_UNIQUE_ID , MESSAGE_ICON, itemTitle, "", "", title, msg, bm, urn);
    }

    /**
     * Null or empty titles are ignored; otherwise the last built notification's content text is
     * replaced.
     */
    public void updateNotification(String title)
    {
        if(title != null && !title.isEmpty())
            updateNotificationText(MESSAGE_CLICK_UNIQUE_ID, title);
    }

    @Override
    public void MarkAsViewed(final String itemId) {}
}
