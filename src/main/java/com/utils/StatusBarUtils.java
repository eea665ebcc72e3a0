/*
 * Each method changes the given activity's window or views at once and keeps no state, so the
 * methods can be called in any order. setRootView marks the content frame's first child when there
 * is one.
 */
package com.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Status bar look: light (dark icons), transparent or coloured, and the root view kept below it.
 */
public class StatusBarUtils {
    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared; any other system UI flags already on
        // the decor view are kept.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void transparentStatusBar(Activity activity) {
        // The translucent flag is cleared and the bar-background flag added, because the window
        // paints the status bar colour only with that flag; then the colour is made transparent.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // colorRes is a colour resource id, not a colour value.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /** Keeps the activity's content below the status bar. */
    public static void setRootView(Activity activity) {
        setRootView((ViewGroup) activity.findViewById(android.R.id.content));
    }

    public static void setRootView(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        // Inside the content frame the layout's own root is its first child, so the flag goes
        // there. Any other group, or an empty content frame, gets the flag itself.
        View root = parent.getChildCount() > 0 && parent.getId() == android.R.id.content ? parent.getChildAt(0) : parent;
        root.setFitsSystemWindows(true);
    }
}
