package com.norbera.common.Data;

import android.database.Cursor;

public class CustomData extends MediaData
{

	// Values in database table
	private String vals[] = {
		"mediaid", "name", "description", "mediaicon"
		};	
	
	// List values in database table
	private String listVals[] = {
		};
	
	/**
	 * Only the mapped values are loaded. Of the MediaData fields, only icon is set here, from
	 * mediaicon.
	 */
	@Override
	public boolean Init(Cursor c)
	{
		// Initialize all the values in the hashmap
		InitHelper(c, vals, listVals);

		// Do a quick parse of some of the important ones.
		icon = tableMap.get("mediaicon");
		
		if (GetId() == null || GetId().equals(""))
		{
			return false;
		}

		return true;
    }
	
	/**
	 * These getters read the map directly and return null for a missing key.
	 */
	@Override
	public String GetId()
	{
		return tableMap.get("mediaid");
	}
	
	@Override
	public String GetDesc(){
		return tableMap.get("description");
	}
	
	@Override
    public String GetName()
    {    	
    	return tableMap.get("name");
    }
	
	@Override 
	public String GetTitle(){
		return tableMap.get("name");
	}
}
