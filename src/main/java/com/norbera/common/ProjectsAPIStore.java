package com.norbera.common;

import java.util.HashMap;
import java.util.Map;

/*
 * This is a singleton for storing the JSONObjects returned from ProjectsAPI
 * calls so that calls don't need to always be made to the web api
 */

public class ProjectsAPIStore {
	private static ProjectsAPIStore instance; // Singleton instance
	private Map<String, ProjectsAPIStoreDataObject> mStore = new HashMap<String, ProjectsAPIStoreDataObject>();
	private final static String TAG = "ProjectsAPIStore";

	private ProjectsAPIStore() {

	}

	/**
	 * Get the store. If store hasn't been initted yet, the init it.
	 */
	public static ProjectsAPIStore getStore() {
		if (instance == null) {
			instance = new ProjectsAPIStore();
		}

		return instance;
	}

	public boolean addSearchData(String SearchName, String SearchTerm,
			String Data) {
		// Key is "<action>:<term>"; a later add with the same key replaces the entry and its
		// timestamp.
		String key = SearchName + ":" + SearchTerm;

		ProjectsAPIStoreDataObject obj = new ProjectsAPIStoreDataObject(
				System.currentTimeMillis(), Data);

		mStore.put(key, obj);

		return true;
	}

	public String getSearchData(String SearchName, String SearchTerm) {
		String key = SearchName + ":" + SearchTerm;

		// try to get the data
		if (mStore.containsKey(key)) {
			long timestamp = mStore.get(key).getTimestamp();

			// Entries older than 300000 ms (5 minutes) are dropped only when read, and the caller
			// then sees null and fetches again.
			if ((System.currentTimeMillis() - timestamp) < 300000) { // 5 minutes
				return mStore.get(key).getData();
			} else {
				// data exists but is out of date
				mStore.remove(key);
			}
		}

		return null;
	}

	private class ProjectsAPIStoreDataObject {
		long timestamp;
		String dataString;

		public ProjectsAPIStoreDataObject(long timestamp, String dataString) {

			this.timestamp = timestamp;
			this.dataString = dataString;

		}

		public long getTimestamp() {
			return timestamp;
		}

		public String getData() {
			return dataString;
		}
	}

}
