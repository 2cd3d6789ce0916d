package com.dorlebex.sdk.api.general.assets_handling;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores downloaded assets in the directory from SdkDeviceUtils.getInnerStoragePathIfPossible and
 * parses style JSON. Files written by one naming scheme are only found by the methods of that same
 * scheme: the plain methods, which name a file by the URL's last segment, or the ones ending in
 * FromFullUrl, which name it by the whole URL.
 */
public class AssetUtil {

    private static final String TAG = AssetUtil.class.getSimpleName();

    private static final String GLOBAL_STYLE_PARAMS = "globalStyleParams";
    private static final String PANEL_FAMILY_ASSETS = "panelFamily";
    private static final String INTERSTITIAL_ASSETS = "interstitial";
    private static final String BANNER_ASSETS = "banner";

    /**
     * Returns false when context or data is null, when the JSON can't be parsed, or when none of
     * the known keys is present. Parse errors are logged, not thrown.
     */
    public static boolean parseAssets(Context context, String data) {
        boolean parseStatus = false;
        if (context != null && data != null) {
            try
            {
                JSONObject dataObj = new JSONObject(data);
                // Only the first key found is parsed, in the order global style, panel family,
                // interstitial, banner. Any later keys in the same object are ignored.
                if (dataObj.has(GLOBAL_STYLE_PARAMS)) {
                    parseStatus = StyleParser.parseGlobalStyleData(context, dataObj.getJSONObject(GLOBAL_STYLE_PARAMS));
                } else if (dataObj.has(PANEL_FAMILY_ASSETS)) {
                    parseStatus = StyleParser.parseFamilyPanelData(context, dataObj.getJSONObject(PANEL_FAMILY_ASSETS));
                } else if (dataObj.has(INTERSTITIAL_ASSETS)) {
                    parseStatus = StyleParser.parseInterstitialData(context, dataObj.getJSONObject(INTERSTITIAL_ASSETS));
                } else if (dataObj.has(BANNER_ASSETS)) {
                    parseStatus = StyleParser.parseBannerData(context, dataObj.getJSONObject(BANNER_ASSETS));
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error when trying to parse assets: " + e.getMessage());
            }
        }
        return parseStatus;
    }

    /**
     * Creates the asset file name from asset original URL
     * @param assetURL - Asset original URL
     * @return - Asset name
     */
    private static String createAssetFileName(String assetURL) {
        String result = null;
        if (assetURL != null) {
            result = assetURL.substring(assetURL.lastIndexOf("/") + 1, assetURL.length());
        }
        return result;
    }

    /**
     * Creates the asset file name from asset original URL
     * @param assetURL - Asset original URL
     * @return - Asset name
     */
    private static String createAssetFileNameFromFullUrl(String assetURL) {
        String result = null;
        if (assetURL != null) {
            result = assetURL.replace("/", "") +
                    assetURL.substring(assetURL.lastIndexOf("/") + 1, assetURL.length());
        }
        return result;
    }

    /**
     * Makes sure the asset of the given url is stored locally, downloading it if missing
     * @param context - application context
     * @param url - asset url
     * @return - is asset available
     */
    public static boolean createAssetFile(Context context, String url) {
        // A null or empty URL returns true, because there is nothing to fetch.
        boolean result = true;
        if (url != null && !url.equals("")) {

            // Plain http urls are not supported
            if (url.startsWith("http://")) {
                result = false;
            }
            else {
                String assetFileName = createAssetFileName(url);
                File globalPathFile = SdkDeviceUtils.getInnerStoragePathIfPossible(context);
                File file = new File(globalPathFile, assetFileName);
                // Only existence is checked, so any file already under this name is kept and not
                // downloaded again.
                if (!file.exists()) {
                    result = BaseConnectionClient.downloadAndSaveFile(url, file);
                }
            }
        }
        return result;
    }

    /**
     * Makes sure the asset of the given url is stored locally, downloading it if missing
     * @param context - application context
     * @param url - asset url
     * @return - is asset available
     */
    public static boolean createAssetFileFromFullUrl(Context context, String url) {
        // Unlike createAssetFile, this has no http check, and it names the file with
        // createAssetFileNameFromFullUrl.
        boolean result = true;
        if (url != null && !url.equals("")) {

            String assetFileName = createAssetFileNameFromFullUrl(url);
            File globalPathFile = SdkDeviceUtils.getInnerStoragePathIfPossible(context);
            File file = new File(globalPathFile, assetFileName);
            if (!file.exists()) {
                result = BaseConnectionClient.downloadAndSaveFile(url, file);
            }
        }
        return result;
    }

    /**
     * Delete asset file
     * @param context - application context
     * @param path - asset url
     */
    public static void deleteAssetFile(Context context, String path) {
        // Does nothing if the file isn't there. The result of delete is not checked.
        if (path != null) {
            String fileName = AssetUtil.createAssetFileName(path);
            File globalPathFile = SdkDeviceUtils.getInnerStoragePathIfPossible(context);
            File file = new File(globalPathFile, fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Delete asset file
     * @param context - application context
     * @param path - asset url
     */
    public static void deleteAssetFileFromFullUrl(Context context, String path) {
        if (path != null) {
            String fileName = AssetUtil.createAssetFileNameFromFullUrl(path);
            File globalPathFile = SdkDeviceUtils.getInnerStoragePathIfPossible(context);
            File file = new File(globalPathFile, fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Get the stored asset file
     * @param context - application context
     * @param path - asset url
     * @return - the asset file, or null if it isn't stored
     */
    public static File getAssetFile(Context context, String path) {
        File file = null;
        if (path != null) {
            try {
                // Mirrors createAssetFile, which never stores plain http URLs, so such a path
                // never has a local file.
                if (path.startsWith("http://")) {
                    return null;
                } else {
                    String fileName = AssetUtil.createAssetFileName(path);
                    File tempFile;
                    File globalPathFile = SdkDeviceUtils.getInnerStoragePathIfPossible(context);
                    // An empty path returns null before any file lookup.
                    if (path.equals("")) return null;
                    tempFile = new File(globalPathFile, fileName);
                    if (tempFile.exists()) file = tempFile;
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(e.getLocalizedMessage());
            }
        }
        return file;
    }

    /**
     * Get the stored asset file
     * @param context - application context
     * @param path - asset url
     * @return - the asset file, or null if it isn't stored
     */
    public static File getAssetFileFromFullUrl(Context context, String path) {
        // Unlike getAssetFile, this does not reject http URLs, and exceptions are dropped without
        // logging.
        File file = null;
        if (path != null) {
            try {
                String fileName = AssetUtil.createAssetFileNameFromFullUrl(path);
                File tempFile;
                File globalPathFile = SdkDeviceUtils.getInnerStoragePathIfPossible(context);
                if (path.equals("")) return null;
                tempFile = new File(globalPathFile, fileName);

                if (tempFile.exists()) {
                    file = tempFile;
                }
            } catch (Exception ignored) {
            }
        }
        return file;
    }

    /**
     * Gets all assets with given names from json object and load them
     * @param context - application context
     * @param savedJsonObj - previously saved json object
     * @param newJsonObj - new json object just downloaded
     * @return - is subset of assets connected to new json tree were downloaded successfully
     * @throws JSONException
     */
    public static boolean loadAsset(Context context, JSONObject savedJsonObj, JSONObject newJsonObj, String assetName) throws JSONException {
        // Tries the candidates in order and stops at the first one that is available. Only then is
        // that candidate written into newJsonObj under assetName, so the stored value names a file
        // that exists. If every candidate fails, newJsonObj is unchanged and false is returned.
        boolean result = false;

        ArrayList<String> assetImageFileList = generateAssetFileImageList(newJsonObj, assetName);
        if (!assetImageFileList.isEmpty()) {
            for (int i = 0; i < assetImageFileList.size(); i++) {
                if (savedJsonObj != null) {
                    // optString gives "" when the key is missing, and getAssetFile then returns
                    // null, so the candidate is downloaded.
                    String savedAssetString = savedJsonObj.optString(assetName);
                    File file = getAssetFile(context, savedAssetString);
                    // A saved file is reused only if it has the same URL and is not empty.
                    if (savedAssetString != null && savedAssetString.equals(assetImageFileList.get(i)) && file != null && file.exists() && file.length() != 0) {
                        result = true;
                    } else {
                        // The old file is removed before the new candidate is fetched, so an asset
                        // replaced under a new URL leaves no stale file; one that a later candidate
                        // still names is kept for that candidate.
                        if (savedAssetString != null && !savedAssetString.equals("") && file != null && file.exists()
                                && !assetImageFileList.subList(i + 1, assetImageFileList.size()).contains(savedAssetString)) {
                            deleteAssetFile(context, savedAssetString);
                        }
                        // A candidate of "" (asset missing from newJsonObj) counts as available,
                        // because createAssetFile returns true for it.
                        result = createAssetFile(context, assetImageFileList.get(i));
                    }
                } else {
                    result = createAssetFile(context, assetImageFileList.get(i));
                }
                if (result) {
                    newJsonObj.put(assetName, assetImageFileList.get(i));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Generates possible list of asset names related to property name.
     * Function run on all possible options to suitable image. For example: With and without WEBP.
     * </p>
     * Important! This functionally runs only on image properties names.
     * @param jsonObj - the json object.
     * @param assetName - the property name
     * @return - the asset image list
     */
    public static ArrayList<String> generateAssetFileImageList(JSONObject jsonObj, String assetName) {
        // jsonObj must not be null. The list returned is never empty.
        ArrayList<String> assetImageFileList = new ArrayList<>();
        // Add simple and asset array
        {
            // For key "bg", the value of "bg" gives the base URL and the array "bgArr" lists
            // extensions in order of preference.
            String assetRegImageValue = jsonObj.optString(assetName);
            String assetImageArray = assetName + "Arr";

            if (jsonObj.has(assetImageArray)) {
                JSONArray assetRegImageJsonArr = jsonObj.optJSONArray(assetImageArray);
                if (assetRegImageJsonArr != null && assetRegImageJsonArr.length() > 0 && assetRegImageValue != null) {
                    int propPrefixIndex = assetRegImageValue.lastIndexOf(".");
                    String assetRegImagePrefix = assetRegImageValue.substring(0, propPrefixIndex + 1);

                    for (int i = 0; i < assetRegImageJsonArr.length(); i++) {
                        String extension = assetRegImageJsonArr.optString(i, "");

                        // Only these three spellings count as WebP. They are skipped when the
                        // WebView can't show WebP, and any other spelling is always added.
                        if (extension.equals("webp") || extension.equals("webP") || extension.equals("WEBP")) {
                            if (Utils.isWebViewSupportWebP()) {
                                assetImageFileList.add(assetRegImagePrefix + extension);
                            }
                        } else {
                            assetImageFileList.add(assetRegImagePrefix + extension);
                        }
                    }
                }
            }

            // With no array, or with every entry skipped, the plain value is the only candidate.
            // It may be "" when the key is missing.
            if (assetImageFileList.isEmpty()) {
                assetImageFileList.add(assetRegImageValue);
            }
        }
        return assetImageFileList;
    }

    /**
     * Parse style on worker thread
     * @param context - The application context
     * @param styleType - The list style to parse (Panel/Feed/Flexi/Interstitial/etc...)
     * @param listener - Listener to know when parsing finished
     */
    public static void parseStyleAsync(Context context, ParserAsyncTask.StyleType styleType, ParserAsyncTask.IOnStyleParseListener listener) {
        ParserAsyncTask task = new ParserAsyncTask(context, styleType, listener);
        // executeOnExecutor exists only from API 11. From that level on, execute runs tasks one at
        // a time, so the thread pool lets parsing run without waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**************************************** INNER CLASSES *******************************************/

    public static class ParserAsyncTask extends AsyncTask<Void, Void, Boolean> {

        public enum StyleType {
            PANEL_STYLE, FEED_STYLE, FLEXI_STYLE, INTERSTITIAL_STYLE, GLOBAL_PARAMS_STYLE, BANNER_STYLE
        }

        /**
         * Held weakly so a pending task does not keep an Activity alive.
         */
        private WeakReference<Context> mContextRef;
        private StyleType mType;
        private IOnStyleParseListener mStyleParseListener;

        public ParserAsyncTask(Context context, StyleType type, IOnStyleParseListener listener) {
            mContextRef = new WeakReference<>(context);
            mType = type;
            mStyleParseListener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            if (mContextRef != null && mContextRef.get() != null) {
                // check if current activity ref is active
                if (mContextRef != null && mContextRef.get() instanceof Activity) {
                    // isDestroyed exists only from API 17. On this path null is returned, and
                    // later paths return false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (((Activity) mContextRef.get()).isDestroyed())) return null;
                    if (((Activity) mContextRef.get()).isFinishing()) return null;
                }

                // Nothing is parsed when no properties are stored or no type matches, and the
                // result stays false.
                PropertiesObj properties = DatabaseManager.getInstance(mContextRef.get()).getConfigTable().loadAppProperties();
                String styleData = null;
                if (properties != null) {
                    switch (mType) {
                        case GLOBAL_PARAMS_STYLE:
                            styleData = properties.getGlobalPropertiesStyle();
                            break;
                        case INTERSTITIAL_STYLE:
                            styleData = properties.getInterstitialViewStyle();
                            break;
                        case BANNER_STYLE:
                            styleData = properties.getBannerViewStyle();
                            break;
                        case PANEL_STYLE:
                            styleData = properties.getPanelViewStyle();
                            break;
                        case FLEXI_STYLE:
                            styleData = properties.getFlexiViewStyle();
                            break;
                        case FEED_STYLE:
                            styleData = properties.getFeedViewStyle();
                            break;
                    }
                }
                if (styleData != null && mContextRef != null && mContextRef.get() != null) {
                    try {
                        // check if current activity ref is active
                        if (mContextRef != null && mContextRef.get() != null && mContextRef.get() instanceof Activity) {
                            // Checked again because loading from the database takes time, and the
                            // Activity may have finished in the meantime.
                            if (((Activity) mContextRef.get()).isFinishing()) return false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (((Activity) mContextRef.get()).isDestroyed())) return false;
                        }
                    } catch (Exception ignored) {
                        return false;
                    }
                    result = parseAssets(mContextRef.get(), styleData);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The listener is not called once the Activity is finishing or destroyed, so callers
            // must not rely on always getting a callback.
            if (mContextRef != null && mContextRef.get() != null && mContextRef.get() instanceof Activity) {
                if (((Activity) mContextRef.get()).isFinishing() ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (((Activity) mContextRef.get()).isDestroyed()))) return;
            }

            if (mStyleParseListener != null) {
                mStyleParseListener.onParseFinished(result);
            }
        }

        /**
         * A cancelled task gets this instead of onPostExecute, so the listener is never called.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        public interface IOnStyleParseListener {
            void onParseFinished(boolean result);
        }
    }
}
