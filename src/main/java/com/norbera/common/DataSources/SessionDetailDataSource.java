/*
 * Supplies the rows of a session detail screen as a fixed set of groups, one per Region value,
 * each holding zero or more children. initFilters loads the session record from the agenda table
 * and then fills per-region lists of speakers, organisations, subsessions and media, plus the
 * latest comment. getChildrenCount, getChildEnum and getTableData then read those lists, so what
 * they return reflects what initFilters loaded. Every group lookup goes through getRegion, where a
 * configuration define can swap the order of the media, parent and subsession groups. runICS
 * starts the remote schedule manager that initFilters creates last.
 */
package com.norbera.common.DataSources;

import android.app.Activity;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.IcsManager;
import com.norbera.common.MessageInfo;
import com.norbera.common.RemoteScheduleManager;
import com.norbera.common.SelectorSet;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPItemViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * Session detail data source is the provider of all the data needed for a session detail activity to display
 */

public class SessionDetailDataSource extends EPDetailDataSource{
    private final static String TAG = "SessionDetailDataSource";

    /**
     * Group positions map to these ordinals in declaration order; getGroupCount returns their
     * count, and getRegion may remap three of them.
     */
    public enum Region {
        AdRegion,
        BannerRegion,
        HandoutsRegion,
        TitleRegion,
        TimeLocRegion,
        SpeakerRegion,
        ExhibitorRegion,
        DescriptionRegion,
        MediaRegion,
        ParentRegion,
        SubsessionRegion,
        CommentRegion,
    }

    // Private data
    private AgendaData mAgendaData = new AgendaData();
    /**
     * Filled only when the session has a non-empty parent id; it is the single child of
     * ParentRegion.
     */
    private AgendaData mParentData = new AgendaData();
    private AgendaTable mAgendaTable = null;
    /**
     * Holds empty MediaData slots that the media table fills in place; when the session has any
     * media there is one slot more than its media count.
     */
    private ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
    private ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
    private ArrayList<TableData> orgDataList = new ArrayList<TableData>();
    private ArrayList<TableData> subSessionDataList = new ArrayList<TableData>();
    /**
     * Set in loadSubSessionData to 1, or to 2 when the session has a parent, and used as the
     * BannerRegion child count.
     */
    private int numTrackBanners = 0;
    private int numSpeakers = 0;
    private int numOrg = 0;
    private int numMedia = 0;
    private int numSubSession = 0;
    private int numComments = 0;
    private boolean bHasParent = false;
    /**
     * Most recent comment as a key/value map, read by getMessageInfo through its "val", "userid"
     * and "ts" keys; it stays empty until fetchComments finds a comment.
     */
    private Map<String, String> commentData = new HashMap<String, String>();
    /**
     * Created at the end of initFilters and null until then, so runICS does nothing before that.
     */
    private RemoteScheduleManager icsManager;
    private IcsManager.IcsManagerHandler mIcsManagerHandler;

