/*
 * Builds an edge panel in layers: this view fills its parent and holds one group, which holds a
 * handle row (shadow, then handle) and the content strip with About button, lock button and item
 * pager. Sizes come from the screen's smaller dimension. applyConfiguration anchors the group to
 * the top or bottom edge, orders row and strip, and sets the collapsed offset. The handle and the
 * public expand and collapse calls all go through changePanelViewState, which allows one slide at
 * a time and tells the event listener when it ends. Item clicks pass the parental gate when the
 * lock is on, then open a player or a link.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.players.web_player.WebPlayerDialog;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.structure.IsEventRecord;
import com.dorlebex.sdk.api.ui_views.custom_drawables.DorlebexLogoDrawable;
import com.dorlebex.sdk.api.ui_views.custom_drawables.ShadowView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemFamilyView;
import com.dorlebex.sdk.api.ui_views.parental_lock.ParentalLockDialog;

import org.json.JSONObject;

/**
 * A panel at the top or bottom edge: a content strip (About and lock buttons, the item pager)
 * and a handle that stays on screen while the strip slides out of view.
 */
public abstract class AbstractPanelView extends RelativeLayout {

    private static final String TAG = AbstractPanelView.class.getSimpleName();
    private static final int ANIMATION_DURATION_MS = 300;
    private static final String LOCKED_SIGN = "\uD83D\uDD12";
    private static final String UNLOCKED_SIGN = "\uD83D\uDD13";

    public enum PanelViewState {
        OPEN, CLOSE
    }

    public OneItemFamilyView mOneItemFamilyView;
    public ImageView mAboutDorlebexButton;
    public TextView mParentalLockButton;
    public PanelHandle mPanelHandle;

    protected RelativeLayout mContentView;
    protected int mButtonSize;
    protected int mMargin;

    private RelativeLayout mPanelGroup;
    private RelativeLayout mHandleRow;
    private ShadowView mShadowView;
    private int mHandleSize;
    private int mContentHeight;
    /**
     * These defaults drive the first layout in the constructor: a bottom panel, handle at the
     * start, closed, so the strip starts out of view.
     */
    private PANEL_TYPE mPanelType = PANEL_TYPE.BOTTOM;
    private HANDLE_POSITION mHandlePosition = HANDLE_POSITION.START;
    private PanelViewState mPanelViewState = PanelViewState.CLOSE;
    /**
     * True from the start of a slide until its animation ends; while true, state change requests
     * are ignored.
     */
    private boolean mIsAnimating = false;
    private IOnPanelViewEventListener mPanelViewEventListener;

    public AbstractPanelView(Context context, JSONObject style) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Point screenSize = Utils.getScreenSize(context);
        int smallestDim = Math.min(screenSize.x, screenSize.y);
        // Example: on a 1080x1920 screen the smaller side is 1080, so the handle is 162 px, the
        // strip 324 px high and each button (int) 113.4 = 113 px.
        mHandleSize = (int) (smallestDim * 0.15f);
        mContentHeight = (int) (smallestDim * 0.3f);
        mButtonSize = (int) (mContentHeight * 0.35f);
        mMargin = Utils.dpTOpx(context, 5);

        mPanelGroup = new RelativeLayout(context);
        mContentView = new RelativeLayout(context);
        // The ids are needed because applyConfiguration places the strip or the handle row
        // relative to each other.
        mContentView.setId(generateViewId());
        // Taps on the strip's background must not reach the app below it.
        mContentView.setClickable(true);
        mHandleRow = new RelativeLayout(context);
        mHandleRow.setId(generateViewId());

        // The shadow is added first so it draws behind the handle.
        mShadowView = new ShadowView(context);
        mHandleRow.addView(mShadowView);
        // The handle is built with the default panel type; applyConfiguration later passes it the
        // real type.
        mPanelHandle = new PanelHandle(context, mPanelType, mHandleSize, new PanelHandle.IOnPanelHandleClickListener() {
            @Override
            public void onHandleClick() {
                // The handle toggles: it collapses an open panel and expands a closed one.
                if (mPanelViewState == PanelViewState.OPEN) {
                    collapsePanelView();
                } else {
                    expandPanelView();
                }
            }
        });
        mHandleRow.addView(mPanelHandle);

        mPanelGroup.addView(mHandleRow);
        mPanelGroup.addView(mContentView);
        addView(mPanelGroup);

