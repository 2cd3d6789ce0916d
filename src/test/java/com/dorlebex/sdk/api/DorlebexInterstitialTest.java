package com.dorlebex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.SdkTestCase;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DorlebexInterstitialTest extends SdkTestCase {

    private final List<String> mEvents = new ArrayList<>();

    private DorlebexInterstitial newAd(DorlebexInterstitial.AD_TYPE type) {
        DorlebexInterstitial ad = new DorlebexInterstitial(mActivity, type);
        ad.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
            @Override public void onClosed() { mEvents.add("closed"); }
            @Override public void onOpened() { mEvents.add("opened"); }
            @Override public void onReady() { mEvents.add("ready"); }
            @Override public void onLoadFailed() { mEvents.add("failed"); }
            @Override public void onNoOffers() { mEvents.add("noOffers"); }
        });
        // The rewarded listener is set on every ad, so plain interstitials prove they send no
        // reward events.
        ad.setOnInterstitialRewardedEventListener(new BaseInterstitial.IOnInterstitialRewardedEventListener() {
            @Override public void onRewardReceived() { mEvents.add("reward"); }
            @Override public void onRewardedStarted() { mEvents.add("started"); }
        });
        return ad;
    }

    // loads and shows the ad; returns the shown dialog's close button
    private View loadAndShow(DorlebexInterstitial ad) {
        ad.loadAd();
        waitFor(() -> mEvents.contains("ready"));
        assertTrue(ad.isLoaded());
        ad.show();
        // The most recent dialog Robolectric saw is taken as the ad's window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // The close button is found by its content description "close"; the first match is used.
        dialog.getWindow().getDecorView().findViewsWithText(found, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private static HtmlViewWrapper wrapperBeside(View closeButton) {
        // Assumes the close button and the wrapper share a parent, with the wrapper as its first
        // child.
        return (HtmlViewWrapper) ((ViewGroup) closeButton.getParent()).getChildAt(0);
    }

    @Test
    public void interstitialOpensOnceAndClosesWithCloseButton() {
        initSdk();
        DorlebexInterstitial ad = newAd(DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        View close = loadAndShow(ad);

        assertTrue(shadowOf(wrapperBeside(close).getWebView()).getLastLoadDataWithBaseURL().data
                .contains("Stand-in interstitial ad"));
        // Showing uses up the load: the ad no longer counts as loaded.
        assertFalse(ad.isLoaded());

        close.performClick();
        idle();
        // Clicking close produces "closed" after the main looper runs, and the dialog is no longer
        // showing.
        assertEquals(Arrays.asList("ready", "opened", "closed"), mEvents);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardedPageReportsStartRewardAndClose() {
        initSdk();
        DorlebexInterstitial ad = newAd(DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
        HtmlViewWrapper wrapper = wrapperBeside(loadAndShow(ad));
        // A rewarded ad asks for its page with ad_type=rewarded in the base URL.
        assertTrue(shadowOf(wrapper.getWebView()).getLastLoadDataWithBaseURL().baseUrl.contains("ad_type=rewarded"));

        HtmlViewWrapper.DorlebexJSInterface page = (HtmlViewWrapper.DorlebexJSInterface)
                shadowOf(wrapper.getWebView()).getJavascriptInterface("DorlebexJS");
        // These calls reach the ad just as calls from the page's script would, and are recorded in
        // call order.
        page.rewardedStarted();
        page.rewardReceived();
        page.close();
        idle();
        assertEquals(Arrays.asList("ready", "opened", "started", "reward", "closed"), mEvents);
    }

    @Test
    public void failuresReachTheListenerAndShowWithoutAdDoesNothing() {
        DorlebexInterstitial ad = newAd(DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        // Loading before initialization fails at once; showing then opens no dialog.
        ad.loadAd();
        ad.show();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("failed"), mEvents);

        initSdk();
        // With no interstitial on the server, the load ends in "noOffers" instead of "failed".
        mServer.setAdAvailable("interstitial", false);
        ad.loadAd();
        waitFor(() -> mEvents.contains("noOffers"));

        // Port 1 on loopback refuses the connection, so this load fails.
        SdkAPIManager.updateWaterfallDomain("http://127.0.0.1:1/");
        ad.loadAd();
        // Waits for the third event, since the failure arrives asynchronously.
        waitFor(() -> mEvents.size() == 3);
        assertEquals(Arrays.asList("failed", "noOffers", "failed"), mEvents);
        assertFalse(ad.isLoaded());
    }
}
