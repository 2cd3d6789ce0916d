package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

/**
 * A FrameLayout with a rounded, coloured background, standing in for a card view.
 */
public class DorlebexCardView extends FrameLayout {

    private GradientDrawable mBackground = new GradientDrawable();

    public DorlebexCardView(Context context) {
        super(context);
        setBackground(mBackground);
    }

    public void setCardBackgroundColor(int color) {
        mBackground.setColor(color);
    }

    public void setRadius(float radius) {
        mBackground.setCornerRadius(radius);
    }
}
