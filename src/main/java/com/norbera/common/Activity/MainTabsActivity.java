package com.norbera.common.Activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.Table.LayoutTable;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsUtil;

import java.util.HashMap;

public class MainTabsActivity extends NorbeRaActivity implements View.OnClickListener {
    private static final String TAG = "MainTabsActivity";

    private TabHost mTabHost;
    private LocalActivityManager mLocalActivityManager;
    private boolean bHighDensity;
    private DefinesLayout definesLayout;
    private int lastActiveTab = 0;
    /**
     * Static and rewritten by every rebuildTabs. CheckTabsStatusRun uses it as its inclusive upper
     * bound.
     */
    public static int maxTabIndex = 0;

    private HashMap<Integer, Integer> tabIndexMap = new HashMap<Integer, Integer>();
    private HashMap<String, Integer> idTabMap = new HashMap<String, Integer>();

    // 45-day old data prompt
    public static final String FORTYFIVEDAYPROMPTPREF = "fortyfivedayprompt";
    public static final String LIFECYCLE_PREFS = "Lifecycle";

    public static final String PROMPT_RETURN_TO_SHELL = "promptreturntoshell";

    // tabs
    public static int bannerHeight;
    public int curTab = 0;
    public static int maxTabs;
    
    public static final String TAB_BROADCAST = "com.norbera.common.Activity.TAB_BROADCAST";
    public static final String TAB_IDX = "tab_index";
    public static final String TAB_ACTION = "tab_action";
    public static final int TAB_PAUSE = 0;
    public static final int TAB_RESUME = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	LogUtil.d(TAG, "••••• onCreate •••••");
    	// Passes false here and true from onNewIntent, so the launcher can distinguish a cold
    	// launch from a redelivered intent.
    	NorbeRaLaunchFactory.NotificationLaunch(MainTabsActivity.this, getIntent(), false);
        super.onCreate(savedInstanceState);
      
        bRoot = true;   // Root activity

        try {
            // savedInstanceState is null on a fresh start. The resulting exception falls back to
            // tab 0.
            curTab = savedInstanceState.getInt("Tab");
        } catch (Exception e) {
            curTab = 0;
        }

        // createTabs always returns true, so this log line never fires.
        if (createTabs(this, savedInstanceState) == false)
            LogUtil.e(TAG, "createTabs() failure");
        
