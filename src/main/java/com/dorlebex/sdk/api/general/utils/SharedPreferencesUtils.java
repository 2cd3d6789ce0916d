package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small SDK values across launches.
 */
public class SharedPreferencesUtils {

    private static final String PREFERENCES_NAME = "dorlebex_shared_preferences";

    public static void saveSharedPreferencesData(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * @return the saved value, or null when none is saved
     */
    public static String loadSharedPreferencesData(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
