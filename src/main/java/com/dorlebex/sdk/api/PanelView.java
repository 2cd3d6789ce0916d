package com.dorlebex.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.interfaces.IOnWidgetStateToggleListener;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerEventHelper;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.ui_views.panel_view.AbstractPanelView;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The DorlebexSDK PanelView.
 */
public class PanelView extends RelativeLayout {

    public static final String TAG = "PanelView";

    private AbstractPanelView mAbstractPanelView;

    private DorlebexPlayerEventHelper mDorlebexPlayerEventHelper;
    private DorlebexPlayerListener mDorlebexPlayerListener;

    private PANEL_TYPE mPanelType = PANEL_TYPE.BOTTOM;
    private HANDLE_POSITION mHandlePosition = HANDLE_POSITION.START;
    private IOnPanelViewEventListener mIOnPanelViewEventListener = null;

    /**
     * Guards only the call that starts style parsing: tryLock skips the request when another
     * thread holds the lock, and the lock is released as soon as parseStyleAsync returns, so
     * buildPanelView itself runs outside it. mIsParseStarted, set under it, lets only the first
     * request start a parse.
     */
    private Lock raceConditionLock = new ReentrantLock();
    private boolean mIsParseStarted = false;
    /**
     * Records the caller's visibility until the panel exists; buildPanelView applies it through
     * setPanelEnabled.
     */
    private boolean mVisibilityRequest = true;

    /**
     * @param hookPoint  The relative hook point of the panel view
     * @param hookThresh The relative hook threshold of the panel view
     * @deprecated This method no longer has any effect.
     */
    @Deprecated
    public void setPanelAutoExpand(final float hookPoint, final float hookThresh) {}

    /**
     * @param hookPoint   The relative hook point of the panel view
     * @param hookThresh  The relative hook threshold of the panel view
     * @param topMovement The top offset of the panel view
     * @deprecated This method no longer has any effect.
     */
    @Deprecated
    public void setPanelAutoExpand(final float hookPoint, final float hookThresh, final float topMovement) {}

    /**
     * @param color Panel's color.
     * @deprecated This method no longer has any effect.
     */
    @Deprecated
    public void setPanelColor(final int color) {}

    /**
     * Set the {@link com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener DorlebexPlayerListener}
     * for the PanelView
     *
     * @param dorlebexPlayerListener {@link com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener DorlebexPlayerListener}
     */
    public void setDorlebexPlayerListener(DorlebexPlayerListener dorlebexPlayerListener) {
        mDorlebexPlayerListener = dorlebexPlayerListener;
    }

    public PanelView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PanelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PanelView(final Context context) {
        super(context);
        initView();
    }

    /**
     * INTERNAL: The property is important if the SDK did not init yet
     *
     * @param visibility the visibility flag
     */
    @Override
    public void setVisibility(int visibility) {
        // GONE is treated as INVISIBLE so the view keeps its layout space.
        if (visibility == View.GONE) {
            visibility = View.INVISIBLE;
        }
        super.setVisibility(visibility);
        // GONE has already been turned into INVISIBLE above, so this branch covers both hide
        // requests.
        if (visibility == View.INVISIBLE) {
            if (mAbstractPanelView != null) {
                mAbstractPanelView.setPanelEnabled(false);
                mVisibilityRequest = false;
            } else {
                mVisibilityRequest = false;
            }
        } else {
            // Once the panel exists, showing enables it directly and the stored request is left
            // unchanged.
            if (mAbstractPanelView != null) {
                mAbstractPanelView.setPanelEnabled(true);
            } else {
                mVisibilityRequest = true;
            }
        }
    }

    private void initView() {

        // The INIT_SDK event is how a view created before SDK init gets built later; the check
        // avoids registering twice when several constructors' paths reach here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // If the SDK is already initialised the panel is built now and no INIT_SDK event is
        // needed.
        if (DorlebexSDK.isInitialised()) {
            validateLayoutAndAssets();
        }

        // Pauses the family panel's action while the player is open and resumes it on close,
        // passing the player's state flag through.
        mDorlebexPlayerEventHelper = new DorlebexPlayerEventHelper(new DorlebexPlayerEventHelper.IPlayerListener() {
            @Override
            public void onOpen(boolean state) {
                if (mDorlebexPlayerListener != null) {
                    mDorlebexPlayerListener.onPlayerOpen();
                }
                if (mAbstractPanelView != null && mAbstractPanelView instanceof FamilyPanelView) {
                    ((FamilyPanelView) mAbstractPanelView).pauseAction(state);
                }
            }

            @Override
            public void onClose(boolean state) {
                if (mDorlebexPlayerListener != null) {
                    mDorlebexPlayerListener.onPlayerClose();
                }
                if (mAbstractPanelView != null && mAbstractPanelView instanceof FamilyPanelView) {
                    ((FamilyPanelView) mAbstractPanelView).resumeAction(state);
                }
            }
        }, WidgetType.WIDGET_TYPE_PANEL);
    }

    private void validateLayoutAndAssets() {
        // prevent duplications
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // After this, INIT_SDK events no longer reach the view, so a failed parse is not retried
        // and no panel is built.
        if (raceConditionLock.tryLock()) {
            try {
                if (mIsParseStarted) {
                    return;
                }
                mIsParseStarted = true;
                AssetUtil.parseStyleAsync(getContext(), AssetUtil.ParserAsyncTask.StyleType.PANEL_STYLE,
                        new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {
                            @Override
                            public void onParseFinished(boolean success) {
                                if (success) {
                                    buildPanelView();
                                }
                            }
                        });

            } finally {
                raceConditionLock.unlock();
            }
        }

    }

