/*
 * Holds one map file row, read by column position from a Cursor. The map name doubles as the id
 * and the title. Whether a mapid column comes first depends on the 810 app version check, which
 * shifts every later column by one.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class MapFilesData extends TableData {
    private String mapid = "";
    private String mapname = "";
    private String mappath = "";
    private String width = "";
    private String height = "";
    private String version = "";
    private String position = "";
    private String proof_version = "";
    private String scale = "";
    private String thumbnail = "";

    public MapFilesData copy() {
        MapFilesData data = new MapFilesData();
        data.mapid = mapid;
        data.mapname = mapname;
        data.mappath = mappath;
        data.width = width;
        data.height = height;
        data.version = version;
        data.position = position;
        data.proof_version = proof_version;
        data.scale = scale;
        data.thumbnail = thumbnail;
        return data;
    }

    public boolean Init(Cursor cursor) {
        if (cursor == null)
            return false;

        // Positions start at 1. Example: when the 810 check passes, mapid is column 1 and mapname
        // is column 2; otherwise mapname is column 1.
        int col = 1;

        if(TableData.AppVersionGreaterThanOrEqualTo810()) {
            mapid = cursor.getString(col++);
        }
        mapname = cursor.getString(col++);
        mappath = cursor.getString(col++);
        width = cursor.getString(col++);
        height = cursor.getString(col++);
        version = cursor.getString(col++);
        position = cursor.getString(col++);
        proof_version = cursor.getString(col++);
        // The seven columns after proof_version are skipped before scale and thumbnail are read.
        col +=7;
        scale = cursor.getString(col++);
        thumbnail = cursor.getString(col++);
        // A row is valid only with a non-null, non-empty map name.
        return (mapname != null) && (!mapname.equals(""));
    }

    public String GetId() {
        return GetMapName();
    }

    public String GetMapId() {
        return mapid;
    }

    public String GetTitle() {
        return GetMapName();
    }

    public String GetDesc() {
        return "";
    }

    /**
     * Width is parsed on every call, and a null, empty or non-numeric value throws
     * NumberFormatException. GetHeight follows the same rule.
     */
    public int GetWidth() {
        return Integer.parseInt(width);
    }

    public int GetHeight() {
        return Integer.parseInt(height);
    }

    public String GetMapName() {
        return mapname;
    }

    public String GetMapPath() {
        return mappath;
    }

    public String GetVersion() {
        return version;
    }

    public String GetPosition() {
        return position;
    }

    public String GetProofVersion() {
        return proof_version;
    }

    public String GetScale() {
        return scale;
    }

    public String GetThumbnail() {
        return thumbnail;
    }
}
