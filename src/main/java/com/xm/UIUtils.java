package com.xm;

import android.app.Activity;
import android.content.Context;

/**
 * UI helpers.
 */
public class UIUtils {
    /**
     * True when the context is an activity that is still on screen (not finishing or destroyed),
     * so a dialog can be shown on it.
     */
    public static boolean isTopActivity(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
