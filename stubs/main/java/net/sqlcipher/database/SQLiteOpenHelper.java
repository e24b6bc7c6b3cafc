/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper
 * (net.zetetic:android-database-sqlcipher). The served AAR needs Android-only native
 * libraries, which do not load here. This class hands on to
 * android.database.sqlite.SQLiteOpenHelper WITHOUT ANY ENCRYPTION: the password given to
 * getWritableDatabase is ignored and the database file is plain SQLite. It holds only
 * the members the app calls.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** The password is ignored: the stand-in does not encrypt. */
    public SQLiteDatabase getWritableDatabase(String password) {
        // Each call wraps the database in a new object, unlike SQLCipher, which hands back the
        // same open database object while it stays open.
        return new SQLiteDatabase(helper.getWritableDatabase());
    }
}
