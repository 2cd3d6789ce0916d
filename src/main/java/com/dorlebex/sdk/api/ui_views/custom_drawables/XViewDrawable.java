/*
 * Draws a cross as two diagonal lines from corner to corner of the current bounds. The stroke
 * width is picked once, in the constructor, from the device's screen-size class, and alpha and
 * colour filter go straight to the single paint.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A simple drawable creating two lines forming a cross
 */
public class XViewDrawable extends Drawable {

    private Paint mXPaint;
    private int mHeight;
    private int mWidth;
    /**
     * Colour given by the caller; it is set on the paint once in init.
     */
    private int mDefaultColor;


    public XViewDrawable(Context paContext, int paColor) {
        mDefaultColor = paColor;
        init(paContext);
    }


    private void init(Context paContext) {
        mXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mXPaint.setColor(mDefaultColor);
        // Pixel width fixed at construction; it does not change with later bounds or configuration
        // changes.
        mXPaint.setStrokeWidth(getStrokeSizeByScreenLayout(paContext));
        mXPaint.setStrokeCap(Paint.Cap.ROUND);
        mXPaint.setDither(true);
    }

    /**
     * Picks the stroke width from the screen-size class
     *
     * @param paContext      - context needed to extract screen-size related info
     * @return stroke size according to screen-size
     */
    private static int getStrokeSizeByScreenLayout(Context paContext) {
        // Masking keeps only the size bits of screenLayout. NORMAL gets 8 px; SMALL, LARGE and
        // XLARGE get 5 px; any other value, such as an undefined size, gets 9 px.
        int screenLayout = paContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int stroke;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                stroke = 8;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                stroke = 5;
                break;
            default:
                stroke = 9;
                break;
        }
        return stroke;
    }

    @Override
    public void draw(Canvas paCanvas) {


        // Lines run from bottom-left to top-right and from top-left to bottom-right. With round
        // caps, each end reaches half the stroke width past the corner point, for example 4 px
        // with the 8 px stroke.
        paCanvas.drawLine(0, mHeight, mWidth, 0, mXPaint);
        paCanvas.drawLine(0, 0, mWidth, mHeight, mXPaint);


    }

    @Override
    public void setAlpha(int paAlpha) {
        mXPaint.setAlpha(paAlpha);
    }

    @Override
    public void setColorFilter(ColorFilter paColorFilter) {
        mXPaint.setColorFilter(paColorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect paBounds) {
        super.onBoundsChange(paBounds);
        mWidth = paBounds.width();
        // draw reads only these two sizes, so a new size takes effect on the next draw.
        mHeight = paBounds.height();
    }
}
