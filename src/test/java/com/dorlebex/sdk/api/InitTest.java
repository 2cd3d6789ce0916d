package com.dorlebex.sdk.api;

import static com.dorlebex.sdk.api.general.assets_handling.StringAssetsUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.dorlebex.SdkTestCase;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil.ParserAsyncTask.StyleType;
import com.dorlebex.sdk.api.general.database.ConfigurationTable;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.receivers.SdkReceiver;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;

public class InitTest extends SdkTestCase {

    private final List<String> mResults = new ArrayList<>();

    private final SDKEventListener mListener = new SDKEventListener() {
        @Override
        public void onInitSuccess() {
            mResults.add("success");
        }

        @Override
        public void onInitError(String message) {
            mResults.add("error");
        }
    };

    private String events() {
        return String.join("\n", mServer.getEventBodies());
    }

    private long sdkReceivers() {
        return shadowOf(mActivity.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof SdkReceiver).count();
    }

    private ConfigurationTable configTable() {
        return DatabaseManager.getInstance(mActivity).getConfigTable();
    }

    @Test
    public void initializeStoresPropertiesAndStylesAndLogs() throws Exception {
        // a listener set later replaces the earlier one
        DorlebexSDK.setSDKListener(new SDKEventListener() {
            @Override public void onInitSuccess() { mResults.add("replaced listener"); }
            @Override public void onInitError(String message) { }
        });
        DorlebexSDK.setSDKListener(mListener);
        initSdk();
        assertEquals(Arrays.asList("success"), mResults);
        ConfigurationTable table = configTable();
        assertEquals(mServer.getBaseUrl() + "loader", table.loadAppProperties().getHtmlLoaderDefaultLink());

        // initialize parses the global style; the widgets parse theirs from the stored properties
        int[] parsed = {0};
        for (StyleType type : new StyleType[]{StyleType.PANEL_STYLE, StyleType.BANNER_STYLE, StyleType.INTERSTITIAL_STYLE}) {
            AssetUtil.parseStyleAsync(mActivity, type, result -> parsed[0] += result ? 1 : 0);
        }
        waitFor(() -> parsed[0] == 3 && table.loadProperties("globalStyleParams") != null);
        JSONObject panel = table.loadProperties("PanelView");
        assertEquals("#3f51b5", panel.getString("panel_color"));
        assertEquals("", panel.getString("openBtnAssetBg"));
        assertEquals("ads/banner", table.loadProperties("banner").getString("html_link"));
        assertEquals("ads/interstitial", table.loadProperties("interstitial").getString("html_link"));

        waitFor(() -> events().contains("Session Start") && events().contains("SDK Init"));
        assertTrue(events().contains("\"developer_id\":\"" + AdServer.PUBLISHER_ID + "\""));
    }

    @Test
    public void failedOrRefusedInit() {
        DorlebexSDK.setSDKListener(mListener);
        SdkAPIManager.updateDomain("http://127.0.0.1:1/");
        DorlebexSDK.initialize(mActivity, AdServer.PUBLISHER_ID, AdServer.TOKEN);
        waitFor(() -> !mResults.isEmpty());
        assertEquals(Arrays.asList("error"), mResults);

        // the server refuses a wrong token
        SdkAPIManager.updateDomain(mServer.getBaseUrl());
        DorlebexSDK.initialize(mActivity, AdServer.PUBLISHER_ID, "wrong");
        waitFor(() -> mResults.size() == 2);
        assertEquals(Arrays.asList("error", "error"), mResults);
        assertFalse(DorlebexSDK.isInitialised());
    }