    private void buildPanelView() {
        // Configuration is stored under the "PanelView" key; with none stored, no panel is created
        // or added, but the player helper still registers.
        final JSONObject dialogConfigurations =
                DatabaseManager.getInstance(getContext()).getConfigTable().loadProperties(TAG);

        if (dialogConfigurations != null) {
            mAbstractPanelView = new FamilyPanelView(getContext(), dialogConfigurations);

            // Setters called before the build only stored their values; this and the next steps
            // replay panel type, listener and visibility onto the new panel.
            if (mPanelType != null && mHandlePosition != null) {
                mAbstractPanelView.setPanelConfiguration(mPanelType, mHandlePosition);
            }

            if (mIOnPanelViewEventListener != null) {
                mAbstractPanelView.setOnPanelViewEventListener(mIOnPanelViewEventListener);
            }

            // set the visibility according to visibility user request
            mAbstractPanelView.setPanelEnabled(mVisibilityRequest);

        }

        // Registering a second time here after onAttachedToWindow is left to
        // DorlebexPlayerEventHelper to handle.
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.register();
        }

        if (mAbstractPanelView != null) {
            addView(mAbstractPanelView);

            setWidgetStateToggleListener();
        }

    }

    private void setWidgetStateToggleListener() {
        // Any exception while wiring the toggle is swallowed and the panel stays usable without
        // it; exceptions thrown later inside toggleWidgetState are not caught here.
        try {
            mAbstractPanelView.mOneItemFamilyView.setOnWidgetStateToggleListener(new IOnWidgetStateToggleListener() {
                @Override
                public void toggleWidgetState(boolean isEnabled) {
                    mAbstractPanelView.mAboutDorlebexButton.setClickable(isEnabled);
                    mAbstractPanelView.mParentalLockButton.setClickable(isEnabled);
                    ((FamilyPanelView) mAbstractPanelView).mNextButton.setClickable(isEnabled);

                    // Disabling also blocks paging and the handle, so the panel can neither slide
                    // nor be dragged while the widget is off.
                    mAbstractPanelView.mOneItemFamilyView.mViewPager.mIsBlocked = !isEnabled;
                    mAbstractPanelView.mPanelHandle.setEnabled(isEnabled);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Used by EventBus.
     *
     * @param eventMessage EventMessage
     */
    @Subscribe
    public void onHandleEvent(final EventMessage eventMessage) {
        // Only SDK init is handled; every other message type is ignored.
        if (eventMessage.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            validateLayoutAndAssets();
        }
    }

    /**
     * This function closes (Collapses) the PanelView.
     */
    public void collapsePanelView() {
        if (mAbstractPanelView != null) {
            mAbstractPanelView.collapsePanelView();
        }
    }

    /**
     * This function opens (Expands) the PanelView.
     */
    public void expandPanelView() {
        if (mAbstractPanelView != null) {
            mAbstractPanelView.expandPanelView();
        }
    }

    /**
     * This function sets the PanelView type and the PanelView location
     */
    public void setPanelConfiguration(final PANEL_TYPE panelType,
                                      final HANDLE_POSITION handlePosition) {

        // The Panel can only be placed at the TOP or the BOTTOM
        if (panelType == PANEL_TYPE.LEFT || panelType == PANEL_TYPE.RIGHT) {
            throw new RuntimeException("Please use PANEL_TYPE.TOP or PANEL_TYPE.BOTTOM (LEFT & RIGHT are deprecated)");
        }

        // A null type or handle position is stored but never passed to the panel, here or in
        // buildPanelView.
        mPanelType = panelType;
        mHandlePosition = handlePosition;

        if (mAbstractPanelView != null) {
            // Excludes a null type, since LEFT and RIGHT were already rejected above.
            if (panelType == PANEL_TYPE.TOP || panelType == PANEL_TYPE.BOTTOM) {
                mAbstractPanelView.setPanelConfiguration(panelType, handlePosition);
            }
        }

    }

    /**
     * Set the {@link com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener
     * IOnPanelViewEventListener} for the PanelView
     *
     * @param panelViewEventListener {@link com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener
     *                               IOnPanelViewEventListener}
     */
    public void setOnPanelViewEventListener(final IOnPanelViewEventListener panelViewEventListener) {
        mIOnPanelViewEventListener = panelViewEventListener;
        if (mAbstractPanelView != null) {
            mAbstractPanelView.setOnPanelViewEventListener(panelViewEventListener);
        }
    }

    /**
     * This function returns the expansion state of the PanelView
     *
     * @return true if PanelView is Expanded (Open) or false if it is Collapsed
     * (Close)
     */
    public boolean getIsPanelViewExpanded() {
        if (mAbstractPanelView != null) {
            // Before the panel is built, the view always reports collapsed.
            return (mAbstractPanelView.getPanelViewState() == AbstractPanelView.PanelViewState.OPEN);
        } else {
            return false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // onAttachedToWindow registers with EventBus again while no parse has started.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception ex) {
        }
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.unRegister();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Pairs with unRegister in onDetachedFromWindow, so player events resume after the view is
        // re-attached.
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.register();
        }

        // A view detached before its panel was started hears INIT_SDK again, and is built now if
        // the SDK was initialised while it was detached.
        if (!mIsParseStarted && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            if (DorlebexSDK.isInitialised()) {
                validateLayoutAndAssets();
            }
        }
    }
}
