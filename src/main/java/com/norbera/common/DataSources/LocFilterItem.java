/*
 * Location filter entry: adds a map id, a location type, a map count and mFieldValue. mFieldValue
 * takes the id for map-type entries or the joined list from SetMaps.
 */
package com.norbera.common.DataSources;

import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class LocFilterItem extends FilterItem {

	public String mMapId;
	/**
	 * Hides FilterItem.mId. The super constructor sets the base field, and SetId writes only this
	 * one, so code that reads through a FilterItem reference still sees the constructor id.
	 */
	public String mId;

	public String mFieldValue;
	public enum LocMapType {
		mt_venue, mt_venue_map, mt_map
	}
	public LocMapType mLocType;
	public int mNumMaps = 0;

	public LocFilterItem(String id, String title, Type type, LocMapType mapType, boolean active ) {

		super(id, title, -1, type);

		mLocType = mapType;
		this.mActive = active;
	}

	public void SetId(String id) {

		mId = id;
		// mt_venue entries leave mFieldValue unchanged, so for them it comes only from SetMaps.
		if (mLocType == LocMapType.mt_map || mLocType == LocMapType.mt_venue_map) {

			mFieldValue = mId;
		}
	}

	public void SetMaps(ArrayList<String> maps) {

		// The map count and the comma-joined map list are updated together from the same list.
		mNumMaps = maps.size();
		mFieldValue = EPUtility.CreateSeparatedString(maps, ",", false);
	}
}
