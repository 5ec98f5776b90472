/*
 * Returns message values by key through Get. Init never reads the cursor and always returns false,
 * and the id, title and description are empty.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class MessageData extends TableData {
    public String GetId() {
        return "";
    }

    public String GetTitle() {
        return "";
    }

    public String GetDesc() {
        return "";
    }

    public boolean Init(Cursor cursor) {
        return false;
    }

    public String GetMsg() {
        return Get("val");
    }

    public String GetType() {
        return Get("type");
    }

    public String GetTs() {
        return Get("ts");
    }

    public String GetPerm() {
        return Get("perm");
    }

    /**
     * The perm value is compared exactly, so any value other than "nfrom", including one in a
     * different case, gives false.
     */
    public boolean GetIsNew() {
        if (Get("perm").equals("nfrom")) {
            return true;
        }
        return false;
    }
}
