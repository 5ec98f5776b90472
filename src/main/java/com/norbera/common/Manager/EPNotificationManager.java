/*
 * Builds and posts Android notifications through NotificationCompat for subclasses: plain,
 * inbox-style message lists, big-picture and progress notifications. Each public-facing builder
 * method starts from buildBasicNotification, adds its own style, then hands off to the private
 * notify. notify posts nothing while login or authentication is required. Otherwise it attaches
 * tap and dismiss PendingIntents and posts under the hash of the id, unless the urn is suppressed,
 * then calls the subclass's MarkAsViewed. Inbox messages pile up in shared lists and a counter
 * until ClearInboxNotifications resets them, either from the dismiss broadcast or from a urn
 * broadcast handled in onReceiveBroadcast.
 */
package com.norbera.common.Manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.norbera.common.App;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

/**
 * Subclasses supply MarkAsViewed and decide which unique ids to post under; run does nothing at
 * this level.
 */
abstract public class EPNotificationManager extends EPManager
{
    private static final String TAG = "EPNotificationManager";

    //NOTE:  Avoid generic names that can be in more than 1 child
    protected final String AGENDA_CLICK_UNIQUE_ID = "id:agenda_click";
    protected final String AGENDA_DELETE_UNIQUE_ID = "id:agenda_delete";
    protected final String MESSAGE_CLICK_UNIQUE_ID = "id:message_click";
    protected final String MESSAGE_DELETE_UNIQUE_ID = "id_message_delete";
    protected final String MANIFEST_CLICK_UNIQUE_ID = "id:manifest_click";
    protected final String MANIFEST_DELETE_UNIQUE_ID = "id:manifest_delete";

    /**
     * Holds the builder from the latest basic, inbox or big-picture call so updateNotificationText
     * can repost it; the progress methods use a local builder and leave this field untouched.
     */
    private NotificationCompat.Builder builder;

    @Override
    public void run()
    {
    }

    abstract public void MarkAsViewed(final String itemId);

    /**
     * Passes a count of 0, so the notification never carries a badge number.
     */
    protected void BasicNotification(String id, String deleteId, String iconStr, String title, String msg, String urn)
    {
        builder = buildBasicNotification(iconStr, title, msg, 0);
        notify(id, deleteId, builder, false, urn);
    }

    /**
     * Passed as the count to buildBasicNotification, which sets a badge number only from 2 up: the
     * first inbox post shows none, the second shows 2.
     */
    protected int mNotificationCount = 1;
    protected ArrayList<String> itemTitleList = new ArrayList<>();
    protected ArrayList<String> itemTextList = new ArrayList<>();
    protected ArrayList<String> itemIdList = new ArrayList<>();
    protected String lastItemTitle;
    /**
     * Stays true while every new item title equals the previous one; once false it stays false
     * until ClearInboxNotifications.
     */
    protected boolean bSingleSource = true;

