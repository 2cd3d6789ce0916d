package com.dorlebex.events;

import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;

import org.greenrobot.eventbus.Subscribe;

/**
 * Registered on the EventBus by DorlebexSDK.setSDKListener; turns init messages into listener calls.
 */
public class SDKGeneralEventSignObj {

    private SDKEventListener mSDKListener;

    public void setSDKListener(SDKEventListener sdkListener) {
        mSDKListener = sdkListener;
    }

    @Subscribe
    public void onEventMessage(EventMessage message) {
        if (mSDKListener == null || message == null) {
            return;
        }
        // player messages travel on the same bus and are not for this listener
        switch (message.getMessageType()) {
            case INIT_SDK:
                mSDKListener.onInitSuccess();
                break;
            case INIT_SDK_FAIL_NO_SERVER_RESULT:
                mSDKListener.onInitError("SDK init failed: no answer from the server");
                break;
            case INIT_SDK_FAIL_VALIDATION_EXCEPTION:
                mSDKListener.onInitError("SDK init failed: error while validating the SDK");
                break;
            default:
                break;
        }
    }
}
