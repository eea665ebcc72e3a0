package com.manager.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the device SDK's base of its managers: results reach the app on the main thread, as
 * the SDK's do.
 */
public abstract class BaseManager {
    private static Handler mainHandler;

    protected static synchronized void runOnMain(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }
}
