package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.graphics.Point;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Device facts: screen size, the SDK's storage folder and the Google advertising id.
 */
public class SdkDeviceUtils {

    private static final String TAG = SdkDeviceUtils.class.getSimpleName();

    private static final String ASSETS_FOLDER = "dorlebex_assets";
    private static final String ADVERTISING_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private static volatile String sAdvertisingId = "";

    public static Point getScreenSize(Context context) {
        return Utils.getScreenSize(context);
    }

    /**
     * The folder downloaded assets are kept in, under the app's files dir, created on demand.
     */
    public static File getInnerStoragePathIfPossible(Context context) {
        File folder = new File(context.getFilesDir(), ASSETS_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Asks Play services for the advertising id on a worker thread and keeps it for later requests.
     * Play services belong to the app, not to the SDK, so the client is looked up by reflection.
     *
     * @return the id known so far, "" until one has been read or without Play services
     */
    public static String getGoogleAdvertisingID(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> clientClass = Class.forName(ADVERTISING_ID_CLIENT);
                    Method getInfo = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
                    Object info = getInfo.invoke(null, appContext);
                    Object id = info.getClass().getMethod("getId").invoke(info);
                    if (id != null) {
                        sAdvertisingId = id.toString();
                    }
                } catch (Throwable e) {
                    SDKLogger.printDebugLog(TAG, "Advertising id is not available: " + e);
                }
            }
        }).start();
        return sAdvertisingId;
    }
}
