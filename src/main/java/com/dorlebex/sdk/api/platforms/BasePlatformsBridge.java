/*
 * Connects an ad and content SDK to a host platform layer. Subclasses receive integer-coded
 * requests for a panel, interstitial and rewarded ads, and banners. This class converts those
 * codes to SDK enums, applies the work on the activity's UI thread, and reports SDK events back
 * through the abstract onClbk methods. A full-screen FrameLayout is added over the activity
 * content on first use and hosts the panel and the container-mode banner, while a second banner
 * path puts the same banner view inside a popup window. Each ad object, view and popup is created
 * once and reused, so later calls reload or reconfigure them.
 */
package com.dorlebex.sdk.api.platforms;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

/**
 * Abstract base for platform bridges. Subclasses supply SDK start-up through initialize and
 * isInitialised and implement every onClbk hook. This class calls those hooks from the SDK
 * listeners it installs.
 */
public abstract class BasePlatformsBridge {
    private static final String TAG = "BasePlatformsBridge";
    /**
     * Logged by the constructor when it is given a non-Activity context. It is protected so
     * subclasses can report the same condition.
     */
    protected static final String DORLEBEX_ERROR_ACTIVITY_REQUIRED = "Dorlebex requires an Activity context in order to function properly.";
    //-----------------------------------------------------------
    //
    // Consts
    //
    //-----------------------------------------------------------
    // Panel
    public static final int PANEL_TYPE_BOTTOM = 0;
    /**
     * These codes, together with PANEL_TYPE_BOTTOM = 0 above, are the panelType argument of
     * addPanelToView, where a switch maps them to PANEL_TYPE. Any other integer keeps the BOTTOM
     * default.
     */
    public static final int PANEL_TYPE_TOP = 1;
    public static final int PANEL_TYPE_LEFT = 2;
    public static final int PANEL_TYPE_RIGHT = 3;

    // Handle Position
    public static final int HANDLE_POSITION_START = 0;
    /**
     * Handle codes for addPanelToView, with HANDLE_POSITION_START = 0 above. An integer outside
     * 0..3 keeps the START default.
     */
    public static final int HANDLE_POSITION_CENTER = 1;
    public static final int HANDLE_POSITION_END = 2;
    public static final int HANDLE_POSITION_NONE = 3;

    /**
     * Codes read by getGravityForPosition for the popup banner path. TOP and BOTTOM share the
     * values 0 and 1 with the TOP_CENTER and BOTTOM_CENTER codes below, so both banner paths
     * accept the same integers from callers.
     */
    private static final int BANNER_POSITION_TOP = 0;
    private static final int BANNER_POSITION_BOTTOM = 1;
    private static final int BANNER_POSITION_TOP_LEFT = 2;
    private static final int BANNER_POSITION_TOP_RIGHT = 3;
    private static final int BANNER_POSITION_BOTTOM_LEFT = 4;
    private static final int BANNER_POSITION_BOTTOM_RIGHT = 5;

    /**
     * bannerPositionConverter matches these two names instead of TOP and BOTTOM. For example, 0
     * becomes BANNER_POSITION.TOP_CENTER in the container path and Gravity.TOP in the popup path.
     */
    private static final int BANNER_POSITION_TOP_CENTER = 0;
    private static final int BANNER_POSITION_BOTTOM_CENTER = 1;

    /**
     * A 3x3 grid numbered row by row as row*3 + column. For example, MID_END = 1*3 + 2 = 5 and
     * BOTTOM_START = 2*3 + 0 = 6.
     */
    public static final int FLEXI_VIEW_POSITION_TOP_START = 0;
    public static final int FLEXI_VIEW_POSITION_TOP_CENTER = 1;
    public static final int FLEXI_VIEW_POSITION_TOP_END = 2;
    public static final int FLEXI_VIEW_POSITION_MID_START = 3;
    public static final int FLEXI_VIEW_POSITION_MID_CENTER = 4;
    public static final int FLEXI_VIEW_POSITION_MID_END = 5;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_START = 6;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_CENTER = 7;
    public static final int FLEXI_VIEW_POSITION_BOTTOM_END = 8;

