/*
 * Draws a small filled fillet in the panel color that fills the bottom-left corner outside an
 * elliptical curve. Like the other panel shapes, it rebuilds its paint and path from the view size
 * on every onLayout and only replays the path in onDraw. The constructors that take attributes
 * leave the color at 0, which is transparent.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class PanelShapeHandleDecoration extends View {
    private Path mMainShapePath;

    private Paint mPaint;

    private int mViewHeight;
    private int mViewWidth;
    private int mPanelColor;

    public PanelShapeHandleDecoration(Context context, int panelColor) {
        super(context);
        mPanelColor = panelColor;
        init();
    }

    public PanelShapeHandleDecoration(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanelShapeHandleDecoration(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PanelShapeHandleDecoration(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mViewWidth = getWidth();
        mViewHeight = getHeight();

        layout();
    }

    private void layout() {
        initShapePaint();
        initMainShapePath();
    }

    /**
     * Starts at the left-middle point, which is also where the arc begins, so arcTo adds no
     * joining line. Sweeping -90 degrees from 180 runs through the ellipse's lower-left quarter to
     * its bottom-middle, then lines go to the bottom-left corner and back up. A 40 x 40 view
     * curves from (0, 20) to (20, 40), and the integer halving turns an odd height such as 41 into
     * 20.
     */
    private void initMainShapePath() {
        RectF forcornersRect = new RectF(0, 0, mViewWidth, mViewHeight);
        mMainShapePath = new Path();
        mMainShapePath.moveTo(0, mViewHeight / 2);
        mMainShapePath.arcTo(forcornersRect, -180, -90);
        mMainShapePath.lineTo(0, mViewHeight);
        mMainShapePath.lineTo(0, (mViewHeight / 2));
        mMainShapePath.close();
    }

    private void initShapePaint() {
        mPaint = new Paint();
        mPaint.setColor(mPanelColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mMainShapePath, mPaint);
        super.onDraw(canvas);
    }
}
