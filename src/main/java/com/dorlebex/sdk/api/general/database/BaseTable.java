/*
 * Base class that table classes extend: it holds the database manager and lock object passed in,
 * formats one debug line per table action, and deletes all rows of a named table under that lock.
 * clearTable gets the database with handleDatabase(true), deletes, and always makes the matching
 * handleDatabase(false) call before logging.
 */
package com.dorlebex.sdk.api.general.database;

import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * Shared base of the SDK's tables: the database manager, the lock all tables share, and the
 * common log and clear helpers.
 */
public class BaseTable {

    private static final String TAG = BaseTable.class.getSimpleName();

    public enum DBactionType {
        INSERT,
        LOAD,
        DELETE
    }

    protected DatabaseManager mDBmanager;
    /**
     * clearTable synchronizes on this object, so tables built with the same object never clear at
     * the same time.
     */
    protected Object mSyncObject;

    public BaseTable(DatabaseManager databaseManager, Object syncObj) {
        mDBmanager = databaseManager;
        mSyncObject = syncObj;
    }

    protected void printDBLog(DBactionType actionType, String action, String tableName, int numRecords) {
        SDKLogger.printDebugLog(TAG, actionType + " | " + action + " | " + tableName + " | records: " + numRecords);
    }

    /**
     * Deletes every row of the table.
     */
    protected void clearTable(String tableName) {
        synchronized (mSyncObject) {
            int numRemoved = 0;
            try {
                SQLiteDatabase db = mDBmanager.handleDatabase(true);
                numRemoved = db.delete(tableName, null, null);
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to clear table: " + e.getMessage());
            } finally {
                mDBmanager.handleDatabase(false);
            }
            // Runs after the finally block, so a failed delete still logs, reporting 0 records.
            printDBLog(DBactionType.DELETE, "clearTable", tableName, numRemoved);
        }
    }
}