    @Test
    public void initializeValidatesAndRegistersOnce() {
        assertThrows(RuntimeException.class, () -> DorlebexSDK.initialize(mActivity, "12a", AdServer.TOKEN));
        assertThrows(RuntimeException.class,
                () -> DorlebexSDK.initialize(mActivity, AdServer.PUBLISHER_ID, "a".repeat(49)));

        initSdk();
        long receivers = sdkReceivers();
        DorlebexSDK.initialize(mActivity, AdServer.PUBLISHER_ID, AdServer.TOKEN);
        assertEquals(receivers, sdkReceivers());
        waitFor(() -> events().contains("SDK Already Initiated"));
        // the session is counted on, even for a demo publisher, who gets a notice
        DorlebexSDK.initialize(mActivity, "7", AdServer.TOKEN);
        idle();
        assertEquals(3, mActivity.getSharedPreferences("events_shared_preferences", 0).getLong("last_session_id", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Notice ! You are using Demo PUBLISHER ID"));
    }

    @Test
    public void assetRules() throws Exception {
        assertFalse(AssetUtil.parseAssets(mActivity, "{\"other\":{}}"));
        // plain http assets are refused, and the style is not stored
        assertFalse(AssetUtil.parseAssets(mActivity,
                "{\"panelFamily\":{\"openBtnAssetBg\":\"" + mServer.getBaseUrl() + "thumbs/app1.png\"}}"));
        assertNull(configTable().loadProperties("PanelView"));

        // a stored file of the same URL is reused: this URL is unreachable
        String url = "https://127.0.0.1:1/img/bg.png";
        File stored = new File(SdkDeviceUtils.getInnerStoragePathIfPossible(mActivity), "bg.png");
        java.nio.file.Files.write(stored.toPath(), new byte[]{1});
        JSONObject saved = new JSONObject().put("bg", url);
        assertTrue(AssetUtil.loadAsset(mActivity, saved, new JSONObject().put("bg", url), "bg"));
        // a new URL that can't be fetched fails, and the replaced file is removed
        JSONObject fresh = new JSONObject().put("bg", "https://127.0.0.1:1/img/bg2.png");
        assertFalse(AssetUtil.loadAsset(mActivity, saved, fresh, "bg"));
        assertFalse(stored.exists());
        // a stored file that a later candidate names is kept while an earlier one can't be fetched
        java.nio.file.Files.write(stored.toPath(), new byte[]{1});
        JSONObject variants = new JSONObject().put("bg", url).put("bgArr", new JSONArray("[\"jpg\",\"png\"]"));
        assertTrue(AssetUtil.loadAsset(mActivity, saved, variants, "bg"));
        assertEquals(url, variants.getString("bg"));
        // an absent asset counts as available and is written as ""
        assertTrue(AssetUtil.loadAsset(mActivity, null, fresh, "fg"));
        assertEquals("", fresh.getString("fg"));

        // "Arr" lists the extensions to try; without it the plain value is the one candidate
        variants = new JSONObject("{\"bg\":\"https://h/a.png\",\"bgArr\":[\"jpg\",\"png\"]}");
        assertEquals(Arrays.asList("https://h/a.jpg", "https://h/a.png"), AssetUtil.generateAssetFileImageList(variants, "bg"));
        assertEquals(Arrays.asList(""), AssetUtil.generateAssetFileImageList(variants, "fg"));
    }

    @Test
    public void configurationTableRules() throws Exception {
        ConfigurationTable table = configTable();
        table.insertAppProperties(new PropertiesObj(new JSONObject("{\"sdk_style_version\":4,\"a\":\"x\"}")));
        table.insertProperties("banner", new JSONObject("{\"html_link\":\"one\"}"));
        table.insertProperties("banner", new JSONObject("{\"html_link\":\"two\"}"));
        // every row comes back as text, style rows included
        JSONObject all = table.loadAppProperties().getProperties();
        assertEquals("4", all.get("sdk_style_version"));
        assertEquals("{\"html_link\":\"two\"}", all.get("banner"));
        // a row that is no JSON object loads as null
        assertNull(table.loadProperties("a"));
        table.deleteProperty("banner");
        assertNull(table.loadProperties("banner"));
        table.deleteProperties();
        assertNull(table.loadAppProperties());
        // the loads that found no row or no JSON closed their cursors too: the collector finds none open
        for (int i = 0; i < 5; i++) {
            System.gc();
            System.runFinalization();
        }
        for (Throwable leak : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : leak.getStackTrace()) {
                assertNotEquals(ConfigurationTable.class.getName(), frame.getClassName());
            }
        }

        // the connection closes only when every open is matched by a close
        DatabaseManager manager = DatabaseManager.getInstance(mActivity);
        manager.handleDatabase(true);
        assertTrue(manager.handleDatabase(true).isOpen());
        assertTrue(manager.handleDatabase(false).isOpen());
        assertFalse(manager.handleDatabase(false).isOpen());
    }

    @Test
    public void savedStringsOverrideDefaultsOnce() {
        parseStrings(mActivity, "{\"data\":{\"strings\":{\"" + PLD_TITLE_WRONG_SELECTION + "\":\"Falsch\"}}}");
        // only the answer's data level is read
        parseStrings(mActivity, "{\"strings\":{\"" + PLD_TITLE_WRONG_SELECTION + "\":\"X\"}}");
        assertEquals("Falsch", getLangString(mActivity, PLD_TITLE_WRONG_SELECTION));
        assertEquals("TRY AGAIN", getLangString(mActivity, PLD_TITLE_WRONG_SELECTION_TRY_AGAIN));
        assertEquals("", getLangString(mActivity, "unknown"));
        // the texts are cached for the process: a later save is not seen
        parseStrings(mActivity, "{\"data\":{\"strings\":{\"" + PLD_TITLE_WRONG_SELECTION + "\":\"Faux\"}}}");
        assertEquals("Falsch", getLangString(mActivity, PLD_TITLE_WRONG_SELECTION));
    }
}
