/*
 * Shows the favorites list by reusing the history list screen with a favorites data source, no
 * menu or primary filters, and a header button that emails the saved notes. The title is read
 * lazily from the launching intent and cached in mTitle. A tap on the view tagged "email" builds
 * JSON of all notes, wraps it in a URN and launches it. Every other tap goes to the parent's
 * handler.
 */
package com.norbera.common.Activity;

import android.content.Intent;
import android.view.View;

import com.norbera.common.App;
import com.norbera.common.DataSources.FavoriteDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.EmailNotes;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Table.EPTable;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.util.List;

public class FavoriteListActivity extends HistoryListActivity {

    @Override
    protected String getActivityTitle()
    {
        // Unlike the parent, this reads the "title" extra straight from the intent and falls back
        // to the fixed text "Favorites" rather than a localized string.
        if(mTitle == null || mTitle.equals("")) {
            Intent intent = getIntent();
            mTitle = intent.getStringExtra("title");
        }
        if(mTitle == null || mTitle.equals(""))
            mTitle = "Favorites";
        return mTitle;
    }

    @Override
    protected FavoriteDataSource getDataSource() {
        // The data source is created once and reused, so the cast below holds for the object made
        // here.
        if(mDataSource == null)
            mDataSource = FavoriteDataSource.create(this, mUrn, this);
        return (FavoriteDataSource)mDataSource;
    }

    @Override
    protected void updateFilterButton() {
        closeFilterDrawer();
        // lock the drawer closed
        mDrawerLayout.setDrawerLockMode(1);
        // The filter button becomes an "email" button, and that tag is what onClick checks for.
        mTitleButtonHeaderView.SetButtonTxt("email", EPLocal.getString(35), DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, false);
    }

    /**
     * Three steps must each succeed: BuildAllJSON fills json[0], BuildURN turns it into urn[0],
     * and LaunchURN opens it. The one-element arrays act as out parameters, and error[0] carries
     * the failure text that gets logged. Only a successful launch bumps the export counter and
     * returns true.
     */
    boolean EmailNotes() {
        EmailNotes notes = new EmailNotes();
        String[] json = new String[1];
        String[] error = new String[1];
        if (notes.BuildAllJSON(json, error)) {
            String[] urn = new String[1];
            if (notes.BuildURN("favorites", App.data().getDefine("EP_EMAIL_REPORT_TITLE"), json[0], urn, error, false)) {
                if (NorbeRaLaunchFactory.LaunchURN(this, urn[0])) {
                    UserProfileHelper.increment(App.data().getUserProfile(), "export", "privt", "all", "favorites");
                    return true;
                }
                else
                    LogUtil.e("FavoritesListActivity", urn[0]);
            }else
                LogUtil.e("FavoritesListActivity", "BuildURN failed: " + error[0]);
        }else
            LogUtil.e("FavoritesListActivity", "BuildAllJSON failed: " + error[0]);
        return false;
    }

    @Override
    public void onClick(View view)
    {
        Object tag = view.getTag();
        // Only the "email" tag is handled here; forwarding everything else keeps the parent's
        // click behaviour.
        if(tag.equals("email"))
            EmailNotes();
        else
            super.onClick(view);
    }


    private void sendEmail()
    {
        String urnString = "urn:norbera:all:emailnotes::";
        Intent intent = NorbeRaLaunchFactory.CreateIntent(this, urnString, null);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean isActionBarHidden() {
        return true;
    }

    /**
     * Both filter lists are null, which matches the filter drawer being locked closed above.
     */
    @Override
    public List<FilterItem> setupMenuFilters() { return null; }

    @Override
    public List<FilterItem> setupPrimaryFilters() { return null; }

    @Override
    protected EPTable getTable() {
        return null;
    }

    @Override
    protected String getTableName() {
        return null;
    }
}
