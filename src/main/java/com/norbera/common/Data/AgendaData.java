/*
 * Holds one agenda session row loaded from a cursor. Init fills the named scalar columns into
 * tableMap and the list columns into tableListMap through the TableData helpers, and the getters
 * read them back by key. Start and stop are converted by TimeSinceMidnight only on first request
 * and then cached. The comma-separated category column is split lazily in the same way. Init must
 * run before the getters are used.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class AgendaData extends TableData
{
	// Values in database table
	private String vals[] = {
			"confid", "sessionid", "sessnum", "title", "description", "start", "stop", "location", "active",
			"parent", "date", "edited", "added", "categoryid", "metaid1", "metaid2", "metaid3", "metaid4",
			"sessionid2", "recposition"
		};

	// List values in database table
	private String listVals[] = {
			"orgid", "personid", "mediaid", "children"
		};

	// Local var
	private int 	startInt = -1;
	private int 	stopInt = -1;		
	private String	categoryList[];

	/**
	 * The cached start and stop integers and the category array are not set here, so the copy
	 * works them out again on first use.
	 */
	public AgendaData copy()
	{
		AgendaData ad = new AgendaData();

		CopyHelper(ad, vals, listVals);

		return ad;
	}

	@Override
	public boolean Init(Cursor c)
	{
		// Clears the cached times first; otherwise a reused instance would keep returning the
		// previous session's start and stop.
		startInt = stopInt = -1;
		
		// Initialize all the values in the hashmap
		InitHelper(c, vals, listVals);

		if (GetId() == null || GetId().equals(""))
		{
			return false;
		}

		return true;
	}

	@Override
	public String GetId()
	{
		return Get("sessionid");
	}

	public String GetSessionNum()
	{
		return Get("sessnum");
	}

	@Override
	public String GetTitle()
	{
		return Get("title");
	}

	@Override
	public String GetDesc()
	{
		return Get("description");
	}

	public String GetStart()
	{
		return Get("start");
	}
	
	public int GetStartInt()
	{
		// A value of -1 means the time has not been computed yet, so the first call converts the
		// start string and later calls return the stored value.
		if(startInt == -1){
			startInt = TimeSinceMidnight(GetStart());
		}
		
		return startInt;
	}

	public String GetStop()
	{
		return Get("stop");
	}
	
	public int GetStopInt()
	{
		if(stopInt == -1){
			stopInt = TimeSinceMidnight(GetStop());
		}
		
		return stopInt;
	}
	
	public String GetTitleLocation()
	{
		// Adds the location as a prefix when there is one: location "Hall A" and title "Keynote"
		// give "Hall A: Keynote", and an empty location gives just "Keynote".
		String title = GetLocation();
		
		if(title==null || title.length()<=0)
		{
		    title = "";
		} else {
		    title += ": ";
		}
		
		title += GetTitle();
		
		return title;
	}

	@Override
	public String Get(String key) {
		String ret = tableMap.get(key);
		if (ret != null) {
			return ret;
		}

		return "";
	}
	
	public String GetLocation()
	{
		return Get("location");
	}
	
	public String GetActive()
	{
		return Get("active");
	}
	
	public String GetDate()
	{
		return Get("date");
	}

	public String GetParentId()
	{
		return Get("parent");
	}

	public int GetNumCategories()
	{
		// Makes sure the category list has been parsed
		GetCategory(0);
		
		return (null == categoryList) ? 0 : categoryList.length;
	}

	public String GetCategory(int pos)
	{
		// Splits the raw categoryid value on commas once and keeps the array. For "3,7", position
		// 0 gives "3" and position 1 gives "7". Position 2, or any position when the column is
		// absent, gives "".
		if (null == categoryList)
		{
			if(tableMap.get("categoryid") != null)
			{
				categoryList = tableMap.get("categoryid").split(",");
			}
		}
		
		if (null == categoryList || pos >= categoryList.length)
		{
			return "";
		}
		
		return categoryList[pos];
	}

	public String GetCategory()
	{
		return Get("categoryid");
	}

    /**
     * Each list accessor returns 0 or an empty string when Init found no entry for that list
     * column, instead of failing on the missing map entry.
     */
    public int GetNumOrg() { return (null == tableListMap.get("orgid")) ? 0 : tableListMap.get("orgid").GetNum(); }
    public String GetOrg(int pos) { return (null == tableListMap.get("orgid")) ? "" : tableListMap.get("orgid").Get(pos); }
    public String GetOrg() { return (null == tableListMap.get("orgid")) ? "" : tableListMap.get("orgid").Get(); }
    
    public int GetNumMedia() { return (null == tableListMap.get("mediaid")) ? 0 : tableListMap.get("mediaid").GetNum(); }
    public String GetMedia(int pos) { return (null == tableListMap.get("mediaid")) ? "" : tableListMap.get("mediaid").Get(pos); }
    public String GetMedia() { return (null == tableListMap.get("mediaid")) ? "" : tableListMap.get("mediaid").Get(); }

    public int GetNumSpeaker() { return (null == tableListMap.get("personid")) ? 0 : tableListMap.get("personid").GetNum(); }
    public String GetSpeaker(int pos) { return (null == tableListMap.get("personid")) ? "" : tableListMap.get("personid").Get(pos); }
    public String GetSpeaker() { return (null == tableListMap.get("personid")) ? "" : tableListMap.get("personid").Get(); }

    public int GetNumSubSession() { return (null == tableListMap.get("children")) ? 0 : tableListMap.get("children").GetNum(); }
    public String GetSubSession(int pos) { return (null == tableListMap.get("children")) ? "" : tableListMap.get("children").Get(pos); }
    public String GetSubSession() { return (null == tableListMap.get("children")) ? "" : tableListMap.get("children").Get(); }

}
