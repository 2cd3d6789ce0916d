package com.dorlebex.sdk.api.general.enums;

/**
 * The SDK's widgets, with the name the server knows each by.
 */
public enum WidgetType {
    WIDGET_TYPE_PANEL("panel"),
    WIDGET_TYPE_BANNER("banner"),
    WIDGET_TYPE_INTERSTITIAL("interstitial");

    private final String mStringValue;

    WidgetType(String stringValue) {
        mStringValue = stringValue;
    }

    public String getStringValue() {
        return mStringValue;
    }
}
