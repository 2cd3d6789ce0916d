/*
 * A LinearLayout that, whichever constructor is used, only sets a fixed solid background color
 * through init and layout, with no children or behaviour of its own; PanelViewWrapper puts it in
 * the right-hand 0.2 slot of its footer.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ParentalLockView extends LinearLayout {
    public ParentalLockView(Context context) {
        super(context);
        init();
    }

    public ParentalLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParentalLockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ParentalLockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        layout();

    }

    private void layout() {

        this.setBackgroundColor(0xff0000ff);

    }

}
