package com.dorlebex.sdk.api.general.utils;

import android.util.Log;

import com.dorlebex.sdk.api.DorlebexSDK;

/**
 * Writes the SDK's log lines to logcat. The one-argument forms log under the SDK's own tag.
 */
public class SDKLogger {

    public static void printDebugLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void printDebugLog(String msg) {
        printDebugLog(DorlebexSDK.TAG, msg);
    }

    public static void printErrorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printErrorLog(String msg) {
        printErrorLog(DorlebexSDK.TAG, msg);
    }
}
