package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Clears the cookies the SDK's web views keep.
 */
public class SdkCookieManager {

    private static final String TAG = SdkCookieManager.class.getSimpleName();

    /**
     * @param url  the site the storage belongs to; the SDK passes null, as its web views share
     *             one cookie store
     * @param life SESSION clears session cookies only, PERSISTENT every cookie
     */
    public static void resetStorage(Context context, String url, StorageLife life) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (life == StorageLife.SESSION) {
                cookieManager.removeSessionCookies(null);
            } else {
                cookieManager.removeAllCookies(null);
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to reset storage: " + e.getMessage());
        }
    }
}