    /**
     * Set only when the constructor receives an Activity. Every view change in this class is
     * posted through its runOnUiThread.
     */
    protected Activity mActivity;
    /**
     * Full-screen overlay that holds the panel and the container-mode banner. It is attached to
     * the activity at most once, by addContainerIfNeeded.
     */
    private FrameLayout mContainer;
    /**
     * Read and written only inside runnables run on the UI thread, so the check-then-add in
     * addContainerIfNeeded is never interleaved with another post.
     */
    private boolean isContainerAdded = false;
    /**
     * Created on first use by createInterstitialAd and then reused. Each later load installs a
     * fresh listener and loads again.
     */
    private DorlebexInterstitial mInterstitialAd;
    /**
     * Rewarded counterpart of mInterstitialAd, created by createRewardedAd and reused in the same
     * way.
     */
    private DorlebexInterstitial mRewardedAd;
    /**
     * The single panel. Once it is set, addPanelToView returns without changing it.
     */
    private PanelView mPanelView;
    /**
     * Popup host used only by loadBannerAd_2 and the _1 show/hide methods. Its gravity is fixed
     * when it is created.
     */
    private DorlebexPopupWindow mDorlebexBannerPopupWindow;
    /**
     * Last type chosen by defineAdType, read straight afterward by loadInterstitialMixedType.
     */
    private DorlebexInterstitial.AD_TYPE mInterstitialAdType;
    /**
     * One banner view shared by loadBannerAd and loadBannerAd_2.
     */
    private DorlebexBannerView mDorlebexBannerView;

    //-----------------------------------------------------------
    //
    // Initialization
    //
    //-----------------------------------------------------------
    public BasePlatformsBridge(Context context) {
        // An Activity is required because views are added to its content and work is posted to its
        // UI thread.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            SDKLogger.printErrorLog(DORLEBEX_ERROR_ACTIVITY_REQUIRED);
            // Returning here leaves mActivity and mContainer null and registers no SDK listener.
            return;
        }

        // Built now but attached to the activity only when a panel or container-mode banner is
        // first loaded.
        mContainer = new FrameLayout(mActivity);

