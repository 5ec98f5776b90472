package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;

import java.util.ArrayList;

/**
 * @brief NorbeRa Commenting Activity, a messaging activity that shows and posts comments on an item.
 */
public class EPCommentingActivity extends MessagingActivity {

    /*!
     @brief first, last name for image
     */
    protected String first = "";
    protected String last = "";

    /*
     @brief before acitivty created
     @return boolean
     */
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        // The parent is set up first, which provides the title bar. The fixed comment title then
        // replaces the one the parent set.
        super.BeforeActivityCreated(savedInstanceState);
        title = com.norbera.common.Utils.EPLocal.getString(325);
        mDefinesTitleBar.SetTitle(title);

        return true;
    }

    /*!
     @brief Gets the title of the activity.
     @return the title of the activity;
     */
    public String GetTitle()
    {
        return title;
    }

    /*!
     @brief Gets the number of messages to display
     @return Total message count
     */
    public int getMessageCount()
    {
        UserProfile	MyProfile = App.data().getUserProfile();
        // Reloads mapDataList with the comments for this item, then prefixes entries whose ts
        // appears in the spam list. Callers that ignore the count call this only to refresh
        // mapDataList.
        int totalmessages = MyProfile.GetComments(mTable, mTid, mapDataList);
        // now make sure to get all of the spam

        ArrayList<String> spamTs = new ArrayList<String>();

        if(MyProfile.FindItemsByTableTypeAndId(mTable, "spam", mTid, "idx", spamTs) > 0)
        {
            for (int i = 0; i < spamTs.size(); i++)
            {
                for (int k = 0; k < mapDataList.size(); k++)
                {
                    String ts = mapDataList.get(k).get("ts");
                    if(spamTs.get(i).equals(ts))
                    {
                        String markSpam = "MARKED AS SPAM\n" + mapDataList.get(k).get("val");
                        mapDataList.get(k).put("val", markSpam);
                    }
                }
            }
        }
        return totalmessages;
    }

    /*!
     @brief returns the msg at row
     @return the message text;
     */
    public String MessageToDisplay(int row)
    {
        return mapDataList.get(row).get(valAdapterMap.get("msg"));
    }

    /*!
     @brief Called when OK on Defines Message Bar is clicked. Build a post and lets deliver it.
     @param identifier Button Identifier
     @param contents Text contained in Message Bar at time of button click.
     */
    public void OnMessageBarButtonClick(String identifier, String contents) {
        // Empty text posts nothing.
        if (contents.length() > 0) {
            UserProfile MyProfile = App.data().getUserProfile();
            UserData me = new UserData();
            // a comment needs a named, visible profile
            if (MyProfile.GetUserDataFromId(MyProfile.GetMyId(), me)) {
                String name = me.GetName();
                String state = me.GetState();
                String errmsg = "";
                boolean err = false;
                // A name made only of spaces counts as empty.
                name = name.trim();
                if (name.equals("")) {
                    errmsg = com.norbera.common.Utils.EPLocal.getString(283);
                    err = true;
                } else if (state.equals("hide")) {
                    errmsg = com.norbera.common.Utils.EPLocal.getString(572);
                    err = true;
                }
                if (err) {
                    AlertDialog d = new AlertDialog.Builder(this,
                            App.data().GetDialogTheme()).create();
                    d.setTitle(com.norbera.common.Utils.EPLocal
                            .getString(41));
                    d.setMessage(errmsg);
                    d.setButton(DialogInterface.BUTTON_POSITIVE, com.norbera.common.Utils.EPLocal
                                    .getString(82),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    d.show();
                    return;
                }
            }

            //Add comment.
            String ts = UserProfile.GetTime();
            MyProfile.AddWithPermForUser(mMyId, "disc",
                    mTable, "comment",
                    mTid, ts, "store",
                    contents);
            MyProfile.AddComment(mMyId, mTable, mTid, ts, contents);
            //Update list.
            getMessageCount();
            UpdateList();
            // Sync runs after the list update, so the new comment shows before it is synced.
            MyProfile.Sync("disc");
        }
    }

    /*!
     @brief does something when the cellview is clicked
     */
    public void OnCellViewClick()
    {
        //Launch Target Table View.
        String	url;
        // For example, table "agenda" and id "42" give "urn:norbera:all:agenda:id:42".
        url = "urn:norbera:all:" + mTable;
        url += ":id:" + mTid;
        Intent intent = NorbeRaLaunchFactory.CreateIntent(this, url, null);
        intent.putExtra("url", url);
        intent.putExtra("userid", mTid);
        startActivityForResult(intent, 0);
    }

    /*!
     @brief get the name of the commenter at row
     @return the full name, or empty if unknown;
     */
    public String NameToDisplay(int row) {
        UserData ud = new UserData();
        UserProfile MyProfile = App.data().getUserProfile();
        // The found first and last names are kept in fields. FirstNameToDisplay and
        // LastNameToDisplay ignore their row and return these, so NameToDisplay must be called for
        // the same row first.
        if (MyProfile.GetUserDataFromId(mapDataList.get(row).get("userid"), ud)) {
            first = ud.GetFirst();
            last = ud.GetLast();

            return ud.GetFirst() + " " + ud.GetLast();
        }
        return "";
    }

    /*!
     @brief get the photo
     @param row the message row;
     @return the commenter's image, or empty if unknown;
     */
    public String PhotoToDisplay(int row)
    {
        UserData ud = new UserData();
        UserProfile MyProfile = App.data().getUserProfile();
        if(MyProfile.GetUserDataFromId(mapDataList.get(row).get("userid"),ud))
            return ud.GetImage();

        return "";
    }

    /*!
     @brief find out if you are the message
     @param row the message row;
     @return bool;
     */
    public boolean ItemIsMyMessage(int row)
    {
        // A message is "mine" when its userid column equals mMyId.
        String ts = mapDataList.get(row).get(valAdapterMap.get("userid"));

        if(mMyId.equals(ts))
            return true;
        else
            return false;
    }

    /*!
     @brief removes the message at row
     @param row the message row;
     */
    public void RemoveMessage(int row)
    {
        String userid = mapDataList.get(row).get(valAdapterMap.get("userid"));
        String ts = mapDataList.get(row).get(valAdapterMap.get("ts"));

        UserProfile MyProfile = App.data().getUserProfile();
        MyProfile.AddWithPerm("disc", mTable, "comment",
                mTid, ts, "remove",
                "");
        MyProfile.RemoveComment(userid, mTable, mTid, ts);
        // Update list
        getMessageCount();
        UpdateList();
        MyProfile.Sync("disc");
    }

    /*!
     @brief marks the message at row as spam
     @param row the message row;
     */
    public void MarkAsSpam(int row)
    {
        String userid = mapDataList.get(row).get(valAdapterMap.get("userid"));
        String ts = mapDataList.get(row).get(valAdapterMap.get("ts"));

        UserProfile MyProfile = App.data().getUserProfile();
        // A spam mark is stored with the sender's id as value. Only the adapter is notified here,
        // not the whole list.
        MyProfile.AddWithPerm("privt", mTable, "spam",
                mTid,
                ts, "store",
                userid);

        // Update list
        getMessageCount();
        GetListViewAdapter().notifyDataSetChanged();
    }

    /*!
     @brief timestamp for target of comment
     @param row the message row;
     @return the timestamp, or "-1" for a just posted own message;
     */
    public String TimeStamp(Context ctx, int row)
    {
        String ts = mapDataList.get(row).get(valAdapterMap.get("ts"));
        // Both timestamps must be numeric strings. An own message newer than the last local ts
        // returns "-1", but only when that local ts is positive and within an hour of the current
        // UTC time. For example, local ts 1000, UTC now 1600 and row ts 1200 give "-1".
        int now = Integer.valueOf(App.data().getUserProfile().GetLastLocalTs());
        if (Integer.valueOf(ts)  > now &&
                now > 0 &&
                Math.abs(EPTime.GetTimeSec(EPTime.LOC_UTC) - now) < 3600L) {
            if (ItemIsMyMessage(row))
                ts = "-1"; // special update now ts
        }
        return ts;
    }


    // UserProfileUpdateDelegate
    public void UserProfileUpdate(UserProfileItem upstruct)
    {
        // Only comment updates for this table and item refresh the list and scroll to the newest
        // comment. The parent is always notified.
        if (upstruct.GetTable().equals(this.mTable) &&
                upstruct.GetType().equals("comment") &&
                upstruct.GetTid().equals(this.mTid)) {
            getMessageCount();
            GetListViewAdapter().notifyDataSetChanged();
            mDefinesListView.ScrollToBottom();

        }
        super.UserProfileUpdate(upstruct);
    }

    /*!
     @brief First Name for commentor
     @param row the message row;
     @return the first name;
     */
    public String FirstNameToDisplay(int row) {
        return first;
    }

    /*!
     @brief Last Name for commentor
     @param row the message row;
     @return the last name;
     */
    public String LastNameToDisplay(int row) {
        return last;
    }

    /*!
     @brief profile click
     @param row the message row;
     */
    public void onProfileImageClick(int row) {
        if(ItemIsMyMessage(row))
        {
            UserProfile MyProfile = App.data().getUserProfile();
            NorbeRaLaunchFactory.LaunchUserProfileActivity(this, MyProfile.GetMyId(), "user");
            return;
        }

        // Messaging the commenter is offered only when this define is exactly "true".
        if(App.data().getDefine("EP_USERPROFILE_ENABLE_MESSAGING").equals("true"))
        {
            String url = "urn:norbera:all:messaging";
            url = url + ":id:";
            url = url + mapDataList.get(row).get(valAdapterMap.get("userid"));
            NorbeRaLaunchFactory.LaunchURN(this, url);
        }
    }

    public boolean CanDeleteMsg() {
        return true;
    }

    public boolean CanMarkAsSpam() {
        return true;
    }

    public boolean PhotoPositionLeft(int row) {
        return true;
    }

    protected boolean ShouldCreateCellView() {
        return true;
    }

    public boolean ShowActionSheet() {
        return true;
    }

    public void DefinesMessageBarKeyboardShow() {

    }

    public int MessageMaxCharacters() {
        return 500;
    } // what is the max allowed

    public boolean MessageBarSingleLine() {
        return false;
    } // multiline for comments

}
