/*
 * Wraps one user row read from a cursor by column position, keeping the id, image and state, plus
 * a name parsed from a "last:first" string, and exposes them through the SpeakerData getters. Init
 * fills the fields, hands the name split to SetName, and reports whether an id was found.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class UserData extends SpeakerData
{

    private String confid = "";
    private String idVal = "";
    private String first = "";
    private String last = "";
    private String image = "";
    private String name = "";
    private String state = "";

    @Override
    public boolean Init(Cursor c)
    {
        // Columns are read by fixed position (1 id, 4 image, 5 name, 6 state), so the cursor's
        // query must return them in that order.
        idVal = c.getString(1);	//	Id
        image = c.getString(4);	//	Image URL
        String nm = c.getString(5);	//	Name String
        SetName(nm);
        state = c.getString(6);	//	state
        // The row counts as valid only with a non-empty id, but every field is filled before this
        // check either way.
        if(idVal == null || idVal.equals(""))
        {
            return false;
        }else
        {
            return true;
        }
    }

    void SetName(String nm)
    {
        // A two-part value is "last:first": "Smith:John" gives first "John", last "Smith" and name
        // "John Smith". A one-part value sets only last and appends it to name. Any other count
        // leaves all three unchanged.
        String [] arr = nm.split(":");
        if (arr.length == 2){		// First and Last name
            first = arr[1];
            last = arr[0];
            name = first;
            name += " ";
            name += last;
        }else if (arr.length == 1){	// Last name
            last = arr[0];
            name += last;
        }
    }

    public String GetConfId()
    {
        return confid;
    }

    @Override
    public String GetId()
    {
        return idVal;
    }

    @Override
    public String GetTitle()
    {
        return name;
    }

    public String GetFirst(){
        return first;
    }

    public String GetState(){
        return state;
    }

    public String GetLast()
    {
        return last;
    }

    @Override
    public String GetImage(){
        return image;
    }

    @Override
    public String GetName(){
        // Always joins with a space, so a last-name-only user "Smith" gives " Smith" here but
        // "Smith" from GetTitle.
        return first + " " + last;
    }

    @Override
    public String GetDesc(){
        return "";
    }
}
