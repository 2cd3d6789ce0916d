/*
 * Tests drive BasePlatformsBridge through Bridge, a subclass that starts DorlebexSDK and records
 * the callbacks asserted here into mCalls by name. Each test calls the bridge's int-coded entry
 * points for panels, interstitials, rewarded ads and banners and waits for the named callbacks. It
 * then inspects the views the bridge placed in the activity, a dialog or a popup window. Waits
 * check only that a name is present, never the order of calls. The helpers find the first view of
 * a type depth-first and read RelativeLayout rules to check where panels and banners sit.
 */
package com.dorlebex.sdk.api.platforms;

import static com.dorlebex.sdk.api.platforms.BasePlatformsBridge.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorlebex.SdkTestCase;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;
import com.dorlebex.sdk.api.ui_views.panel_view.AbstractPanelView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;

public class BasePlatformsBridgeTest extends SdkTestCase {

    /**
     * Filled from Bridge's callbacks; the popup test clears it each round so a wait cannot be met
     * by an earlier bridge's call.
     */
    private final List<String> mCalls = new ArrayList<>();

    /** The engine's part: records each callback by name. */
    private class Bridge extends BasePlatformsBridge {
        Bridge(Activity activity) { super(activity); }
        @Override protected void initialize(Activity activity, String appId, String apiKey) { DorlebexSDK.initialize(activity, appId, apiKey); }
        @Override protected boolean isInitialised() { return DorlebexSDK.isInitialised(); }
        @Override protected void onSDKInitSuccess() { mCalls.add("InitSuccess"); }
        @Override protected void onSDKInitError(String error) {}
        @Override public void onClbkPanelViewExpanded() { mCalls.add("PanelViewExpanded"); }
        @Override public void onClbkPanelViewCollapsed() { mCalls.add("PanelViewCollapsed"); }
        @Override public void onClbkPanelViewReady() { mCalls.add("PanelViewReady"); }
        @Override public void onClbkInterstitialReady() { mCalls.add("InterstitialReady"); }
        @Override public void onClbkInterstitialNoOffers() {}
        @Override public void onClbkInterstitialLoadFailed() {}
        @Override public void onClbkInterstitialOpened() { mCalls.add("InterstitialOpened"); }
        @Override public void onClbkInterstitialClosed() {}
        @Override public void onClbkRewardedReady() { mCalls.add("RewardedReady"); }
        @Override public void onClbkRewardedNoOffers() {}
        @Override public void onClbkRewardedLoadFailed() {}
        @Override public void onClbkRewardedOpened() { mCalls.add("RewardedOpened"); }
        @Override public void onClbkRewardedClosed() { mCalls.add("RewardedClosed"); }
        @Override public void onClbkRewarded() { mCalls.add("Rewarded"); }
        @Override public void onClbkRewardedVideoStarted() { mCalls.add("RewardedVideoStarted"); }
        @Override public void onClbkPlayerOpened() { mCalls.add("PlayerOpened"); }
        @Override public void onClbkPlayerClosed() { mCalls.add("PlayerClosed"); }
        @Override public void onClbkBannerReady() { mCalls.add("BannerReady"); }
        @Override public void onClbkBannerNoOffers() {}
        @Override public void onClbkBannerError(String errorMsg) {}
        @Override public void onClbkBannerClose() {}
        @Override public void onClbkFlexiViewVisible() {}
        @Override public void onClbkFlexiViewHidden() {}
        @Override public void onClbkFlexiViewReady() {}
        @Override public void onClbkVideoUnitReady() {}
        @Override public void onClbkVideoUnitOpen() {}
        @Override public void onClbkVideoUnitClose() {}
        @Override public void onClbkFeedReadyToShow() {}
        @Override public void onClbkFeedViewReady() {}
        @Override public void onClbkFeedDismissView() {}
    }

    /**
     * Waits for the init callback so later entry points run on a started SDK.
     */
    private Bridge initBridge() {
        Bridge bridge = new Bridge(mActivity);
        bridge.initialize(mActivity, AdServer.PUBLISHER_ID, AdServer.TOKEN);
        waitFor(() -> mCalls.contains("InitSuccess"));
        return bridge;
    }

