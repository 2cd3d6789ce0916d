package com.dorlebex.sdk.api.server_connect;

/**
 * A server answer: its status and the request's parsed "data" (null when the server refused).
 */
public class ResultData<T> {

    private final ResponseStatus mResponseStatus;
    private final T mData;

    public ResultData(ResponseStatus responseStatus, T data) {
        mResponseStatus = responseStatus;
        mData = data;
    }

    public ResponseStatus getResponseStatus() {
        return mResponseStatus;
    }

    public T getData() {
        return mData;
    }
}
