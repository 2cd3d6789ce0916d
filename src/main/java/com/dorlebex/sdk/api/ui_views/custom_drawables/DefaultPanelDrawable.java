/*
 * Draws a panel's open or close handle: a solid background shape with a plus sign (open) or minus
 * sign (close). Geometry is built in initRectF from the current bounds, panel type and drawable
 * type. It is rebuilt whenever the bounds or the panel type change, and draw only paints the
 * shapes prepared for its own drawable type. Colours and alpha are kept in fields and reapplied to
 * both paints on every draw, so they survive the paint resets that setColor causes.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

/**
 * This Drawable draws the open / close handle of a panel with a plus or minus sign.
 */
public class DefaultPanelDrawable extends Drawable {

    private Path mPlus;
    private Path mMinus;
    private Paint mBgPaint;
    private Paint mXPaint;
    /**
     * Fixed at construction; initRectF builds only the open shapes or only the close shapes,
     * depending on this type.
     */
    private PanelDrawableType mDrawableType;
    private int mBaseColor;
    private int mXcolor;
    private int mHeight;
    private int mWidth;

    private PANEL_TYPE mPanelType;

    /**
     * For each view type, a rounded rect and a plain rect are drawn together, so the plain rect
     * squares off the corners it covers and the rounded rect keeps its other corners rounded.
     */
    private RectF mOpenBackgroundRoundedRectF;
    private RectF mCloseBackgroundRoundedRectF;

    private RectF mOpenBackgroundRectF;
    private RectF mCloseBackgroundRectF;


    private static final float SIZE_RATIO = 0.54f;
    private static final float LINE_WIDTH = 0.258f;
    private static final float CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN = 0.6f;
    /**
     * When false, draw paints only the background, leaving out the plus or minus path.
     */
    private boolean mDrawSign = true;
    /**
     * Kept apart from the paints because draw reapplies each paint's colour, which would otherwise
     * wipe out an alpha set earlier.
     */
    private int mAlpha = 255;



    public DefaultPanelDrawable(Context paContext,
                                PANEL_TYPE paPanelType,
                                PanelDrawableType paDrawableType) {
        mPlus = new Path();
        mMinus = new Path();
        float scale = ScreenUtils.getScaleFactor(paContext);
        mWidth = (int) (mWidth * scale);
        // Both sizes are zero until the first onBoundsChange, which replaces them with the real
        // bounds and runs initRectF again.
        mHeight = (int) (mHeight * scale);

        mBaseColor = Color.parseColor("#ffffff");
        mXcolor =  Color.parseColor("#cdffffff");
        mXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mXPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mXPaint.setStrokeJoin(Paint.Join.ROUND);
        mXPaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds the corners of the plus and minus outlines, which are drawn with FILL_AND_STROKE.
        mXPaint.setPathEffect(new CornerPathEffect(15));
        mXPaint.setColor(mXcolor);
        mXPaint.setShadowLayer(4.5f, 0f, 1.5f, 0x45000000);
        mXPaint.setDither(true);

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBgPaint.setColor(mBaseColor);
        mBgPaint.setDither(true);

        this.mPanelType = paPanelType;
        mDrawableType = paDrawableType;
        // Builds the geometry here so that draw has shapes to use even before any bounds are set.
        initRectF();
    }


    @Override
    public void setAlpha(int paAlpha) {
        mAlpha = paAlpha;
        // The paints get the raw value at once; draw later scales it by each colour's own alpha.
        mBgPaint.setAlpha(paAlpha);
        mXPaint.setAlpha(paAlpha);
    }

