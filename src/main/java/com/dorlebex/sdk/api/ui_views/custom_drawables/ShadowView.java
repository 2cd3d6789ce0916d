/*
 * A View that paints a blurred black rounded rectangle, used as a drop shadow whose position
 * follows the panel side and the handle position. setConfiguration stores both and prepareView
 * turns them, together with the view's size, into an offset rect, which onDraw fills. prepareView
 * runs again on every size change and reads both configuration fields, so setConfiguration has to
 * be called before the view gets its first size.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

public class ShadowView extends View {

    private Paint mPaint;
    private RectF mRectF;
    private float mCornerRadius;
    private PANEL_TYPE mPanelType;
    private HANDLE_POSITION mHandlePosition;

    public ShadowView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // A blur radius of 3 dp and a corner radius of 4 dp, converted to pixels for the device.
        int blur = Utils.dpTOpx(getContext(), 3);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#000000"));
        mPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        mCornerRadius = Utils.dpTOpx(getContext(), 4);
        // BlurMaskFilter is not applied under hardware acceleration, so the view draws on a
        // software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);

    }

    private void prepareView() {

        // Offsets of 13 dp horizontally and 11 dp vertically move the shadow rect relative to the
        // view's own bounds.
        int horizontal = Utils.dpTOpx(getContext(), 13);
        int vertical = Utils.dpTOpx(getContext(), 11);
        mRectF = new RectF();

        switch (mPanelType) {
            case TOP:
                switch (mHandlePosition) {
                    case CENTER:
                        // CENTER insets both sides by the 13 dp horizontal offset, END shifts the
                        // rect right by it, and other positions shift it left. TOP moves it up by
                        // 11 dp. For a width of 200 at density 1, CENTER spans 13..187.
                        mRectF.set(horizontal, -vertical, getWidth() - horizontal, getHeight() - vertical);
                        break;
                    case END:
                        mRectF.set(horizontal, -vertical, getWidth() + horizontal, getHeight() - vertical);
                        break;

                    default:
                        mRectF.set(-horizontal, -vertical, getWidth() - horizontal, getHeight() - vertical);
                        break;
                }
                break;

            // BOTTOM and any other type shift the rect down by 11 dp. For width 200 at density 1
            // and position END, it spans x 13..213 and y 11..height + 11.
            case BOTTOM:
            default:
                switch (mHandlePosition) {
                    case CENTER:
                        mRectF.set(horizontal, vertical, getWidth() - horizontal, getHeight() + vertical);
                        break;
                    case END:
                        mRectF.set(horizontal, vertical, getWidth() + horizontal, getHeight() + vertical);
                        break;
                    default:
                        mRectF.set(-horizontal, vertical, getWidth() - horizontal, getHeight() + vertical);
                        break;
                }
                break;
        }

        // Redraws with the new rect; prepareView is reached both from layout and from
        // setConfiguration.
        invalidate();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        prepareView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mRectF, mCornerRadius, mCornerRadius, mPaint);
    }

    public void setConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePosition) {
        mPanelType=panelType;
        mHandlePosition=handlePosition;
        prepareView();
        // postInvalidate also works from threads other than the UI thread, on top of the
        // invalidate in prepareView.
        postInvalidate();
    }
}
