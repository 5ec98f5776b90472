/*
 * Keeps the user's profile items and the per-event user table in a local SQLite database and
 * exchanges changes with the event server. Every item write goes through put, which scopes rows to
 * the current confid, marks local non-private changes with a rising dirty counter, and notifies
 * registered handlers on the main thread. Sync queues a "normal" or "disc" exchange, and next runs
 * at most one request at a time, packing every dirty row into UserProfileXml. received clears the
 * dirty marks that were sent, saves the server's timestamps and rate, and merges the returned
 * items without overwriting unsent local changes. StartSyncing's timer repeats syncs at the stored
 * rate, and HaltSync/ResumeSync defer them.
 */
package com.norbera.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Manifest.UserProfileXml;
import com.norbera.common.Table.UserTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's own data store: profile items (confid, user, perm, eptable, type, tid, idx, ts, oper, val) and the
 * network `user` table, kept in a local SQLite database and exchanged with the event server as UserProfileXml.
 * Own items are stored with user ""; items of other users (messages sent to them, their comments and profiles)
 * carry their id. Items with perm "priv" or "system" stay on the device; all others are uploaded.
 */
public class UserProfile {
	private static final String TAG = "UserProfile";
	private static final String IDENT = "urn:norbera:udent:userprofile";
	private static final String T = "userprofile";
	/**
	 * Filters out items whose latest oper is "remove". Removal rewrites the row with oper "remove"
	 * instead of deleting it, so the removal can be uploaded.
	 */
	private static final String STORED = " AND oper='store'";

	public interface UserProfileHandler {
		void UserProfileUpdate(UserProfileItem item);

		void UserProfileSyncSuccess();

		void UserProfileSyncFailure(int code, String msg);
	}

	private NorbeRaDatabase mDb;
	private UserTable mUserTable;
	private final List<UserProfileHandler> mHandlers = new CopyOnWriteArrayList<>();
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private Handler mTimer;
	/**
	 * Each tick syncs only when logged in and online, then rearms itself at the current rate, so a
	 * skipped tick does not stop the loop.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (IsLoggedIn() && ConnectivityUtil.isOnline())
				Sync("normal");
			TimerUpdate();
		}
	};
	/**
	 * Starts at the current millis and is raised to the highest stored dirty when the database
	 * opens. New marks therefore exceed those already stored, and a sync clears only marks up to
	 * the highest one it sent.
	 */
	private long mGen = System.currentTimeMillis();   // change counter written to `dirty`
	/**
	 * Static nesting count; each HaltSync must be matched by a ResumeSync before queued syncs run.
	 */
	private static int sHalt = 0;                       // HaltSync nesting
	/**
	 * True while a request is outstanding; only finish clears it.
	 */
	private boolean mSyncing = false;
	/**
	 * Insertion-ordered kinds waiting to run; queuing a kind that is already waiting adds nothing.
	 */
	private final LinkedHashSet<String> mPending = new LinkedHashSet<>();
	private int mErrCode = 0;
	private String mErrMsg = "";

	// ---------------------------------------------------------------- database

	private synchronized NorbeRaDatabase db() {
		// Opens lazily, and opens again after Shutdown or if the handle was closed. A missing file
		// is first created and closed with the platform SQLite API before OpenFile is given its
		// path.
		if (mDb == null || !mDb.isOpen()) {
			File f = App.getAppContext().getDatabasePath("userprofile.db");
			f.getParentFile().mkdirs();
			if (!f.exists())
				SQLiteDatabase.openOrCreateDatabase(f, null).close();
			NorbeRaDatabase d = new NorbeRaDatabase(null, f.getName(), false);
			if (!d.OpenFile(f.getAbsolutePath())) {
				LogUtil.e(TAG, "Unable to open " + f);
				// On failure the unopened wrapper is returned without being cached, so the next
				// call tries again.
				return d;
			}
			// The primary key leaves out perm, ts, oper and val, so one item key holds one row and
			// a later write replaces it.
			d.Execute("CREATE TABLE IF NOT EXISTS " + T + " (confid TEXT, user TEXT, perm TEXT, eptable TEXT, type TEXT, "
					+ "tid TEXT, idx TEXT, ts TEXT, oper TEXT, val TEXT, dirty INTEGER DEFAULT 0, "
					+ "PRIMARY KEY (confid, user, eptable, type, tid, idx))");
			d.Execute("CREATE TABLE IF NOT EXISTS user (confid TEXT, userid TEXT, first TEXT, last TEXT, image TEXT, "
					+ "name TEXT, state TEXT, PRIMARY KEY (confid, userid))");
			mGen = Math.max(mGen, num(d.GetValue("SELECT MAX(dirty) FROM " + T)));
			mDb = d;
			// Dropped so that GetTable builds a new UserTable on the reopened database.
			mUserTable = null;
		}
		return mDb;
	}

