package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;

import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * The stored files of the panel handle's assets, named as the style keys that hold their URLs.
 * A field is null when the style names no URL or its file is not stored.
 */
public class LocalAssetHelper {

    public File legacyBtnOpenAsset;
    public File legacyBtnDefaultOpenSponsoredAsset;
    public File legacyBtnCloseAsset;
    public File openBtnAssetFrg;
    public File openBtnAssetBg;
    public File closeBtnAssetFrg;
    public File closeBtnAssetBg;

    private boolean mIsLegacyParams;

    public LocalAssetHelper(Context context, JSONObject style) {
        legacyBtnOpenAsset = AssetUtil.getAssetFile(context, style.optString("legacyBtnOpenAsset"));
        legacyBtnDefaultOpenSponsoredAsset = AssetUtil.getAssetFile(context, style.optString("legacyBtnDefaultOpenSponsoredAsset"));
        legacyBtnCloseAsset = AssetUtil.getAssetFile(context, style.optString("legacyBtnCloseAsset"));
        openBtnAssetFrg = AssetUtil.getAssetFile(context, style.optString("openBtnAssetFrg"));
        openBtnAssetBg = AssetUtil.getAssetFile(context, style.optString("openBtnAssetBg"));
        closeBtnAssetFrg = AssetUtil.getAssetFile(context, style.optString("closeBtnAssetFrg"));
        closeBtnAssetBg = AssetUtil.getAssetFile(context, style.optString("closeBtnAssetBg"));

        // Styles without an open background (absent keys are stored as "") use the older
        // single-layer handle.
        mIsLegacyParams = style.optString("openBtnAssetBg").isEmpty();
    }

    public boolean isLegacyParams() {
        return mIsLegacyParams;
    }
}
