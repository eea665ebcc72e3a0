package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for the uni-app host's application hook: the host calls a plug-in's hook when the app's
 * main process, or another process of it, starts.
 */
public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