    // Constructor
    public SessionDetailDataSource(Activity activity, String tid, IcsManager.IcsManagerHandler icsManagerHandler, String urn) {
        // The base class is bound to the "agenda" table, with tid identifying this session's row.
        super(activity.getBaseContext(), "agenda", tid, urn);
        mIcsManagerHandler = icsManagerHandler;

    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void initFilters() {
        // Tables are fetched from app data by name, and the casts expect each name to be
        // registered with that table type.
        mAgendaTable = (AgendaTable)App.data().getTable("agenda");
        SpeakerTable mSpeakerTable = (SpeakerTable)App.data().getTable("speakers");
        MediaTable mMediaTable = (MediaTable)App.data().getTable("media");
        ExhibitorTable mExhibitorTable = (ExhibitorTable)App.data().getTable("exhibitors");

        // On failure only an error is logged; mAgendaData keeps its fresh state, and the counts
        // below are still read from it. Only a successful load is cached under "agenda" plus the
        // tid.
        if (!mAgendaTable.GetTableData(mTid, mAgendaData, true)) {
            LogUtil.e(TAG, "Unable to get agenda data");
        } else {
            cacheTableData(mAgendaData, "agenda" + mTid);
        }

        // Load speaker data
        numSpeakers = mAgendaData.GetNumSpeaker();
        // The list is presized with empty SpeakerData objects that GetListFromOrderedIds fills in
        // place, and its return value replaces numSpeakers.
        for (int i = 0; i < numSpeakers; i++) {
            speakerDataList.add(new SpeakerData());
        }
        numSpeakers = mSpeakerTable.GetListFromOrderedIds(mAgendaData.GetSpeaker(), speakerDataList, true);

        // Load org data
        numOrg = mAgendaData.GetNumOrg();
        for (int i = 0; i < numOrg; i++) {
            // Each organisation id is looked up in the main exhibitor data only, and the object is
            // added to orgDataList whether or not the lookup found it.
            ExhibitorData ed = new ExhibitorData();
            mExhibitorTable.GetTableDataMainOnly(mAgendaData.GetOrg(i), ed);
            orgDataList.add(ed);
        }

        // load subsession data
        loadSubSessionData();
        // A session with media gets one extra slot: 3 media give numMedia 4 and four MediaData
        // objects. A session with none gets 0 and no slots.
        numMedia = (mAgendaData.GetNumMedia() > 0) ? mAgendaData.GetNumMedia() + 1 : mAgendaData.GetNumMedia();
        for (int i = 0; i < numMedia; i++) {
            mediaDataList.add(new MediaData());
        }

        // load media data
        mMediaTable.GetListFromOrderedIds(mAgendaData.GetMedia(), mediaDataList, false);

        // comment count
        numComments = fetchComments();

        //create icsManager object to run
        icsManager = EPUtility.getRemoteScheduleManager(mIcsManagerHandler, true);
    }

    /**
     * Builds the subsession list, the parent record and the banner count. A session without
     * subsessions leaves the list empty, so a later call runs these lookups again.
     */
    protected void loadSubSessionData() {

        // load subsession data
        //numTrackBanners will be 1 for track image/bubble/custom banner, 2 if the session has a parent
        // Skip if already loaded so children aren't added twice
        if (subSessionDataList.size() == 0) {
            // One-element array whose element is set only when a URN is present and subsession
            // filters are enabled; otherwise it goes to the table with a null element.
            SelectorSet[] selectorSet = new SelectorSet[1];

            if (mUrn != null && !mUrn.isEmpty() && App.data().getDefine("EP_APPLY_SUBSESSION_FILTERS").equals("true")) {
                selectorSet[0] = new AgendaSelectorSet();
                selectorSet[0].initWithURN(mUrn, null);
            }
            subSessionDataList.clear();

            // Presized with empty AgendaData slots that GetSubSessionList fills.
            numSubSession = mAgendaData.GetNumSubSession();
            for (int i = 0; i < numSubSession; i++) {
                subSessionDataList.add(new AgendaData());
            }

            // Order subsessions by title or by session number
            mAgendaTable.SetOverrideSelectorSet(selectorSet);
            if (App.data().getDefine("EP_SUBSESSION_ORDERING").equals("Title")) {
                numSubSession = mAgendaTable.GetSubSessionList(mAgendaData.GetId(), "title", subSessionDataList, false);
            } else {
                numSubSession = mAgendaTable.GetSubSessionList(mAgendaData.GetId(), "sessnum", subSessionDataList, false);
            }
            // Drops the unfilled slots past the returned count. With 5 slots and 3 matches,
            // indices 3 and 4 are removed.
            subSessionDataList.subList(numSubSession, subSessionDataList.size()).clear();
            // Clears the override set right after the lookup so later queries on the shared agenda
            // table don't use it.
            mAgendaTable.clearOverrideSelectorSet();

            if (numSubSession > 0) numSubSession++; // add space for a separator
            // A null or empty parent id leaves bHasParent false and mParentData unloaded.
            if (mAgendaData.GetParentId() != null && mAgendaData.GetParentId().length() > 0) {
                bHasParent = true;
                mAgendaTable.GetTableDataWithPrimaryAndCategory(mAgendaData.GetParentId(), mParentData);
            }
            numTrackBanners = (bHasParent) ? 2 : 1;
        }
    }

    /**
     * Runs only when commenting is enabled. It stores the last entry of the returned list in
     * commentData and returns the list size; otherwise it returns 0 and leaves commentData as it
     * was.
     */
    public int fetchComments() {
        if (App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true")) {
            ArrayList<Map<String, String>> comments = new ArrayList<Map<String, String>>();
            App.data().getUserProfile().GetComments(mTable, mTid, comments);
            if (comments.size() > 0) {
                commentData = comments.get(comments.size() -1);
                return comments.size();
            }
        }

        return 0;

    }

    /**
     * Text longer than 80 characters is cut to its first 80 plus " ...", so a 100-character
     * comment becomes 84 characters. A missing "val" becomes an empty string.
     */
    public MessageInfo getMessageInfo() {
        MessageInfo mi = new MessageInfo();
        String strValue = commentData.get("val");
        if (strValue != null && strValue.length() > 80) {
            strValue = strValue.substring(0,80) + " ...";
        } else if (strValue == null) {
            strValue = "";
        }
        String strName = "";
        String strFirstName = "";
        String strLastName = "";
        String strImage = "";
        UserData ud = new UserData();
        UserProfile up = App.data().getUserProfile();
        String strId = commentData.get("userid");

        // The name and image stay empty unless the comment has a user id and the profile lookup
        // for it succeeds.
        if (strId != null && up.GetUserDataFromId(strId, ud)) {
            strName = ud.GetName();
            strFirstName = ud.GetFirst();
            strLastName = ud.GetLast();
            strImage = ud.GetImage();
        }
        String strTs = commentData.get("ts");
        int nTs = 0;
        if (strTs != null) {
            // The timestamp string is parsed as an int; without a "ts" entry the time stays 0.
            nTs = Integer.valueOf(strTs);
        }
        mi.Init(strValue, strName, strFirstName, strLastName, strImage, nTs, -1, false, false, false, false);

        return mi;
    }

    // Getters
    public Region getRegion(int groupPosition) {
        // When the define is "false", three positions rotate. Group 8 (Media's ordinal) shows
        // ParentRegion, 9 shows SubsessionRegion, and 10 shows MediaRegion, which moves media
        // below the subsessions.
        if (App.data().getDefine("MEDIA_ABOVE_SUBSESSIONS").equals("false")) {
            if (groupPosition ==  Region.MediaRegion.ordinal()) {
                groupPosition = Region.ParentRegion.ordinal();
            } else {
                if (groupPosition == Region.ParentRegion.ordinal()) {
                    groupPosition = Region.SubsessionRegion.ordinal();
                } else {
                    if (groupPosition ==  Region.SubsessionRegion.ordinal()) {
                        groupPosition = Region.MediaRegion.ordinal();
                    }
                }
            }
        }
        // groupPosition must lie within 0 to 11, the range of Region ordinals.
        return Region.values()[groupPosition];
    }

    public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition) {

        switch (getRegion(groupPosition)) {
            case AdRegion:
                return EPItemViews.TYPE.DETAIL_AD;

            case BannerRegion:
                // If the session has a parent the first banner is the subsession banner otherwise the track banner
                // numTrackBanners gets set earlier in loadSubSessionData
                return (childPosition == 0 && numTrackBanners > 1) ? EPItemViews.TYPE.SESSION_BANNER_SUBSESSION : EPItemViews.TYPE.SESSION_BANNER_TRACK;

            case TitleRegion:
                return EPItemViews.TYPE.SESSION_DETAIL_TITLE;

            case TimeLocRegion:
                return EPItemViews.TYPE.SESSION_DETAIL_TIME_LOC;

            case HandoutsRegion:
                return EPItemViews.TYPE.SESSION_DETAIL_HANDOUT;

            case SpeakerRegion:
                return EPItemViews.TYPE.SPEAKER;

            case ExhibitorRegion:
                return EPItemViews.TYPE.EXHIBITOR;

            case DescriptionRegion:
                return EPItemViews.TYPE.SESSION_DETAIL_DESCRIPTION;

            case MediaRegion:
                // Each media child's view type depends on that item, found by id through the base
                // class's table and id lookup. An empty media list falls through to OTHER.
                if (mediaDataList.size() > 0) {
                    String id = mediaDataList.get(childPosition).GetId();
                    return EPItemViews.getViewEnum("media", id, (MediaData)getTableData("media", id));
                }
                break;

            case SubsessionRegion:
                return EPItemViews.TYPE.SESSION;

            case ParentRegion:
                return EPItemViews.TYPE.SESSION_PARENT;

            case CommentRegion:
                return EPItemViews.TYPE.COMMENT_NEW;
        }

        return EPItemViews.TYPE.OTHER;
    }

