/*
 * Lists agenda ids that the user profile holds under "credit", in two groups: group 0 gets the
 * unsynced "remove" and "store" ids, and group 1 gets the synced ones. Empty groups are hidden, so
 * getGroupCount and getSection turn a visible group index into an index of mIdListList. The source
 * registers with the user profile when built and on resume, unregisters on pause, and rebuilds its
 * lists on the UI thread after each successful profile sync.
 */
package com.norbera.common.DataSources;

import android.app.Activity;
import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.UserProfile;

import java.util.ArrayList;

public class CreditDataSource extends EPFilterDataSource implements UserProfile.UserProfileHandler {

    private Activity mActivity;

    public static CreditDataSource create(Context context, String title, EPFilterDataSourceInterface mEpFilterDataSourceInterface)
    {
        CreditDataSource creditDataSource = new CreditDataSource(context, title, mEpFilterDataSourceInterface);
        creditDataSource.init();
        return creditDataSource;
    }

    protected CreditDataSource(Context context, String title, EPFilterDataSourceInterface mEpFilterDataSourceInterface)
    {
        super(context, title, mEpFilterDataSourceInterface);
        // The context must be an Activity, because sync callbacks post back through runOnUiThread;
        // any other context fails this cast.
        mActivity = (Activity) context;
        UserProfile up = App.data().getUserProfile();
        up.Register(this);
    }

    @Override
    public int getGroupCount() {
        int count = 0;
        // Counts only non-empty groups; with group 0 empty and group 1 holding 3 ids, this returns
        // 1.
        for(int i = 0; i < mIdListList.size(); ++i)
        {
            if(mIdListList.get(i).size() > 0)
            {
                ++count;
            }
        }
        return count;
    }

    @Override
    public String getTableName(int group){
        return "agenda";
    }

    @Override
    protected String getIdListQuery(){
        // Returns null because the ids come from the user profile in buildIdList, not from a
        // query.
        return null;
    }

    @Override
    protected void applyFilters(){}

    @Override
    public int getChildrenCount(int groupPosition) {
        // The visible index is mapped first, so position 0 with group 0 empty reads
        // mIdListList.get(1).
        groupPosition = getSection(groupPosition);
        return mIdListList.get(groupPosition).size();
    }

    // Maps the index among non-empty groups to the index in mIdListList
    public int getSection(int section)
    {
        // Example: group sizes [0, 3] map section 0 to 1. A section with no match, such as one
        // past the visible count, falls back to 0.
        int count = 0;
        for(int i = 0; i < mIdListList.size(); ++i)
        {
            if(mIdListList.get(i).size() > 0)
            {
                if(count == section)
                {
                    return i;
                }
                ++count;
            }
        }
        return 0;
    }

    public void clearIdList(){
        // Empties each inner list but keeps the outer ones, so the two group slots survive for
        // reuse.
        for(int i = 0; i < mIdListList.size(); ++i)
        {
            mIdListList.get(i).clear();
        }
    }

    @Override
    public void buildIdList(String setSection) {
        prepBuildIdList(setSection);
        // The two group lists are created on the first build only; later builds clear and refill
        // them in place.
        if (mIdListList.size() == 0) {
            mIdListList.add(new ArrayList<String>());
            mIdListList.add(new ArrayList<String>());
        }
        clearIdList();
        UserProfile myUP = App.data().getUserProfile();
        // Ids for "remove" are added before ids for "store", so both kinds share group 0 in that
        // order.
        myUP.GetUnSyncedIds("agenda","credit", "remove",mIdListList.get(0),false);
        myUP.GetUnSyncedIds("agenda","credit", "store",mIdListList.get(0),false);
        myUP.GetSyncedIds("agenda","credit", mIdListList.get(1),false);

        // Called only after both groups are filled, so the view sees the complete data.
        notifyDataUpdate();
    }

    @Override
    public void UserProfileUpdate(UserProfileItem item)
    {
    }

    @Override
    public void onPause()
    {
        UserProfile up = App.data().getUserProfile();
        // Unregistering before super.onPause stops sync callbacks while paused; onResume registers
        // again after the base resume.
        up.UnRegister(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        UserProfile up = App.data().getUserProfile();
        up.Register(this);
    }

    public class UPRunnable implements Runnable
    {
        @Override
        public void run()
        {
            buildIdList("");
        }
    }

    @Override
    public void UserProfileSyncSuccess()
    {
        // The rebuild is posted to the UI thread rather than run on the callback's thread.
        mActivity.runOnUiThread(new UPRunnable());
    }

    @Override
    public void UserProfileSyncFailure(int numRemaining, String remainUser)
    {
        
    }
}