	private static String q(String s) {
		// Makes an SQL literal by doubling single quotes: it's becomes 'it''s', and null becomes
		// ''.
		return "'" + (s == null ? "" : s.replace("'", "''")) + "'";
	}

	private static String confid() {
		return App.data().getCurrentConfid();
	}

	/**
	 * Null or unparseable text counts as 0.
	 */
	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// own items of the current event; a null tid or idx matches any
	private String where(String table, String type, String tid, String idx) {
		// The result begins with " WHERE", so callers append further AND clauses.
		String w = " WHERE confid=" + q(confid()) + " AND user='' AND eptable=" + q(table) + " AND type=" + q(type);
		if (tid != null)
			w += " AND tid=" + q(tid);
		if (idx != null)
			w += " AND idx=" + q(idx);
		return w;
	}

	private int count(String sql) {
		return db().GetNumItems("SELECT COUNT(*) FROM " + sql);
	}

	private UserProfileItem item(String sql) {
		UserProfileItem it = new UserProfileItem();
		// When several rows match, for example with tid or idx left null, the one with the
		// numerically largest ts is returned.
		return db().GetItem("SELECT * FROM " + T + sql + " ORDER BY CAST(ts AS INTEGER) DESC LIMIT 1", it) ? it : null;
	}

	private String own(String user) {
		// The logged-in user's id is stored as "" so it matches the own-item queries; any other id
		// is kept.
		return user == null || user.isEmpty() || user.equals(GetMyId()) ? "" : user;
	}

	/** Writes one item. A local change is marked for upload; a server value never replaces an unsent change. */
	private synchronized boolean put(String user, String perm, String table, String type, String tid, String idx,
									 String ts, String oper, String val, boolean local) {
		user = own(user);
		tid = tid == null ? "" : tid;
		idx = idx == null ? "" : idx;
		ts = ts == null || ts.isEmpty() ? GetTime() : ts;
		val = val == null ? "" : val;
		// Applies to server writes only. An existing row with the same key and dirty>0 is an
		// unsent local change, so the server value is dropped and false is returned.
		if (!local && count(T + " WHERE confid=" + q(confid()) + " AND user=" + q(user) + " AND eptable=" + q(table)
				+ " AND type=" + q(type) + " AND tid=" + q(tid) + " AND idx=" + q(idx) + " AND dirty>0") > 0)
			return false;
		// Example: with mGen 1000, a local "privt" write stores dirty 1001. "priv" and "system"
		// writes, and every server write, store 0 and are not uploaded.
		long dirty = local && !perm.equals("priv") && !perm.equals("system") ? ++mGen : 0;
		if (!db().Execute("INSERT OR REPLACE INTO " + T + " VALUES (" + q(confid()) + ", " + q(user) + ", " + q(perm)
				+ ", " + q(table) + ", " + q(type) + ", " + q(tid) + ", " + q(idx) + ", " + q(ts) + ", " + q(oper) + ", "
				+ q(val) + ", " + dirty + ")"))
			return false;
		UserProfileItem it = new UserProfileItem();
		// Handlers see my own rows with my id instead of "".
		it.Init(confid(), user.isEmpty() ? GetMyId() : user, perm, table, type, tid, idx, ts, oper, val);
		notifyUpdate(it);
		return true;
	}

