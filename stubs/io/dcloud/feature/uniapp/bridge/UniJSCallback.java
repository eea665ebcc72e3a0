package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host's JavaScript callback: the data handed to invoke reaches the
 * page's callback function.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
