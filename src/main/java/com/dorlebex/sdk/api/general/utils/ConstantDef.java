package com.dorlebex.sdk.api.general.utils;

import android.webkit.WebView;

/**
 * SDK wide constants and flags.
 */
public class ConstantDef {

    private static final String TAG = ConstantDef.class.getSimpleName();

    // The host the SDK runs in; build_properties.txt of an extension project holds one of these
    public static final int EXTENSION_TYPE_ANDROID = 0;
    public static final int EXTENSION_TYPE_ECLIPSE = 1;
    public static final int EXTENSION_TYPE_COCOS_DX = 2;

    public static int SDK_EXTENSION_TYPE = EXTENSION_TYPE_ANDROID;

    private static boolean sIsDGM = false;

    /**
     * Keeps the debug flag the server sent and turns WebView contents debugging on or off with it.
     */
    public static void setDGM(boolean isDGM) {
        sIsDGM = isDGM;
        try {
            WebView.setWebContentsDebuggingEnabled(isDGM);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to set web debugging: " + e.getMessage());
        }
    }

    public static boolean isDGM() {
        return sIsDGM;
    }
}
