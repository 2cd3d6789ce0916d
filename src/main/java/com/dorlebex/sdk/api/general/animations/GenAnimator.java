package com.dorlebex.sdk.api.general.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.dorlebex.sdk.api.general.utils.SdkAnimationsUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

/**
 * The SDK's general view animations.
 */
public class GenAnimator {

    private static final int POP_DURATION = 300;
    private static final int PANEL_BUTTON_BOUNCE_DURATION = 100;
    private static final int PANEL_BUTTON_BOUNCE_DP = 6;

    public interface ViewAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * A press animation over the given duration, half down and half back.
     */
    public static void clickItemAnimation(View view, int duration, final ViewAnimationListener listener) {
        SdkAnimationsUtils.animateClick(view, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }, duration / 2, duration / 2);
    }

    /**
     * Grows the view out of the given screen point.
     */
    public static void playPopInFromRightTop(View view, int[] screenPoint, Animator.AnimatorListener listener) {
        playPop(view, screenPoint, 0f, 1f, listener);
    }

    /**
     * Shrinks the view into the given screen point.
     */
    public static void playPopOutToRightTop(View view, int[] screenPoint, Animator.AnimatorListener listener) {
        playPop(view, screenPoint, 1f, 0f, listener);
    }

    private static void playPop(View view, int[] screenPoint, float from, float to, Animator.AnimatorListener listener) {
        // The pivot is the screen point, taken relative to where the view stands on screen
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        view.setPivotX(screenPoint[0] - viewLocation[0]);
        view.setPivotY(screenPoint[1] - viewLocation[1]);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to),
                PropertyValuesHolder.ofFloat(View.ALPHA, from, to));
        animator.setDuration(POP_DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * A short bounce of the handle towards the panel's edge: down for a bottom panel, up for a top
     * one.
     */
    public static void playPanelButtonClickAnimation(View view, PANEL_TYPE panelType, Animator.AnimatorListener listener) {
        float bounce = Utils.dpTOpx(view.getContext(), PANEL_BUTTON_BOUNCE_DP);
        if (panelType == PANEL_TYPE.TOP) {
            bounce = -bounce;
        }
        float start = view.getTranslationY();

        ObjectAnimator out = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, start, start + bounce);
        out.setDuration(PANEL_BUTTON_BOUNCE_DURATION);
        ObjectAnimator back = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, start + bounce, start);
        back.setDuration(PANEL_BUTTON_BOUNCE_DURATION);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(out, back);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /**
     * Slides the panel to the given vertical offset, to expand or collapse it.
     */
    public static void playPanelExpandCollapseAnimation(View view, float toTranslationY, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), toTranslationY);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
