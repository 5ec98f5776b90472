/*
 * Extends SelectorSet with extended modes: day, time and location selections kept in their own
 * map, each as a semicolon-joined list of values, plus location display and rooms strings. Add
 * sends those three modes to the map and everything else to the base selectors. Counting, lookup,
 * removal and clearing then combine the map with the base selector map. Copy builds new maps for
 * both, but the SelectorVal objects inside stay shared.
 */
package com.norbera.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AgendaSelectorSet extends SelectorSet {
	public static final String TIME_MORNING = "00:00:00##-##11:59:59";
	public static final String TIME_AFTERNOON = "12:00:00##-##16:59:59";
	public static final String TIME_EVENING = "17:00:00##-##23:59:59";
	public static final String MODE_ONDEMAND = "ondemand";
	public static final String MODE_DAY = "day";
	public static final String MODE_LOC = "loc";
	/**
	 * Num(String) maps the web service field "start" onto this mode name.
	 */
	public static final String MODE_TIME = "mae";
	public static final String MODE_NOW = "now";
	public static final String MODE_FUTURE = "future";
	public static final String LOC_DISPLAY = "locdisplay";

	protected String locDisplayValue = "";
	protected String locRoomsValue = "";

	/**
	 * The value for each mode is a semicolon-joined list, for example "Mon;Tue".
	 */
	private Map<String, String> mExtendedModes = new HashMap<String, String>();

	public SelectorSet Copy() {
		AgendaSelectorSet agendaSelectorSet;

		agendaSelectorSet = new AgendaSelectorSet();
		// New maps let the copy add or remove keys without changing this set. The location strings
		// are carried over as well.
		agendaSelectorSet.mExtendedModes = new HashMap<String, String>(mExtendedModes);
		agendaSelectorSet.selectorMap = new HashMap<String, SelectorVal>(selectorMap);
		agendaSelectorSet.locDisplayValue = locDisplayValue;
		agendaSelectorSet.locRoomsValue = locRoomsValue;

		return agendaSelectorSet;
	}

	public boolean Remove(String field) {
		// The extended map is tried first, and the base selectors are only consulted when no
		// extended mode had that key.
		if (mExtendedModes.remove(field) != null) {
			return true;
		}

		return super.Remove(field);
	}

	public int NumPrimary() {
		return super.Num();
	}

	public int Num() {
		if (mExtendedModes == null) {
			return 0;
		}

		return mExtendedModes.size() + super.Num();
	}

	public int Num(String field) {
		if (field != null && field.length() > 0) {
			// Map web service field names to the local mode names

			String androidField = field;

			if (field.equals("start")) {
				androidField = "mae";
			} else if (field.equals("date")) {
				androidField = "day";
			}

			if (mExtendedModes.keySet().contains(androidField)) {
				// When the mapped mode is present, one is taken off for that extended entry and
				// the base count for the original field name is added. The base lookup still uses
				// the unmapped name, such as "start".
				return super.Num(field) + Num() - 1;
			}
		}

		return Num();
	}

	// Count of set selectors, leaving out the given fields
	public int Num(Collection<String> notLike) {
		if (notLike != null && notLike.size() > 0) {
			int numSet = Num();
			// A name is subtracted once for each store it is set in. For example, with Num() at 4
			// and notLike ["day"] where "day" is only an extended mode, the result is 3.
			for (Object currSet : notLike) {
				String currSetStr = currSet.toString();

				if (IsSet(currSetStr)) {
					--numSet;
				}

				if (mExtendedModes.containsKey(currSetStr)) {
					--numSet;
				}
			}

			return numSet;
		}

		return Num();
	}

	public String getExtendedMode(String key) {
		return mExtendedModes.get(key);
	}

	public ArrayList<String> getExtendedModes() {
		return new ArrayList<String>(mExtendedModes.keySet());
	}

	public boolean Add(String mode, String value) {
		// Only day, time and location go to the extended map. Other modes go to the base with an
		// empty third argument.
		if (mode.equals(MODE_DAY) || mode.equals(MODE_TIME) || mode.equals(MODE_LOC)) {
			return addExtendedMode(mode, value);
		}

		return super.Add(mode, value, "");
	}

	public boolean Empty() {
		return selectorMap.size() == 0 && mExtendedModes.size() == 0;
	}

	public boolean addExtendedMode(String mode, String value) {
		String modeValue = mExtendedModes.get(mode);

		// Appends to an existing list and rejects duplicates. For example, "Mon" plus "Tue" gives
		// "Mon;Tue", and adding "Mon" again returns false without changing anything.
		if (modeValue != null) {
			// Has values defined, must be multiselect check them
			ArrayList<String> vals = new ArrayList<String>(Arrays.asList(modeValue.split(";")));

			// Return false if requested value already exists in values
			for (String testValue : vals) {
				if (testValue.equals(value)) {
					return false;
				}
			}

			value = modeValue + ";" + value;
		}

		mExtendedModes.put(mode, value);

		return true;
	}

	public void clearExtendedMode(String mode) {
		mExtendedModes.remove(mode);
	}

	public void removeExtendedMode(String mode, String value) {
		String modeValue = mExtendedModes.get(mode);

		if (modeValue == null) {
			return;
		}

		// Has values defined, must be multiselect remove the requested value
		ArrayList<String> vals = new ArrayList<String>(Arrays.asList(modeValue.split(";")));
		// Removes only the first exact match. A value that is not in the list leaves the string
		// rejoined unchanged.
		vals.remove(value);

		String valuesStr = TextUtils.join(";", vals);

		// When the last value goes, the key is dropped, so Num and Empty stop counting it.
		if (valuesStr.equals("")) {
			mExtendedModes.remove(mode);
		} else {
			mExtendedModes.put(mode, valuesStr);
		}
	}

	public void clearExtendedModes() {
		mExtendedModes.clear();
	}

	public void Clear() {
		clearExtendedModes();

		super.Clear();
	}

	// Get a value
	public String GetValue(String field) {
		String value;

		// An extended mode takes priority over a base selector with the same key.
		value = mExtendedModes.get(field);
		if (value != null) {
			return value;
		}

		return super.GetValue(field);
	}

	public String GetValueListAsString() {
		String stringList = "";
		int cnt = 0;

		// Values are comma-joined in HashMap iteration order, which is unspecified, and appended
		// directly after the base string with no separator between the two.
		for (Map.Entry<String, String> entry : mExtendedModes.entrySet()) {
			if (cnt > 0) {
				stringList += ",";
			}

			stringList += entry.getValue();

			cnt++;
		}

		return super.GetValueListAsString() + stringList;
	}

	public String GetLocDisplayValue() {
		return locDisplayValue;
	}

	public void SetLocDisplayValue(String newLocDisplayValue) {
		locDisplayValue = newLocDisplayValue;
	}

	public String GetLocRoomsValue() {
		return locRoomsValue;
	}

	public void SetLocRoomsValue(String newLocRoomsValue) {
		locRoomsValue = newLocRoomsValue;
	}
}
