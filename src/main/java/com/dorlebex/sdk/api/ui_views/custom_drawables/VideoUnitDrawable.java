/*
 * Draws a placeholder video tile. It has a two-tone rounded background, a play triangle filled
 * with a vertical gradient, and bold centred text near the bottom, all scaled to the bounds.
 * onBoundsChange builds the corner radius and the triangle path, and draw paints everything inside
 * one alpha layer.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class VideoUnitDrawable extends Drawable {


    private Paint mPaint;
    private int mHeight;
    private int mWidth;
    private RectF mRectF;
    private float mDefaultBgRadius;
    private Path mPath;
    /**
     * Used as the layer alpha in draw, because the colours set there replace the paint's own
     * alpha.
     */
    private int mAlpha = 255;

    public VideoUnitDrawable() {
        super();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectF = new RectF();
        mPath = new Path();
        mPaint.setDither(true);
    }

    @Override
    public void draw(Canvas paCanvas) {
        // Composites the tile at mAlpha in one pass, so the overlapping shapes fade together.
        int saveCount = paCanvas.saveLayerAlpha(0, 0, mWidth, mHeight, mAlpha);

        mPaint.setColor(Color.parseColor("#7297A3"));
        // Clears any shader so the background is a plain colour.
        mPaint.setShader(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            paCanvas.drawRoundRect(0, 0,
                    mWidth, mHeight, mDefaultBgRadius,
                    mDefaultBgRadius, mPaint);
            // The lighter rect stops at 95% of the height, leaving a strip of the darker base
            // visible along the bottom edge.
            mPaint.setColor(Color.parseColor("#90C3D4"));
            paCanvas.drawRoundRect(0, 0,
                    mWidth, mHeight - mHeight * 0.05f, mDefaultBgRadius,
                    mDefaultBgRadius, mPaint);

        } else {
            paCanvas.drawRoundRect(mRectF, mDefaultBgRadius,
                    mDefaultBgRadius, mPaint);
            mPaint.setColor(Color.parseColor("#90C3D4"));
            // The shared mRectF is shrunk for the lighter layer and reset to full bounds straight
            // after, so the next draw starts from the full rect again.
            mRectF.set(0, 0,
                    mWidth, mHeight - mHeight * 0.05f);
            paCanvas.drawRoundRect(mRectF, mDefaultBgRadius,
                    mDefaultBgRadius, mPaint);
            mRectF.set(0, 0,
                    mWidth, mHeight);
        }


        // The gradient runs from the top to the bottom of the bounds. It is built again on each
        // draw and cleared afterwards so the text is drawn in a flat colour.
        mPaint.setShader(new LinearGradient(0, 0, 0, mHeight, Color.parseColor("#614C45"), Color.parseColor("#FAC7B6"), Shader.TileMode.CLAMP));
        paCanvas.drawPath(mPath, mPaint);
        mPaint.setShader(null);

        mPaint.setColor(Color.parseColor("#362A25"));
        // Text size is 12% of the width, and the baseline sits at 90% of the height.
        mPaint.setTextSize(mWidth * 0.12f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paCanvas.drawText("DORLEBEX TV", mWidth / 2f, mHeight - mHeight * 0.1f, mPaint);
        paCanvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int paAlpha) {
        // applied to the whole drawing in draw: every colour set there would replace a paint alpha
        mAlpha = paAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter paColorFilter) {
        mPaint.setColorFilter(paColorFilter);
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
        // The corner radius is a tenth of the width.
        mDefaultBgRadius = mWidth * 0.1f;

        // Play triangle
        mPath = new Path();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        // For 100 x 100 the triangle points are (25, 23.75), (25, 75) and (75, 50), giving a
        // right-pointing play shape.
        mPath.moveTo(mWidth / 4f, (mHeight-mHeight * 0.05f) / 4f);
        mPath.lineTo(mWidth / 4f, mHeight - mHeight / 4f);
        mPath.lineTo(mWidth - mWidth / 4f, mHeight / 2f);
        mPath.close();
    }

}
