package com.dorlebex.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.dorlebex.events.EventManager;
import com.dorlebex.events.SDKGeneralEventSignObj;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.receivers.SdkReceiver;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.server_connect.StreamToStringConverter;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * This class allow access to Dorlebex SDK different controls <br>
 * 1- Initialize the Dorlebex SDK <br>
 * 2- Track Applications after their installation <br>
 * 3- show/hide banners <br>
 * <br>
 */
public final class DorlebexSDK {

    public static final String TAG = "DorlebexSDK";

    private static SDKGeneralEventSignObj sGeneralSDKEventObj;

    private static String mPublisherId;
    private static String mSecurityKey;
    private static String mAppId;

    private static boolean isInitialized = false;

    private static SdkReceiver mSdkReceiver;

    private static Context mContext;

    private static Application mLifecycleApplication;

    private static boolean isDeveloperLoggingON = false;

    static {

        // Reads the extension type from a classpath resource. If the resource is absent,
        // SDK_EXTENSION_TYPE keeps its current value. Any exception, including content that is not
        // a plain integer, resets it to the Android type.
        try {
            // try to load the extension type using a file that generated on extension project:
            InputStream is = DorlebexSDK.class.getClassLoader().
                    getResourceAsStream("build_properties.txt");

            if (is != null) {

                String extensionStrValue = StreamToStringConverter.readStream(new BufferedInputStream(is), null, false);

                ConstantDef.SDK_EXTENSION_TYPE = Integer.parseInt(extensionStrValue);
            }
            
        } catch (Exception e) {
            // fall back to the plain Android extension type
            ConstantDef.SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_ANDROID;
        }
    }

