/*
 * Drives a banner's load and show steps for its view, and turns the page's callbacks into banner
 * listener calls. load() checks that the SDK is initialised and parses the banner style on a
 * background task. It then asks HtmlManager for the ad URL and passes it to the view's
 * startBannerWebLogic. mIsLoaded is shared between the page callbacks and show(): the page's
 * finish callback sets it, show() requires it before nativeShow, and init() clears it. Every
 * failure goes through notifyError, which always logs and also reports to the listener when one is
 * set.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

/**
 * Banner logic behind DorlebexBannerView: decides when a load may start and what to show, and turns
 * the page's events into DorlebexBannerListener calls.
 */
public class DorlebexBannerPresenter {

    private static final String TAG = DorlebexBannerPresenter.class.getSimpleName();

    private static final String ERROR_NOT_INITIALIZED = "DorlebexBanner | Dorlebex SDK is not initialized.";
    private static final String ERROR_NO_STYLE = "DorlebexBanner | Banner style is not available.";
    private static final String ERROR_NOT_LOADED = "DorlebexBanner | Banner is not loaded, call load() first.";

    private final DorlebexBannerView mView;
    private DorlebexBannerListener mBannerListener;
    /**
     * True only after the page reports it finished loading; init() is the only place that sets it
     * back to false.
     */
    private boolean mIsLoaded;

    /**
     * Created with the presenter because the view hands it to its wrapper before init() runs.
     */
    private final HtmlViewWrapper.IOnHtmlWebViewInterface mHtmlWebViewInterface = new HtmlViewWrapper.IOnHtmlWebViewInterface() {
        @Override
        public void onHtmlFinishedLoading() {
            // The flag is set before the listener runs, so a show() called from inside
            // onBannerReady passes its check.
            mIsLoaded = true;
            if (mBannerListener != null) {
                mBannerListener.onBannerReady();
            }
        }

        @Override
        public void onNoOffers() {
            if (mBannerListener != null) {
                mBannerListener.onBannerNoOffers();
            }
        }

        @Override
        public void onLoadFailed(String msg) {
            notifyError(msg);
        }

        @Override
        public void onClose() {
            // The view is hidden before the listener hears of the close, so the listener sees the
            // banner already gone.
            mView.hideInternal();
            if (mBannerListener != null) {
                mBannerListener.onBannerClose();
            }
        }

        @Override
        public void onRewardedStarted() {
            // banners carry no reward
        }

        @Override
        public void onRewardReceived() {
            // banners carry no reward
        }
    };

    public DorlebexBannerPresenter(DorlebexBannerView view) {
        mView = view;
    }

    public void init() {
        mIsLoaded = false;
    }

    public void setBannerListener(DorlebexBannerListener bannerListener) {
        mBannerListener = bannerListener;
    }

    public HtmlViewWrapper.IOnHtmlWebViewInterface getHtmlWebViewInterface() {
        return mHtmlWebViewInterface;
    }

    /**
     * The banner style is parsed first so its assets and html_link are stored before the page is
     * requested.
     */
    public void load(HtmlViewWrapper htmlViewWrapper) {
        if (!DorlebexSDK.isInitialised()) {
            notifyError(ERROR_NOT_INITIALIZED);
            return;
        }

        AssetUtil.parseStyleAsync(mView.getActivity(), AssetUtil.ParserAsyncTask.StyleType.BANNER_STYLE,
                new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {
                    @Override
                    public void onParseFinished(boolean result) {
                        // A failed parse skips the URL lookup entirely; a failed parse and a null
                        // URL both end in the same "style not available" error.
                        String bannerUrl = result ? HtmlManager.getAdUrl(mView.getActivity(),
                                WidgetType.WIDGET_TYPE_BANNER, null) : null;
                        if (bannerUrl == null) {
                            notifyError(ERROR_NO_STYLE);
                            return;
                        }
                        // Only reached with a non-null URL, so the view never starts loading
                        // without an address.
                        mView.startBannerWebLogic(bannerUrl);
                    }
                });
    }

    public void show(HtmlViewWrapper htmlViewWrapper) {
        // A show() before the page finished loading reports an error instead of showing an empty
        // banner.
        if (!mIsLoaded) {
            notifyError(ERROR_NOT_LOADED);
            return;
        }
        mView.nativeShow();
    }

    public void notifyViewAdded() {
        if (mBannerListener != null) {
            mBannerListener.onBannerViewAdded();
        }
    }

    public void developerCalledHide(HtmlViewWrapper htmlViewWrapper) {
        // The page stays loaded, so a later show() needs no new load.
        SDKLogger.printDebugLog(TAG, "developerCalledHide");
    }

    /**
     * Errors are logged even when no listener is set, so they are never silently lost.
     */
    private void notifyError(String msg) {
        SDKLogger.printErrorLog(TAG, msg);
        if (mBannerListener != null) {
            mBannerListener.onBannerError(msg);
        }
    }
}
