/*
 * Bridges EventBus player messages to one IPlayerListener. register subscribes this helper on the
 * default bus. onHandleEvent drops messages for other widget types and forwards PLAYER_OPEN to
 * onOpen and PLAYER_CLOSE to onClose, and unRegister detaches the helper; it hears nothing until
 * register is called.
 */
package com.dorlebex.sdk.api.interfaces;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.enums.WidgetType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Passes the player's open and close messages on to a widget, for the players that widget opened.
 */
public class DorlebexPlayerEventHelper {

    public interface IPlayerListener {
        /**
         * This helper passes true to both calls.
         */
        void onOpen(boolean state);

        void onClose(boolean state);
    }

    private final IPlayerListener mPlayerListener;
    private final WidgetType mWidgetType;

    public DorlebexPlayerEventHelper(IPlayerListener playerListener, WidgetType widgetType) {
        mPlayerListener = playerListener;
        mWidgetType = widgetType;
    }

    /**
     * Safe to call again while registered.
     */
    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unRegister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Without a thread mode the subscriber runs on the thread that posted the message.
     */
    @Subscribe
    public void onHandleEvent(EventMessage eventMessage) {
        // Every registered helper receives every message, so this check keeps one widget's player
        // events from reaching another widget's listener.
        if (mPlayerListener == null || eventMessage.getWidgetType() != mWidgetType) {
            return;
        }
        if (eventMessage.getMessageType() == EventMessage.MessageType.PLAYER_OPEN) {
            mPlayerListener.onOpen(true);
        } else if (eventMessage.getMessageType() == EventMessage.MessageType.PLAYER_CLOSE) {
            mPlayerListener.onClose(true);
        }
    }
}
