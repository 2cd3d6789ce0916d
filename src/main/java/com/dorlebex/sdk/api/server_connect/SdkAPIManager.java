/*
 * Builds GET URLs from static domains plus URL-encoded query values, and runs each request on a
 * shared pool of two daemon threads. On a 2xx answer, request reads the JSON "status" object and
 * passes the "data" object to a per-call DataParser; it wraps both in a ResultData. Every outcome
 * is handed to postResult, which calls the callback on the main thread: onServerResult with the
 * ResultData, or onFailed when no ResultData was made. Credentials live on the singleton and are
 * set by init; a request made before init sends empty publisher_id and auth_token, because encode
 * turns null into "".
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.assets_handling.StringAssetsUtils;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.structure.ContentItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the SDK server. Requests run on a small worker pool and their callbacks are posted to
 * the main thread.
 */
public class SdkAPIManager {

    private static final String TAG = "SdkAPIManager";

    private static final String DEFAULT_API_DOMAIN = "https://api.dorlebex.example/";
    private static final String DEFAULT_WATERFALL_DOMAIN = "https://ads.dorlebex.example/";

    // Static so that a domain set before initialize (or received from the server) outlives init
    private static String sApiDomain = DEFAULT_API_DOMAIN;
    private static String sWaterfallDomain = DEFAULT_WATERFALL_DOMAIN;

    /**
     * Created lazily by getSdkApiInstance; both static methods that touch it are synchronized on
     * the class, so only one instance is ever made.
     */
    private static SdkAPIManager sInstance;

    // Daemon threads: a pending request must not keep the process alive
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // All pool threads share the name TAG, and being daemons they never keep the process
            // alive on their own.
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper, so callbacks run on the main thread no matter which thread started
     * the request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until init runs; URLs are built when a request is made, so values changed later don't
     * affect requests already queued.
     */
    private String mPublisherId;
    private String mSecurityToken;
    /**
     * Read on the worker threads to decide whether to log each request and answer in full.
     */
    private boolean mIsDeveloperLogging;

    /**
     * Turns the "data" object of a successful answer into the callback's data.
     */
    private interface DataParser<T> {
        /**
         * Runs on a worker thread. Any exception it throws drops the whole result, and the
         * callback gets onFailed.
         */
        T parse(String answer, JSONObject data) throws Exception;
    }

    private SdkAPIManager() {
    }

    /**
     * Calling init again replaces the credentials on the same instance.
     */
    public static synchronized void init(Context context, String publisherId, String securityToken, boolean developerLogging) {
        SdkAPIManager apiManager = getSdkApiInstance(context);
        apiManager.mPublisherId = publisherId;
        apiManager.mSecurityToken = securityToken;
        apiManager.mIsDeveloperLogging = developerLogging;
    }

    public static synchronized SdkAPIManager getSdkApiInstance(Context context) {
        // Events are logged before init runs, so an instance without credentials may be needed
        if (sInstance == null) {
            sInstance = new SdkAPIManager();
        }
        return sInstance;
    }

    public static void updateDomain(String domain) {
        if (domain != null && !domain.isEmpty()) {
            sApiDomain = domain;
        }
    }

    public static void updateWaterfallDomain(String domain) {
        if (domain != null && !domain.isEmpty()) {
            sWaterfallDomain = domain;
        }
    }

    /**
     * Address of an ad page under the waterfall domain
     *
     * @param adType interstitial / rewarded, or null for other widgets
     */
    public static String getWaterfallUrl(String htmlLink, String widget, String adType) {
        // For example, htmlLink "a.html", widget "interstitial" and a null adType give waterfall
        // domain + "a.html?publisher_id=<encoded id>&widget=interstitial". The publisher id comes
        // from DorlebexSDK, not from mPublisherId.
        String url = sWaterfallDomain + htmlLink
                + "?publisher_id=" + encode(DorlebexSDK.getPublisherID())
                + "&widget=" + encode(widget);
        if (adType != null) {
            // Skipped only for null; an empty adType still adds "&ad_type=".
            url += "&ad_type=" + encode(adType);
        }
        return url;
    }

