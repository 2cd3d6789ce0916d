package com.dorlebex.events;

import android.content.Context;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends usage events to the server. Events below the configured level are dropped.
 */
public class EventManager {

    private static final String TAG = "EventManager";

    public static final int LOG_NORMAL_LEVEL = 1;
    public static final int LOG_CRITICAL_LEVEL = 2;

    // Set from the stored or received app properties; sent with every event
    public static int SDK_STYLE_VERSION_NUM = 0;

    private static EventManager sInstance;

    private String mDeveloperId;
    private int mLogLevel = LOG_NORMAL_LEVEL;
    private long mSessionId;

    private EventManager() {
    }

    public static synchronized EventManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventManager();
        }
        return sInstance;
    }

    /**
     * @param config DeveloperID, log_level and SessionID
     */
    public void init(Context context, JSONObject config) {
        mDeveloperId = config.optString("DeveloperID", null);
        mLogLevel = config.optInt("log_level", LOG_NORMAL_LEVEL);
        mSessionId = config.optLong("SessionID");
    }

    public void logEvent(Context context, String widgetType, String styleId, int level,
                         String category, String action, String label) {
        if (level < mLogLevel) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("session_id", mSessionId);
            event.put("developer_id", mDeveloperId);
            event.put("sdk_style_version", SDK_STYLE_VERSION_NUM);
            event.put("time", System.currentTimeMillis());
            // put() skips null values, so absent fields are left out
            event.put("widget_type", widgetType);
            event.put("style_id", styleId);
            event.put("level", level);
            event.put("category", category);
            event.put("action", action);
            event.put("label", label);

            // the API manager posts on its worker thread
            SdkAPIManager.getSdkApiInstance(context).sendEvents(new JSONArray().put(event));
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to log event: " + e.getMessage());
        }
    }
}
