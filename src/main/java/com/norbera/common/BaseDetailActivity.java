/*
 * Records a view of the shown item each time the activity resumes: subclasses supply a table name
 * and uid, and the viewed count is incremented only when both are non-null and non-empty.
 */
package com.norbera.common;

public abstract class BaseDetailActivity extends NorbeRaDefinesActivity
{
    public BaseDetailActivity()
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MarkViewed();
    }
    
    public void MarkViewed()
    {
        UserProfile userProfile = App.data().getUserProfile();

        if (GetTable() != null && !GetTable().equals("") && GetUid() != null && !GetUid().equals(""))
            UserProfileHelper.incrementViewed(userProfile, "privt", GetTable(), GetUid());
    }

    abstract protected String GetTable();
    abstract protected String GetUid();
}
