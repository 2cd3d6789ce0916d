package com.dorlebex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/**
 * Base of the SDK's tests: a fresh SDK state, the stand-in ad server on a free loopback port with
 * the SDK pointed at it, and an activity to host the widgets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected AdServer mServer;
    protected Activity mActivity;

    @Before
    public void setUpSdk() throws Exception {
        // One sandbox serves many tests, so the SDK's static state is put back to its start
        resetStatics("com.dorlebex.sdk.api.DorlebexSDK", "isInitialized", "mSdkReceiver",
                "sGeneralSDKEventObj", "mContext", "mAppId", "mPublisherId", "mSecurityKey", "isDeveloperLoggingON");
        resetStatics("com.dorlebex.sdk.api.general.database.DatabaseManager", "mDatabaseManager");
        resetStatics("com.dorlebex.sdk.api.general.assets_handling.StringAssetsUtils", "mLang");
        resetStatics("org.greenrobot.eventbus.EventBus", "defaultInstance");
        resetStatics("com.dorlebex.events.EventManager", "sInstance");
        resetStatics("com.dorlebex.sdk.api.server_connect.SdkAPIManager", "sInstance");
        resetStatics("com.dorlebex.sdk.api.ui_views.html_view.HtmlManager", "sDefaultHtmlViewWrapper");

        mServer = AdServer.start(0);
        SdkAPIManager.updateDomain(mServer.getBaseUrl());
        SdkAPIManager.updateWaterfallDomain(mServer.getBaseUrl());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownSdk() {
        mServer.stop();
    }

    /**
     * Initializes the SDK with the stand-in's known publisher and waits for the answer.
     */
    protected void initSdk() {
        DorlebexSDK.initialize(mActivity, AdServer.PUBLISHER_ID, AdServer.TOKEN);
        waitFor(DorlebexSDK::isInitialised);
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds; fails after 15 s.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        fail("condition not met in time");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetStatics(String className, String... fieldNames) throws Exception {
        Class<?> type;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        for (String name : fieldNames) {
            Field field = type.getDeclaredField(name);
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            field.set(null, fieldType == boolean.class ? Boolean.FALSE : fieldType.isPrimitive() ? 0 : null);
        }
    }
}