        // The full screen width is passed so the pager's item width can be worked out from it.
        initContent(context, style, screenSize.x);
        applyConfiguration();
    }

    private void initContent(Context context, JSONObject style, int screenWidth) {
        mAboutDorlebexButton = new ImageView(context);
        mAboutDorlebexButton.setImageDrawable(new DorlebexLogoDrawable());
        mAboutDorlebexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog pops out of the button and back into it.
                int[] popLocation = new int[2];
                v.getLocationOnScreen(popLocation);
                // The screen position of the button is handed to the dialog so it can animate from
                // that point.
                new AboutDorlebexDialog(getContext(), popLocation).show();
            }
        });
        LayoutParams aboutParams = new LayoutParams(mButtonSize, mButtonSize);
        aboutParams.setMargins(mMargin, mMargin, mMargin, mMargin);
        mContentView.addView(mAboutDorlebexButton, aboutParams);

        mParentalLockButton = new TextView(context);
        mParentalLockButton.setGravity(Gravity.CENTER);
        // Text size is in pixels, 60% of the button; a 113 px button gets 67.8 px text.
        mParentalLockButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mButtonSize * 0.6f);
        updateParentalLockButton();
        mParentalLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ParentalLockDialog(getContext(), false, new ParentalLockDialog.IOnParentalLockListener() {
                    @Override
                    public void onRightAnswer() {
                        updateParentalLockButton();
                    }
                }).show();
            }
        });
        LayoutParams lockParams = new LayoutParams(mButtonSize, mButtonSize);
        // The About button has no rule, so it sits at the top left; the lock button sits at the
        // bottom left.
        lockParams.addRule(ALIGN_PARENT_BOTTOM);
        lockParams.setMargins(mMargin, mMargin, mMargin, mMargin);
        mContentView.addView(mParentalLockButton, lockParams);

        // The pager fills the strip between the left button column and the right one
        // (FamilyPanelView's next button).
        int sideSpace = mButtonSize + 2 * mMargin;
        mOneItemFamilyView = new OneItemFamilyView(context, style, screenWidth - 2 * sideSpace, mContentHeight,
                new ItemViewPagerAdapter.ViewPagerItemClickListener() {
                    @Override
                    public void onClickEnd(ContentItem item, int position) {
                        onItemClick(item);
                    }
                }, new ItemViewPagerAdapter.IOnItemInstaniateFinishListener() {
                    @Override
                    public void onFirstItemReady() {
                        if (mPanelViewEventListener != null) {
                            mPanelViewEventListener.onPanelReady();
                        }
                    }
                });
        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pagerParams.setMargins(sideSpace, 0, sideSpace, 0);
        mContentView.addView(mOneItemFamilyView, pagerParams);
    }

    private void updateParentalLockButton() {
        // The label is re-read here only, at construction and after the lock dialog reports a
        // right answer.
        mParentalLockButton.setText(ParentalLockDialog.isLockActive(getContext()) ? LOCKED_SIGN : UNLOCKED_SIGN);
    }

    private void onItemClick(final ContentItem item) {
        // With the lock on, a grown-up must pass the gate before anything leaves the panel.
        if (ParentalLockDialog.isLockActive(getContext())) {
            new ParentalLockDialog(getContext(), true, new ParentalLockDialog.IOnParentalLockListener() {
                @Override
                public void onRightAnswer() {
                    openItem(item);
                }
            }).show();
        } else {
            openItem(item);
        }
    }

    private void openItem(ContentItem item) {
        Context context = getContext();
        String widgetType = WidgetType.WIDGET_TYPE_PANEL.getStringValue();
        // Videos open in the player and return early, so they get no install record and no click
        // event here.
        if (item.getContentType() == ContentItem.ContentType.VIDEO) {
            new WebPlayerDialog(context, item.getClickUrl(), WidgetType.WIDGET_TYPE_PANEL).show();
            return;
        }

        // The record lets the install receiver report an install that follows this click.
        DatabaseManager.getInstance(context).getIsEventTable().insertRecord(new IsEventRecord(item, widgetType));
        EventManager.getInstance(context).logEvent(context, widgetType, null, EventManager.LOG_CRITICAL_LEVEL,
                "Sponsored Content", "Click", String.valueOf(item.getId()));

        String url = item.getClickUrl();
        if (TextUtils.isEmpty(url)) {
            url = "market://details?id=" + item.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The panel's context need not be an activity, and Android requires this flag to start an
        // activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app can open the link, the failure is only logged and the click has no visible
        // effect.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Cannot open item link: " + e.getMessage());
        }
    }

    /**
     * Places strip, handle and shadow for the current type and handle position.
     */
    private void applyConfiguration() {
        boolean isTop = mPanelType == PANEL_TYPE.TOP;

        LayoutParams groupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The whole group is pinned to the edge the panel belongs to, so a translation moves it
        // away from that edge.
        groupParams.addRule(isTop ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        mPanelGroup.setLayoutParams(groupParams);

        // The handle sits on the strip's inner side: above a bottom strip, below a top one.
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHandleSize);
        if (isTop) {
            // For a top panel the strip comes first and the row below it; for a bottom panel the
            // row comes first and the strip below it.
            rowParams.addRule(BELOW, mContentView.getId());
        } else {
            contentParams.addRule(BELOW, mHandleRow.getId());
        }
        mContentView.setLayoutParams(contentParams);
        mHandleRow.setLayoutParams(rowParams);
        // GONE rather than INVISIBLE, so with no handle the row takes no space in the group.
        mHandleRow.setVisibility(mHandlePosition == HANDLE_POSITION.NONE ? GONE : VISIBLE);

        // ShadowView lays itself out from its configuration, so it must have one before its
        // first layout.
        mShadowView.setConfiguration(mPanelType, mHandlePosition);
        mShadowView.setLayoutParams(createHandleParams());
        mPanelHandle.setLayoutParams(createHandleParams());
        mPanelHandle.setPanelType(mPanelType);

        // Applied without animation. Example: a closed bottom panel with a 324 px strip under a
        // 162 px row is moved down 324 px, which leaves only the handle row on screen.
        mPanelGroup.setTranslationY(mPanelViewState == PanelViewState.OPEN ? 0 : getCollapsedTranslation());
    }

    private LayoutParams createHandleParams() {
        LayoutParams params = new LayoutParams(mHandleSize, mHandleSize);
        // START and NONE both fall to the default: the handle sits at the left with a margin.
        switch (mHandlePosition) {
            case CENTER:
                params.addRule(CENTER_HORIZONTAL);
                break;
            case END:
                params.addRule(ALIGN_PARENT_RIGHT);
                params.rightMargin = mMargin;
                break;
            default:
                params.leftMargin = mMargin;
                break;
        }
        return params;
    }

    /**
     * A collapsed strip is moved out over its edge; only the handle row stays in view.
     */
    private float getCollapsedTranslation() {
        return mPanelType == PANEL_TYPE.TOP ? -mContentHeight : mContentHeight;
    }

    protected void updateHandleState() {
        // The handle is told the current state, which changePanelViewState has already set to the
        // slide's target.
        mPanelHandle.setPanelButtonState(mPanelViewState == PanelViewState.OPEN
                ? PanelHandle.PANEL_HANDLE_VIEW_STATE.OPENED : PanelHandle.PANEL_HANDLE_VIEW_STATE.CLOSED);
        // The open handle draws only its small tab, so the shadow shows only behind the closed one.
        mShadowView.setVisibility(mPanelViewState == PanelViewState.OPEN ? INVISIBLE : VISIBLE);
    }

    private void changePanelViewState(final PanelViewState state) {
        // Requests for the current state, or while the strip moves, are dropped, so the listener
        // hears each change once.
        if (mIsAnimating || mPanelViewState == state) {
            return;
        }
        // The flag and the new state are set before the slide starts, so a second tap during the
        // slide is refused and getPanelViewState already reports the target state.
        mIsAnimating = true;
        mPanelViewState = state;
        updateHandleState();
        GenAnimator.playPanelExpandCollapseAnimation(mPanelGroup,
                state == PanelViewState.OPEN ? 0 : getCollapsedTranslation(), ANIMATION_DURATION_MS,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The flag is cleared before the listener runs, so the listener can start
                        // another change right away.
                        mIsAnimating = false;
                        if (mPanelViewEventListener != null) {
                            if (state == PanelViewState.OPEN) {
                                mPanelViewEventListener.onPanelViewExpanded();
                            } else {
                                mPanelViewEventListener.onPanelViewCollapsed();
                            }
                        }
                    }
                });
    }

    // ###########################################################################################
    // public methods
    // ###########################################################################################

    public void setPanelEnabled(boolean isEnabled) {
        // INVISIBLE keeps the panel's layout space; the panel is only hidden.
        setVisibility(isEnabled ? VISIBLE : INVISIBLE);
    }

    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition) {
        mPanelType = panelType;
        mHandlePosition = handlePosition;
        // The layout and the offset for the current state are reapplied at once, without a slide.
        applyConfiguration();
    }

    public void setOnPanelViewEventListener(IOnPanelViewEventListener listener) {
        mPanelViewEventListener = listener;
    }

    public void expandPanelView() {
        changePanelViewState(PanelViewState.OPEN);
    }

    public void collapsePanelView() {
        changePanelViewState(PanelViewState.CLOSE);
    }

    public PanelViewState getPanelViewState() {
        return mPanelViewState;
    }
}
