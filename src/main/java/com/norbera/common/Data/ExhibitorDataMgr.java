/*
 * Loads one exhibitor into exhibitorData when constructed, through the table registered for
 * dataType, then answers requests by writing the result into val[0].
 */
package com.norbera.common.Data;

import com.norbera.common.App;
import com.norbera.common.Table.ExhibitorTable;

public class ExhibitorDataMgr  extends BaseDataMgr {
    ExhibitorData exhibitorData = new ExhibitorData();

    ExhibitorDataMgr(String dataType, String id) {
        super(dataType, id);
        ((ExhibitorTable) App.data().getTable(dataType)).GetTableDataMainOnly(id, exhibitorData);
    }

    /**
     * Appends to val[0] rather than replacing it; a null val[0] first becomes "" and the metadata
     * output is wrapped in a filters div.
     */
    boolean EP_DATA_FILTER(String[] val) {
        if (val[0] == null) {
            val[0] = "";
        }
        val[0] += "<div class='filters'>";
        EP_DATA_METADATA(val);
        val[0] += "</div>";
        return true;
    }

    boolean EP_DATA_DESCRIPTION(String[] val) {
        val[0] = exhibitorData.GetDesc();
        return true;
    }
}
