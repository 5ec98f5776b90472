/*
 * Holds one name/value define row read by column position.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class DefinesData extends TableData
{
	protected String idVal  = "";
	protected String name   = "";		
	protected String value  = "";
	
	@Override
    public boolean Init(Cursor c)
    {
    	idVal  = c.getString(1);
    	name   = c.getString(2);
    	value  = c.getString(3);
    	
    	if(idVal == null || idVal.equals(""))
    	{
    		return false;
    	}
    	
        return true;
    }

	@Override
	public String GetId(){
		return name;
	}
	
	public DefinesData copy(){
		DefinesData dd = new DefinesData();
		dd.idVal = idVal;
		dd.name = name;
		dd.value = value;
		
		return dd;
	}
	@Override
	public String GetDesc() {
		return "";
	}
}
