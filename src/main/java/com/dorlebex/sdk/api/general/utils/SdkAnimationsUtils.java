package com.dorlebex.sdk.api.general.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Small view animations shared by the SDK's widgets.
 */
public class SdkAnimationsUtils {

    private static final float PRESSED_SCALE = 0.9f;

    /**
     * A press: the view shrinks for the first duration and grows back for the second, then the
     * listener hears the end.
     */
    public static void animateClick(View view, Animator.AnimatorListener listener, int pressDuration, int releaseDuration) {
        ObjectAnimator press = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, PRESSED_SCALE),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, PRESSED_SCALE));
        press.setDuration(pressDuration);

        ObjectAnimator release = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, PRESSED_SCALE, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, PRESSED_SCALE, 1f));
        release.setDuration(releaseDuration);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(press, release);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
