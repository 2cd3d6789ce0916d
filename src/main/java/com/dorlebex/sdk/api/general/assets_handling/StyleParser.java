package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;

import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.general.database.ConfigurationTable;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

import org.json.JSONObject;

/**
 * Fetches the assets a style names and stores the style for its widget once they are all available.
 */
public class StyleParser {

    private static final String TAG = StyleParser.class.getSimpleName();

    private static final String GLOBAL_STYLE_KEY = "globalStyleParams";

    // Named as LocalAssetHelper's fields, which read the stored files back under the same keys
    private static final String[] PANEL_ASSET_KEYS = {"legacyBtnOpenAsset", "legacyBtnDefaultOpenSponsoredAsset",
            "legacyBtnCloseAsset", "openBtnAssetFrg", "openBtnAssetBg", "closeBtnAssetFrg", "closeBtnAssetBg"};

    private static final String[] NO_ASSET_KEYS = {};

    public static boolean parseGlobalStyleData(Context context, JSONObject style) {
        return parseStyle(context, style, GLOBAL_STYLE_KEY, NO_ASSET_KEYS);
    }

    public static boolean parseFamilyPanelData(Context context, JSONObject style) {
        return parseStyle(context, style, PanelView.TAG, PANEL_ASSET_KEYS);
    }

    public static boolean parseInterstitialData(Context context, JSONObject style) {
        return parseStyle(context, style, WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue(), NO_ASSET_KEYS);
    }

    public static boolean parseBannerData(Context context, JSONObject style) {
        return parseStyle(context, style, WidgetType.WIDGET_TYPE_BANNER.getStringValue(), NO_ASSET_KEYS);
    }

    /**
     * Loads each asset against the copy stored before, then stores the style under its key.
     * loadAsset writes the chosen URL of each asset into the style ("" for an absent one), so the
     * stored style names only available files.
     */
    private static boolean parseStyle(Context context, JSONObject style, String storageKey, String[] assetKeys) {
        if (context == null || style == null) {
            return false;
        }
        try {
            ConfigurationTable configTable = DatabaseManager.getInstance(context).getConfigTable();
            JSONObject savedStyle = configTable.loadProperties(storageKey);

            for (String assetKey : assetKeys) {
                if (!AssetUtil.loadAsset(context, savedStyle, style, assetKey)) {
                    // a style is stored only with all its assets at hand
                    SDKLogger.printErrorLog(TAG, storageKey + ": asset not available: " + assetKey);
                    return false;
                }
            }
            configTable.insertProperties(storageKey, style);
            return true;
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to parse " + storageKey + " style: " + e.getMessage());
            return false;
        }
    }
}
