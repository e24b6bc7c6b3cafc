/*
 * Maps cloud response objects into rows of the SQLCipher database built by ARTIKDBHelper, and maps
 * rows back into model objects for devices, device types, manifests, messages and rules. The
 * constructor loads the native libraries, gets the shared helper and opens one writable connection
 * that every method reuses. Callers reach a shared accessor through getInstance only after passing
 * one to setInstance. Bulk device, type and message inserts and manifest inserts skip a row whose
 * key already exists, while rule inserts replace it. Single-item reads return null when nothing
 * matches, and list reads return an empty list.
 */
package com.dalsaria.onboarding.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceListResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceTypeListResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.MessageResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.RuleResponse;
import com.dalsaria.onboarding.Model.Device;
import com.dalsaria.onboarding.Model.DeviceManifest;
import com.dalsaria.onboarding.Model.DeviceType;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * ARTIK DB provide DB APIs to store and extract data from ARTIK App database.
 */
public class DatabaseAccessor {
    /**
     * This file name goes to the helper. The table and column names below also build
     * ARTIKDBHelper's schema, so renaming one on an existing install needs DB_VERSION raised.
     */
    public final static String DATABASE_NAME = "ARTIKAppSecureDb.db";
    public final static String COLUMN_MODULE_ID = "moduleid";
    public final static String COLUMN_MODULE_NAME = "modulename";
    public final static String COLUMN_MODULE_DTID = "moduledtid";
    public final static String COLUMN_ID = "uniqueid";
    public final static String COLUMN_MODULE_MANIFEST_VERSION = "manifestversion";
    public final static String COLUMN_MODULE_SNAPSHOT = "snapshot";
    public final static String COLUMN_MODULE_LASTSEEN = "lastseen";
    public final static String COLUMN_MODULE_LASTUPDATED = "lastupdated";
    public final static String COLUMN_MODULE_DTID_NAME = "dtidname";
    public final static String COLUMN_MODULE_DTID_SDR = "dtidsdr";

    public final static String COLUMN_MODULE_DTID_CC = "dtidcloudconnector";
    public final static String COLUMN_MODULE_DTID_DESCRIPTION = "dtiddescription";
    public final static String COLUMN_MESSAGES_MID = "messageid";
    public final static String COLUMN_MESSAGES_SDID = "messagesdid";
    public final static String COLUMN_MESSAGES_TS = "messagets";
    public final static String COLUMN_MESSAGES_DATA = "messagedata";
    public final static String COLUMN_MODULE_CREATEDON = "createdon";
    public final static String COLUMN_MODULE_MANIFEST_FIELDS = "manifestfields";
    public final static String COLUMN_MODULE_MANIFEST_ACTIONS = "manifestactions";
    public final static String MODULE_TABLE_SERVER = "moduletableserver";
    public final static String DTID_TABLE = "dtidtable";
    public final static String DTID_TABLE_MANIFEST = "tablemanifest";
    public final static String TABLE_MESSAGES = "tablemessages";
    public final static String RULES_TABLE = "rulestable";
    public final static String COLUMN_RULES_ID = "rulesid";
    public final static String COLUMN_RULES_AID = "rulesaid";
    public final static String COLUMN_RULES_NAME = "rulesname";

    public final static String COLUMN_RULES_DESCRIPTION = "rulesdescription";
    public final static String COLUMN_RULES_SCOPE = "rulesscope";
    public final static String COLUMN_RULES_USERID = "rulesuserid";
    public final static String COLUMN_RULES_CREATEDON = "rulescreatedon";
    public final static String COLUMN_RULES_MODIFIEDON = "rulesmodifiedon";
    public final static String COLUMN_RULES_ENABLED = "rulesenabled";
    public final static String COLUMN_RULES_TESTABLE = "rulestestable";
    public final static String COLUMN_RULES_RULE = "rulesrule";

