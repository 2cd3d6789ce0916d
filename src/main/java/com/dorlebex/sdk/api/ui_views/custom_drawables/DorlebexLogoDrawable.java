/*
 * Draws a logo as a rounded white tile with six overlapping coloured circles, all sized from the
 * current bounds. onBoundsChange stores the size, the fallback rect and the corner radius, and
 * draw paints everything inside a single alpha layer.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DorlebexLogoDrawable extends  Drawable {
    private Paint mLogoPaint;
    private int mHeight;
    private int mWidth;
    private RectF mRectF;
    private int mDefaultBgColor;
    private float mDefaultBgRadius;
    /**
     * Applied as the alpha of the layer in draw, not to the paint, because each setColor call in
     * draw replaces the paint's alpha.
     */
    private int mAlpha = 255;

    private static final float CIRCLE_FIRST_LEVEL_VERTICAL_RATIO = 0.35f;
    private static final float CIRCLE_SECOND_LEVEL_VERTICAL_RATIO = 0.45f;
    private static final float CIRCLE_THIRD_LEVEL_VERTICAL_RATIO = 0.62f;
    private static final float CIRCLE_FOURTH_LEVEL_VERTICAL_RATIO = 0.58f;

    private static final float CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO = 0.3f;
    private static final float CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO = 0.31f;
    /**
     * The circle radius is a share of the width only. For width 100 it is 16 px.
     */
    private static final float CIRCLE_RADIUS_SIZE_RATIO = 0.16f;

    public DorlebexLogoDrawable() {
        super();
        mLogoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectF = new RectF();
        mDefaultBgColor = Color.WHITE;
        initPaint();
    }

    private void initPaint() {
        mLogoPaint.setDither(true);
    }

    @Override
    public void draw(Canvas paCanvas) {
        // Composites the whole logo at mAlpha in one pass, so overlapping circles do not show
        // through one another when the drawable is faded.
        int saveCount = paCanvas.saveLayerAlpha(0, 0, mWidth, mHeight, mAlpha);
        mLogoPaint.setColor(Color.parseColor("#ffffff"));

        // The drawRoundRect overload that takes float coordinates exists only from API 21; older
        // versions use the mRectF copy of the same bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paCanvas.drawRoundRect(0, 0,
                    mWidth, mHeight, mDefaultBgRadius,
                    mDefaultBgRadius, mLogoPaint);
        } else {
            paCanvas.drawRoundRect(mRectF, mDefaultBgRadius,
                    mDefaultBgRadius, mLogoPaint);
        }


        float radiusSize = mWidth * CIRCLE_RADIUS_SIZE_RATIO;
        mLogoPaint.setColor(Color.parseColor("#f8de46"));
        // Circles are placed by ratios of the bounds, with the side pairs mirrored as x and width
        // minus x. For 100 x 100 the centres are (50, 35), (31, 62), (69, 62), (30, 45) and (70,
        // 45), with the last white circle at (50, 58).
        paCanvas.drawCircle(mWidth / 2, mHeight * CIRCLE_FIRST_LEVEL_VERTICAL_RATIO, radiusSize, mLogoPaint);
        mLogoPaint.setColor(Color.parseColor("#e13333"));
        paCanvas.drawCircle(mWidth * CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_THIRD_LEVEL_VERTICAL_RATIO, radiusSize, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#4aaed3"));
        paCanvas.drawCircle(mWidth - mWidth * CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_THIRD_LEVEL_VERTICAL_RATIO, radiusSize, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#f5f8a850"));
        paCanvas.drawCircle(mWidth * CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_SECOND_LEVEL_VERTICAL_RATIO, radiusSize, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#f5b0d63a"));
        paCanvas.drawCircle(mWidth - mWidth * CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_SECOND_LEVEL_VERTICAL_RATIO, radiusSize, mLogoPaint);

        // Drawn last so that it sits on top of the circles around it.
        mLogoPaint.setColor(Color.parseColor("#ffffff"));
        paCanvas.drawCircle(mWidth / 2, mHeight * CIRCLE_FOURTH_LEVEL_VERTICAL_RATIO, radiusSize, mLogoPaint);
        paCanvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int paAlpha) {
        // applied to the whole drawing in draw: every colour set there would replace a paint alpha
        mAlpha = paAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter paColorFilter) {
        mLogoPaint.setColorFilter(paColorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect paBounds) {
        super.onBoundsChange(paBounds);
        mWidth = paBounds.width();
        mHeight = paBounds.height();
        mRectF = new RectF(0, 0, mWidth, mHeight);
        // The tile's corner radius is a tenth of the width: 10 px for a width of 100.
        mDefaultBgRadius = mWidth * 0.1f;
    }
}
