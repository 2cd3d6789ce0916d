package com.dorlebex.sdk.api.interfaces;

/**
 * Hears how the SDK's initialization ended.
 */
public interface SDKEventListener {
    void onInitSuccess();

    void onInitError(String error);
}