    /**
     * Each name is waited for on its own, so the calls may arrive in any order.
     */
    private void waitForCalls(String... calls) {
        for (String call : calls) {
            waitFor(() -> mCalls.contains(call));
        }
    }

    @Test
    public void panelCallbacksAndCodes() {
        Bridge bridge = initBridge();
        bridge.addPanelToView(PANEL_TYPE_TOP, HANDLE_POSITION_END);
        waitForCalls("PanelViewReady");
        // The first panel found in the window is the one the bridge just added.
        AbstractPanelView panel = find(mActivity.getWindow().getDecorView(), AbstractPanelView.class);
        assertPanel(panel, true, RelativeLayout.ALIGN_PARENT_RIGHT);
        bridge.expandPanelView();
        waitForCalls("PanelViewExpanded");
        assertTrue(bridge.getIsPanelExpanded());
        bridge.collapsePanelView();
        waitForCalls("PanelViewCollapsed");
        // the panel's player opening and closing, as the web player posts them
        EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.PLAYER_OPEN, WidgetType.WIDGET_TYPE_PANEL));
        EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.PLAYER_CLOSE, WidgetType.WIDGET_TYPE_PANEL));
        waitForCalls("PlayerOpened", "PlayerClosed");
        // Idling lets the visibility change posted to the panel apply before it is checked.
        bridge.changePanelVisibility(false);
        idle();
        assertFalse(panel.isShown());
        bridge.changePanelVisibility(true);
        // The toast is shown in the same idle as the visibility change.
        bridge.printToastLog("logged");
        idle();
        assertTrue(panel.isShown());
        assertEquals("logged", ShadowToast.getTextOfLatestToast());

        // Unknown codes fall back to BOTTOM and START; NONE hides the handle row.
        assertPanel(addPanel(PANEL_TYPE_BOTTOM, HANDLE_POSITION_CENTER), false, RelativeLayout.CENTER_HORIZONTAL);
        // Type 9 and handle 9 expect a bottom panel with no handle rule, the same as START.
        assertPanel(addPanel(9, 9), false, -1);
        AbstractPanelView noHandle = addPanel(PANEL_TYPE_TOP, HANDLE_POSITION_NONE);
        // NONE hides the whole handle row with GONE rather than just the handle.
        assertEquals(View.GONE, ((View) noHandle.mPanelHandle.getParent()).getVisibility());
        // LEFT and RIGHT reach the panel, which refuses them.
        assertThrows(RuntimeException.class, () -> new Bridge(mActivity).addPanelToView(PANEL_TYPE_LEFT, 0));
        assertThrows(RuntimeException.class, () -> new Bridge(mActivity).addPanelToView(PANEL_TYPE_RIGHT, 0));
    }

    @Test
    public void interstitialAndRewardedCallbacks() {
        Bridge bridge = initBridge();
        bridge.loadInterstitialAd(false);
        waitForCalls("InterstitialReady");
        // The bridge reports the interstitial as loaded once the ready callback has come.
        assertTrue(bridge.getIsInterstitialLoaded());
        bridge.showInterstitial();
        waitForCalls("InterstitialOpened");

        bridge.loadRewardedAd(true);
        // Opened is awaited without a show call, so this load also shows the ad once it is ready.
        waitForCalls("RewardedReady", "RewardedOpened");
        // The rewarded type asks for the rewarded page, whose calls reach the rewarded callbacks.
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("rewardReceived"));
        // The test calls the page's "DorlebexJS" interface directly, as the loaded page would.
        HtmlViewWrapper.DorlebexJSInterface js = (HtmlViewWrapper.DorlebexJSInterface) shadowOf(page).getJavascriptInterface("DorlebexJS");
        js.rewardedStarted();
        js.rewardReceived();
        js.close();
        waitForCalls("RewardedVideoStarted", "Rewarded", "RewardedClosed");
    }

    @Test
    public void bannerCodesPlaceTheBanner() {
        Bridge bridge = initBridge();
        bridge.loadBannerAd(true, 2);
        waitForCalls("BannerReady");
        DorlebexBannerView banner = find(mActivity.getWindow().getDecorView(), DorlebexBannerView.class);
        // Code 2 places the banner at top left.
        assertBanner(banner, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT);
        bridge.setBannerPosition(5);
        // Code 5 gives bottom right, and below, code 0 gives top center.
        assertBanner(banner, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT);
        bridge.setBannerPosition(0);
        assertBanner(banner, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL);
        // Unknown codes fall back to BOTTOM_CENTER.
        bridge.setBannerPosition(7);
        assertBanner(banner, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
        // Hiding takes the banner out of its parent and showing puts it back, so the same view
        // object is checked each time.
        bridge.hideBannerAd();
        idle();
        assertNull(banner.getParent());
        bridge.showBannerAd();
        idle();
        assertNotNull(banner.getParent());
    }

    @Test
    public void popupBannerShowsAtTheGravityOfItsCode() {
        initBridge();
        // Each pair is a popup code and the gravity its window must get.
        int[][] codeToGravity = {{3, Gravity.TOP | Gravity.RIGHT}, {0, Gravity.TOP}, {8, Gravity.BOTTOM}};
        Bridge bridge = null;
        PopupWindow popup = null;
        for (int[] pair : codeToGravity) {
            mCalls.clear();
            // A new bridge per code, so each popup comes from its own load.
            bridge = new Bridge(mActivity);
            bridge.loadBannerAd_2(true, pair[0]);
            waitForCalls("BannerReady");
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertTrue(find(popup.getContentView(), DorlebexBannerView.class) != null);
            // The popup's root view carries the window's WindowManager params, whose gravity
            // places the popup.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
            assertEquals("code " + pair[0], pair[1], params.gravity);
        }
        // Hide and show act on the last bridge, whose popup is the latest one checked.
        bridge.hideBannerAd_1();
        assertFalse(popup.isShowing());
        bridge.showBannerAd_1();
        assertTrue(popup.isShowing());
        // the banner is back in the popup, not in the activity's content
        assertNotNull(find(popup.getContentView(), DorlebexBannerView.class));
        assertNull(find(mActivity.findViewById(android.R.id.content), DorlebexBannerView.class));
    }

    private AbstractPanelView addPanel(int panelType, int handlePosition) {
        // A separate, fully set-up activity per panel, so each find sees only that panel.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Bridge(host).addPanelToView(panelType, handlePosition);
        waitFor(() -> find(host.getWindow().getDecorView(), AbstractPanelView.class) != null);
        return find(host.getWindow().getDecorView(), AbstractPanelView.class);
    }

    /** handleRule -1: the handle at the start, with no horizontal rule. */
    private static void assertPanel(AbstractPanelView panel, boolean isTop, int handleRule) {
        // The handle's grandparent is the group whose top or bottom rule places the panel.
        View group = (View) panel.mPanelHandle.getParent().getParent();
        assertEquals(isTop, hasRule(group, RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(!isTop, hasRule(group, RelativeLayout.ALIGN_PARENT_BOTTOM));
        // Only the center and right rules are checked; -1 matches neither, so both must be unset.
        for (int rule : new int[]{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_RIGHT}) {
            assertEquals(rule == handleRule, hasRule(panel.mPanelHandle, rule));
        }
    }

    /** The banner's page sits in its view by the rules of the position the code converts to. */
    private static void assertBanner(DorlebexBannerView banner, int verticalRule, int horizontalRule) {
        // Idle first so a position change made just before takes effect.
        idle();
        View page = banner.getChildAt(0);
        for (int rule : new int[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM,
                RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT}) {
            // Each of the four edge rules must be set exactly when it is one of the two expected.
            assertEquals("rule " + rule, rule == verticalRule || rule == horizontalRule, hasRule(page, rule));
        }
    }

    private static boolean hasRule(View view, int rule) {
        // getRule returns 0 for an unset rule; the cast fails if the view's params are not
        // RelativeLayout params.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(rule) != 0;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so an outer match wins over one nested
        // inside it; returns null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
