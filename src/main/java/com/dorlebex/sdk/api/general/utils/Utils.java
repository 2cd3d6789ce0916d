package com.dorlebex.sdk.api.general.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dorlebex.sdk.api.general.database.DatabaseManager;

/**
 * General helpers shared by the SDK's views and services.
 */
public class Utils {

    /**
     * Creates the database manager with the application context, so the singleton never keeps an
     * Activity alive.
     */
    public static void preInitiate(Context context) {
        DatabaseManager.getInstance(context.getApplicationContext());
    }

    public static int dpTOpx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * WebViews decode WebP (with transparency) from API 18 on.
     */
    public static boolean isWebViewSupportWebP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * @param isRealSize true for the display's full size, false for the size the app window gets
     */
    public static Point getScreenSizeTemp(Activity activity, boolean isRealSize) {
        Point size = new Point();
        if (isRealSize) {
            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        } else {
            activity.getWindowManager().getDefaultDisplay().getSize(size);
        }
        return size;
    }

    /**
     * Calls the listener once, after the next global layout of the view, then stops listening.
     */
    public static void setOnGlobalLayoutFinishListener(final View view, final OnGlobalLayoutFinishedListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (listener != null) {
                    listener.onLayoutFinished();
                }
            }
        });
    }

    public interface OnGlobalLayoutFinishedListener {
        void onLayoutFinished();
    }

    /**
     * A handler that is a static class, so posting from a view does not leak its outer instance.
     */
    public static class StaticHandler extends Handler {
        public StaticHandler(Looper looper) {
            super(looper);
        }
    }
}
