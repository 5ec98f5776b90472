/*
 * Holds one location entry as public fields: title, subtitle, link, location, x/y coordinates kept
 * as strings, table and id, and four boolean flags.
 */
package com.norbera.common;

public class LocationInfo {

	public LocationInfo() {
		
	}
	/**
	 * The mp argument fills location, ta fills table and id fills tid.
	 */
	public LocationInfo(String t, String sub, String l, String mp, String x, String y, String ta, String id, boolean star, boolean note, boolean sched, boolean cme) {
		this.title = t;
		this.subtitle = sub;
		this.link = l;
		this.location = mp;
		this.x = x;
		this.y = y;
		this.table = ta;
		this.tid = id;
		this.starred = star;
		this.note = note;
		this.scheduled = sched;
		this.cme = cme;
	}
	public String 	title;
	public String 	subtitle;
	public String 	link;
	public String 	location;
	public String 	x;
	public String 	y;
	public String 	table;
	public String 	tid;
	public boolean 	starred;
	public boolean 	note;
	public boolean 	scheduled;
	public boolean 	cme;
}
