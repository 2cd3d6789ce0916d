package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * The screen edge a panel stands at.
 */
public enum PANEL_TYPE {
    BOTTOM,
    TOP,
    LEFT,
    RIGHT
}
