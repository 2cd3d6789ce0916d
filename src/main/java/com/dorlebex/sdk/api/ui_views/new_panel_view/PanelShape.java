/*
 * Draws a panel silhouette in three steps: a filled main shape with a curved top edge, an inner
 * region erased with a CLEAR paint, and a stroke around that region. Paints and paths are rebuilt
 * from the current width and height on every onLayout, and onDraw only replays them. All geometry
 * is a fraction of the view size except the fixed 140 px corner radius and a few fixed control
 * points.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class PanelShape extends View {

    /**
     * Fraction of the height left above the panel's top edge; a 500 px tall view gives a 100 px
     * margin.
     */
    private static final float TOP_MARGIN_PERCENT = 0.2f;
    /**
     * Radius, in raw pixels, of the top-right rounded corner; it is not scaled by density.
     */
    private static final float TOP_CORNER_RADIUS = 140f;
    /**
     * Under the CLEAR transfer mode set in initShapePaint the covered pixels are erased whatever
     * this color is.
     */
    private static final int HOLLOW_PAINT_COLOR = 0x10000000;

    private Path mPointyCapPath;
    private Path mMainShapePath;
    private Path mInnerHollowPath;

    private Paint mPaint;
    private Paint mInnerHollowPaint;
    private Paint mBorderPaint;

    private int mViewHeight;
    private int mViewWidth;
    private int mPanelColor;

    public PanelShape(Context context, int panelColor) {
        super(context);
        mPanelColor = panelColor;
        init();
    }

    public PanelShape(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanelShape(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PanelShape(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        // A hardware layer gives the view its own buffer, so the CLEAR paint in onDraw erases only
        // this view's pixels and the hole shows whatever lies behind the view.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * onDraw needs at least one layout pass first, because the paths stay null until this runs.
     */
    private void layout() {
        initShapePaint();

        float topMargin = mViewHeight * TOP_MARGIN_PERCENT;
        initMainShapePath(topMargin);
        initPointyCapShapePath(topMargin);
        hollowShape(topMargin);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mViewWidth = getWidth();
        mViewHeight = getHeight();

        layout();
    }

    /**
     * Cubic curve from the right edge at the top margin back to x = 47, with control points at 30%
     * and 15% of the width, the second one at y = 0; close joins the end back to the start.
     */
    private void initPointyCapShapePath(float topMargin) {
        Point endPoint = new Point(mViewWidth, (int) topMargin);
        Point handle1 = new Point((int) (mViewWidth * 0.3), (int) topMargin);
        Point handle2 = new Point((int) (mViewWidth * 0.15), 0);
        Point handleEntry = new Point(47, (int) topMargin);
        mPointyCapPath = new Path();
        mPointyCapPath.moveTo(endPoint.x, endPoint.y);
        mPointyCapPath.cubicTo(handle1.x, handle1.y, handle2.x, handle2.y, handleEntry.x, handleEntry.y);
        mPointyCapPath.close();
    }

    private void initMainShapePath(float topMargin) {
        float cornerRadius = TOP_CORNER_RADIUS;
        // The 140 px square in the top-right corner; arcTo starting at 0 and sweeping -90 degrees
        // runs counterclockwise from the square's right-middle point to its top-middle point.
        RectF forcornersRect = new RectF(mViewWidth - cornerRadius, topMargin, mViewWidth, topMargin + cornerRadius);
        mMainShapePath = new Path();
        mMainShapePath.moveTo(mViewWidth, mViewHeight);
        mMainShapePath.lineTo(mViewWidth, topMargin + cornerRadius);
        mMainShapePath.arcTo(forcornersRect, 0, -90);

        Point handle1 = new Point(70, (int) topMargin);
        Point handle2 = new Point(-260, -60);
        // The curve ends on the left edge at y = topMargin * 5 + 140; a 100 px tall view gives
        // topMargin 20 and an end point of (0, 240).
        Point handleEntry = new Point(0, (int) (topMargin * 5 + cornerRadius));

        mMainShapePath.cubicTo(handle1.x, handle1.y, handle2.x, handle2.y, handleEntry.x, handleEntry.y);
        mMainShapePath.lineTo(0, mViewHeight);
        mMainShapePath.lineTo(mViewWidth, mViewHeight);
        mMainShapePath.close();
    }

    private void initShapePaint() {
        mPaint = new Paint();
        mPaint.setColor(mPanelColor);

        mInnerHollowPaint = new Paint();
        mInnerHollowPaint.setColor(HOLLOW_PAINT_COLOR);
        mInnerHollowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mBorderPaint = new Paint();
    }

    /**
     * Inner cut-out inset by 4% of the width on each side. For a 1000 x 500 view the margin is 40,
     * the top is 100 + 50 = 150, the left edge is x = 40 and the bottom is y = 475.
     */
    private void hollowShape(float topMargin) {
        float margin = (float) (mViewWidth * 0.04);
        float hollowTop = (float) (topMargin + (mViewHeight * 0.1)) ;
        float beginHollowLeft = margin;
        float beginHollowBottom = (float) (mViewHeight * 0.95);
        float topInnerRoundEdge = (float) (mViewHeight * 0.8);
        float topInnerRoundEdgeRight = mViewWidth - (1.25f * margin);
        float topInnerRoundEdgeLeft = mViewWidth - (3.5f * margin);
        float topInnerRoundEdgeBottom = (mViewHeight * 0.9f);

        // With the same 1000 x 500 view this rect spans x 860 to 950 and y 400 to 450.
        RectF forTopInnerRoundEdgeRect = new RectF(topInnerRoundEdgeLeft, topInnerRoundEdge, topInnerRoundEdgeRight, topInnerRoundEdgeBottom);

        float bottomInnerRoundEdgeRight = topInnerRoundEdgeLeft;
        float bottomInnerRoundEdgeLeft = topInnerRoundEdgeLeft - (4 * margin);
        float bottomInnerRoundEdgeBottom = beginHollowBottom;
        // The top mirrors the gap below the first rect: 500 - 2 * (500 - 450) = 400, so the second
        // rect spans x 700 to 860 and y 400 to 475.
        float bottomInnerRoundEdgeTop = mViewHeight - (2 * (mViewHeight - topInnerRoundEdgeBottom));
        RectF forBottomInnerRoundEdgeRect = new RectF(bottomInnerRoundEdgeLeft, bottomInnerRoundEdgeTop, bottomInnerRoundEdgeRight, bottomInnerRoundEdgeBottom);

        mInnerHollowPath = new Path();

        //top line
        mInnerHollowPath.moveTo(beginHollowLeft, hollowTop);
        mInnerHollowPath.lineTo((mViewWidth - margin), hollowTop);

        //right line
        mInnerHollowPath.lineTo((mViewWidth - margin), topInnerRoundEdge);
        mInnerHollowPath.lineTo(topInnerRoundEdgeRight, topInnerRoundEdge);
        // Each arcTo first draws a straight line from the current point to the arc's start, so the
        // outline stays one connected path.
        mInnerHollowPath.arcTo(forTopInnerRoundEdgeRect, -90, -90);
        mInnerHollowPath.arcTo(forBottomInnerRoundEdgeRect, 0, 90);
        mInnerHollowPath.lineTo(beginHollowLeft, beginHollowBottom);
        mInnerHollowPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill the panel first, then erase the inner path, so the hole is cut out of the fill
        // rather than drawn under it.
        canvas.drawPath(mMainShapePath, mPaint);
        canvas.drawPath(mInnerHollowPath, mInnerHollowPaint);

        //border
        mBorderPaint.setColor(0xBCCAFFCA);
        // A paint of its own: the hollow paint keeps erasing a filled region on every redraw,
        // and the border is drawn, not erased.
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(5);
        canvas.drawPath(mInnerHollowPath, mBorderPaint);

        super.onDraw(canvas);
    }

    /**
     * Keeps the color for the paint that each layout rebuilds; before the first layout, while
     * mPaint is still null, nothing is redrawn.
     */
    public void setPanelColor(int color) {
        mPanelColor = color;
        if (mPaint != null) {
            mPaint.setColor(color);
            postInvalidate();
        }
    }
}
