package com.dorlebex.sdk.api.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.database.IsEventTable;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.structure.IsEventRecord;

/**
 * Hears app installs and reports those that follow a click in an SDK widget.
 */
public class SdkReceiver extends BroadcastReceiver {

    private static final String TAG = "SdkReceiver";

    private boolean mIsRegistered = false;

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        return filter;
    }

    public void register(Context context, IntentFilter filter) {
        if (mIsRegistered) {
            return;
        }
        // The application context outlives the activity that initialized the SDK, and unRegister
        // must use the same one
        Context appContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // only the system sends PACKAGE_ADDED
            appContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(this, filter);
        }
        mIsRegistered = true;
    }

    public void unRegister(Context context) {
        if (!mIsRegistered) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to unregister: " + e.getMessage());
        }
        mIsRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        // the process may have been started by this broadcast, so no SDK state is assumed
        Context appContext = context.getApplicationContext();
        IsEventTable isEventTable = DatabaseManager.getInstance(appContext).getIsEventTable();
        IsEventRecord record = isEventTable.getRecord(packageName);

        // only installs that follow a click of ours are reported
        if (record != null) {
            String publisherId = SharedPreferencesUtils.loadSharedPreferencesData(appContext, "PUBLISHER_ID");
            SDKLogger.printDebugLog(TAG, "install of " + packageName);

            EventManager.getInstance(appContext).logEvent(appContext, record.getWidgetType(), null,
                    EventManager.LOG_CRITICAL_LEVEL, "Install", record.getStringParams(), publisherId);

            isEventTable.deleteRecord(packageName);
        }
    }
}
