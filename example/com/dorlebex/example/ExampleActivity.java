/*
 * Hosts one panel, one banner and one interstitial in a single activity and records every callback
 * they fire. onCreate points the SDK's API manager at sServerUrl, puts the panel in a FrameLayout
 * root, registers an SDK listener and then initializes. Only after onInitSuccess arrives are the
 * banner and the interstitial loaded, and each one shows itself from its own ready callback. Each
 * callback goes through print, which appends to PRINTED and writes to standard output, so a caller
 * polling PRINTED can see which events have fired. sServerUrl must be set before the activity is
 * created.
 */
package com.dorlebex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

/**
 * The example host app: a panel, a banner and an interstitial, each callback printed.
 */
public class ExampleActivity extends Activity {

    /** The ad service's address; the runner sets the stand-in's before starting the activity. */
    public static String sServerUrl;

    /** Every printed callback, so the runner can tell when they have arrived. */
    public static final List<String> PRINTED = new CopyOnWriteArrayList<>();

    /**
     * Assigned in loadBanner before load() is called, so the listener's onBannerReady can read it
     * back to call show().
     */
    private DorlebexBannerView mBannerView;
    /**
     * Assigned before loadAd() so that onReady can call show() on it; show() drops the loaded ad,
     * and a second show() without a new loadAd() does nothing.
     */
    private DorlebexInterstitial mInterstitial;

    /**
     * Appends before printing, so PRINTED already holds the entry when a poller on another thread
     * checks it; CopyOnWriteArrayList lets that reader iterate while callbacks keep appending.
     */
    static void print(String callback) {
        PRINTED.add(callback);
        System.out.println("[example] " + callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both addresses also come back in the init answer; the first request needs them here.
        SdkAPIManager.updateDomain(sServerUrl);
        // Both the main domain and the waterfall domain point at the same base URL, because
        // requests go out before the init answer can supply them.
        SdkAPIManager.updateWaterfallDomain(sServerUrl);

        // The panel builds itself once the SDK is initialized.
        PanelView panelView = new PanelView(this);
        // The panel is docked to the bottom edge with its handle centred.
        panelView.setPanelConfiguration(PANEL_TYPE.BOTTOM, HANDLE_POSITION.CENTER);
        panelView.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
            @Override
            public void onPanelViewCollapsed() {
                print("panel: onPanelViewCollapsed");
            }

            @Override
            public void onPanelViewExpanded() {
                print("panel: onPanelViewExpanded");
            }

            @Override
            public void onPanelReady() {
                print("panel: onPanelReady");
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(panelView);
        setContentView(root);

        // Registered before initialize so that the init result has a listener to reach; a later
        // setSDKListener elsewhere in the process replaces this one.
        DorlebexSDK.setSDKListener(new SDKEventListener() {
            @Override
            public void onInitSuccess() {
                print("sdk: onInitSuccess");
                // Loading waits for init because DorlebexInterstitial.loadAd reports onLoadFailed
                // at once while the SDK is not initialized.
                loadBanner();
                loadInterstitial();
            }

            @Override
            public void onInitError(String error) {
                print("sdk: onInitError " + error);
            }
        });
        DorlebexSDK.initialize(this, AdServer.PUBLISHER_ID, AdServer.TOKEN);
    }

    private void loadBanner() {
        mBannerView = DorlebexSDK.getDorlebexBanner(this);
        mBannerView.setBannerPosition(BANNER_POSITION.TOP_CENTER);
        mBannerView.setDorlebexBannerListener(new DorlebexBannerListener() {
            @Override
            public void onBannerViewAdded() {
                print("banner: onBannerViewAdded");
            }

            @Override
            public void onBannerReady() {
                print("banner: onBannerReady");
                // The banner is shown as soon as it is ready, so no user action is needed before
                // onBannerViewAdded can follow.
                mBannerView.show();
            }

            @Override
            public void onBannerError(String msg) {
                print("banner: onBannerError " + msg);
            }

            @Override
            public void onBannerClose() {
                print("banner: onBannerClose");
            }

            @Override
            public void onBannerNoOffers() {
                print("banner: onBannerNoOffers");
            }
        });
        mBannerView.load();
    }

    private void loadInterstitial() {
        // INTERSTITIAL makes loadAd request the "interstitial" ad type; REWARDED_VIDEO would
        // request "rewarded".
        mInterstitial = new DorlebexInterstitial(this, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        mInterstitial.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
            @Override
            public void onClosed() {
                print("interstitial: onClosed");
            }

            @Override
            public void onOpened() {
                print("interstitial: onOpened");
            }

            @Override
            public void onReady() {
                print("interstitial: onReady");
                // show() clears the loaded ad before opening it, so a later ad needs another
                // loadAd().
                mInterstitial.show();
            }

            @Override
            public void onLoadFailed() {
                print("interstitial: onLoadFailed");
            }

            @Override
            public void onNoOffers() {
                print("interstitial: onNoOffers");
            }
        });
        // loadAd parses the interstitial style first, which stores its html_link, and requests the
        // ad page only after that; if the parse fails, a null URL is passed on.
        mInterstitial.loadAd();
    }
}
