/*
 * Presents the member list by reusing the speaker list screen, with a "members" table, a lazily
 * created attendee data source and its own title. canDisplay gates the screen on a blocking
 * define, the user-profile define and login state. When filters are active, the action bar and its
 * click go to the parent's filter handling. Otherwise, in peer-finder mode, the action bar prompts
 * a logged-out user to log in. It also adds a single profile menu entry.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.DataSources.AttendeeDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.R;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

public class AttendeeListActivity extends SpeakerListActivity
{
    private final static String TAG = "AttendeeListActivity";

    @Override
    protected boolean canDisplay()
    {
        // Only the exact value "false" for EP_BLOCK_ATTENDEES passes the first test. For example,
        // with "true", profiles enabled "true" and the user logged out, all three tests fail and
        // the screen is blocked.
        return App.data().getDefine("EP_BLOCK_ATTENDEES").equals("false")
                || !App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")
                || App.data().getUserProfile().IsLoggedIn();
    }

    @Override
    public AttendeeDataSource getDataSource() {
        // Created on first use and reused after that. The cast below assumes nothing else has
        // stored a different data source type in mDataSource.
        if (mDataSource == null) {
            mDataSource = AttendeeDataSource.create(this, mUrn, this);
        }
        return (AttendeeDataSource) mDataSource;
    }

    @Override
    protected String getActivityTitle()
    {
        // The result is cached in mTitle. The intent's "title" extra wins, and the caption
        // override is used only when that extra is missing or empty.
        if (mTitle == null || mTitle.equals(""))
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                mTitle = extras.getString("title");
            }

            if (mTitle == null || mTitle.equals(""))
            {
                mTitle = EPUtility.CaptionOverride("EP_CAPTION_MEMBER", EPLocal.getString(60));
            }
        }

        return mTitle;
    }

    @Override
    public List<FilterItem> setupMenuFilters() {
        // Outside peer-finder mode, null means no menu filters are offered.
        if (IsPeerFinder()) {
            List<FilterItem> menuFilters = new ArrayList<>();
            menuFilters.add(new FilterItem("myprofile", EPLocal.getString(294), R.drawable.menu_profile, FilterItem.Type.MENU));
            return menuFilters;
        } else {
            return null;
        }
    }

    @Override
    public boolean isActionBarHidden() {
        // if there is an action bar (ex. "X Speakers found") show it.
        if (getDataSource().filtersActive()) {
            return false;
        }
        // The bar stays visible only in peer-finder mode for a logged-out user, where it shows the
        // login prompt text below.
        return !IsPeerFinder() || App.data().getUserProfile().IsLoggedIn();
    }
    @Override
    public String getActionBarTitleText() {
        if (getDataSource().filtersActive()) return super.getActionBarTitleText();
        return "";
    }

    @Override
    public String getActionBarCenterText() {
        if (getDataSource().filtersActive()) return "";
        return EPLocal.getString(136);
    }

    @Override
    public void onActionBarClick() {
        if (getDataSource().filtersActive()) {
            super.onActionBarClick();
        } else {
            // Outside peer-finder mode a click with no active filters does nothing. The action bar
            // is refreshed right after the login page is launched.
            if (IsPeerFinder()) {
                NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
                mActionBar.UpdateActionBar();
            }
        }
    }

    @Override
    protected boolean buildIdListOnResume() {
        // The id list is rebuilt on resume only when no saved list state is held, so a restored
        // scroll or selection state is not thrown away.
        return storeListState == null;
    }

    @Override
    public String getTableName() {
        return "members";
    }
}
