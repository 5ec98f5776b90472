/*
 * Callbacks through which DataIndexMgr returns lookup results with the caller's origText.
 */
package com.norbera.common.Manager;

import java.util.ArrayList;

public interface DataIndexMgrHandler {
	public void AutoCompleteResults(ArrayList<String> resultsList, String origText);
	public void ExactSearchResults(String sContentIds, String origText);
}
