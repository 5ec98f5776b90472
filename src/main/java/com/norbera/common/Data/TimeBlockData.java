package com.norbera.common.Data;

import android.database.Cursor;

/***
 * 	Wrapper class for the TimeBlock table
 ***/
public class TimeBlockData extends TableData
{

    /**
     * Column names used by both InitHelper and copy(). A column not listed here is never loaded.
     */
    private String [] vals =
            {
                    "confid",
                    "timeblockid",
                    "name",
                    "type",
                    "starttime",
                    "endtime",
                    "date",
                    "colpos",
                    "numcol",
                    "edited",
                    "added",
                    "active",
                    "color",
                    "subtitle",
                    "category",
                    "count",
                    "blocktype"
            };

    /**
     * No list fields are defined, so GetListItem always returns null for this class.
     */
    private String [] listVals = {};

    public TimeBlockData copy()
    {
        TimeBlockData newTB = new TimeBlockData();
        CopyHelper(newTB, vals, listVals);
        return newTB;
    }

    @Override
    public boolean Init(Cursor c)
    {
        InitHelper(c, vals, listVals);
        // A row without a timeblockid is rejected.
        return GetId() != null && !GetId().equals("");
    }

    @Override
    public String GetId()
    {
        return tableMap.get("timeblockid");
    }

    @Override
    public String GetTitle()
    {
        return GetName();
    }

    public String GetSubtitle()
    {
        return tableMap.get("subtitle");
    }

    /**
     *  Returns the name of the TimeBlock
     *  @return The name of the Timeblock
     */
    public String GetName()
    {
        return tableMap.get("name");
    }

    /**
     * Returns the date of the time block in the format yyyy-mm-dd
     * @return The date of the timeblock
     */
    public String GetDate()
    {
        return tableMap.get("date");
    }

    /**
     *   Returns the start time of the timeblock in the format hh:mm:ss
     *   @return The start time of the timeblock
     */
    public String GetStart()
    {
        return tableMap.get("starttime");
    }

    /**
     *   Returns the end time of the timeblock in the format hh:mm:ss
     *   @return The end time of the timeblock
     */
    public String GetEnd()
    {
        return tableMap.get("endtime");
    }

    /**
     *    Returns the column position within the timeblock, used for display
     * @return The column position of the timeblock
     */
    public Integer GetColPos()
    {
        // Throws NumberFormatException when colpos was absent or null. The same applies to
        // GetNumCol and GetCount.
        return Integer.parseInt(tableMap.get("colpos"));
    }

    /**
     *    Returns the number of columns within the timeblock
     * @return The number of columns of the timeblock
     */
    public Integer GetNumCol()
    {
        return Integer.parseInt(tableMap.get("numcol"));
    }

    /**
     * Returns the color of the timeblock as an RGB hex string
     * @return The color of the timeblock
     */
    public String GetColor()
    {
        return tableMap.get("color");
    }

    public String GetBlocktype()
    {
        // The "normal" default applies only when the column was missing from the cursor. A present
        // but null column returns null.
        if(tableMap.containsKey("blocktype")){
            return tableMap.get("blocktype");
        }
        return "normal";
    }

    /**
     *  Returns the number of elements associated with the TimeBlock
     *  @return The number of elements associated with the timeblock
     */
    public Integer GetCount()
    {
        return Integer.parseInt(tableMap.get("count"));
    }

    public int GetNumCategories()
    {
        // Never zero: a missing category gives a count of 1.
        return GetCategoryList().length;
    }

    //TODO: I'm not sure if the category column still exists
    public String[] GetCategoryList()
    {
        if( tableMap == null || tableMap.get("category") ==null)
            return new String[1];
        return tableMap.get("category").split(",");
    }

    public String Print()
    {
        // Calls GetColPos and GetNumCol, so it throws if either value is not numeric.
        return GetId() + "," + GetName() + "," + GetDate() + "," + GetStart() + "," + GetEnd() + "," + GetColPos() + "," + GetNumCol() + ",'" + tableMap.get("category")+"'";
    }

    @Override
    public String GetDesc(){
        return "";
    }
}
