/*
 * Holds one room-on-map row read by position from a Cursor: x and y, room name, map name and path,
 * with the id read last. The room name serves as the title.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class MapsData extends TableData {
    private String idVal = "";
    private String mapx = "";
    private String mapy = "";
    private String roomname = "";
    private String mapname = "";
    private String mappath = "";

    public MapsData copy() {
        MapsData data = new MapsData();

        data.idVal = idVal;
        data.mapx = mapx;
        data.mapy = mapy;
        data.roomname = roomname;
        data.mapname = mapname;
        data.mappath = mappath;
        return data;
    }

    public boolean Init(Cursor cursor) {
        if (cursor == null)
            return false;

        // Reading starts at column 1, so the id comes from column 6. Rows with a null or empty id
        // are rejected.
        int col = 1;
        mapx = cursor.getString(col++);
        mapy = cursor.getString(col++);
        roomname = cursor.getString(col++);
        mapname = cursor.getString(col++);
        mappath = cursor.getString(col++);
        idVal = cursor.getString(col++);

        return (idVal != null) && (!idVal.equals(""));
    }

    public String GetId() {
        return idVal;
    }

    public String GetTitle() {
        return GetRoomName();
    }

    public String GetDesc() {
        return "";
    }

    /**
     * An empty mapx returns -1, e.g. "" gives -1 and "120" gives 120. Non-numeric text throws
     * NumberFormatException. GetMapY follows the same rule.
     */
    public int GetMapX() {
        if (mapx.length() > 0) {
            return Integer.parseInt(mapx);
        } else {
            return -1;
        }
    }

    public int GetMapY() {
        if (mapy.length() > 0) {
            return Integer.parseInt(mapy);
        } else {
            return -1;
        }
    }

    public String GetRoomName() {
        return roomname;
    }

    public String GetMapName() {
        return mapname;
    }

    public String GetMapPath() {
        return mappath;
    }
}
