/*
 * Builds a full-screen dialog around a non-transparent HtmlViewWrapper, with a close button added
 * above it. The wrapper's events drive the state. A finished load sets mIsLoaded and reports
 * onReady. No-offer and failed loads are only forwarded. The page's close and the reward events
 * are passed on. The required order is loadAd, then show once onReady has fired. show clears
 * mIsLoaded as the dialog opens, so another show needs a new loadAd.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

/**
 * The full-screen ad: a dialog holding the ad page and a close button drawn over its top right
 * corner. It is loaded before it is shown, and shown once.
 */
public class BaseInterstitial extends BaseDialog {

    /**
     * These three sizes are in dp and are converted to pixels for the activity's screen when the
     * button is built.
     */
    private static final int CLOSE_BUTTON_SIZE_DP = 32;
    private static final int CLOSE_BUTTON_MARGIN_DP = 12;
    private static final int CLOSE_BUTTON_PADDING_DP = 8;

    private final HtmlViewWrapper mHtmlViewWrapper;
    private IOnInterstitialEventListener mEventListener;
    private IOnInterstitialRewardedEventListener mRewardedEventListener;
    /**
     * True only between a finished load and a successful show.
     */
    private boolean mIsLoaded;

    public BaseInterstitial(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // The page can't resize this view, because it always fills the dialog. Links open from
        // this activity.
        mHtmlViewWrapper = new HtmlViewWrapper(activity, false);
        mHtmlViewWrapper.setInFocusActivityContext(activity);
        mHtmlViewWrapper.setAllowJSResize(false);
        mHtmlViewWrapper.setWidgetType(WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue());
        mHtmlViewWrapper.setHtmlWebViewListener(new HtmlViewWrapper.IOnHtmlWebViewInterface() {
            @Override
            public void onHtmlFinishedLoading() {
                // Set before onReady, so a listener may call show() from inside onReady.
                mIsLoaded = true;
                if (mEventListener != null) {
                    mEventListener.onReady();
                }
            }

            @Override
            public void onNoOffers() {
                if (mEventListener != null) {
                    mEventListener.onNoOffers();
                }
            }

            @Override
            public void onLoadFailed(String msg) {
                // The failure message stays in the wrapper's log; the listener gets no text.
                if (mEventListener != null) {
                    mEventListener.onLoadFailed();
                }
            }

            @Override
            public void onClose() {
                // Goes through the overridden dismiss, so onClosed fires just as for the button.
                dismiss();
            }

            @Override
            public void onRewardedStarted() {
                if (mRewardedEventListener != null) {
                    mRewardedEventListener.onRewardedStarted();
                }
            }

            @Override
            public void onRewardReceived() {
                if (mRewardedEventListener != null) {
                    mRewardedEventListener.onRewardReceived();
                }
            }
        });

        RelativeLayout root = new RelativeLayout(activity);
        root.addView(mHtmlViewWrapper, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the page, so the button is drawn over it.
        root.addView(createCloseButton(activity));
        setContentView(root);
    }

    private View createCloseButton(Activity activity) {
        ImageView closeButton = new ImageView(activity);
        closeButton.setImageDrawable(new XViewDrawable(activity, Color.WHITE));
        closeButton.setContentDescription("close");
        int padding = Utils.dpTOpx(activity, CLOSE_BUTTON_PADDING_DP);
        closeButton.setPadding(padding, padding, padding, padding);

        int size = Utils.dpTOpx(activity, CLOSE_BUTTON_SIZE_DP);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = Utils.dpTOpx(activity, CLOSE_BUTTON_MARGIN_DP);
        // The margin holds the button away from the top and right edges.
        lp.setMargins(margin, margin, margin, margin);
        closeButton.setLayoutParams(lp);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return closeButton;
    }

    public void setOnInterstitialEventListener(IOnInterstitialEventListener listener) {
        mEventListener = listener;
    }

    public void setOnInterstitialRewardedEventListener(IOnInterstitialRewardedEventListener listener) {
        mRewardedEventListener = listener;
    }

    /**
     * A null url (no link in the stored style) is reported as a failed load by the wrapper.
     */
    public void loadAd(String url) {
        // This wrapper is not the kept default view, so each call fetches the page again. A later
        // success sets mIsLoaded again.
        mHtmlViewWrapper.loadHtml(url);
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * An ad is shown once: it stops counting as loaded as soon as it opens.
     */
    @Override
    public void show() {
        // A show before onReady does nothing and reports nothing.
        if (!mIsLoaded) {
            return;
        }
        openDialog();
        // Success is judged by isShowing after openDialog. If the dialog did not appear, the ad
        // stays loaded for a later show and onOpened is not sent.
        if (isShowing()) {
            mIsLoaded = false;
            if (mEventListener != null) {
                mEventListener.onOpened();
            }
        }
    }

    /**
     * The close button, the page's close() and the back key all end here.
     */
    @Override
    public void dismiss() {
        // Read before super.dismiss, because afterwards the dialog no longer shows. A dismiss on a
        // hidden dialog, such as a second call, sends no onClosed.
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && mEventListener != null) {
            mEventListener.onClosed();
        }
    }

    public interface IOnInterstitialEventListener {
        void onClosed();

        void onOpened();

        void onReady();

        void onLoadFailed();

        void onNoOffers();
    }

    /**
     * Fired when the page calls rewardedStarted or rewardReceived on its script object.
     */
    public interface IOnInterstitialRewardedEventListener {
        void onRewardReceived();

        void onRewardedStarted();
    }
}