	private void notifyUpdate(final UserProfileItem it) {
		// A call from another thread is reposted to the main thread, so handlers run there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mMain.post(() -> notifyUpdate(it));
			return;
		}
		for (UserProfileHandler h : mHandlers)
			h.UserProfileUpdate(it);
	}

	// ---------------------------------------------------------------- writing items

	public boolean Add(String table, String type, String tid, String idx, String oper, String val) {
		// Uses the uploaded default perm "privt"; an empty ts makes put use the current time.
		return put("", "privt", table, type, tid, idx, "", oper, val, true);
	}

	public boolean Add(String table, String type, String tid, String idx, String ts, String oper, String val) {
		return put("", "privt", table, type, tid, idx, ts, oper, val, true);
	}

	public boolean AddWithPerm(String perm, String table, String type, String tid, String idx, String oper, String val) {
		return put("", perm, table, type, tid, idx, "", oper, val, true);
	}

	public boolean AddWithPermForUser(String user, String perm, String table, String type, String tid, String idx,
									  String oper, String val) {
		return put(user, perm, table, type, tid, idx, "", oper, val, true);
	}

	public boolean AddWithPrivate(String table, String type, String tid, String val) {
		// idx defaults to "0".
		return AddWithPrivate(table, type, tid, "0", val);
	}

	public boolean AddWithPrivate(String table, String type, String tid, String idx, String val) {
		return put("", "priv", table, type, tid, idx, "", "store", val, true);
	}

	public boolean AddWithSystem(String table, String type, String tid, String val) {
		return put("", "system", table, type, tid, "0", "", "store", val, true);
	}

	/** Adds an item as given; fromServer items are not uploaded again. */
	public boolean AddItem(UserProfileItem it, boolean fromServer) {
		// An empty perm becomes "privt".
		String perm = it.GetPerm().isEmpty() ? "privt" : it.GetPerm();
		return put(it.GetUser(), perm, it.GetTable(), it.GetType(), it.GetTid(), it.GetIdx(), it.GetTS(), it.GetOper(),
				it.GetVal(), !fromServer);
	}

	public boolean Increment(String table, String type, String tid, String idx, String val) {
		// Adds numerically to the stored value: stored "3" plus val "2" stores "5". A missing,
		// removed or non-numeric value counts as 0, and the stored item's perm is kept.
		UserProfileItem it = GetItem(table, type, tid, idx, true);
		return put("", it == null ? "privt" : it.GetPerm(), table, type, tid, idx, "", "store",
				String.valueOf(num(val) + (it == null ? 0 : num(it.GetVal()))), true);
	}

	public boolean Remove(String table, String type, String tid) {
		return Remove(table, type, tid, null);
	}

	public boolean Remove(String table, String type, String tid, String idx) {
		ArrayList<Map<String, String>> rows = new ArrayList<>();
		// Each stored match is rewritten with oper "remove" and an empty val. This hides it from
		// stored queries and queues it for upload unless its perm is private. Returns false when
		// nothing was stored.
		db().GetItemList("SELECT * FROM " + T + where(table, type, tid, idx) + STORED, rows);
		for (Map<String, String> r : rows)
			put("", r.get("perm"), table, type, r.get("tid"), r.get("idx"), "", "remove", "", true);
		return !rows.isEmpty();
	}

	/**
	 * Applies schedule changes (e.g. from the ICS server or a bulk add/remove) to my profile: each id is stored
	 * or removed unless my item is newer.
	 */
	public boolean MergeItems(String user, String perm, String table, String type, String[] ids, String idx,
							  String[] tss, String[] opers) {
		boolean ok = true;
		for (int i = 0; ids != null && i < ids.length; i++) {
			// Compares with my newest row of any oper, so a newer local removal also beats older
			// incoming data. On equal timestamps the incoming change wins. A stored item's val is
			// its id.
			UserProfileItem cur = GetItem(table, type, ids[i], idx, false);
			// tss and opers are read at the same index as ids, so each needs at least as many
			// entries.
			if (cur == null || num(cur.GetTS()) <= num(tss[i]))
				ok &= put("", perm, table, type, ids[i], idx, tss[i], opers[i], opers[i].equals("store") ? ids[i] : "", true);
		}
		return ok;
	}

	public void AddComment(String user, String table, String tid, String ts, String val) {
		// Comments are keyed by their ts as idx under the author's id. They are written as server
		// data: not marked for upload, and skipped while an unsent change holds the same key.
		put(user, "disc", table, "comment", tid, ts, "", "store", val, false);
	}

	public void RemoveComment(String user, String table, String tid, String ts) {
		put(user, "disc", table, "comment", tid, ts, "", "remove", "", false);
	}

	public void AddMyContactInfo(String meCard) {
		put("", "privt", "contact", "mycard", "0", "0", "", "store", meCard, true);
	}

	public void StoreURLSchemeData(String data) {
		put("", "priv", "system", "urlscheme", "data", "0", "", "store", data, true);
	}

	public void MarkMessagesAsRead(String userId) {
		ArrayList<Map<String, String>> rows = new ArrayList<>();
		// Unread messages from a user carry perm "nfrom". Each is rewritten as "ofrom" with the
		// same idx and val, which also queues it for upload.
		db().GetItemList("SELECT * FROM " + T + where("message", "from", userId, null) + STORED + " AND perm='nfrom'", rows);
		for (Map<String, String> r : rows)
			put("", "ofrom", "message", "from", userId, r.get("idx"), "", "store", r.get("val"), true);
	}

	public boolean DeleteAllUserData() {
		String c = q(confid());
		// The non-short-circuit & clears the user table even when the first delete fails.
		return db().Execute("DELETE FROM " + T + " WHERE confid=" + c) & db().Execute("DELETE FROM user WHERE confid=" + c);
	}

	// ---------------------------------------------------------------- reading items

	public UserProfileItem GetItem(String table, String type, String tid) {
		// This overload counts stored items only, while the four-argument one below also returns
		// removed rows.
		return GetItem(table, type, tid, null, true);
	}

	public UserProfileItem GetItem(String table, String type, String tid, String idx) {
		return GetItem(table, type, tid, idx, false);
	}

	public UserProfileItem GetItem(String table, String type, String tid, String idx, boolean storedOnly) {
		return item(where(table, type, tid, idx) + (storedOnly ? STORED : ""));
	}

	public UserProfileItem GetLastItem(String table, String type, String tid, boolean storedOnly) {
		return GetItem(table, type, tid, null, storedOnly);
	}

	public int GetLastItem(String table, String type, ArrayList<Map<String, String>> list) {
		return maps(where(table, type, null, null) + STORED + " ORDER BY CAST(ts AS INTEGER) DESC LIMIT 1", list);
	}

	public int GetLastItem(String table, String type, String tid, ArrayList<Map<String, String>> list) {
		return maps(where(table, type, tid, null) + " ORDER BY CAST(ts AS INTEGER) DESC LIMIT 1", list);
	}

	private int maps(String sql, ArrayList<Map<String, String>> list) {
		list.clear();
		return db().GetItemList("SELECT * FROM " + T + sql, list);
	}

	public boolean ItemExists(String table, String type, String tid) {
		return ItemExists(table, type, tid, null);
	}

	public boolean ItemExists(String table, String type, String tid, String idx) {
		return count(T + where(table, type, tid, idx) + STORED) > 0;
	}

	public boolean ItemExistsWithPerm(String perm, String table, String type, String tid) {
		return ItemExistsWithPerm(perm, table, type, tid, null);
	}

	public boolean ItemExistsWithPerm(String perm, String table, String type, String tid, String idx) {
		return count(T + where(table, type, tid, idx) + STORED + " AND perm=" + q(perm)) > 0;
	}

	public boolean ItemExistsAtLeastOne(String table, String type, ArrayList<String> tids) {
		if (tids == null || tids.isEmpty())
			return false;
		StringBuilder in = new StringBuilder();
		for (String t : tids)
			in.append(in.length() == 0 ? "" : ",").append(q(t));
		// Builds an IN list of quoted tids; a null or empty list returns false without querying.
		return count(T + where(table, type, null, null) + STORED + " AND tid IN (" + in + ")") > 0;
	}

	/** Stored tids of table/type, oldest change first. */
	public int GetFieldArrayFromType(String table, String type, List<String> list) {
		// Grouping orders each tid by its newest stored change, oldest tid first.
		db().GetList("SELECT tid FROM " + T + where(table, type, null, null) + STORED
				+ " GROUP BY tid ORDER BY MAX(CAST(ts AS INTEGER))", list);
		return list.size();
	}

	public int GetDistinctFieldArrayFromType(String table, String type, List<String> list) {
		return GetFieldArrayFromType(table, type, list);
	}

	public int GetDistinctFieldArrayFromTypeAndPerm(String table, String type, String perm, List<String> list) {
		db().GetList("SELECT DISTINCT tid FROM " + T + where(table, type, null, null) + STORED + " AND perm=" + q(perm), list);
		return list.size();
	}

	/** Distinct idx values stored under table/type/tid. */
	public int GetDistinctFieldArrayFromTypeAndTid(String table, String type, String tid, List<String> list) {
		db().GetList("SELECT DISTINCT idx FROM " + T + where(table, type, tid, null) + STORED, list);
		return list.size();
	}

	/** Stored tids of table/type (empty notes left out), newest first, with their latest ts. */
	public int GetDistinctFieldArrayFromTypeOrderedByTs(String table, String type, List<String> ids, List<String> tss) {
		return GetDistinctFieldArrayFromTypesOrderedByTs(table, Arrays.asList(type), ids, tss);
	}

	public int GetDistinctFieldArrayFromTypesOrderedByTs(String table, List<String> types, List<String> ids,
														 List<String> tss) {
		StringBuilder in = new StringBuilder();
		for (String t : types)
			in.append(in.length() == 0 ? "" : ",").append(q(t));
		// Notes with an empty val are left out.
		return db().GetTwoLists("SELECT tid, MAX(CAST(ts AS INTEGER)) AS t FROM " + T + " WHERE confid=" + q(confid())
				+ " AND user='' AND eptable=" + q(table) + " AND type IN (" + in + ")" + STORED
				+ " AND NOT (type='note' AND val='') GROUP BY tid ORDER BY t DESC", ids, tss);
	}

	/** Items of table/type changed after lastTs (any oper), oldest first. */
	public int GetFieldArrayFromTypeWithOperAndTs(String table, String type, ArrayList<String> ids,
												  ArrayList<String> opers, ArrayList<String> tss, String lastTs) {
		// Includes removals, so callers see both stores and removals after lastTs. A non-numeric
		// lastTs counts as 0 and returns every change.
		return db().GetThreeLists("SELECT tid, oper, ts FROM " + T + where(table, type, null, null)
				+ " AND CAST(ts AS INTEGER) > " + num(lastTs) + " ORDER BY CAST(ts AS INTEGER)", ids, opers, tss);
	}

	/** Fills the given UserProfileItems (adding more if needed) with my stored items of a table. */
	public int GetItemArrayFromTable(String table, ArrayList<TableData> list) {
		// Existing list entries are reused and re-initialised from each row. Entries past n keep
		// old contents, so callers should rely on the returned count.
		Cursor c = db().GetCursor("SELECT * FROM " + T + " WHERE confid=" + q(confid()) + " AND user='' AND eptable="
				+ q(table) + STORED + " ORDER BY type, tid");
		int n = 0;
		if (c != null) {
			while (c.moveToNext()) {
				if (n >= list.size())
					list.add(new UserProfileItem());
				list.get(n++).Init(c);
			}
			c.close();
		}
		return n;
	}

	public boolean GetItemsOrderByIdx(String table, String type, String tid, ArrayList<UserProfileItem> items,
									  String[] errorMsg) {
		items.clear();
		if (!db().isOpen()) {
			errorMsg[0] = "User profile database not open";
			return false;
		}
		db().GetItemList2("SELECT * FROM " + T + where(table, type, tid, null) + " ORDER BY CAST(idx AS INTEGER)",
				items, new UserProfileItem(), null);
		return true;
	}

	public int FindItemsByTableTypeAndId(String table, String type, String tid, String field, ArrayList<String> list) {
		// field is placed into the SQL text, so only names in UserProfileItem's field list are
		// queried; any other name returns 0.
		if (!new UserProfileItem().GetFieldList().contains(field))
			return 0;
		db().GetList("SELECT " + field + " FROM " + T + where(table, type, tid, null) + STORED, list);
		return list.size();
	}

	/** Per tid with a stored like or a note: likes gets "like" or "", notes "note" or "", idxs the note indexes. */
	public int GetLikesAndNotes(String table, ArrayList<String> ids, ArrayList<String> likes, ArrayList<String> notes,
								ArrayList<String> idxs) {
		likes.clear();
		notes.clear();
		if (idxs != null)
			idxs.clear();
		db().GetList("SELECT DISTINCT tid FROM " + T + " WHERE confid=" + q(confid()) + " AND user='' AND eptable="
				+ q(table) + STORED + " AND (type='like' OR (type='note' AND val!='')) ORDER BY tid", ids);
		// Per tid: likes gets "like" when a stored like exists, notes gets "note" when a non-empty
		// note exists, and idxs gets e.g. "1,4" for notes at idx 1 and 4, or null.
		for (String tid : ids) {
			likes.add(ItemExists(table, "like", tid) ? "like" : "");
			ArrayList<String> ix = new ArrayList<>();
			db().GetList("SELECT idx FROM " + T + where(table, "note", tid, null) + STORED
					+ " AND val!='' ORDER BY CAST(idx AS INTEGER)", ix);
			notes.add(ix.isEmpty() ? "" : "note");
			if (idxs != null)
				idxs.add(ix.isEmpty() ? null : String.join(",", ix));
		}
		return ids.size();
	}

	public int GetSyncedIds(String table, String type, List<String> list, boolean clear) {
		// dirty=0 covers rows acknowledged by a sync and rows never marked for upload.
		db().GetList("SELECT tid FROM " + T + where(table, type, null, null) + STORED + " AND dirty=0", list, clear);
		return list.size();
	}

	public int GetUnSyncedIds(String table, String type, String oper, List<String> list, boolean clear) {
		db().GetList("SELECT tid FROM " + T + where(table, type, null, null) + " AND oper=" + q(oper) + " AND dirty>0",
				list, clear);
		return list.size();
	}

	/** Messages exchanged with a user, oldest first: type "from"/"to", ts = the idx the message was sent at. */
	public int GetMessages(String userId, ArrayList<String> vals, ArrayList<String> types, ArrayList<String> tss,
						   ArrayList<String> perms) {
		return db().GetFourLists("SELECT val, type, idx, perm FROM " + T + " WHERE confid=" + q(confid())
				+ " AND user='' AND eptable='message' AND type IN ('from','to') AND tid=" + q(userId) + STORED
				+ " ORDER BY CAST(idx AS INTEGER)", vals, types, tss, perms);
	}

	/** Comments of all users on an item, oldest first, as maps userid/ts/val/perm. */
	public int GetComments(String table, String tid, ArrayList<Map<String, String>> list) {
		list.clear();
		// My own comments, stored under "", are reported with my id.
		return db().GetItemList("SELECT CASE WHEN user='' THEN " + q(GetMyId()) + " ELSE user END AS userid, idx AS ts, "
				+ "val, perm FROM " + T + " WHERE confid=" + q(confid()) + " AND eptable=" + q(table)
				+ " AND type='comment' AND tid=" + q(tid) + STORED + " ORDER BY CAST(idx AS INTEGER)", list);
	}

	public int GetMyContactInfo(ArrayList<Map<String, String>> list) {
		return maps(where("contact", "mycard", null, null) + STORED, list);
	}

	public int GetContacts(ArrayList<Map<String, String>> list) {
		return maps(where("contact", "mecard", null, null) + STORED + " ORDER BY tid", list);
	}

	public int GetContact(String idx, ArrayList<Map<String, String>> list) {
		return maps(where("contact", "mecard", null, idx) + STORED, list);
	}

	public int GetScannedHistory(ArrayList<Map<String, String>> list) {
		list.clear();
		return db().GetItemList("SELECT * FROM " + T + " WHERE confid=" + q(confid()) + " AND user='' AND type='scanned'"
				+ STORED + " ORDER BY CAST(ts AS INTEGER) DESC", list);
	}

	// ---------------------------------------------------------------- users and login

	public UserTable GetTable() {
		NorbeRaDatabase d = db();
		if (mUserTable == null)
			mUserTable = new UserTable(d, "user");
		return mUserTable;
	}

	public boolean GetUserDataFromId(String id, UserData data) {
		return id != null && !id.isEmpty() && db().GetItem("SELECT * FROM user WHERE confid=" + q(confid())
				+ " AND userid=" + q(id), data);
	}

	public boolean UserExists(String id) {
		return count("user WHERE confid=" + q(confid()) + " AND userid=" + q(id)) > 0;
	}

	public void AddUserPhoto(String id, String url) {
		setUser(id, "photo", url);
	}

	public void AddUserState(String id, String state) {
		setUser(id, "state", state);
	}

	// field: name ("last:first"), photo or state
	private void setUser(String id, String field, String val) {
		// Maps field to column: "photo" goes to image, "state" and "name" keep their names, and
		// anything else is ignored.
		String col = field.equals("photo") ? "image" : field.equals("state") || field.equals("name") ? field : null;
		if (id == null || id.isEmpty() || col == null)
			return;
		String w = " WHERE confid=" + q(confid()) + " AND userid=" + q(id);
		// Creates an empty row first so the UPDATE always has a target.
		db().Execute("INSERT OR IGNORE INTO user VALUES (" + q(confid()) + ", " + q(id) + ", '', '', '', '', '')");
		String set = col + "=" + q(val);
		if (col.equals("name")) {
			// "Doe:Jane" sets name to "Doe:Jane", last to "Doe" and first to "Jane"; without a
			// colon, first is empty.
			String[] p = val.split(":", 2);
			set += ", last=" + q(p[0]) + ", first=" + q(p.length > 1 ? p[1] : "");
		}
		db().Execute("UPDATE user SET " + set + w);
	}

	public boolean IsLoggedIn() {
		// Requires both the stored status "loggedin" and a saved username for the profile service.
		UserProfileItem s = GetItem("system", "uplogin", "status", "0", true);
		String u = App.data().getUsername(IDENT);
		return s != null && s.GetVal().equals("loggedin") && u != null && !u.isEmpty();
	}

	public String GetMyId() {
		// Empty while logged out, so own() then keeps every non-empty id.
		UserProfileItem i = IsLoggedIn() ? GetItem("system", "uplogin", "user", "0", true) : null;
		return i == null ? "" : i.GetVal();
	}

	public boolean IsMyId(String id) {
		return id != null && !id.isEmpty() && id.equals(GetMyId());
	}

	public String GetUserType() {
		UserProfileItem i = GetItem("user", "profile", "type");
		return i == null ? "" : i.GetVal();
	}

	/** This installation's unique id. */
	public String GetUID() {
		String uid = SettingsHelper.getMainSettingString("urn:norbera:all:userprofile:uid");
		if (uid == null || uid.isEmpty()) {
			// Generated once and saved, so later calls return the same id.
			uid = UUID.randomUUID().toString();
			SettingsHelper.setMainSettingString("urn:norbera:all:userprofile:uid", uid);
		}
		return uid;
	}

	public static String GetTime() {
		// Seconds since the epoch as text, the unit of the ts values compared as integers
		// throughout.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public void Register(UserProfileHandler h) {
		if (!mHandlers.contains(h))
			mHandlers.add(h);
	}

	public void UnRegister(UserProfileHandler h) {
		mHandlers.remove(h);
	}

	// ---------------------------------------------------------------- sync

	private static String key(String name) {
		// Settings are scoped per event: key("ts") gives urn:norbera:<confid>:userprofile:ts:val.
		return "urn:norbera:" + confid() + ":userprofile:" + name + ":val";
	}

	private static String setting(String name, String def) {
		String v = SettingsHelper.getMainSettingString(key(name));
		return v == null || v.isEmpty() ? def : v;
	}

	public void SetLastTs(String ts) {
		SettingsHelper.setMainSettingString(key("ts"), ts);
	}

	public static void SetLastTsDisc(String ts) {
		SettingsHelper.setMainSettingString(key("tsdisc"), ts);
	}

	public void SetLastLocalTs(String ts) {
		SettingsHelper.setMainSettingString(key("tslocal"), ts);
	}

	/** Local time (UTC s) of the last successful upload. */
	public String GetLastLocalTs() {
		return setting("tslocal", "0");
	}

	/** Seconds between syncs, as the server last asked. */
	public int GetQueryRate() {
		// Defaults to 60. An unparseable stored value gives 0, which arms the timer with no delay.
		return (int) num(setting("rate", "60"));
	}

	public int GetLastErrCode() {
		return mErrCode;
	}

	public String GetLastErrMsg() {
		return mErrMsg;
	}

	/** Syncs periodically on the handler's thread, first after delayMs. */
	public void StartSyncing(Handler handler, int delayMs) {
		mTimer = handler;
		arm(delayMs);
	}

	public void TimerUpdate() {
		arm(GetQueryRate() * 1000L);
	}

	private void arm(long ms) {
		// Removes a pending tick from the main handler and the current timer handler before
		// posting, so rearming replaces it rather than adding a second one.
		mMain.removeCallbacks(mTick);
		if (mTimer != null)
			mTimer.removeCallbacks(mTick);
		(mTimer != null ? mTimer : mMain).postDelayed(mTick, ms);
	}

	/** Holds back syncs (e.g. while a note is being edited) until ResumeSync. */
	public static void HaltSync() {
		sHalt++;
	}

	public static void ResumeSync() {
		if (sHalt > 0)
			sHalt--;
		// Posts next() to the main thread; queued syncs run there once the count is back to 0.
		new Handler(Looper.getMainLooper()).post(() -> App.data().getUserProfile().next());
	}

	public synchronized void Shutdown() {
		mMain.removeCallbacks(mTick);
		if (mTimer != null)
			mTimer.removeCallbacks(mTick);
		// Queued kinds are dropped; a request already in flight still reports through its
		// callbacks.
		mPending.clear();
		if (mDb != null)
			mDb.close();
		mDb = null;
		mUserTable = null;
	}

	/** Exchanges changes with the server: "disc" for the discussion (public items of all users), else "normal". */
	public void Sync(final String kind) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mMain.post(() -> Sync(kind));
			return;
		}
		// Any kind other than "disc" is queued as "normal".
		mPending.add("disc".equals(kind) ? "disc" : "normal");
		next();
	}

	private void next() {
		// Only one request runs at a time. Later kinds wait in mPending, and finish calls next
		// again.
		if (mSyncing || sHalt > 0 || mPending.isEmpty())
			return;
		String kind = mPending.iterator().next();
		mPending.remove(kind);
		String user = App.data().getUsername(IDENT);
		String url = App.data().getDefine("ROOT_DOMAIN");
		url = url == null ? "" : url.trim();
		if (user == null || user.isEmpty() || user.equals("not set") || url.isEmpty()) {
			// Fails with -1 when no server is configured or 401 when no username is saved. finish
			// then moves on to the next queued kind.
			finish(url.isEmpty() ? -1 : HttpURLConnection.HTTP_UNAUTHORIZED, url.isEmpty() ? "No server" : "Not logged in");
			return;
		}
		url += (url.endsWith("/") ? "" : "/") + "web/userprofile.php";

		String me = GetMyId(), now = GetTime();
		ArrayList<Map<String, String>> rows = new ArrayList<>();
		// Every dirty row of the event is sent, rows of other users included, and "" is replaced
		// by my id.
		db().GetItemList("SELECT * FROM " + T + " WHERE confid=" + q(confid()) + " AND dirty>0", rows);
		UserProfileXml xml = new UserProfileXml("userprofile.xml");
		xml.Create();
		// The header carries confid, item count, local time, the last server ts for this kind, and
		// the current rate.
		xml.SetHeader(confid(), String.valueOf(rows.size()), now, setting(kind.equals("disc") ? "tsdisc" : "ts", "0"),
				String.valueOf(GetQueryRate()));
		long gen = 0;
		for (Map<String, String> r : rows) {
			xml.AddItem(r.get("user").isEmpty() ? me : r.get("user"), r.get("perm"), r.get("eptable"), r.get("type"),
					r.get("tid"), r.get("idx"), r.get("ts"), r.get("oper"), r.get("val"));
			// gen is the highest dirty mark sent. Rows changed while the request is in flight get
			// higher marks and stay dirty after the reply.
			gen = Math.max(gen, num(r.get("dirty")));
		}

		mSyncing = true;
		final Request req = new Request(kind, gen, now);
		// After 60 s a 408 is reported through the same Request. Its done flag lets only the first
		// of reply or timeout take effect.
		mMain.postDelayed(() -> req.HttpPostFileSentError(HttpURLConnection.HTTP_CLIENT_TIMEOUT), 60000);
		HttpPostFileUpload post = new HttpPostFileUpload(url, IDENT, xml.GetXmlAsString(), "userprofile", req);
		// Credentials and kind go as form fields alongside the uploaded XML.
		post.Request(url, new ArrayList<>(Arrays.asList("username", "password", "kind")),
				new ArrayList<>(Arrays.asList(user, App.data().getPassword(IDENT), kind)));
	}

	private void received(Request req, String reply) {
		UserProfileXml x = new UserProfileXml("userprofile.xml");
		// The reply body is read as UTF-8 and must parse as valid UserProfileXml.
		if (reply == null || !x.parseXmlFileValid(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)))) {
			finish(-1, "Invalid server reply");
			return;
		}
		String err = x.GetErr();
		if (!err.isEmpty() && !err.equals("false")) {
			// An error text of one to nine digits becomes the code, e.g. "401", which finish
			// treats as logged out. Other text gives code 1, and "false" means no error.
			finish(err.matches("\\d{1,9}") ? Integer.parseInt(err) : 1, err);
			return;
		}
		// A reply for another event is discarded without touching any dirty marks.
		if (!x.GetAttr("confid").equals(confid())) {
			finish(-1, "Reply for another event");
			return;
		}
		if (!x.GetLog().isEmpty())
			LogUtil.i(TAG, "Log: " + x.GetLog());
		if (!x.GetUser().isEmpty()) {
			// The server's user id and the logged-in status are kept as private system items,
			// which are not uploaded.
			put("", "priv", "system", "uplogin", "user", "0", "", "store", x.GetUser(), true);
			put("", "priv", "system", "uplogin", "status", "0", "", "store", "loggedin", true);
		}
		// Clears only marks up to the sent generation. If gen 1005 was sent and a write got 1006
		// during the request, 1006 stays dirty for the next sync.
		db().Execute("UPDATE " + T + " SET dirty=0 WHERE confid=" + q(confid()) + " AND dirty>0 AND dirty<=" + req.gen);
		if (!x.GetLastTS().isEmpty()) {
			if (req.kind.equals("disc"))
				SetLastTsDisc(x.GetLastTS());
			else
				SetLastTs(x.GetLastTS());
		}
		// Records the local time when the request was built, not when the reply arrived.
		SetLastLocalTs(req.ts);
		// A rate of 0 or unparseable text keeps the previous rate.
		if (num(x.GetRate()) > 0)
			SettingsHelper.setMainSettingString(key("rate"), x.GetRate().trim());

		String me = GetMyId();
		for (int i = 0; i < x.getNumSubItems(0); i++) {
			UserProfileItem it = x.GetItem(i);
			if (it == null)
				continue;
			String val = it.GetOper().equals("remove") ? "" : it.GetVal();
			// User profile items also update the user table, with tid naming the field; a removal
			// sets that field to "".
			if (it.GetTable().equals("user") && it.GetType().equals("profile"))
				setUser(it.GetUser().isEmpty() ? me : it.GetUser(), it.GetTid(), val);
			// Written as server data, so a row with an unsent local change keeps its local value;
			// own() maps my id to "".
			put(it.GetUser(), it.GetPerm(), it.GetTable(), it.GetType(), it.GetTid(), it.GetIdx(), it.GetTS(),
					it.GetOper(), it.GetVal(), false);
		}
		finish(0, "");
	}

	private void finish(int code, String msg) {
		// Clears the in-flight flag before notifying, so a Sync called from a handler can start at
		// once.
		mSyncing = false;
		mErrCode = code;
		mErrMsg = msg;
		if (code == 0) {
			for (UserProfileHandler h : mHandlers)
				h.UserProfileSyncSuccess();
		} else {
			LogUtil.e(TAG, "Sync failed: " + code + " " + msg);
			// A 401 while logged in stores status "loggedout". IsLoggedIn then returns false, and
			// timer ticks skip syncing.
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED && IsLoggedIn())
				put("", "priv", "system", "uplogin", "status", "0", "", "store", "loggedout", true);
			for (UserProfileHandler h : mHandlers)
				h.UserProfileSyncFailure(code, msg);
		}
		next();
	}

	/** One request in flight; transport callbacks arrive on the main thread, at most one is used. */
	private class Request implements HttpPostFile.HttpPostFileHandler {
		final String kind, ts;
		final long gen;
		/**
		 * Ensures that only the first of reply, error or timeout reaches received or finish.
		 */
		boolean done = false;

		Request(String kind, long gen, String ts) {
			this.kind = kind;
			this.gen = gen;
			this.ts = ts;
		}

		@Override
		public void HttpPostFileReceived(Map<String, List<String>> data) {
			if (!done) {
				done = true;
				List<String> body = data.get("connData");
				// The body is the first entry of "connData"; a missing body is handled as an
				// invalid reply.
				received(this, body == null || body.isEmpty() ? null : body.get(0));
			}
		}

		@Override
		public void HttpPostFileSentError(int code) {
			if (!done) {
				done = true;
				finish(code, "Server error " + code);
			}
		}

		@Override
		public void HttpPostFileReceivedError(int code) {
			// Receive errors are reported like send errors.
			HttpPostFileSentError(code);
		}

		@Override
		public void HttpPostFileUsernameCancel() {
		}

		@Override
		public void HttpPostFileDisplayLogin(String identifier) {
		}

		@Override
		public void HttpPostFileSent() {
		}
	}
}
