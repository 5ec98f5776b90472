/*
 * Holds one speaker row. InitHelper reads the named columns; scalar values come back from tableMap
 * by name, and the mediaid column is kept as a list item in tableListMap. Init succeeds only when
 * personid is non-empty.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class SpeakerData extends TableData {
    private String[] vals = {"personid", "firstname", "lastname", "title", "org", "description", "email", "image", "url", "active", "country", "degree", "upid"};
    private String[] listVals = {"mediaid"};

    public boolean Init(Cursor cursor) {
        InitHelper(cursor, vals, listVals);
        return ((GetId() != null) && (!GetId().equals("")));
    }

    public String GetId() {
        return tableMap.get("personid");
    }

    /**
     * Missing names become "", so a firstname of "A" with no lastname gives "A " with a trailing
     * space, and no names at all give " ".
     */
    public String GetName() {
        return GetFirstName() + " " + GetLastName();
    }

    public String GetFirstName() {
        if (tableMap.get("firstname") == null) {
            return "";
        }
        return tableMap.get("firstname");
    }

    public String GetLastName() {
        if (tableMap.get("lastname") == null) {
            return "";
        }
        return tableMap.get("lastname");
    }

    public String GetTitle() {
        return tableMap.get("title");
    }

    public String GetOrg() {
        return tableMap.get("org");
    }

    public String GetDesc() {
        return GetDescription();
    }

    public String GetDescription() {
        return tableMap.get("description");
    }

    public String GetEmail() {
        return tableMap.get("email");
    }

    public String GetImage() {
        return tableMap.get("image");
    }

    public String GetURL() {
        return tableMap.get("url");
    }

    public String GetActive() {
        return tableMap.get("active");
    }

    public String GetCountry() {
        return tableMap.get("country");
    }

    public String GetDegree() {
        return tableMap.get("degree");
    }

    public String GetUpId() {
        return tableMap.get("upid");
    }

    /**
     * When no mediaid list exists, these media getters return 0 or "" instead of reaching into the
     * map's null entry.
     */
    public int GetNumMedia() {
        if (tableListMap.get("mediaid") == null) {
            return 0;
        }
        return tableListMap.get("mediaid").GetNum();
    }

    public String GetMedia(int index) {
        if (tableListMap.get("mediaid") == null) {
            return "";
        }
        return tableListMap.get("mediaid").Get(index);
    }

    public String GetMedia() {
        if (tableListMap.get("mediaid") == null) {
            return "";
        }
        // Without an index, the whole value comes from the list item's Get().
        return tableListMap.get("mediaid").Get();
    }
}
