package com.dorlebex.sdk.api.interfaces;

/**
 * Turns a widget's controls on or off.
 */
public interface AnotherInterface {
    void toggleWidgetState(boolean isEnabled);
}
