/*
 * Keeps the alert database for the current conference and turns its rows into HTML fragments and
 * view counts. Setup seeds a per-conference copy from the bundled asset. ReOpenDatabase then
 * validates that copy, swaps it into the app's database directory and opens it; it notifies
 * observers on the first load or when the database version is newer than the one recorded in the
 * user profile. Downloaded archives reach the same path through UrlFileUpdate. The banner, alert
 * and view-count methods all query rows by the current conference-local time, and each row must
 * pass alertActive, which checks the date window, the ShouldDisplayAlert targeting rules and any
 * location boundary. mAlertDatabase and the lazily built mAlertTable are the shared state every
 * query needs.
 */
package com.norbera.common.XmlData;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.norbera.common.App;
import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Table.AlertTable;
import com.norbera.common.UrlFileStore;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPBoundary;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AlertDbData extends com.norbera.common.XmlData.XmlData implements UrlFileStore.UrlFileStoreHandler {
	private static final String TAG = "AlertDbData";

	/**
	 * Built lazily by GetAlertTable and never cleared by CloseDatabase, so after a reopen the same
	 * table object is kept and Init is handed the new database.
	 */
	private AlertTable mAlertTable = null;
	/**
	 * True until the first successful ReOpenDatabase, which then always records the version and
	 * notifies observers whatever version the profile holds.
	 */
	private boolean bFirstLoad = true;

	/**
	 * Returns null while no database is open; the first call with an open database creates the
	 * table and later calls return that same instance. Synchronized so concurrent first calls
	 * build only one table.
	 */
	public synchronized AlertTable GetAlertTable() {
		if (null == mAlertTable) {
			if (null != mAlertDatabase) {
				mAlertTable = new AlertTable(mAlertDatabase, "alert");
			}
		}
		return mAlertTable;
	}

	public boolean Setup() {
		String confId = App.data().getCurrentConfid();
		return Setup(confId);
	}

	/**
	 * If the per-conference file is missing it is seeded from the bundled asset; a failed copy is
	 * only logged, and ReOpenDatabase then rejects the missing file and returns false.
	 */
	public boolean Setup(String confid) {
		String file = FilesUtil.getFile(confid, "alert.jet");
		if (!new File(file).exists()) {
			if (!EPUtility.copyAssetToFile("data/alert.jet", file)) {
				LogUtil.e(TAG, "Alert JET CopyResourceToLocal failed");
			}
		}

		return ReOpenDatabase(file);
	}

	/**
	 * Null whenever no database is open; the HTML and view-count methods check it and produce
	 * nothing while it is null.
	 */
	private NorbeRaDatabase mAlertDatabase = null;

	/**
	 * Resetting the field to null is what lets OpenDatabase open a new file afterwards.
	 */
	void CloseDatabase() {
		if (null != mAlertDatabase) {
			mAlertDatabase.close();
			mAlertDatabase = null;
		}
	}

	/**
	 * Opens only when no database is held: with one already held it logs, drops the reference and
	 * returns null, so callers close first, as ReOpenDatabase does. On success the table is
	 * created or reused and initialised against the new database; on a failed OpenFile the field
	 * is reset to null and null is returned.
	 */
	NorbeRaDatabase OpenDatabase(String fName) {
		if (null == mAlertDatabase) {
			mAlertDatabase = new NorbeRaDatabase(null, "alert.jet", false);
			if (mAlertDatabase.OpenFile(fName)) {
				GetAlertTable();
				if (null != mAlertTable) {
					mAlertTable.Init(mAlertDatabase);
				}
			} else {
				LogUtil.e(TAG, "NorbeRaDatabase::OpenFile failed");
				mAlertDatabase = null;
			}
		} else {
			LogUtil.e(TAG, "AlertDatabase file does not exist at " + fName);
			mAlertDatabase = null;
		}

		return mAlertDatabase;
	}

	/**
	 * Requires a table: mAlertTable stays null until a database has been opened once.
	 */
	public int GetNumItems() {
		return mAlertTable.GetNumItems();
	}

	/**
	 * Only rows of type "ad" that pass alertActive count. Each call adds one view per such banner
	 * to the profile's private alert counters, so calling it on every display counts every
	 * display.
	 */
	public void IncrementAlertBannersViewed() {
		if (null != mAlertDatabase) {
			ArrayList<String> ids = new ArrayList<String>();
			String sSearchTime = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
			String sSearchType = "ad";

			GetAlertTable().SearchTimeAndType(sSearchTime, sSearchType, ids);
			for (int i = 0; i < ids.size(); i++) {
				AlertData ad = new AlertData();

				if (alertActive(ids.get(i), ad)) {
					// only want to consider banner ads for display
					if (ad.GetType().equals("ad")) {
						UserProfileHelper.incrementViewed(App.data().getUserProfile(), "privt", "alert", ad.GetId());
						LogUtil.i(TAG, "IncrementAlertBannersViewed: Increment Viewed: Alert: " + ad.GetId());
					}
				}
			}
		}
	}

	/**
	 * imgLib may be null, in which case the app's image library is used. Banner ads and the listed
	 * non-banner types all become tiles inside one "banners" wrapper, opened before the first tile
	 * and closed only if a tile was written, so no tiles yields an empty string.
	 */
	public String GetAlertBannersAsHtmlFragment(DownloadLibrary imgLib) {
		String res = "";

		if (null != mAlertDatabase) {
			ArrayList<String> ids = new ArrayList<String>();
			String sSearchTime = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
			String sSearchType = null;

			// A null type is passed here, and the loop below picks tiles by type itself.
			GetAlertTable().SearchTimeAndType(sSearchTime, sSearchType, ids);
			int iTilesShown = 0;

			for (int i = 0; i < ids.size(); i++) {
				AlertData ad = new AlertData();

				if (alertActive(ids.get(i), ad)) {
					String aname = ad.GetName();
					String desc = ad.GetDesc();
					String color = ad.GetColor();
					String arg = ad.GetURL();
					String icon = EPUtility.StringByReplacingResourceImgPathHashCode(ad.GetIcon());
					String img = ad.GetImg();
					String aType = ad.GetType();
					// only want to consider banner ads for display
					if (aType.equals("ad")) {
						// form URN for image, check if we have one
						if (EPUtility.IsURN(img)) {
							ArrayList<String> ss = new ArrayList<String>();
							// Example: a URN whose file/res part parses to exactly one value,
							// "logo", becomes the bundled path "images/logo.png"; any other parse
							// result leaves img unchanged.
							if (EPUtility.ParseURN(img, "file", "res", ss) && ss.size() == 1) {
								img = "images/" + ss.get(0) + ".png";
							}
						} else if (EPUtility.IsHTTP(img)) {
							// map localhost to the Android emulator's host address
							if (img.contains("localhost:8888"))
								img = img.replace("localhost:8888", "10.0.2.2:8888");

							if (null == imgLib) {
								imgLib = App.data().getDownloadLibraryManager().getImageLibrary();
							}
							// A remote image is shown only once it has been downloaded. A known
							// item that is not yet local gives an empty path, and an unknown one
							// is queued for download and also gives an empty path. Either way that
							// banner is skipped on this render and can appear on a later one.
							DownloadLibraryItem dli = imgLib.GetItem(img);
							if (null != dli) {
								if (dli.GetLocal()) {
									img = dli.GetFilePath();
								} else {
									img = "";
								}
							} else {
								if (!imgLib.AddItem(img)) {
									LogUtil.e(TAG, "Unable to download event image " + img);
								}
								img = "";
							}
						}

						// Banners without a usable image write nothing and don't count toward
						// opening the wrapper.
						if (img.length() > 0) {
							if (iTilesShown == 0)
								res += "<div class=\"banners\">";
							res += "<div class=\"banner\" data-id=\"";
							res += htmlText(ad.GetId());
							res += "\" ";
							res += " style=\"background-color:#";
							res += htmlText(color);
							res += "\">";
							// The link is added only when the alert has a URL, and it points to
							// the alert's id URN rather than to that URL.
							if (arg.length() > 0) {
								res += "<a href=\"";
								res += "urn:norbera:all:alert:id:" + htmlText(ad.GetId());
								res += "\">";
							}

							res += "<img class=\"banner_img\" src=\"";
							res += htmlText(img);
							res += "\" onerror=\"$(this).addClass('missing_img');\" ";
							res += "alt=\"";

							res += htmlText(aname);
							res += "\" />";
							if (arg.length() > 0) {
								res += "</a>";
							}
							res += "</div>";
							iTilesShown++;
						}
					// handle non-banner ads
					} else if (aType.equals("pdf") || 
							aType.equals("youtube") || 
							aType.equals("int/html") || 
							aType.equals("xpub") || 
							aType.equals("html")) {
						// background image for the element
						String bgImg =  "";
						// The type image is layered after the alert's own icon in the same
						// background-image list; html tiles get the generic link image only when
						// they have no icon.
						if(aType.equals("pdf")) {
							bgImg = ",url(file:///android_asset/images/icon_pdf@2x.png)";
						}else if(aType.equals("youtube")) {
							bgImg = ",url(file:///android_asset/images/tab_youtube_sta_b@3x.png)";
						}else if(aType.equals("int/html")) {
							// internal html gets no extra background image
						}else if(aType.equals("html")  && icon.isEmpty()) {
							bgImg = ",url(file:///android_asset/images/tab_url_sta_b@3x.png)";
						}else if(aType.equals("xpub")) {
							bgImg = ",url(file:///android_asset/images/tab_video_sta_b@3x.png)";
						}
						if (iTilesShown == 0) {
							res += "<div class=\"banners\">";
						}
						res += "<div class=\"" + aType + "\" data-id=\"";
						res += htmlText(ad.GetId());
						res += "\" ";
						String arrow = "";
						// Tiles with a URL become clickable through the alert id URN and show an
						// arrow at the right edge; the others are plain.
						if (arg.length() > 0) {
							res += " onclick=\"window.location.href='urn:norbera:all:alert:id:" + jsAttr(ad.GetId()) + "'\"";
							arrow = "background-image: url(file:///android_asset/images/arrow.png);" +
									"background-repeat: no-repeat;background-position: 98% center;background-size:10px;" +
									"cursor:pointer;";
						}
						res += " style=\"background-color:#" + htmlText(color) + ";" + arrow + "\">";
						res += "<div class=\"icon_img\" style=\"background-image:url(" + htmlText(icon) + ")" + bgImg + "\">";
						res += "</div><span class=\"title\">";
						res += htmlText(aname);
						res += "</span><span class=\"desc\">";
						res += htmlText(desc);
						res += "</span></div>";
						iTilesShown++;
					}
				}
			}
			if (iTilesShown > 0) {
				res += "</div>";
			}
		}
		return res;
	}

	/**
	 * Loads the row for id into ad and returns true only when all of these hold: the current
	 * conference-local date and minute fall inside its start/stop window, ShouldDisplayAlert
	 * accepts it, and any location boundary in its icon is active. A row missing start or stop is
	 * never shown.
	 */
	private boolean alertActive(String id, AlertData ad) {
		if (GetAlertTable().GetTableData(id, ad)) {
			int iMinuteOfDay = EPTime.GetMinuteOfDay(EPTime.LOC_CONF);
			String ref = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

			String start = ad.GetStart();
			String stop = ad.GetStop();

			if (!start.equals("") && !stop.equals("")) {
				int startTime = EPUtility.GetTimeInMinutesFromDateTime(start);
				int stopTime = EPUtility.GetTimeInMinutesFromDateTime(stop);

				String startDate = EPUtility.GetDateFromDateTime(start);
				String stopDate = EPUtility.GetDateFromDateTime(stop);

				// does alert start after requested date?
				// does alert stop before requested date?
				int startResult = EPUtility.CompareDate2(ref, startDate);
				int stopResult = EPUtility.CompareDate2(ref, stopDate);

				// CompareDate2 gives a negative value when today is before the start date and a
				// positive one when it is after the stop date; either puts the alert outside its
				// window.
				if (startResult < 0 || stopResult > 0) {
					return false;
				}

				// Minutes only matter on the boundary days. Example: an alert starting today at
				// minute 600 (10:00) is hidden at minute 570 (09:30) and shown from minute 600 on.
				// On days strictly between start and stop, the time of day is ignored.
				if ((startResult == 0) && (iMinuteOfDay < startTime)) {
					//alert at same date starts later in day
					return false;
				}

				if ((stopResult == 0) && (iMinuteOfDay > stopTime)) {
					//alert at same date ends earlier in day
					return false;
				}
				if (ShouldDisplayAlert(ad)) {
					// location alerts only show while their boundary is active
					String alertIcon = ad.GetIcon();
					// An icon in the location URN form makes visibility depend on a boundary built
					// from the icon and the alert id; any other icon leaves the alert visible.
					boolean bIconIsLocation = alertIcon.startsWith("urn:norbera:all:location:");

					EPBoundary locBoundary = null;
					if (bIconIsLocation) {
						locBoundary = new EPBoundary(alertIcon, ad.GetId());						
					}

					if (!bIconIsLocation || (locBoundary != null && locBoundary.isActive())) {
						return true;
					}
				}
			} else {
				LogUtil.d(TAG, "Alert " + id + " missing start/stop time");
			}
		}
		return false;
	}

	/**
	 * Targeting rules are colon-separated key=value clauses, with values split on "|". Every
	 * clause must match, and any one of its values is enough. A device clause without exactly one
	 * "=" or with an unknown key rejects the alert. Example: device "os=and|ios:vers=42" passes
	 * only when the app's versionCode is 42. Rows with neither rule are always shown.
	 */
	public boolean ShouldDisplayAlert(AlertData ad) {
		boolean result = true;

		if ((ad.GetDevice() != null && ad.GetDevice().length() != 0) || (ad.GetUserType() != null && ad.GetUserType().length() != 0)) {
			String device = ad.GetDevice();
			if (device.length() > 0) {
				String[] our_splitString = (device.split(":", -1));
				ArrayList<String> allStrings = new ArrayList<String>(Arrays.asList(our_splitString));
				for (String thisString : allStrings) {
					our_splitString = (thisString.split("=", -1));
					ArrayList<String> commands = new ArrayList<String>(Arrays.asList(our_splitString));

					if (commands.size() != 2) {
						return false;
					}

					String command = commands.get(0);
					our_splitString = (commands.get(1)).split("\\|", -1);
					ArrayList<String> values = new ArrayList<String>(Arrays.asList(our_splitString));

					if (values.size() == 0) {
						return false;
					}

					result = false;

					if (command.equals("os")) {
						for (int j = 0; j < values.size(); j++) {
							if ((values.get(j)).equals("and")) {
								result = true;
								break;
							}
						}
					} else if (command.equals("vers")) {
						int versionCode = 0;
						try {

							PackageManager pm = App.getAppContext().getPackageManager();
							// On NameNotFoundException versionCode stays 0, so only a "vers" value
							// of "0" would match.
							PackageInfo pi = pm.getPackageInfo(App.data().getPackageName(), 0);
							versionCode = pi.versionCode;

						} catch (PackageManager.NameNotFoundException e) {
							// shouldn't ever happen package name will exist
						}

						String version = versionCode + "";
						for (int j = 0; j < values.size(); j++) {
							if ((values.get(j)).equals(version)) {
								result = true;
								break;
							}
						}
					} else if(command.equals("sessionid")) {
						// Only the first listed value is checked for sessionid.
						if(UserProfileHelper.SessionIdInSchedule(values.get(0))) result = true;
					} else {
						return false;
					}
					if (!result) {
						return false;
					}
				}
			}
			String userType = ad.GetUserType();
			// User-type rules require a logged-in profile. "user" matches the profile's own id and
			// "type" matches the profile's user/profile/type value. Any other key, a malformed
			// clause or a missing type item leaves result false and rejects the alert.
			if (userType.length() > 0) {
				UserProfile up = App.data().getUserProfile();
				if(up == null || !up.IsLoggedIn()) return false;

				String[] our_splitString = (userType.split(":", -1));
				ArrayList<String> allStrings = new ArrayList<String>(Arrays.asList(our_splitString));

				for (String thisString : allStrings) {
					our_splitString = (thisString.split("=", -1));
					ArrayList<String> commands = new ArrayList<String>(Arrays.asList(our_splitString));

					if (commands.size() != 2) {
						result = false;
						break;
					}

					String command = commands.get(0);
					our_splitString = (commands.get(1)).split("\\|", -1);
					ArrayList<String> values = new ArrayList<String>(Arrays.asList(our_splitString));

					if (values.size() == 0) {
						result = false;
						break;
					}

					result = false;

					if (command.equals("user")) {
						for (int j = 0; j < values.size(); j++) {
							if ((values.get(j)).equals(up.GetMyId())) {
								result = true;
								break;
							}
						}
					} else if (command.equals("type")) {
						UserProfileItem upi = up.GetItem("user", "profile", "type");
						if (null != upi) {
							for (int j = 0; j < values.size(); j++) {
								if ((values.get(j)).equals(upi.GetVal())) {
									result = true;
									break;
								}
							}
						}
					}
					if (!result) {
						return false;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Unlike the banner builder, this writes the "alerts" wrapper whenever the database is open,
	 * even with no matching rows. Every alert written also adds a view to the profile's counter,
	 * so each render counts as a view.
	 */
	public String GetAlertItemsAsHtmlFragment()
	{
		UserProfile up = App.data().getUserProfile();
		String res = "";

		if (null != mAlertDatabase) {
			ArrayList<String> ids = new ArrayList<String>();
			String sSearchTime = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
			String sSearchType = "alert";

			GetAlertTable().SearchTimeAndType(sSearchTime, sSearchType, ids);
			res += "<div class=\"alerts\">";

			for (int i = 0; i < ids.size(); i++) {
				AlertData ad = new AlertData();
				if (alertActive(ids.get(i), ad)) {
					String aname = ad.GetName();
					String desc = ad.GetDesc();
					String aType = ad.GetType();
					// only want to consider alert elements for display
					if (aType.equals("alert")) {
						res += "<div class=\"alert\" data-id=\"";
						res += htmlText(ad.GetId());
						res += "\"";

						res += " onclick=\"window.location.href='urn:norbera:all:alert:id:" + jsAttr(ad.GetId()) + "'\"";


						res += ">";
						res += "<div class=\"alert_title\">";
						res += htmlText(aname);
						res += "</div>";
						res += "<div class=\"alert_desc\">";
						res += htmlText(desc);
						res += "</div></div>";
						UserProfileHelper.incrementViewed(up, "privt", "alert", ad.GetId());
					}
				}
			}
			res += "</div>";
		}

		return res;
	}

	/**
	 * Null becomes empty text; everything else is HTML-escaped for use in element text and
	 * attribute values.
	 */
	private static String htmlText(String s) {
		return s == null ? "" : TextUtils.htmlEncode(s);
	}

	/**
	 * Escapes backslashes before quotes so the backslashes added for quotes are not doubled, and
	 * the value stays one literal inside a single-quoted JavaScript string; for example O'Neil
	 * becomes O\'Neil. The result is then HTML-escaped because it sits in an onclick attribute,
	 * which the browser decodes before running the script.
	 */
	private static String jsAttr(String s) {
		return htmlText(s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'"));
	}

	/**
	 * The two parts are joined with no separator, so assetDir must already end with one or
	 * assetFile must start with one.
	 */
	public boolean ReOpenDatabase(String assetDir, String assetFile) {
		return ReOpenDatabase(assetDir + assetFile);
	}

	/**
	 * The new file is validated before anything is closed, so a bad download leaves the current
	 * database open. After that the open database is closed, the old copy deleted, and the file
	 * copied into the database directory and opened. False means the validation, copy or open
	 * failed.
	 */
	public boolean ReOpenDatabase(String assetPath) {
		String fName = FilesUtil.getDatabaseFile("alert.jet");

		//Verify that the new database is valid before overwriting
		if(!NorbeRaDatabase.checkDatabaseWithPath(assetPath)){
			LogUtil.e(TAG, "Downloaded alert database, does not validate: " + assetPath);
			return false;
		}
		CloseDatabase();
		App.getAppContext().deleteDatabase("alert.jet");
		if (FilesUtil.copyFileToFile(assetPath, fName)) {
			LogUtil.i(TAG, "Copying alert.jet from " + assetPath + " to " + fName);

			NorbeRaDatabase db = OpenDatabase(fName);
			if (null != db) {
				UserProfile up = App.data().getUserProfile();

				GetAlertTable();
				if (null != mAlertTable) {
					mAlertTable.Init(db);
				}

				// One-element out parameter filled by GetVersion; it stays 0 if that call fails.
				int dbVer[] = new int[1];
				// ver stays 0 when the profile has no stored version, so any positive database
				// version triggers a notification. An unparsable stored value is replaced by the
				// database version, which suppresses the notification outside the first load.
				int ver = 0;
				if (mAlertTable.GetVersion(dbVer)) {
					UserProfileItem upi = up.GetItem("alert", "version", "");
					if (null != upi) {
						try {
							ver = Integer.parseInt(upi.GetVal());
						} catch (Exception e) {
							ver = dbVer[0];
							LogUtil.e(TAG, "Exception converting UserProfile alert version to integer");
						}
					} else {
						LogUtil.w(TAG, "Unable to fetch alert table version from UserProfile");
					}
				} else {
					LogUtil.e(TAG, "Unable to fetch alert table version from alertTable");
				}
				// Example: stored version 3 and database version 4 records 4 and notifies; stored
				// 4 and database 4 notifies only on the first load after start-up.
				if (bFirstLoad || ver < dbVer[0]) {
					LogUtil.i(TAG, "New alert DB available version: " + dbVer[0]);
					bFirstLoad = false;
					up.AddWithSystem("alert", "version", "", String.valueOf(dbVer[0]));
					NotifyObservers();
					LogUtil.i(TAG, "Notifying observers");
				}
			} else {
				LogUtil.e(TAG, "Unable to open alert database");
				return false;
			}
		} else {
			LogUtil.e(TAG, "Unable to copy alert DB file to databases directory");
			return false;
		}

		return true;
	}
	
	// unzip the downloaded alert db and reopen it
	@Override
	public void UrlFileUpdate(String url, String targetDir, String localPath) {
		// The archive is expected to unpack alert.jet into targetDir, and the extracted file then
		// goes through the same validation and swap as a bundled one.
		if (FilesUtil.unzip(targetDir, "/alert.zip")) {
			ReOpenDatabase(targetDir, "alert.jet");
		} else {
			LogUtil.e(TAG, "Unable to unzip alert DB file to databases directory");
		}
	}

	@Override
	public void UrlFileUpdateFailed(String url, int errCode) {
		LogUtil.e(TAG, "UrlFileUpdateFailed(" + url + ") = " + errCode);
	}	

	/**
	 * setChanged must come first, since without it notifyObservers delivers nothing to observers.
	 */
	public void NotifyObservers() {
		setChanged();
		notifyObservers();
	}
}