        // Routes the SDK's init result to the abstract onSDKInitSuccess and onSDKInitError hooks.
        // It is registered through a static setter on the SDK class rather than on this instance.
        DorlebexSDK.setSDKListener(new SDKEventListener() {
            @Override
            public void onInitSuccess() {
                BasePlatformsBridge.this.onSDKInitSuccess();
            }

            @Override
            public void onInitError(String error) {
                BasePlatformsBridge.this.onSDKInitError(error);
            }
        });
    }

    /**
     * Subclasses start the SDK here. The outcome comes back through the listener set in the
     * constructor.
     */
    protected abstract void initialize(Activity activity, String appId, String apiKey);

    /**
     * Lets subclasses report whether initialize has completed. The base class never calls it
     * itself.
     */
    protected abstract boolean isInitialised();

    //
    // SDK init callback
    //

    protected abstract void onSDKInitSuccess();

    protected abstract void onSDKInitError(String error);

    /**
     * Compares by identity against direct children only, and returns false when the container is
     * missing or empty. It guards addView, since FrameLayout.addView throws IllegalStateException
     * for a view that already has a parent.
     */
    private boolean isChildViewExistsInContainer(View child) {
        if (mContainer == null || mContainer.getChildCount() <= 0) {
            return false;
        }

        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View childView = mContainer.getChildAt(i);
            if (childView == child) {
                return true;
            }
        }

        return false;
    }

    /**
     * runOnUiThread runs at once when called on the UI thread and posts otherwise. In both cases
     * this runnable runs before the one the caller posts next, so the container is attached before
     * children go into it.
     */
    private void addContainerIfNeeded() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isContainerAdded) {
                    // MATCH_PARENT spans the whole content area. bringToFront keeps the overlay
                    // above the activity's own layout.
                    mActivity.addContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    isContainerAdded = true;
                    mContainer.bringToFront();
                }
            }
        });
    }

    // Panel View ---------------------

    public void addPanelToView(int panelType, int handlePosition) {
        // Shorthand with autoShow true and no position, via the next overload.
        addPanelToView(panelType, handlePosition, true);
    }

    public void addPanelToView(int panelType, int handlePosition, boolean autoShow) {
        // Passes -1 for both coordinates.
        addPanelToView(panelType, handlePosition, autoShow, -1, -1);
    }

    /**
     * Auto-shows the panel and forwards the given coordinates to the full overload.
     */
    public void addPanelToView(int panelType, int handlePosition, float xPos, float yPos) {
        addPanelToView(panelType, handlePosition, true, xPos, yPos);
    }

    /**
     * Only the first call builds the panel. Later calls change neither its type, handle nor
     * visibility, so use changePanelVisibility to show or hide it afterward.
     */
    public void addPanelToView(final int panel_type, final int handle_position, final boolean autoShow, final float xPos, final float yPos) {
        addContainerIfNeeded();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPanelView == null) {
                    // Panel configuration defaults
                    PANEL_TYPE panelType = PANEL_TYPE.BOTTOM;
                    HANDLE_POSITION handlePosition = HANDLE_POSITION.START;

                    // Maps the integer code to PANEL_TYPE. For example, 2 gives LEFT, while 7
                    // matches no case and stays BOTTOM.
                    switch (panel_type) {
                        case PANEL_TYPE_BOTTOM:
                            panelType = PANEL_TYPE.BOTTOM;
                            break;

                        case PANEL_TYPE_TOP:
                            panelType = PANEL_TYPE.TOP;
                            break;

                        case PANEL_TYPE_LEFT:
                            panelType = PANEL_TYPE.LEFT;
                            break;

                        case PANEL_TYPE_RIGHT:
                            panelType = PANEL_TYPE.RIGHT;
                            break;
                    }

                    // Same mapping for the handle. For example, 3 gives NONE and -1 stays START.
                    switch (handle_position) {
                        case HANDLE_POSITION_START:
                            handlePosition = HANDLE_POSITION.START;
                            break;
                        case HANDLE_POSITION_CENTER:
                            handlePosition = HANDLE_POSITION.CENTER;
                            break;
                        case HANDLE_POSITION_END:
                            handlePosition = HANDLE_POSITION.END;
                            break;
                        case HANDLE_POSITION_NONE:
                            handlePosition = HANDLE_POSITION.NONE;
                            break;
                    }

                    mPanelView = new PanelView(mActivity);
                    mPanelView.setPanelConfiguration(panelType, handlePosition);
                    // Forwards the panel's collapse, expand and ready events to the subclass
                    // hooks.
                    mPanelView.setOnPanelViewEventListener(new IOnPanelViewEventListener() {
                        @Override
                        public void onPanelViewCollapsed() {
                            BasePlatformsBridge.this.onClbkPanelViewCollapsed();
                        }

                        @Override
                        public void onPanelViewExpanded() {
                            BasePlatformsBridge.this.onClbkPanelViewExpanded();
                        }

                        @Override
                        public void onPanelReady() {
                            BasePlatformsBridge.this.onClbkPanelViewReady();
                        }
                    });

                    mPanelView.setDorlebexPlayerListener(new DorlebexPlayerListener() {
                        @Override
                        public void onPlayerOpen() {
                            // The super call keeps the base listener's own handling before the
                            // event is forwarded to the subclass.
                            super.onPlayerOpen();
                            onClbkPlayerOpened();
                        }

                        @Override
                        public void onPlayerClose() {
                            super.onPlayerClose();
                            onClbkPlayerClosed();
                        }
                    });

                    // On this first-creation path the new panel has no parent yet. The check still
                    // keeps it from being added twice.
                    if (!isChildViewExistsInContainer(mPanelView)) {
                        // WRAP_CONTENT lets the panel size itself inside the full-screen
                        // container.
                        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mContainer.addView(mPanelView, frameLayoutParams);
                        mPanelView.bringToFront();
                    }

                    // INVISIBLE rather than GONE keeps the panel in layout while it is hidden.
                    // changePanelVisibility(true) reveals it later.
                    if (!autoShow) {
                        mPanelView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Does nothing until addPanelToView has built the panel. Raising both the container and the
     * panel puts them back above content added to the activity since.
     */
    public void changePanelVisibility(final boolean show) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPanelView != null) {
                    if (show) {
                        mPanelView.setVisibility(View.VISIBLE);
                    } else {
                        mPanelView.setVisibility(View.INVISIBLE);
                    }
                    mContainer.bringToFront();
                    mPanelView.bringToFront();
                }
            }
        });
    }

    /**
     * The expanded check skips the call when the panel is already open. collapsePanelView mirrors
     * this for the closed state.
     */
    public void expandPanelView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPanelView != null && !mPanelView.getIsPanelViewExpanded()) {
                    mPanelView.expandPanelView();
                }
            }
        });
    }

    public void collapsePanelView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPanelView != null && mPanelView.getIsPanelViewExpanded()) {
                    mPanelView.collapsePanelView();
                }
            }
        });
    }

    /**
     * Reads the state on the calling thread, unlike the methods above, which post to the UI
     * thread. Returns false before a panel exists.
     */
    public boolean getIsPanelExpanded() {
        if (mPanelView != null) {
            return mPanelView.getIsPanelViewExpanded();
        }
        return false;
    }

    // Interstitial ---------------------

    public void loadInterstitialAd(boolean autoShowOnLoad) {
        // The ad object is created only once. Each call installs a new listener, so the latest
        // autoShowOnLoad applies, and then starts a new load.
        createInterstitialAd(mActivity);
        loadInterstitialInternal(autoShowOnLoad);
    }

    /**
     * Same flow as loadInterstitialAd, using the rewarded ad object.
     */
    public void loadRewardedAd(boolean autoShowOnLoad) {
        createRewardedAd(mActivity);
        loadRewardedInternal(autoShowOnLoad);
    }

    /**
     * Turns the integer into an AD_TYPE, then takes the interstitial or rewarded path. Any other
     * AD_TYPE value loads nothing.
     */
    private void loadInterstitialMixedType(boolean autoShowOnLoad, int interstitialAdType) {
        defineAdType(interstitialAdType);
        switch (mInterstitialAdType) {
            case INTERSTITIAL:
                createInterstitialAd(mActivity);
                loadInterstitialInternal(autoShowOnLoad);
                break;
            case REWARDED_VIDEO:
                createRewardedAd(mActivity);
                loadRewardedInternal(autoShowOnLoad);
                break;
            default:
        }
    }

    /**
     * The listener is replaced on the UI thread right before loadAd, so events from this load
     * report to this call's callbacks and autoShowOnLoad.
     */
    private void loadInterstitialInternal(final boolean autoShowOnLoad) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
                    @Override
                    public void onClosed() {
                        onClbkInterstitialClosed();
                    }

                    @Override
                    public void onOpened() {
                        onClbkInterstitialOpened();
                    }

                    @Override
                    public void onReady() {
                        // The ready hook fires before any auto-show, so subclasses see ready and
                        // then opened.
                        onClbkInterstitialReady();
                        if (autoShowOnLoad) {
                            // Auto-show goes through the public showInterstitial, with its null
                            // check and UI-thread posting.
                            showInterstitial();
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        onClbkInterstitialLoadFailed();
                    }

                    @Override
                    public void onNoOffers() {
                        onClbkInterstitialNoOffers();
                    }
                });
                mInterstitialAd.loadAd();
            }
        });
    }

    private void loadRewardedInternal(final boolean autoShowOnLoad) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lifecycle events mirror the interstitial listener but go to the rewarded hooks.
                mRewardedAd.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
                    @Override
                    public void onClosed() {
                        onClbkRewardedClosed();
                    }

                    @Override
                    public void onOpened() {
                        onClbkRewardedOpened();
                    }

                    @Override
                    public void onReady() {
                        onClbkRewardedReady();
                        if (autoShowOnLoad) {
                            showRewarded();
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        onClbkRewardedLoadFailed();
                    }

                    @Override
                    public void onNoOffers() {
                        onClbkRewardedNoOffers();
                    }
                });

                // Rewarded ads also report reward delivery and video start, each through its own
                // hook.
                mRewardedAd.setOnInterstitialRewardedEventListener(new BaseInterstitial.IOnInterstitialRewardedEventListener() {
                    @Override
                    public void onRewardReceived() {
                        onClbkRewarded();
                    }

                    @Override
                    public void onRewardedStarted() {
                        onClbkRewardedVideoStarted();
                    }
                });

                mRewardedAd.loadAd();
            }
        });
    }

    /**
     * Returns false until a load call has created the ad object. After that, the ad's own isLoaded
     * decides.
     */
    public boolean getIsInterstitialLoaded() {
        return getInterstitialLoadedMixed(mInterstitialAd);
    }

    public boolean getIsRewardedLoaded() {
        return getInterstitialLoadedMixed(mRewardedAd);
    }

    /**
     * Shared null-safe check for both ad slots.
     */
    private boolean getInterstitialLoadedMixed(DorlebexInterstitial dorlebexInterstitialAd) {
        if (dorlebexInterstitialAd == null) {
            return false;
        } else {
            return dorlebexInterstitialAd.isLoaded();
        }
    }

    /**
     * showRewarded follows the same path with the rewarded slot.
     */
    public void showInterstitial() {
        showInterstitialMixed(mInterstitialAd);
    }

    public void showRewarded() {
        showInterstitialMixed(mRewardedAd);
    }

    /**
     * The ad reference is captured when the call is made. A null slot, meaning no load has been
     * requested yet, is ignored on the UI thread.
     */
    private void showInterstitialMixed(final DorlebexInterstitial dorlebexInterstitialAd) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dorlebexInterstitialAd != null) {
                    dorlebexInterstitialAd.show();
                }
            }
        });
    }

    /**
     * Keeps the first instance. Later calls with another activity do not replace it.
     */
    private void createInterstitialAd(Activity activity) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        }
    }

    private void createRewardedAd(Activity activity) {
        if (mRewardedAd == null) {
            mRewardedAd = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
        }
    }

    /**
     * Indexes AD_TYPE.values() by ordinal, so the result depends on the enum's declaration order.
     * A code at or above values().length keeps INTERSTITIAL. A negative code throws
     * ArrayIndexOutOfBoundsException, which the catch swallows, also leaving INTERSTITIAL.
     */
    private void defineAdType(int interstitialAdType) {
        mInterstitialAdType = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;

        try {
            if (DorlebexInterstitial.AD_TYPE.values().length > interstitialAdType) {
                mInterstitialAdType = DorlebexInterstitial.AD_TYPE.values()[interstitialAdType];
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    // Banner ---------------------

    public void setBannerPosition(final int bannerPosition) {
        // Moves only the banner view, through bannerPositionConverter. Does nothing before a
        // banner exists and never changes the popup's gravity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDorlebexBannerView != null) {
                    mDorlebexBannerView.setBannerPosition(bannerPositionConverter(bannerPosition));
                }
            }
        });
    }

    /**
     * Creation, listener setup and adding to the container happen only on the first call. Every
     * call repositions and reloads.
     */
    public void loadBannerAd(final boolean autoShowOnLoad, final int bannerPosition) {
        addContainerIfNeeded();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDorlebexBannerView == null) {
                    mDorlebexBannerView = DorlebexSDK.getDorlebexBanner(mActivity);
                    // The listener is attached only when the banner is first created, so the
                    // autoShowOnLoad value is captured from that first call. Later calls
                    // reposition and reload the banner but keep the first call's auto-show choice.
                    // loadBannerAd_2 shares mDorlebexBannerView, so whichever loader runs first
                    // installs the listener.
                    mDorlebexBannerView.setDorlebexBannerListener(new DorlebexBannerListener() {
                        @Override
                        public void onBannerViewAdded() {
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerViewAdded()");
                        }

                        @Override
                        public void onBannerReady() {
                            onClbkBannerReady();
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerReady()");
                            if (autoShowOnLoad) {
                                showBannerAd();
                            }
                        }

                        @Override
                        public void onBannerError(String msg) {
                            onClbkBannerError(msg);
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerError: " + msg);

                        }

                        @Override
                        public void onBannerClose() {
                            onClbkBannerClose();
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerClose()");
                        }

                        @Override
                        public void onBannerNoOffers() {
                            onClbkBannerNoOffers();
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerError: NoOffers");
                        }
                    });

                    // MATCH_PARENT width with WRAP_CONTENT height makes the banner span the
                    // container's width.
                    if (!isChildViewExistsInContainer(mDorlebexBannerView)) {
                        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mContainer.addView(mDorlebexBannerView, frameLayoutParams);
                        mDorlebexBannerView.bringToFront();
                    }
                }

                // Runs on every call, the first one included, so each load uses that call's
                // position.
                mDorlebexBannerView.setBannerPosition(bannerPositionConverter(bannerPosition));
                mDorlebexBannerView.load();
            }
        });
    }

    /**
     * bringToFront lifts the banner above the panel, which shares the same container.
     */
    public void showBannerAd() {
        SDKLogger.printDebugLog(TAG, "BasePlatformBridge | showBannerAd()");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDorlebexBannerView != null) {
                    // Raised inside the container before show, so a panel added later does not
                    // cover the banner.
                    mDorlebexBannerView.bringToFront();
                    SDKLogger.printDebugLog(TAG, "BasePlatformBridge | showBannerAd() | showing..");
                    mDorlebexBannerView.show();
                }
            }
        });
    }

    /**
     * Leaves the view in the container. showBannerAd can bring it back without reloading.
     */
    public void hideBannerAd() {
        SDKLogger.printDebugLog(TAG, "BasePlatformBridge | hideBannerAd()");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDorlebexBannerView != null) {
                    SDKLogger.printDebugLog(TAG, "BasePlatformBridge | hideBannerAd() | hiding..");
                    mDorlebexBannerView.hide();
                }
            }
        });
    }

    /**
     * Popup path that does not use the container. Gravity comes from bannerPosition only when the
     * popup is first created, so later calls keep the first placement.
     */
    public void loadBannerAd_2(final boolean autoShowOnLoad, final int bannerPosition) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDorlebexBannerPopupWindow == null) {
                    mDorlebexBannerPopupWindow = new DorlebexPopupWindow(mActivity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Uses the TOP/BOTTOM code table through getGravityForPosition, not
                    // bannerPositionConverter.
                    mDorlebexBannerPopupWindow.setGravity(getGravityForPosition(bannerPosition));
                    mDorlebexBannerPopupWindow.setDraggable(false);
                }
                // If loadBannerAd already created the view, it keeps that method's listener, so
                // this call's autoShowOnLoad has no effect.
                if (mDorlebexBannerView == null) {
                    mDorlebexBannerView = DorlebexSDK.getDorlebexBanner(mActivity);
                    mDorlebexBannerView.setDorlebexBannerListener(new DorlebexBannerListener() {
                        @Override
                        public void onBannerViewAdded() {
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerViewAdded()");
                        }

                        @Override
                        public void onBannerReady() {
                            onClbkBannerReady();
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerReady()");
                            if (autoShowOnLoad) {
                                // Both the banner view and its popup must be shown for the banner
                                // to appear.
                                mDorlebexBannerView.show();
                                mDorlebexBannerPopupWindow.show();
                            }
                        }

                        @Override
                        public void onBannerError(String msg) {
                            onClbkBannerError(msg);
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerError: " + msg);

                        }

                        @Override
                        public void onBannerClose() {
                            onClbkBannerClose();
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerClose()");
                        }

                        @Override
                        public void onBannerNoOffers() {
                            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | onBannerError: NoOffers");
                            onClbkBannerNoOffers();
                        }
                    });
                }

                // Runs on every call, before load, so the banner is in the popup when loading
                // starts.
                mDorlebexBannerPopupWindow.addView(mDorlebexBannerView);
                mDorlebexBannerView.load();
            }
        });
    }

    /**
     * Runs on the calling thread, unlike the container methods. Acts only when both the banner and
     * the popup exist.
     */
    public void hideBannerAd_1() {
        SDKLogger.printDebugLog(TAG, "BasePlatformBridge | hideBannerAd()");
        if (mDorlebexBannerView != null && mDorlebexBannerPopupWindow != null) {
            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | hideBannerAd() | hiding..");
            mDorlebexBannerPopupWindow.hide();
            mDorlebexBannerView.hide();
        }
    }

    /**
     * Same conditions as hideBannerAd_1, with the popup shown after the view.
     */
    public void showBannerAd_1() {
        SDKLogger.printDebugLog(TAG, "BasePlatformBridge | showBannerAd()");
        if (mDorlebexBannerView != null && mDorlebexBannerPopupWindow != null) {
            SDKLogger.printDebugLog(TAG, "BasePlatformBridge | showBannerAd() | showing..");
            mDorlebexBannerView.show();
            mDorlebexBannerPopupWindow.show();
        }
    }

    /**
     * Maps codes for the container banner. For example, 4 gives BOTTOM_LEFT, while 9 matches no
     * case and falls back to BOTTOM_CENTER.
     */
    private BANNER_POSITION bannerPositionConverter(int bannerPosition) {
        switch (bannerPosition) {
            case BANNER_POSITION_BOTTOM_CENTER:
                return BANNER_POSITION.BOTTOM_CENTER;
            case BANNER_POSITION_TOP_CENTER:
                return BANNER_POSITION.TOP_CENTER;
            case BANNER_POSITION_BOTTOM_LEFT:
                return BANNER_POSITION.BOTTOM_LEFT;
            case BANNER_POSITION_BOTTOM_RIGHT:
                return BANNER_POSITION.BOTTOM_RIGHT;
            case BANNER_POSITION_TOP_LEFT:
                return BANNER_POSITION.TOP_LEFT;
            case BANNER_POSITION_TOP_RIGHT:
                return BANNER_POSITION.TOP_RIGHT;
        }
        return BANNER_POSITION.BOTTOM_CENTER;
    }

    private static final int BANNER_DEFAULT_GRAVITY = Gravity.BOTTOM;

    /**
     * Posted because a Toast must be created on a thread with a Looper, and the UI thread has one.
     */
    public void printToastLog(final String log) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, log, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * For example, 3 gives TOP combined with RIGHT, and 7 falls to the default BOTTOM.
     */
    private int getGravityForPosition(int bannerPosition) {
        switch (bannerPosition) {
            case BANNER_POSITION_BOTTOM:
                return Gravity.BOTTOM;
            case BANNER_POSITION_TOP:
                return Gravity.TOP;
            case BANNER_POSITION_BOTTOM_LEFT:
                return Gravity.BOTTOM | Gravity.LEFT;
            case BANNER_POSITION_BOTTOM_RIGHT:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case BANNER_POSITION_TOP_LEFT:
                return Gravity.TOP | Gravity.LEFT;
            case BANNER_POSITION_TOP_RIGHT:
                return Gravity.TOP | Gravity.RIGHT;
            default:
                return Gravity.BOTTOM;
        }
    }

    //-----------------------------------------------------------
    //
    // Callbacks
    //
    //-----------------------------------------------------------

    // Panel

    public abstract void onClbkPanelViewExpanded();

    /**
     * Panel hooks are called from the PanelView listener installed in addPanelToView.
     */
    public abstract void onClbkPanelViewCollapsed();

    public abstract void onClbkPanelViewReady();

    // Interstitial

    public abstract void onClbkInterstitialReady();

    /**
     * Interstitial hooks are called from the listener set in loadInterstitialInternal. The ready
     * hook runs before any auto-show.
     */
    public abstract void onClbkInterstitialNoOffers();

    public abstract void onClbkInterstitialLoadFailed();

    public abstract void onClbkInterstitialOpened();

    public abstract void onClbkInterstitialClosed();

    // Rewarded

    public abstract void onClbkRewardedReady();

    /**
     * Rewarded hooks are called from the two listeners set in loadRewardedInternal.
     */
    public abstract void onClbkRewardedNoOffers();

    public abstract void onClbkRewardedLoadFailed();

    public abstract void onClbkRewardedOpened();

    public abstract void onClbkRewardedClosed();

    public abstract void onClbkRewarded();

    public abstract void onClbkRewardedVideoStarted();

    // Dorlebex Player

    public abstract void onClbkPlayerOpened();

    /**
     * Player hooks are called from the player listener set on the panel.
     */
    public abstract void onClbkPlayerClosed();

    // Banner

    public abstract void onClbkBannerReady();

    /**
     * Banner hooks are called from whichever banner loader installed the shared banner's listener.
     */
    public abstract void onClbkBannerNoOffers();

    public abstract void onClbkBannerError(final String errorMsg);

    public abstract void onClbkBannerClose();

    // ==== Flexi Views ==========================

    public abstract void onClbkFlexiViewVisible();

    public abstract void onClbkFlexiViewHidden();

    public abstract void onClbkFlexiViewReady();

    // ==== Video Unit ===========================

    public abstract void onClbkVideoUnitReady();

    public abstract void onClbkVideoUnitOpen();

    public abstract void onClbkVideoUnitClose();

    // ==== Feed =================================

    public abstract void onClbkFeedReadyToShow();

    public abstract void onClbkFeedViewReady();

    public abstract void onClbkFeedDismissView();
}
