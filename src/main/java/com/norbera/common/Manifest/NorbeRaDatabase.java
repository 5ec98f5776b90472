/*
 * Wraps one SQLite connection, either for a manifest item or for a standalone database file, and
 * offers query helpers built from strings over it. The constructor chooses the mode: a tree path
 * starting with "./" marks a manifest database whose file sits at the app directory plus that path
 * and is seeded from a bundled asset, while any other path opens or creates a plain file by name.
 * OpenFile must succeed before the query helpers do anything useful, since they all read the
 * shared db field. close releases it and OpenFile(String) reopens at another path. Read helpers
 * copy cursor columns into lists, maps or TableData objects owned by the caller, and every helper
 * reports failure through its return value rather than by throwing.
 */
package com.norbera.common.Manifest;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteException;

/**
 * Inherits filePath and manifestType from ManifestItem; the constructor sets manifestType to
 * ManifestTypeDb and, in manifest mode, rewrites filePath.
 */
public class NorbeRaDatabase extends ManifestItem {

	private static final int DATABASE_VERSION = 3;
	/**
	 * The single connection shared by every query method; null before a successful open and after
	 * close, and overwritten by each open call.
	 */
	private SQLiteDatabase db;
	private static String TAG = "NorbeRaDatabase";
	/**
	 * Set when a manifest database could neither be opened nor copied and usable storage was under
	 * 150 MB; it is public and static so other code can read it, and nothing here resets it.
	 */
	public static boolean bDatabaseError_LowDiskSpace;

	/**
	 * Base directory from FilesUtil.getDir(), joined to filePath or DB_NAME by plain
	 * concatenation, so any separator has to come from getDir() itself.
	 */
	private String DB_PATH = "";
	/**
	 * For manifest databases this stays the asset name that copyDatabase reads; for other
	 * databases the constructor replaces it with the file name relative to DB_PATH.
	 */
	private String DB_NAME = "data/course_0.jet";		// Asset name, or file name for non-manifest databases

	/**
	 * Chooses OPEN_READONLY or OPEN_READWRITE in openDatabase; the non-manifest branch of OpenFile
	 * does not consult it and goes through openOrCreateDatabase.
	 */
	private boolean bReadOnly = true;					// Paramter in constructor

	/**
	 * Decides between the copy-from-asset path and the open-or-create path in OpenFile.
	 */
	private boolean bManifestFile = true;

	/**
	 * Example: tree path "./data/x.db" gives filePath "data/x.db" and manifest mode; a null tree
	 * path, as passed by createReadWriteDatabase, skips the prefix test and stores the file name
	 * in DB_NAME.
	 */
	public NorbeRaDatabase(String fileTreePath, String fileNamePath, boolean o_ReadOnly) {
		super(fileTreePath, fileNamePath);

		DB_PATH = FilesUtil.getDir();

		bReadOnly = o_ReadOnly;
		manifestType = ManifestType.ManifestTypeDb;

		// The null check comes first so that a null tree path falls into the non-manifest branch
		// instead of throwing.
		if(fileTreePath != null && fileTreePath.startsWith("./")) {
			// Drops the two-character "./" prefix so the remainder can be appended directly to
			// DB_PATH.
			filePath = fileTreePath.substring(2);
			bManifestFile = true;
		} else {
			DB_NAME = fileNamePath;
			bManifestFile = false;
		}
	}

	/**
	 * Joins DB_PATH and filePath, the same path openDatabase and copyDatabase use for manifest
	 * databases.
	 */
	public String GetDBPathName() {
		return DB_PATH + filePath;
	}

	/**
	 * Tests DB_PATH + DB_NAME, the same path that the non-manifest branch of OpenFile opens or
	 * creates.
	 */
	public boolean DatabaseFileExists() {
		File dbFile = new File(DB_PATH+DB_NAME);
		return dbFile.exists();

	}

		// Open db file with absolute path
	public boolean OpenFile(String filePath) {
		// Closing first releases the current connection, because openDatabase assigns db over it;
		// the read-only flag chosen at construction still decides the mode.
		close();
		return openDatabase(bReadOnly,filePath);
	}

	/**
	 * Empty marker posted on the default EventBus when a failed open coincides with low storage;
	 * subscribers decide how to present it.
	 */
	public static class DisplayInsufficientSpaceDialogEvent {}

	private void dbOpenException(String path, String localizedMessage) {
	}