    public void initSdk(final Context context, ApiResultCallback<PropertiesObj> callback) {
        // Every value passes through encode except extension_type, which is appended as it stands.
        String url = sApiDomain + "initSdk"
                + "?publisher_id=" + encode(mPublisherId)
                + "&auth_token=" + encode(mSecurityToken)
                + "&package_name=" + encode(context.getPackageName())
                + "&sdk_version=" + encode(DorlebexSDK.getSDKVersion())
                + "&extension_type=" + ConstantDef.SDK_EXTENSION_TYPE
                + "&advertising_id=" + encode(SdkDeviceUtils.getGoogleAdvertisingID(context));

        // The parser runs later on a worker thread, so it keeps the application context rather
        // than the caller's context.
        final Context appContext = context.getApplicationContext();
        request(url, null, callback, new DataParser<PropertiesObj>() {
            @Override
            public PropertiesObj parse(String answer, JSONObject data) throws Exception {
                // the parental lock texts come in the same answer
                StringAssetsUtils.parseStrings(appContext, answer);
                // Both steps must succeed; if either throws, the strings already stored stay, but
                // the callback gets onFailed.
                return new PropertiesObj(data);
            }
        });
    }

    public void getContent(Context context, WidgetType widgetType, ApiResultCallback<ArrayList<ContentItem>> callback) {
        String url = sApiDomain + "content"
                + "?publisher_id=" + encode(mPublisherId)
                + "&auth_token=" + encode(mSecurityToken)
                + "&widget=" + encode(widgetType.getStringValue());

        request(url, null, callback, new DataParser<ArrayList<ContentItem>>() {
            @Override
            public ArrayList<ContentItem> parse(String answer, JSONObject data) throws Exception {
                ArrayList<ContentItem> items = new ArrayList<>();
                // A missing "items" key throws, and the callback gets onFailed. An empty array
                // gives an empty list inside a successful result.
                JSONArray jItems = data.getJSONArray("items");
                for (int i = 0; i < jItems.length(); i++) {
                    // Each element must be a JSON object, or the whole list is dropped.
                    items.add(new ContentItem(jItems.getJSONObject(i)));
                }
                return items;
            }
        });
    }

    /**
     * Posts events to the server; nobody waits for the answer.
     */
    public void sendEvents(JSONArray events) {
        try {
            JSONObject body = new JSONObject();
            body.put("events", events);
            // A non-null body makes this a POST. With no callback and no parser, the answer's data
            // is never read.
            request(sApiDomain + "events", body.toString(), null, null);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to send events: " + e.getMessage());
        }
    }

    private <T> void request(final String url, final String postBody, final ApiResultCallback<T> callback,
                             final DataParser<T> parser) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mIsDeveloperLogging) {
                    SDKLogger.printDebugLog(TAG, "request: " + url + (postBody != null ? " body: " + postBody : ""));
                }
                // Stays null on every failure path, which postResult turns into onFailed.
                ResultData<T> resultData = null;
                try {
                    BaseConnectionClient.Response response = postBody == null
                            ? BaseConnectionClient.doGet(url) : BaseConnectionClient.doPost(url, postBody);

                    if (mIsDeveloperLogging) {
                        SDKLogger.printDebugLog(TAG, "answer: " + response.getCode() + " " + response.getBody());
                    }
                    // Integer division accepts 200 to 299; for example 201 / 100 == 2, but 302 /
                    // 100 == 3 is logged as a failure. A 2xx answer with a null body also fails.
                    if (response.getCode() / 100 == 2 && response.getBody() != null) {
                        JSONObject answer = new JSONObject(response.getBody());
                        // "status" and its "is_successful" are required, and a missing one throws
                        // into the catch below. "message" falls back to "" when absent.
                        JSONObject jStatus = answer.getJSONObject("status");
                        ResponseStatus status = new ResponseStatus(jStatus.getBoolean("is_successful"),
                                jStatus.optString("message"));

                        // a refused request carries no data to parse
                        T data = null;
                        // A refused request still reaches onServerResult, with null data, not
                        // onFailed.
                        if (status.getIsSuccessful() && parser != null) {
                            // Only a successful status requires the "data" object.
                            data = parser.parse(response.getBody(), answer.getJSONObject("data"));
                        }
                        resultData = new ResultData<>(status, data);
                    } else {
                        SDKLogger.printErrorLog(TAG, "HTTP " + response.getCode() + " from " + url);
                    }
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Error when trying to reach " + url + ": " + e.getMessage());
                }
                // Reached after a result and after every caught exception.
                postResult(callback, resultData);
            }
        });
    }

    private <T> void postResult(final ApiResultCallback<T> callback, final ResultData<T> resultData) {
        // sendEvents passes no callback, so nothing is posted for it.
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultData != null) {
                    callback.onServerResult(resultData);
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Form encoding, so "a b&c" becomes "a+b%26c"; null becomes an empty value.
     */
    private static String encode(String value) {
        try {
            return value != null ? URLEncoder.encode(value, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return "";
        }
    }
}
