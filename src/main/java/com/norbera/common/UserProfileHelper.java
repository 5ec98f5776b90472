/*
 * Wraps the shared profile store with fixed table, type and tid keys, so screens can toggle, count
 * and flag entries without spelling the keys out. Most helpers either check ItemExists and then
 * Add or Remove, or write through AddWithPerm with a permission string. Counters go through
 * increment, which creates the entry on first use and bumps it afterwards. Helpers without a
 * UserProfile parameter look the profile up on every call.
 */
package com.norbera.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.norbera.common.Data.UserProfileItem;

import java.util.ArrayList;

/**
 * Shortcuts the screens use on the user profile: likes, notes, counters, notified alerts, blocked users.
 */
public class UserProfileHelper {

	/**
	 * Fetched anew on each call, so these helpers act on whatever profile App.data() holds at that
	 * moment.
	 */
	private static UserProfile up() {
		return App.data().getUserProfile();
	}

	public static boolean itemAdd(Activity activity, String table, String type, String tid) {
		// The tid is stored as the value as well, in column "0".
		return up().Add(table, type, tid, "0", "store", tid);
	}

	public static boolean itemRemove(String table, String type, String tid) {
		return up().Remove(table, type, tid);
	}

	public static boolean itemExists(String table, String type, String tid) {
		return up().ItemExists(table, type, tid);
	}

	/**
	 * The field is passed as the type key: an existing entry is removed and a missing one is
	 * added.
	 */
	public static void togglePrimaryField(Activity activity, String table, String field, String tid) {
		if (itemExists(table, field, tid))
			itemRemove(table, field, tid);
		else
			itemAdd(activity, table, field, tid);
	}

	public static String noteGet(String table, String tid) {
		// A missing note yields "", so callers cannot tell an empty note from no note.
		UserProfileItem item = up().GetItem(table, "note", tid, "0", true);
		return item == null ? "" : item.GetVal();
	}

	public static boolean noteExists(String table, String tid) {
		return !noteGet(table, tid).equals("");
	}

	public static boolean SessionIdInSchedule(String id) {
		return itemExists("agenda", "schedule", id);
	}

	// counter <table>/<type>/<tid>/0
	public static void increment(UserProfile up, String type, String perm, String table, String tid) {
		// The first call creates the entry under perm with value "1"; later calls pass "1" to
		// Increment instead.
		if (up.ItemExists(table, type, tid, "0"))
			up.Increment(table, type, tid, "0", "1");
		else
			up.AddWithPerm(perm, table, type, tid, "0", "store", "1");
	}

	public static void incrementViewed(UserProfile up, String perm, String table, String tid) {
		increment(up, "viewed", perm, table, tid);
	}

	public static void incrementClicked(UserProfile up, String perm, String table, String tid) {
		increment(up, "clicked", perm, table, tid);
	}

	public static boolean hasBeenNotified(UserProfile up, String id) {
		return up.ItemExists("alert", "notified", id);
	}

	public static void markNotified(UserProfile up, String id) {
		up.AddWithPerm("priv", "alert", "notified", id, "0", "store", "true");
	}

	public static String notifiedList(UserProfile up) {
		ArrayList<String> ids = new ArrayList<>();
		// Collects the ids of the alert/notified entries; joined with "<br>" for HTML display, and
		// an empty list gives "".
		up.GetFieldArrayFromType("alert", "notified", ids);
		return String.join("<br>", ids);
	}

	public static boolean isUserBlocked(UserProfile up, String id) {
		return up.ItemExists("user", "blocked", id);
	}

	public static void setUserBlocked(UserProfile up, String id, boolean blocked) {
		// Unblocking removes the entry rather than storing "false", which matters because
		// isUserBlocked only tests whether the entry exists.
		if (blocked)
			up.AddWithPerm("privt", "user", "blocked", id, "0", "store", "true");
		else
			up.Remove("user", "blocked", id);
	}

	public static boolean newMessagesFromUser(UserProfile up, String id) {
		return up.ItemExistsWithPerm("nfrom", "message", "from", id);
	}

	// search/<type>/<time>/<number of results> = search term
	public static void trackSearch(UserProfile up, String type, int count, String term) {
		// The tid is the current time and the column is the result count, so searches made at
		// different times land in separate entries.
		up.AddWithPerm("privt", "search", type, UserProfile.GetTime(), String.valueOf(count), "store", term);
	}

	// start counter of this installation, read by the rating prompt (SettingsHelper.promptForRating)
	public static void trackAppStartup() {
		UserProfile up = up();
		// The counter is keyed by this installation's UID under app/restart, with an empty type
		// position.
		up.Increment("app", "restart", "", up.GetUID(), "1");
	}

	public static void trackLocationPermissions() {
		// Reads the permission state at call time and stores it as the string "true" or "false".
		boolean granted = ContextCompat.checkSelfPermission(App.getAppContext(),
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		up().AddWithPerm("privt", "app", "permission", "location", "0", "store", String.valueOf(granted));
	}

	public static void trackFeatureTourNoThanks(UserProfile up) {
		increment(up, "tour", "privt", "app", "nothanks");
	}
}
