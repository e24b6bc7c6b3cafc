/*
 * Builds and versions the encrypted SQLCipher schema used by DatabaseAccessor, with five tables
 * for devices, device types, manifests, messages and rules. SQLiteOpenHelper calls onCreate on a
 * new database and onUpgrade on a version change. An upgrade drops every table and recreates it,
 * so cached data is discarded. getInstance caches one helper in a static field, and
 * removeDatabaseHelperObject clears that field so the next call builds a new one.
 */
package com.dalsaria.onboarding.Database;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/***
 * ARTIK DB provide DB APIs to store and extract data from ARTIK App database.
 */
public class ARTIKDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes existing installs run onUpgrade, which wipes and rebuilds all tables. Any
     * change to the table or column constants needs a higher value.
     */
    private static final int DB_VERSION = 4;

    /**
     * Shared helper for getInstance; it is null until the first call and again after
     * removeDatabaseHelperObject.
     */
    private static ARTIKDBHelper dbhelper = null;

    /**
     * Devices are keyed by module id. Rows inserted without last-seen or last-updated get -2 and
     * 0, so any non-negative timestamp passes updateLastSeen's check the first time.
     */
    private static final String CREATE_SERVER_MODULE_TABLE = "create table "
            + DatabaseAccessor.MODULE_TABLE_SERVER + " ( "
            + DatabaseAccessor.COLUMN_MODULE_ID + " text primary key,"
            + DatabaseAccessor.COLUMN_MODULE_NAME + " text,"
            + DatabaseAccessor.COLUMN_MODULE_DTID + " text,"
            + DatabaseAccessor.COLUMN_MODULE_MANIFEST_VERSION + " integer,"
            + DatabaseAccessor.COLUMN_MODULE_SNAPSHOT + " text,"
            + DatabaseAccessor.COLUMN_MODULE_LASTSEEN + " integer DEFAULT -2,"
            + DatabaseAccessor.COLUMN_MODULE_LASTUPDATED + " integer DEFAULT 0,"
            + DatabaseAccessor.COLUMN_MODULE_CREATEDON + " text )";


    private static final String CREATE_TABLE_DTID = "create table "
            + DatabaseAccessor.DTID_TABLE + " ( "
            + DatabaseAccessor.COLUMN_MODULE_DTID + " text primary key,"
            + DatabaseAccessor.COLUMN_MODULE_DTID_NAME + " text,"
            + DatabaseAccessor.COLUMN_MODULE_DTID_SDR + " integer,"
            + DatabaseAccessor.COLUMN_MODULE_DTID_CC + " integer,"
            + DatabaseAccessor.COLUMN_MODULE_DTID_DESCRIPTION + " text)";

    /**
     * The key column reuses the device-type id name but holds the id and manifest version joined
     * by a hyphen, giving each version of a type its own row.
     */
    private static final String CREATE_TABLE_DTID_MANIFEST = "create table "
            + DatabaseAccessor.DTID_TABLE_MANIFEST + " ( "
            + DatabaseAccessor.COLUMN_MODULE_DTID + " text primary key,"
            + DatabaseAccessor.COLUMN_MODULE_MANIFEST_FIELDS + " text,"
            + DatabaseAccessor.COLUMN_MODULE_MANIFEST_ACTIONS + " text,"
            + DatabaseAccessor.COLUMN_MODULE_MANIFEST_VERSION + " integer)";


    private static final String CREATE_TABLE_MESSSAGES = "create table "
            + DatabaseAccessor.TABLE_MESSAGES + " ( "
            + DatabaseAccessor.COLUMN_MESSAGES_MID + " text primary key,"
            + DatabaseAccessor.COLUMN_MESSAGES_SDID + " text,"
            + DatabaseAccessor.COLUMN_MESSAGES_TS + " integer,"
            + DatabaseAccessor.COLUMN_MESSAGES_DATA + " text)";


    private static final String CREATE_TABLE_RULES = "create table "
            + DatabaseAccessor.RULES_TABLE + " ( "
            + DatabaseAccessor.COLUMN_RULES_ID + " text primary key,"
            + DatabaseAccessor.COLUMN_RULES_AID + " text,"
            + DatabaseAccessor.COLUMN_RULES_NAME + " text,"
            + DatabaseAccessor.COLUMN_RULES_DESCRIPTION + " text,"
            + DatabaseAccessor.COLUMN_RULES_SCOPE + " text,"
            + DatabaseAccessor.COLUMN_RULES_ENABLED + " integer,"
            + DatabaseAccessor.COLUMN_RULES_TESTABLE + " integer,"
            + DatabaseAccessor.COLUMN_RULES_USERID + " text,"
            + DatabaseAccessor.COLUMN_RULES_RULE + " text,"
            + DatabaseAccessor.COLUMN_RULES_CREATEDON + " text,"
            + DatabaseAccessor.COLUMN_RULES_MODIFIEDON + " text)";


    /**
     * Nothing is opened yet; the file is created or upgraded on the first request for a database.
     */
    public ARTIKDBHelper(Context context) {
        super(context, DatabaseAccessor.DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SERVER_MODULE_TABLE);
        db.execSQL(CREATE_TABLE_DTID);
        db.execSQL(CREATE_TABLE_DTID_MANIFEST);
        db.execSQL(CREATE_TABLE_MESSSAGES);
        db.execSQL(CREATE_TABLE_RULES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change takes this path, and no data is migrated.
        if (oldVersion != newVersion) {
            Log.i("DB", "Version change - remove any previous databses ");
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseAccessor.MODULE_TABLE_SERVER);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseAccessor.DTID_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseAccessor.DTID_TABLE_MANIFEST);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseAccessor.TABLE_MESSAGES);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseAccessor.RULES_TABLE);

            // After the drops, this leaves an empty schema that matches the current constants.
            onCreate(db);
        }

    }

    /**
     * The first call creates the helper from the given context; later calls return the cached one
     * and ignore their argument.
     */
    public static ARTIKDBHelper getInstance(Context context) {
        if (dbhelper == null) {
            dbhelper = new ARTIKDBHelper(context);

        }
        return dbhelper;
    }


    /***
     * Will remove reference to database helper class object .
     */
    public void removeDatabaseHelperObject() {
        // Only the static cache is cleared; this helper and any database it opened are not closed
        // here.
        if (dbhelper != null) {
            dbhelper = null;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This always throws, so the cached helper cannot be copied through clone.
        throw new CloneNotSupportedException();
    }

}
