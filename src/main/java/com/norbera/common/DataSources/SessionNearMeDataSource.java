/*
 * Lists sessions that overlap a given day and time window and are held at locations near a given
 * location. create stores the day, location, start and stop, then runs initFilters and
 * applyFilters. setupPreFilters collects the overlapping agenda rows, asks the maps table for
 * nearby locations, and keeps the ids of sessions at those places other than the given location
 * itself. The resulting id list drives the inherited where-in filter and getId.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.MapsTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionNearMeDataSource extends SessionTabDataSource {
    
    /**
     * Set by init(day, loc, start, stop) and read by setupPreFilters.
     */
    private String mDay = "";
    private String mLoc = "";
    private String mStart = "";
    private String mStop = "";
    
    private ArrayList<TableData> mAgendaDataList = new ArrayList<TableData>();

    protected SessionNearMeDataSource(Context context, String textFilter, EPFilterDataSourceInterface filterListener) {
        super(context, textFilter, filterListener);
    }

    public static SessionNearMeDataSource create(Context context, String textFilter, EPFilterDataSourceInterface filterListener, String day, String loc, String start, String stop) {
        SessionNearMeDataSource dataSource = new SessionNearMeDataSource(context, textFilter, filterListener);
        dataSource.init(day, loc, start, stop);
        return dataSource;
    }

    protected String getActivityTitle() {
        return EPLocal.getString(135);
    }

    protected void init(String day, String loc, String start, String stop) {
        mDay = day;
        mLoc = loc;
        mStart = start;
        mStop = stop;
        initFilters();
        applyFilters();
    }

    @Override
    protected void setupPreFilters() {
        bUseWhereIn = true;
        mWhereInList.clear();
        getTable(0).clearWhereIn();

        mPrefilterMap = new HashMap<String, String>();

        //Prefilter buttons are hidden
        mPreFilterHidden = true;

        getTable(0).clearOverrideSelectorSet();
        bUseOverrideSelectorSet = true;
        mOverrideSelectorSet[0] = new AgendaSelectorSet();
        getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);

        AgendaTable at = ((AgendaTable) App.data().getTable("agenda"));
        // Clears the parent selector so the concurrent-time search also covers subsessions.
        at.clearSelector("parent");
        int count = at.SearchConcurrentTimeCount(mDay, mStart, mStop);

        // Presizes the list with empty AgendaData objects that SearchConcurrentTime fills in
        // place.
        for (int i = 0; i < count; i++) {
            mAgendaDataList.add(new AgendaData());
        }

        at.SearchConcurrentTime(mDay, mStart, mStop, mAgendaDataList, true);

        Integer mapIndex[] = new Integer[1];
        ArrayList<String> locList = new ArrayList<String>();
        MapsTable mapsTable = (MapsTable) App.data().getTable("maps");
        if (mapsTable != null) {
            LogUtil.i("AgendaNearMeActivity", "loc=" + mLoc + " mapIndex=" + mapIndex[0] + "locList=" + locList);
            // Only sessions at a nearby location that differs from mLoc are kept, and the contains
            // check stops duplicate ids. With mLoc "A" and nearby ["A","B"], only sessions at "B"
            // are added.
            if (mapsTable.GetLocationsNearLoc(mLoc, locList) > 0) {
                for (int idx = 0; idx < locList.size(); idx++) {
                    for (int meetingIdx = 0; meetingIdx < mAgendaDataList.size(); meetingIdx++) {
                        AgendaData ad = (AgendaData) mAgendaDataList.get(meetingIdx);
                        String locString = ad.GetLocation();
                        if (!mLoc.equals(locList.get(idx)) && locString != null && locString.equals(locList.get(idx))) {
                            if (!mWhereInList.contains(ad.GetId())) {
                                mWhereInList.add(ad.GetId());
                            }
                        }
                    }
                }
            }
        }

        // An empty id list is reported to the listener through onDataEmpty.
        if (bUseWhereIn && mWhereInList.size() <= 0) {
            mEpFilterDataSourceInterface.onDataEmpty();
        }
    }

    /**
     * groupPosition is ignored; the child position indexes the collected session ids.
     */
    @Override
    public String getId(int groupPosition, int childPosition) {
        // id of the session shown at this child position
        return mWhereInList.get(childPosition);
    }

    @Override
    protected boolean includeDayFilter() {
        return false;
    }
}
