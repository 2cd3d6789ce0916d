/*
 * Adds the server style's colours, the handle's stored assets, a next button and server content to
 * the base panel. After the base layout is built, the constructor colours the strip, sets the
 * handle's base colour and loads its assets, refreshing the handle's look when they are ready. It
 * then adds the next button in the strip's right column and requests the panel's content, which
 * fills the pager on success. pauseAction and resumeAction switch the pager's widget off and on,
 * and act only when passed true.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The panel styled by the server's "panelFamily" style, paging through the panel's content.
 */
public class FamilyPanelView extends AbstractPanelView {

    private static final String TAG = FamilyPanelView.class.getSimpleName();
    private static final int DEFAULT_PANEL_COLOR = Color.parseColor("#3f51b5");

    public TextView mNextButton;

    public FamilyPanelView(Context context, JSONObject style) {
        super(context, style);

        // An absent "panel_color" key comes back as "", so the default colour is used.
        mContentView.setBackgroundColor(parseColor(style.optString("panel_color"), DEFAULT_PANEL_COLOR));
        // The colour goes first so the handle's drawn defaults are made with it.
        mPanelHandle.setBaseColor(parseColor(style.optString("handle_color"), Color.WHITE));
        // The handle's look is refreshed once its assets are ready, since they load after the base
        // constructor has already drawn its state.
        mPanelHandle.loadAssets(new LocalAssetHelper(context, style), new PanelHandle.IonPanelHandlePreparedListener() {
            @Override
            public void onPanelPrepared() {
                updateHandleState();
            }
        });

        initNextButton(context);
        loadContent(context);
    }

    /**
     * Absent colours are stored as "", which keeps the default.
     */
    private static int parseColor(String color, int defaultColor) {
        return color.isEmpty() ? defaultColor : Color.parseColor(color);
    }

    private void initNextButton(Context context) {
        mNextButton = new TextView(context);
        mNextButton.setText("\u276F");
        mNextButton.setTextColor(Color.WHITE);
        mNextButton.setGravity(Gravity.CENTER);
        mNextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mButtonSize * 0.6f);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPager pager = mOneItemFamilyView.mViewPager;
                // Example: with 5 items on page 4, (4 + 1) % 5 = 0, so the button wraps back to
                // the first page.
                int count = pager.getAdapter().getCount();
                // With no items the click does nothing, which also avoids taking a remainder by
                // zero.
                if (count > 0) {
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
                }
            }
        });
        LayoutParams params = new LayoutParams(mButtonSize, mButtonSize);
        // This fills the right column the base class left free next to the pager.
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        params.setMargins(mMargin, mMargin, mMargin, mMargin);
        mContentView.addView(mNextButton, params);
    }

    private void loadContent(Context context) {
        SdkAPIManager.getSdkApiInstance(context).getContent(context, WidgetType.WIDGET_TYPE_PANEL,
                new ApiResultCallback<ArrayList<ContentItem>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onServerResult(ResultData<?> resultData) {
                        // A successful response with no data is treated like a refused one and
                        // only logged.
                        if (resultData.getResponseStatus().getIsSuccessful() && resultData.getData() != null) {
                            // The cast matches the item list type this callback was declared for.
                            mOneItemFamilyView.setContent((ArrayList<ContentItem>) resultData.getData());
                        } else {
                            // On a refused or failed request the pager keeps whatever content it
                            // had, so the panel stays empty until content arrives.
                            SDKLogger.printErrorLog(TAG, "Panel content refused: " + resultData.getResponseStatus().getMessage());
                        }
                    }

                    @Override
                    public void onFailed() {
                        SDKLogger.printErrorLog(TAG, "Panel content request failed");
                    }
                });
    }

    /**
     * Called when a player opens over the panel: its widget is turned off while the flag is true.
     */
    public void pauseAction(boolean state) {
        // false does nothing, so pauseAction(false) never re-enables the widget.
        if (state) {
            mOneItemFamilyView.toggleWidgetState(false);
        }
    }

    public void resumeAction(boolean state) {
        // Only true turns the widget back on; resumeAction(false) leaves it as it is.
        if (state) {
            mOneItemFamilyView.toggleWidgetState(true);
        }
    }
}
