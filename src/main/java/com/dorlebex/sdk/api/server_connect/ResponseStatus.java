/*
 * Immutable pair of the server's success flag and its message. SdkAPIManager builds it from an
 * answer's "status" object, and callers read it back through the getters.
 */
package com.dorlebex.sdk.api.server_connect;

/**
 * The "status" part of every server answer.
 */
public class ResponseStatus {

    private final boolean mIsSuccessful;
    private final String mMessage;

    public ResponseStatus(boolean isSuccessful, String message) {
        mIsSuccessful = isSuccessful;
        mMessage = message;
    }

    public boolean getIsSuccessful() {
        return mIsSuccessful;
    }

    public String getMessage() {
        return mMessage;
    }
}