    @Override
    public void setColorFilter(ColorFilter paColorFilter) {
        // setColor in draw does not clear a colour filter, so the filter set here lasts across
        // draws.
        mBgPaint.setColorFilter(paColorFilter);
        mXPaint.setColorFilter(paColorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect paRect) {
        super.onBoundsChange(paRect);
        mWidth = paRect.width();
        mHeight = paRect.height();
        // Geometry depends on width and height, so it is recomputed for every new size.
        initRectF();
    }

    /**
     * Initializes the background {@link android.graphics.RectF}'s and the sign path according to the {@link com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE}.
     */
    private void initRectF() {
        // TOP squares off the top and rounds the bottom; BOTTOM does the opposite. For height 100
        // and a close view, TOP uses the band 0..40 with the minus centred at y 20, and BOTTOM
        // uses 60..100 with the minus at y 80.
        switch (mPanelType) {
            case TOP:
                if (mDrawableType == PanelDrawableType.OPEN_VIEW) {
                    mOpenBackgroundRectF = new RectF(0, 0, mWidth, mHeight / 2f);
                    mOpenBackgroundRoundedRectF = new RectF(0, 0, mWidth, mHeight);
                    generatePlusButtonPath(mWidth / 2f, mHeight / 2f);

                } else {
                    // The plain rect covers only part of the band (0..30.77 for height 100), so
                    // the rounded corners stay visible at the band's lower edge.
                    mCloseBackgroundRectF = new RectF(0, 0, mWidth, ((mHeight - mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN) / 1.3f));
                    mCloseBackgroundRoundedRectF = new RectF(0, 0, mWidth, mHeight - mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN);
                    float y = (mHeight - mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN) / 2f;
                    generateMinusButtonPath(mWidth / 2f, y);
                }
                break;
            case BOTTOM:
                if (mDrawableType == PanelDrawableType.OPEN_VIEW) {
                    mOpenBackgroundRectF = new RectF(0, mHeight / 2f, mWidth, mHeight);
                    mOpenBackgroundRoundedRectF = new RectF(0, 0, mWidth, mHeight);
                    generatePlusButtonPath(mWidth / 2f, mHeight / 2f);
                } else {
                    // Starts at 78 for height 100, keeping the upper rounded corners of the
                    // 60..100 band.
                    mCloseBackgroundRectF = new RectF(0, (mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN) * 1.3f, mWidth, mHeight);
                    mCloseBackgroundRoundedRectF = new RectF(0, (mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN), mWidth, mHeight);
                    float y = mHeight * CLOSE_BUTTON_SIZE_RATIO_RELATIVE_TO_OPEN;
                    y = y + (mHeight - y) / 2f;
                    generateMinusButtonPath(mWidth / 2f, y);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Creates the plus Path to be drawn on the open view
     *
     * @param paX - x center
     * @param paY - y center
     */
    private void generatePlusButtonPath(float paX, float paY) {
        // For width 100: size 54, lineSize 25.8, sideLength about 19.63, and the half-thickness
        // term (lineSize / 2) / 2 is 6.45. The bars are therefore 12.9 thick and each arm reaches
        // about 26.08 from the centre.
        float size = mWidth * SIZE_RATIO;
        float lineSize = mWidth * LINE_WIDTH;
        float sideLength = size / 2 - lineSize / 3.5f;


        mPlus.reset();
        // Traces the 12-corner plus outline, starting at the lower-left inner corner and going
        // round through the left, top, right and bottom arms.
        mPlus.moveTo(paX - (lineSize / 2) / 2,
                paY + (lineSize / 2) / 2);
        mPlus.lineTo(paX - sideLength - (lineSize / 2) / 2,
                paY + (lineSize / 2) / 2);
        mPlus.lineTo(paX - sideLength - (lineSize / 2) / 2,
                paY - (lineSize / 2) / 2);
        mPlus.lineTo(paX - (lineSize / 2) / 2,
                paY - (lineSize / 2) / 2);
        mPlus.lineTo(paX - (lineSize / 2) / 2,
                paY - sideLength - (lineSize / 2) / 2);
        mPlus.lineTo(paX + (lineSize / 2) / 2,
                paY - sideLength - (lineSize / 2) / 2);
        mPlus.lineTo(paX + (lineSize / 2) / 2,
                paY - (lineSize / 2) / 2);
        mPlus.lineTo(paX + sideLength + (lineSize / 2) / 2,
                paY - (lineSize / 2) / 2);
        mPlus.lineTo(paX + sideLength + (lineSize / 2) / 2,
                paY + (lineSize / 2) / 2);
        mPlus.lineTo(paX + (lineSize / 2) / 2,
                paY + (lineSize / 2) / 2);
        mPlus.lineTo(paX + (lineSize / 2) / 2,
                paY + sideLength + (lineSize / 2) / 2);
        mPlus.lineTo(paX - (lineSize / 2) / 2,
                paY + sideLength + (lineSize / 2) / 2);
        mPlus.lineTo(paX - (lineSize / 2) / 2,
                paY + (lineSize / 2) / 2);
        // Repeats the first edge instead of calling close(), so the outline ends back on the left
        // arm's lower edge.
        mPlus.lineTo(paX - sideLength - (lineSize / 2) / 2,
                paY + (lineSize / 2) / 2);

    }

    /**
     * Creates the minus Path to be drawn on the close view
     *
     * @param paX - x center
     * @param paY - y center
     */
    private void generateMinusButtonPath(float paX, float paY) {

        float size = mWidth * SIZE_RATIO;
        float lineSize = mWidth * LINE_WIDTH;

        // A larger divisor than the plus path uses. For width 100, sideLength is about 17.08, so
        // the bar spans about 23.53 each side of the centre and is 12.9 tall.
        float sideLength = size / 2 - lineSize / 2.6f;

        mMinus.reset();
        mMinus.moveTo(paX - sideLength - (lineSize / 2) / 2,
                paY + (lineSize / 2) / 2);
        mMinus.lineTo(paX - sideLength - (lineSize / 2) / 2,
                paY - (lineSize / 2) / 2);
        mMinus.lineTo(paX + sideLength + (lineSize / 2) / 2,
                paY - (lineSize / 2) / 2);
        mMinus.lineTo(paX + sideLength + (lineSize / 2) / 2,
                paY + (lineSize / 2) / 2);
        mMinus.lineTo(paX - sideLength - (lineSize / 2) / 2,
                paY + (lineSize / 2) / 2);
        // The last segment retraces the left edge instead of calling close().
        mMinus.lineTo(paX - sideLength - (lineSize / 2) / 2,
                paY - (lineSize / 2) / 2);
    }

    @Override
    public void draw(Canvas paCanvas) {

        // Colours are reapplied from the fields on every draw, so a colour changed through
        // setBaseColor shows from the next draw on; the alpha set through setAlpha scales theirs.
        mBgPaint.setColor(mBaseColor);
        mXPaint.setColor(mXcolor);
        // Scales each colour's own alpha by the drawable alpha. For example, opaque white with
        // setAlpha(128) gives 255 * 128 / 255 = 128.
        mBgPaint.setAlpha(Color.alpha(mBaseColor) * mAlpha / 255);
        mXPaint.setAlpha(Color.alpha(mXcolor) * mAlpha / 255);

        // The corner radius scales with the width only, whatever the height.
        float panelRadius = mWidth * 0.14084508f;
        // Each case reads only the rects and path that initRectF built for that drawable type.
        switch (mDrawableType) {
            case OPEN_VIEW:
                paCanvas.drawRect(mOpenBackgroundRectF, mBgPaint);
                paCanvas.drawRoundRect(mOpenBackgroundRoundedRectF,
                        panelRadius, panelRadius, mBgPaint);
                if (mDrawSign) {
                    paCanvas.drawPath(mPlus, mXPaint);
                }
                break;
            case CLOSE_VIEW:
                paCanvas.drawRect(mCloseBackgroundRectF, mBgPaint);
                paCanvas.drawRoundRect(mCloseBackgroundRoundedRectF,
                        panelRadius, panelRadius, mBgPaint);
                if (mDrawSign) {
                    paCanvas.drawPath(mMinus, mXPaint);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sets the {@link com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE} according to the the panel top/bottom position
     *
     * @param paPanelType
     */
    public void setPanelType(PANEL_TYPE paPanelType) {
        mPanelType = paPanelType;
        // Rebuilds the rects and the sign position for the new side before redrawing.
        initRectF();
        invalidateSelf();
    }

    /**
     * Sets the base color of the drawable
     *
     * @param paBaseColor
     */
    public void setBaseColor(int paBaseColor) {
        mBaseColor = paBaseColor;
        // draw sets the colour from mBaseColor again, so the field is what counts from the next
        // draw on.
        mBgPaint.setColor(paBaseColor);
    }

    /**
     * Indicates whether to draw the plus / minus signs or not
     *
     * @param paDrawSign
     */
    public void setDrawSign(boolean paDrawSign) {
        mDrawSign = paDrawSign;
        invalidateSelf();
    }

    //==============================================================================================
    // HELPER
    //==============================================================================================
    public enum PanelDrawableType {
        OPEN_VIEW,
        CLOSE_VIEW,
    }
}
