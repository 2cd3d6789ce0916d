/*
 * Wraps the properties JSON object and reads named keys from it: two typed getters with defaults
 * for the style version and the debug flag, and text getters that all go through getString.
 * Nothing is cached or copied; each call reads the held object, so getProperties hands out the
 * same object the getters read.
 */
package com.dorlebex.sdk.api.general.utils;

import org.json.JSONObject;

/**
 * The app properties the server sends on init. Stored row by row as text, so every getter reads
 * its value leniently (a number or boolean may come back as a string).
 */
public class PropertiesObj {

    private static final String SDK_STYLE_VERSION = "sdk_style_version";
    private static final String SHOULD_ENABLE_CHROME_DEBUG = "should_enable_chrome_debug";
    private static final String GPS_FEED_API_DOMAIN = "gps_feed_api_domain";
    private static final String WATERFALL_DOMAIN = "waterfall_domain";
    private static final String HTML_LOADER_DEFAULT_LINK = "html_loader_default_link";
    private static final String GLOBAL_PROPERTIES_STYLE = "global_properties_style";
    private static final String PANEL_VIEW_STYLE = "panel_view_style";
    private static final String BANNER_VIEW_STYLE = "banner_view_style";
    private static final String INTERSTITIAL_VIEW_STYLE = "interstitial_view_style";
    private static final String FLEXI_VIEW_STYLE = "flexi_view_style";
    private static final String FEED_VIEW_STYLE = "feed_view_style";

    private JSONObject mProperties;

    public PropertiesObj(JSONObject properties) {
        mProperties = properties;
    }

    public JSONObject getProperties() {
        return mProperties;
    }

    public int getSdkStyleVersion() {
        // optInt also converts numeric text, so "3" and 3 both give 3; a missing or non-numeric
        // value gives 0.
        return mProperties.optInt(SDK_STYLE_VERSION, 0);
    }

    public boolean getShouldEnableChromeDebug() {
        // optBoolean accepts true or the text "true" in any case; anything else, or no key, gives
        // false.
        return mProperties.optBoolean(SHOULD_ENABLE_CHROME_DEBUG, false);
    }

    public String getGPSFeedApiDomain() {
        return getString(GPS_FEED_API_DOMAIN);
    }

    public String getWaterfallDomain() {
        return getString(WATERFALL_DOMAIN);
    }

    public String getHtmlLoaderDefaultLink() {
        return getString(HTML_LOADER_DEFAULT_LINK);
    }

    public String getGlobalPropertiesStyle() {
        return getString(GLOBAL_PROPERTIES_STYLE);
    }

    public String getPanelViewStyle() {
        return getString(PANEL_VIEW_STYLE);
    }

    public String getBannerViewStyle() {
        return getString(BANNER_VIEW_STYLE);
    }

    public String getInterstitialViewStyle() {
        return getString(INTERSTITIAL_VIEW_STYLE);
    }

    public String getFlexiViewStyle() {
        return getString(FLEXI_VIEW_STYLE);
    }

    public String getFeedViewStyle() {
        return getString(FEED_VIEW_STYLE);
    }

    // Absent keys read as null, so callers can tell "no style" from an empty one
    private String getString(String key) {
        // A null object is guarded here, and the isNull check keeps a JSON null value from being
        // read as text.
        if (mProperties == null || !mProperties.has(key) || mProperties.isNull(key)) {
            return null;
        }
        // A non-string value comes back as its text, e.g. 5 as "5".
        return mProperties.optString(key);
    }
}
