/*
 * Reports two SQLite library versions: `deviceVersion` uses the platform's
 * `android.database.sqlite`, and `jniVersion` uses the `org.sqlite.database` classes. Each opens a
 * throwaway in-memory database, reads `sqlite_version()`, closes the cursor and database, and
 * returns the text.
 */
package com.norbera.common.Utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqlVersionHelper {

    public static String deviceVersion() {

        String version = "";

        // ":memory:" creates no file, so nothing is left on disk.
        SQLiteDatabase db =
                SQLiteDatabase.openOrCreateDatabase(
                        ":memory:", null);

        Cursor c = db.rawQuery("select sqlite_version() AS sqlite_version", null);

        // The query returns a single row; if it returned none, the result would be "".
        while (c.moveToNext()) {
            version += c.getString(0);
        }

        c.close();
        db.close();

        return version;
    }

    public static String jniVersion() {

        String version = "";

        org.sqlite.database.sqlite.SQLiteDatabase db =
                org.sqlite.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                        ":memory:", null);

        Cursor c = db.rawQuery("select sqlite_version() AS sqlite_version", null);

        while (c.moveToNext()) {
            version += c.getString(0);
        }

        c.close();
        db.close();

        return version;
    }

    private SqlVersionHelper() {}
}
