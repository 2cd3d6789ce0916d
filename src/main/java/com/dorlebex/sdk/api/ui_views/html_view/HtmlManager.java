package com.dorlebex.sdk.api.ui_views.html_view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import org.json.JSONObject;

/**
 * Keeps the SDK's default html view and builds the page addresses of the web ads.
 */
public class HtmlManager {

    private static final String TAG = HtmlManager.class.getSimpleName();

    private static final String HTML_LINK = "html_link";

    private static HtmlViewWrapper sDefaultHtmlViewWrapper;

    /**
     * Reuses the kept view unless the DOM must be rebuilt (the default link changed), so a page
     * already loaded is not fetched again.
     */
    public static HtmlViewWrapper initDefaultHtmlView(Activity activity, boolean isNeedUpdateDOM) {
        if (sDefaultHtmlViewWrapper == null || isNeedUpdateDOM) {
            sDefaultHtmlViewWrapper = new HtmlViewWrapper(activity, true);
            sDefaultHtmlViewWrapper.mIsDefaultView = true;
        }
        sDefaultHtmlViewWrapper.setInFocusActivityContext(activity);
        return sDefaultHtmlViewWrapper;
    }

    /**
     * The ad page address of a widget: waterfall domain + the html_link of the widget's stored style
     * (saved by the style parser) + parameters. Null when the style holds no link.
     *
     * @param adType the ad_type parameter, or null for widgets without one
     */
    public static String getAdUrl(Context context, WidgetType widgetType, String adType) {
        JSONObject style = DatabaseManager.getInstance(context).getConfigTable()
                .loadProperties(widgetType.getStringValue());
        String htmlLink = style != null ? style.optString(HTML_LINK) : null;
        if (TextUtils.isEmpty(htmlLink)) {
            SDKLogger.printErrorLog(TAG, "No html link in the " + widgetType.getStringValue() + " style");
            return null;
        }
        return SdkAPIManager.getWaterfallUrl(htmlLink, widgetType.getStringValue(), adType);
    }
}
