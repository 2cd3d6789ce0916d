package com.dorlebex.sdk.api.structure;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

/**
 * A click on an app item, kept until the app is installed. Stored as its JSON params text.
 */
public class IsEventRecord {

    private static final String TAG = "IsEventRecord";

    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_ITEM_ID = "item_id";
    private static final String KEY_WIDGET_TYPE = "widget_type";
    private static final String KEY_CLICK_TIME = "click_time";

    private String mParams;
    private JSONObject mJsonParams;

    /**
     * @param params the stored JSON text
     */
    public IsEventRecord(String params) {
        mParams = params;
        try {
            mJsonParams = new JSONObject(params);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to read record params: " + e.getMessage());
            mJsonParams = new JSONObject();
        }
    }

    /**
     * The record of a click on the item in the given widget
     */
    public IsEventRecord(ContentItem item, String widgetType) {
        mJsonParams = new JSONObject();
        try {
            mJsonParams.put(KEY_PACKAGE_NAME, item.getPackageName());
            mJsonParams.put(KEY_ITEM_ID, item.getId());
            mJsonParams.put(KEY_WIDGET_TYPE, widgetType);
            mJsonParams.put(KEY_CLICK_TIME, System.currentTimeMillis());
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to build record params: " + e.getMessage());
        }
        mParams = mJsonParams.toString();
    }

    public String getPackageName() {
        return mJsonParams.optString(KEY_PACKAGE_NAME, null);
    }

    public String getWidgetType() {
        return mJsonParams.optString(KEY_WIDGET_TYPE, null);
    }

    public String getStringParams() {
        return mParams;
    }
}
