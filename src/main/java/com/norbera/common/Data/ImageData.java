/*
 * Init accepts any cursor without reading it and returns true, and the id, title and description
 * are all empty.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class ImageData extends TableData {
    public boolean Init(Cursor c) {
        return true;
    }

    public String GetId() {
        return "";
    }

    public String GetTitle() {
        return GetId();
    }

    public String GetDesc() {
        return "";
    }
}
