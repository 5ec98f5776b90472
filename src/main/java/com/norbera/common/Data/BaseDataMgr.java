/*
 * Base for the per-table managers that fill HTML template placeholders of the form ##NAME##.
 * HashCodeReplace checks which EP_DATA_ tags the template map asks for. It has the hooks build
 * each value into a one-element String array, then appends key and replacement entries to two
 * parallel lists for later substitution. EP_DATA_METADATA builds filter markup from the table's
 * current filter URN, and EP_DATA_FILTER wraps that markup in an outer div. The table and tid
 * fields, set once in the constructor, drive every lookup.
 */
package com.norbera.common.Data;

import android.os.Build;
import android.text.TextUtils;

import com.norbera.common.App;
import com.norbera.common.EPPopoverView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseDataMgr {

	// Data is collected for presentation to the HTML module with EP_DATA_X calls.

	protected String table = "";
	protected String tid = "";

	BaseDataMgr(String inTable, String inTid) {
		table = inTable;
		tid = inTid;
	}

	abstract boolean EP_DATA_DESCRIPTION(String val[]);

	/**
	 * Appends to val[0], so the caller must set it first, as EP_DATA_FILTER does. Returns false
	 * and adds nothing when filtering is off for the table or its filter URN cannot be found or
	 * parsed.
	 */
	boolean EP_DATA_METADATA(String val[]) {
		if(!EPPopoverView.FILTERING_ENABLED(table)) {
			return false;
		}

		EPTable db = App.data().getTable(table);

		ArrayList<String> filterData = new ArrayList<String>();

		String urn[] = new String[1];
		if( !EPPopoverView.FILTER_URN(table,urn) ||
				!EPUtility.ParseURN(urn[0], "selections", table, filterData) ) {
			return false;
		}

		// Filter entries come in groups of three (name, key, value)
		if( filterData.size() % 3 == 0 ) {
			for( int i = 0; i < filterData.size(); i += 3 ) {

				ArrayList<String> valList = new ArrayList<String>();
				if( db.GetValueListForId( filterData.get(i+1), tid, valList ) ) {
					if( valList.size() > 0 ) {
						val[0] += "<div class='filter' data-name='" + TextUtils.htmlEncode(filterData.get(i)) + "'>";
						val[0] += "<div class='filter_name'>" + TextUtils.htmlEncode(filterData.get(i)) + "</div>";

						for( int x = 0; x < valList.size(); x++ ) {
							String v = valList.get(x);
                            // If encoding fails, v keeps the raw value and the link is still
                            // built. For example, table agenda, key track and value "A B" give
                            // urn:norbera:all:agenda:filter:track=A+B.
                            try {
                                v = URLEncoder.encode(valList.get(x), "UTF-8");
							} catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
							val[0] += "<div class='filter_value' data-name='" + TextUtils.htmlEncode(valList.get(x)) + "' onclick=\"window.location.href='urn:norbera:all:" + table + ":filter:" + filterData.get(i+1)+"="+v + "'\">" + TextUtils.htmlEncode(valList.get(x)) + "</div>";

						}

						val[0] += "</div>";
					}
				}
			}
		}

		return true;
	}

	boolean EP_DATA_FILTER(String val[])
	{
		val[0] = "<div class='filters'>";

		// The result of EP_DATA_METADATA is ignored, so a table without filters still produces an
		// empty filters div.
		EP_DATA_METADATA(val);

		val[0] += "</div>";

		return true;
	}

	public boolean HashCodeStandardReplace(ArrayList<String> keyVal, ArrayList<String> replaceVal)
	{
		String username = App.data().getUsername("urn:norbera:udent:userprofile");

		if(!keyVal.contains("##CONFID##")) {
			keyVal.add("##CONFID##");
			replaceVal.add(App.data().getCurrentConfid());
		}
		if(!keyVal.contains("##USERNAME##")) {
			keyVal.add("##USERNAME##");
			replaceVal.add(username);
		}
		if(!keyVal.contains("##CURRENTID##")) {
			keyVal.add("##CURRENTID##");
			replaceVal.add(tid);
		}
		if(!keyVal.contains("##PLATFORM##")) {
			keyVal.add("##PLATFORM##");
			replaceVal.add("Android");
		}
		if(!keyVal.contains("##OS_VERSION##")) {
			keyVal.add("##OS_VERSION##");
			replaceVal.add(String.valueOf(Build.VERSION.SDK_INT)); // API level not full OS #
		}
		if(!keyVal.contains("##MODEL##")) {
			keyVal.add("##MODEL##");
			replaceVal.add(Build.MODEL);
		}

		return true;
	}

	public boolean HashCodeReplace(HashMap<String,String> hm, ArrayList<String> keyVal, ArrayList<String> replaceVal)
	{
		// A tag counts as requested only when the map holds a non-empty value for it. If its hook
		// fails, the placeholder is still registered with an empty replacement.
		String tagValue = hm.get("EP_DATA_FILTER");
		if( tagValue != null && tagValue.length() > 0 ) {
			String val[] = new String[1];
			if( EP_DATA_FILTER(val) ) {
				keyVal.add("##EP_DATA_FILTER##");
				replaceVal.add(val[0]);
			} else {
				keyVal.add("##EP_DATA_FILTER##");
				replaceVal.add("");
			}
		}
		tagValue = hm.get("EP_DATA_DESCRIPTION");
		if( tagValue != null && tagValue.length() > 0 ) {
			String val[] = new String[1];
			if( EP_DATA_DESCRIPTION(val) ) {
				String username = App.data().getUsername("urn:norbera:udent:userprofile");

				keyVal.add("##CONFID##");
				replaceVal.add(App.data().getCurrentConfid());
				keyVal.add("##USERNAME##");
				replaceVal.add(username);
				keyVal.add("##CURRENTID##");
				replaceVal.add(tid);
				keyVal.add("##PLATFORM##");
				replaceVal.add("Android");
				keyVal.add("##OS_VERSION##");
				replaceVal.add(String.valueOf(Build.VERSION.SDK_INT)); // API level not full OS #
				keyVal.add("##MODEL##");
				replaceVal.add(Build.MODEL);

				// The description is substituted with every pair collected so far. That includes
				// the standard pairs just added and ##EP_DATA_FILTER## if it was requested.
				// ##EP_DATA_DESCRIPTION## itself is added only afterwards.
				String[] keyValArr = new String[keyVal.size()];
				keyValArr = keyVal.toArray(keyValArr);
				String[] replaceValArr = new String[replaceVal.size()];
				replaceValArr = replaceVal.toArray(replaceValArr);
				val[0] = StringUtils.replaceEach(val[0], keyValArr, replaceValArr);

				keyVal.add("##EP_DATA_DESCRIPTION##");
				replaceVal.add(val[0]);
			} else {
				keyVal.add("##EP_DATA_DESCRIPTION##");
				replaceVal.add("");
			}
		}

		return true;
	}
}
