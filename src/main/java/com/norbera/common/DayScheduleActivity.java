package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norbera.common.Adapter.FilterListAdapter;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.TimeBlockData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DataSources.DayScheduleDataSource;
import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.Defines.DefinesAgendaTabBar;
import com.norbera.common.Defines.DefinesHandoutButton;
import com.norbera.common.Defines.DefinesPopoverView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.BlocksTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Table.TimeBlockTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.View.AgendaTabBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for view clicks, tab-bar and handout-button navigation, drawer
 * events, user-profile changes, remote-schedule updates and the filter data source, so each
 * callback below ends by rebuilding or reacting to the single visible day view.
 */
public class DayScheduleActivity extends NorbeRaDefinesActivity implements Animation.AnimationListener, DefinesHandoutButton.DefinesHandoutButtonHandler, View.OnClickListener, UserProfile.UserProfileHandler, IcsManager.IcsManagerHandler, AgendaTabBar.AgendaTabBarListener, AgendaTabBar.AgendaTabBarInterface, DrawerLayout.DrawerListener,
        EPFilterDataSource.EPFilterDataSourceInterface, DayScheduleDataSource.DayScheduleDataSourceInterface {

    private static final String TAG = "DayScheduleActivity";
    private static final int MAX_BUCKETS_ITEMS = 100;

    /**
     * Height of each vertical timeblock header row, the horizontal step between their bars at the
     * right edge, and the gap added per header; a day with n vertical timeblocks reserves
     * (VERT_TB_HEIGHT + VERT_TB_TOP_PAD) * n + DP(7) pixels above the hour grid.
     */
    private final int VERT_TB_HEIGHT = EPUtility.DP(50);
    private final int VERT_TB_RIGHT_PAD = EPUtility.DP(9);
    private final int VERT_TB_TOP_PAD = EPUtility.DP(4);

    /**
     * Static so the value outlives this instance and is reused when the activity is created again;
     * it is written in onPause and before a layer toggle, and GetDayView restores it through
     * ScrollToY only when it is above zero.
     */
    private static int scrollY = -1; // Scroll position of the drop down schedule
                                     // view -1 means never set

    protected DrawerLayout mDrawerLayout;
    protected TextView mFilterTitleTv;
    protected ExpandableListView mDrawerListView;
    protected FilterListAdapter mFilterListAdapter;
    protected TextView mDoneTv;
    protected TextView mBackTv;

    private DefinesPopoverView popover = null;
    private RelativeLayout containerView = null;
    private DefinesAgendaTabBar definesTabBar = null;
    private ArrayList<View> calendarViews = null;
    private ScrollView sv = null;
    /**
     * Index of the day on screen, used with the agenda table's day list and as the selected tab;
     * the back/next handler keeps it between 0 and numDays - 1.
     */
    private int curIndex = 0;
    /**
     * Number of agenda days, read once in CreateList; it is the upper bound for the "next" button.
     */
    private int numDays = 0;
    /**
     * Count of agenda sessions the user has scheduled, as returned by the user profile in
     * DetermineHourOffset; above 1000 it triggers a one-time warning dialog.
     */
    private int numItemsScheduled = 0;
    private int orientation;
    /**
     * True from onCreate until the end of the first onResume, so the first resume selects today's
     * tab and builds the view, while later resumes only refresh the current day.
     */
    private boolean bActivityJustStarted = false;
    /**
     * Divisor that turns minutes into pixels: y = minutes * hourHeight / minPerHour, in integer
     * math. For example, with hourHeight 130 px, 9:30 (570 minutes) maps to 570 * 130 / 60 = 1235
     * px before the offsets are applied.
     */
    private int minPerHour = 60;
    /**
     * CreateList bumps this to an even number so hourHeight / 2, used as the half-hour offset and
     * as the subtitle threshold, is exact.
     */
    private int hourHeight = EPUtility.DP(65);      // How many pixels one hour is
    /**
     * Read from a resource and applied as rotationY to the arrow images in CreateButton, so the
     * arrows can be mirrored for right-to-left layouts.
     */
    private int iconRotation;
    /**
     * Chooses whether timeblock buttons are positioned with a right margin instead of a left one.
     */
    private boolean rightToLeft;
    /**
     * DetermineHourOffset resets this to 8 and then only lowers it, to the earliest scheduled item
     * on the current day or the hour of the first timeblock.
     */
    private int hourOffset = 8; // Hour of the day shown at the top of the
                                // schedule day view
    private int buttonXOffset = EPUtility.DP(50);
    /**
     * Width left for schedule buttons on the current day, recomputed at the start of each
     * GetDayView build and divided into columns by the drawing methods.
     */
    private int buttonWidth = 260;
    private String title = "";
    public AlertDialog alertDialog = null;

    // Database stuff
    protected BlocksTable blocksTable = null;
    protected AgendaTable agendaTable = null;
    protected TimeBlockTable timeBlockTable = null;

    /**
     * Holds the AgendaData placeholders that GetListFromIds fills when DetermineHourOffset looks
     * up the scheduled sessions.
     */
    protected ArrayList<TableData> agendaArrayList = new ArrayList<TableData>();
    /**
     * Scheduled agenda sessions across all days; layerButtonEnabled, BuildSessionIdList and the
     * hour offset are all derived from it.
     */
    protected ArrayList<DateTimeItem> dateTimeList = new ArrayList<DateTimeItem>();
    /**
     * Personal schedule items across all days; an item's position in this list becomes its block
     * id and its button's view id, which onClick uses to find the item again.
     */
    protected ArrayList<DateTimeItem> personalDateTimeList = new ArrayList<DateTimeItem>();

    public RemoteScheduleManager icsManager = null;

    private boolean bAnimating = false;
    private boolean bShowedLogin = false;
    /**
     * When true the day view draws only timeblocks and skips session and personal buttons; the
     * layer button toggles it and onResume turns it off.
     */
    private boolean bInvertTimeblocks = false;
    /**
     * Ensures the many-sessions warning appears at most once per activity instance.
     */
    private boolean bNotifiedManySessions = false;

    /**
     * Quoted, comma-separated ids of the current day's sessions, e.g. "'s12','s40'", passed to
     * BlocksTable as a query list.
     */
    protected String curDaySessionIDs = "";
    /**
     * Icon name for blocks that hold more than one session; CreateButton compares against it to
     * size that icon differently.
     */
    protected String sListIndicator = "listindicator";

    /**
     * Set in onResume and cleared in onPause; IcsManagerUpdated only rebuilds while this is true.
     */
    protected boolean bActivityVisible = false;

    /**
     * Distinct agenda dates, handed to the tab bar through getDateArray.
     */
    private ArrayList<String> mTabDates = new ArrayList<>();

    /**
     * Prepares state needed before the views exist: an empty dialog, the remote schedule manager,
     * the header title from the intent extra (falling back to a localized string when absent or
     * empty), the current orientation, the layout direction and the icon mirroring value. It
     * always returns true.
     */
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        alertDialog = new AlertDialog.Builder(this, App.data().GetDialogTheme()).create();

        icsManager = EPUtility.getRemoteScheduleManager(this, false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
        }
        if (title == null || title.equals(""))
            title = EPLocal.getString(98);

        Configuration config = getResources().getConfiguration();
        // Stored so onConfigurationChanged can tell an orientation change apart from other
        // configuration changes.
        orientation = config.orientation;
        rightToLeft = config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        iconRotation = getResources().getInteger(R.integer.rtl_mirror_flip);

        return (true);
    }

    /**
     * The theme is set before super.onCreate because a theme must be applied before views are
     * created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.CustomIntHtmlViewActivityTheme);
        super.onCreate(savedInstanceState);
        icsManager.onCreate();
        // Makes the first onResume choose today's tab and build the initial day view.
        bActivityJustStarted = true;
    }

    protected DayScheduleDataSource mDayScheduleDataSource = null;

    /**
     * Creates and initializes the data source once, on first use, passing this activity as both of
     * its callback interfaces; later calls return the same instance. CreateList triggers the first
     * call when it builds the filter adapter.
     */
    public EPFilterDataSource getDataSource() {
        if (mDayScheduleDataSource == null) {
            mDayScheduleDataSource = new DayScheduleDataSource(this, mUrn, this, this);
            mDayScheduleDataSource.init();
        }
        return mDayScheduleDataSource;
    }

    /**
     * Saves the scroll position into the static scrollY and unregisters from the user profile, so
     * profile updates do not rebuild a view that is not showing.
     */
    @Override
    public void onPause() {
        super.onPause();
        bActivityVisible = false;
        scrollY = sv.getScrollY();
        UserProfile userProfile = App.data().getUserProfile();
        userProfile.UnRegister(this);
    }

    /**
     * Refreshes the day each time the activity returns to the front: re-registers for profile
     * updates, runs the remote schedule manager, shows the login screen once if single sign-on is
     * configured, may show a first-run overlay and popover, and rebuilds the current day.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "OnResume");

        bActivityVisible = true;

        UserProfile userProfile = App.data().getUserProfile();
        userProfile.Register(this);

        icsManager.Run();

        // The signed-in toast appears only when the ICS define is not "Disabled" and the manager
        // reports a login.
        if (!App.data().getDefine("EP_ICS_ENABLED").equals("Disabled")) {
            if (icsManager.IsLoggedIn()) {
                Toast.makeText(this, EPLocal.getString(383), Toast.LENGTH_SHORT).show();
            }
        }

        // On every resume after the first, the schedule may have changed elsewhere, so the lists
        // and hour offset are rebuilt before the view.
        if (bActivityJustStarted == false) {
            DetermineHourOffset();
            LoadDayView(curIndex);
        }

        // One-element array used as an out flag that LaunchUserProfileLogin can set; when it stays
        // false, no login screen is in the way and the overlay check below may run.
        boolean[] bstartedActivity = new boolean[1];
        bstartedActivity[0] = false;
        if ((App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) && (App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true"))) {
            if (bShowedLogin == false) {
                bShowedLogin = true;    // only want to show this the first time
                NorbeRaLaunchFactory.LaunchUserProfileLogin(this, bstartedActivity);
            }
        }

        if (bstartedActivity[0] == false) {
            UserProfile up = App.data().getUserProfile();
            ArrayList<String> userList = new ArrayList<String>();

            // The overlay is launched only when at least one session is scheduled, and
            // launchUrnFirstTimeOnly limits it to a first showing under that key.
            up.GetFieldArrayFromType("agenda", "schedule", userList);

            if (userList.size() > 0) {
                SettingsHelper.launchUrnFirstTimeOnly(this, "DayScheduleActivityInformationalOverlay", "urn:norbera:all:overlay:clear:image=ol_schedule|position=top");
            }
        }

        // The stored flag is set right after the first attempt, so the popover is shown at most on
        // one resume, and only if it exists at that point.
        if (SettingsHelper.getMainSettingBool("urn:norbera:all:schedule:hide:popover") == false) {
            if (popover != null) {
                popover.GetPopover().Show();
            }

            SettingsHelper.setMainSettingBool("urn:norbera:all:schedule:hide:popover", true);
        }

        bInvertTimeblocks = false;

        // On the first resume, curIndex becomes the day whose date equals today's conference date;
        // if several days match, the last one wins, and if none does it stays 0.
        if (bActivityJustStarted == true) {
            agendaTable = (AgendaTable) App.data().getTable("agenda");

            String todaysDate = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

            for (int i = 0; i < agendaTable.GetNumDays2(); i++) {
                if (agendaTable.GetDayDate2(i).equals(todaysDate))
                    curIndex = i;
            }
            DetermineHourOffset();
            LoadDayView(curIndex);
        }
        bActivityJustStarted = false;
    }

    /**
     * Rebuilds only when the orientation changes, because the display width drives the column
     * count, buttonWidth and bar positions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            LoadDayView(curIndex);
        }
    }

    /**
     * Builds the screen: a header with filter and layer buttons, the day tab bar and an empty
     * container for the day view, placed inside the drawer layout's content view, with the filter
     * drawer wired to DayScheduleDataSource. Always returns true.
     */
    @Override
    protected boolean CreateList(Context context) {
        boolean ret = true;

        // An odd height like 195 becomes 196, so half an hour is exactly 98 px.
        if ((hourHeight % 2) != 0)
            hourHeight++;

        RelativeLayout rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rllp);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(lllp);

        containerView = new RelativeLayout(context);
        RelativeLayout.LayoutParams crllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(crllp);

        mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
        mDefinesTitleButtonHeaderView.SetTitle(title);
        // These tags are what onClick matches to open the drawer or toggle the timeblock layer.
        mDefinesTitleButtonHeaderView.SetButtonImg("results:filter", "menuab_menu_b", DefinesTitleButtonHeaderView.BUTTON_RIGHT_2);
        mDefinesTitleButtonHeaderView.SetButtonImg("results:invertTB", "menu_layerbottom_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);

        mDefinesTitleButtonHeaderView.SetDesc(EPLocal.getString(560), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
        mDefinesTitleButtonHeaderView.SetDesc(EPLocal.getString(559), DefinesTitleButtonHeaderView.BUTTON_RIGHT_2);

        View view = mDefinesTitleButtonHeaderView.BuildView(this);
        mainLayout.addView(view);
        mDefinesTitleButtonHeaderView.SetImgColor(DefinesTitleButtonHeaderView.BUTTON_RIGHT_2, App.data().defines().BANNER_COLOR);

        agendaTable = (AgendaTable) App.data().getTable("agenda");
        // Tab labels and the day count both come from the agenda table before the tab bar is
        // built, since the tab bar reads them through getDateArray.
        mTabDates = agendaTable.GetDistinctValueList("date");
        numDays = agendaTable.GetNumDays2();

        definesTabBar = new DefinesAgendaTabBar(this, this, this);
        view = definesTabBar.BuildView(this);
        mainLayout.addView(view);

        mainLayout.addView(containerView);
        rootLayout.addView(mainLayout);

        // One empty slot per day; the list is only read in onAnimationEnd and UpdateCalendarViews.
        calendarViews = new ArrayList<View>();
        for (int i = 0; i < agendaTable.GetNumDays2(); i++)
            calendarViews.add(null);

        // The drawer layout becomes the content view; the root built above is attached to its
        // R.id.content container at the end of this method.
        setContentView(R.layout.activity_filter_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        mDrawerLayout.addDrawerListener(this);

        mFilterTitleTv = (TextView) mDrawerLayout.findViewById(R.id.filter_title);

        // Done and back share the same label; showFilterDone and showFilterBack make only one of
        // them visible at a time.
        mDoneTv = (TextView) mDrawerLayout.findViewById(R.id.filter_done);
        mDoneTv.setText(EPLocal.getString(26));
        mDoneTv.setOnClickListener(this);
        mDoneTv.setTextColor(App.data().defines().BANNER_COLOR);

        mBackTv = (TextView) mDrawerLayout.findViewById(R.id.filter_back);
        mBackTv.setText(EPLocal.getString(26));
        mBackTv.setOnClickListener(this);
        mBackTv.setTextColor(App.data().defines().BANNER_COLOR);

        TextView clearTV = (TextView) mDrawerLayout.findViewById(R.id.filter_clear);
        clearTV.setText("");

        mDrawerListView = (ExpandableListView) findViewById(R.id.drawer_list_view);
        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, final View v, int groupPosition,
                                        long id) {
                return true; // This way the expander cannot be collapsed
            }
        });
        mDrawerListView.setDivider(null);

        // First use of getDataSource, which creates the data source the adapter reads and which
        // receives child clicks.
        mFilterListAdapter = new FilterListAdapter(getDataSource());
        mDrawerListView.setAdapter(mFilterListAdapter);
        mDrawerListView.setOnChildClickListener(mFilterListAdapter);

        // Attaching the root here, after the drawer is set up, puts the schedule inside the
        // drawer's content area.
        ViewGroup vg = (ViewGroup) findViewById(R.id.content);
        vg.addView(rootLayout);

        return (ret);

    }

    /**
     * Routes every click. The drawer's clear, back and done views go to the data source by view
     * id; header buttons are matched by tag; remaining views are schedule buttons whose tag is
     * "PSCHED", an agenda URN, or a timeblock id.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.filter_clear) {
            getDataSource().onFilterClearClick();
        } else if (view.getId() == R.id.filter_back) {
            getDataSource().onFilterBackClick();
        } else if (view.getId() == R.id.filter_done) {
            getDataSource().onFilterDoneClick();
        } else if (view.getTag() != null && view.getTag().equals("results:filter")) {
            mDrawerLayout.openDrawer(Gravity.END);
            TextView filtertitle = (TextView) mDrawerLayout.findViewById(R.id.filter_title);
            filtertitle.setVisibility(View.GONE);
        } else if (view.getTag().equals("results:invertTB")) {
            bInvertTimeblocks = !bInvertTimeblocks;
            DetermineHourOffset();
            scrollY = sv.getScrollY();
            LoadDayView(curIndex);
            mDefinesTitleButtonHeaderView.SetImgSelected(DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, bInvertTimeblocks);
        } else if (view.getTag().equals("HomeButton"))
            super.onClick(view);
        else {
            String tag = (String) view.getTag();
            TimeBlockTable tbTable;
            if (tag == null)
                return;

            // Personal blocks carry the personal list position as their view id, set from the
            // block id in DrawScheduleBlock; the edit screen is limited to the conference's first
            // and last days.
            if (tag.startsWith("PSCHED")) {
                // Get personal schedule item and launch edit activity
                int idx = view.getId();
                DateTimeItem item = personalDateTimeList.get(idx);

                agendaTable = (AgendaTable) App.data().getTable("agenda");
                int numDays = agendaTable.GetNumDays2();
                NorbeRaLaunchFactory.LaunchDateTimeActivity(this, item.GetDate(), agendaTable.GetDayDate2(0), agendaTable.GetDayDate2(numDays - 1), item.GetStart(), item.GetStop(), item.GetTitle(), item.GetLocation(), item.GetNotes(), true);
                return;
            }
            // Session buttons carry a URN with one id or several ids joined by "|", which the
            // launch factory opens directly.
            if (tag.startsWith("urn:norbera:all:agenda:id:")) {
                NorbeRaLaunchFactory.LaunchURN(this, tag);
                return;
            } else
                tbTable = (TimeBlockTable) App.data().getTable("timeblock");

            if (tbTable != null) {
                TimeBlockData tbData = new TimeBlockData();

                if (tbTable.GetItemFromId(tag, tbData)) {
                    // Vertical timeblock headers carry their timeblock id as tag; clicking one
                    // opens the map at the room named in the timeblock's subtitle.
                    if (tbData.GetBlocktype().equals("vertical")) {
                        NorbeRaLaunchFactory.LaunchMapEPWebIntent(this, "urn:norbera:all:mapview:location:" + tbData.GetSubtitle(), null);
                        return;
                    }

                    String date = tbData.GetDate();
                    String start = tbData.GetStart();
                    String end = tbData.GetEnd();
                    String[] catlist = tbData.GetCategoryList();
                    agendaTable = (AgendaTable) App.data().getTable("agenda");

                    // Look for any sessions of the timeblock's categories that lie within its time range
                    AgendaSelectorSet[] ass = new AgendaSelectorSet[1];
                    ass[0] = new AgendaSelectorSet();
                    // Categories are joined with ";", so {"c1", "c2"} becomes "c1;c2"; the
                    // category condition is added only when the first entry is not null.
                    if (catlist[0] != null) {
                        String clist = "";
                        for (int i = 0; i < catlist.length; i++) {
                            if (i != 0)
                                clist += ";";
                            clist += catlist[i];
                        }
                        ass[0].Add("categoryid", clist, "");
                    }
                    ass[0].Add("parent", "", "");

                    // The table's current where-in lists are saved and cleared so they do not
                    // narrow this search, then put back afterwards only if they were non-empty.
                    agendaTable.SetOverrideSelectorSet(ass);
                    ArrayList<String> wherein = agendaTable.getWhereIn();
                    ArrayList<String> wherein2 = agendaTable.getAdditionalWhereIn();

                    agendaTable.clearWhereIn();
                    agendaTable.clearAdditionalWhereIn();
                    agendaTable.ClearWhereInQuery();

                    ArrayList<TableData> list = new ArrayList<TableData>();
                    for (int i = 0; i < 2; i++)
                        list.add(new AgendaData());

                    ArrayList<String> idlist = new ArrayList<String>();

                    // The define decides whether sessions starting together are ordered by title
                    // before session number or the reverse.
                    if (App.data().getDefine("EP_SUBSESSION_ORDERING").equals("Title")) {
                        agendaTable.SearchTimeIds(date, start, end, "start", "title", "sessnum", idlist, true);
                    } else {
                        agendaTable.SearchTimeIds(date, start, end, "start", "sessnum", "title", idlist, true);
                    }
                    agendaTable.clearOverrideSelectorSet();

                    if (wherein.size() > 0)
                        agendaTable.setWhereIn(wherein);

                    if (wherein2.size() > 0)
                        agendaTable.setAdditionalWhereIn(wherein2);

                    // Exactly one matching session opens its detail page; zero or several open the
                    // timeblock's session list for its categories and time range.
                    if (idlist.size() == 1) {
                        NorbeRaLaunchFactory.LaunchDetailActivity(this, "agenda", idlist.get(0), null);
                    } else {
                        NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(this, tbData.GetName(), date, catlist, start, end);
                    }
                }
            }
        }
    }

    /**
     * Replaces the container's content with a freshly built day view; before CreateList has run
     * there is no container and nothing happens. It also enables the layer button only for days
     * that have something to hide and refreshes the tabs.
     */
    protected void LoadDayView(int index) {

        if (containerView != null) {
            containerView.removeAllViews();
            View view = GetDayView(this, null, index);
            containerView.addView(view);

            mDefinesTitleButtonHeaderView.SetImgEnabled(DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, layerButtonEnabled(index));
            definesTabBar.GetTabBar().updateTabs();
        }
    }

    /**
     * Returns true when the given day has at least one scheduled session or personal item, checked
     * by comparing each item's date with that day's date.
     */
    private boolean layerButtonEnabled(int index) {
        boolean ret = false;

        agendaTable = (AgendaTable) App.data().getTable("agenda");
        String date = agendaTable.GetDayDate2(index);

        for (int i = 0; i < dateTimeList.size(); i++) {
            if (dateTimeList.get(i).GetDate().equals(date)) {
                ret = true;
                break;
            }
        }

        for (int i = 0; i < personalDateTimeList.size(); i++) {
            if (personalDateTimeList.get(i).GetDate().equals(date)) {
                ret = true;
                break;
            }
        }

        return (ret);
    }

    /**
     * Builds one day as a ScrollView. Pixel rows start at hourOffset, and each item's top is
     * minutes * hourHeight / minPerHour minus hourOffset * hourHeight plus half an hour, plus the
     * vertical-timeblock strip. Because hour rows center their labels, this half-hour shift lines
     * items up with the label's middle: with hourOffset 8 and hourHeight 130, 9:30 lands at 1235 -
     * 1040 + 65 = 260 px.
     */
    public View GetDayView(Context context, View convertView, int index) {

        int startY = hourOffset;    // the time of day we want this view to begin
        // The time is divided by 60 below, so it is minutes since midnight; at 10:15 with
        // hourOffset 8 and hourHeight 130, the red line sits at 2.25 * 130 + 65 = 357 px below the
        // strip.
        int time = EPUtility.TimeSinceMidnight(EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS));
        float hourSinceOffset = ((float) time / 60) - hourOffset;
        int currentHeight = (int) (hourSinceOffset * hourHeight) + (hourHeight / 2);

        timeBlockTable = (TimeBlockTable) App.data().getTable("timeblock");
        agendaTable = (AgendaTable) App.data().getTable("agenda");

        Display display = getWindowManager().getDefaultDisplay();

        Point pt = new Point();
        display.getSize(pt);
        int totalWidth = pt.x;

        // A new ScrollView is made on each build and stored in sv, so onPause and
        // onSaveInstanceState always read the one on screen; the saved scroll is applied after
        // layout through ScrollToY.
        sv = new ScrollView(context);
        if (scrollY > 0)
            ScrollToY(scrollY);

        sv.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(totalWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(llp2);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(totalWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(llp);

        // Place an initial spacer at top of layout for when there are vertical
        // timeblocks to display
        int verticalHeight = 0;
        LinearLayout layoutVert = null;
        int numVertical = GetNumVerticalTimeblocks(index);
        // For example, two vertical timeblocks reserve (50 + 4) * 2 + 7 = 115 dp above the first
        // hour row.
        if (numVertical > 0) {
            verticalHeight = ((VERT_TB_HEIGHT + VERT_TB_TOP_PAD) * numVertical) + EPUtility.DP(7);

            layoutVert = new LinearLayout(context);
            layoutVert.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams vertLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, verticalHeight);
            layoutVert.setLayoutParams(vertLLP);
            layoutVert.setBackgroundColor(Color.TRANSPARENT);
            mainLayout.addView(layoutVert);
        }

        // One gray 1 px line bitmap, totalWidth - 50 px wide, is shared by the image view of every
        // hour row.
        Bitmap bm = Bitmap.createBitmap(totalWidth - 50, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bm);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, 0, totalWidth, 1, paint);
        // One row per hour from hourOffset through 23; labels use 12-hour numbers, so 13 shows "1"
        // with "PM", and 12 stays "12" with "PM".
        for (int x = startY; x < 24; x++) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams llplp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hourHeight);
            ll.setLayoutParams(llplp);
            LinearLayout llInner = new LinearLayout(context);
            llInner.setOrientation(LinearLayout.VERTICAL);
            llInner.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llplp2 = new LinearLayout.LayoutParams(EPUtility.DP(35), LinearLayout.LayoutParams.MATCH_PARENT);
            llInner.setLayoutParams(llplp2);

            TextView amPM = new TextView(context);
            amPM.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            amPM.setPaddingRelative(5, -2, 5, 0);
            amPM.setGravity(Gravity.CENTER_HORIZONTAL);
            amPM.setTextColor(Color.GRAY);
            amPM.setBackgroundColor(Color.TRANSPARENT);
            amPM.setText(x < 12 ? "AM" : "PM");
            TextView hour = new TextView(context);
            hour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            hour.setTypeface(null, Typeface.BOLD);
            hour.setPaddingRelative(5, 0, 5, -2);
            hour.setGravity(Gravity.CENTER_HORIZONTAL);
            hour.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
            hour.setBackgroundColor(Color.TRANSPARENT);
            hour.setText(x > 12 ? x - 12 + "" : x + "");


            // the bitmap to draw the line itself
            ImageView imageView = new ImageView(context);
            imageView.setPaddingRelative(3, 0, 0, 0);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setImageBitmap(bm);
            imageView.setAlpha(100);

            // now add all of these views to the view
            llInner.addView(hour);
            llInner.addView(amPM);
            ll.addView(llInner);
            ll.addView(imageView);
            mainLayout.addView(ll);
        }

        rl.addView(mainLayout);

        // these init the grid area which will allow buttons to be safely added
        buttonWidth = totalWidth - (buttonXOffset + 10) - (numVertical * VERT_TB_RIGHT_PAD);
        buttonWidth -= (numVertical * 5);

        // Timeblocks are added first so session and personal buttons added later draw on top of
        // them.
        DrawButtonsFromTimeBlocks(context, index, "button_alt", rl);

        BuildSessionIdList(index);
        ArrayList<ArrayList<SessionBlock>> list = new ArrayList<ArrayList<SessionBlock>>();
        blocksTable = (BlocksTable) App.data().getTable("blocks");
        // BlocksTable groups the day's sessions into blocks, bounded by the column count for this
        // screen width.
        blocksTable.GetOrganizedBlocksForSessions(curDaySessionIDs, MaxScheduleItemsPerBlock(), list);

        if (!bInvertTimeblocks) {
            BuildScheduleButtons(rl, index, list);
        }

        ArrayList<ArrayList<SessionBlock>> list2 = new ArrayList<ArrayList<SessionBlock>>();
        // Personal items are always gathered; like sessions, they are only drawn when the layer is
        // not inverted.
        CreateMeetingBlocks(true, index, list2);

        if (!bInvertTimeblocks) {
            BuildScheduleButtons(rl, index, list2);
        }

        // Vertical timeblock headers go into layoutVert, which exists only when the day has
        // vertical timeblocks, and their bars go into rl.
        DrawVerticalTimeblocks(index, layoutVert, rl);

        // Draw the current time indicator when showing today
        String dateNow = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
        // The red current-time line is drawn only when this day's date equals today's conference
        // date, placed by top padding inside rl.
        if (agendaTable.GetDayDate2(index).equals(dateNow)) {

            Bitmap bmm = Bitmap.createBitmap(totalWidth, 4, Bitmap.Config.ARGB_8888);
            Canvas canvasm = new Canvas();
            canvasm.setBitmap(bmm);

            Paint paintm = new Paint();
            paintm.setColor(Color.RED);
            paintm.setStrokeWidth(10);
            canvasm.drawLine(0, 0, totalWidth, 0, paintm);

            ImageView imageViewm = new ImageView(context);
            imageViewm.setPaddingRelative(50, verticalHeight + currentHeight, 0, 0);
            imageViewm.setBackgroundColor(Color.TRANSPARENT);
            imageViewm.setImageBitmap(bmm);

            rl.addView(imageViewm);
        }

        sv.addView(rl);
        // The ScrollView's id is set to the day index.
        sv.setId(index);

        return (sv);
    }

    // Build a List of session IDs for the current day so we can do queries
    // against an actual time block
    protected void BuildSessionIdList(int i) {

        // Only sessions whose date equals the given day are included; the result is empty if none
        // match.
        curDaySessionIDs = "";
        agendaTable = (AgendaTable) App.data().getTable("agenda");
        String date = agendaTable.GetDayDate2(i);
        for (int x = 0; x < dateTimeList.size(); x++) {
            if (dateTimeList.get(x).GetDate().equals(date)) {
                if (curDaySessionIDs.length() > 0)
                    curDaySessionIDs += ",";
                curDaySessionIDs += "'" + dateTimeList.get(x).GetId() + "'";
            }
        }
    }

    // bIncludePersonal toggles whether or not to display personal schedule items
    protected void CreateMeetingBlocks(boolean bIncludePersonal, int dateIndex, ArrayList<ArrayList<SessionBlock>> list) {
        // Personal items of the day become SessionBlocks whose id is the item's position in
        // personalDateTimeList, e.g. "2". After BlocksTable organizes them into groups, each
        // organized block gets color, location and title2 copied from the source block with the
        // same id. It uses the blocksTable and agendaTable fields, so GetDayView must have
        // assigned them first.
        ArrayList<SessionBlock> personalBlocks = new ArrayList<SessionBlock>();
        String date = agendaTable.GetDayDate2(dateIndex);
        int z;

        if (bIncludePersonal) {
            for (int x = 0; x < personalDateTimeList.size(); x++) {
                DateTimeItem item = personalDateTimeList.get(x);
                if (item.GetDate().equals(date)) {
                    personalBlocks.add(new SessionBlock("" + x, item.GetDate(), item.GetTitle(), item.GetStart(), item.GetStop(), item.GetColor(),
                            item.GetLocation()));
                }
            }
        }

        blocksTable.GetOrganizedBlocksForMeetings(personalBlocks, MaxScheduleItemsPerBlock(), list);

        for (int x = 0; x < list.size(); x++) {
            for (int i = 0; i < list.get(x).size(); i++) {
                for (z = 0; z < personalBlocks.size(); z++) {
                    if (list.get(x).get(i).GetId().equals(personalBlocks.get(z).GetId())) {
                        list.get(x).get(i).SetColor(personalBlocks.get(z).GetColor());
                        list.get(x).get(i).SetLocation(personalBlocks.get(z).GetLocation());
                        list.get(x).get(i).SetTitle2(personalBlocks.get(z).GetTitle2());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws each non-vertical timeblock of the day as a light button spanning its start and end
     * times, placed in one of the timeblock's columns. With GetNumCol 3 and buttonWidth 888, each
     * column is 296 px wide, and GetColPos 1 starts at buttonXOffset + 296.
     */
    public void DrawButtonsFromTimeBlocks(Context context, int index, String styleName, RelativeLayout rl) {

        agendaTable = (AgendaTable) App.data().getTable("agenda");
        TimeBlockTable tbTable = (TimeBlockTable) App.data().getTable("timeblock");

        // Add provision for top padding for vertical timeblocks, if any exist
        // for this day
        int verticalOffset = GetNumVerticalTimeblocks(index) * (VERT_TB_HEIGHT + VERT_TB_TOP_PAD);
        if (verticalOffset > 0)
            verticalOffset += EPUtility.DP(7);

        ArrayList<String> fields = new ArrayList<String>();
        int num = tbTable.GetIdsWithDate(agendaTable.GetDayDate2(index), fields);
        for (int x = 0; x < num; x++) {
            TimeBlockData tbdata = new TimeBlockData();
            tbTable.GetItemFromId(fields.get(x), tbdata);
            if (tbdata.GetBlocktype().equals("vertical")) {
                // skip vertical types
            } else {
                // Start and end are converted to pixels with the same minute rule, then shifted
                // down by the vertical-timeblock strip.
                int startTime = verticalOffset + (EPUtility.GetTimeInMinutesFromTime(tbdata.GetStart()) * hourHeight) / minPerHour;
                int endTime = verticalOffset + (EPUtility.GetTimeInMinutesFromTime(tbdata.GetEnd()) * hourHeight) / minPerHour;

                String id = tbdata.GetId();
                // This variable holds the button color. It starts as light gray, and a track color
                // replaces it only when the timeblock has exactly one category; a parse failure
                // leaves light gray.
                int width = Color.LTGRAY;

                String colorstr = EPUtility.getTrackColor(tbdata.GetCategoryList()[0]);

                try {
                    if (tbdata.GetNumCategories() == 1)
                        width = android.graphics.Color.parseColor(colorstr);
                    else
                        width = Color.LTGRAY;
                } catch (Exception e) {
                    LogUtil.e(TAG, "Unable to parse color: " + colorstr);
                }


                String title = tbdata.GetName();
                int idx = tbdata.GetColPos();
                int numBlocks = tbdata.GetNumCol();

                // A column count of zero is skipped before it is used as a divisor.
                if (numBlocks == 0)
                    continue;

                int buttonHeight = endTime - startTime;
                int buttonWidth2 = buttonWidth / numBlocks;

                int offset = 0;
                // The same hour and half-hour shift as the session blocks, so timeblocks and
                // sessions line up.
                offset -= hourOffset * hourHeight;
                offset += (30 * hourHeight) / minPerHour; // Create initial offset of half hour
                View v = CreateButton(this, title, "", styleName, id, x, width, 15, startTime + offset, buttonHeight, buttonWidth2 - 2, true, "", false);
                FrameLayout frame = new FrameLayout(context);

                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(buttonWidth2 - 2, buttonHeight);

                // In right-to-left layouts the same distance becomes a right margin, mirroring the
                // column placement.
                if (rightToLeft)
                    rllp.rightMargin = buttonXOffset + (idx * buttonWidth2);
                else
                    rllp.leftMargin = buttonXOffset + (idx * buttonWidth2);
                rllp.topMargin = startTime + offset;

                frame.addView(v);
                rl.addView(frame, rllp);
            }
        }
    }

    /**
     * Counts the day's timeblocks whose type is "vertical". It reads the timeBlockTable and
     * agendaTable fields, so they must already be set, as GetDayView does.
     */
    protected int GetNumVerticalTimeblocks(int index) {
        ArrayList<String> fields = new ArrayList<String>();
        int x, num = 0;
        int count = 0;

        String date = agendaTable.GetDayDate2(index);
        num = timeBlockTable.GetIdsWithDate(date, fields);
        for (x = 0; x < num; x++) {
            TimeBlockData tbdata = new TimeBlockData();
            timeBlockTable.GetItemFromId(fields.get(x), tbdata);
            if (tbdata.GetBlocktype().equals("vertical")) {
                count++;
            }
        }
        return (count);
    }

    /**
     * Draws the first vertical timeblocks of the day in table order; j numbers the drawn ones 0
     * and 1 and becomes the slot that offsets each one's bars from the right edge.
     */
    protected void DrawVerticalTimeblocks(int index, ViewGroup container, ViewGroup bgContainer) {
        ArrayList<String> fields = new ArrayList<String>();
        int x, num = 0;

        String date = agendaTable.GetDayDate2(index);
        num = timeBlockTable.GetIdsWithDate(date, fields);
        int j = 0;
        // At most two vertical timeblocks are drawn
        for (x = 0; x < num && j < 2; x++) {
            TimeBlockData tbdata = new TimeBlockData();
            timeBlockTable.GetItemFromId(fields.get(x), tbdata);
            if (tbdata.GetBlocktype().equals("vertical")) {
                DrawVerticalTimeblock(j++, index, tbdata, container, bgContainer);
            }
        }
    }

    /**
     * Draws one vertical timeblock: a header row with times, name and location in container, and
     * in bgContainer a 5 px colored bar for its duration near the right edge, a thin connector
     * from the header down to the bar, a short marker at the left and a line under the header. The
     * slot index shifts the bars left by VERT_TB_RIGHT_PAD each, so at density 3 and width 1080
     * slot 0 sits at 1080 - 15 - 27 = 1038 px and slot 1 at 1011 px.
     */
    protected void DrawVerticalTimeblock(int index, int dayIndex, TimeBlockData tbData, ViewGroup container, ViewGroup bgContainer) {
        // The top offset always uses the full height of the strip, whichever slot is drawn, so the
        // bars line up with the hour grid below the strip.
        int top = (GetNumVerticalTimeblocks(dayIndex) * (VERT_TB_HEIGHT + VERT_TB_TOP_PAD)) + EPUtility.DP(7);
        int width = 0;

        // First get width and color of view
        String color = tbData.GetColor();
        int colorVal = 0;
        // A missing or unparseable color falls back to black.
        if (color != null && color.length() > 0) {

            // Color could be missing the pound sign so the parse fails, correct
            // here if necessary just in case
            if (color.charAt(0) != '#')
                color = "#" + color;

            try {
                colorVal = Color.parseColor(color);
            } catch (Exception e) {
                LogUtil.e(TAG, "Unable to parse color: " + color);
                colorVal = Color.BLACK;
            }
        } else {
            LogUtil.e(TAG, "Unable to fetch color from TimeBlockData object");
            colorVal = Color.BLACK;
        }

        // Create layout for this timeblock
        LinearLayout tbLayout = new LinearLayout(this);
        tbLayout.setOrientation(LinearLayout.VERTICAL);
        tbLayout.setGravity(Gravity.CENTER_VERTICAL);
        tbLayout.setBackgroundColor(Color.TRANSPARENT);
        tbLayout.setTag(tbData.GetId());

        LinearLayout.LayoutParams tblp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, VERT_TB_HEIGHT);
        tbLayout.setLayoutParams(tblp);
        String description = tbData.GetName() + ", from" + EPUtility.GetLocalizedTime2(tbData.GetStart()) + ", to " + EPUtility.GetLocalizedTime2(tbData.GetEnd());
        tbLayout.setContentDescription(description);
        // Create time row layout
        LinearLayout timeLayout = new LinearLayout(this);
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeLayout.setGravity(Gravity.CENTER_VERTICAL);
        timeLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams tllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, VERT_TB_HEIGHT - 1);
        timeLayout.setLayoutParams(tllp);

        // Create times section
        TextView timesTV = new TextView(this);
        timesTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timesTV.setPaddingRelative(5, 0, 5, 0);
        timesTV.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        timesTV.setLines(2);
        timesTV.setTextColor(Color.GRAY);
        timesTV.setBackgroundColor(Color.TRANSPARENT);
        String ts = EPUtility.GetLocalizedTime2(tbData.GetStart()) + "\n";
        timesTV.setText(ts + EPUtility.GetLocalizedTime2(tbData.GetEnd()));
        tllp = new LinearLayout.LayoutParams(EPUtility.DP(65), VERT_TB_HEIGHT - 1);
        timesTV.setLayoutParams(tllp);
        timeLayout.addView(timesTV);

        // Create inner layout holding name and location
        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        tllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, VERT_TB_HEIGHT - 1);
        innerLayout.setLayoutParams(tllp);

        // First set name of timeblock
        TextView nameTV = new TextView(this);
        nameTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        nameTV.setPaddingRelative(10, 5, 15, 0);
        nameTV.setEllipsize(TextUtils.TruncateAt.END);
        nameTV.setLines(1);
        nameTV.setSingleLine();
        nameTV.setTextColor(Color.BLACK);
        nameTV.setBackgroundColor(Color.TRANSPARENT);
        nameTV.setText(tbData.GetName());
        innerLayout.addView(nameTV);

        // Fetch location and set name
        TextView locTV = new TextView(this);
        locTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        locTV.setPaddingRelative(10, -5, 15, 0);
        locTV.setEllipsize(TextUtils.TruncateAt.END);
        locTV.setLines(1);
        locTV.setSingleLine();
        locTV.setBackgroundColor(Color.TRANSPARENT);
        locTV.setTextColor(Color.GRAY);

        MapsTable mt = (MapsTable) App.data().getTable("maps");
        MapsData md = new MapsData();

        // The location is shown in the banner color and the header becomes clickable only when the
        // room name is found in the maps table; onClick then opens the map for that room.
        if (mt.GetItemFromRoomname(tbData.GetSubtitle(), md)) {
            tbLayout.setOnClickListener(this);
            locTV.setTextColor(App.data().defines().BANNER_COLOR);
            tbLayout.setTag(tbData.GetId());
        }
        locTV.setText(tbData.GetSubtitle());

        innerLayout.addView(locTV);

        // Put the two columns together
        timeLayout.addView(innerLayout);
        // Set specs for overall layout
        width = getWindowManager().getDefaultDisplay().getWidth();

        // Create bottom bar
        View colorBar = new View(this);
        colorBar.setBackgroundColor(colorVal);

        if (index == 0)
            colorBar.setLayoutParams(new LinearLayout.LayoutParams(width - EPUtility.DP(5) - VERT_TB_RIGHT_PAD, 1));
        else
            colorBar.setLayoutParams(new LinearLayout.LayoutParams(width - EPUtility.DP(5) - (VERT_TB_RIGHT_PAD * 2), 1));

        tbLayout.addView(timeLayout);
        container.addView(tbLayout);

        // Create a vertical bar alongside the schedule for the timeblock's duration
        int startY = EPUtility.GetTimeInMinutesFromTime(tbData.GetStart());
        startY = (startY * hourHeight) / minPerHour;
        startY += top;
        int newStartY = startY;
        startY -= hourOffset * hourHeight;
        startY += (30 * hourHeight) / minPerHour; // Create initial offset of half hour
        int endY = EPUtility.GetTimeInMinutesFromTime(tbData.GetEnd());
        endY = (endY * hourHeight) / minPerHour;
        endY += top;
        int buttonHeight = endY - newStartY;

        // Draw color bar for start to end
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(colorVal);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(5, buttonHeight);
        rllp.leftMargin = width - EPUtility.DP(5) - (VERT_TB_RIGHT_PAD * (index + 1));
        rllp.topMargin = startY;
        bgContainer.addView(frame, rllp);

        // Draw thin connector from the timeblock header down to the start of the bar
        int btmButtonY = (VERT_TB_HEIGHT * (index + 1));

        FrameLayout frame2 = new FrameLayout(this);
        frame2.setBackgroundColor(colorVal);
        RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(1, startY - btmButtonY);
        rllp2.leftMargin = width - EPUtility.DP(5) - (VERT_TB_RIGHT_PAD * (index + 1)) + 2;
        rllp2.topMargin = btmButtonY;
        bgContainer.addView(frame2, rllp2);

        // Draw vertical start at top
        int topBarY = (VERT_TB_HEIGHT * index) + EPUtility.DP(5);
        FrameLayout frame3 = new FrameLayout(this);
        frame3.setBackgroundColor(colorVal);
        RelativeLayout.LayoutParams rllp3 = new RelativeLayout.LayoutParams(EPUtility.DP(2), btmButtonY - topBarY);
        rllp3.leftMargin = 2;
        rllp3.topMargin = topBarY;
        bgContainer.addView(frame3, rllp3);

        // Horizontal line below the timeblock header
        FrameLayout frame4 = new FrameLayout(this);
        frame4.setBackgroundColor(colorVal);
        RelativeLayout.LayoutParams rllp4 = new RelativeLayout.LayoutParams(width - EPUtility.DP(5) - (VERT_TB_RIGHT_PAD * (index + 1)), EPUtility.DP(1));
        rllp4.leftMargin = 2;
        rllp4.topMargin = btmButtonY;
        bgContainer.addView(frame4, rllp4);
    }

    /**
     * Picks the most columns a schedule block may use from the screen width in dp: 8 at 1024 or
     * more, 6 at 768 or more, 4 at 480 or more, otherwise 3. A 1080 px display at density 3 is 360
     * dp and gets 3.
     */
    public int MaxScheduleItemsPerBlock() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float dpWidth = (float) (display.getWidth() / density);

        // Number of columns for horizontal tablet is 8
        if (dpWidth >= 1024)
            return (8);
            // Number of columns for vertical tablet is 6
        else if (dpWidth >= 768)
            return (6);
            // Number of columns for vertical smaller tablet is 4
        else if (dpWidth >= 480)
            return (4);

        // Number of columns for phones is 3
        return (3);
    }

    /**
     * For each group of overlapping blocks, BlocksTable splits it to at most MAX_ITEMS columns,
     * sorts it, and packs it; the returned column count is the width divisor used when each block
     * in that group is drawn.
     */
    protected void BuildScheduleButtons(RelativeLayout rl, int index, ArrayList<ArrayList<SessionBlock>> sbList) {
        int MAX_ITEMS = MaxScheduleItemsPerBlock();
        for (int x = 0; x < sbList.size(); x++) {
            blocksTable.SplitBlocks(sbList.get(x), MAX_ITEMS);
            blocksTable.SortBlocks(sbList.get(x));
            int items = blocksTable.PackBlocks(sbList.get(x), MAX_ITEMS);
            for (int i = 0; i < sbList.get(x).size(); i++)
                DrawScheduleBlock(sbList.get(x).get(i), index, rl, items);
        }
    }

    /**
     * Draws one session or personal block. With several sessions the title reads "N" plus a
     * localized word and the location is the category id; with one session both come from the
     * agenda row; with none it is a personal item using the block's own title2 and location.
     * Session blocks span their columns, while personal items become narrow icon buttons aligned
     * from the right.
     */
    protected void DrawScheduleBlock(SessionBlock aSessionBlock, int index, RelativeLayout rl, int totalColumns) {
        String title = null;
        String location = null;
        int colorValue = 0;
        boolean bPScheduleBlock = false;
        String sessionId = "";
        String iconName = "";
        String colorStr = "";
        int buttonIndex = 0;
        int verticalOffset = GetNumVerticalTimeblocks(index);

        verticalOffset *= (VERT_TB_HEIGHT + VERT_TB_TOP_PAD);
        if (verticalOffset > 0)
            verticalOffset += EPUtility.DP(7);

        if (aSessionBlock.sessionIDs.size() > 1) {
            // Append N sessions to the title name so users have a clue
            // that there is more to this block
            title = (aSessionBlock.sessionIDs.size() + " ");
            title += EPLocal.getString(351);
            if (aSessionBlock.GetCategoryId().length() > 0)
                location = aSessionBlock.GetCategoryId();
            else
                location = "";
        } else if (aSessionBlock.sessionIDs.size() == 1) {
            String[] id_arr = aSessionBlock.sessionIDs.toArray(new String[0]);

            if (id_arr.length > 0) {
                AgendaData adata = new AgendaData();
                agendaTable.GetTableData(id_arr[0], adata);
                title = adata.GetTitle();
                location = adata.GetLocation();
            } else {
                title = "";
                location = "";
            }
        } else {
            title = aSessionBlock.GetTitle2();
            location = aSessionBlock.GetLocation();
        }

        if (title == null)
            title = "";
        if (location == null)
            location = "";

        int width = 0;
        int height = 0;

        // The block's own color wins; "#" is prefixed and a doubled "##" collapsed, so "FF8800"
        // and "#FF8800" both become "#FF8800". Without it the category's track color is used, and
        // light gray covers a missing category or a parse failure.
        if (aSessionBlock.GetColor().length() > 0) {
            String str = "#" + aSessionBlock.GetColor();
            str = str.replace("##", "#");
            try {
                colorValue = Color.parseColor(str);
            } catch (Exception e) {
                LogUtil.e(TAG, "Unable to parse color: " + aSessionBlock.GetColor());
                colorValue = Color.LTGRAY;
            }
        } else {
            if (aSessionBlock.GetCategoryId().length() > 0) {
                colorStr = EPUtility.getTrackColor(aSessionBlock.GetCategoryId());

                try {
                    colorValue = Color.parseColor(colorStr);
                } catch (Exception e) {
                    LogUtil.e(TAG, "Unable to parse color: " + colorStr);
                    colorValue = Color.LTGRAY;
                }
            } else
                colorValue = Color.LTGRAY;
        }

        int horizontalOffset = 15;

        int startY = aSessionBlock.GetStartInt();
        startY = (startY * hourHeight) / minPerHour;
        startY += verticalOffset;
        int newStartY = startY;
        startY -= (hourOffset * hourHeight);
        startY += (30 * hourHeight) / minPerHour; // Create initial offset of half hour
        int endY = aSessionBlock.GetEndInt();
        endY = (endY * hourHeight) / minPerHour;
        endY += verticalOffset;

        // With buttonWidth 888 and 4 columns, each column is (888 - 20) / 4 = 217 px; a block two
        // columns wide in column 1 is 434 px wide and starts 217 + 15 = 232 px after
        // buttonXOffset.
        width = aSessionBlock.GetColumnWidth() * ((buttonWidth - 20) / totalColumns);
        height = endY - newStartY;
        horizontalOffset = (aSessionBlock.GetColumnIndex() * ((buttonWidth - 20) / totalColumns)) + 15;

        // Blocks without sessions are personal schedule items, drawn as
        // narrow icons at the right side
        if (aSessionBlock.sessionIDs.size() == 0) {
            int maxPerBlock = MaxScheduleItemsPerBlock();
            width = (buttonWidth - 20) / maxPerBlock;
            width = width / 2;
            horizontalOffset = buttonWidth - ((aSessionBlock.GetColumnIndex() + 1) * width);
            iconName = "mini_personal";
            bPScheduleBlock = true;
        }

        if (bPScheduleBlock) {
            // The block id is the index into personalDateTimeList, used on click
            buttonIndex = Integer.parseInt(aSessionBlock.GetId());
            sessionId = "PSCHED";
        } else {
            // A block with several sessions also gets the list indicator icon; the URN lists all
            // its session ids.
            if (aSessionBlock.sessionIDs.size() >= 1) {
                if (aSessionBlock.sessionIDs.size() > 1) {
                    iconName = sListIndicator;
                }

                // Set URL to load the single item or list them all, depending
                // on list size
                sessionId = "urn:norbera:all:agenda:id:" + EPUtility.CreateSeparatedString(aSessionBlock.sessionIDs, "|", false);
            }
        }

        // Create the button and return it to the calling routine
        View button = CreateButton(this, title, location, title, sessionId, buttonIndex, colorValue, 15, startY, height, width - 2, false, iconName, bPScheduleBlock);

        FrameLayout frame = new FrameLayout(this);
        int offset = 0;
        offset -= hourOffset * hourHeight;
        offset += (30 * hourHeight) / minPerHour; // Create initial offset of half hour
        // The frame is positioned by padding rather than layout margins; newStartY + offset equals
        // the shifted start used for the button.
        frame.setPaddingRelative(buttonXOffset + horizontalOffset, newStartY + offset, 0, 0);
        frame.addView(button);
        rl.addView(frame);
    }

    /**
     * Builds a rounded, colored button as a RelativeLayout; its clickable inner layout carries id
     * as tag and index as view id, which onClick uses for routing. Layers are added back to front:
     * optional shadow, background, arrow, icon, then title and subtitle.
     */
    public View CreateButton(Context context, String title, String subtitle, String buttonText, String id, int index, int color, int size, int startY,
                             int height, int width, boolean bTimeBlock, String iconName, boolean bPScheduleBlock) {
        // Enforce a minimum button height based on the text size
        if (height < EPUtility.DP(10 + size))
            height = EPUtility.DP(10 + size);

        int btmpadding = EPUtility.DP(2);
        int cornerRadius = EPUtility.DP(8);
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new ViewGroup.LayoutParams(width, height + btmpadding));

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleLL = new LinearLayout(context);
        titleLL.setOrientation(LinearLayout.VERTICAL);
        titleLL.setGravity(Gravity.TOP | Gravity.START);
        titleLL.setPaddingRelative(0, 0, 0, 0);
        titleLL.setLayoutParams(new ViewGroup.LayoutParams(width, height - btmpadding));
        titleLL.setOnClickListener(this);
        titleLL.setTag(id);
        titleLL.setId(index);

        int[] shadowColors = new int[2];
        shadowColors[0] = color;
        shadowColors[1] = color;
        // Session and personal buttons get a dark gradient shadow under their lower half, shifted
        // down by the bottom padding.
        if (!bTimeBlock) {
            shadowColors[0] = 0x50111111;
            shadowColors[1] = 0x40000000;

            // Shadow drawn behind the lower half of the button
            GradientDrawable bgdDrawable = new GradientDrawable(GradientDrawable.Orientation.BR_TL, shadowColors);
            bgdDrawable.setAlpha(204);
            bgdDrawable.setShape(GradientDrawable.RECTANGLE);
            bgdDrawable.setCornerRadius(cornerRadius);

            FrameLayout fl = new FrameLayout(context);
            fl.setBackgroundColor(Color.TRANSPARENT);
            fl.setBackgroundDrawable(bgdDrawable);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height / 2);
            rlp.leftMargin = 0;
            rlp.topMargin = (height / 2) + btmpadding;
            rl.addView(fl, rlp);
        }

        int[] colors = new int[2];
        colors[0] = color;
        colors[1] = color;

        // Timeblock colors are ANDed with 0x40ffffff and 0x38ffffff, which keeps the RGB and
        // limits alpha, so an opaque 0xFF3366CC becomes the translucent 0x403366CC.
        if (bTimeBlock) {
            colors[0] = color & 0x40ffffff;
            colors[1] = color & 0x38ffffff;
            titleLL.setContentDescription(title + ", " + EPLocal.getString(561) + " " + title);
        }
        GradientDrawable bgd2 = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors);

        bgd2.setShape(GradientDrawable.RECTANGLE);
        bgd2.setCornerRadius(cornerRadius);
        if (!bTimeBlock)
            bgd2.setStroke(2, Color.argb(64, 0, 0, 0));

        titleLL.setBackgroundDrawable(bgd2);

        int iconPadding = EPUtility.DP(5);
        int iconWidth = EPUtility.DP(20);
        ImageView iconImageView = null;
        LinearLayout iconLL = null;
        int iconSize = 0;

        // List indicators are 25 dp with inner padding; other icons are 20 dp. The text is
        // indented by iconSize, 30 dp for non-list icons and 25 dp for list indicators.
        if (!iconName.equals("")) {
            iconSize = EPUtility.DP(30);
            iconImageView = new ImageView(context);
            int iconDim;

            if (iconName.equals(sListIndicator)) {
                iconSize = EPUtility.DP(25);
                iconImageView.setPaddingRelative(iconPadding, iconPadding, iconPadding, iconPadding);
                iconDim = iconSize;
            } else {
                iconDim = iconWidth;
            }

            // Personal schedule blocks show only the icon, centered in the button
            if (bPScheduleBlock) {
                int padX = (width - iconWidth) / 2;
                int padY = (height - iconWidth) / 2;
                iconLL = new LinearLayout(context);
                iconLL.setPadding(padX, padY, 0, 0);
                LinearLayout.LayoutParams iconLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                iconLLP.gravity = Gravity.CENTER;
                iconLL.setLayoutParams(iconLLP);
                iconLL.addView(iconImageView);
            }

            iconImageView.setLayoutParams(new LinearLayout.LayoutParams(iconDim, iconDim));
            iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconImageView.setImageBitmap(FilesUtil.getBitmap(iconName));
        }

        TextView tvSubtitle = null;
        TextView tv = null;
        boolean bIsTimeBlock = false;

        if (!bPScheduleBlock) {
            tv = new TextView(context);
            tv.setGravity(Gravity.TOP | Gravity.START);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setLines(1);
            tv.setSingleLine();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            if (bTimeBlock) {
                tv.setTextColor(Color.parseColor("#50333333"));
                bIsTimeBlock = true;
            } else {
                tv.setTextColor(Color.WHITE);
            }
            tv.setMaxWidth(width - EPUtility.DP(20));
            tv.setPaddingRelative(iconPadding + iconSize, 0, iconPadding, iconPadding);
            tv.setText(title);

            // The subtitle appears only when the button is at least half an hour tall, and uses a
            // font 5 dip smaller at exactly half an hour.
            if (!subtitle.equals("") && height >= hourHeight / 2) {
                tvSubtitle = new TextView(context);
                if (!bTimeBlock)
                    tvSubtitle.setTextColor(Color.parseColor("#7FFFFFFF"));

                if (height == hourHeight / 2)
                    tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size - 5);
                else
                    tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

                int subtitleTop = EPUtility.DP(20);
                tvSubtitle.setPaddingRelative(iconPadding, subtitleTop, iconPadding, iconPadding);
                tvSubtitle.setEllipsize(TextUtils.TruncateAt.END);
                tvSubtitle.setLines(1);
                tvSubtitle.setSingleLine();
                tvSubtitle.setText(subtitle);
                tvSubtitle.setMaxWidth(width - subtitleTop);
            }
        }

        ll.addView(titleLL);
        rl.addView(ll);

        if (!bPScheduleBlock) {
            ImageView layerIV = new ImageView(context);
            layerIV.setBackgroundColor(Color.TRANSPARENT);
            // The arrow sits near the right edge; with height 130 it is padded down (130 - 30) / 2
            // = 50 px. Timeblocks get a faded dark arrow, other buttons a white one.
            height -= 30;
            layerIV.setPadding(width - EPUtility.DP(20), height / 2, 0, 0);

            if (bIsTimeBlock) {
                layerIV.setImageBitmap(FilesUtil.getBitmap("arrow"));
                layerIV.setAlpha(64);
            } else
                layerIV.setImageBitmap(FilesUtil.getBitmap("arrow_w"));

            layerIV.setRotationY(iconRotation);
            rl.addView(layerIV);
        }

        if (iconImageView != null) {
            if (bPScheduleBlock)
                rl.addView(iconLL);
            else
                rl.addView(iconImageView);
        }

        if (!bPScheduleBlock) {
            rl.addView(tv);
            if (tvSubtitle != null)
                rl.addView(tvSubtitle);
        }

        return (rl);
    }

    /**
     * Creates a width-by-height ARGB bitmap and calls draw on its canvas with a rounded
     * top-to-bottom yellow-to-white GradientDrawable, then returns the bitmap.
     */
    public Bitmap BuildButtonBitmap(Context context, int height, int width) {
        Bitmap top = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(top);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(170);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.YELLOW, Color.WHITE});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(20);

        gradientDrawable.draw(canvas);

        return (top);
    }

    /**
     * Builds the day view for the given index; the convertView is passed through but GetDayView
     * always builds a new view.
     */
    public View getView(int index, View convertView, ViewGroup parent) {
        return (GetDayView(this, (ScrollView) convertView, index));
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * When a slide animation ends, the current day's view is reset to full width at the origin,
     * every other day view is hidden, and the current one is raised to the front.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        bAnimating = false;

        int width = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        llp2.leftMargin = 0;
        llp2.topMargin = 0;
        calendarViews.get(curIndex).setLayoutParams(llp2);

        for (int x = 0; x < calendarViews.size(); x++) {
            if (x == curIndex)
                continue;
            if (calendarViews.get(x) != null)
                calendarViews.get(x).setVisibility(View.GONE);
        }

        UpdateCalendarViews();
    }

    private void UpdateCalendarViews() {
        calendarViews.get(curIndex).bringToFront();
    }

    /**
     * Moves one day back or forward and redraws; a step past either end is undone, so curIndex 0
     * with "back" stays 0. While an animation is running the click is ignored. Always returns 0.
     */
    @Override
    public int OnHandoutButtonClick(String idx, int x, int y) {
        // Check if the view's animation has finished, if not then don't let
        // them try to juggle tabs
        if (bAnimating)
            return (0);

        if (idx.equals("back")) {
            LogUtil.i(TAG, "NEXT: curIndex = " + curIndex);
            if (--curIndex >= 0) {
                DetermineHourOffset();
                LoadDayView(curIndex);
            } else
                curIndex++;
        } else if (idx.equals("next")) {
            LogUtil.i(TAG, "BACK: curIndex = " + curIndex);
            if (++curIndex < numDays) {
                DetermineHourOffset();
                LoadDayView(curIndex);
            } else
                --curIndex;
        }

        return (0);
    }

    /**
     * Resets the first visible hour to 8, rebuilds both schedule lists from the user profile, and
     * lowers hourOffset to the earliest item on the current day and to the first timeblock's start
     * hour. The per-item calls lower it as items are added, so the lists must be cleared before
     * they run.
     */
    protected void DetermineHourOffset() {
        hourOffset = 8;

        UserProfile userProfile = App.data().getUserProfile();

        dateTimeList.clear();
        personalDateTimeList.clear();

        ArrayList<TableData> agendaQueryList = new ArrayList<TableData>();
        // The list is pre-filled with 50 empty items for GetItemArrayFromTable to fill; its return
        // value bounds the loop that follows.
        for (int x = 0; x < 50; x++)
            agendaQueryList.add(new UserProfileItem());
        int num = userProfile.GetItemArrayFromTable("pschedule", agendaQueryList);
        for (int x = 0; x < num; x++)
            ProcessUserProfileItem((UserProfileItem) agendaQueryList.get(x));

        ArrayList<String> idlist = new ArrayList<String>();
        agendaTable = (AgendaTable) App.data().getTable("agenda");

        idlist.clear();
        numItemsScheduled = userProfile.GetFieldArrayFromType("agenda", "schedule", idlist);

        // A schedule with more than 1000 sessions gets a one-time warning dialog per activity
        // instance.
        if (numItemsScheduled > 1000 && bNotifiedManySessions == false) {
            bNotifiedManySessions = true;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, App.data().GetDialogTheme());

            String msg = EPLocal.getString(350);
            String title = EPLocal.getString(354);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(msg).setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }


        agendaArrayList.ensureCapacity(numItemsScheduled);

        // Build a where_in list of these ids in the agenda table so we can
        // do a lookup and fill out the dateTimeList
        String where_in = "";
        for (int i = 0; i < numItemsScheduled; i++) {
            if (i != 0)
                where_in += ",";
            where_in += "'";
            where_in += idlist.get(i);
            where_in += "'";
            agendaArrayList.add(new AgendaData());
        }

        num = agendaTable.GetListFromIds(where_in, agendaArrayList, false);
        // Fewer sessions than ids can come back; the difference is only logged and the found
        // sessions are still processed.
        if (num != numItemsScheduled) {
            LogUtil.e(TAG, "Not all scheduled items retrieved");
        }

        for (int x = 0; x < num; x++) {
            AgendaData data = (AgendaData) agendaArrayList.get(x);

            // Only accept items that exist and whose id is still in the
            // originally fetched id list
            if (data == null || !idlist.contains(data.GetId())) {
                continue;
            }

            ProcessAgendaDataItem(data, "store");
        }

        // The day's first timeblock can pull the start earlier but never later than 8, since that
        // value is capped at 8.
        int startingHourOffset = GetStartHourFromTimeBlock(agendaTable.GetDayDate2(curIndex));
        if (hourOffset > startingHourOffset)
            hourOffset = startingHourOffset;

        LogUtil.i(TAG, "hourOffset:" + hourOffset);
    }

    /**
     * Returns the hour of the day's first timeblock start, capped at 8. "07:45:00" gives 465
     * minutes and hour 7; "09:00:00" gives 540, capped to 480, hour 8.
     */
    public int GetStartHourFromTimeBlock(String date) {
        String startOfDay = null;
        int startNotBefore = 480;
        int startTimeInMinutes = 480;
        int startTimeInHours = 0;
        TimeBlockTable tbTable = (TimeBlockTable) App.data().getTable("timeblock");
        startOfDay = tbTable.GetFirstStartTime(date);

        // No timeblocks on this day, keep 8am as default
        if (startOfDay != null && !startOfDay.equals("")) {
            startTimeInMinutes = EPUtility.GetTimeInMinutesFromTime(startOfDay);

            if (startTimeInMinutes >= startNotBefore)
                startTimeInMinutes = startNotBefore;
        }

        startTimeInHours = (int) Math.floor(startTimeInMinutes / 60);

        return (startTimeInHours);
    }

    /**
     * Applies one profile item to the lists. A "pschedule" item is added on "store" or removed on
     * "remove", and on "store" its type and its tid, converted by TimeSinceMidnight, are passed to
     * UpdateHourOffset. An "agenda" item is looked up by its idx and passed on with its operation.
     * Returns true when the hour offset changed.
     */
    protected boolean ProcessUserProfileItem(UserProfileItem data) {
        boolean ret = false;

        if (data.GetTable().equals("pschedule")) {
            // Fill out an item for the local date time list
            DateTimeItem item = new DateTimeItem(data);

            if (data.GetOper().equals("store"))
                personalDateTimeList.add(item);
            else if (data.GetOper().equals("remove")) {
                personalDateTimeList.remove(item);
            }

            if (data.GetOper().equals("store")) {
                // Use the start time of this task in terms of minutes for this
                // comparison
                int startInMinutes = EPUtility.TimeSinceMidnight(data.GetTid());
                ret = UpdateHourOffset(data.GetType(), startInMinutes);
            }
        } else if (data.GetTable().equals("agenda")) {

            agendaTable = (AgendaTable) App.data().getTable("agenda");
            AgendaData adata = new AgendaData();
            agendaTable.GetTableData(data.GetIdx(), adata);

            ret = ProcessAgendaDataItem(adata, data.GetOper());
        }

        return (ret);
    }

    /**
     * Adds a scheduled session on "store" when an equal item is not already in dateTimeList and
     * lowers the hour offset if needed, or removes it on "remove". Items without a date are only
     * logged. Returns true when the hour offset changed.
     */
    protected boolean ProcessAgendaDataItem(AgendaData aData, String oper) {
        if (aData == null)
            LogUtil.e(TAG, "NULL schedule item found");

        boolean ret = false;
        DateTimeItem item = new DateTimeItem(aData);

        if (aData.GetDate() != null) {
            if (oper.equals("store") && !dateTimeList.contains(item)) {
                dateTimeList.add(item);

                // Use the start time of this task in terms of minutes for this
                // comparison
                int startInMinutes = EPUtility.TimeSinceMidnight(aData.GetStart());
                ret = UpdateHourOffset(aData.GetDate(), startInMinutes);
            } else if (oper.equals("remove")) {
                dateTimeList.remove(item);
            }
        } else
            LogUtil.e(TAG, "Invalid schedule item found: " + aData.GetId());

        return (ret);
    }

    /**
     * Lowers hourOffset to the item's start hour when the item is on the current day and starts
     * earlier; integer division floors, so 7:50 (470 minutes) gives 7. Returns true only when it
     * changed.
     */
    protected boolean UpdateHourOffset(String date, int startInMinutes) {

        // For now we only care about if it's for the currently viewing day
        agendaTable = (AgendaTable) App.data().getTable("agenda");
        String curDate = agendaTable.GetDayDate2(curIndex);

        if (curDate.equals(date)) {
            if (hourOffset > ((startInMinutes) / 60)) {
                // Use the start time in true terms of hours so we don't get
                // empty
                // cells of screen estate
                hourOffset = (int) ((startInMinutes) / 60);
                LogUtil.i(TAG, "Changing hour offset to match earliest scheduled item: " + hourOffset + " date: " + curDate);
                return (true);
            }
        }

        return (false);
    }

    /**
     * A forced remote-schedule update rebuilds the current day only while the activity is visible;
     * otherwise the next onResume rebuilds it.
     */
    @Override
    public void IcsManagerUpdated(boolean bForceUpdate) {
        if (bForceUpdate && bActivityVisible) {
            DetermineHourOffset();
            LoadDayView(curIndex);
        }
    }

    /**
     * Shows a non-cancelable message with one button that only dismisses it.
     */
    public void AlertNoScheduleToExport(Activity activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
        adb.setMessage(EPLocal.getString(99)).setCancelable(false).setPositiveButton(EPLocal.getString(82), null);
        AlertDialog ad = adb.create();
        ad.show();
    }

    /**
     * Builds the schedule as JSON, wraps it in a URN for the "schedule" type and launches it; both
     * build steps return results through one-element arrays. Returns true only when the launch
     * succeeds, and each failing step is logged.
     */
    boolean EmailNotes() {
        String[] error = new String[1];
        EmailNotes en = new EmailNotes();
        String[] jsonarray = new String[1];
        if (en.BuildAgendaJSON(jsonarray, error)) {
            String[] substring = new String[1];
            if (en.BuildURN("schedule", EPLocal.getString(396), jsonarray[0],
                    substring, error, false)) {
                boolean launchresult = NorbeRaLaunchFactory.LaunchURN(this, substring[0]);
                if (launchresult) {
                    return true;

                } else {
                    LogUtil.e(TAG, substring[0]);
                }
            } else {
                LogUtil.e(TAG, "BuildURN failed: " + jsonarray);
            }
        } else {
            LogUtil.e(TAG, "BuildAgendaJSON failed: " + error[0]);
        }
        return false;
    }

    /**
     * Hides the keyboard and blocks focus inside the drawer while it is open; onDrawerClosed
     * restores focus.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Clears any selected secondary filter and refreshes the list, so the drawer reopens at its
     * top level.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        getDataSource().setSelectedSecondaryFilter(null);
        mFilterListAdapter.notifyDataSetChanged();
        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void closeFilterDrawer() {
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    @Override
    public void onDataUpdate() {

    }

    @Override
    public void onDataEmpty() {

    }

    /**
     * Builds the drawer's action list; the ids are what onFilterItem matches, and the
     * personal-item entry appears only when personalized schedules are enabled.
     */
    @Override
    public List<FilterItem> setupPrimaryFilters() {
        ArrayList<FilterItem> primaryFilters = new ArrayList<FilterItem>();
        String sync = EPLocal.getString(394) + " " + EPLocal.getString(108);
        primaryFilters.add(new FilterItem("epconnect", sync, R.drawable.button_login, FilterItem.Type.PRIMARY));
        primaryFilters.add(new FilterItem("sessions", EPLocal.getString(347), R.drawable.menu_schedule, FilterItem.Type.PRIMARY));
        if (App.data().defines().EP_ENABLE_PERSONALIZED_SCHEDULE)
            primaryFilters.add(new FilterItem("pschedule", EPLocal.getString(348), R.drawable.menu_addpersonal, FilterItem.Type.PRIMARY));
        primaryFilters.add(new FilterItem("export", EPLocal.getString(349), R.drawable.menu_send, FilterItem.Type.PRIMARY));

        return primaryFilters;
    }

    /**
     * No "my" or menu filters are offered, so both return null.
     */
    @Override
    public List<FilterItem> setupMyFilters() {
        return null;
    }

    @Override
    public List<FilterItem> setupMenuFilters() {
        return null;
    }

    @Override
    public void clearAllFilters() {

    }

    /**
     * Runs the action for a drawer entry. Sync opens settings when logged in, otherwise the login
     * page when online, otherwise shows a toast. The personal entry opens a new item for the
     * current day from 9:00 to 10:00, limited to the conference days. Export launches the schedule
     * email and increments two export counters whatever the result.
     */
    @Override
    public void onFilterItem(FilterItem filterItem) {
        if (filterItem.mId.equals("epconnect")) {
            if (App.data().getUserProfile().IsLoggedIn()) {
                NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:settings::");
            } else {
                if (ConnectivityUtil.isOnline()) {
                    NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "");
                } else {
                    Toast.makeText(this, Html.fromHtml(EPLocal.getString(458)), Toast.LENGTH_LONG).show();
                }
            }
        } else if (filterItem.mId.equals("sessions")) {
            NorbeRaLaunchFactory.LaunchAgendaDayActivity(this, "", null);
        } else if (filterItem.mId.equals("pschedule")) {
            agendaTable = (AgendaTable) App.data().getTable("agenda");
            int numDays = agendaTable.GetNumDays2();
            String date = agendaTable.GetDayDate2(curIndex);
            String startDate = agendaTable.GetDayDate2(0);
            String endDate = agendaTable.GetDayDate2(numDays - 1);

            NorbeRaLaunchFactory.LaunchDateTimeActivity(DayScheduleActivity.this, date, startDate, endDate, "09:00:00", "10:00:00", "", "", "", false);
        } else if (filterItem.mId.equals("export")) {
            EmailNotes();
            UserProfileHelper.increment(App.data().getUserProfile(), "export", "privt", "agenda", "ics");
            UserProfileHelper.increment(App.data().getUserProfile(), "export", "privt", "agenda", "schedule");
        }
    }

    @Override
    public void onFilterMenuClick(String mId) {

    }

    /**
     * Shows done and hides back; showFilterBack does the reverse.
     */
    @Override
    public void showFilterDone() {
        mDoneTv.setVisibility(View.VISIBLE);
        mBackTv.setVisibility(View.GONE);
    }

    @Override
    public void showFilterBack() {
        mDoneTv.setVisibility(View.GONE);
        mBackTv.setVisibility(View.VISIBLE);
    }

    /**
     * Only storing or removing a scheduled agenda session triggers a rebuild of the current day.
     */
    @Override
    public void UserProfileUpdate(UserProfileItem item) {
        if (item.GetTable().equals("agenda") && item.GetType().equals("schedule") && (item.GetOper().equals("store") || item.GetOper().equals("remove"))) {
            DetermineHourOffset();
            LoadDayView(curIndex);
        }
    }

    @Override
    public void UserProfileSyncSuccess() {

    }

    @Override
    public void UserProfileSyncFailure(int code, String msg) {

    }

    /**
     * Saves the current scroll so onRestoreInstanceState can scroll back to it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SCROLL_Y", sv.getScrollY());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int yFinal = savedInstanceState.getInt("SCROLL_Y");
        ScrollToY(yFinal);
    }

    /**
     * Scrolls after the ScrollView has been laid out, by posting to it; zero, negative values or a
     * missing view are ignored.
     */
    private void ScrollToY(final int yFinal) {
        if (yFinal > 0 && sv != null) {
            sv.post(new Runnable() {
                public void run() {
                    sv.scrollTo(0, yFinal);
                }
            });
        }
    }

    /**
     * A tap on the current tab does nothing; any other tab becomes the current day and is rebuilt.
     */
    @Override
    public void onTabClick(int currentTab) {
        if (curIndex == currentTab) {
            return;
        }
        curIndex = currentTab;
        DetermineHourOffset();
        LoadDayView(curIndex);
    }

    @Override
    public ArrayList<String> getDateArray() {
        return mTabDates;
    }

    @Override
    public int getCurrentTab() {
        return curIndex;
    }

    protected void SetScrollToTime(String time) {
    }

    /**
     * These framework hooks take no action: building after views are created succeeds, a handler
     * is reported, and the given handler is returned unchanged.
     */
    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView h) {
        return h;
    }

}