    @Override
    protected String getIdListQuery() {
        // Returns null because this source loads its rows directly in initFilters instead of
        // through an id-list query.
        return null;
    }

    @Override
    public int getGroupCount() {
        // Always all twelve regions; a region with nothing to show reports zero children.
        return Region.values().length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount = 0;

        switch (getRegion(groupPosition)) {

            case AdRegion:
            case TitleRegion:
            case TimeLocRegion:
            case HandoutsRegion:
                childCount = 1;
                break;

            case BannerRegion:
                // 1 normally, 2 when the session has a parent (see getChildEnum).
                childCount = numTrackBanners;
                break;

            case SpeakerRegion:
                childCount = speakerDataList.size();
                break;

            case ExhibitorRegion:
                childCount = orgDataList.size();
                break;

            case DescriptionRegion:
                // Any non-null description gives one row, an empty string included.
                if (mAgendaData.GetDesc() != null)
                    childCount = 1;
                break;

            case MediaRegion:
                childCount = mediaDataList.size();
                break;

            case SubsessionRegion:
                childCount = subSessionDataList.size();
                break;

            case ParentRegion:
                childCount = (bHasParent) ? 1 : 0;
                break;

            case CommentRegion:
                // The comment row depends only on the chat widget define, not on numComments.
                childCount = (App.data().getDefine("EP_WIDGET_CHAT").equals("true")) ? 1 : 0;
                break;


        }

        return childCount;
    }