	/**
	 * Opens the connection for this instance. Non-manifest files are opened or created in place.
	 * Manifest files are first tried as they are; if that fails, the bundled asset is copied over
	 * the target path and the open is tried again. When every attempt fails and usable space is
	 * below 150 MB, the low-space flag is set and the dialog event is posted. Returns true only
	 * when db ends up open.
	 */
	@Override
	public boolean OpenFile() {
		if(!bManifestFile) {
			// Non-manifest database: open or create it in the app directory
			String dbPathName = DB_PATH + DB_NAME;
			LogUtil.sql(TAG, "Opening database: " + dbPathName);
			// Creates any missing parent directories so that openOrCreateDatabase can create the
			// file itself.
			FilesUtil.createDirsIfNecessary(dbPathName);
			try {
				db = SQLiteDatabase.openOrCreateDatabase(dbPathName, null);
				LogUtil.sql(TAG, "Retrieved database at: " + dbPathName);
				// Reports the real connection state rather than a plain true, so a handle that
				// came back closed still counts as a failure.
				return db.isOpen();
			} catch (SQLiteException e) {
				LogUtil.e(TAG, "openOrCreateDatabase SQliteException " + e.getMessage());
				return false;
			} catch (Exception e) {
				LogUtil.e(TAG, "openOrCreateDatabase Exception " + e.getMessage());
				return false;
			}
		}
		LogUtil.sql(TAG, "OpenFile: Manifest File: filepath: " + filePath);
		// The existing file is tried first, so the asset is copied only when opening it fails.
		if(openDatabase()) {
			return true;
		}
		LogUtil.sql(TAG, "OpenFile: Open database failed: " + filePath);
		// The copy overwrites the target with the asset bytes, which also replaces a file that
		// exists but failed checkDatabaseWithPath.
		if(copyDatabase()) {
			LogUtil.sql(TAG, "OpenFile: CopyDatabase Success: " + filePath);
			if(openDatabase()) {
				return true;
			}
			LogUtil.sql(TAG, "OpenFile: Open copied database failed: " + filePath);
		}

		// Integer division truncates at each step: 157,286,399 usable bytes becomes 153,599 KB and
		// then 149 MB, which takes the low-space branch below.
		long availableSpaceMB = Environment.getExternalStorageDirectory().getUsableSpace()/1024/1024;
			LogUtil.sql(TAG, "OpenFile: Available space: " + availableSpaceMB + " Mb");

		// At 150 MB or more the method returns false with no flag set and no event posted, leaving
		// the failure to the caller.
		if (availableSpaceMB < 150) {
			LogUtil.sql(TAG, "OpenFile: Insufficient available space to run app: Attempting to display error dialog");

			try {
				// The flag is set before posting so that any subscriber reacting to the event
				// already sees it.
				bDatabaseError_LowDiskSpace = true;
				EventBus.getDefault().post(new DisplayInsufficientSpaceDialogEvent());
			}  catch (ClassCastException e) {
				// Can't cast context to activity.
				LogUtil.sql(TAG, "OpenFile: Context cannot be cast to activity, therefore the dialog cannot be shown: " + e.getLocalizedMessage());
				// If posting throws, a long toast on the application context reports the problem
				// instead; the two catches differ only in their message text.
				Toast.makeText(App.getAppContext(),"ClassCastException: An error occurred while loading the app data. Check available disk space.", Toast.LENGTH_LONG).show();	// Dialog not found
			} catch (Exception e){
				LogUtil.sql(TAG, "OpenFile: Exception: " + e.getLocalizedMessage());
				Toast.makeText(App.getAppContext(),"Exception: An error occurred while loading the app data. Check available disk space.", Toast.LENGTH_LONG).show();	// Dialog not found
			}
			LogUtil.sql(TAG, "OpenFile: Failed to display dialog");
		}
		return false;
	}

	/**
	 * Validates the manifest path DB_PATH + filePath without keeping the connection the check
	 * opens.
	 */
	public boolean checkDatabase(){
		String myPath = DB_PATH + filePath;

		LogUtil.i(TAG,"Checking database: "+myPath);
		return checkDatabaseWithPath(myPath);
	}


	/**
	 * Returns true only when the path names a regular file that SQLite opens with OPEN_READWRITE.
	 * The probe connection is closed in finally on every path, so it never stays open after the
	 * check, and openDatabase calls this before each real open.
	 */
	public static boolean checkDatabaseWithPath(String myPath){
		LogUtil.sql(TAG,"CheckDatabase: Attempt to check: "+myPath);
		File dbFile = new File(myPath);


		// Missing paths and directories fail here without asking SQLite at all.
		if(!dbFile.isFile()) {
			return false;
		}

		boolean bCheck = false;
		SQLiteDatabase checkDB = null;

		try{
			// No create flag is passed, so an absent file makes this throw rather than produce a
			// new empty database.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

			if(checkDB.isOpen()) {
				LogUtil.sql(TAG,"CheckDatabase: Check success: "+myPath);
				bCheck = true;
			}
		} catch (SQLiteException e) {
			LogUtil.sql(TAG,"CheckDatabase: Check failed: SQLiteException: "+e.getLocalizedMessage());
		} catch(Exception e) {
			LogUtil.sql(TAG,"CheckDatabase: Check failed: Exception: "+e.getLocalizedMessage());
		} finally {
			if (checkDB!=null){
				checkDB.close();
			}
		}

		return bCheck;
	}

	/**
	 * Streams the asset named DB_NAME from the application context into DB_PATH + filePath,
	 * replacing any existing file there. Returns false when no context is available or any read or
	 * write throws IOException; the parent directory is not created here.
	 */
	private boolean copyDatabase(){
		String myPath = DB_PATH + filePath;

		try{
			Context context = App.getAppContext();
			if (context == null) {
				LogUtil.sql(TAG, "CopyDatabase: Unable to get database asset: " + DB_NAME);
				return false;
			}

			long startTime = System.currentTimeMillis();

			// Open your local db as the input stream
			InputStream myInput = context.getAssets().open(DB_NAME);

			// Open the target file as the output stream
			FileOutputStream myOutput = new FileOutputStream(myPath);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop; a 2,500-byte asset takes
			// three writes of 1024, 1024 and 452 bytes when each read fills the buffer.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();

			long endTime = System.currentTimeMillis();
			LogUtil.sql(TAG,"CopyDatabase: Finished: "+(endTime - startTime)+"ms");

		}catch (IOException e){
			LogUtil.sql(TAG,"CopyDatabase: Unable to copy database asset: "+DB_NAME+" to "+myPath);
			LogUtil.sql(TAG,"CopyDatabase: Unable to copy database asset: "+e.getLocalizedMessage());
			return false;
		}
		return true;
	}

	/**
	 * Opens this instance's manifest path with the mode chosen at construction.
	 */
	private boolean openDatabase() {
		String myPath = DB_PATH + filePath;
		return openDatabase(bReadOnly,myPath);
	}

