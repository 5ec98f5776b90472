/*
 * Holds one exhibitor row read from a Cursor. Scalar values are read back from tableMap by column
 * name. Media ids and locations are kept as comma-joined strings and are split into arrays lazily,
 * on the first indexed read. SetMedia and SetLoc rebuild the joined string and clear the cached
 * array, so the next indexed read splits it again. Init succeeds only when the orgid value is
 * non-empty.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import java.util.ArrayList;

public class ExhibitorData extends TableData {
    private String[] vals = {"orgid", "title", "description", "type", "url", "email", "img"};
    private String[] listVals = {"mediaid", "location"};
    /**
     * Column indexes are looked up once per instance and reused by later Init calls; -1 means not
     * yet resolved.
     */
    private int mediaCol = -1;
    private String media;
    /**
     * The media string split on commas; it stays null until GetMedia(int) first splits a non-empty
     * media string.
     */
    private String mediaList[] = null;
    private String mediaListStr;
    private int locCol = -1;
    private String loc;
    private String locList[] = null;

    /**
     * Only the joined media and loc strings are copied, not the split arrays, so the copy splits
     * them again on its first indexed read.
     */
    public ExhibitorData copy() {
        ExhibitorData data = new ExhibitorData();
        CopyHelper(data, vals, listVals);
        data.media = media;
        data.loc = loc;
        return data;
    }

    public boolean Init(Cursor cursor) {
        InitHelper(cursor, vals, listVals);

        if (mediaCol == -1) {
            mediaCol = cursor.getColumnIndex("mediaid");
        }
        if (locCol == -1) {
            locCol = cursor.getColumnIndex("location");
        }

        // getColumnIndex returns -1 for a missing column, and these bounds checks then skip the
        // read, leaving media and loc unchanged.
        if ((mediaCol > 0) && (mediaCol < cursor.getColumnCount())) {
            media = cursor.getString(mediaCol);
        }
        if ((locCol > 0) && (locCol < cursor.getColumnCount())) {
            loc = cursor.getString(locCol);
        }

        return ((GetId() != null) && (!GetId().equals("")));
    }

    public String GetId() {
        return tableMap.get("orgid");
    }

    public String GetTitle() {
        return tableMap.get("title");
    }

    public String GetDesc() {
        return tableMap.get("description");
    }

    public String GetType() {
        return tableMap.get("type");
    }

    public String GetURL() {
        return tableMap.get("url");
    }

    public String GetImg() {
        return tableMap.get("img");
    }

    public String GetEmail() {
        return tableMap.get("email");
    }

    /**
     * Joins values with commas, e.g. ["7","9"] gives "7,9", and an empty list gives "". Nulling
     * mediaList forces a fresh split.
     */
    public void SetMedia(ArrayList<String> values) {
        mediaList = null;
        media = "";
        for (int i=0; i<values.size(); i++) {
            if (i != 0) {
                media += ",";
            }
            media += values.get(i);
        }
    }

    /**
     * Wraps each id in single quotes, e.g. media "7,9" gives "'7','9'"; a null or empty media
     * gives "".
     */
    public String GetMedia() {
        mediaListStr = "";
        for (int i=0; i<GetNumMedia(); i++) {
            if (i > 0) {
                mediaListStr += ",";
            }
            mediaListStr += "'";
            mediaListStr += GetMedia(i);
            mediaListStr += "'";
        }

        return mediaListStr;
    }

    /**
     * GetMedia(0) is called only so that mediaList gets built before its length is read.
     */
    public int GetNumMedia() {
        GetMedia(0);
        return ((mediaList != null) ? mediaList.length : 0);
    }

    public String GetMedia(int index) {
        if (mediaList == null) {
            if ((media != null) && (!media.equals(""))) {
                mediaList = media.split(",");
            }
        }

        // An index at or past the end returns "" instead of throwing.
        return ((mediaList != null) && (index < mediaList.length)) ? mediaList[index] : "";
    }

    public void SetLoc(ArrayList<String> values) {
        locList = null;
        loc = "";
        for (int i=0; i<values.size(); i++) {
            if (i != 0) {
                loc += ",";
            }
            loc += values.get(i);
        }
    }

    public String GetLoc() {
        return (loc == null) ? "" : loc;
    }

    public int GetNumLoc() {
        GetLoc(0);
        return ((locList != null) ? locList.length : 0);
    }

    public String GetLoc(int index) {
        if (locList == null) {
            if ((loc != null) && (!loc.equals(""))) {
                locList = loc.split(",");
            }
        }

        // Index -1 returns the whole joined loc string, which may be null, unlike GetLoc().
        if (index == -1) {
            return loc;
        }
        else {
            return ((locList != null) && (index < locList.length)) ? locList[index] : "";
        }
    }

    public String GetUpId() {
        return "";
    }
}