    @Override
    public String getId(int groupPosition, int childPosition) {
        // same id for all section items
        return mTid;
    }

    @Override
    public String getTableName(int groupPosition) {
        switch (getRegion(groupPosition)) {

            case SpeakerRegion:
                return "speakers";

            case ExhibitorRegion:
                return "exhibitors";

            case MediaRegion:
                return "media";

        }

        return "agenda";
    }

    @Override
    public EPTable getTable(int groupPosition) {
        return App.data().getTable(getTableName(groupPosition));
    }

    @Override
    public TableData getTableData(int groupPosition, int childPosition) {

        // The parent child always returns mParentData whatever childPosition is. Regions not
        // listed fall back to the base class lookup.
        switch (getRegion(groupPosition)) {

            case SpeakerRegion:
                return speakerDataList.get(childPosition);

            case ExhibitorRegion:
                return orgDataList.get(childPosition);

            case MediaRegion:
                return mediaDataList.get(childPosition);

            case SubsessionRegion:
                return subSessionDataList.get(childPosition);

            case ParentRegion:
                return mParentData;

        }
        return super.getTableData(groupPosition, childPosition);
    }

    /**
     * No filtering step runs; the content is fixed once initFilters has loaded it.
     */
    @Override
    protected void applyFilters() {

    }

    public void runICS() {

        //execute the icsManager Object
        if(icsManager != null) {
            icsManager.Run();
        }

    }
}
