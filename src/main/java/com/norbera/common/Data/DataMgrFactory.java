package com.norbera.common.Data;

import com.norbera.common.Utils.LogUtil;

public class DataMgrFactory {
    private static final String TAG = "DataMgrFactory";

    private DataMgrFactory() {
    	// Should not get called
    }

    /**
     * Use this method to grab a BaseDataMgr given a name (table name)
     *
     * @param name The name of the BaseDataMgr to grab. Should correspond with a valid table name
     * @param tid Current TID
     * @return BaseDataMgr or null
     */
    public static BaseDataMgr getMgr(String name, String tid)
    {
        if (name == null)
            return null;

        // speakers and members share SpeakerDataMgr; the name passed through selects the table. An
        // unknown name is logged and gives null, as a null name does, so callers must check the
        // result.
        if (name.equals("agenda")) {
            return (new AgendaDataMgr(name, tid));
        } else if (name.equals("speakers")) {
            return (new SpeakerDataMgr(name, tid));
        } else if (name.equals("members")) {
            return (new SpeakerDataMgr(name, tid));
        } else if (name.equals("exhibitors")) {
            return (new ExhibitorDataMgr(name, tid));
        } else {
			LogUtil.i(TAG, "Invalid data mgr name, unable to create: "+name);
		}

        return null;
    }
}
