// Stand-in for the SQLite Android bindings' (sqlite.org's own build of SQLite for Android, not served
// by the registries here) SQLiteException: the same failure as Android's own.
package org.sqlite.database.sqlite;

/**
 * A catch of Android's SQLiteException also takes this one here, while in the SQLite Android
 * bindings the two types are unrelated.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException(String message, Throwable cause) { super(message, cause); }
}
