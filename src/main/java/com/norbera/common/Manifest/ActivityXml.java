/*
 * Wraps the manifest item whose root is ActivityList with Activity children, and builds its
 * DefinesActivityList from that element on first request.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Defines.DefinesActivityList;

import java.util.Arrays;

public class ActivityXml extends NorbeRaXml {

	private static final String elemNameArray = "Activity";

	ActivityXml(String confid, String path) {
		super(confid, path, "ActivityList", Arrays
				.asList(elemNameArray.split(",")), false);
	}

	/**
	 * Static, so the first parsed list is shared by every ActivityXml instance, even one opened
	 * for another confid.
	 */
	private static DefinesActivityList definesActivityList;

	public DefinesActivityList GetActivityList() {

		// parsed once and kept in memory
		if (definesActivityList == null)
			definesActivityList = new DefinesActivityList(new NorbeRaElement(
					elem));

		return definesActivityList;
	}

}
