/*
 * Builds a square panel handle from four stacked, centered asset layers: an open pair and a close
 * pair, each with a background and a foreground. loadAssets picks the legacy or the newer asset
 * chain from the helper's flag. Each chain loads its layers one after another through nested
 * callbacks and then fires the prepared listener. mIsLegacyAssets, set in loadAssets, steers the
 * layer rotation and which layers setPanelButtonState toggles, so loadAssets should run before the
 * state is set. A click waits 180 ms, plays the panel-type animation, and calls the click listener
 * only when that animation ends.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.custom_drawables.DefaultPanelDrawable;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

public class PanelHandle extends RelativeLayout {

    // ###########################################################################################
    // inner enums , interfaces
    // ###########################################################################################

    public enum PANEL_HANDLE_VIEW_STATE {
        /**
         * In setPanelButtonState, CLOSED makes the open-side layers visible and OPENED makes the
         * close-side layers visible, so the handle shows the action that is available next.
         */
        OPENED,
        CLOSED,
    }

    /**
     * Invoked from the animation's onAnimationEnd, not on the raw touch, so it fires about 180 ms
     * plus the animation length after the click.
     */
    public interface IOnPanelHandleClickListener {
        void onHandleClick();
    }

    /**
     * Fired from the final load callback of either chain whatever that load's success flag was, so
     * "prepared" means the chain finished, not that every asset loaded.
     */
    public interface IonPanelHandlePreparedListener {
        void onPanelPrepared();
    }

    // ###########################################################################################
    // members
    // ###########################################################################################

    private static final float DEFAULT_HANDLE_SCALE_SIZE = 0.15f;

    /**
     * Zero is a sentinel: initHandle replaces it with 15% of the smaller screen dimension.
     */
    private int mHandleSize = 0;

    /**
     * Children are added close background, close foreground, open background, open foreground, so
     * the open layers draw above the close layers.
     */
    private AssetView mOpenAssetBgView, mOpenAssetFrgView, mCloseAssetBgView, mCloseAssetFrgView;
    /**
     * Passed to the legacy drawables and the click animation, and used in setCorrectRotation to
     * rotate the non-legacy background layers.
     */
    private PANEL_TYPE mPanelType;

    /**
     * Both param sets are square (mHandleSize on each side) and centered, so all four layers
     * overlap exactly.
     */
    private RelativeLayout.LayoutParams mInnerOpenBtnLayParams, mInnerCloseBtnLayParams;

    private IOnPanelHandleClickListener mClickListener;
    /**
     * Read when the default drawables are built during loading, so a color set before loadAssets
     * still reaches them.
     */
    private int mColor = Color.WHITE;
    /**
     * The non-legacy drawables are always built for BOTTOM and rely on view rotation; the legacy
     * ones are built for mPanelType and are updated by setPanelType.
     */
    private DefaultPanelDrawable mOpenDefaultDrawable,
            mLegacyOpenDefaultDrawable;
    private DefaultPanelDrawable mCloseDefaultDrawable,
            mLegacyCloseDefaultDrawable;

    /**
     * Stays true until loadAssets reads the helper, so state changes made before loading follow
     * the legacy visibility rules.
     */
    private boolean mIsLegacyAssets = true;

    /**
     * Bound to the main looper, so the delayed click runnable runs on the UI thread.
     */
    private Utils.StaticHandler mHandler = new Utils.StaticHandler(Looper.getMainLooper());

    // ###########################################################################################
    // Life Cycle
    // ###########################################################################################

    public PanelHandle(Context context, PANEL_TYPE panelType, int handleSize,
                       IOnPanelHandleClickListener clickListener) {
        super(context);

        this.mHandleSize = handleSize;
        this.mPanelType = panelType;
        this.mClickListener = clickListener;

        // Must come after the fields are assigned, because initHandle reads mHandleSize.
        initHandle();
    }

    // ###########################################################################################
    // private / protected methods
    // ###########################################################################################

    private void initHandle() {

        // Example: on a 1080x1920 screen the smaller side is 1080, and 1080 * 0.15 gives a handle
        // 162 px square. The int cast truncates any fraction.
        if (mHandleSize == 0) {
            Point screenSize = Utils.getScreenSize(getContext());
            int smallestDim = Math.min(screenSize.x, screenSize.y);
            this.mHandleSize = (int) (smallestDim * DEFAULT_HANDLE_SCALE_SIZE);
        }

        this.mInnerOpenBtnLayParams = new LayoutParams(mHandleSize,
                mHandleSize);
        mInnerOpenBtnLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.mInnerCloseBtnLayParams = new LayoutParams(mHandleSize,
                mHandleSize);
        mInnerCloseBtnLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // All layers start hidden, so nothing shows until a load path or setPanelButtonState makes
        // them visible.
        mOpenAssetBgView = new AssetView(getContext());
        mOpenAssetBgView.setVisibility(INVISIBLE);

        mOpenAssetFrgView = new AssetView(getContext());
        mOpenAssetFrgView.setVisibility(INVISIBLE);
        mCloseAssetBgView = new AssetView(getContext());
        mCloseAssetBgView.setVisibility(INVISIBLE);
        mCloseAssetFrgView = new AssetView(getContext());
        mCloseAssetFrgView.setVisibility(INVISIBLE);

        // add views to panel handle
        addView(mCloseAssetBgView, mInnerCloseBtnLayParams);
        // The order of the addView calls fixes the z-order: views added later draw on top.
        addView(mCloseAssetFrgView, mInnerCloseBtnLayParams);
        addView(mOpenAssetBgView, mInnerOpenBtnLayParams);
        addView(mOpenAssetFrgView, mInnerOpenBtnLayParams);

        // set click listener
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The 180 ms delay runs before the press animation; v is this handle, so the
                // animation plays on the whole handle.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playHandleClickAnimation(v);
                    }
                }, 180);

            }
        });
    }

    public void loadAssets(final LocalAssetHelper assets,
                           final IonPanelHandlePreparedListener listener) {

        // Stored before branching, because setCorrectRotation below and later calls to
        // setPanelButtonState depend on it.
        this.mIsLegacyAssets = assets.isLegacyParams();

        if (mIsLegacyAssets) {
            loadHandleLegacyAssets(assets, listener);
        } else {
            loadHandleAssets(assets, listener);
        }

        // set correct rotation of assets
        setCorrectRotation();
    }

    /**
     * Load handle legacy assets.
     *
     * @param assets   the assets
     * @param listener the listener
     */
    private void loadHandleLegacyAssets(final LocalAssetHelper assets,
                                        final IonPanelHandlePreparedListener listener) {

        // Legacy drawables take the current panel type directly, so they need no rotation of their
        // own.
        this.mLegacyOpenDefaultDrawable = new DefaultPanelDrawable(getContext(),
                mPanelType, DefaultPanelDrawable.PanelDrawableType.OPEN_VIEW);
        this.mLegacyOpenDefaultDrawable.setBaseColor(mColor);

        this.mLegacyCloseDefaultDrawable = new DefaultPanelDrawable(getContext(),
                mPanelType, DefaultPanelDrawable.PanelDrawableType.CLOSE_VIEW);
        this.mLegacyCloseDefaultDrawable.setBaseColor(mColor);

        // On this path the open background goes GONE and the close background is never loaded;
        // setPanelButtonState's legacy branch leaves the close background as it is, so it stays
        // hidden.
        mOpenAssetBgView.setVisibility(GONE);
        mCloseAssetBgView.setVisibility(INVISIBLE);
        mOpenAssetFrgView.setVisibility(INVISIBLE);
        mCloseAssetFrgView.setVisibility(INVISIBLE);

        // The chain is: open asset into the open background with the legacy drawable, then (only
        // on failure) the sponsored asset into the open foreground, then the close asset into the
        // close foreground, then the prepared listener.
        mOpenAssetBgView.loadAsset(assets.legacyBtnOpenAsset,
                mLegacyOpenDefaultDrawable,
                new AssetView.IOnAssetLoadedListener() {

                    @Override
                    public void onAssetLoaded(boolean isOpenButtonLoaded) {

                        // Only a failed open asset triggers the sponsored fallback, which is
                        // passed no default drawable.
                        if (!isOpenButtonLoaded) {

                            mOpenAssetFrgView.loadAsset(
                                    assets.legacyBtnDefaultOpenSponsoredAsset,
                                    null,
                                    new AssetView.IOnAssetLoadedListener() {

                                        @Override
                                        public void onAssetLoaded(
                                                boolean isOpenButtonSponsoredLoaded) {
                                            // When the sponsored image loaded, the default
                                            // drawable stops drawing its sign so the two do not
                                            // overlap. When it failed, the foreground stays
                                            // hidden.
                                            if (isOpenButtonSponsoredLoaded) {
                                                mLegacyOpenDefaultDrawable.setDrawSign(false);
                                            } else {
                                                mOpenAssetFrgView.setVisibility(INVISIBLE);
                                            }

                                            // load close legacy assets after open legacy assets
                                            mCloseAssetFrgView
                                                    .loadAsset(
                                                            assets.legacyBtnCloseAsset,
                                                            mLegacyCloseDefaultDrawable,
                                                            new AssetView.IOnAssetLoadedListener() {

                                                                @Override
                                                                public void onAssetLoaded(
                                                                        boolean isCloseButtonLoaded) {

                                                                    // The listener may be null; the chain still
                                                                    // completes.
                                                                    if (listener != null) {
                                                                        listener.onPanelPrepared();
                                                                    }
                                                                }
                                                            });
                                        }
                                    });
                        } else {

                            // Success branch: the sponsored step is skipped and the chain goes
                            // straight to the close asset.
                            mCloseAssetFrgView
                                    .loadAsset(
                                            assets.legacyBtnCloseAsset,
                                            mLegacyCloseDefaultDrawable,
                                            new AssetView.IOnAssetLoadedListener() {

                                                @Override
                                                public void onAssetLoaded(
                                                        boolean isCloseButtonLoaded) {

                                                    if (listener != null) {
                                                        listener.onPanelPrepared();
                                                    }
                                                }
                                            });
                        }

                    }
                });

    }

    /**
     * Load handle assets.
     *
     * @param assets   the assets
     * @param listener the listener
     */
    private void loadHandleAssets(final LocalAssetHelper assets,
                                  final IonPanelHandlePreparedListener listener) {

        // Both drawables are fixed to BOTTOM; TOP panels get their look from setCorrectRotation
        // turning the background views 180 degrees.
        this.mOpenDefaultDrawable = new DefaultPanelDrawable(getContext(),
                PANEL_TYPE.BOTTOM, DefaultPanelDrawable.PanelDrawableType.OPEN_VIEW);
        this.mOpenDefaultDrawable.setBaseColor(mColor);
        this.mOpenDefaultDrawable.setDrawSign(false);

        this.mCloseDefaultDrawable = new DefaultPanelDrawable(getContext(),
                PANEL_TYPE.BOTTOM, DefaultPanelDrawable.PanelDrawableType.CLOSE_VIEW);
        this.mCloseDefaultDrawable.setBaseColor(mColor);
        this.mCloseDefaultDrawable.setDrawSign(false);

        // The foreground loads first so its result can decide whether the background's default
        // drawable draws a sign before the background load receives it.
        mOpenAssetFrgView.loadAsset(assets.openBtnAssetFrg,
                null, new AssetView.IOnAssetLoadedListener() {

                    @Override
                    public void onAssetLoaded(boolean isOpenButtonFrgLoaded) {

                        // With no foreground image, the default drawable supplies the sign itself;
                        // with one, the sign is suppressed to avoid drawing it twice.
                        if (!isOpenButtonFrgLoaded) {
                            mOpenDefaultDrawable.setDrawSign(true);
                        } else {
                            mOpenDefaultDrawable.setDrawSign(false);
                        }

                        mOpenAssetBgView.loadAsset(assets.openBtnAssetBg,
                                mOpenDefaultDrawable, new AssetView.IOnAssetLoadedListener() {

                                    @Override
                                    public void onAssetLoaded(boolean isOpenButtonBgLoaded) {

                                        // load close assets

                                        mCloseAssetFrgView.loadAsset(
                                                assets.closeBtnAssetFrg, null,
                                                new AssetView.IOnAssetLoadedListener() {

                                                    @Override
                                                    public void onAssetLoaded(
                                                            boolean isCloseButtonFrgLoaded) {

                                                        // This mirrors the open side: the close foreground's
                                                        // result decides the sign on the close default
                                                        // drawable.
                                                        if (!isCloseButtonFrgLoaded) {
                                                            mCloseDefaultDrawable
                                                                    .setDrawSign(true);
                                                        } else {
                                                            mCloseDefaultDrawable
                                                                    .setDrawSign(false);
                                                        }

                                                        // Last load in the non-legacy chain; the prepared
                                                        // listener fires after it whatever isCloseButtonBg
                                                        // is.
                                                        mCloseAssetBgView
                                                                .loadAsset(
                                                                        assets.closeBtnAssetBg,
                                                                        mCloseDefaultDrawable,
                                                                        new AssetView.IOnAssetLoadedListener() {

                                                                            @Override
                                                                            public void onAssetLoaded(
                                                                                    boolean isCloseButtonBg) {

                                                                                if (listener != null) {
                                                                                    listener.onPanelPrepared();
                                                                                }
                                                                            }
                                                                        });
                                                    }
                                                });
                                    }
                                });
                    }
                });

    }

    // ###########################################################################################
    // public methods
    // ###########################################################################################

    public void setBaseColor(int color) {

        // Stored first so drawables created by a later loadAssets pick up the color.
        this.mColor = color;

        // These drawables are null until the non-legacy chain runs, and they are created together,
        // so both are checked before use.
        if (mOpenDefaultDrawable != null && mCloseDefaultDrawable != null) {
            this.mOpenDefaultDrawable.setBaseColor(mColor);
            this.mCloseDefaultDrawable.setBaseColor(mColor);
        }

        if (mLegacyCloseDefaultDrawable != null
                && mLegacyOpenDefaultDrawable != null) {
            this.mLegacyCloseDefaultDrawable.setBaseColor(mColor);
            this.mLegacyOpenDefaultDrawable.setBaseColor(mColor);

        }

        // redraw if necessary
        postInvalidate();
    }

    /**
     * Sets the panel type.
     *
     * @param panelType the new panel type
     */
    public void setPanelType(PANEL_TYPE panelType) {
        // Only the legacy drawables take the new type; the non-legacy drawables stay BOTTOM and
        // follow the type through rotation instead.
        this.mPanelType = panelType;
        if (mLegacyOpenDefaultDrawable != null
                && mLegacyCloseDefaultDrawable != null) {
            this.mLegacyCloseDefaultDrawable.setPanelType(mPanelType);
            this.mLegacyOpenDefaultDrawable.setPanelType(mPanelType);

        }
        // set correct rotation of assets
        setCorrectRotation();
    }

    private void setCorrectRotation() {

        // Legacy layers are never rotated. Among non-legacy layers only the backgrounds turn;
        // foregrounds keep their orientation. Panel types other than BOTTOM and TOP leave the
        // rotation unchanged.
        if (!mIsLegacyAssets) {
            switch (mPanelType) {
                case BOTTOM:
                    mOpenAssetBgView.setRotation(0);
                    mCloseAssetBgView.setRotation(0);
                    break;
                case TOP:
                    mOpenAssetBgView.setRotation(180);
                    mCloseAssetBgView.setRotation(180);
                    break;
            }
        }

        // Invalidates only this container; the children's rotation and visibility setters handle
        // their own redraws.
        postInvalidate();
    }

    /**
     * Queues a redraw of each of the four layers from any thread.
     */
    private void postInvalidateLayers() {

        mOpenAssetBgView.postInvalidate();
        mOpenAssetFrgView.postInvalidate();
        mCloseAssetBgView.postInvalidate();
        mCloseAssetFrgView.postInvalidate();
    }

    /**
     * Sets the panel handle state (open / close).
     *
     * @param state the new handle state
     */
    public void setPanelButtonState(PANEL_HANDLE_VIEW_STATE state) {

        // CLOSED shows the open layers, and OPENED shows the close layers.
        switch (state) {
            case CLOSED:

                // The legacy branch never touches the close background, which stays hidden because
                // the legacy loader set it INVISIBLE.
                if (mIsLegacyAssets) {
                    mOpenAssetBgView.setVisibility(VISIBLE);
                    mOpenAssetFrgView.setVisibility(VISIBLE);
                    mCloseAssetFrgView.setVisibility(INVISIBLE);
                } else {
                    mOpenAssetBgView.setVisibility(VISIBLE);
                    mOpenAssetFrgView.setVisibility(VISIBLE);
                    mCloseAssetBgView.setVisibility(INVISIBLE);
                    mCloseAssetFrgView.setVisibility(INVISIBLE);
                }
                break;
            case OPENED:

                if (mIsLegacyAssets) {
                    mOpenAssetBgView.setVisibility(INVISIBLE);
                    mOpenAssetFrgView.setVisibility(INVISIBLE);
                    mCloseAssetFrgView.setVisibility(VISIBLE);
                } else {
                    mOpenAssetBgView.setVisibility(INVISIBLE);
                    mOpenAssetFrgView.setVisibility(INVISIBLE);
                    mCloseAssetBgView.setVisibility(VISIBLE);
                    mCloseAssetFrgView.setVisibility(VISIBLE);
                }
                break;
        }

        postInvalidate();
    }

    // ###########################################################################################
    //	Animations
    // ###########################################################################################

    /**
     * Plays the handle click animation, then notifies the click listener.
     *
     * @param view the animation playing view.
     */
    private void playHandleClickAnimation(View view) {

        // The click listener is notified only from onAnimationEnd; the other callbacks are empty,
        // so start and repeat events trigger nothing.
        GenAnimator.playPanelButtonClickAnimation(view,
                mPanelType, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (mClickListener != null) {
                            mClickListener.onHandleClick();
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                });
    }

}
