package com.dorlebex.sdk.api.general.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

public class DatabaseManager extends SQLiteOpenHelper {
    // ================================== Const.
    public static final String DATABASE_NAME = "DORLEBEX_SDK_DATATBASE_1";

    private static final String TAG = "DatabaseManager";

    // ================================== Vars.

    // Database version rules:
    // 1. only integers, incrementing by 1.
    // 2. on each code update in which the database might need to be updated
    // - need to set a new database code version value.
    // 3. if it's needed to update databases in code already released - the
    // update methods must be manually updated.
    private static final int DATABASE_VERSION = 1;

    // ================================== Vars

    // Shared lock used by all tables of this database
    protected final Object mSyncObject = new Object();

    // Save an instance of this class.
    private static DatabaseManager mDatabaseManager = null;
    /**
     * Number of handleDatabase(true) calls not yet matched by handleDatabase(false). The
     * connection opens when this goes from 0 to 1 and closes when it returns to 0.
     */
    private int mOpenCounter;

    private SQLiteDatabase mDatabase;

    private IsEventTable mIsEventTable;
    private ConfigurationTable mConfigurationTable;

    // ================================== Constructors.

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initDatabase();
    }

    /**
     * Both tables get the same lock object, so their operations serialize against each other.
     */
    private void initDatabase(){
        mIsEventTable = new IsEventTable(this, mSyncObject);
        mConfigurationTable = new ConfigurationTable(this, mSyncObject);
    }

    // ================================== Base

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. Each table adds its own CREATE TABLE
        // statement.
        IsEventTable.onCreate(db);
        ConfigurationTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // In case of upgrading database - each table must check
        // if previous ver stored on the device user need to be upgraded.
        IsEventTable.onUpgrade(db, oldVersion, newVersion);
        ConfigurationTable.onUpgrade(db, oldVersion, newVersion);
    }


    public IsEventTable getIsEventTable() {
        return mIsEventTable;
    }

    public ConfigurationTable getConfigTable() {
        return mConfigurationTable;
    }


    // ================================== Manipulation

    public synchronized SQLiteDatabase handleDatabase(boolean open) {

        if (open) {
            mOpenCounter++;
            if (mOpenCounter == 1) {
                // Opening new database
                try {
                    mDatabase = getWritableDatabase();
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to open database: " + e.getMessage());
                }
            }
        } else {
            // An unmatched close never drives the counter below zero.
            if (mOpenCounter > 0) {
                mOpenCounter--;
            }
            if (mOpenCounter == 0) {
                // Closing database
                try {
                    if (mDatabase != null) {
                        mDatabase.close();
                    }
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to close database: " + e.getMessage());
                }
            }
        }

        return mDatabase;
    }

    // ================================== Singleton

    public static synchronized DatabaseManager getInstance(Context context) {
        if (mDatabaseManager == null) {
            mDatabaseManager = new DatabaseManager(context);
        }

        return mDatabaseManager;
    }
}
