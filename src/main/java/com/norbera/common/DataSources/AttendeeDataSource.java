/*
 * Reuses the speaker data source for attendee listings by pointing every group at the "members"
 * table. Instances come from create, which constructs the source and then calls init, and init
 * applies the filters once the base initialisation is done.
 */
package com.norbera.common.DataSources;

import android.content.Context;

public class AttendeeDataSource extends SpeakerDataSource {
    private static final String TAG = "AttendeeDataSource";

    public static AttendeeDataSource create(Context context, String title, EPFilterDataSourceInterface mEpFilterDataSourceInterface)
    {
        AttendeeDataSource attendeeDataSource = new AttendeeDataSource(context, title, mEpFilterDataSourceInterface);
        attendeeDataSource.init();
        return attendeeDataSource;
    }

    @Override
    public void init() {
        super.init();
        applyFilters();
    }

    @Override
    public String getTableName(int group)
    {
        // The group index is ignored, so every group reads the same table.
        return "members";
    }

    protected AttendeeDataSource(Context context, String title, EPFilterDataSourceInterface mEpFilterDataSourceInterface)
    {
        super(context, title, mEpFilterDataSourceInterface);
    }
}
