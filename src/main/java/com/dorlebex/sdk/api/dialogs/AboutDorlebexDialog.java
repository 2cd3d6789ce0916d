/*
 * Shows a dialog with a policy page in a web view inside a white, rounded card on a dimmed,
 * translucent window, with a close button in the card's top right corner. onCreate builds the
 * views in a fixed order: the root, then the card and the container inside it, then the web view
 * and the close button, which both go into that container, and last the card's size. show and
 * dismiss animate the card out of and back into mPopLocation when one was given. A change of
 * orientation recomputes the card's size, and links the page follows open in other apps through
 * intents.
 */
package com.dorlebex.sdk.api.dialogs;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.web_player.DorlebexWebView;
import com.dorlebex.sdk.api.ui_views.AboutDorlebexWebViewContainer;
import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;

public class AboutDorlebexDialog extends BaseDialog {

    private final String TAG = AboutDorlebexDialog.class.getSimpleName();
    private AboutDorlebexWebViewContainer mContainer;
    /**
     * Screen point the card pops in from and out to, passed unchanged to GenAnimator; when null,
     * the card appears without animation and dismiss closes at once.
     */
    private int[] mPopLocation;
    private RelativeLayout mRootView;
    private DorlebexCardView mDorlebexCardView;

    /**
     * A dimAmount of 0.7 with FLAG_DIM_BEHIND darkens the content behind the dialog. Back presses
     * and touches outside the card both cancel it.
     */
    public AboutDorlebexDialog(final Context context, final int[] popLocation) {
        super(context, android.R.style.Theme_Translucent);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Must run before setContentView, which happens later in onCreate, or the title feature
        // can no longer be changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (lp != null) {
                lp.dimAmount = 0.7f;
                getWindow().setAttributes(lp);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        mPopLocation = popLocation;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();

        // mRootView is only created inside initDialog, so that call has to come first or
        // setContentView would receive null.
        setContentView(mRootView);
    }

    private void initDialog() {
        initRootView();
        initBackgroundDorlebexCardView();
        initWebView();
        initCloseButton();
        prepareSize();
    }

