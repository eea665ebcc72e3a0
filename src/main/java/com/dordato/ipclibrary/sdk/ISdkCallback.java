package com.dordato.ipclibrary.sdk;

/**
 * A camera call's result, delivered on the main thread: the value, or the SDK's error code (a login
 * refused by the camera comes through onLoginError).
 */
public interface ISdkCallback<T> {
    void onSuccess(T result);

    void onError(int errorCode);

    void onLoginError(int errorCode);
}