    /**
     * Appends the item to three parallel lists, then rebuilds the whole notification from every
     * stored item, so each call replaces the previous post under the same id.
     */
    protected void InboxStyleNotification(String id, String deleteId, String iconStr, String title, String msg, String itemId, String itemTitle, String itemText, Bitmap bm, String urn)
    {
        boolean bAtLeastOneTitle = false;
        itemTitleList.add(itemTitle);
        itemTextList.add(itemText);
        itemIdList.add(itemId);
        int numberOfMessages = itemTitleList.size();

        // The numberOfMessages check stops the first item after a reset from flipping the flag,
        // even though lastItemTitle survives the reset; titles "A","A","B" flip it on the third
        // call.
        if(lastItemTitle != null && itemTitle != null && !itemTitle.equals(lastItemTitle) && numberOfMessages != 1)
            bSingleSource = false;
        lastItemTitle = itemTitle;

        builder = buildBasicNotification(iconStr, title, msg, mNotificationCount);

        // In single-source mode the large icon comes from the adjusted bitmap, and the title is
        // forced back to the app name, overriding any title buildBasicNotification took from the
        // text.
        if(bSingleSource)
        {
            builder.setLargeIcon(AdjustBitmap(bm));
            String appName = App.data().getDefine("EP_APP_NAME");
            builder.setContentTitle(appName);
        }

        // A lone message shows its item title, parsed as HTML, as the content text.
        if(numberOfMessages == 1)
        {
            if(itemTitleList.size() > 0)
            {
                if (itemTitleList.get(0) != null && android.text.Html.fromHtml(itemTitleList.get(0)) != null)
                    builder.setContentText(android.text.Html.fromHtml(itemTitleList.get(0)));
                else
                    LogUtil.e(TAG, "Title does not exist in list or is not string");
            }
            else
            {
                LogUtil.e(TAG, "Title does not exist in list");
            }

        }
        else
        {
            // Each non-null item becomes one line.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for(int i = 0; i < numberOfMessages; i++)
            {
                if (itemTitleList.get(i) != null && android.text.Html.fromHtml(itemTitleList.get(i)) != null)
                {
                    // In single-source mode the first two lines show title and text and later
                    // lines only the text; otherwise every line gets a black-coloured title before
                    // the text.
                    if(bSingleSource && i > 1)
                        inboxStyle.addLine(android.text.Html.fromHtml(itemTextList.get(i)));
                    else
                        inboxStyle.addLine(android.text.Html.fromHtml("<font color='#000000'>" + android.text.Html.fromHtml(itemTitleList.get(i)) + "</font> " + android.text.Html.fromHtml(itemTextList.get(i))));
                    bAtLeastOneTitle = true;
                }
                else
                    LogUtil.e(TAG, "Null item in multi InboxStyle notifications");
            }

            // When no item had a usable title nothing is posted and the counter is not advanced,
            // but the items stay in the lists.
            if(!bAtLeastOneTitle)
                return;

            builder.setStyle(inboxStyle);
        }

        notify(id, deleteId, builder, false, urn);
        // Incremented only after a post, so the next call's badge number is one higher.
        mNotificationCount++;
    }

    /**
     * Style and large icon are set only for a non-null bitmap; high priority and all defaults
     * apply either way.
     */
    protected void BigPictureStyleNotification(String id, String deleteId, String iconStr, String title, String msg, Bitmap bigbm, String urn)
    {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        builder = buildBasicNotification(iconStr, title, msg, 0);

        if(bigbm != null)
        {
            builder.setStyle(bigPictureStyle);
            builder.setLargeIcon(AdjustBitmap(bigbm));
        }

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setDefaults(Notification.DEFAULT_ALL);

        notify(id, deleteId, builder, false, urn);
    }

    protected void updateProgressStyleNotification(String id, String iconStr, int progress, String title, String msg)
    {
        // This local builder shadows the field, so updateNotificationText cannot repost progress
        // notifications.
        NotificationCompat.Builder builder = buildBasicNotification(iconStr, title, msg, 0);
        builder = updateProgressBuilder(builder, progress, title, msg);
        builder.setOngoing(true);
        builder.setSound(null);
        builder.setVibrate(null);
        // silent skips the default sound and vibration, and the null urn and deleteId mean no tap
        // or dismiss intent is attached.
        notify(id, null, builder, true, null);
    }

    protected void completeProgressStyleNotification(String id, String iconStr, String title, String msg, String urn)
    {
        NotificationCompat.Builder builder = buildBasicNotification(iconStr, title, msg, 0);
        // A zero maximum removes the bar; this call is not silent, so defaults apply.
        builder.setProgress(0,0,false);
        builder.setOngoing(true);
        notify(id, null, builder, false, urn);
    }

    private NotificationCompat.Builder updateProgressBuilder(NotificationCompat.Builder builder, int progress, String title, String msg)
    {
        // Values outside 0..100 leave the bar unset instead of clamping.
        if(progress >= 0 && progress <= 100)
            builder.setProgress(100, progress, false);
        if(title != null && !title.equals(""))
            builder.setContentTitle(title);
        if(msg != null && !msg.equals(""))
            builder.setContentText(android.text.Html.fromHtml(msg).toString());
        return builder;
    }