    private void initCloseButton() {
        final Point screenSize = SdkDeviceUtils.getScreenSize(getContext());

        // The button is a square whose side is 5.8% of the shorter screen side: on a 1080 x 1920
        // screen, 1080 * 0.058 = 62.64, which truncates to 62 px.
        int height = (int) (Math.min(screenSize.x, screenSize.y) * 0.058);

        final XViewDrawable xViewDrawable =
                new XViewDrawable(getContext(), Color.parseColor("#04a0e1"));

        final ImageView closeImageView = new ImageView(getContext());
        closeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        closeImageView.setImageDrawable(xViewDrawable);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed only when the click animation ends, so the animation
                // plays out in full before dismiss starts the pop-out.
                GenAnimator.clickItemAnimation(view, 100, new GenAnimator.ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        AboutDorlebexDialog.this.dismiss();
                    }
                });
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(height, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, Utils.dpTOpx(getContext(), 5), Utils.dpTOpx(getContext(), 5), 0);

        mContainer.addView(closeImageView, layoutParams);

        // Add extra space above the button for clicking for better UX
        RelativeLayout spaceClickView = new RelativeLayout(getContext());
        // The 55 dp transparent square forwards its clicks to performClick on the close button, so
        // both views run the same animated dismiss.
        spaceClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeImageView.performClick();
            }
        });
        spaceClickView.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams spaceClickLayoutParams = new FrameLayout.LayoutParams(
                Utils.dpTOpx(getContext(), 55),
                Utils.dpTOpx(getContext(), 55));

        // Gravity RIGHT with the default top alignment pins the square to the card's top right
        // corner, around the smaller close button. It is added to the card after mContainer.
        spaceClickLayoutParams.gravity = Gravity.RIGHT;

        mDorlebexCardView.addView(spaceClickView, spaceClickLayoutParams);
    }

    private void initRootView() {
        mRootView = new RelativeLayout(getContext());
    }

    private void initBackgroundDorlebexCardView() {
        mDorlebexCardView = new DorlebexCardView(getContext());
        mDorlebexCardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        mDorlebexCardView.setRadius(Utils.dpTOpx(getContext(), 4));

        // The same 10 dp value is used for the card's inner padding and its outer margins inside
        // the root.
        int paddingPx = Utils.dpTOpx(getContext(), 10);
        mDorlebexCardView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(paddingPx, paddingPx, paddingPx, paddingPx);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mRootView.addView(mDorlebexCardView, layoutParams);

        mContainer = new AboutDorlebexWebViewContainer(getContext());
        mDorlebexCardView.addView(mContainer, new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The card's existing layout params are changed in place. Because min and max are taken over
     * both getScreenSize calls, the result does not depend on which boolean returns which side.
     * Portrait on 1080 x 1920 gives 0.8 * 1080 = 864 wide and 0.5 * 1920 = 960 high. Landscape on
     * a phone gives 0.8 * 1920 = 1536 wide with wrapped height, and on a tablet a square 0.7 of
     * the longer side.
     */
    private void prepareSize() {

        // change the size of the mDorlebexCardView
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDorlebexCardView.getLayoutParams();
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            layoutParams.width = (int) (Math.min(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false)) * 0.8f);
            layoutParams.height = (int) (Math.max(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false)) * 0.5f);

        } else {

            if (!ScreenUtils.getIsTablet(getContext())) {
                layoutParams.width = (int) (Math.max(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false)) * 0.8f);
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.width = (int) (Math.max(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false)) * 0.7f);
                layoutParams.height = layoutParams.width;
            }

        }
    }

    private void initWebView() {

        // A wide viewport with overview mode makes the page lay out at full width and then scale
        // to fit the view; zoom is turned off.
        DorlebexWebView webView = new DorlebexWebView(getContext());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // plain http requests are blocked
                if (url.startsWith("http://")) {
                    return new WebResourceResponse(null, null, null);
                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // plain http links are blocked
                if( url.startsWith("http://")){
                    return true;
                }

                // Every URL reaching this point returns true, so the web view itself never
                // navigates away from the page. mailto links start a send intent, and all others
                // start a view intent. FLAG_ACTIVITY_NEW_TASK lets startActivity work when the
                // context is not an Activity.
                try {
                    if (url.startsWith("mailto:")) {
                        final Intent intent = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } else {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // no app on the device handles the link, e.g. no mail client
                    SDKLogger.printErrorLog(TAG, "No activity for link: " + url);
                }
                return true;
            }
        });

        // Returning false leaves every touch to the web view's own handling, such as scrolling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent motionEvent) {
                return false;
            }
        });

        webView.setLongClickable(true);
        // Returning true consumes each long press, so the web view's own long-press action, such
        // as starting text selection, does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                return true;
            }
        });

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(true);

        webView.loadUrl("https://privacy.example/v3policy/");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The web view fills the container's width, and its height follows the page content.
        mContainer.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        super.openDialog();

        // The card stays hidden until its first layout is done, so the pop-in animation starts
        // from the card's measured size rather than from an empty frame.
        mDorlebexCardView.setVisibility(View.INVISIBLE);

        Utils.setOnGlobalLayoutFinishListener(mDorlebexCardView, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                if (mPopLocation != null) {
                    GenAnimator.playPopInFromRightTop(mDorlebexCardView, mPopLocation, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mDorlebexCardView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    mDorlebexCardView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void dismiss() {
        if (mPopLocation != null) {
            // The real dismiss, through the superclass, is deferred until the pop-out animation
            // ends. The close button and the extra click area both reach this method.
            GenAnimator.playPopOutToRightTop(mDorlebexCardView, mPopLocation, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    AboutDorlebexDialog.super.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            super.dismiss();
        }
    }

    @Override
    protected void onDialogOrientationChange(final boolean isPortrait) {
        super.onDialogOrientationChange(isPortrait);
        // Recomputes the card's size from the configuration's new orientation, switching between
        // the portrait and landscape formulas in prepareSize.
        prepareSize();
    }

}
