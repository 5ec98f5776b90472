/*
 * Represents one media item. It is filled either from a Cursor, through InitHelper and tableMap,
 * or directly by two Init overloads that take the values as arguments. Width and height are stored
 * as text and parsed lazily into cached ints, where -1 means not yet parsed. metaid1 may hold a
 * comma-separated list, which GetMetaId1(ArrayList) splits into the caller's list.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class MediaData extends TableData {
    private static final String TAG = "MediaData";

    /**
     * These are the column names passed to InitHelper; Init then copies each value from tableMap
     * into the matching field below.
     */
    private String[] vals = {"mediaid", "name", "starttime", "endtime", "description", "mediatype", "mediaurl", "mediaimg", "mediaicon", "position", "active", "color", "height", "width"};
    private String[] listVals = {"metaid1", "metaid2", "metaid3"};

    protected String idVal = "";
    protected String name = "";
    protected String start = "";
    protected String stop = "";
    protected String desc = "";
    protected String type = "";
    protected String url = "";
    protected String img = "";
    protected String icon = "";
    protected String color = "";
    protected String pos = "";
    protected String widthStr = "";
    /**
     * A value of -1 means not yet parsed; GetWidth replaces it with 0 for an empty string or with
     * the parsed number.
     */
    protected int width = -1;
    protected String heightStr = "";
    protected int height = -1;
    protected String metaid1 = "";
    protected String metaid2 = "";
    protected String metaid3 = "";

    public boolean Init(Cursor cursor) {
        InitHelper(cursor, vals, listVals);

        idVal = tableMap.get("mediaid");
        name = tableMap.get("name");
        start = tableMap.get("starttime");
        stop = tableMap.get("endtime");
        desc = tableMap.get("description");
        type = tableMap.get("mediatype");
        url = tableMap.get("mediaurl");
        img = tableMap.get("mediaimg");
        icon = tableMap.get("mediaicon");
        color = tableMap.get("color");
        pos = tableMap.get("position");
        widthStr = tableMap.get("width");
        heightStr = tableMap.get("height");
        metaid1 = tableMap.get("metaid1");
        metaid2 = tableMap.get("metaid2");
        metaid3 = tableMap.get("metaid3");

        // A row is valid only when mediaid is non-null and non-empty.
        return (idVal != null) && (!idVal.equals(""));
    }

    /**
     * Sets only the id, name, stop, url and metaid3; every other field keeps its current value.
     */
    public void Init(String id, String name, String stop, String url, String metaid3) {
        idVal = id;
        this.name = name;
        this.stop = stop;
        this.url = url;
        this.metaid3 = metaid3;
    }

    /**
     * Sets eleven values directly and leaves width, height and the meta ids untouched; it always
     * returns true.
     */
    public boolean Init(String id, String title, String start, String stop, String desc, String mediaType, String mediaUrl, String mediaImg, String mediaIcon, String color, String position) {
        idVal = id;
        name = title;
        this.start = start;
        this.stop = stop;
        this.desc = desc;
        type = mediaType;
        url = mediaUrl;
        img = mediaImg;
        icon = mediaIcon;
        this.color = color;
        pos = position;
        return true;
    }

    /**
     * The copy gets the string fields, but its width and height ints start at -1, so they are
     * parsed again from widthStr and heightStr on first use.
     */
    public MediaData copy() {
        MediaData data = new MediaData();
        data.idVal = idVal;
        data.name = name;
        data.start = start;
        data.stop = stop;
        data.desc = desc;
        data.type = type;
        data.url = url;
        data.img = img;
        data.icon = icon;
        data.color = color;
        data.widthStr = widthStr;
        data.heightStr = heightStr;
        data.metaid1 = metaid1;
        data.metaid2 = metaid2;
        data.metaid3 = metaid3;

        return data;
    }

    public String GetId() {
        return idVal;
    }

    public String GetTitle() {
        return GetName();
    }

    public String GetName() {
        return name;
    }

    public String GetStart() {
        return start;
    }

    public String GetStop() {
        return stop;
    }

    public String GetDesc() {
        return desc;
    }

    public String GetType() {
        return type;
    }

    public String GetURL() {
        return url;
    }

    public void SetURL(String url) {
        this.url = url;
    }

    public String GetImg() {
        return img;
    }

    /**
     * A null icon is logged with the item id and returned as "". If idVal is null, it is first set
     * to "", which changes the stored id.
     */
    public String GetIcon() {
        if (icon == null) {
            if (idVal == null) {
                idVal = "";
            }

            LogUtil.i(TAG, "Media Item has null Icon. Id = " + idVal);
            return "";
        }

        return icon;
    }

    public void SetIcon(String icon) {
        this.icon = icon;
    }

    public String GetColor() {
        return color;
    }

    public String GetPos() {
        return pos;
    }

    public int GetWidth() {
        // Example: widthStr "320" gives 320, which is cached; "" or null gives 0; "abc" is logged
        // and the result stays -1, so the parse is retried on the next call.
        if (width == -1) {
            if ((widthStr == null) || (widthStr.equals(""))) {
                width = 0;
            } else {
                try {
                    width = Integer.parseInt(widthStr);
                } catch (java.lang.NumberFormatException e) {
                    LogUtil.e(TAG, "NumberFormatException: " + e.getLocalizedMessage());
                } catch (Exception e) {
                    LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
                }
            }
        }

        return width;
    }

    /**
     * Follows the same rules as GetWidth, applied to heightStr and height.
     */
    public int GetHeight() {
        if (height == -1) {
            if ((heightStr == null) || (heightStr.equals(""))) {
                height = 0;
            } else {
                try {
                    height = Integer.parseInt(heightStr);
                } catch (java.lang.NumberFormatException e) {
                    LogUtil.e(TAG, "NumberFormatException: " + e.getLocalizedMessage());
                } catch (Exception e) {
                    LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
                }
            }
        }

        return height;
    }

    public String GetMetaId1() {
        return metaid1;
    }

    /**
     * Example: metaid1 "4,8" clears outList, fills it with "4" and "8" and returns true. A null or
     * empty metaid1 returns false and leaves outList unchanged.
     */
    public boolean GetMetaId1(ArrayList<String> outList) {
        if ((metaid1 != null) && (metaid1.length() > 0)) {
            String[] inList = metaid1.split(",");
            outList.clear();
            for (int i=0; i<inList.length; i++) {
                outList.add(inList[i]);
            }

            return (outList.size() > 0);
        }

        return false;
    }

    public String GetMetaId2() {
        return metaid2;
    }

    public String GetMetaId3() {
        return metaid3;
    }
}
