package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * Where along the panel's edge its handle stands; NONE shows no handle.
 */
public enum HANDLE_POSITION {
    START,
    CENTER,
    END,
    NONE
}
