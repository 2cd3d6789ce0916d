package com.dorlebex.sdk.api.interfaces;

/**
 * Turns a widget's controls on or off.
 */
public interface IOnWidgetStateToggleListener {
    void toggleWidgetState(boolean isEnabled);
}
