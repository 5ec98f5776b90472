/*
 * Keeps the parsed item list of one confid's manifest and gives name lookup, cached accessors that
 * open typed items, and background deletion of files left by earlier manifest versions.
 * parseManifest fills mManifestList from the local manifest, falling back to the asset copy, and
 * records the version. getItem scans that list, and the activity, defines and database accessors
 * cast and open what it returns. Cleanup builds file names from the item list and every version
 * number below the current one, so it needs a parsed manifest first.
 */
package com.norbera.common.Manifest;

import android.os.AsyncTask;
import android.util.Pair;

import com.norbera.common.App;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseManifest {
	private static final String TAG = "BaseManifest";

	protected String mConfid = "";
	/**
	 * A value of 0 or -1 makes the cleanup loop run zero times.
	 */
	protected int mManifestVersion = 0;

	protected List<ManifestItem> mManifestList = new ArrayList<ManifestItem>();

	protected ArrayList<Pair<String, String>> mAssetList = new ArrayList<Pair<String, String>>()
	{
		{
			add(Pair.create("data/manifest.xml", "manifest.xml"));
			add(Pair.create("data/alert.xml", "alert.xml"));
			add(Pair.create("data/alert.jet", "alert.jet"));
			add(Pair.create("data/ad.xml", "ad.xml"));
			add(Pair.create("data/Downloads.zip", ""));
			add(Pair.create("data/Images.zip", ""));
			add(Pair.create("data/Journal.zip", ""));
		}
	};

	protected BaseManifest(){}

	public BaseManifest(String confid) {
		mConfid = confid;

		// Only the local manifest is tried here, with no asset fallback, so the version may be -1.
		mManifestVersion = ManifestParser.parseManifestLocalForContent(mConfid, mManifestList);
	}

	public int parseManifest() {
		int version = ManifestParser.parseManifestLocalForContent(mConfid,
				mManifestList);
		// A result of -1 marks a failed parse.
		if (version == -1) {
			LogUtil.w(TAG, "parseManifestLocalForContent failed");
			version = ManifestParser.parseManifestAssetForContent(mConfid,
					mManifestList);
			if (version == -1) {
				LogUtil.e(TAG, "ParseManifestResource failed");
			}
		}
		// If both sources fail, -1 is stored and getManifestVersion returns "-1".
		mManifestVersion = version;
		return version;
	}

	public void setConfid(String confid) {
		mConfid = confid;
	}

	public String getManifestVersion() {
		return String.valueOf(mManifestVersion);
	}

	public boolean manifestExists() {
		return ManifestItemFactory.FileExistsLocal("manifest.xml", mConfid);
	}

	public ManifestItem getItem(String itemName) {
		LogUtil.v(TAG, "GetItem: " + itemName + " manifestList.size= "
				+ mManifestList.size());

		for (int i = 0; i < mManifestList.size(); i++) {
			// Names must match exactly, and the first matching item is returned.
			if (mManifestList.get(i).GetName().equals(itemName)) {
				LogUtil.v(TAG, "GetItem: " + itemName);
				return mManifestList.get(i);
			}
		}

		return null;
	}

	/**
	 * Returns whether any item name was tried, not whether anything was deleted. For example, with
	 * version 3 and an xml item named "defines", it tries defines_0.xml, defines_1.xml and
	 * defines_2.xml, plus package_N, image_N, eventimages_N and staticimages_N zips for N = 0, 1,
	 * 2.
	 */
	public boolean CleanupManifestFilesBG() {
		LogUtil.i(TAG, "Checking files for deletion");
		boolean filesDeleted = false;
		boolean itemsChecked = false;
		// clean up old files whose name includes manifest number postfix
		for (int i = 0; i < mManifestVersion; i++) {
			// remove zip file
			String pathName = FilesUtil.getDir(mConfid) + "/" + "package"
					+ "_" + i + "." + "zip";
			File file = new File(pathName);
			if (file.delete()) {
				LogUtil.d(TAG, "Removed file: " + pathName);
			} else {
				LogUtil.w(TAG, "Unable to cleanup file: " + pathName);
			}

			// remove zip files
			pathName = FilesUtil.getDir(mConfid) + "/" + "image" + "_" + i
					+ "." + "zip";
			file = new File(pathName);
			file.delete();

			// remove zip files
			pathName = FilesUtil.getDir(mConfid) + "/" + "eventimages" + "_" + i
					+ "." + "zip";
			file = new File(pathName);
			file.delete();

			// remove zip files
			pathName = FilesUtil.getDir(mConfid) + "/" + "staticimages" + "_" + i
					+ "." + "zip";
			file = new File(pathName);
			file.delete();

			for (int j = 0; j < mManifestList.size(); j++) {
				ManifestItem item = mManifestList.get(j);
				if (item == null) {
					continue;
				}
				String extension = "";
				switch (item.GetType()) {
				case ManifestTypeXml:
					extension = "xml";
					break;
				case ManifestTypeIdx:
					extension = "idx";
					break;
				case ManifestTypePng:
					extension = "png";
					break;
				case ManifestTypeDb:
					extension = "jet";
					break;
				default:
					// Types not listed fall back to the xml extension.
					extension = "xml";
					break;
				}
				pathName = FilesUtil.getDir(mConfid) + "/"
						+ item.GetName() + "_" + i + "." + extension;
				file = new File(pathName);
				boolean ret = file.delete();
				if (ret) {
					LogUtil.i(TAG, "Removed file: " + pathName);
					filesDeleted = true;
				}
				itemsChecked = true;
			}
		}
		if (filesDeleted) {
			LogUtil.i(TAG, "Old Manifest Files Deleted");
		}
		return itemsChecked;
	}

	public void cleanupManifestFiles() {
		// Runs the deletions on an AsyncTask so the caller's thread never waits on file I/O.
		new CleanupTask().execute();
	}

	private class CleanupTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... none) {
			CleanupManifestFilesBG();
			return null;
		}
	}

	protected ActivityXml activityXml = null;

	/**
	 * Once non-null the item stays cached; if OpenFile failed, the unopened item is still returned
	 * and later calls do not retry opening it.
	 */
	public synchronized ActivityXml getActivityXml() {
		if (activityXml == null) {
			activityXml = (ActivityXml) getItem("activity");
			if (activityXml != null) {

				if (!activityXml.OpenFile()) {
					LogUtil.e(TAG, "Unable to open activity xml file");
				} else {
					return activityXml;
				}
			} else {
				LogUtil.w(TAG, "Unable to retrieve ActivityXml from manifest.getItem");
			}
		}

		return activityXml;
	}

	protected NorbeRaDatabase epDatabase = null;

	public synchronized NorbeRaDatabase getDatabase() {

		// getDatabase must always check status
		if (epDatabase == null || !epDatabase.isOpen()) {
			epDatabase = createDatabase();
		}
		return epDatabase;
	}

	public NorbeRaDatabase createDatabase() {
		// The directory comes from the app's current confid, which may differ from mConfid.
		FilesUtil.createEventDirectory(App.data().getCurrentConfid());
		NorbeRaDatabase epDb = (NorbeRaDatabase) getItem("course");
		if (epDb != null && epDb.OpenFile()) {
			return epDb;
		}

		// Null when no "course" item exists or it fails to open.
		return null;
	}

	protected DefinesXml definesXml = null;

	public synchronized DefinesXml getDefinesXml() {
		// Same caching as getActivityXml: an item that failed to open is kept and returned without
		// another attempt.
		if (definesXml == null) {
			definesXml = (DefinesXml) getItem("defines");
			if (definesXml != null) {
				if (!definesXml.OpenFile()) {
					LogUtil.e(TAG, "Unable to open defines xml file");
				} else {
					return definesXml;
				}
			} else {
				LogUtil.w(TAG, "Unable to retrieve definesXml from manifest.getItem");
			}
		}
		return definesXml;
	}
}
