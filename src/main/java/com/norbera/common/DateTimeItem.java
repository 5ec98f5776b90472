/*
 * Holds one schedule entry's date, start, stop, title and display details, built either from
 * agenda data or from a user-profile row of the "pschedule" table. That row keeps date, start and
 * stop in its type, tid and idx columns and the other details in the value written by JsonString,
 * a one-element JSON array that the second constructor reads back. Ids of profile entries are
 * "PSCHED=" followed by date, start and stop.
 */
package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateTimeItem {

	private String idStr;
	private String title;
	private String start;
	private String stop;
	private String date;
	private String location;
	private String notes;
	private String subname;
	private String color;
	private String personal;
	private String image;
	private int startInt = -1;
	private int stopInt = -1;

	/**
	 * Agenda entries are never personal; the category serves as the location, and color and image
	 * stay null.
	 */
	public DateTimeItem(AgendaData eD){
		this.personal = "false";
		this.date = eD.GetDate();
		this.start = eD.GetStart();
		this.stop = eD.GetStop();
		this.title = eD.GetTitle();   
		this.idStr = eD.GetId();
		this.location = eD.GetCategory();
		this.notes = "";
		this.subname = "";
	}

	public DateTimeItem(UserProfileItem p){
		this.personal = "false";
		// Rows from any other table leave every field except personal null.
		if (p.GetTable().equals("pschedule")){
			this.date = p.GetType();
			this.start = p.GetTid();
			this.stop = p.GetIdx();
			boolean couldParse = true;
			JSONObject JSON = null;
			try {
				JSONArray jarr = new JSONArray(p.GetVal());
				JSON = jarr.getJSONObject(0);	
			} catch (JSONException e){
				couldParse = false;
			}
			if (couldParse){
				this.title = GetStringFromJson(JSON,"title");
				this.location = GetStringFromJson(JSON,"location");
				this.notes = GetStringFromJson(JSON,"notes");
				this.subname = GetStringFromJson(JSON,"subname");
				this.color = GetStringFromJson(JSON,"color");
				this.image = GetStringFromJson(JSON,"image");
				this.personal = GetStringFromJson(JSON,"personal");
			} else {
				// A value that is not a JSON array becomes the title whole, with default personal
				// styling.
				this.title = p.GetVal();		
				this.location = "";
				this.notes = "";
				this.subname = "";
				this.color = "#"+App.data().getDefine("BANNER_COLOR");
				this.image = "mini_personal.png";
				this.personal = "true";
			}
			this.idStr =  DateTimeItem.CreateIdStr(this.date, this.start, this.stop);
		}
	}
	public String GetId(){
		return idStr;
	}
	public String GetTitle(){
		return title;
	}
	public String GetStart(){
		return start; 
	}
	public int GetStartInt(){
		// -1 marks a value not yet computed; minutes since midnight are then computed from the
		// start string and cached.
		if (startInt == -1){
			startInt = EPUtility.TimeSinceMidnight(this.start);
		}
		return startInt; 
	}
	
	public String GetStop(){
		return stop; 
	}
	public int GetStopInt(){
		if (stopInt == -1){
			stopInt = EPUtility.TimeSinceMidnight(this.stop);
		}
		return stopInt; 
	}
	public String GetDate(){
		return date; 
	}
	public String GetLocation(){
		return location; 
	}
	public String GetNotes(){
		return notes; 
	}
	public String GetSubName(){
		return subname; 
	}
	public String GetPersonal(){
		return personal; 
	}
	public String GetColor(){
		return color; 
	}
	
	/**
	 * A missing key yields an empty string instead of an exception.
	 */
	public String GetStringFromJson(JSONObject JSON,String var){
		String tmpStr = "";
		try {
			tmpStr = JSON.getString(var);
		} catch (JSONException e){}
		return tmpStr;
	}
	public static String JsonString(String title, 
			String location,
			String notes,
			String subname,
			String color,
			String image,
			String personal
			){
		JSONObject JSON = new JSONObject();
		try {
			JSON.put("title", title);
			JSON.put("location", location);
			JSON.put("notes", notes);
			JSON.put("subname", subname);
			JSON.put("color", color);
			JSON.put("image", image);
			JSON.put("personal", personal);
		} catch (JSONException e){
			;
		}
		// Wrapped in a one-element array, the form the profile constructor expects when it reads
		// element 0.
		JSONArray jarr = new JSONArray();
		jarr.put(JSON);
		return jarr.toString();
	}

	/**
	 * Date, start and stop are appended with no separators.
	 */
	public static String CreateIdStr(String date,String start,String stop){
		String idStr = "PSCHED=" + date;
		idStr = idStr + start;
		idStr = idStr + stop;
		return idStr;
	}
}
