package com.dorlebex.sdk.api.general;

import com.dorlebex.sdk.api.general.enums.WidgetType;

/**
 * The one message type the SDK posts on EventBus.
 */
public class EventMessage {

    public enum MessageType {
        INIT_SDK,
        INIT_SDK_FAIL_NO_SERVER_RESULT,
        INIT_SDK_FAIL_VALIDATION_EXCEPTION,
        PLAYER_OPEN,
        PLAYER_CLOSE
    }

    private final MessageType mMessageType;
    private final WidgetType mWidgetType;

    public EventMessage(MessageType messageType) {
        this(messageType, null);
    }

    /**
     * @param widgetType the widget the message concerns, such as the one that opened the player
     */
    public EventMessage(MessageType messageType, WidgetType widgetType) {
        mMessageType = messageType;
        mWidgetType = widgetType;
    }

    public MessageType getMessageType() {
        return mMessageType;
    }

    public WidgetType getWidgetType() {
        return mWidgetType;
    }
}
