package com.dorlebex.sdk.api.ui_views.html_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.players.web_player.DorlebexWebView;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;

import java.io.IOException;

/**
 * Holds one DorlebexWebView and loads an ad page into it: the page is fetched on a worker thread and
 * handed to the web view as data, so the HTTP status (204 = no offers) is seen before anything shows.
 * The page talks back through the "DorlebexJS" object; every callback reaches the listener on the
 * main thread.
 */
@SuppressLint("ViewConstructor")
public class HtmlViewWrapper extends RelativeLayout {

    private static final String TAG = HtmlViewWrapper.class.getSimpleName();

    private static final String JS_INTERFACE_NAME = "DorlebexJS";

    private final DorlebexWebView mWebView;
    private final Handler mMainHandler = new Utils.StaticHandler(Looper.getMainLooper());

    private Activity mInFocusActivity;
    private boolean mAllowJSResize;
    private String mWidgetType;

    /**
     * The URL whose page is in the web view; null until a load succeeds.
     */
    private String mLoadedUrl;

    /**
     * Set by HtmlManager on its kept default view, the only wrapper that reuses a loaded page.
     */
    boolean mIsDefaultView;

    private IOnHtmlWebViewInterface mHtmlWebViewListener;
    private IOnInitFinishedListener mSdkInitListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public HtmlViewWrapper(Context context, boolean isTransparent) {
        super(context);

        mWebView = new DorlebexWebView(context);
        if (isTransparent) {
            setBackgroundColor(Color.TRANSPARENT);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links leave the ad: the page itself is never replaced by what it links to.
                openLink(url);
                return true;
            }
        });
        mWebView.addJavascriptInterface(new DorlebexJSInterface(), JS_INTERFACE_NAME);

        addView(mWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setInFocusActivityContext(Activity activity) {
        mInFocusActivity = activity;
    }

    public void setAllowJSResize(boolean allowJSResize) {
        mAllowJSResize = allowJSResize;
    }

    public void setHtmlWebViewListener(IOnHtmlWebViewInterface listener) {
        mHtmlWebViewListener = listener;
    }

    public void setSdkInitListener(IOnInitFinishedListener listener) {
        mSdkInitListener = listener;
    }

    public void setWidgetType(String widgetType) {
        mWidgetType = widgetType;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Fetches the page on a worker thread; the result is reported on the main thread. In the default
     * view, a URL whose page is already there is reported loaded again without a new request; ad
     * pages are fetched on every call.
     */
    public void loadHtml(final String url) {
        SDKLogger.printDebugLog(TAG, "loadHtml (" + mWidgetType + "): " + url);

        if (TextUtils.isEmpty(url)) {
            notifyLoadFailed("empty url");
            return;
        }

        if (mIsDefaultView && url.equals(mLoadedUrl)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyLoaded();
                }
            });
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseConnectionClient.Response response = BaseConnectionClient.doGet(url);
                    final int code = response.getCode();
                    final String body = response.getBody();

                    if (code == 204 || (code == 200 && TextUtils.isEmpty(body))) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mHtmlWebViewListener != null) {
                                    mHtmlWebViewListener.onNoOffers();
                                }
                            }
                        });
                    } else if (code == 200) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The page's own address is its base, so relative links and
                                // scripts resolve against the ad server.
                                mWebView.loadDataWithBaseURL(url, body, "text/html", "UTF-8", null);
                                mLoadedUrl = url;
                                notifyLoaded();
                            }
                        });
                    } else {
                        notifyLoadFailed("HTTP " + code);
                    }
                } catch (IOException e) {
                    notifyLoadFailed(e.getMessage());
                }
            }
        }, TAG).start();
    }

    /**
     * Runs a script in the page and hands its result back on the main thread.
     */
    public void invokeUrl(final String script, final BannerInvokeUrlInterface invokeUrlInterface) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (invokeUrlInterface != null) {
                            invokeUrlInterface.onUrlInvoked(value);
                        }
                    }
                });
            }
        });
    }

    private void notifyLoaded() {
        if (mHtmlWebViewListener != null) {
            mHtmlWebViewListener.onHtmlFinishedLoading();
        }
        if (mSdkInitListener != null) {
            mSdkInitListener.onInitFinished();
        }
    }

    private void notifyLoadFailed(final String msg) {
        SDKLogger.printErrorLog(TAG, "load failed (" + mWidgetType + "): " + msg);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHtmlWebViewListener != null) {
                    mHtmlWebViewListener.onLoadFailed(msg);
                }
            }
        });
    }

    private void openLink(String url) {
        // Started from the activity in focus so the browser or store opens over the app; any
        // other context needs a task of its own.
        Context context = mInFocusActivity != null ? mInFocusActivity : getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SDKLogger.printErrorLog(TAG, "No activity for link: " + url);
        }
    }

    /**
     * The object the page calls as window.DorlebexJS. Its methods run on a WebView thread, so each
     * posts to the main thread.
     */
    public class DorlebexJSInterface {

        @JavascriptInterface
        public void close() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mHtmlWebViewListener != null) {
                        mHtmlWebViewListener.onClose();
                    }
                }
            });
        }

        @JavascriptInterface
        public void rewardedStarted() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mHtmlWebViewListener != null) {
                        mHtmlWebViewListener.onRewardedStarted();
                    }
                }
            });
        }

        @JavascriptInterface
        public void rewardReceived() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mHtmlWebViewListener != null) {
                        mHtmlWebViewListener.onRewardReceived();
                    }
                }
            });
        }

        /**
         * Width and height in dp, as the page measures them.
         */
        @JavascriptInterface
        public void resize(final int width, final int height) {
            if (!mAllowJSResize) {
                return;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    if (lp != null) {
                        lp.width = Utils.dpTOpx(getContext(), width);
                        lp.height = Utils.dpTOpx(getContext(), height);
                        setLayoutParams(lp);
                    }
                }
            });
        }
    }

    public interface IOnHtmlWebViewInterface {
        void onHtmlFinishedLoading();

        void onNoOffers();

        void onLoadFailed(String msg);

        void onClose();

        void onRewardedStarted();

        void onRewardReceived();
    }

    public interface IOnInitFinishedListener {
        void onInitFinished();
    }

    public interface BannerInvokeUrlInterface {
        void onUrlInvoked(String result);
    }
}
