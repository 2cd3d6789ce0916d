/*
 * Adapts the SDK for a game engine's plug-in. Calls made through BasePlatformsBridge, such as
 * addPanelToView, loadBannerAd and loadInterstitialAd, reach the SDK, and the results come back
 * through the onClbk callbacks overridden here. initialize and isInitialised delegate straight to
 * the static DorlebexSDK state that the activity also uses. Each callback only prints through
 * ExampleActivity.print with a "bridge:" prefix, writing into the same static PRINTED list, so
 * ExampleRunner can wait on bridge events and activity events in the same way.
 */
package com.dorlebex.example;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.platforms.BasePlatformsBridge;

/**
 * The engine's part of the example: a game engine's plug-in hands its calls to the bridge and hears
 * back through these callbacks, which print.
 */
public class ExampleEngineBridge extends BasePlatformsBridge {

    public ExampleEngineBridge(Activity activity) {
        super(activity);
    }

    @Override
    public void initialize(Activity activity, String appId, String apiKey) {
        // This is the same static entry point the activity uses; the result comes back through
        // onSDKInitSuccess or onSDKInitError rather than as a return value.
        DorlebexSDK.initialize(activity, appId, apiKey);
    }

    @Override
    protected boolean isInitialised() {
        // Reads the SDK's static state, so this returns true here if the activity has already
        // initialized the SDK in this process.
        return DorlebexSDK.isInitialised();
    }

    @Override
    protected void onSDKInitSuccess() {
        // ExampleRunner waits for this line before it calls addPanelToView.
        ExampleActivity.print("bridge: onSDKInitSuccess");
    }

    @Override
    protected void onSDKInitError(String error) {
        // The error text is kept in the entry so that a failed run shows its reason in PRINTED.
        ExampleActivity.print("bridge: onSDKInitError " + error);
    }

    @Override
    public void onClbkBannerError(String errorMsg) {
        ExampleActivity.print("bridge: onClbkBannerError " + errorMsg);
    }

    @Override
    public void onClbkPanelViewExpanded() {
        ExampleActivity.print("bridge: onClbkPanelViewExpanded");
    }

    @Override
    public void onClbkPanelViewCollapsed() {
        ExampleActivity.print("bridge: onClbkPanelViewCollapsed");
    }

    @Override
    public void onClbkPanelViewReady() {
        // Expand and collapse are driven only after this arrives, and each is confirmed by the
        // matching callback below.
        ExampleActivity.print("bridge: onClbkPanelViewReady");
    }

    @Override
    public void onClbkInterstitialReady() {
        // ExampleRunner waits for this entry together with onClbkInterstitialOpened before it taps
        // the dialog's close button.
        ExampleActivity.print("bridge: onClbkInterstitialReady");
    }

    @Override
    public void onClbkInterstitialNoOffers() {
        ExampleActivity.print("bridge: onClbkInterstitialNoOffers");
    }

    @Override
    public void onClbkInterstitialLoadFailed() {
        ExampleActivity.print("bridge: onClbkInterstitialLoadFailed");
    }

    @Override
    public void onClbkInterstitialOpened() {
        ExampleActivity.print("bridge: onClbkInterstitialOpened");
    }

    @Override
    public void onClbkInterstitialClosed() {
        ExampleActivity.print("bridge: onClbkInterstitialClosed");
    }

    @Override
    public void onClbkRewardedReady() {
        // The rewarded, player, flexi, video and feed callbacks are printed in the same way,
        // although ExampleRunner waits on none of them.
        ExampleActivity.print("bridge: onClbkRewardedReady");
    }

    @Override
    public void onClbkRewardedNoOffers() {
        ExampleActivity.print("bridge: onClbkRewardedNoOffers");
    }

    @Override
    public void onClbkRewardedLoadFailed() {
        ExampleActivity.print("bridge: onClbkRewardedLoadFailed");
    }

    @Override
    public void onClbkRewardedOpened() {
        ExampleActivity.print("bridge: onClbkRewardedOpened");
    }

    @Override
    public void onClbkRewardedClosed() {
        ExampleActivity.print("bridge: onClbkRewardedClosed");
    }

    @Override
    public void onClbkRewarded() {
        ExampleActivity.print("bridge: onClbkRewarded");
    }

    @Override
    public void onClbkRewardedVideoStarted() {
        ExampleActivity.print("bridge: onClbkRewardedVideoStarted");
    }

    @Override
    public void onClbkPlayerOpened() {
        ExampleActivity.print("bridge: onClbkPlayerOpened");
    }

    @Override
    public void onClbkPlayerClosed() {
        ExampleActivity.print("bridge: onClbkPlayerClosed");
    }

    @Override
    public void onClbkBannerReady() {
        ExampleActivity.print("bridge: onClbkBannerReady");
    }

    @Override
    public void onClbkBannerNoOffers() {
        ExampleActivity.print("bridge: onClbkBannerNoOffers");
    }

    @Override
    public void onClbkBannerClose() {
        ExampleActivity.print("bridge: onClbkBannerClose");
    }

    @Override
    public void onClbkFlexiViewVisible() {
        ExampleActivity.print("bridge: onClbkFlexiViewVisible");
    }

    @Override
    public void onClbkFlexiViewHidden() {
        ExampleActivity.print("bridge: onClbkFlexiViewHidden");
    }

    @Override
    public void onClbkFlexiViewReady() {
        ExampleActivity.print("bridge: onClbkFlexiViewReady");
    }

    @Override
    public void onClbkVideoUnitReady() {
        ExampleActivity.print("bridge: onClbkVideoUnitReady");
    }

    @Override
    public void onClbkVideoUnitOpen() {
        ExampleActivity.print("bridge: onClbkVideoUnitOpen");
    }

    @Override
    public void onClbkVideoUnitClose() {
        ExampleActivity.print("bridge: onClbkVideoUnitClose");
    }

    @Override
    public void onClbkFeedReadyToShow() {
        ExampleActivity.print("bridge: onClbkFeedReadyToShow");
    }

    @Override
    public void onClbkFeedViewReady() {
        ExampleActivity.print("bridge: onClbkFeedViewReady");
    }

    @Override
    public void onClbkFeedDismissView() {
        ExampleActivity.print("bridge: onClbkFeedDismissView");
    }
}