        // Check for URN
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUrn = extras.getString("urn");
            if (mUrn != null && EPUtility.IsURN(mUrn)) {
                NorbeRaLaunchFactory.LaunchURN(this, mUrn);
            }
        }
        
        App.data().setMainTabsActivity(this);
        
        // If this is a stand alone event of Enterprise edition, prompt to set the event back to draft after
        // 45 days.  This is done by displaying that information at app startup time.
        
        // 1) Only project type of Event
        // 2) Only where EP_EDITION is enterprise
        if (App.data().getDefine("EP_PROJECT_TYPE").equals("Event")) {
        	
        	if (App.data().getDefine("EP_EDITION").equals("Enterprise")) {
        		// The key is prefixed with the current conf id, so the prompt is remembered per
        		// event rather than app-wide.
        		if (SettingsUtil.getSettingBool(LIFECYCLE_PREFS, App.data().getCurrentConfid() + FORTYFIVEDAYPROMPTPREF) == false) {
        			if (isFortyFiveDaysOld()) {
        				fortyFiveDayOldPrompt();
        			}
        		}
        	}
        }
        
    }
    
    @Override
    protected void onNewIntent(Intent newIntent) {
    	LogUtil.d(TAG, "New Intent Received");
    	setIntent(newIntent);
    	NorbeRaLaunchFactory.NotificationLaunch(MainTabsActivity.this, newIntent, true);
    	super.onNewIntent(newIntent);
    }
 
    @Override
    public void onClick(View v) {
    	
    	super.onClick(v);
    	
    	// Tagged views are left to the superclass handler. A null view reaches v.getId() below and
    	// the exception is only logged.
    	if (v != null) {
    		if (v.getTag() != null)
    			return;
    	}
    	
        try {
            // Tell last active tab to handle OnPause
            sendTabBroadcast(lastActiveTab, TAB_PAUSE);
            
            // Tell active tab to handle OnResume
            sendTabBroadcast((v.getId() - 1), TAB_RESUME);
        	
       		// Tab views are expected to carry id = tab position + 1. For example, id 3 selects
       		// position 2.
       		lastActiveTab = (v.getId() - 1);
        	mTabHost.setCurrentTab(v.getId() - 1);
            
            // Increment Viewed for statistics purposes
            if (v.getId() < maxTabs) {
                String layId = ((LayoutTable) App.data().getTable("layout")).GetItem(v.getId() - 1).GetId();
                UserProfileHelper.incrementViewed (App.data().getUserProfile(), "privt", "layout", layId);
            }
    	} catch (Exception e) {
    		LogUtil.d(TAG, e.getLocalizedMessage());
    	}
    }
    
    private void sendTabBroadcast(int tabId, int action) {
    	LogUtil.d(TAG, "••••• sendTabBroadcast •••••");
    	
    	Intent i = new Intent(TAB_BROADCAST);
    	i.putExtra(TAB_IDX, tabId);
    	i.putExtra(TAB_ACTION, action);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public void CheckTabsStatus() {
    	LogUtil.d(TAG, "••••• CheckTabsStatus •••••");
    	    // Tab views may only be touched on the UI thread, so callers on any thread are routed
    	    // through runOnUiThread.
    	    runOnUiThread(new Runnable() {
    	        public void run() {
    	            CheckTabsStatusRun();
    	        }
    	    });        
    }

    // Ensures correct tabs are visible for login/logged out status 
    protected void CheckTabsStatusRun() {
    	LogUtil.d(TAG, "••••• CheckTabsStatusRun •••••");
       
        boolean bRebuild = false;

        // Determine what user type, if any, this login matches
        UserProfile p = App.data().getUserProfile();
        String UserType = "";

        if (p.IsLoggedIn()) {
            UserProfileItem i = p.GetItem("user", "profile", "type");
            if (i != null)
                UserType = i.GetVal();
        }

        definesLayout.GetNumLayoutItems();
        
        // rather than iterate completely, just go up to index of max tab
        for (int i = 0; i <= maxTabIndex; i++) {
            
            String layoutID = definesLayout.GetLayoutId(i);
            
            // A tab must exist exactly when its item matches the current user type. Either a stray
            // tab or a missing tab triggers a rebuild.
            if (definesLayout.ItemMatchesUserType(i, UserType) == false) {
            	// 1. If tab currently exists but for whom it should not exist...rebuild
            	
            	if (idTabMap.get(layoutID) != null) {
            		bRebuild = true;
            	}
            } else {
            	// 2. if tab does not currently exist but for whom is should...rebuild
            	if (idTabMap.get(layoutID) == null) {
            		bRebuild = true;
            	}
            }
            
            if (bRebuild) {
            	rebuildTabs();
                break;
            }

        }    	
    }

    // Called from onCreate()
    private boolean createTabs(Context ctx, Bundle state) {
    	LogUtil.d(TAG, "••••• createTabs •••••");
    	
        DisplayMetrics metrics;
        RelativeLayout tab;
        long fromTime = System.currentTimeMillis();

        tab = new RelativeLayout(ctx, null, android.R.style.Theme_Black_NoTitleBar);
        definesLayout = new DefinesLayout();

        maxTabs = 5;
        int numLayoutItems = definesLayout.GetNumLayoutItems();

        // determine with which set of icon images we will use

        bHighDensity = (EPUtility.getDensity() > DisplayMetrics.DENSITY_MEDIUM);

        // determine if device supports more than 5 tabs - this will determine our maxTabs value

        metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // if width > 1000dp, allow up to 7 tabs (otherwise, stick with the normal 5 tab max)
        if (metrics.widthPixels > EPUtility.DP(1000.0f))
            maxTabs = 7;
        else
            maxTabs = 5;

        // if less than maxtabs number layout items, adjust maxtabs
        if (maxTabs > numLayoutItems)
            maxTabs = numLayoutItems;

        EPUtility.updateResolutionSetting();

        mTabHost = new TabHost(getContextThemeWrapper(), null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mTabHost.setLayoutParams(params);

        LinearLayout rootLayout = new LinearLayout(this);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.START);

        // banner setup

        mBannerLayout = new LinearLayout(ctx);
        mBannerLayout.setBackgroundColor(App.data().defines().BANNER_COLOR);
        mBannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        mBannerImgView = new ImageView(ctx);
        EPUtility.adjustAndSetBannerImage(this, mBannerImgView, mBannerLayout);
        // This is read after adjustAndSetBannerImage has sized the image view.
        bannerHeight = mBannerImgView.getMinimumHeight();

        mBannerLayout.addView(mBannerImgView);
        rootLayout.addView(mBannerLayout);

        LinearLayout tabBarDivider = new LinearLayout(ctx);
        tabBarDivider.setBackgroundColor(Color.DKGRAY);

        tabBarDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rootLayout.addView(tabBarDivider);

        // A single layout item gets no tab bar. Its layout is launched through the handler, so it
        // starts after onCreate returns.
        if (numLayoutItems == 1) {
            Message msg = new Message();
            singleTabHandler.sendMessage(msg);
        } else {
            FrameLayout tabFrame = new FrameLayout(this);
            tabFrame.setBackgroundColor(Color.WHITE);

            // Weight 1 lets the content fill the space left by the banner, dividers and the
            // wrap-content tab bar.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            tabFrame.setLayoutParams(params);
            // TabHost.setup() finds its content frame and widget by these framework ids. Without
            // them, setup fails.
            tabFrame.setId(android.R.id.tabcontent);
            rootLayout.addView(tabFrame);

            // divider line above the tabs
            LinearLayout tabDivider = new LinearLayout(ctx);
            tabDivider.setBackgroundColor(ContextCompat.getColor(ctx, R.color.tab_above_divider_line));
            ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tabDivider.setLayoutParams(ll);
            rootLayout.addView(tabDivider);

            TabWidget tabWidget = new TabWidget(getContextThemeWrapper());
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
            tabWidget.setLayoutParams(params);
            tabWidget.setGravity(Gravity.BOTTOM);
            tabWidget.setId(android.R.id.tabs);
            rootLayout.addView(tabWidget);

            mTabHost.addView(rootLayout);

            // The local activity manager must receive onCreate before the TabHost uses it to host
            // activity-backed tabs.
            getLocalActivityManager().dispatchCreate(state);

            mTabHost.setup(getLocalActivityManager());

            rebuildTabs();

            mTabHost.setCurrentTab(curTab);

            lastActiveTab = curTab;

            tab.addView(mTabHost);
        }
        
        
        setContentView(tab);

        LogUtil.sql(TAG, "MainTabsActivity::createTabs(" + (System.currentTimeMillis() - fromTime) + "ms)");

        return true;
    }

    public void rebuildTabs() {
    	LogUtil.d(TAG, "••••• rebuildTabs •••••");
    	tabIndexMap.clear();
        idTabMap.clear();

        // In the single-item path the host was never set up and has no widget to clear.
        if (mTabHost.getTabWidget() != null)
            mTabHost.clearAllTabs();

        int numLayoutItems = definesLayout.GetNumLayoutItems();

        if (App.data().defines().EP_APP_TESTMODE) {
            LogUtil.v(TAG, "Inserting test activity into tabs");
            // The test item is counted in numLayoutItems, so it can take a tab position.
            definesLayout.InsertTestItem();
            numLayoutItems++;
        }

        LogUtil.v(TAG, "----------- Create Tabs ------------");
        String item;

        for (int i = 0; i < maxTabs; i++) {
            item = definesLayout.GetLayoutTitle(i);
            LogUtil.v(TAG, "  tab(" + i + ") " + item);
        }

        LogUtil.v(TAG, "----------- More Tabs ------------");
        // Starts at maxTabs - 1 because that item's slot is taken by More, so it is listed with
        // the overflow items. This loop only logs.
        for (int i = maxTabs - 1; i < numLayoutItems; i++) {
            item = definesLayout.GetLayoutTitle(i);
            LogUtil.v(TAG, "  tab(" + i + ") " + item);
        }

        // Determine what user type, if any, this login matches
        UserProfile p = App.data().getUserProfile();
        String UserType = "";

        if (p.IsLoggedIn()) {
            UserProfileItem i = p.GetItem("user", "profile", "type");
            if (i != null)
                UserType = i.GetVal();
        }

        int cnt = 0;
        // This is the default when the loop runs out of items before filling every position, e.g.
        // with most items filtered out.
        maxTabIndex = numLayoutItems - 1;

        for (int i = 0; i < numLayoutItems; i++) {

            // we put up to (maxTabs - 1) up on the tab bar before the "More" item;
            // the last position maps to the "More" item when there are more layout items than tabs
            boolean bMoreSlot = (cnt == (maxTabs - 1)) && (maxTabs != numLayoutItems);

            // filter out any that do not match the user profile (the "More" item is always shown)
            if (!bMoreSlot && definesLayout.ItemMatchesUserType(i, UserType) == false) {
                continue;
            }

            String icon;
            
            if (bMoreSlot) {
            	// We use EPLocal for the "More" title.
                icon = "images/" + "tab_more_sta_" + "b" + (bHighDensity ? "@2x.png" : ".png");
                buildTab(this, mTabHost, icon, EPLocal.getString(73), "more",
                        i, true, true);
            } else {
                String layoutImg = definesLayout.GetLayoutImg(i);
                icon = "images/" + layoutImg + "_sta_" + "b" + (bHighDensity ? "@2x.png" : ".png");
                buildTab(this, mTabHost, icon, definesLayout.GetLayoutTitle(i),
                        definesLayout.GetLayoutName(i), i, false, true);
            }

            // This takes the positional value of the display order on the tab
            // and maps it to the item in the mapping table
            tabIndexMap.put(cnt, i);
                      
            // Add it into the table
            String id = definesLayout.GetLayoutId(i);
            // Keyed by layout id so CheckTabsStatusRun can tell whether an item currently has a
            // tab. The layout item at the More slot is recorded too.
            idTabMap.put(id, i);
            
            cnt++;
            // Filling maxTabs positions stops the scan, and maxTabIndex becomes the last layout
            // index examined. This bounds the loop in CheckTabsStatusRun.
            if (cnt == maxTabs) {
                // number of tabs limited to device maximum with the MoreTab at the end
                // hence process as such
                maxTabIndex = i;
                break;
            }
        }
    }

    /**
     * This handler binds to the looper of the thread creating the activity, i.e. the main thread.
     * Request code 10 identifies this launch.
     */
    private Handler singleTabHandler = new Handler() {
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		Intent in = NorbeRaLaunchFactory.CreateLayoutIntent(MainTabsActivity.this, 0);
            if (in != null) {
                in.putExtra("define", true);
                in.putExtra("root", true);
                startActivityForResult(in, 10);
            }
    	}
    };
    
    private void buildTab(Context ctx, TabHost host, String iconImgName, String tabName, String tag, int layoutIdx, boolean bMoreTab, boolean bInsertMidLine) {
    	LogUtil.d(TAG, "••••• buildTab: "+tabName+" •••••");
    	
        Intent in;

        Bitmap b;
        BitmapDrawable bDrawable;
        BitmapDrawable sDrawable;

        // Scale the icon to 30dp for both the normal and selected drawables
        if ((b = EPUtility.CreateBitmapFromAssets(iconImgName)) != null) {
            // Two separate drawables are built so the color filter on the selected one leaves the
            // normal icon untouched.
            bDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, EPUtility.DP(30.0f), EPUtility.DP(30.0f), true));
            bDrawable.setTargetDensity(EPUtility.getDensity());

            sDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, EPUtility.DP(30.0f), EPUtility.DP(30.0f), true));
            sDrawable.setTargetDensity(EPUtility.getDensity());

            // Create a new Selected drawable which is the same as previous but just colorized as the primary color
            PorterDuffColorFilter filter = new PorterDuffColorFilter(EPUtility.GetPrimaryColor(), PorterDuff.Mode.SRC_IN);
            sDrawable.setColorFilter(filter);
            
            if (bMoreTab) {
                in = new Intent(ctx, MoreActivity.class);
            } else {
                in = NorbeRaLaunchFactory.CreateLayoutIntent(MainTabsActivity.this, layoutIdx);
            }

            if (in != null) {
                in.putExtra("root", true);
                in.putExtra("tab_index", layoutIdx);
            } else {
                LogUtil.e(TAG, "Unable to create intent: " + layoutIdx);
                tabName = EPLocal.getString(275);
                bDrawable = null;
            }
      
            // using custom tabspec view
            View tabIndicator = createTabIndicator(MainTabsActivity.this, tabName, bDrawable, sDrawable, bInsertMidLine);
                    
            TabHost.TabSpec sp = host.newTabSpec(tag).setIndicator(tabIndicator).setContent(in);
            // A failing addTab is only logged, so that tab is silently absent.
            try {
                host.addTab(sp);
            } catch (Exception e) {
                LogUtil.d(TAG, "Exception: " + e.getLocalizedMessage());
            }
        } else {
            LogUtil.e(TAG, "Unable to get drawable resource for: " + iconImgName);
        }
    }
    
    private static View createTabIndicator(Context ctx, String label, Drawable dr, Drawable ds, boolean light) {

        StateListDrawable td = new StateListDrawable();
        // A negated attribute matches "not selected". The state arrays are shared by the drawable
        // and the text colors, so both switch together.
        final int [] state = {-android.R.attr.state_selected};
        final int [] sstate = {android.R.attr.state_selected};
        
        // set drawable for normal state
        td.addState(state, dr);
        
        // set drawable for selected state
        td.addState(sstate, ds);
        
        // create an array of states
        final int [][] myStates = {state, sstate};

        // Set the text colors for both the unselected and selected states
        // The selected color is the primary color of the app
        final int [] cols = {
        		ContextCompat.getColor(ctx, R.color.tab_unselected_icontext_color),
        		EPUtility.GetPrimaryColor()
        };
            
        final ColorStateList csl = new ColorStateList(myStates, cols);
           
        View tabIndicator;

        if (light)
            tabIndicator = LayoutInflater.from(ctx).inflate(R.layout.tabs_bg_light, null);
        else
            tabIndicator = LayoutInflater.from(ctx).inflate(R.layout.tabs_bg_dark, null);
        
        final ImageView iv = (ImageView) tabIndicator.findViewById(R.id.tabsIcon);
          
        // Set the selector
        iv.setImageDrawable(td);
                    
        final TextView tv = (TextView) tabIndicator.findViewById(R.id.tabsText);
        tv.setText(label);
        tv.setTextColor(csl);

        return tabIndicator;
    }

    public void setTab(int idx) {
        if (mTabHost != null)
        	mTabHost.setCurrentTab(idx);
    }

    // Called from onActivityResult()
    protected void switchToTab(int result) {
    	LogUtil.d(TAG, "••••• switchToTab: "+result+" •••••");
    	Intent intent;

        // Positions before the More slot are on the bar. Later positions open an http URL in the
        // browser, or else launch the item's layout.
        if (result < (maxTabs - 1)) {
            setTab(result);
        } else {
            String url = definesLayout.GetLayoutURL(tabIndexMap.get(result));

            if (EPUtility.IsHTTP(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                intent = NorbeRaLaunchFactory.CreateLayoutIntent(MainTabsActivity.this, tabIndexMap.get(result));
                if (intent != null) {
                    LogUtil.v(TAG, "onOptionsItemSelected");

                    url = definesLayout.GetLayoutURL(tabIndexMap.get(result));
                    if (url.length() > 0)
                        intent.putExtra("url", url);
                    startActivityForResult(intent, 0);
                }
            }
        }
    	
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
    	
    	LogUtil.d(TAG, "••••• anActivityResult: "+aRequestCode+" •••••");

        // The restart code is tested first, so it wins even if its value falls in the tab range.
        if (aResultCode == EP_RESULT_RESTART) {
            restartApp(true);
        } else if (aResultCode >= EP_MENU_BUTTON) {
            // switch to different tab
            switchToTab(aResultCode - EP_MENU_BUTTON);
        } else
            super.onActivityResult(aRequestCode, aResultCode, aData);
    }

    /**
     * In addition (but not instead of) calling the parent's
     * onResume, dispatch onResume() to all embedded
     * activities.
     */
    @Override protected void onResume() {
    	LogUtil.d(TAG, "••••• onResume •••••");
    	super.onResume();
        // Embedded tab activities only receive lifecycle calls through the manager, after the
        // host's own.
        getLocalActivityManager().dispatchResume();
    }

    /**
     * In addition (but not instead of) calling the
     * parent's onPause, dispatch onPause() to all embedded
     * activities.
     */
    @Override protected void onPause() {
    	super.onPause();
        // Passing isFinishing() lets embedded activities finish along with the host.
        getLocalActivityManager().dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the root activity, so its destruction tears down the shared app data.
        App.data().exit();
        System.runFinalization();
    }
    
    /**
     * Created on first use, whichever of onCreate or onResume asks first.
     */
    private synchronized LocalActivityManager getLocalActivityManager() {
        // lazy initialize
        if (mLocalActivityManager == null)
            mLocalActivityManager = new LocalActivityManager(MainTabsActivity.this, false);

        return mLocalActivityManager;
    }

    private ContextThemeWrapper getContextThemeWrapper() {
    	// set theme to be no title features
        return new ContextThemeWrapper(this, android.R.style.Theme_NoTitleBar);
    }
    
    /**
     * Forward configuration changes to the current embedded Activity.
     * If it can handle them without restarting, it will do so.
     * @param newConfig The new device configuration.
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This reads the field directly, so it relies on createTabs having created the manager.
        Activity r = mLocalActivityManager.getActivity(mTabHost.getCurrentTabTag());
        if (r != null) {
            r.onConfigurationChanged(newConfig);
        }
    }
    
  
    
    /****** LIFECYCLE ROUTINES ********************************************************************************************/
    
    // Determines whether the event's stop date was over 45 days ago 
    private boolean isFortyFiveDaysOld() {
    	String eventStopDate = App.data().getDefine("EP_STOP_DATE");

    	// A time of midnight is appended so the stop date is measured from the start of that day.
    	eventStopDate = eventStopDate + " 00:00:00";
    	
    	long stopTime = EPUtility.GetTimeMs(eventStopDate);
    	long currTime = System.currentTimeMillis();

    	// 86400000 ms is one day. Integer division drops partial days, so 45.9 days gives 45. A
    	// stop date in the future gives a negative count and returns false.
    	long numDays = ((currTime-stopTime) / 86400000);
    	
    	LogUtil.d(TAG, "Days since end of event: " + numDays);
    	
    	if (numDays >= 45) {
    		return true;
    	}
    	
		return false;
    }

    private void fortyFiveDayOldPrompt() {
    	
    	LogUtil.d(TAG, "Presenting 45 day dialog...");
     	new AlertDialog.Builder(this, App.data().GetDialogTheme())
     	.setTitle(EPLocal.getString(590))
        .setMessage(EPLocal.getString(591))
        .setPositiveButton(EPLocal.getString(588), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                
                // Don't display again for this event
            	SettingsUtil.setSettingBool(LIFECYCLE_PREFS, App.data().getCurrentConfid() + FORTYFIVEDAYPROMPTPREF, true);
            	
            	NorbeRaLaunchFactory.LaunchURN(MainTabsActivity.this, "urn:norbera:all:event:parent:");   			

            }
        })
        .setNegativeButton(EPLocal.getString(589), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                
                // Don't display again for this event
            	SettingsUtil.setSettingBool(LIFECYCLE_PREFS, App.data().getCurrentConfid() + FORTYFIVEDAYPROMPTPREF, true);

            }
        })
        .setCancelable(false)
        .create().show();
    	
    }  
}