    /**
     * The channel id comes from getCurrentConfid and the title defaults to the app name. With a
     * non-empty msg, text becomes the title and msg the content; with a count of 2 or more the
     * content keeps its HTML spans and the badge number is set.
     */
    private NotificationCompat.Builder buildBasicNotification(String iconStr, String text, String msg, int count)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getAppContext(), App.data().getCurrentConfid());
        builder.setSmallIcon(FilesUtil.getDrawableResource(iconStr));
        String appName = App.data().getDefine("EP_APP_NAME");
        builder.setContentTitle(appName);

        if(count < 2)
        {
            builder.setContentText(android.text.Html.fromHtml(text).toString());
        }
        else
        {
            builder.setContentText(android.text.Html.fromHtml(text)).setNumber(count);
        }

        if(msg != null && !msg.equals(""))
            builder.setContentTitle(android.text.Html.fromHtml(text).toString()).setContentText(android.text.Html.fromHtml(msg).toString());

        return builder;
    }

    //TODO:  add support for EPNotificationManager singleton?
    private void notify(String id, String deleteId, NotificationCompat.Builder builder, boolean silent, String urn)
    {
        // While login or authentication is required nothing is posted and MarkAsViewed is not
        // called either.
        if(App.data().defines().userMustLogin() || App.data().defines().userMustAuthenticate())
        {
            LogUtil.i(TAG, "Notifications cannot be created until user is logged in/authenticated");
        }
        else
        {
            // A urn found in the suppression list only skips posting; MarkAsViewed below still
            // runs.
            if(!bSuppress && !suppressUrnList.contains(urn))
            {
                if(urn != null && !urn.equals(""))
                {
                    LogUtil.i(TAG, "Creating Notification: urn: " + urn);
                    final Intent intent;
                    // The manifest-update urn gets a bare action intent; any other urn opens
                    // NorbeRaMain with the event, urn and alert id as extras.
                    if(urn.equals("ativ.software.custom.intent.action.MANIFEST_UPDATE"))
                    {
                        intent = new Intent("ativ.software.custom.intent.action.MANIFEST_UPDATE");
                    }
                    else
                    {
                        final String packageName = App.data().getPackageName();
                        intent = new Intent();
                        intent.setClassName(packageName, packageName + ".NorbeRaMain");
                        // CLEAR_TOP with SINGLE_TOP reuses an existing NorbeRaMain instead of
                        // stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("event","NotificationPressed");
                        intent.putExtra("urn", urn);
                        intent.putExtra("alertId", id);
                    }

                    // The request code is the id's hash, so each id keeps its own PendingIntent,
                    // and FLAG_UPDATE_CURRENT refreshes its extras on repost.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(App.getAppContext(), id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                }
                // The dismiss intent broadcasts to this runtime class with action
                // ClearNotifications, which onReceiveBroadcast turns into ClearInboxNotifications.
                if (deleteId != null && deleteId != "")
                {
                    Intent intent = new Intent(App.getAppContext(), getClass());
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "ClearNotifications");
                    intent.putExtras(bundle);
                    final PendingIntent delIntent = PendingIntent.getBroadcast(App.getAppContext(), deleteId.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setDeleteIntent(delIntent);
                }

                if(!silent)
                    builder.setDefaults(Notification.DEFAULT_ALL);
                // Tapping removes the notification.
                builder.setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                {
                    // Posted under id.hashCode(), so reposting the same id replaces it;
                    // deleteNotification and updateNotificationText must hash the same string.
                    notificationManager.notify(id.hashCode(), builder.build());
                }
                else
                {
                    LogUtil.e(TAG, "Null NotificationManager!!!!!!!!!!!!!! This is a problem, grandma...");
                }

            }
            MarkAsViewed(id);
        }
    }

    /**
     * Cancels by the hash of uniqueId, which must be the id used when posting.
     */
    public void deleteNotification(final Context context, final String uniqueId)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null)
        {
            notificationManager.cancel(uniqueId.hashCode());
        }
        else
        {
            LogUtil.e(TAG, "Null NotificationManager!!!!!!!!!!!!!! This is a problem, grandma...");
        }
    }

    private boolean bSuppress = false;
    private ArrayList<String> suppressUrnList = new ArrayList<>();
    /**
     * Duplicates are kept and remove drops one occurrence, so adding a urn twice needs two
     * UnSuppressUrn calls.
     */
    public void SuppressUrn(final String urnType)
    {
        suppressUrnList.add(urnType);
    }
    public void UnSuppressUrn(final String urnType)
    {
        suppressUrnList.remove(urnType);
    }

    /**
     * Resets the inbox lists, counter and single-source flag. It cancels only
     * MESSAGE_CLICK_UNIQUE_ID, so inbox notifications must be posted under that id to disappear
     * here.
     */
    public void ClearInboxNotifications()
    {
        itemTitleList.clear();
        itemTextList.clear();
        itemIdList.clear();
        mNotificationCount = 1;
        bSingleSource = true;

        deleteNotification(App.getAppContext(), MESSAGE_CLICK_UNIQUE_ID);
    }

    /**
     * Pads a non-square bitmap to a centred square on a transparent canvas, then scales it to
     * EPUtility.DP(72) on each side. A 100x200 bitmap goes onto a 200x200 canvas at left 50, right
     * 150. A null bitmap comes back null.
     */
    private Bitmap AdjustBitmap(Bitmap bm)
    {
        if(bm != null)
        {
            if(bm.getHeight() != bm.getWidth())
            {
                int largerDimension = Math.max(bm.getHeight(), bm.getWidth());
                Bitmap bmNew = Bitmap.createBitmap(largerDimension, largerDimension, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmNew);
                canvas.drawColor(Color.TRANSPARENT);

                Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());

                Rect dest;
                if(bm.getWidth() < bm.getHeight())
                {
                    // column image
                    int left = (largerDimension - bm.getWidth()) / 2;
                    int right = (largerDimension + bm.getWidth()) / 2;
                    int top = 0;
                    int bottom = largerDimension;
                    dest = new Rect(left, top, right, bottom);
                }
                else
                {
                    // row image
                    int left = 0;
                    int right = largerDimension;
                    int top = (largerDimension - bm.getHeight()) / 2;
                    int bottom = (largerDimension + bm.getHeight()) / 2;
                    dest = new Rect(left, top, right, bottom);
                }

                canvas.drawBitmap(bm, src, dest, null);
                bm = bmNew;
            }

            int size = EPUtility.DP(72);

            // filter=false scales without bilinear filtering.
            bm = Bitmap.createScaledBitmap(bm, size, size, false);
        }

        return bm;
    }

    /**
     * A non-empty urn launches the factory's intent in a new task, needed when starting from a
     * non-activity context, and then clears the inbox. A null intent does nothing, not even the
     * clear. The action is checked only when the urn is empty.
     */
    @Override
    protected void onReceiveBroadcast(Context ctx, Bundle bundle)
    {
        String urn = bundle.getString("urn");
        String action = bundle.getString("action");

        if(urn != null && !urn.equals(""))
        {
            Intent intent = NorbeRaLaunchFactory.CreateIntent(ctx, urn, null);

            if (intent != null)
            {
                //Set flags to bring already opened activity to front
                //instead of starting a new one
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("resultCode", 11);
                ctx.startActivity(intent);
                ClearInboxNotifications();
            }
        }
        else if(action != null && action.equals("ClearNotifications"))
        {
            ClearInboxNotifications();
        }
    }

    /**
     * Does nothing until one of the builder methods has set the field. It changes the content text
     * and reposts under uniqueId's hash, bypassing the login check, suppression and MarkAsViewed.
     */
    protected void updateNotificationText(String uniqueId, String text)
    {
        if (builder == null) return;

        builder.setContentText(text);
        NotificationManager notificationManager = (NotificationManager) ((NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));
        if (notificationManager != null)
            notificationManager.notify(uniqueId.hashCode(), builder.build());
        else
            LogUtil.e(TAG, "Null NotificationManager!!!!!!!!!!!!!! This is a problem, grandma...");
    }
}
