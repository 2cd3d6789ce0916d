/*
 * Draws one filled handle shape in the panel color. The flat-topped shape has a rounded top-right
 * corner. The paint and path are rebuilt from the view size on every onLayout, so onDraw always
 * matches the current bounds. setWillNotDraw(false) makes the view run onDraw even though it has
 * no background. The constructors that take attributes leave the color at 0, which is transparent.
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

public class PanelShapeHandle extends View {

    private int mViewHeight;

    private Path mMainShapePath;

    private Paint mPaint;

    private int mViewWidth;

    private int mPanelColor;

    public PanelShapeHandle(Context context, int panelColor) {
        super(context);
        mPanelColor = panelColor;
        init();
    }

    public PanelShapeHandle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanelShapeHandle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PanelShapeHandle(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * From the top-left corner a line runs to the ellipse's top-middle, the arc sweeps clockwise
     * to its right-middle, then lines go down to the bottom-right and bottom-left; a 100 x 60 view
     * reaches (50, 0), curves to (100, 30) and fills down to y = 60.
     */
    private void initMainShapePath() {
        RectF forcornersRect = new RectF(0, 0, mViewWidth, mViewHeight);
        mMainShapePath = new Path();
        mMainShapePath.moveTo(0, 0);
        mMainShapePath.arcTo(forcornersRect, -90, 90);
        mMainShapePath.lineTo(mViewWidth, mViewHeight);
        mMainShapePath.lineTo(0, mViewHeight);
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

    /**
     * Keeps the color for the paint that each layout rebuilds, and redraws once laid out.
     */
    public void setPanelColor(int color) {
        mPanelColor = color;
        if (mPaint != null) {
            mPaint.setColor(color);
            postInvalidate();
        }
    }
}
