package com.dorlebex.sdk.api.interfaces;

/**
 * Hears the SDK's player opening and closing; override the calls you need.
 */
public class DorlebexPlayerListener {

    public void onPlayerOpen() {
    }

    public void onPlayerClose() {
    }
}
