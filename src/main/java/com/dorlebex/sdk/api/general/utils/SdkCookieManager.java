package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Clears the cookies the SDK's web views keep.
 */
public class SdkCookieManager {

    private static final String TAG = SdkCookieManager.class.getSimpleName();

    /**
     * @param url  the site whose cookies expire, or null for every site
     * @param life SESSION clears session cookies only, PERSISTENT every cookie
     */
    public static void resetStorage(Context context, String url, StorageLife life) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (url != null) {
                // A cookie set again with Max-Age=0 expires at once
                String cookies = cookieManager.getCookie(url);
                if (cookies != null) {
                    for (String cookie : cookies.split(";")) {
                        cookieManager.setCookie(url, cookie.split("=")[0].trim() + "=; Max-Age=0");
                    }
                }
            } else if (life == StorageLife.SESSION) {
                cookieManager.removeSessionCookies(null);
            } else {
                cookieManager.removeAllCookies(null);
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to reset storage: " + e.getMessage());
        }
    }
}
