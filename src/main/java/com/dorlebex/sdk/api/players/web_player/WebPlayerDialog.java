package com.dorlebex.sdk.api.players.web_player;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.custom_drawables.XViewDrawable;

import org.greenrobot.eventbus.EventBus;

/**
 * Full-screen player for a video item: a web view on the item's link and a close button. It tells
 * the widget that opened it through PLAYER_OPEN / PLAYER_CLOSE messages.
 */
public class WebPlayerDialog extends BaseDialog {

    private DorlebexWebView mWebView;
    private String mUrl;
    private WidgetType mWidgetType;

    public WebPlayerDialog(Context context, String url, WidgetType widgetType) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mUrl = url;
        mWidgetType = widgetType;

        // Every way out (close button, back key, the activity going away) ends in dismiss, so the
        // close message is sent from here.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mWebView.destroy();
                EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.PLAYER_CLOSE, mWidgetType));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setBackgroundColor(Color.BLACK);

        mWebView = new DorlebexWebView(getContext());
        // Links inside the player stay in the player.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(mUrl);
        rootView.addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        ImageView closeButton = new ImageView(getContext());
        closeButton.setImageDrawable(new XViewDrawable(getContext(), Color.WHITE));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        int size = Utils.dpTOpx(getContext(), 40);
        int margin = Utils.dpTOpx(getContext(), 10);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(margin, margin, margin, margin);
        rootView.addView(closeButton, closeParams);

        setContentView(rootView);
    }

    @Override
    public void show() {
        openDialog();
        // openDialog does not show over a finishing activity; then nothing was opened.
        if (isShowing()) {
            EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.PLAYER_OPEN, mWidgetType));
        }
    }
}
