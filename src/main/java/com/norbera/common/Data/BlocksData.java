/*
 * Holds one block row read by fixed column position. Every value stays a raw string, and the id
 * also serves as the title.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class BlocksData extends TableData
{
	protected String	idVal         = "";
	protected String	categoryId    = "";
	protected String	start         = "";
	protected String	end           = "";
	protected String	date          = "";
	protected String	subsession 	  = "";
	protected String	overlap		  = "";
	protected String	count		  = "";

	@Override
	public boolean Init(Cursor c) {

		// Init accepts any non-null cursor. It does not check for an empty id, so it returns true
		// even when the id column is empty.
		if( c == null )
			return false;

        // Columns: id, categoryid, start, end, date, subsession, overlap, count

		idVal = c.getString(1);
		categoryId = c.getString(2);
		start = c.getString(3);
        end = c.getString(4);
        date = c.getString(5);
        subsession = c.getString(6);
        overlap = c.getString(7);
		count = c.getString(8);

		return true;
	}

	@Override
	public String GetId() {
		return idVal;
	}

	/**
	 * Lets callers replace the id after loading, and GetTitle then returns the new value as well.
	 */
	public void SetId(String id) {
		idVal = id;
	}

	@Override
	public String GetTitle() {
		return idVal;
	}

	@Override
	public String GetDesc() {
		return "";
	}

	public String GetCategoryId() {
		return categoryId;
	}

    public String GetStartTime() {
        return start;
    }

    public String GetEndTime() {
        return end;
    }

    public String GetDate() {
        return date;
    }

    public String GetSubsession() {
        return subsession;
    }

    public String GetOverlap() {
		return overlap;
	}
	public String GetCount() {
		return count;
	}

}
