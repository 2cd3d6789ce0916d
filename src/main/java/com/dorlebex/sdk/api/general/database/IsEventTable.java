/*
 * Keeps one row per package name holding an IsEventRecord's string params, in a table whose
 * package column is the primary key. insertRecord replaces any earlier row for that package, and
 * getRecord rebuilds a record from the params of the first matching row. deleteRecord removes one
 * package's row or, given null, hands the table to clearTable. Each method locks the instance and
 * then the lock object shared through DatabaseManager, and pairs handleDatabase(true) with
 * handleDatabase(false) so the manager's open counter stays balanced.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.structure.IsEventRecord;

public class IsEventTable extends BaseTable {

    private static final String TABLE_NAME = "InstallEventTable";

    private static final String COLUMN_APP_ID = "COLUMN_APP_ID";
    private static final String COLUMN_PARAMS = "COLUMN_PARAMS";

    private final String TAG = IsEventTable.class.getName();

    // ================================== Static methods

    public static synchronized void onCreate(SQLiteDatabase db) {

        if (db != null) {
            String sqlQueryCreateIsEventTable;

            // sqlQueryCreateIsEventTable.
            sqlQueryCreateIsEventTable = "CREATE TABLE "
                    + TABLE_NAME + "("
                    + COLUMN_APP_ID
                    + " TEXT PRIMARY KEY"
                    + "," + COLUMN_PARAMS + " TEXT"
                    + ")";

            // Runs only when the helper creates the database file; the plain CREATE TABLE would
            // fail on an existing table.
            db.execSQL(sqlQueryCreateIsEventTable);
        }
    }

    public static synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // If these modifications need to be propagated to already living
        // databases in other devices, code must be added here for this use-case
    }

    // ================================== Constructors

    public IsEventTable(DatabaseManager databaseManager, Object syncObj) {
        super(databaseManager, syncObj);
    }

    // ================================== Manipulation

    public synchronized void insertRecord(IsEventRecord event) {

        // A null event or a missing manager returns without touching the database or logging.
        if (mDBmanager != null && event != null) {

            int numRecordsInserted = 0;
            SQLiteDatabase db = null;

            synchronized (mSyncObject) {
                try {
                    // Start write transaction
                    db = mDBmanager.handleDatabase(true);
                    db.beginTransaction();

                    ContentValues values = new ContentValues();

                    values.put(COLUMN_APP_ID, event.getPackageName());
                    values.put(COLUMN_PARAMS, event.getStringParams());

                    // CONFLICT_REPLACE means a second insert for the same package overwrites its
                    // params; -1 marks a failed row and leaves the count at 0.
                    long id = db.insertWithOnConflict(TABLE_NAME, null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);

                    if (id != -1) {
                        numRecordsInserted++;
                    }

                    db.yieldIfContendedSafely();
                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to insert sdk record data: " + e.getMessage());
                } finally {
                    if (db != null) {
                        // Commits when setTransactionSuccessful has run; an exception before it
                        // rolls the insert back.
                        db.endTransaction();
                    }
                    // Runs on every path so the open counter drops back even when the insert
                    // threw.
                    mDBmanager.handleDatabase(false);
                }

                printDBLog(DBactionType.INSERT, "InsertRecord",
                        TABLE_NAME, numRecordsInserted);
            }
        }
    }

    /**
     * Returns null when the manager is missing, nothing matches or the query fails.
     */
    public synchronized IsEventRecord getRecord(String appPackage) {

        IsEventRecord event = null;

        if (mDBmanager != null) {
            synchronized (mSyncObject) {
                int totalRecords = 0;
                try {
                    SQLiteDatabase db = mDBmanager.handleDatabase(true);

                    String selection = null;
                    String[] selectionArgs = null;

                    // A null package drops the WHERE clause, so the query spans the whole table:
                    // with 3 rows the log reports 3 and the record comes from whichever row the
                    // cursor returns first.
                    if (appPackage != null) {
                        selection = COLUMN_APP_ID + "=?";
                        selectionArgs = new String[]{appPackage};
                    }

                    Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs,
                            null, null, null);
                    if ((cursor != null) && cursor.getCount() > 0) {
                        totalRecords = cursor.getCount();
                        cursor.moveToFirst();
                        // Only the params column is read; the package column is not passed to
                        // IsEventRecord.
                        String params = cursor.getString(cursor
                                .getColumnIndex(COLUMN_PARAMS));

                        event = new IsEventRecord(params);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to load install record: " + e.getMessage());
                } finally {
                    mDBmanager.handleDatabase(false);
                }
                // totalRecords stays 0 when nothing matched or the query threw.
                printDBLog(DBactionType.LOAD, "load sdk record", TABLE_NAME, totalRecords);
            }
        }
        return event;
    }

    public synchronized void deleteRecord(String appPackage) {

        if (mDBmanager != null) {
            synchronized (mSyncObject) {

                // Delete everything on null params.
                if (appPackage == null) {
                    // Null means the whole table is handed to the inherited clearTable instead of
                    // the per-package delete below.
                    clearTable(TABLE_NAME);
                } else {
                    int numRecordsDeleted = 0;
                    SQLiteDatabase db = null;

                    try {
                        // Start write transaction
                        db = mDBmanager.handleDatabase(true);
                        db.beginTransaction();

                        // The package is the primary key, so at most one row is removed.
                        numRecordsDeleted = db.delete(TABLE_NAME,
                                COLUMN_APP_ID + "=?", new String[]{appPackage});
                        // Keeps -1 out of the logged count.
                        if (numRecordsDeleted == -1) {
                            numRecordsDeleted = 0;
                        }
                        db.yieldIfContendedSafely();
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        SDKLogger.printErrorLog(TAG, "Error when trying to delete sdk record: " + e.getMessage());
                    } finally {
                        if (db != null) {
                            db.endTransaction();
                        }
                        mDBmanager.handleDatabase(false);
                    }
                    // Logged after the finally block, so a delete that threw reports 0.
                    printDBLog(DBactionType.DELETE, "Delete Install App SDK record",
                            TABLE_NAME, numRecordsDeleted);
                }
            }
        }
    }
}
