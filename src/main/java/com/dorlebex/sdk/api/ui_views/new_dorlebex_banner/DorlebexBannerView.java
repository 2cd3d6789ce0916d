/*
 * Hosts an HTML banner as a single HtmlViewWrapper child of this RelativeLayout and sizes and
 * positions it through that child's layout params. Construction needs an Activity context. init
 * creates the presenter before the wrapper because the wrapper registers the presenter's HTML
 * listener. The public load, show and hide methods hand the wrapper to DorlebexBannerPresenter.
 * nativeShow and hideInternal add this view to the Activity content and remove it from its parent,
 * unless setLayoutWithoutShowing was called, in which case the host app places the view itself.
 * Size comes from either a fixed 320 by 50 dp box or a screen-wide smart size, and the smart size
 * is recomputed on every layout change.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

public class DorlebexBannerView extends RelativeLayout {
	private static final String TAG = DorlebexBannerView.class.getSimpleName();

	private static final String ERROR_REQUESTED_LOAD_EMPTY_URL = "DorlebexBanner | Dorlebex banner requested to load empty url.";
	private static final String ACTIVITY_CONTEXT_REQUIRED = "DorlebexBanner | Dorlebex requires Activity context to show a banner.";
	private static final String VIEW_HIERARCHY_MODE_WITHOUT_FLAG = "Unable to add overlay banner. If you're trying to add this banner to your view hierarchy, please call setLayoutWithoutShowing() first.";

	/**
	 * Width-to-height ratio for heights derived from width; a 1080 px wide screen gives 1080 / 6.4
	 * = 168.75, truncated to 168 px.
	 */
	private static final float BANNER_RATIO = 6.4f;

	private static final int BANNER_BACKGROUND_COLOR = Color.TRANSPARENT;

	private HtmlViewWrapper mHtmlViewWrapper;

	private BANNER_POSITION mBannerPosition;

	private Activity mActivity;
	private boolean mSmartBanner;

	/**
	 * When true, nativeShow and hideInternal leave the parent alone and the host app owns adding
	 * and removing this view; init resets it to false.
	 */
	private boolean mLayoutWithoutShowing;

	private DorlebexBannerPresenter mDorlebexBannerPresenter;

	public DorlebexBannerView(Context context) {
		super(context);
		init(context);
	}

	public DorlebexBannerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DorlebexBannerView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@SuppressLint("NewApi")
	public DorlebexBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Without an Activity the method logs and returns before the presenter and wrapper are
	 * created, so the public methods require an Activity context.
	 */
	private void init(Context context) {
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		} else {
			SDKLogger.printErrorLog(ACTIVITY_CONTEXT_REQUIRED);
			return;
		}

		mLayoutWithoutShowing = false;

		// The presenter must exist before createBannerWebView, which reads its HTML listener;
		// presenter.init runs last, once both objects exist.
		createBannerPresenter();
		createBannerWebView();

		mDorlebexBannerPresenter.init();
	}

	/**
	 * load widget without showing
	 */
	synchronized public void load() {
		mDorlebexBannerPresenter.load(mHtmlViewWrapper);
	}

	/**
	 * show the already loaded widget
	 */
	synchronized public void show() {
		mDorlebexBannerPresenter.show(mHtmlViewWrapper);
	}

	synchronized public void hide() {
		// The view is detached from its parent before the presenter is told about the hide.
		hideInternal();
		mDorlebexBannerPresenter.developerCalledHide(mHtmlViewWrapper);
	}

	protected void hideInternal() {
		SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 0");
		if (!mLayoutWithoutShowing) {
			SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 1");
			ViewParent parent = getParent();
			if (parent != null) {
				SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 2");
				((ViewGroup) parent).removeView(this);
			}
		}
	}

	synchronized public void setDorlebexBannerListener(DorlebexBannerListener bannerListener){
		mDorlebexBannerPresenter.setBannerListener(bannerListener);
	}

	synchronized public void setBannerPosition(BANNER_POSITION bannerPosition) {
		mBannerPosition = bannerPosition;
		setHtmlViewWrapperLPs();
	}

	synchronized public void setSmartBanner(boolean smartBanner) {
		mSmartBanner = smartBanner;
	}

	/**
	 * Must be called before nativeShow, which reads this flag to decide whether to add the view to
	 * the Activity content; unlike the other setters it is not synchronized.
	 */
	public void setLayoutWithoutShowing() {
		mLayoutWithoutShowing = true;
	}

	protected void nativeShow() {
		SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 0");

		if (!mLayoutWithoutShowing) {
			SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 1");
			try {
				SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 2");
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
				// addContentView fills the Activity content with this view; if the view already
				// has a parent Android throws IllegalStateException, which is logged as a hint to
				// call setLayoutWithoutShowing.
				mActivity.addContentView(this, lp);
			} catch (IllegalStateException e) {
				SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 3");
				SDKLogger.printErrorLog(TAG, VIEW_HIERARCHY_MODE_WITHOUT_FLAG);
			}
		}

		// Runs in both modes, so the wrapper is attached to this view whether or not the view
		// itself was added to the Activity.
		layout();
	}

	private void layout() {
		// Clearing first makes layout repeatable: the wrapper's only parent is this view, and
		// adding it again without removing it would throw.
		removeAllViews();

		addView(mHtmlViewWrapper);

		mDorlebexBannerPresenter.notifyViewAdded();
	}

	private void setBannerBackground() {
		mHtmlViewWrapper.setBackgroundColor(BANNER_BACKGROUND_COLOR);
	}

	private void createBannerWebView() {
		mHtmlViewWrapper = new HtmlViewWrapper(mActivity, true);
		mHtmlViewWrapper.setInFocusActivityContext(mActivity);
		mHtmlViewWrapper.setAllowJSResize(false);
		setHtmlViewWrapperLPs();
		mHtmlViewWrapper.setHtmlWebViewListener(mDorlebexBannerPresenter.getHtmlWebViewInterface());
		setBannerBackground();

		// A smart banner's width follows the screen, so its size is recomputed on every layout
		// change. Fixed banners keep their params. Calling setSmartBanner on its own does not
		// resize the banner until the next layout change or setBannerPosition call.
		this.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (mSmartBanner) {
					setHtmlViewWrapperLPs();
				}
			}
		});
 	}

	/**
	 * Picks the smart or fixed size and reuses the wrapper's existing params when present.
	 * Previous vertical and left/right rules are cleared with 0 so that switching position leaves
	 * no stale alignment. CENTER_HORIZONTAL is always added, and a null position sets no vertical
	 * rule, which leaves the banner at the top.
	 */
	private void setHtmlViewWrapperLPs() {
		Point bannerSize = null;

		if (mSmartBanner) {
			bannerSize = getSmartBannerDimensions();
		} else {
			bannerSize = getRealBannerDimensions();
		}

		int contentWidth = bannerSize.x;
		int contentHeight = bannerSize.y;

		RelativeLayout.LayoutParams bannerLayoutParams;
		// When the wrapper has no params yet, a new object is built with the computed size;
		// otherwise the cast assumes the existing params are RelativeLayout.LayoutParams.
		if (mHtmlViewWrapper.getLayoutParams() != null) {
			bannerLayoutParams = (RelativeLayout.LayoutParams) mHtmlViewWrapper
					.getLayoutParams();

			bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			bannerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			bannerLayoutParams.width = contentWidth;
			bannerLayoutParams.height = contentHeight;
		} else {
			bannerLayoutParams = new RelativeLayout.LayoutParams(contentWidth,
					contentHeight);
		}

		bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// set banner position
		if (mBannerPosition != null) {
			switch (mBannerPosition) {
			case TOP:
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case BOTTOM:
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case CENTER:
				bannerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case TOP_CENTER:
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case BOTTOM_CENTER:
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case TOP_LEFT:
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case TOP_RIGHT:
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case BOTTOM_LEFT:
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case BOTTOM_RIGHT:
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			}
		}

		mHtmlViewWrapper.setLayoutParams(bannerLayoutParams);
	}

	private Point getBannerDimensions() {
		Point screenSize = Utils.getScreenSizeTemp(mActivity, true);
		int minSize = Math.min(screenSize.x, screenSize.y);

		return new Point(minSize, (int) (minSize / BANNER_RATIO));
	}

	private Point getRealBannerDimensions() {
		// Fixed 320 by 50 dp box, converted to pixels through ScreenUtils.
		int bannerWidth = (int) ScreenUtils.convertDpToPixel(320);
		int bannerHeight = (int) ScreenUtils.convertDpToPixel(50);

		return new Point(bannerWidth, bannerHeight);
	}

    /**
     * Width is the screen width. Height starts from a densityDpi bucket (32 up to 400, 50 up to
     * 720, 90 above), is raised to a minimum set by tablet size and orientation, and is then
     * converted from dp to pixels. For example, a phone in landscape at 320 dpi gets 32 and
     * max(32, 32) keeps 32, while an 8-inch tablet in landscape at 320 dpi gets 32 raised to 50.
     */
    private Point getSmartBannerDimensions() {
        int bannerWidth = Utils.getScreenSizeTemp(mActivity, true).x;
        int bannerHeight = (int) (bannerWidth / BANNER_RATIO);

        int densityDpi = (int) ScreenUtils.getDensityDpi(getContext());

        if (densityDpi <= 400) {
            bannerHeight = 32;
        }

        if (densityDpi > 400 && densityDpi <= 720) {
            bannerHeight = 50;
        }

        if (densityDpi > 720) {
            bannerHeight = 90;
        }

        double tabletSize = ScreenUtils.getDeviceScreenSizeInInches(getContext());
        // The cast relies on the Activity context that init already required.
        int orientation = ScreenUtils.getScreenOrientation((Activity) getContext());
        boolean isTablet = ScreenUtils.getIsTablet(getContext());

        // Tablets under 7 inches, and orientations other than portrait or landscape, get no
        // minimum and keep the density bucket height.
        if (isTablet) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (tabletSize < 7.0) {
                    // small tablets keep the density based height
                } else if (tabletSize >= 7.0 && tabletSize < 10.0) {
                    bannerHeight = Math.max(90, bannerHeight);
                } else if (tabletSize >= 10.0) {
                    bannerHeight = Math.max(90, bannerHeight);
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (tabletSize < 7.0) {
                    // small tablets keep the density based height
                } else if (tabletSize >= 7.0 && tabletSize < 10.0) {
                    bannerHeight = Math.max(50, bannerHeight);
                } else if (tabletSize >= 10.0) {
                    bannerHeight = Math.max(90, bannerHeight);
                }
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                bannerHeight = Math.max(50, bannerHeight);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bannerHeight = Math.max(32, bannerHeight);
            }
        }

        bannerHeight = (int) ScreenUtils.convertDpToPixel(bannerHeight);

        return new Point(bannerWidth, bannerHeight);
    }

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-adds the wrapper after a configuration change; this also calls notifyViewAdded on the
		// presenter again.
		layout();
	}

	private void createBannerPresenter(){
		mDorlebexBannerPresenter = new DorlebexBannerPresenter(this);
	}

	public Activity getActivity(){
		return mActivity;
	}

	/**
	 * Null or empty addresses are logged and ignored; otherwise the banner widget type is set on
	 * the wrapper before loadHtml is called.
	 */
	public void startBannerWebLogic(final String bannerWebAddress){
		if(TextUtils.isEmpty(bannerWebAddress)){
			SDKLogger.printErrorLog(ERROR_REQUESTED_LOAD_EMPTY_URL);
			return;
		}

		mHtmlViewWrapper.setWidgetType(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
		mHtmlViewWrapper.loadHtml(bannerWebAddress);
	}

	public void invokeUrlInWebView(String webViewAction, HtmlViewWrapper.BannerInvokeUrlInterface bannerInvokeUrlInterface) {
		mHtmlViewWrapper.invokeUrl(webViewAction, bannerInvokeUrlInterface);
	}

}
