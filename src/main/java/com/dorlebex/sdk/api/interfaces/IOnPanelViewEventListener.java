package com.dorlebex.sdk.api.interfaces;

/**
 * Hears the panel's state changes.
 */
public interface IOnPanelViewEventListener {
    void onPanelViewCollapsed();

    void onPanelViewExpanded();

    void onPanelReady();
}
