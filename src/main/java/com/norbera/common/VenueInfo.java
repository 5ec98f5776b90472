package com.norbera.common;

import java.util.ArrayList;

// A venue of the venues table with the maps it holds
public class VenueInfo {
	public String venueid = "";
	public String name = "";
	public String address = "";
	public ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
}
