package com.dorlebex.sdk.api.players.web_player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlebex.sdk.api.general.utils.ConstantDef;

/**
 * The SDK's web view: scripts and DOM storage on, contents debugging as the server asked.
 */
public class DorlebexWebView extends WebView {

    public DorlebexWebView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebContentsDebuggingEnabled(ConstantDef.isDGM());
    }
}