	/**
	 * Opens an absolute path; both OpenFile variants end up here. The file must exist, must not be
	 * a directory and must pass checkDatabaseWithPath, which opens and closes a probe connection
	 * first; only then is db assigned with the requested mode. On any failure db keeps its
	 * previous value, which after OpenFile(String) is null.
	 */
	public boolean openDatabase(boolean o_bReadOnly, String myPath) {
		if(myPath==null){
			return false;
		}

		File tmpFile = new File(myPath);
		if(!tmpFile.exists() || tmpFile.isDirectory()) {
			return false;
		}
		if(!checkDatabaseWithPath(myPath)) {
			return false;
		}

		try {
			//open the database
			LogUtil.sql(TAG,"OpenDatabase: ReadOnly = "+o_bReadOnly+", path = "+myPath);
			if(o_bReadOnly) {
				db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			} else {
				db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			}
		} catch (SQLiteException sqle) {
			LogUtil.sql(TAG,"OpenDatabase: SQLiteException: Database failed to open: "+sqle.getLocalizedMessage());
			dbOpenException(myPath, sqle.getLocalizedMessage());
			return false;
		} catch (Exception sqle) {
			LogUtil.sql(TAG,"OpenDatabase: Exception: Database failed to open: "+sqle.getLocalizedMessage());
			dbOpenException(myPath, sqle.getLocalizedMessage());
			return false;
		}
		// A thrown open never reaches this line; isOpen catches the case of a handle that came
		// back closed.
		return db.isOpen();
	}

	/**
	 * Can be called repeatedly; setting db to null sends later query helpers into their db == null
	 * branches where they have them.
	 */
	public void close() {
		if(db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Runs one statement without bind arguments and reports success as true. Errors are logged and
	 * turned into false, so callers such as createReadWriteDatabase carry on after a failed
	 * CREATE. A null db also ends in false, because the NullPointerException is caught by the
	 * general handler.
	 */
	public boolean Execute(String query) {
		try {
			long startTime = System.nanoTime();
			db.execSQL(query);
			long endTime = System.nanoTime();
			// Elapsed nanoseconds are divided by 1,000,000 to log whole milliseconds, so 2,499,999
			// ns is logged as 2ms.
			LogUtil.sql(TAG, " Execute("+((endTime - startTime)/1000000)+"ms): "+query);
			return true;
		} catch (SQLiteException e) {
			LogUtil.sql(TAG, "Execute: SQLiteException: query: "+e.getLocalizedMessage() );
		} catch (Exception e) {
			LogUtil.sql(TAG, "Execute: Exception: query: "+e.getLocalizedMessage() );
		}
		return false;
	}

	/**
	 * Bound variant used by DeleteItem; the values in bindArgs go to SQLite separately from the
	 * SQL text, and only table and column names are concatenated into it.
	 */
	private boolean Execute(String query, Object[] bindArgs) {
		try {
			long startTime = System.nanoTime();
			db.execSQL(query, bindArgs);
			long endTime = System.nanoTime();
			LogUtil.sql(TAG, " Execute("+((endTime - startTime)/1000000)+"ms): "+query);
			return true;
		} catch (SQLiteException e) {
			LogUtil.sql(TAG, "Execute: SQLiteException: query: "+e.getLocalizedMessage() );
		} catch (Exception e) {
			LogUtil.sql(TAG, "Execute: Exception: query: "+e.getLocalizedMessage() );
		}
		return false;
	}

	/**
	 * Builds DELETE FROM table WHERE f1 = ? AND f2 = ?, with one placeholder per field name,
	 * binding keyTest values in the same order. keyTest must be at least as long as fieldName,
	 * otherwise get throws to the caller before anything runs; extra keys are ignored. An empty
	 * fieldName leaves a bare WHERE that SQLite rejects, so false is returned.
	 */
	public boolean DeleteItem(String tableName,ArrayList<String> fieldName, ArrayList<String> keyTest) {
		String qry = "DELETE FROM " + tableName;
		Object[] args = new Object[fieldName.size()];

		qry += " WHERE ";
		// Example: fields [confid, mediaid] with keys [7, 12] give WHERE confid = ? AND mediaid =
		// ?, bound to 7 and 12.
		for(int i = 0; i < fieldName.size(); i++) {
			if (i!=0)
				qry += " AND ";
			qry += fieldName.get(i);
			qry += " = ?";
			args[i] = keyTest.get(i);
		}
		if (Execute(qry, args))
			return true;
		LogUtil.sql(TAG,"Execute failed: "+qry);
		return false;
	}

	/**
	 * Inserts one row from the field and value lists of the TableData; column names are
	 * concatenated into the text and values are bound to placeholders. The two lists need equal
	 * length or SQLite rejects the statement. Every failure, including a duplicate primary key, is
	 * logged and returns false.
	 */
	public boolean InsertItem(String tableName,TableData tableData) {
		String qry = "INSERT INTO ";
		qry += tableName;
		qry += " (";

		ArrayList<String> fieldName = tableData.GetFieldList();
		for (int i = 0; i < fieldName.size(); i++) {
			if (i != 0)
				qry += ", ";
			qry += fieldName.get(i);
		}
		qry += ") ";

		// Build the VALUES
		qry += "VALUES (";
		ArrayList<String> valField = tableData.GetValList();
		for (int i = 0; i < valField.size(); i++) {
			if (i != 0)
				qry += ", ";
			qry += "?";
		}
		qry += ")";
		LogUtil.sql(TAG,"InsertItem: "+qry);

		try {
			// toArray gives an Object[] of the value strings, matched by position to the ?
			// placeholders.
			db.execSQL(qry, valField.toArray());  // Not excute
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			return false;
		} catch (Exception e) {
			LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
			return false;
		}
		return true;
	}

	/**
	 * Same as the TableData overload but with explicit lists; fields [a, b] with values [x, y]
	 * give INSERT INTO t (a, b) VALUES (?, ?), bound to x and y.
	 */
	public boolean InsertItem(String tableName,ArrayList<String> fieldName, ArrayList<String> keyVal) {
		String qry = "INSERT INTO " + tableName;

		qry += " (";
		for(int i = 0; i < fieldName.size(); i++) {
			if (i!=0)
				qry += ", ";
			qry += fieldName.get(i);
		}
		qry += ") ";

		// Build the VALUES
		qry += "VALUES (";
		for(int i = 0; i < keyVal.size(); i++) {
			if (i!=0)
				qry += ", ";
			qry += "?";
		}
		qry += ")";
		LogUtil.sql(TAG,"InsertItem: "+qry);

		try {
			db.execSQL(qry, keyVal.toArray());  // Not execute
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			return false;
		} catch (Exception e) {
			LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
			return false;
		}
		return true;
	}

	/**
	 * Inserts one row whose columns come from two groups. The loops over the second group always
	 * add a leading comma, so the first group must not be empty; if it is, the text starts with
	 * "(," and SQLite rejects it. Example: [a] with [1] plus [b, c] with [2, 3] gives (a, b, c)
	 * VALUES (?, ?, ?), bound to 1, 2, 3.
	 */
	public boolean InsertItem(String tableName,ArrayList<String> fieldName, ArrayList<String> keyVal, ArrayList<String> fieldName2, ArrayList<String> keyVal2) {
		String qry = "INSERT INTO " + tableName;

		qry += " (";
		for(int i = 0; i < fieldName.size(); i++) {
			if (i!=0)
				qry += ", ";
			qry += fieldName.get(i);
		}
		for(int i = 0; i < fieldName2.size(); i++) {
			qry += ", ";
			qry += fieldName2.get(i);
		}
		qry += ") ";

		// Build the VALUES
		qry += "VALUES (";
		// args gathers values in placeholder order, first group then second, matching the column
		// order built above.
		ArrayList<Object> args = new ArrayList<Object>();
		for(int i = 0; i < keyVal.size(); i++) {
			if (i!=0)
				qry += ", ";
			qry += "?";
			args.add(keyVal.get(i));
		}
		for(int i = 0; i < keyVal2.size(); i++) {
			qry += ", ";
			qry += "?";
			args.add(keyVal2.get(i));
		}
		qry += ")";
		LogUtil.sql(TAG,"InsertItem: "+qry);

		try {
			db.execSQL(qry, args.toArray());  // Not execute
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			return false;
		} catch (Exception e) {
			LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
			return false;
		}
		return true;
	}

	/**
	 * Builds UPDATE table SET f = ?, ... WHERE w = ? AND ..., binding SET values before WHERE
	 * values because that is the order in which their placeholders appear. Each value list must be
	 * at least as long as its field list, otherwise get throws to the caller. An empty where list
	 * leaves a dangling WHERE that SQLite rejects, returning false.
	 */
	public boolean UpdateItem(String tableName,ArrayList<String> fieldName, ArrayList<String> keyVal, ArrayList<String> fieldNameWhere, ArrayList<String> keyValWhere) {
		String qry = "UPDATE " + tableName;

		ArrayList<Object> args = new ArrayList<Object>();
		qry += " SET ";
		for(int i = 0; i < fieldName.size(); i++) {
			if (i!=0)
				qry += ", ";
			qry += fieldName.get(i);
			qry += " = ?";
			args.add(keyVal.get(i));
		}
		// The trailing space separates the SET list from WHERE, giving for one field each: UPDATE
		// t SET a = ? WHERE b = ?.
		qry += " ";

		// Build the where
		qry += "WHERE ";
		for(int i = 0; i < fieldNameWhere.size(); i++) {
			if (i!=0)
				qry += " AND ";
			qry += fieldNameWhere.get(i);
			qry += " = ?";
			args.add(keyValWhere.get(i));
		}
		LogUtil.sql(TAG,"UpdateItem: "+qry);

		try {
			db.execSQL(qry, args.toArray());  // Not excute
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			return false;
		} catch (Exception e) {
			LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
			return false;
		}
		return true;
	}

	/**
	 * Returns column 0 of the first row as a string. Returns "" when db is null or closed, when
	 * the query yields no rows, or when it fails.
	 */
	public String GetValue(String query) {
		String retVal = "";

		if(db == null) {
			LogUtil.sql(TAG, "Database null");
			return "";

		}

		if(db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(query, null);
				// On a fresh cursor, moveToNext moves to the first row, so only row one is read
				// and any further rows are ignored.
				if (cursor.moveToNext()) {
					retVal = cursor.getString(0);
					cursor.close();
					return retVal;
				}
				cursor.close();
				return "";
			} catch (SQLiteException e) {
				if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				} else {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				}
				if (cursor != null) {
					cursor.close();
				}
				return retVal;
			} catch (Exception e) {
				LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
				if (cursor != null) {
					cursor.close();
				}
				return retVal;
			}
		} else {
			LogUtil.sql(TAG, "Database not open");
		}
		return "";
	}

