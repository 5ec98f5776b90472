/*
 * Supplies the speaker list from the "speakers" table, sorted by last name then first name, and
 * turns a filter URN into a prefilter. initFilters runs setupPreFilters before the base filters.
 * setupPreFilters overrides the table's selector set and moves its where-in list aside. cleanup
 * puts that list back and drops the override.
 */
package com.norbera.common.DataSources;

import android.content.Context;
import android.widget.AlphabetIndexer;

import com.norbera.common.SelectorSet;
import com.norbera.common.SelectorVal;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeakerDataSource extends EPFilterDataSource {
    private static final String TAG = "SpeakerDataSource";
    private AlphabetIndexer mAlphaIndexer;

    /**
     * Callers use this factory so that init runs on a fully constructed object before it is
     * returned.
     */
    public static SpeakerDataSource create(Context context, String urn, EPFilterDataSourceInterface epfdsi) {
        SpeakerDataSource spd = new SpeakerDataSource(context, urn, epfdsi);
        spd.init();
        return spd;
    }

    protected SpeakerDataSource(Context context, String urn, EPFilterDataSourceInterface epfdsi) {
        super(context, urn, epfdsi);
    }

    /**
     * Prefilter state is reset first. Only when the URN parses as a filter on this table does it
     * build an override selector set from the URN, copy each selector's key and value into
     * mPrefilterMap, and show a label listing the values.
     */
    protected void setupPreFilters() {
        mPrefilterMap = new HashMap<>();

        mPreFilterHidden = true;
        getTable(0).clearOverrideSelectorSet();

        ArrayList<String> args = new ArrayList<>();
        if (mUrn != null && !mUrn.isEmpty() && EPUtility.ParseURN(mUrn, getTableName(0), "filter", args)) {
                bUseOverrideSelectorSet = true;
                mOverrideSelectorSet[0] = new SelectorSet();
                mOverrideSelectorSet[0].initWithURN(mUrn,
                        getTable(0).filterableFieldList(), true);

                getDisabledMetafilters();

                for (Map.Entry<String, SelectorVal> selectorEntry : mOverrideSelectorSet[0].GetMap().entrySet()) {
                    mPrefilterMap.put(selectorEntry.getKey().toString(), selectorEntry.getValue().GetValue().toString());
                }

                // The table's where-in list is saved in mWhereInList and then cleared, so the
                // override selector set alone restricts rows until cleanup restores the list.
                getTable(0).GetWhereIn(mWhereInList);
                getTable(0).clearWhereIn();

                mPreFilterHidden = false;
                mPrefilterStr = EPLocal.getString(540) + ": " + mOverrideSelectorSet[0].GetValueListAsString();
                getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
        }
    }

    @Override
    protected void initFilters() {
        setupPreFilters();
        super.initFilters();
    }

    @Override
    protected void applyFilters() {
        ArrayList<String> args = new ArrayList<>();
        String[] type = new String[1];
        String[] activity = new String[1];
        // When the URN is absent or does not parse for a type and activity, saved filters are
        // restored before the base class applies them.
        if (mUrn == null || mUrn.isEmpty() || !EPUtility.ParseURNForTypeAndActivity(mUrn, type, activity, args)) {
            restoreFilters();
        }
        super.applyFilters();
    }

    @Override
    public void buildIdList(String data) {
        prepBuildIdList(data);
        applyPreFilters();
        fetchIdList();
    }

    @Override
    protected String getIdListQuery() {
        return getTable(0).BuildIdListQueryCollateUnicode("lastname", "firstname");
    }

    /**
     * Fetched on the first call and cached after that; the table at index 0 must be a SpeakerTable
     * or the cast throws.
     */
    public AlphabetIndexer getAlphaIndexer() {
        if(mAlphaIndexer == null) {
            mAlphaIndexer = ((SpeakerTable) getTable(0)).getAlphabetIndexer();
       }
        return mAlphaIndexer;
    }

    @Override
    public String getTableName(int index) {
        return "speakers";
    }

    /**
     * Slot 0 is filled with an empty set if it is null. The override set is returned when
     * bUseOverrideSelectorSet is set, otherwise the table's global set.
     */
    private SelectorSet getSelectorSet() {
        if (mOverrideSelectorSet[0] == null) {
            mOverrideSelectorSet[0] = new SelectorSet();
        }

        if (bUseOverrideSelectorSet) {
            return mOverrideSelectorSet[0];
        }
        return getTable(0).getGlobalSelectorSet();
    }

    private SelectorSet[] getSelectorSet2() {
        SelectorSet[] ss = new SelectorSet[1];
        ss[0] = getSelectorSet();
        return ss;
    }

    /**
     * Acts only when setupPreFilters turned on the override, and reverses its changes to the
     * table.
     */
    public void cleanup() {
        if (bUseOverrideSelectorSet) {
            getTable(0).setWhereIn(mWhereInList);
            getTable(0).clearOverrideSelectorSet();
        }
    }
}
