package com.dorlebex.sdk.api.server_connect;

/**
 * Answer of one server request, called on the main thread.
 * onFailed means no usable answer (network error, HTTP error, unreadable JSON); a refusal by the
 * server still comes to onServerResult, with is_successful false in its status.
 */
public interface ApiResultCallback<T> {

    void onServerResult(ResultData<?> resultData);

    void onFailed();
}
