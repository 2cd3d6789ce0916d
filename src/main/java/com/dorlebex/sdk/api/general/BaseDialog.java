package com.dorlebex.sdk.api.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

/**
 * Base of the SDK's dialogs: shows only over a live activity and tells subclasses when the
 * orientation changes while shown.
 */
public class BaseDialog extends Dialog {

    private int mOrientation;

    private final ComponentCallbacks mConfigurationCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            if (isShowing() && newConfig.orientation != mOrientation) {
                mOrientation = newConfig.orientation;
                onDialogOrientationChange(mOrientation == Configuration.ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * Shows the dialog unless the activity that owns it is finishing; subclasses override show()
     * and call this.
     */
    public void openDialog() {
        Activity activity = getActivity();
        if (activity != null && activity.isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mOrientation = getContext().getResources().getConfiguration().orientation;
        getContext().getApplicationContext().registerComponentCallbacks(mConfigurationCallbacks);
    }

    @Override
    protected void onStop() {
        getContext().getApplicationContext().unregisterComponentCallbacks(mConfigurationCallbacks);
        super.onStop();
    }

    protected void onDialogOrientationChange(boolean isPortrait) {
    }

    // The dialog's context wraps the activity in a theme
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
