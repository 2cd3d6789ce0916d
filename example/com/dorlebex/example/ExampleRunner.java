package com.dorlebex.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;

/**
 * Starts the example under Robolectric against the stand-in ad server: first the host app's
 * activity, then an engine's activity driving the SDK through {@link ExampleEngineBridge}.
 * Run with {@code mvn -B -Pexample test}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void runExample() throws Exception {
        AdServer server = AdServer.start(0);
        System.out.println("[example] stand-in ad server at " + server.getBaseUrl());
        try {
            ExampleActivity.sServerUrl = server.getBaseUrl();
            Robolectric.buildActivity(ExampleActivity.class).setup();
            waitFor("sdk: onInitSuccess", "panel: onPanelReady", "banner: onBannerReady",
                    "banner: onBannerViewAdded", "interstitial: onOpened");
            // The user taps the interstitial's close button.
            tapClose(ShadowDialog.getLatestDialog());
            waitFor("interstitial: onClosed");

            // Both hosts share this process, while an app has one SDK listener: the engine's bridge
            // sets its own, which replaces the activity's.
            Activity engineActivity = Robolectric.buildActivity(Activity.class).setup().get();
            ExampleEngineBridge bridge = new ExampleEngineBridge(engineActivity);
            bridge.initialize(engineActivity, AdServer.PUBLISHER_ID, AdServer.TOKEN);
            waitFor("bridge: onSDKInitSuccess");
            bridge.addPanelToView(ExampleEngineBridge.PANEL_TYPE_TOP, ExampleEngineBridge.HANDLE_POSITION_CENTER);
            waitFor("bridge: onClbkPanelViewReady");
            bridge.expandPanelView();
            waitFor("bridge: onClbkPanelViewExpanded");
            bridge.collapsePanelView();
            waitFor("bridge: onClbkPanelViewCollapsed");
            bridge.loadBannerAd(true, 1);
            waitFor("bridge: onClbkBannerReady");
            bridge.loadInterstitialAd(true);
            waitFor("bridge: onClbkInterstitialReady", "bridge: onClbkInterstitialOpened");
            tapClose(ShadowDialog.getLatestDialog());
            waitFor("bridge: onClbkInterstitialClosed");
            System.out.println("[example] done");
        } finally {
            server.stop();
        }
    }

    private static void tapClose(Dialog dialog) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** Runs the main looper, moving its clock on, until every callback has been printed. */
    private static void waitFor(String... callbacks) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (ExampleActivity.PRINTED.containsAll(Arrays.asList(callbacks))) {
                return;
            }
            Thread.sleep(10);
        }
        fail("missing callbacks: " + Arrays.toString(callbacks) + ", printed: " + ExampleActivity.PRINTED);
    }
}
