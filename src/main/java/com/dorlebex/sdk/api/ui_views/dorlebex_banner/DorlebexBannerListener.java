package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

/**
 * Banner events, all called on the main thread.
 */
public interface DorlebexBannerListener {
    void onBannerViewAdded();

    void onBannerReady();

    void onBannerError(String msg);

    void onBannerClose();

    void onBannerNoOffers();
}
