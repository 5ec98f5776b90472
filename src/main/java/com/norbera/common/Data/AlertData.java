/*
 * Reads an alert row by fixed column positions into the inherited media fields, plus two optional
 * columns looked up by name, and reports whether the row has an id.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class AlertData extends MediaData
{
	protected String	userType = "";
	protected String	device = "";
	
	@Override
	public boolean Init(Cursor c)
	{
		idVal = c.getString(1);
		name = c.getString(2);
		start = c.getString(3);
		stop = c.getString(4);
		desc = c.getString(5);
		type = c.getString(6);
		url = c.getString(7);
		img = c.getString(8);
		icon = c.getString(9);
		color = c.getString(11);
		widthStr = c.getString(12);
		heightStr = c.getString(13);
		
		// Init optional parameters
		int index = c.getColumnIndex("usertype");
		if(index > -1){
			userType = c.getString(index);
		}
		
		index = c.getColumnIndex("device");
		if(index > -1){
			device = c.getString(index);
		}
		

		if (idVal == null || idVal.equals(""))
		{
			return false;
		}

		return true;
	}

	@Override
	public AlertData copy()
	{
		// Every field, including the two optional ones, is copied so the copy matches the source.
		AlertData ad = new AlertData();

		// Copy all the attributes into the new class
		ad.idVal = idVal;
		ad.name = name;
		ad.start = start;
		ad.stop = stop;
		ad.desc = desc;
		ad.type = type;
		ad.url = url;
		ad.img = img;
		ad.icon = icon;
		ad.color = color;
		ad.widthStr = widthStr;
		ad.heightStr = heightStr;

		
		ad.userType = userType;
		ad.device = device;

		return ad;
	}
	
	
	public String GetUserType(){
		return userType;
	}
	
	public String GetDevice(){
		return device;
	}

}
