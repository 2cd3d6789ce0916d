package com.dorlebex.sdk.api;

import android.app.Activity;

import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

/**
 * A full-screen interstitial or rewarded ad: loadAd() fetches it, show() opens it once.
 * Call its methods on the main thread.
 */
public class DorlebexInterstitial {

    private static final String TAG = DorlebexInterstitial.class.getSimpleName();

    /**
     * Declaration order is the int code a platform bridge passes.
     */
    public enum AD_TYPE {
        INTERSTITIAL, REWARDED_VIDEO
    }

    private final Activity mActivity;
    private final AD_TYPE mAdType;

    /**
     * The ad being loaded or ready; dropped when shown, so the next load gets a fresh one. Made on
     * the first load, which runs on the main thread, rather than here: the bridge may construct
     * this object on another thread.
     */
    private BaseInterstitial mBaseInterstitial;

    private BaseInterstitial.IOnInterstitialEventListener mEventListener;
    private BaseInterstitial.IOnInterstitialRewardedEventListener mRewardedEventListener;

    public DorlebexInterstitial(Activity activity, AD_TYPE adType) {
        mActivity = activity;
        mAdType = adType;
    }

    public void setOnInterstitialEventListener(BaseInterstitial.IOnInterstitialEventListener listener) {
        mEventListener = listener;
        if (mBaseInterstitial != null) {
            mBaseInterstitial.setOnInterstitialEventListener(listener);
        }
    }

    public void setOnInterstitialRewardedEventListener(BaseInterstitial.IOnInterstitialRewardedEventListener listener) {
        mRewardedEventListener = listener;
        if (mBaseInterstitial != null) {
            mBaseInterstitial.setOnInterstitialRewardedEventListener(listener);
        }
    }

    /**
     * The interstitial style is parsed first so its html_link is stored before the page is
     * requested.
     */
    public void loadAd() {
        if (!DorlebexSDK.isInitialised()) {
            SDKLogger.printErrorLog(TAG, "loadAd: Dorlebex SDK is not initialized");
            if (mEventListener != null) {
                mEventListener.onLoadFailed();
            }
            return;
        }

        if (mBaseInterstitial == null) {
            mBaseInterstitial = new BaseInterstitial(mActivity);
            mBaseInterstitial.setOnInterstitialEventListener(mEventListener);
            mBaseInterstitial.setOnInterstitialRewardedEventListener(mRewardedEventListener);
        }
        final BaseInterstitial baseInterstitial = mBaseInterstitial;

        AssetUtil.parseStyleAsync(mActivity, AssetUtil.ParserAsyncTask.StyleType.INTERSTITIAL_STYLE,
                new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {
                    @Override
                    public void onParseFinished(boolean result) {
                        String adTypeParam = mAdType == AD_TYPE.REWARDED_VIDEO ? "rewarded" : "interstitial";
                        baseInterstitial.loadAd(result ? HtmlManager.getAdUrl(mActivity,
                                WidgetType.WIDGET_TYPE_INTERSTITIAL, adTypeParam) : null);
                    }
                });
    }

    public boolean isLoaded() {
        return mBaseInterstitial != null && mBaseInterstitial.isLoaded();
    }

    /**
     * Does nothing unless an ad is loaded.
     */
    public void show() {
        if (!isLoaded()) {
            SDKLogger.printDebugLog(TAG, "show: no ad loaded");
            return;
        }
        BaseInterstitial shown = mBaseInterstitial;
        mBaseInterstitial = null;
        shown.show();
    }
}