	/**
	 * Reads column 0 of the first row as an int, which suits COUNT queries. A null or closed db,
	 * no rows, or an error all return 0, so a real zero cannot be told apart from a failure.
	 */
	public int GetNumItems(String query) {
		if(db == null) {
			return 0;
		}

		// The elapsed time is logged only when a row is read.
		long startTime = System.nanoTime();

		if(db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(query, null);
				if (cursor.moveToNext()) {
					int retVal = cursor.getInt(0);
					cursor.close();
					long endTime = System.nanoTime();
					LogUtil.sql(TAG, "GetNumItems(" + ((endTime - startTime) / 1000000) + "ms): " + query);
					return retVal;
				}
				cursor.close();
			} catch (SQLiteException e) {
				if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				} else {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				}
				if(cursor != null) {
					cursor.close();
				}
				return 0;
			} catch(Exception e) {
				LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
				if(cursor != null) {
					cursor.close();
				}
				return 0;
			}
		} else {
			LogUtil.sql(TAG, "Database not open");
		}
		return 0;
	}

	/**
	 * Fetches row number row (counting from zero) of querywithVars sorted by sortVar and fills
	 * data from it through TableData.Init. Example: sortVar name and row 3 append ORDER BY name
	 * LIMIT 1 OFFSET 3, giving the fourth row. Returns false when the offset is past the end, db
	 * is null or closed, or the query fails; the result of Init is not checked here.
	 */
	public boolean GetItem(String querywithVars, String sortVar, int row, TableData data) {
		if(db == null) {
			return false;
		}

		String qry = querywithVars + " ORDER BY ";
		qry += sortVar;
		qry += " LIMIT 1 OFFSET ";
		qry += row;
		long startTime = System.nanoTime();

		if(db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(qry, null);
				if (cursor.moveToNext()) {
					data.Init(cursor);
					cursor.close();
					long endTime = System.nanoTime();
					LogUtil.sql(TAG, "GetItem(" + ((endTime - startTime) / 1000000) + "ms): " + qry);
					return true;
				}
				cursor.close();
			} catch (SQLiteException e) {
				if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				} else {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				}
				if(cursor != null) {
					cursor.close();
				}
				return false;
			} catch(Exception e) {
				LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
				if(cursor != null) {
					cursor.close();
				}
				return false;
			}
		} else {
			LogUtil.sql(TAG, "Database not open");
		}
		return false;
	}

	/**
	 * Copies each row into a new HashMap keyed by column name, appends it to data and returns the
	 * row count. index starts at 0 while maps are appended after any existing entries, so data
	 * must be empty on entry for data.get(index) to reach the new map. Duplicate column names in
	 * one row keep only the last value. On failure 0 is returned, though rows added before the
	 * error stay in data.
	 */
	public int GetItemList(String query, ArrayList<Map<String, String>> data) {
		if(db == null) {
			return 0;
		} 

		long startTime = System.nanoTime();

		Cursor cursor = null;
        if(db.isOpen()) { 
        	try {
	            cursor = db.rawQuery(query, null); 
	            int index = 0; 
	            while(cursor.moveToNext()) {
					int num = cursor.getColumnCount();
	            	data.add(new HashMap<String, String>());
	            	for(int i=0;i<num;i++){
	            		data.get(index).put(cursor.getColumnName(i), cursor.getString(i));
	            	}
	                index++; 
	            }
	            cursor.close();
				long endTime = System.nanoTime();
				LogUtil.sql(TAG, "GetItemList(" + ((endTime - startTime) / 1000000) + "ms): " + query);
				return index;

	        } catch (SQLiteException e) {
				if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				} else {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				}
	        } catch (Exception e) {
				LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
			}
		} else {
			LogUtil.sql(TAG, "Database not open");
        }

		// Reached only after an error or with a closed db; the success path has already closed the
		// cursor and returned.
		if(cursor != null) {
			cursor.close();
		}
		return 0; 
	}

	/**
	 * Shortcut without a secondary sort key; the empty string tells the full overload to skip that
	 * part of ORDER BY.
	 */
	public int GetItemList(String querywithVars, String sortVar, int start, int limit,  ArrayList<TableData> tableData) {
		return GetItemList(querywithVars, sortVar, "", start, limit, tableData);
	}
	public int GetItemList(String querywithVars, String sortVar, String sortVar2, int start, int limit,  ArrayList<TableData> tableData) {
		return GetItemList(querywithVars, sortVar, sortVar2, "", start, limit, tableData);
	}
	/**
	 * Appends ORDER BY and LIMIT/OFFSET to querywithVars and fills the caller's prepared TableData
	 * objects in row order. sortVar2 and sortVar3 are joined with a comma, so they fit only when
	 * sortVar is non-empty. Example: sortVar a, sortVar2 b, start 20 and limit 10 give ORDER BY a,
	 * b LIMIT 10 OFFSET 20. A limit of 0 or less drops LIMIT and OFFSET and returns all rows.
	 */
	public int GetItemList(String querywithVars, String sortVar, String sortVar2, String sortVar3, int start, int limit,  ArrayList<TableData> tableData) {
		if(db == null) {
			return 0;
		}

		String qry = querywithVars;
		if(sortVar.length() > 0) {
			qry += " ORDER BY ";
			qry += sortVar;
		}

		if(sortVar2.length() > 0) {
			qry += ", ";
			qry += sortVar2;
		}

		if(sortVar3.length() > 0) {
			qry += ", ";
			qry += sortVar3;
		}

		if(limit > 0) {
			qry += " LIMIT ";
			qry += limit;
			qry += " OFFSET ";
			qry += start;
		}

		long startTime = System.nanoTime();

		if(db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(qry, null);
				int index = 0;
				while (cursor.moveToNext()) {
					// tableData must already hold at least as many entries as there are rows; if
					// it does not, get throws, the catch returns 0, and the entries filled so far
					// keep their new values.
					tableData.get(index).Init(cursor);
					index++;
				}
				cursor.close();
				long endTime = System.nanoTime();
				// Only the base query is logged, without the sort and limit suffix.
				LogUtil.sql(TAG, "GetItemList(" + ((endTime - startTime) / 1000000) + "ms): " + querywithVars);
				return index;

			} catch (SQLiteException e) {
				if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				} else {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				}
				if(cursor != null) {
					cursor.close();
				}
				return 0;
			} catch(Exception e) {
				LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
				if(cursor != null) {
					cursor.close();
				}
				return 0;
			}
		} else {
			LogUtil.sql(TAG, "Database not open");
			return 0;
		}
	}

	/**
	 * Creates a new T for each row by reflection on the runtime class of classType, fills it with
	 * Init and appends it to tableData, returning the number of rows read. classType serves only
	 * for its class, so any instance will do. That class needs an accessible no-argument
	 * constructor, otherwise newInstance throws and 0 is returned, while rows appended before the
	 * failure stay in the list.
	 */
	public <T extends TableData> int GetItemList2(String qry, ArrayList<T> tableData, T classType, String[] columns) {
		if(db == null) {
			return 0;
		}

		long startTime = System.nanoTime();

		if(db.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(qry, null);
				int index = 0;
				while (cursor.moveToNext()) {

					// Get the runtime class
					Class c = classType.getClass();

					// Create the object instance
					T tableEntry = (T)c.newInstance();
					tableEntry.Init(cursor);
					tableData.add(tableEntry);

					index++;
				}
				cursor.close();
				long endTime = System.nanoTime();
				LogUtil.sql(TAG, "GetItemList2(" + ((endTime - startTime) / 1000000) + "ms): " + qry);
				return index;
			} catch (SQLiteException e) {
				if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				} else {
					LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				}
				if(cursor != null) {
					cursor.close();
				}
				return 0;
			} catch(Exception e) {
				LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
				if(cursor != null) {
					cursor.close();
				}
				return 0;
			}
		} else {
			LogUtil.sql(TAG, "Database not open");
			return 0;
		}
	}

	/**
	 * Fills tableData from the first row and returns the result of Init, or false when no row
	 * matches. There is no isOpen check here; any exception from rawQuery is caught and reported
	 * as false.
	 */
	public boolean GetItem(String query, TableData tableData) {
		if(db == null) {
			return false;
		}

		long startTime = System.nanoTime();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			boolean retVal = false;

			if (cursor.moveToNext()) {
				retVal = tableData.Init(cursor);
			}
			cursor.close();
			long endTime = System.nanoTime();
			LogUtil.sql(TAG, "GetItem(" + ((endTime - startTime) / 1000000) + "ms): " + query);
			return retVal;
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
				return false;
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
			return false;
		} catch (Exception e) {
			LogUtil.sql(TAG, "Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	/**
	 * Builds a map with the first column of each row as key and the last column as value; with a
	 * single column both are the same. Later rows overwrite earlier ones with the same key, so the
	 * return value counts distinct keys, not rows. Returns -1 for a null query, and 0 on failure.
	 */
	public int GetMap(String query, Map<String, String> map) {
		if (query == null)
			return -1;

		// Clearing comes before the query, so a failed call leaves the map empty rather than
		// holding old entries.
		map.clear();

		LogUtil.sql(TAG, "SQL: " + query);

		int i = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			while(cursor.moveToNext()) {
				// SELECT id, label maps id to label; SELECT id, x, label also maps id to label,
				// skipping the middle column.
				map.put(cursor.getString(0), cursor.getString(cursor.getColumnCount() - 1));
			}
			i = map.size();
			cursor.close();
			return i;
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
				LogUtil.sql(TAG,"Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Appends column 0 of each row after adding ORDER BY a.f1, a.f2, a.f3, so querywithVar must
	 * give its table the alias a. With clear false, results are added after whatever list already
	 * holds; on an error, rows added before the failure remain.
	 */
	public boolean GetList(String querywithVar, String f1, String f2, String f3, ArrayList<String> list, boolean clear) {
		if(db == null) {
			return false;
		}

		if(querywithVar == null) {
			return false;
		}

		if(list == null) {
			return false;
		}

		if(clear) {
			list.clear();
		}

		String qry = querywithVar + " ORDER BY a.";
		qry += f1;
		qry += ", a.";
		qry += f2;
		qry += ", a.";
		qry += f3;
		LogUtil.sql(TAG, "GetList OrderBy3: "+qry);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(qry, null);
			while(cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
			return true;
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
			return false;
		} catch (Exception e) {
				LogUtil.sql(TAG,"Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	/**
	 * Single-key variant without an alias prefix; an empty f1 leaves the query unsorted. f1 must
	 * not be null, since length() is called before the try block.
	 */
	public boolean GetList(String querywithVar, String f1, ArrayList<String> list, boolean clear) {
		if(db == null) {
			return false;
		}

		if(querywithVar == null) {
			return false;
		}

		if(list == null) {
			return false;
		}

		if(clear) {
			list.clear();
		}

		String qry = querywithVar;
		if(f1.length() > 0) {
			qry += " ORDER BY ";
			qry += f1;
		}
		LogUtil.sql(TAG, "GetList: "+qry);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(qry, null);
			while(cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
			return true;
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
			return false;
		} catch (Exception e) {
					LogUtil.sql(TAG,"Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	/**
	 * Convenience form that always clears the list first.
	 */
	public boolean GetList(String query, List<String> list) {
		return GetList(query, list, true);
	}

	/**
	 * Appends column 0 of every row to list and returns true even when nothing matches, so
	 * emptiness has to be checked on the list. A null db, query or list returns false without
	 * touching the list.
	 */
	public boolean GetList(String query, List<String> list, boolean clear) {
		if(db == null) {
			return false;
		}

		if(query == null) {
			return false;
		}

		if(list == null) {
			return false;
		}

		if(clear) {
			list.clear();
		}

		long startTime = System.nanoTime();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			while(cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
			long endTime = System.nanoTime();
			LogUtil.sql(TAG, "GetList(" + ((endTime - startTime) / 1000000) + "ms): " + query);
			return true;

		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
			return false;
		} catch (Exception e) {
				LogUtil.sql(TAG,"Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	/**
	 * Spreads the first four columns of each row across four lists, which are cleared first and
	 * stay index-aligned: row n lands at index n in each. The query must select at least four
	 * columns, otherwise getString throws and false is returned with the lists partly filled and
	 * no longer aligned.
	 */
	public boolean GetList(String query, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String > list3, ArrayList<String> list4) {
		if(db == null) {
			return false;
		}

		if(query == null) {
			return false;
		}

		if(list1 == null) {
			return false;
		}

		if(list2 == null) {
			return false;
		}

		if(list3 == null) {
			return false;
		}

		if(list4 == null) {
			return false;
		}

		list1.clear();
		list2.clear();
		list3.clear();
		list4.clear();
		LogUtil.sql(TAG, "GetList4: "+query);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			while(cursor.moveToNext()) {
				list1.add(cursor.getString(0));
				list2.add(cursor.getString(1));
				list3.add(cursor.getString(2));
				list4.add(cursor.getString(3));
			}
			cursor.close();
			return true;
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
			return false;
		} catch (Exception e) {
				LogUtil.sql(TAG,"Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
			return false;
		}
	}

	/**
	 * Two-column form that returns the row count instead of a flag. Each list is cleared as soon
	 * as it passes its null check, so a null list2 returns 0 after list1 has already been cleared.
	 * No db null check comes first; a null db raises inside the try and yields 0.
	 */
	public int GetTwoLists(String query, List<String> list1, List<String> list2) {
		if(query == null) {
			return 0;
		}

		if(list1 == null) {
			return 0;
		}

		list1.clear();

		if(list2 == null) {
			return 0;
		}

		list2.clear();

		LogUtil.sql(TAG, "GetTwoLists: "+query);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			while(cursor.moveToNext()) {
				list1.add(cursor.getString(0));
				list2.add(cursor.getString(1));
			}
			cursor.close();
			return list1.size();
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
			return 0;
		} catch (Exception e) {
				LogUtil.sql(TAG,"Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
			return 0;
		}
	}

	/**
	 * Three-column form of the same pattern; list1.size() is the row count and matches the other
	 * two lists on success.
	 */
	public int GetThreeLists(String query, List<String> list1, List<String> list2, List<String> list3) {
		if(query == null) {
			return 0;
		}

		if(list1 == null) {
			return 0;
		}

		list1.clear();

		if(list2 == null) {
			return 0;
		}

		list2.clear();

		if(list3 == null) {
			return 0;
		}

		list3.clear();

		LogUtil.sql(TAG, "GetThreeLists: "+query);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				list1.add(cursor.getString(0));
				list2.add(cursor.getString(1));
				list3.add(cursor.getString(2));
			}

			cursor.close();
			return list1.size();
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				// Here, SQLite errors that do not match the message go to the error log rather
				// than the SQL log.
				LogUtil.e(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
			return 0;
		} catch (Exception e) {
				LogUtil.sql(TAG,"Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
			return 0;
		}
	}

	/**
	 * Four-column form that returns the row count; unlike the four-list GetList it returns 0 on
	 * failure instead of false.
	 */
	public int GetFourLists(String query, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3, ArrayList<String> list4) {
		if(query == null) {
			return 0;
		}

		if(list1 == null) {
			return 0;
		}

		list1.clear();

		if(list2 == null) {
			return 0;
		}

		list2.clear();

		if(list3 == null) {
			return 0;
		}

		list3.clear();

		if(list4 == null) {
			return 0;
		}

		list4.clear();

		LogUtil.sql(TAG, "GetFourLists: "+query);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {

				list1.add(cursor.getString(0));
				list2.add(cursor.getString(1));
				list3.add(cursor.getString(2));
				list4.add(cursor.getString(3));
			}

			cursor.close();
			return list1.size();
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
			return 0;
		} catch (Exception e) {
				LogUtil.sql(TAG,"Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
			return 0;
		}
	}

	/**
	 * Five-column form; the query must return at least five columns for each row to be split.
	 */
	public int GetFiveLists(String query, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3, ArrayList<String> list4, ArrayList<String> list5) {
		if(query == null) {
			return 0;
		}

		if(list1 == null) {
			return 0;
		}

		list1.clear();

		if(list2 == null) {
			return 0;
		}

		list2.clear();

		if(list3 == null) {
			return 0;
		}

		list3.clear();

		if(list4 == null) {
			return 0;
		}

		list4.clear();

		if(list5 == null) {
			return 0;
		}

		list5.clear();

		LogUtil.sql(TAG, "GetFiveLists: "+query);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {

				list1.add(cursor.getString(0));
				list2.add(cursor.getString(1));
				list3.add(cursor.getString(2));
				list4.add(cursor.getString(3));
				list5.add(cursor.getString(4));
			}
			cursor.close();
			return list1.size();
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
			return 0;
		} catch (Exception e) {
				LogUtil.sql(TAG,"Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
			return 0;
		}
	}

	/**
	 * Six-column form; of the helpers that fill several lists, it is the only one that times its
	 * query, and it writes the log line only on success.
	 */
	public int GetSixLists(String query, ArrayList<String> list1, ArrayList<String> list2, ArrayList<String> list3, ArrayList<String> list4, ArrayList<String> list5, ArrayList<String> list6) {
		if(query == null) {
			return 0;
		}

		if(list1 == null) {
			return 0;
		}

		list1.clear();

		if(list2 == null) {
			return 0;
		}

		list2.clear();

		if(list3 == null) {
			return 0;
		}

		list3.clear();

		if(list4 == null) {
			return 0;
		}

		list4.clear();

		if(list5 == null) {
			return 0;
		}

		list5.clear();

		if(list6 == null) {
			return 0;
		}

		list6.clear();

		long startTime = System.nanoTime();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {

				list1.add(cursor.getString(0));
				list2.add(cursor.getString(1));
				list3.add(cursor.getString(2));
				list4.add(cursor.getString(3));
				list5.add(cursor.getString(4));
				list6.add(cursor.getString(5));
			}
			cursor.close();
			long endTime = System.nanoTime();
			LogUtil.sql(TAG, "GetSixLists(" + ((endTime - startTime) / 1000000) + "ms): " + query);
			return list1.size();
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			if(cursor != null) {
				cursor.close();
			}
			return 0;
		} catch (Exception e) {
				LogUtil.sql(TAG,"Exception: "+e.getLocalizedMessage() );
			if(cursor != null) {
				cursor.close();
			}
			return 0;
		}
	}

	/**
	 * Returns the cursor from rawQuery as it is, or null on failure; the caller owns it and must
	 * close it. There is no db null check; a null db is caught and null is returned.
	 */
	public Cursor GetCursor(String query) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
		} catch (SQLiteException e) {
			if(e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			} else {
				LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
			}
			return null;
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception: "+e.getLocalizedMessage() );
			return null;
		}

		return cursor;
	}

	/**
	 * Opens or creates norbera.db in the app directory in read/write mode, then issues CREATE
	 * statements for mediaext, its mediaicon index and three metadata index tables. Each statement
	 * runs on its own and a failure is only logged, so on a database that already has these tables
	 * the CREATEs fail and the existing data is kept. The instance is returned even when opening
	 * failed, so callers should check isOpen.
	 */
	public static NorbeRaDatabase createReadWriteDatabase() {
		boolean bReadOnly = false;
		// A null tree path selects non-manifest mode, so OpenFile calls openOrCreateDatabase on
		// DB_PATH + "norbera.db".
		NorbeRaDatabase norbeRaDatabase = new NorbeRaDatabase(null, "norbera.db", bReadOnly);
		if(norbeRaDatabase.OpenFile()) {
			LogUtil.i(TAG,"NorbeRa db created successfully");

			String CreateMediaQuery = "CREATE TABLE mediaext (";
			String AddTableFields = "";
			AddTableFields += "confid      varchar(20)   NOT NULL,";
			AddTableFields += "mediaid     varchar(20)   NOT NULL,";
			AddTableFields += "name        varchar(250)  NOT NULL,";
			AddTableFields += "starttime   varchar(25)   NOT NULL,";
			AddTableFields += "endtime     varchar(25)   NOT NULL,";
			AddTableFields += "description varchar(8000) NOT NULL,";
			AddTableFields += "mediatype   varchar(100)  NOT NULL,";
			AddTableFields += "mediaurl    varchar(300)  NOT NULL,";
			AddTableFields += "mediaimg    varchar(200)  NOT NULL,";
			AddTableFields += "mediaicon   varchar(200)  NOT NULL,";
			AddTableFields += "position    integer       DEFAULT 0,";
			AddTableFields += "active      varchar(200)  DEFAULT 1,";
			AddTableFields += "color       varchar(10)   NOT NULL,";
			AddTableFields += "height      varchar(10)   NOT NULL,";
			AddTableFields += "width       varchar(10)   NOT NULL,";
			AddTableFields += "edited      integer       DEFAULT 0,";
			AddTableFields += "added       integer       DEFAULT 0,";

			// The composite key makes each confid, mediaid and mediaicon triple unique; inserting
			// the same triple again fails, and InsertItem returns false.
			AddTableFields += "PRIMARY KEY (confid, mediaid, mediaicon)";
			CreateMediaQuery += AddTableFields+")";

			if (norbeRaDatabase.Execute(CreateMediaQuery)) {
				LogUtil.i(TAG, "NorbeRaDB (read/write): media table created successfully");
			} else {
				LogUtil.i(TAG,"NorbeRaDB (read/write): media table create failed");
			}

			// A secondary index on mediaicon alone lets lookups by that column avoid a full scan
			// when confid and mediaid are not given.
			String CreateMediaIconIndexQuery = "CREATE INDEX mediaext_mediaicon on mediaext (mediaicon);";
			if (norbeRaDatabase.Execute(CreateMediaIconIndexQuery)) {
				LogUtil.i(TAG, "NorbeRaDB (read/write): media index created successfully");
			} else {
				LogUtil.i(TAG,"NorbeRaDB (read/write): media index create failed");
			}

			// Metadata1_index table
			CreateMediaQuery = "CREATE TABLE mediaext_metadata1_index (";
			AddTableFields = "";
			AddTableFields += "confid      varchar(20)   NOT NULL,";
			AddTableFields += "mediaid     varchar(20)   NOT NULL,";
			AddTableFields += "metaid1     varchar(20)  NOT NULL,";
			// The three-column key lets a confid and mediaid pair appear with many metaid1 values
			// but never with the same one twice.
			AddTableFields += "PRIMARY KEY (confid, mediaid, metaid1)";
			CreateMediaQuery += AddTableFields+")";

			if (norbeRaDatabase.Execute(CreateMediaQuery)) {
				LogUtil.i(TAG, "NorbeRaDB (read/write): mediaext_metadata1_index table created successfully");
			} else {
				LogUtil.i(TAG,"NorbeRaDB (read/write): mediaext_metadata1_index table create failed");
			}

			// Metadata2_index table
			CreateMediaQuery = "CREATE TABLE mediaext_metadata2_index (";
			AddTableFields = "";
			AddTableFields += "confid      varchar(20)   NOT NULL,";
			AddTableFields += "mediaid     varchar(20)   NOT NULL,";
			AddTableFields += "metaid2     varchar(20)  NOT NULL,";
			// Same layout as the metaid1 table, keyed on metaid2.
			AddTableFields += "PRIMARY KEY (confid, mediaid, metaid2)";
			CreateMediaQuery += AddTableFields+")";

			if (norbeRaDatabase.Execute(CreateMediaQuery)) {
				LogUtil.i(TAG, "NorbeRaDB (read/write): mediaext_metadata2_index table created successfully");
			} else {
				LogUtil.i(TAG,"NorbeRaDB (read/write): mediaext_metadata2_index table create failed");
			}

			// Metadata3_index table
			CreateMediaQuery = "CREATE TABLE mediaext_metadata3_index (";
			AddTableFields = "";
			AddTableFields += "confid      varchar(20)   NOT NULL,";
			AddTableFields += "mediaid     varchar(20)   NOT NULL,";
			AddTableFields += "metaid3     varchar(20)  NOT NULL,";
			// Same layout again, keyed on metaid3.
			AddTableFields += "PRIMARY KEY (confid, mediaid, metaid3)";
			CreateMediaQuery += AddTableFields+")";

			if (norbeRaDatabase.Execute(CreateMediaQuery)) {
				LogUtil.i(TAG, "NorbeRaDB (read/write): mediaext_metadata3_index table created successfully");
			} else {
				LogUtil.i(TAG,"NorbeRaDB (read/write): mediaext_metadata3_index table create failed");
			}
		} else {
			LogUtil.e(TAG,"Read Write db failed to open successfully");
		}

		 return norbeRaDatabase;
	}

	/**
	 * True only with a live connection; callers can check state without reaching the private db
	 * field.
	 */
	public boolean isOpen() {
		return (db != null && db.isOpen());
	}


}