    private DatabaseUtils databaseUtils;
    /**
     * Set only through setInstance; the constructor does not register itself here.
     */
    private static DatabaseAccessor mInstance = null;
    private ARTIKDBHelper mDbHelper;
    /**
     * This single writable connection is opened in the constructor and used by every method; this
     * class never closes it.
     */
    private SQLiteDatabase mSqldb;


    public DatabaseAccessor(Context context) {
        // SQLCipher's native libraries must be loaded before any encrypted database is opened, so
        // this call comes first.
        SQLiteDatabase.loadLibs(context.getApplicationContext());
        databaseUtils = new DatabaseUtils();
        // Because the application context is passed, the cached helper holds the application
        // rather than the caller's context.
        mDbHelper = ARTIKDBHelper.getInstance(context.getApplicationContext());
        // Opening the database here creates or upgrades the schema on first use, so construction
        // can run onCreate or onUpgrade.
        mSqldb = mDbHelper.getWritableDatabase("nonce");

    }

    public static void setInstance(DatabaseAccessor instance) {
        mInstance = instance;
    }

    /**
     * Returns whatever setInstance stored, so the result is null until setInstance has been given
     * a constructed accessor.
     */
    public static DatabaseAccessor getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            return null;
        }
    }

    /**
     * Insert Devices to DB
     *
     * @param devices - List of devices
     */
    public void insertDevices(List<DeviceListResponse> devices) {
        // One ContentValues object is reused across the loop, and every key is put again on each
        // pass, so nothing carries over from the previous device. With CONFLICT_IGNORE, a device
        // whose id is already stored keeps its old row, including snapshot and last-seen values.
        ContentValues data = new ContentValues();
        for (DeviceListResponse device : devices) {

            data.put(COLUMN_MODULE_NAME, device.getName());
            data.put(COLUMN_MODULE_ID, device.getId());
            data.put(COLUMN_MODULE_DTID, device.getDtid());
            data.put(COLUMN_MODULE_MANIFEST_VERSION, device.getManifestVersion());
            // Stored as text; the readers parse it back with Long.parseLong, so it must be the
            // decimal form of a whole number.
            data.put(COLUMN_MODULE_CREATEDON, String.valueOf(device.isCreatedOn()));
            mSqldb.insertWithOnConflict(MODULE_TABLE_SERVER, null, data, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Insert Device to DB
     *
     * @param device - Device object
     **/
    public void insertDevice(DeviceListResponse device) {
        ContentValues data = new ContentValues();

        data.put(COLUMN_MODULE_NAME, device.getName());
        data.put(COLUMN_MODULE_ID, device.getId());
        data.put(COLUMN_MODULE_DTID, device.getDtid());
        data.put(COLUMN_MODULE_MANIFEST_VERSION, device.getManifestVersion());
        data.put(COLUMN_MODULE_CREATEDON, String.valueOf(device.isCreatedOn()));
        // This is a plain insert, so a duplicate id makes the insert fail and the logged value is
        // -1 instead of a row id.
        long retval = mSqldb.insert(MODULE_TABLE_SERVER, null, data);
        Log.i("DB", retval + "");
    }

    /**
     * Retrieve all Devices from the DB
     *
     * @return - List of all devices
     */
    public ArrayList<Device> getDevices() {
        ArrayList<Device> devices = null;

        String[] columns = {COLUMN_MODULE_NAME, COLUMN_MODULE_ID, COLUMN_MODULE_DTID, COLUMN_MODULE_CREATEDON,
                COLUMN_MODULE_LASTSEEN, COLUMN_MODULE_LASTUPDATED, COLUMN_MODULE_MANIFEST_VERSION};
        // There is no selection or ordering, so every device comes back in whatever order SQLite
        // returns rows.
        Cursor c = mSqldb.query(MODULE_TABLE_SERVER, columns, null,
                null, null, null, null);

        // A non-null cursor always yields a list, empty when the table is empty; null is returned
        // only when the query gives no cursor.
        if (c != null) {
            devices = new ArrayList<Device>();

            if (c.moveToFirst()) {
                do {

                    Device obj = new Device();
                    obj.setName(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_NAME)));
                    obj.setId(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_ID)));
                    obj.setDtid(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID)));
                    String createdon = c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_CREATEDON));
                    // Throws NumberFormatException if the stored text is null or not a whole
                    // number, which ends the whole read.
                    long createdonLong = Long.parseLong(createdon);
                    obj.setCreatedOn(createdonLong);
                    // The integer column is read as text and parsed, so a row stored without a
                    // version makes parseInt throw.
                    String version = c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_MANIFEST_VERSION));
                    int manifestVersion = Integer.parseInt(version);
                    obj.setVersion(manifestVersion);
                    // This stays at -2 for a device that updateLastSeen has never changed.
                    long lastseen = c.getLong(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_LASTSEEN));
                    obj.setLastSeen(lastseen);
                    long lastupdated = c.getLong(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_LASTUPDATED));
                    obj.setLastUpdated(lastupdated);
                    devices.add(obj);

                } while (c.moveToNext());

            }
            c.close();
        }
        return devices;

    }

    /**
     * Retrieve all Devices from the DB that matches the DTIDs provided in the filter
     *
     * @param validDtids - filter
     * @return All devices that matches the provided filter
     */
    public ArrayList<Device> getDevices(String[] validDtids) {
        ArrayList<Device> devices = null;

        String[] columns = {COLUMN_MODULE_NAME, COLUMN_MODULE_ID, COLUMN_MODULE_DTID,
                COLUMN_MODULE_CREATEDON, COLUMN_MODULE_LASTSEEN, COLUMN_MODULE_LASTUPDATED,
                COLUMN_MODULE_MANIFEST_VERSION};
        // Builds one placeholder per dtid. For {"a", "b"} the loop appends "?," and then "?)",
        // giving moduledtid IN (?,?), and the array is bound in the same order.
        String clause = COLUMN_MODULE_DTID + " IN (";

        for (int i = 0; i < validDtids.length; i++){
            clause = clause + "?";
            clause = i != (validDtids.length - 1) ? (clause + ",") : (clause + ")");
        }
        // With no dtids the loop never runs, so the list is closed here as IN (). SQLite accepts
        // that form and it matches no row, so the result is an empty list.
        if (validDtids.length == 0) clause = clause + ")";
        Cursor c = mSqldb.query(MODULE_TABLE_SERVER, columns, clause,
                validDtids, null, null, null);

        if (c != null) {
            devices = new ArrayList<Device>();
            if (c.moveToFirst()) {
                do {

                    Device obj = new Device();
                    obj.setName(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_NAME)));
                    obj.setId(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_ID)));
                    String createdon = c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_CREATEDON));
                    long createdonLong = Long.parseLong(createdon);
                    obj.setCreatedOn(createdonLong);
                    obj.setDtid(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID)));
                    String version = c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_MANIFEST_VERSION));
                    int manifestVersion = Integer.parseInt(version);
                    obj.setVersion(manifestVersion);
                    long lastseen = c.getLong(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_LASTSEEN));
                    obj.setLastSeen(lastseen);
                    long lastupdated = c.getLong(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_LASTUPDATED));
                    obj.setLastUpdated(lastupdated);

                    devices.add(obj);

                } while (c.moveToNext());

            }
            c.close();
        }
        return devices;

    }

    /**
     * Delete device from DB
     *
     * @param deviceId - ID of device as key in the table
     **/
    public void deleteARTIKModule(String deviceId) {
        String selectString = COLUMN_MODULE_ID + "=? ";
        String[] selectStringValues = {deviceId};

        // Deletes by primary key, so at most one row goes; an unknown id only logs and is not an
        // error.
        int res = mSqldb.delete(MODULE_TABLE_SERVER, selectString, selectStringValues);
        if (res > 0) {
            Log.i("DB", "RESTRICTION deleted ");

        } else {
            Log.i("DB", "RESTRICTION not deleted");

        }


    }

    public void deleteALLARTIKModule() {
        // A null where clause removes every device row; the returned count is only logged.
        int res = mSqldb.delete(MODULE_TABLE_SERVER, null, null);
        if (res > 0) {
            Log.i("DB", "DB Number of rows deleted " + res);

        } else {
            Log.i("DB", "RESTRICTION not deleted");

        }


    }

    public void deleteALLDeviceTypes() {
        // Only device types are cleared; manifests in their own table stay in place.
        int res = mSqldb.delete(DTID_TABLE, null, null);
        if (res > 0) {
            Log.i("DB", "DB Number of rows deleted " + res);

        } else {
            Log.i("DB", "RESTRICTION not deleted");

        }


    }

    /**
     * Update Devices with the latest Message value received from Cloud
     *
     * @param deviceid      - DeviceID
     * @param lastMessageSS - latest message returned by the last message API
     */
    public void updateDeviceSnapShot(String deviceid, String lastMessageSS) {
        ContentValues updateDeviceSnapShot = new ContentValues();
        String whereClause = COLUMN_MODULE_ID + "=? ";
        String[] whereArgs = {deviceid};
        updateDeviceSnapShot.put(COLUMN_MODULE_SNAPSHOT, lastMessageSS);
        // Changes only an existing row; an unknown id changes nothing and inserts no row.
        mSqldb.update(MODULE_TABLE_SERVER, updateDeviceSnapShot, whereClause, whereArgs);
    }

    /**
     * Update Last seen time of the device
     *
     * @param deviceid - Device ID in DB
     * @param ts       - TS value received in Device message
     */
    public int updateLastSeen(String deviceid, long ts) {

        // only rows whose last seen time is older than ts are updated
        String whereClause = COLUMN_MODULE_ID + "=? AND " + COLUMN_MODULE_LASTSEEN + " < ?";
        String[] whereargs = {deviceid, String.valueOf(ts)};

        ContentValues updateLastSeen = new ContentValues();
        // Example: with a stored last-seen of -2 and ts 1000, the row moves to 1000 and
        // last-updated gets the current wall-clock millis. A later call with ts 900 matches no
        // row.
        updateLastSeen.put(COLUMN_MODULE_LASTSEEN, ts);
        updateLastSeen.put(COLUMN_MODULE_LASTUPDATED, System.currentTimeMillis());
        // Returns the number of changed rows: 1 when the timestamp advanced, and 0 when the id is
        // unknown or ts is not newer.
        return mSqldb.update(MODULE_TABLE_SERVER, updateLastSeen, whereClause, whereargs);
    }

    /**
     * Retrieve Device data from the DB
     *
     * @param id - DeviceID
     * @return Device Object
     */
    public Device getDevice(String id) {

        Device device = null;
        String[] columns = {COLUMN_MODULE_NAME, COLUMN_MODULE_ID, COLUMN_MODULE_DTID, COLUMN_MODULE_LASTUPDATED, COLUMN_MODULE_LASTSEEN, COLUMN_MODULE_CREATEDON, COLUMN_MODULE_SNAPSHOT, COLUMN_MODULE_MANIFEST_VERSION};
        String whereClause = COLUMN_MODULE_ID + "=?";
        String[] whereargs = {id};
        // Module id is the primary key, so only the first row is read, and null is returned when
        // no device has this id.
        Cursor c = mSqldb.query(MODULE_TABLE_SERVER, columns, whereClause, whereargs, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                device = new Device();
                device.setName(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_NAME)));
                device.setId(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_ID)));
                String createdon = c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_CREATEDON));
                long createdonLong = Long.parseLong(createdon);
                device.setCreatedOn(createdonLong);
                device.setDtid(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID)));
                // Only this reader fills the message snapshot; the list readers do not select that
                // column.
                device.setMessageSnapshot(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_SNAPSHOT)));
                String version = c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_MANIFEST_VERSION));
                int manifestVersion = Integer.parseInt(version);
                device.setVersion(manifestVersion);

                long lastseen = c.getLong(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_LASTSEEN));
                device.setLastSeen(lastseen);
                long lastupdated = c.getLong(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_LASTUPDATED));
                device.setLastUpdated(lastupdated);


            }
            c.close();
        }

        return device;

    }

    /**
     * Retrieve a device type from the DB
     *
     * @param id - DTID ID
     * @return - Device Type object
     */
    public DeviceType getDeviceType(String id) {

        DeviceType deviceType = null;
        String[] columns = {COLUMN_MODULE_DTID, COLUMN_MODULE_DTID_NAME, COLUMN_MODULE_DTID_DESCRIPTION, COLUMN_MODULE_DTID_CC, COLUMN_MODULE_DTID_SDR};
        String whereClause = COLUMN_MODULE_DTID + "=?";
        String[] whereargs = {id};
        Cursor c = mSqldb.query(DTID_TABLE, columns, whereClause, whereargs, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                deviceType = new DeviceType();
                deviceType.setDtid(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID)));
                deviceType.setName(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID_NAME)));
                deviceType.setDescription(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID_DESCRIPTION)));
                // A stored 1 reads as true; 0, null or any other value reads as false.
                boolean isCloudConnector = c.getInt(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID_CC)) == 1 ? true : false;
                deviceType.setHasCloudConnector(isCloudConnector);
                boolean isSDR = c.getInt(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID_SDR)) == 1 ? true : false;
                deviceType.setSDR(isSDR);


            }
            c.close();
        }

        return deviceType;

    }

    /**
     * Insert Device types to DB
     *
     * @param deviceTypes - List of Device Types
     */
    public void insertDeviceTypes(List<DeviceTypeListResponse> deviceTypes) {
        ContentValues data = new ContentValues();
        for (DeviceTypeListResponse deviceType : deviceTypes) {

            data.put(COLUMN_MODULE_DTID, deviceType.getDtid());
            data.put(COLUMN_MODULE_DTID_NAME, deviceType.getName());
            data.put(COLUMN_MODULE_DTID_DESCRIPTION, deviceType.getDescription());
            data.put(COLUMN_MODULE_DTID_CC, deviceType.getHasCloudConnector() ? 1 : 0);
            data.put(COLUMN_MODULE_DTID_SDR, deviceType.isSdr() ? 1 : 0);
            // A type already stored under this dtid keeps its old row, so a changed name or flag
            // from a later list is not written.
            mSqldb.insertWithOnConflict(DTID_TABLE, null, data, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Retrieve all Device Types from the DB
     *
     * @return - List of all Device Types in the DB
     */
    public ArrayList<DeviceType> getAllDeviceTypes() {
        ArrayList<DeviceType> deviceTypesList = null;

        // The SDR column is not selected, so setSDR is never called for list entries;
        // getDeviceType does read it.
        String[] columns = {COLUMN_MODULE_DTID, COLUMN_MODULE_DTID_NAME, COLUMN_MODULE_DTID_DESCRIPTION, COLUMN_MODULE_DTID_CC};
        // Sorted by name ignoring case, so "alpha" comes before "Beta".
        Cursor c = mSqldb.query(DTID_TABLE, columns, null, null, null, null, COLUMN_MODULE_DTID_NAME + " Collate NOCASE");

        if (c != null) {
            deviceTypesList = new ArrayList<DeviceType>();

            if (c.moveToFirst()) {
                do {

                    DeviceType obj = new DeviceType();
                    obj.setDtid(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID)));
                    obj.setName(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID_NAME)));
                    obj.setDescription(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID_DESCRIPTION)));
                    boolean hasCC = c.getInt(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_DTID_CC)) == 1 ? true : false;
                    obj.setHasCloudConnector(hasCC);
                    deviceTypesList.add(obj);

                } while (c.moveToNext());

            }
            c.close();
        }
        return deviceTypesList;

    }

    /**
     * Insert Device manifest to DB
     *
     * @param manifest - Device Manifest
     */
    public void insertDeviceTypeManifest(DeviceManifest manifest) {
        ContentValues data = new ContentValues();
        // The key joins type id and manifest version, so dtid dt1 at version 3 is stored as dt1-3.
        // getDeviceManifest rebuilds the same string from a device, so both places must keep this
        // format.
        data.put(COLUMN_MODULE_DTID, manifest.getDtid() + "-" + manifest.getVersion());
        // Fields and actions are stored as their toString text, which getDeviceManifest parses
        // back into JSON objects.
        data.put(COLUMN_MODULE_MANIFEST_FIELDS, manifest.getFields().toString());
        data.put(COLUMN_MODULE_MANIFEST_ACTIONS, manifest.getActions().toString());
        data.put(COLUMN_MODULE_MANIFEST_VERSION, manifest.getVersion());
        // An existing row for the same type and version is kept unchanged.
        mSqldb.insertWithOnConflict(DTID_TABLE_MANIFEST, null, data, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Retrieve Device manifest from DB
     *
     * @param device - Device
     * @return Device Manifest
     */
    public DeviceManifest getDeviceManifest(Device device) {
        DeviceManifest deviceManifest = null;
        // A null device gives null without touching the database.
        if (device == null){
            return null;
        }
        String[] columns = {COLUMN_MODULE_DTID, COLUMN_MODULE_MANIFEST_FIELDS, COLUMN_MODULE_MANIFEST_ACTIONS};
        String whereClause = COLUMN_MODULE_DTID + "=?";
        String[] whereargs = {device.getDtid() + "-" + device.getVersion()};
        Cursor c = mSqldb.query(DTID_TABLE_MANIFEST, columns, whereClause, whereargs, null, null, null);
        if (c != null) {
            // When no manifest is stored for this type and version, the result is also null.
            if (c.moveToFirst()) {
                deviceManifest = new DeviceManifest();
                deviceManifest.setDtid(device.getDtid());
                deviceManifest.setVersion(device.getVersion());
                // Both texts are parsed before either setter runs. If either parse fails, the
                // error is printed and the manifest is still returned, with dtid and version set
                // but neither fields nor actions set.
                try {
                    JSONObject fieldsObject = new JSONObject(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_MANIFEST_FIELDS)));
                    JSONObject actionsObject = new JSONObject(c.getString(c.getColumnIndex(DatabaseAccessor.COLUMN_MODULE_MANIFEST_ACTIONS)));
                    deviceManifest.setFields(fieldsObject);
                    deviceManifest.setActions(actionsObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            c.close();
        }

        return deviceManifest;

    }

    /***
     * Insert Device Mesages to DB
     * @param messages - Messages
     */
    public void insertDeviceMessages(List<MessageResponse> messages) {
        ContentValues data = new ContentValues();
        for (MessageResponse message : messages) {
            // The message id is the key, so with CONFLICT_IGNORE a message seen before keeps its
            // first stored copy, and overlapping fetches add no duplicates.
            data.put(COLUMN_MESSAGES_MID, message.getMid());
            data.put(COLUMN_MESSAGES_TS, message.getTs());
            data.put(COLUMN_MESSAGES_SDID, message.getSdid());
            // The payload is kept as text and parsed back with Gson in getLastDeviceMessages.
            data.put(COLUMN_MESSAGES_DATA, message.getData().toString());
            mSqldb.insertWithOnConflict(TABLE_MESSAGES, null, data, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /***
     * Get messages received for a specific Device from the DB, newest first
     * @param sdid - Device ID
     * @param limit - requested number of messages (not applied to the query)
     * @return  Messages
     */
    public ArrayList<MessageResponse> getLastDeviceMessages(String sdid, int limit) {
        // Starts as an empty list, so a device with no stored messages gets an empty list, never
        // null.
        ArrayList<MessageResponse> messages = new ArrayList<MessageResponse>();
        // Only payload and timestamp are read, so the returned messages carry no message id or
        // device id.
        String[] columns = {COLUMN_MESSAGES_DATA, COLUMN_MESSAGES_TS};
        String whereClause = COLUMN_MESSAGES_SDID + "=? ";
        String[] whereargs = {sdid};
        Cursor c = mSqldb.query(TABLE_MESSAGES, columns, whereClause,
                whereargs, null, null, COLUMN_MESSAGES_TS + " DESC");

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    MessageResponse message = new MessageResponse();
                    message.setTs(c.getLong(c.getColumnIndex(COLUMN_MESSAGES_TS)));
                    String messageData = c.getString(c.getColumnIndex(COLUMN_MESSAGES_DATA));
                    // A null or empty payload leaves data unset instead of being handed to the
                    // parser.
                    if (messageData != null && !messageData.isEmpty()) {
                        JsonElement messageDataJson = new JsonParser().parse(messageData);
                        message.setData(messageDataJson);
                    }
                    messages.add(message);

                }
                while (c.moveToNext());
            }
            c.close();
        }

        return messages;
    }

    /**
     * Insert rules to DB
     *
     * @param resources - List of Rules
     */
    public void insertRules(List<RuleResponse> resources) {
        ContentValues data = new ContentValues();
        for (RuleResponse rule : resources) {
            data.put(COLUMN_RULES_ID, rule.getId());
            data.put(COLUMN_RULES_AID, rule.getAid());
            data.put(COLUMN_RULES_NAME, rule.getName());
            data.put(COLUMN_RULES_DESCRIPTION, rule.getDescription());
            data.put(COLUMN_RULES_SCOPE, rule.getScope());
            data.put(COLUMN_RULES_USERID, rule.getUid());
            data.put(COLUMN_RULES_CREATEDON, rule.getCreatedOn());
            data.put(COLUMN_RULES_MODIFIEDON, rule.getModifiedOn());
            data.put(COLUMN_RULES_ENABLED, rule.isEnabled() ? 1 : 0);
            data.put(COLUMN_RULES_TESTABLE, rule.isTestable() ? 1 : 0);
            data.put(COLUMN_RULES_RULE, rule.getRule().toString());

            // Unlike the other inserts, CONFLICT_REPLACE overwrites a rule with the same id, so
            // the newest copy of an edited rule is kept.
            mSqldb.insertWithOnConflict(RULES_TABLE, null, data, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Fetch all rules from DB
     *
     * @return List of rules
     */
    public ArrayList<RuleResponse> getRules() {
        ArrayList<RuleResponse> rules = new ArrayList<RuleResponse>();
        // A null column list selects every column; rows come back ordered by rule name.
        Cursor c = mSqldb.query(RULES_TABLE, null, null, null, null, null, COLUMN_RULES_NAME);

        if (c != null) {
            if (c.moveToFirst()) {
                do {

                    RuleResponse obj = new RuleResponse();
                    obj.setId(c.getString(c.getColumnIndex(COLUMN_RULES_ID)));
                    obj.setAid(c.getString(c.getColumnIndex(COLUMN_RULES_AID)));
                    obj.setName(c.getString(c.getColumnIndex(COLUMN_RULES_NAME)));
                    obj.setDescription(c.getString(c.getColumnIndex(COLUMN_RULES_DESCRIPTION)));
                    obj.setScope(c.getString(c.getColumnIndex(COLUMN_RULES_SCOPE)));
                    obj.setUid(c.getString(c.getColumnIndex(COLUMN_RULES_USERID)));
                    obj.setCreatedOn(c.getLong(c.getColumnIndex(COLUMN_RULES_CREATEDON)));
                    obj.setModifiedOn(c.getLong(c.getColumnIndex(COLUMN_RULES_MODIFIEDON)));
                    boolean enabled = c.getInt(c.getColumnIndex(COLUMN_RULES_ENABLED)) == 1 ? true : false;
                    obj.setEnabled(enabled);
                    boolean testable = c.getInt(c.getColumnIndex(COLUMN_RULES_TESTABLE)) == 1 ? true : false;
                    obj.setTestable(testable);
                    String ruleString = c.getString(c.getColumnIndex(COLUMN_RULES_RULE));
                    if (ruleString != null && !ruleString.isEmpty()) {
                        JsonElement messageDataJson = new JsonParser().parse(ruleString);
                        // getAsJsonObject throws IllegalStateException when the stored text is
                        // valid JSON but not an object.
                        obj.setRule(messageDataJson.getAsJsonObject());
                    }

                    rules.add(obj);

                } while (c.moveToNext());

            }
            c.close();
        }

        return rules;

    }

    /**
     * Fetch rule with a specific id from DB
     *
     * @param id rule Id
     * @return Rule
     */
    public RuleResponse getRule(String id) {
        RuleResponse rule = null;
        String whereClause = COLUMN_RULES_ID + "=?";
        String[] whereargs = {id};
        // Id is the primary key, so at most one row matches and the ordering has no effect.
        Cursor c = mSqldb.query(RULES_TABLE, null, whereClause,
                whereargs, null, null, COLUMN_RULES_NAME);

        if (c != null) {
            if (c.moveToFirst()) {
                // Each pass assigns a new object to rule, so a single match leaves that row in it,
                // while no match leaves null.
                do {

                    rule = new RuleResponse();
                    rule.setId(c.getString(c.getColumnIndex(COLUMN_RULES_ID)));
                    rule.setAid(c.getString(c.getColumnIndex(COLUMN_RULES_AID)));
                    rule.setName(c.getString(c.getColumnIndex(COLUMN_RULES_NAME)));
                    rule.setDescription(c.getString(c.getColumnIndex(COLUMN_RULES_DESCRIPTION)));
                    rule.setScope(c.getString(c.getColumnIndex(COLUMN_RULES_SCOPE)));
                    rule.setUid(c.getString(c.getColumnIndex(COLUMN_RULES_USERID)));
                    rule.setCreatedOn(c.getLong(c.getColumnIndex(COLUMN_RULES_CREATEDON)));
                    rule.setModifiedOn(c.getLong(c.getColumnIndex(COLUMN_RULES_MODIFIEDON)));
                    boolean enabled = c.getInt(c.getColumnIndex(COLUMN_RULES_ENABLED)) == 1 ? true : false;
                    rule.setEnabled(enabled);
                    boolean testable = c.getInt(c.getColumnIndex(COLUMN_RULES_TESTABLE)) == 1 ? true : false;
                    rule.setTestable(testable);
                    String ruleString = c.getString(c.getColumnIndex(COLUMN_RULES_RULE));
                    if (ruleString != null && !ruleString.isEmpty()) {
                        JsonElement messageDataJson = new JsonParser().parse(ruleString);
                        rule.setRule(messageDataJson.getAsJsonObject());
                    }


                } while (c.moveToNext());

            }
            c.close();
        }

        return rule;

    }

    /***
     * Delete all rules
     */
    public void deleteRules() {
        // Removes every stored rule, so insertRules can then load a fresh set.
        mSqldb.delete(RULES_TABLE, null, null);
    }

    /**
     * Check how many devices are in the DB
     * @return - Number of devices in DB
     */
    public long countDevices() {
        // Counts the rows in the device table through DatabaseUtils instead of loading them.
        return databaseUtils.queryNumEntries(mSqldb, MODULE_TABLE_SERVER);
    }


}
