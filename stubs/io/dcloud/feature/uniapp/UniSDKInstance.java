package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the uni-app host's page instance: its context, and the way a component's events
 * reach the page (here: handed to fireEvent, which a host overrides).
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** An event that a component of this page fired. */
    public void fireEvent(String type, Map<String, Object> params) {
    }
}