    /**
     * Check Application installation
     **/
    private static void registerPackageChangeReceiver(Context context) {
        // From API 26, manifest-declared receivers no longer get most implicit broadcasts, so the
        // receiver is registered at runtime there. Below 26 nothing is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A single receiver instance is reused across initialize calls.
            if (mSdkReceiver == null) {
                mSdkReceiver = new SdkReceiver();
            }
            mSdkReceiver.register(context, mSdkReceiver.getIntentFilter());
        }
    }

    private static void unregisterPackageChangeReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unregisters against mContext, which is the activity from the most recent initialize.
            // It is skipped if no context is stored, before initialize or after its activity ended.
            if (mSdkReceiver != null && mContext != null) {
                mSdkReceiver.unRegister(mContext);
            }
        }
    }

    private static void validateParameters(Context context, String publisherId,
                                           String securityKey) {
        SDKLogger.printDebugLog(TAG, "validateParameters");

        if (context == null) {
            throw new RuntimeException("Context can't be null!");
        }

        // The token must be non-null and at most 48 characters long. An empty token passes this
        // check.
        if (securityKey == null || securityKey.length() > 48) {
            throw new RuntimeException(
                    "Invalid Security Token! Please recheck you security token..");
        }

        if (publisherId == null) {
            throw new RuntimeException(
                    "Invalid publisher id! Please check you publisher id..");
        }

        // The publisher id must parse as a long. For example, "123" and "-5" pass, while "12a" and
        // "" throw.
        try {
            Long.parseLong(publisherId);

        } catch (NumberFormatException e) {
            throw new RuntimeException(
                    "Invalid publisher id! Please check you publisher id..");
        }
    }

    private static void notifyUserUsingDemoPublisherID(final Context context, String publisherId) {

        SDKLogger.printDebugLog(TAG, "notifyUserUsingDemoPublisherID");
        final String DEMO_ALERT = "Notice ! You are using Demo PUBLISHER ID ! ";
        // Ids 5, 7 and 8 count as demo ids. A Toast must be shown on the UI thread, so it is
        // posted through the activity. Other contexts only get a log line.
        if ((publisherId.equals("5")) || (publisherId.equals("7")) || (publisherId.equals("8"))) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, DEMO_ALERT + ((getAppId() != null) ? getAppId() : context.getPackageName()), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                SDKLogger.printErrorLog(DEMO_ALERT + ", Package Name :" + ((getAppId() != null) ? getAppId() : context.getPackageName()));
            }
        }
    }

    /**
     * Initialize Dorlebex SDK with publisher and security credentials<br>
     * <br>
     * <p/>
     * Most of the SDK functionality will not be accessible prior to<br>
     * the initialization process
     *
     * @param context       {@link android.app.Activity activity}
     * @param publisherId   {@link java.lang.String String} current publisher
     * @param securityToken {@link java.lang.String String} security token of the publisher
     */
    public static void initialize(final Activity context, String publisherId, String securityToken) {

        // These steps run before validateParameters, so the receiver registration, stored context,
        // lifecycle callback, saved preference and static credentials all take effect even when
        // validation later throws.
        registerPackageChangeReceiver(context);

        mContext = context;

        // The callback is registered once per Application, and destroying the activity the SDK was
        // initialized with unregisters the package receiver and lets that activity go.
        DorlebexSDK.registerActivityLifecycleCallbacks(context);

        SharedPreferencesUtils.saveSharedPreferencesData(context,
                "PUBLISHER_ID", publisherId);

        mPublisherId = publisherId;
        mSecurityKey = securityToken;

        SDKLogger.printDebugLog(TAG, "initialize : " + isInitialized);

        long initStartTime = System.currentTimeMillis();

        // Validation errors are thrown outside the try block, so they reach the caller. Any
        // failure after this point is logged and reaches the listeners as an init failure.
        validateParameters(context, publisherId, securityToken);

        // Elapsed time is converted from milliseconds to seconds, so 1500 ms prints as 1.5.
        SDKLogger.printDebugLog(TAG, "CT validateParameters time = " + ((double) (System.currentTimeMillis() - initStartTime) / 1000) + " seconds");

        // send developer alert that he is using test account -
        notifyUserUsingDemoPublisherID(context, publisherId);

        SDKLogger.printDebugLog(TAG, "CT notifyUserUsingDemoPublisherID time = " + ((double) (System.currentTimeMillis() - initStartTime) / 1000) + " seconds");

        checkManifestDeclarations(context);

        SDKLogger.printDebugLog(TAG, "CT checkManifestDeclarations time = " + ((double) (System.currentTimeMillis() - initStartTime) / 1000) + " seconds");

        try {

            SdkDeviceUtils.getGoogleAdvertisingID(context);

            SDKLogger.printDebugLog(TAG, "CT getGoogleAdvertisingID time = " + ((double) (System.currentTimeMillis() - initStartTime) / 1000) + " seconds");

            Utils.preInitiate(context);

            SDKLogger.printDebugLog(TAG, "CT preInitiate time = " + ((double) (System.currentTimeMillis() - initStartTime) / 1000) + " seconds");


            SharedPreferences eventsPref = context.getSharedPreferences(
                    "events_shared_preferences", Context.MODE_PRIVATE);
            // The session id persists across launches and grows by one per initialize call: the
            // first call stores 1, the next stores 2.
            long sessionId = eventsPref.getLong(
                    "last_session_id", 0);
            sessionId++;
            SharedPreferences.Editor editor = eventsPref.edit();
            editor.putLong("last_session_id", sessionId);
            // apply() writes to disk asynchronously, but the in-memory value is updated
            // immediately.
            editor.apply();


            SDKLogger.printDebugLog(TAG, "CT SharedPreferences time = " + ((double) (System.currentTimeMillis() - initStartTime) / 1000) + " seconds");


            JSONObject jEventsConfObj = new JSONObject();
            jEventsConfObj.put("DeveloperID", publisherId);
            jEventsConfObj.put("log_level", EventManager.LOG_NORMAL_LEVEL);
            jEventsConfObj.put("SessionID", sessionId);

            EventManager.getInstance(context).init(context, jEventsConfObj);

            EventManager.getInstance(context).logEvent(context, null, null,
                    EventManager.LOG_CRITICAL_LEVEL, "Session",
                    "Session Start", publisherId);

            //Resend SDK Already Initiated event
            if (isInitialized) {
                EventManager.getInstance(context).logEvent(context, null, null,
                        EventManager.LOG_CRITICAL_LEVEL, "SDK",
                        "SDK Already Initiated", publisherId);
            }

            SDKLogger.printDebugLog(TAG, "CT EventManager time = " + ((double) (System.currentTimeMillis() - initStartTime) / 1000) + " seconds");

            SdkCookieManager.resetStorage(context, null, StorageLife.SESSION); // init session cookies storage


            SdkAPIManager.init(context, publisherId, securityToken, isDeveloperLoggingON);

            validateSDK(context, publisherId);

            SDKLogger.printDebugLog(TAG, "CT initialize time = " + ((double) (System.currentTimeMillis() - initStartTime) / 1000) + " seconds");

        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to init SDK: " + e.getMessage());
            EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION));
        }
    }


    /**
     * Initialize Dorlebex SDK with publisher and security credentials<br>
     * <br>
     * <p/>
     * Most of the SDK functionality will not be accessible prior to<br>
     * the initialization process
     *
     * @param context       {@link android.app.Activity activity}
     * @param publisherId   {@link java.lang.String String} current publisher
     * @param securityToken {@link java.lang.String String} security token of the publisher
     * @param appId         {@link java.lang.String String} use to track the application attribution
     */
    public static void initialize(final Activity context, String publisherId, String securityToken, String appId) {
        // The app id is stored before initializing so the demo-id notice can show it instead of
        // the package name.
        mAppId = appId;
        initialize(context, publisherId, securityToken);
    }

    public static void registerActivityLifecycleCallbacks(Activity activity) {
        // initialize may run on every activity creation, and one callback serves them all
        if (activity.getApplication() == mLifecycleApplication) {
            return;
        }
        mLifecycleApplication = activity.getApplication();
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == mContext) {
                    unregisterPackageChangeReceiver();
                    mContext = null;
                }
            }
        });
    }

    /**
     * Set App Id
     *
     * @param appId {@link java.lang.String String}
     */
    public static void setAppId(String appId) {
        mAppId = appId;
    }

    /**
     * Get App Id
     *
     * @return {@link java.lang.String String}  App Id that was assign using setAppId method
     */
    public static String getAppId() {
        return mAppId;
    }


    private static void validateSDK(final Activity activity, final String publisher_id) {
        SDKLogger.printDebugLog(TAG, "validateSDK");
        final long initStartTime = System.currentTimeMillis();
        if (activity == null) {
            return;
        }
        try {
            // Cached properties from the database give the style version a value before the server
            // answers.
            PropertiesObj propertiesObjBeforeUpdate = DatabaseManager.getInstance(activity).getConfigTable().loadAppProperties();
            if (propertiesObjBeforeUpdate != null) {
                EventManager.SDK_STYLE_VERSION_NUM = propertiesObjBeforeUpdate.getSdkStyleVersion();
            }

            SdkAPIManager sdkApiManager = getApiManager(activity);

            sdkApiManager.initSdk(activity, new ApiResultCallback<PropertiesObj>() {
                @Override
                public void onServerResult(ResultData<?> resultData) {

                    // Changes are applied only for a successful response that carries a
                    // PropertiesObj. Any other answer is a refusal and posts a validation failure.
                    if (resultData != null && resultData.getResponseStatus() != null
                            && resultData.getResponseStatus().getIsSuccessful()) {
                        if (resultData.getData() != null && resultData.getData() instanceof PropertiesObj) {

                            PropertiesObj propertiesObj = (PropertiesObj) resultData.getData();

                            ConstantDef.setDGM(propertiesObj.getShouldEnableChromeDebug());

                            EventManager.SDK_STYLE_VERSION_NUM = propertiesObj.getSdkStyleVersion();
                            SdkAPIManager.updateDomain(propertiesObj.getGPSFeedApiDomain());
                            SdkAPIManager.updateWaterfallDomain(propertiesObj.getWaterfallDomain());

                            // reload the html view only when the default link has changed
                            PropertiesObj propertiesObjBeforeUpdate = DatabaseManager.getInstance(activity).getConfigTable().loadAppProperties();
                            boolean isNeedUpdate = true;

                            if (propertiesObjBeforeUpdate != null) {
                                String defaultLinkBeforeUpdate = propertiesObjBeforeUpdate.getHtmlLoaderDefaultLink();
                                String defaultLinkAfterUpdate = propertiesObj.getHtmlLoaderDefaultLink();
                                // If there is no stored link or no stored properties, isNeedUpdate
                                // stays true and the HTML view reloads.
                                if (propertiesObjBeforeUpdate != null && defaultLinkBeforeUpdate != null && defaultLinkBeforeUpdate.equals(defaultLinkAfterUpdate)) {
                                    isNeedUpdate = false;
                                }
                            }
                            initHtmlWrapper(activity, propertiesObj, isNeedUpdate);

                            DatabaseManager.getInstance(activity).getConfigTable().insertAppProperties(propertiesObj);

                            AssetUtil.parseStyleAsync(activity, AssetUtil.ParserAsyncTask.StyleType.GLOBAL_PARAMS_STYLE, null);

                            // This is the only place that sets isInitialized.
                            isInitialized = true;

                            EventManager.getInstance(activity)
                                    .logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK",
                                            "SDK Init", publisher_id);

                            // INIT_SDK is posted only after the properties are stored and
                            // isInitialized is set, so listeners see a completed init.
                            EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.INIT_SDK));

                            SDKLogger.printDebugLog(TAG, "CT validateSDK time = " + ((double) (System.currentTimeMillis() - initStartTime) / 1000) + " seconds");

                            if (isDeveloperLoggingON) {
                                SDKLogger.printDebugLog("Dorlebex SDK has been successfully Initialized !");
                            }
                            return;
                        }
                    }
                    EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION));
                }

                @Override
                public void onFailed() {
                    // A missing server result and a local exception post different failure types,
                    // so listeners can tell them apart.
                    EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT));
                }
            });
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to validateSDK: " + e.getMessage());
            EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION));
        }
    }

    /**
     * Set a general SDK events listener to receive events like when the SDK is initialized
     * <br/>
     *
     * @param sdkListener - the SDK listener class that will be fired on each events
     */
    public static void setSDKListener(SDKEventListener sdkListener) {

        // Only one listener object is registered with EventBus. While it is registered, later
        // calls replace the listener it calls.
        if (!EventBus.getDefault().isRegistered(sGeneralSDKEventObj)) {
            sGeneralSDKEventObj = new SDKGeneralEventSignObj();

            EventBus.getDefault().register(sGeneralSDKEventObj);
        }
        sGeneralSDKEventObj.setSDKListener(sdkListener);
    }

    /**
     * Call this method whenever you would like to init Html view
     *
     * @param activity        Main activity
     * @param propertiesObj   App properties obj
     * @param isNeedUpdateDOM whether the default html link has changed
     */
    private static void initHtmlWrapper(final Activity activity, PropertiesObj propertiesObj, boolean isNeedUpdateDOM) {
        SDKLogger.printDebugLog(TAG, "initHtmlWrapper");
        final long initStartTime = System.currentTimeMillis();

        HtmlViewWrapper htmlViewWrapper = HtmlManager.initDefaultHtmlView(activity, isNeedUpdateDOM);

        htmlViewWrapper.setSdkInitListener(new HtmlViewWrapper.IOnInitFinishedListener() {
            @Override
            public void onInitFinished() {
                SDKLogger.printDebugLog(TAG, "CT initHtmlWrapper time = " + ((double) (System.currentTimeMillis() - initStartTime) / 1000) + " seconds");
            }
        });
        // Loads the default link from the freshly received properties, not the cached ones.
        htmlViewWrapper.loadHtml(propertiesObj.getHtmlLoaderDefaultLink());
    }

    /**
     * Retrieve an API manager instance
     *
     * @param context calling activity/fragment
     * @return {@link com.dorlebex.sdk.api.server_connect.SdkAPIManager} API manager instance
     */
    private static SdkAPIManager getApiManager(Context context) {
        // Re-runs init with the stored credentials, so initialize must have set mPublisherId and
        // mSecurityKey first.
        SdkAPIManager.init(context, mPublisherId, mSecurityKey, isDeveloperLoggingON);
        return SdkAPIManager.getSdkApiInstance(context);
    }

    /**
     * Checks whether the SDK is initiated or not
     *
     * @return true if the SDK has been initialized
     */
    public static boolean isInitialised() {

        return isInitialized;
    }

    /**
     * Get the attached publisher ID<br>
     * If the SDK has been initialized and a publisherID has been attached<br>
     * then this method will return that ID<br>
     *
     * @return publisherID if initialization has been done or null otherwise
     */
    public static String getPublisherID() {
        return mPublisherId;
    }

    /**
     * Get the SDK authentication token
     * <br/>
     *
     * @return the SDK authentication token
     */
    public static String getAuthToken() {

        return mSecurityKey;
    }

    /**
     * Get SDK version
     * <br/>
     *
     * @return the SDK version
     */
    public static String getSDKVersion() {
        // The version string is fixed here and is not read from build data.
        return "0.8.8.0";
    }

    /**
     * Checks whether the manifest contains declare on dorlebex receiver
     * and logs an error if it doesn't
     */
    private static void checkManifestDeclarations(Context context) {
        SDKLogger.printDebugLog(TAG, "checkManifestDeclarations");
        boolean toCheckManifest = false;
        // Only these extension types check the manifest. Every other type skips the check.
        if (ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_ANDROID
                || ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_ECLIPSE
                || ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_COCOS_DX
                ) {

            toCheckManifest = true;

        }

        if (toCheckManifest) {
            boolean isAddedDorlebexReceiver = false;
            String dorlebexReceiver = "";

            try {

                //check dorlebex declarations on manifest

                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
                ActivityInfo[] receivers = packageInfo.receivers;
                dorlebexReceiver = SdkReceiver.class.getName();
                if (receivers != null) {
                    for (ActivityInfo receiver : receivers) {
                        // Receivers are matched by fully qualified class name.
                        if (receiver.name.equals(dorlebexReceiver)) {
                            isAddedDorlebexReceiver = true;
                        }
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {

            }

            // in case manifest is missing a declaration - log the issue
            if (!isAddedDorlebexReceiver) {
                // Reached as well when the package lookup throws, because the flag stays false.
                String manifestMissingConfigString = "IMPORTANT !!! Missing Android Manifest declaration !!! \nPlease add the following lines to your Manifest.xml file..\n...\n" +
                        "\n" +
                        "<receiver android:name=\"com.dorlebex.sdk.api.receivers.SdkReceiver\">\n" +
                        "    <intent-filter>\n" +
                        "         <action android:name=\"android.intent.action.PACKAGE_ADDED\" />\n" +
                        "         <data android:scheme=\"package\" />\n" +
                        "    </intent-filter>\n" +
                        "</receiver> \n" +
                        "...\n" +
                        "";

                SDKLogger.printErrorLog("DORLEBEX SDK", manifestMissingConfigString);
            }
        }
    }

    /**
     * Creates a DorlebexBanner object.
     * The instance of this dorlebex banner can be used to load the banner and to add it to an application layout
     * <br/>
     */
    public static DorlebexBannerView getDorlebexBanner(Activity callerActivity) {
        return new DorlebexBannerView(callerActivity);
    }


    /**
     * Enable developer mode
     */
    public static void setLoggingEnabled(boolean isLoggingON) {
        // The flag is read when SdkAPIManager.init runs and when validateSDK succeeds, so it must
        // be set before initialize to affect both.
        DorlebexSDK.isDeveloperLoggingON = isLoggingON;
    }
}
