/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.DatabaseUtils
 * (net.zetetic:android-database-sqlcipher). The served AAR needs Android-only native
 * libraries, which do not load here. This class hands on to android.database.DatabaseUtils
 * WITHOUT ANY ENCRYPTION (see net.sqlcipher.database.SQLiteDatabase). It holds only the
 * members the app calls.
 */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {

    public DatabaseUtils() {
    }

    public static long queryNumEntries(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db.getAndroidDatabase(), table);
    }
}
