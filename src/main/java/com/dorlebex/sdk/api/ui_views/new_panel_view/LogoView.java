/*
 * An ImageView whose four constructors, covering creation from code and from XML attributes, all
 * funnel into one private init so that shared setup runs the same way whichever path creates the
 * view.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorlebex.sdk.api.ui_views.custom_drawables.DorlebexLogoDrawable;

public class LogoView extends ImageView{

    public LogoView(Context context) {
        super(context);
        init();
    }

    public LogoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LogoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        setLogoImage();
    }

    public void setLogoImage(){
        setImageDrawable(new DorlebexLogoDrawable());
    }
}
