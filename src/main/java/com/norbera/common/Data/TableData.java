package com.norbera.common.Data;

import android.database.Cursor;

import com.norbera.common.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one table row as strings: plain fields go in tableMap, and comma-separated id lists go in
 * tableListMap as TableDataListItem.
 */
public abstract class TableData
{
	protected Map<String, String> tableMap = new HashMap<>();
	protected Map<String, TableDataListItem> tableListMap = new HashMap<>();

	public Map<String, String> GetTableMap()
	{
		// Returns a copy, so changing the result does not change this object's fields.
		return new HashMap<>(tableMap);
	}

	protected void InitHelper(Cursor cursor, String[] vals, String[] tableValList)
	{
		for (String val: vals)
		{
			// Columns missing from the cursor are skipped and never become keys, so Get returns
			// null for them and a later Set returns false.
			if (cursor.getColumnIndex(val) != -1)
			{
				tableMap.put(val, cursor.getString(cursor.getColumnIndex(val)));
			}
		}

		for (String val: tableValList)
		{
			if (cursor.getColumnIndex(val) != -1)
			{
				tableListMap.put(val, new TableDataListItem(cursor.getString(cursor.getColumnIndex(val))));
			}
		}
	}

	protected void CopyHelper(TableData td, String[] vals, String[] tableValList)
	{
		for (String val: vals)
		{
			// Fields missing from the source are copied as null values, so the copy still knows
			// every name in vals.
			td.Set(val, tableMap.get(val));
		}

		for (String val: tableValList)
		{
			// The same TableDataListItem instance ends up in both objects.
			td.tableListMap.put(val, tableListMap.get(val));
		}
	}

	/***
	 * 	Sets the value of the field, returns false if the field was not known before.
	 * 	@param index The field name
	 * 	@param val	The value to set
	 * 	@return	true if the field already existed as a plain or table list field, otherwise false
	 ***/
	public boolean Set(String index, String val)
	{
		// Plain fields are checked first, so a name present in both maps only updates tableMap.
		if (tableMap.containsKey(index))
		{
			tableMap.put(index, val);
			return true;
		}else if (tableListMap.containsKey(index))
		{
			tableListMap.put(index, new TableDataListItem(val));
			return true;
		}else
		{
			// Unknown names become plain fields, so a second Set with the same name returns true.
			tableMap.put(index, val);
			return false;
		}
	}

	public String Get(String s)
	{
		return tableMap.get(s);
	}

	public TableDataListItem GetListItem(String s)
	{
		return tableListMap.get(s);
	}

	public abstract boolean Init(Cursor c);

	//	Should return the name of each field in the table
	public ArrayList<String> GetFieldList()
	{
		return null;
	}

	//	Should return the value of each field in the table
	public ArrayList<String> GetValList()
	{
		return null;
	}

	/***
	 * 	Returns the title of an element, like "firstname lastname"; empty by default
	 * 	@return The title of the element
	 ***/
	public String GetTitle()
	{
		return "";
	}

	/***
	 *	Should return The string of the description field of an element
	 * 	@return The description of the table
	 ***/
	public abstract String GetDesc();

	/***
	 * 	Should return the unique ID of the current element
	 * 	@return The Unique ID
	 ***/
	public abstract String GetId();

	/***
	 * 	Helper function for table list lookups
	 * 	@param on	The delimited string of keys to look up
	 * 	@param delim	The delimeter that the field uses
	 * 	@param value	The list of keys to match against
	 * 	@param lookupFields	The values belonging to each key in value
	 * 	@param fillFields	The list that receives the matching values
	 ***/
	void TableLookup(String on, String delim, ArrayList<String> value, ArrayList<String> lookupFields, ArrayList<String> fillFields)
	{
		if(on == null)
		{
			// Null input adds one empty string instead of nothing.
			fillFields.add("");
			return;
		}
		String [] items = on.split(delim);
		if (items.length == 0)
			return;
		for (int i = 0; i < items.length; ++i)
		{
			// Output follows the order of the items. Example: on "a,b", value [b,a] and
			// lookupFields [B,A] give A, B. A key listed twice adds each of its values.
			for(int j = 0; j < value.size(); ++j)
			{
				if(items[i].equals(value.get(j)))
				{
					fillFields.add(lookupFields.get(j));
				}
			}
		}
	}

	/***
	 * 	Takes a string in the format "yyyy-mm-dd hh:mm:ss" or "hh:mm:ss" and returns the minutes from midnight
	 * 	@param time	The string in  the format "yyyy-mm-dd hh:mm:ss" or just "hh:mm:ss"
	 * 	@return	The number of minutes since midnight
	 ***/
	public int TimeSinceMidnight(String time)
	{
		if (time == null)
			return 0;
		// Only the part after the space is read and seconds are dropped: "09:30:15" gives 570. A
		// malformed shape returns 0, the same as midnight. Non-numeric hours or minutes throw
		// NumberFormatException.
		String [] data = time.split(" ");
		int num = 0;
		String [] hms = new String [3];
		if(data.length == 1)// Case where we are given just a time
		{
			hms = data[0].split(":");
			if (hms.length != 3)
				return 0;
			num = Integer.parseInt(hms[0]) * 60;
			num += Integer.parseInt(hms[1]);
		}else if (data.length == 2)
		{
			hms = data[1].split(":");
			if (hms.length != 3)
				return 0;
			num = Integer.parseInt(hms[0]) * 60;
			num += Integer.parseInt(hms[1]);
		}else
		{
			return 0;
		}
		return num;
	}

	public static boolean AppVersionGreaterThanOrEqualTo800(){
		return App.data().AppVersionGreaterThanOrEqualTo800();
	}

	public static boolean AppVersionGreaterThanOrEqualTo810(){
		return App.data().AppVersionGreaterThanOrEqualTo810();
	}
}
