/*
 * Session list narrowed to one category taken from the "type" extra. The category is added as a
 * "categoryid" selector on the data source before each resume and cleared after each pause, so the
 * filter applies only while the screen is in front. An empty category adds no selector.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.DataSources.SessionCategoryDataSource;

public class SessionCategoryListActivity extends SessionListActivity {

    private String mCategory = "";

    public SessionCategoryListActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate so mCategory is set before the base creation runs; a missing
        // extra or key leaves it empty.
        Bundle b = getIntent().getExtras();
        if ( b != null ) {
            mCategory = b.getString("type");
            if ( mCategory == null )
                mCategory = "";
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected  synchronized SessionCategoryDataSource getDataSource()
    {
        // Built lazily with the category; synchronized, so concurrent callers cannot create two
        // instances.
        if ( mDataSource == null )
            mDataSource = SessionCategoryDataSource.create(this,
                    mUrn,
                    this,
                    mCategory );
        return( (SessionCategoryDataSource) mDataSource );
    }

    @Override
    protected void onResume() {

        if ( mCategory.length() > 0 )
            getDataSource().getSelectorSet().Add("categoryid",mCategory);

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ( mCategory.length() > 0 )
            getDataSource().getSelectorSet().Clear("categoryid");
    }
}
