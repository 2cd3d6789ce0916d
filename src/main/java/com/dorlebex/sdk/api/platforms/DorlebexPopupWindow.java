package com.dorlebex.sdk.api.platforms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A window floating over the activity's own window, for engines whose content view the SDK must not
 * touch. It holds one view at a time.
 */
public class DorlebexPopupWindow {

    private final Activity mActivity;
    private final FrameLayout mContainer;
    private final PopupWindow mPopupWindow;
    private View mView;
    private int mGravity = Gravity.BOTTOM;

    // Offset from the gravity's edge, moved by dragging
    private int mOffsetX;
    private int mOffsetY;
    private float mLastTouchX;
    private float mLastTouchY;

    public DorlebexPopupWindow(Activity activity, int width, int height) {
        mActivity = activity;
        mContainer = new FrameLayout(activity);
        mPopupWindow = new PopupWindow(mContainer, width, height);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setDraggable(boolean draggable) {
        if (!draggable) {
            mContainer.setOnTouchListener(null);
            return;
        }
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastTouchX = event.getRawX();
                        mLastTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - mLastTouchX);
                        int dy = (int) (event.getRawY() - mLastTouchY);
                        mLastTouchX = event.getRawX();
                        mLastTouchY = event.getRawY();
                        // Offsets count away from the gravity's edge, so they run against the
                        // finger on the right and bottom edges.
                        mOffsetX += (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? -dx : dx;
                        mOffsetY += (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? -dy : dy;
                        mPopupWindow.update(mOffsetX, mOffsetY, -1, -1);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Replaces the held view, taking it from any parent it had.
     */
    public void addView(View view) {
        mView = view;
        ViewParent parent = view.getParent();
        if (parent == mContainer) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    /**
     * Puts the held view back into the popup first, in case it was taken out while hidden.
     */
    public void show() {
        if (mView != null) {
            addView(mView);
        }
        if (!mPopupWindow.isShowing() && !mActivity.isFinishing()) {
            mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), mGravity, mOffsetX, mOffsetY);
        }
    }

    public void hide() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
