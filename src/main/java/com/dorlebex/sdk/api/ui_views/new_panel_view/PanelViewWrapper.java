/*
 * Builds a bottom panel view in two stages: construction only makes this a vertical LinearLayout
 * with weight sum 1 and a transparent, hardware-layered background, and the child views are
 * created on the first layout pass that reports a non-zero size. That pass adds a RelativeLayout
 * with the main shape, a handle at its bottom left and a decoration beside the handle, taking
 * 0.875 of the height. It then adds a horizontal footer taking the remaining 0.125, holding logo,
 * recommendation text and parental-lock slots. show attaches the view to an activity, and
 * setPanelColor depends on the children already existing.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PanelViewWrapper extends LinearLayout {


    private static final int DEFAULT_PANEL_COLOR = 0xffaaaadd;
    private static final String DEFAULT_RECOMMENDED_BY_TEXT = "Recommended by DORLEBEX";
    private static final int DEFAULT_RECOMMENDED_BY_TEXT_COLOR = 0xfffcfcfc;
    private static final float RECOMMENDED_TEXT_SIZE_MULTIPLIER = 0.009f;
    private PanelShape mPanelShape;
    /**
     * Id given to the handle so the decoration can be placed with RIGHT_OF; the setId call and the
     * addRule call must use the same value.
     */
    private static final int PANEL_HANDLE_RIGHT_ID = 1001;

    /**
     * Set once the children are built, so later layout passes don't add a second copy of every
     * child.
     */
    private boolean mLayoutOnce;

    private LinearLayout mFooterLinearLayout;

    private int mViewWidth;
    private int mViewHeight;

    private PanelShapeHandle mPanelShapeHandle;
    private PanelShapeHandleDecoration mPanelShapeHandleDecoration;
    private ParentalLockView mParentalLockView;
    private LogoView mLogoView;
    private TextView mRecommendedTV;


    public PanelViewWrapper(Context context) {
        super(context);
        init(context);
    }

    public PanelViewWrapper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PanelViewWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PanelViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so the view is styled the same however it is created; no
     * children are added yet because the size is still unknown.
     */
    private void init(Context context) {

        mLayoutOnce = false;

        setMainLayoutDefs();
        allowPanelTransparency();

    }

    private void setMainLayoutDefs() {
        setWeightSum(1);
        setOrientation(LinearLayout.VERTICAL);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Sizes are stored before building because addRecommendedByView derives the text size from
        // them.
        mViewWidth = getWidth();
        mViewHeight = getHeight();

        // Build the child views once the size is known
        if (!mLayoutOnce && mViewWidth > 0 && mViewHeight > 0) {
            mLayoutOnce = true;

            layout(getContext());
        }
    }


    private void layout(Context context) {

        // Order matters: the main area is added first so it sits above the footer in the vertical
        // layout.
        addMainPanelShape(context);
        addPanelFooter(context);

    }

    private void loadContent() {
    }


    private void addMainPanelShape(Context context) {

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // Height 0 with weight 0.875 of weight sum 1 gives this area 7/8 of the panel height, e.g.
        // 787.5 px of 900; the weight is set after setLayoutParams but on the same params object,
        // so it still applies.
        LinearLayout.LayoutParams rlLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        relativeLayout.setLayoutParams(rlLayoutParams);
        rlLayoutParams.weight = 0.875f;
        addView(relativeLayout);

        mPanelShape = new PanelShape(getContext(), DEFAULT_PANEL_COLOR);

        RelativeLayout.LayoutParams panelShapeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mPanelShape.setLayoutParams(panelShapeLayoutParams);
        relativeLayout.addView(mPanelShape);

        mPanelShapeHandle = new PanelShapeHandle(getContext(), DEFAULT_PANEL_COLOR);

        // Fixed 200 by 200 px, not scaled with the panel, anchored bottom-left on top of the
        // full-size shape.
        RelativeLayout.LayoutParams handlePanelLayoutParams = new RelativeLayout.LayoutParams(200, 200);
        mPanelShapeHandle.setLayoutParams(handlePanelLayoutParams);
        handlePanelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        handlePanelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mPanelShapeHandle.setId(PANEL_HANDLE_RIGHT_ID);
        relativeLayout.addView(mPanelShapeHandle);

        mPanelShapeHandleDecoration = new PanelShapeHandleDecoration(getContext(), 0xffb33361);

        // Fixed 360 by 360 px, bottom-aligned and placed just right of the handle by its id; it
        // keeps its own color, which setPanelColor leaves unchanged.
        RelativeLayout.LayoutParams panelShapeHandleDecorationParams = new RelativeLayout.LayoutParams(360, 360);
        mPanelShapeHandleDecoration.setLayoutParams(panelShapeHandleDecorationParams);
        panelShapeHandleDecorationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panelShapeHandleDecorationParams.addRule(RelativeLayout.RIGHT_OF, PANEL_HANDLE_RIGHT_ID);
        relativeLayout.addView(mPanelShapeHandleDecoration);

    }

    private void addPanelFooter(Context context) {

        mFooterLinearLayout = new LinearLayout(context);
        // Gets the remaining 0.125 of the height, e.g. 112.5 px of 900; its weight sum of 1 lets
        // the three children split the width 0.1, 0.7 and 0.2, i.e. 108, 756 and 216 px of a 1080
        // px footer, in the order they are added.
        LayoutParams footerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        footerLayoutParams.weight = 0.125f;
        mFooterLinearLayout.setLayoutParams(footerLayoutParams);
        mFooterLinearLayout.setBackgroundColor(DEFAULT_PANEL_COLOR);
        mFooterLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mFooterLinearLayout.setWeightSum(1);
        addView(mFooterLinearLayout);

        addLogoView(context);
        addRecommendedByView(context);
        addParentalView(context);

    }

    private void addLogoView(Context context) {

        LinearLayout.LayoutParams logoLiLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        logoLiLayoutParams.weight = 0.1f;

        mLogoView = new LogoView(context);
        mLogoView.setLayoutParams(logoLiLayoutParams);
        mLogoView.setBackgroundColor(0xffff0000);
        mFooterLinearLayout.addView(mLogoView);

    }

    private void addRecommendedByView(Context context) {

        LinearLayout.LayoutParams recommendedLiLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        recommendedLiLayoutParams.weight = 0.7f;

        mRecommendedTV = new TextView(context);
        mRecommendedTV.setLayoutParams(recommendedLiLayoutParams);
        mRecommendedTV.setText(DEFAULT_RECOMMENDED_BY_TEXT);
        mRecommendedTV.setTextColor(DEFAULT_RECOMMENDED_BY_TEXT_COLOR);
        mRecommendedTV.setGravity(Gravity.CENTER_VERTICAL);

        // Scales with the smaller side, e.g. a 1080 by 900 view gives 900 * 0.009 = 8.1, which
        // setTextSize(float) reads as scaled pixels; this only works because onLayout stored the
        // sizes first.
        float recommendedTextSize = Math.min(mViewHeight, mViewWidth) * RECOMMENDED_TEXT_SIZE_MULTIPLIER;
        mRecommendedTV.setTextSize(recommendedTextSize);

        mFooterLinearLayout.addView(mRecommendedTV);

    }


    private void addParentalView(Context context) {

        LinearLayout.LayoutParams parentLiLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        parentLiLayoutParams.weight = 0.2f;

        mParentalLockView = new ParentalLockView(context);
        mParentalLockView.setLayoutParams(parentLiLayoutParams);
        mFooterLinearLayout.addView(mParentalLockView);

    }


    private void allowPanelTransparency() {
        // Draws the view into a hardware layer and clears its background, so areas the children
        // don't paint stay see-through over the activity.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Valid only after the first layout has built the children. Before that, the fields are null.
     */
    protected void setPanelColor(int color) {
        mPanelShape.setPanelColor(color);
        mPanelShapeHandle.setPanelColor(color);
        mFooterLinearLayout.setBackgroundColor(color);
    }


    public void show(Activity activity){
        // Height is a fixed 900 px and Gravity.BOTTOM anchors it to the bottom of the activity's
        // content frame; a second call would add a view that already has a parent, which Android
        // rejects with IllegalStateException.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 900);
        params.gravity = Gravity.BOTTOM;

        activity.addContentView(this, params);
    }

}
