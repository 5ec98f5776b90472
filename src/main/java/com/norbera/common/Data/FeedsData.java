/*
 * Holds one feed row, read by fixed column position from a Cursor, with typeid used as the id and
 * val used as the description. Its layout and getters match FeedData field for field.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class FeedsData extends TableData {
    private int feedid = 0;
    private int ts = 0;
    private String feedtype = "";
    private String type = "";
    private String typeid = "";
    private int rank = 0;
    private String val = "";

    public FeedsData copy() {
        FeedsData data = new FeedsData();
        data.feedid = feedid;
        data.ts = ts;
        data.feedtype = feedtype;
        data.type = type;
        data.typeid = typeid;
        data.rank = rank;
        data.val = val;
        return data;
    }

    public boolean Init(Cursor cursor) {
        if (cursor == null)
            return false;

        // Column 0 is skipped. feedid, ts, feedtype, type, typeid, rank and val must be read in
        // this order from columns 1 to 7.
        int col = 1;
        feedid = cursor.getInt(col++);
        ts = cursor.getInt(col++);
        feedtype = cursor.getString(col++);
        type = cursor.getString(col++);
        typeid = cursor.getString(col++);
        rank = cursor.getInt(col++);
        val = cursor.getString(col++);

        // A row counts as valid only when feedid is zero or more; a null cursor gives false.
        return (feedid >= 0);
    }

    public String GetId() {
        return typeid;
    }

    public String GetDesc() {
        return val;
    }

    public int GetFeedId() {
        return feedid;
    }

    public int GetTs() {
        return ts;
    }

    public String GetFeedType() {
        return feedtype;
    }

    public String GetType() {
        return type;
    }

    public String GetTypeId() {
        return typeid;
    }

    public int GetRank() {
        return rank;
    }

    public String GetVal() {
        return val;
    }
}
