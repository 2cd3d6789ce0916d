/*
 * Stores key/value text rows in a SQLite table whose key column is the primary key, used both for
 * a flat set of properties and for per-package JSON text. insertAppProperties writes one row per
 * top-level key of a PropertiesObj, and loadAppProperties rebuilds a JSONObject from every row;
 * insertProperties and loadProperties keep a whole JSONObject as text under a package key. Every
 * operation locks the table instance and then the lock object given at construction, which
 * DatabaseManager shares with its other table. Each one brackets its work with
 * handleDatabase(true) and handleDatabase(false) so the manager's open counter can close the
 * database once the last user is done.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.util.Iterator;

import org.json.JSONObject;

public class ConfigurationTable extends BaseTable {

    public static final String TABLE_NAME = "PropertiesTable";
    /**
     * Primary key column: a second write with the same key replaces the old row instead of adding
     * one.
     */
    private static final String COLUMN_PROPERTY_KEY = "COLUMN_PROPERTY_KEY";
    private static final String COLUMN_PROPERTY_VALUE = "COLUMN_PROPERTY_VALUE";

    private final String TAG = ConfigurationTable.class.getName();

    // ================================== Static methods

    public static synchronized void onCreate(SQLiteDatabase db) {

        if (db != null) {
            String sqlQueryCreateConfigurationTable;

            // sqlQueryCreateConfigurationTable.
            sqlQueryCreateConfigurationTable = "CREATE TABLE "
                    + ConfigurationTable.TABLE_NAME + "("
                    + COLUMN_PROPERTY_KEY + " TEXT PRIMARY KEY "
                    + "," + COLUMN_PROPERTY_VALUE + " TEXT"
                    + ")";

            // Runs only when the helper creates the database file; the plain CREATE TABLE has no
            // IF NOT EXISTS, so it would fail against an existing table.
            db.execSQL(sqlQueryCreateConfigurationTable);
        }
    }

    public static synchronized void onUpgrade(SQLiteDatabase db,
                                              int oldVersion, int newVersion) {
        // If these modifications need to be propagated to already living
        // databases in other devices, code must be added here for this use-case
    }

    // ================================== Constructors

    public ConfigurationTable(DatabaseManager databaseManager, Object syncObj) {
        super(databaseManager, syncObj);
    }

    // ================================== Manipulation

    public synchronized void insertAppProperties(PropertiesObj appProperties) {

        // A missing manager, null properties or an empty JSON object returns without opening the
        // database or logging anything.
        if (mDBmanager != null && appProperties != null &&
                appProperties.getProperties() != null &&
                appProperties.getProperties().length() > 0) {

            SQLiteDatabase db = null;
            // Counts inserts that returned a row id; it is logged after the finally block whether
            // or not the transaction committed.
            int numRecordsInserted = 0;
            synchronized (mSyncObject) {
                try {
                    // Must stay paired with handleDatabase(false) in finally; if the open failed
                    // and null came back, beginTransaction throws, the catch logs it, and the
                    // finally still lowers the counter.
                    db = mDBmanager.handleDatabase(true);

                    // open transaction.
                    db.beginTransaction();

                    ContentValues values = new ContentValues();
                    JSONObject jsonObject = appProperties.getProperties();
                    // Only top-level keys are walked; a nested object is stored as its JSON text.
                    Iterator<String> iterator = jsonObject.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // The same ContentValues is reused, and both columns are overwritten on
                        // each pass, so no value carries over into the next row.
                        values.put(COLUMN_PROPERTY_KEY, key);
                        // getString turns non-string values into text, so {"timeout":30} is saved
                        // as "30" and loadAppProperties later gives back the string "30", not the
                        // number.
                        values.put(COLUMN_PROPERTY_VALUE,
                                jsonObject.getString(key));

                        // CONFLICT_REPLACE swaps in the new value for an existing key; -1 means
                        // this row failed without throwing and is left out of the count.
                        long id = db.insertWithOnConflict(
                                ConfigurationTable.TABLE_NAME, null,
                                values, SQLiteDatabase.CONFLICT_REPLACE);

                        if (id != -1) {
                            numRecordsInserted++;
                        }
                    }

                    // May briefly commit what is done so far and reopen the transaction so a
                    // waiting thread can get in.
                    db.yieldIfContendedSafely();
                    // Without this mark endTransaction rolls back every insert of this call, which
                    // is what happens when anything throws before this line.
                    db.setTransactionSuccessful();

                } catch (Throwable e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to insert app properties : " + e.getMessage());

                } finally {
                    // inTransaction keeps endTransaction from being called when the open or
                    // beginTransaction failed and no transaction is running.
                    if (db != null && db.inTransaction())
                        db.endTransaction();
                    mDBmanager.handleDatabase(false);
                }

                printDBLog(DBactionType.INSERT, "insertAppProperties",
                        ConfigurationTable.TABLE_NAME, numRecordsInserted);
            }

        }
    }

    // ================================== Manipulation

    public synchronized void insertProperties(String appPackage, JSONObject properties) {
        // Unlike insertAppProperties, an empty JSONObject is still stored, as the text "{}".
        if (mDBmanager != null && properties != null && appPackage !=  null) {
            SQLiteDatabase db = null;
            synchronized (mSyncObject) {
                try {
                    // Start write transaction
                    db = mDBmanager.handleDatabase(true);
                    db.beginTransaction();

                    ContentValues values = new ContentValues();

                    // The package name becomes the key, so it shares the key space with flat
                    // properties, and loadAppProperties returns this row too, with the JSON text
                    // as a plain string value.
                    values.put(COLUMN_PROPERTY_KEY, appPackage);
                    values.put(COLUMN_PROPERTY_VALUE, properties.toString());

                    // The result is not checked, so a failed insert is silent and the log below
                    // always reports 0.
                    db.insertWithOnConflict( ConfigurationTable.TABLE_NAME,
                            null, values, SQLiteDatabase.CONFLICT_REPLACE);

                    db.yieldIfContendedSafely();
                    db.setTransactionSuccessful();

                } catch (Throwable e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to insert properties : " + e.getMessage());
                } finally {
                    if (db != null && db.inTransaction())
                        db.endTransaction();
                    mDBmanager.handleDatabase(false);
                }
                printDBLog(DBactionType.INSERT, "insertProperties", ConfigurationTable.TABLE_NAME, 0);
            }
        }
    }

    /**
     * Starts a new thread per call and returns at once; the method lock is held only while the
     * thread starts, so a load made right afterwards may not see the rows yet.
     */
    public synchronized void insertAppPropertiesAsync(final PropertiesObj propertiesObj) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                insertAppProperties(propertiesObj);
            }
        });

        thread.start();
    }

    public synchronized PropertiesObj loadAppProperties() {
        PropertiesObj appProperties = null;

        if (mDBmanager != null) {
            synchronized (mSyncObject) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = mDBmanager.handleDatabase(true);

                    // Null columns and selection read every row of the table.
                    cursor = db.query(ConfigurationTable.TABLE_NAME,
                            null, null, null, null,
                            null, null);

                    if (cursor != null) {
                        // An empty table leaves appProperties null, so callers get null rather
                        // than an empty PropertiesObj.
                        if (cursor.getCount() > 0) {
                            JSONObject jsonObject = new JSONObject();
                            cursor.moveToFirst();
                            // A do/while fits because moveToFirst already stands on the first row;
                            // each key is put once since keys are unique.
                            do {
                                String key = cursor.getString(cursor.getColumnIndex(
                                        COLUMN_PROPERTY_KEY));
                                String value = cursor.getString(cursor.getColumnIndex(
                                        COLUMN_PROPERTY_VALUE));
                                jsonObject.put(key, value);
                            } while (cursor.moveToNext());

                            appProperties = new PropertiesObj(jsonObject);
                        }
                    }
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to load app properties: " + e.getMessage());
                } finally {
                    // closed on every path: an empty table and an error leave it open too
                    if (cursor != null) {
                        cursor.close();
                    }
                    mDBmanager.handleDatabase(false);
                }
                printDBLog(DBactionType.LOAD, "loadAppProperties",
                        ConfigurationTable.TABLE_NAME, 0);
            }
        }
        return appProperties;
    }

    /**
     * Returns the JSON saved by insertProperties for this package, or null when the package is
     * null, no row matches or the stored text does not parse.
     */
    public synchronized JSONObject loadProperties(String appPackage) {
        JSONObject appProperties = null;

        if (mDBmanager != null && appPackage != null) {
            synchronized (mSyncObject) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = mDBmanager.handleDatabase(true);

                    cursor = db.query(ConfigurationTable.TABLE_NAME,
                            null, COLUMN_PROPERTY_KEY + "=?",
                            new String[]{appPackage}, null,
                            null, null);

                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            // The key is the primary key, so at most one row can match.
                            cursor.moveToFirst();

                            String value = cursor.getString(cursor.getColumnIndex(
                                    COLUMN_PROPERTY_VALUE));
                            // Malformed text throws JSONException here, and the catch turns it
                            // into a null result.
                            appProperties = new JSONObject(value);
                        }
                    }
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to load properties: " + e.getMessage());
                } finally {
                    // closed on every path: no match and malformed text leave it open too
                    if (cursor != null) {
                        cursor.close();
                    }
                    mDBmanager.handleDatabase(false);
                }
                printDBLog(DBactionType.LOAD, "loadProperties",
                        ConfigurationTable.TABLE_NAME, 0);
            }
        }
        return appProperties;
    }

    /**
     * Removes the single row keyed by appPackage, which may also be a flat property with that
     * name; null does nothing, and no transaction is used.
     */
    public synchronized void deleteProperty(String appPackage) {
        synchronized (mSyncObject) {
            int totalRemoved = 0;

            if (appPackage != null) {
                try {

                    SQLiteDatabase db = mDBmanager.handleDatabase(true);

                    int numRemoved = db.delete(ConfigurationTable.TABLE_NAME,
                            COLUMN_PROPERTY_KEY + "=?", new String[]{appPackage});

                    // delete returns the number of rows removed, which is 0 or 1 for a primary key
                    // match.
                    if (numRemoved != -1)
                        totalRemoved += numRemoved;

                } catch (Exception e) {
                    // A failed delete is reported as zero removed rows.
                } finally {
                    mDBmanager.handleDatabase(false);
                }
                printDBLog(DBactionType.DELETE, "deleteProperty",
                        ConfigurationTable.TABLE_NAME, totalRemoved);
            }
        }
    }

    /**
     * Hands the table name to the inherited clearTable; nothing happens without a manager.
     */
    public synchronized void deleteProperties() {
        if (mDBmanager != null) {
            clearTable(ConfigurationTable.TABLE_NAME);
        }
    }
}
