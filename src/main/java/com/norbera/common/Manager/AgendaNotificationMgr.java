/*
 * Builds an inbox-style notification for agenda sessions. The title and link depend on the
 * inherited pending count mNotificationCount and the id list itemIdList. With more than one
 * pending item, the link joins this item and the other pending ids with '|'; otherwise the
 * caller's url is used unchanged. Viewing is never recorded, because MarkAsViewed is empty.
 */
package com.norbera.common.Manager;

public class AgendaNotificationMgr extends EPNotificationManager {

    private final String SINGLE_ITEM_TITLE = "Upcoming session";
    private final String MULTI_ITEM_TITLE = "upcoming sessions";
    private final String SESSION_ICON = "ic_notification_content_event";

    public void AgendaNotification(String name, String timeStart, String timeStop, String url) {

        String title;
        String icon;
        String agendaNotificationUrl = url;

        // Are multiple agendas filed?
        if (mNotificationCount > 1) {
            title = Integer.toString(mNotificationCount) + " " + MULTI_ITEM_TITLE;
            icon = SESSION_ICON;
            // Link to this item and the other pending items
            agendaNotificationUrl = "urn:norbera:all:agenda:id:" + name;
            // Appends up to mNotificationCount - 1 ids and skips missing or null slots. For
            // example, count 3 with ids [a, b] and name s gives urn:norbera:all:agenda:id:s|a|b.
            if(itemIdList != null) {
                for (int i = 0; i < mNotificationCount - 1; ++i) {
                    if (itemIdList.size() > i && itemIdList.get(i) != null) {
                        agendaNotificationUrl += "|" + itemIdList.get(i);
                    }
                }
            }
        }
        else {
            title = SINGLE_ITEM_TITLE;
            icon = SESSION_ICON;
            agendaNotificationUrl = url;
        }

        String NOTIFICATION_DELETED_ACTION = "id:agenda_delete";
        String NOTIFICATION_CLICK_ACTION   = "id:agenda_click";
        InboxStyleNotification(NOTIFICATION_CLICK_ACTION,
                               NOTIFICATION_DELETED_ACTION,
                               icon,
                               title,
                               "",
                               name,
                               timeStart,
                               timeStop,
                               null,
                               agendaNotificationUrl);
    }

    @Override
    public void MarkAsViewed(String id) {
        // Do nothing
    }

}
