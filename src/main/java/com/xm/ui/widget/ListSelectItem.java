/*
 * Builds a list row in code rather than from a layout: a vertical column holding the title over
 * the tip, with a right-hand text after it. The three setters only replace those texts and change
 * nothing in the layout.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm.uilibrary.R;

/**
 * A list row: a title with a tip below it on the left, a text on the right.
 */
public class ListSelectItem<T, V> extends LinearLayout {
    private final TextView title;
    private final TextView tip;
    private final TextView rightText;

    public ListSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout left = new LinearLayout(context);
        left.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextSize(16);
        title.setTextColor(getResources().getColor(R.color.default_normal_text_color));
        tip = new TextView(context);
        rightText = new TextView(context);
        left.addView(title);
        left.addView(tip);
        // Width 0 with weight 1 lets the title column take all the space the right text leaves,
        // which pushes that text to the row's far end.
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightText);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }
}
