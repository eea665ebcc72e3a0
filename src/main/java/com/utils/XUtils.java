/*
 * The translation walk starts at the content frame and recurses through every nested ViewGroup, so
 * it reaches TextViews at any depth. The size getters return pixels from the display metrics.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.FunSDK;

/**
 * Screen size and the translation of a layout's texts through the SDK's language table.
 */
public class XUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void translateLayoutLanguage(Activity activity) {
        translateLayoutLanguage((ViewGroup) activity.findViewById(android.R.id.content));
    }

    /** Each TextView's text and hint is replaced by its translation. */
    public static void translateLayoutLanguage(ViewGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                translateLayoutLanguage((ViewGroup) child);
            } else if (child instanceof TextView) {
                TextView text = (TextView) child;
                // Buttons and other TextView subclasses are translated too. Empty text is left
                // alone, but any non-null hint, even an empty one, goes through FunSDK.TS.
                if (text.getText() != null && text.getText().length() > 0) {
                    text.setText(FunSDK.TS(text.getText().toString()));
                }
                if (text.getHint() != null) {
                    text.setHint(FunSDK.TS(text.getHint().toString()));
                }
            }
        }
    }
}
