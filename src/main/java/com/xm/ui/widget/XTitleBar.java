/*
 * Builds a title bar in code: a back button followed by a title text. The title starts as the
 * layout's android:text, and setTitleText replaces it later. Back clicks go to the single listener
 * given to setLeftClick.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm.uilibrary.R;

/**
 * Title bar: a back button on the left and the title (the layout's android:text) in the middle.
 */
public class XTitleBar<T> extends LinearLayout {
    public interface OnLeftClickListener {
        void onLeftclick();
    }

    private final TextView title;
    private OnLeftClickListener leftClickListener;

    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        Button left = new Button(context);
        left.setText(R.string.back);
        // Clicks do nothing before setLeftClick is called, or after it is given null.
        left.setOnClickListener(v -> {
            if (leftClickListener != null) {
                leftClickListener.onLeftclick();
            }
        });
        title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(getResources().getColor(R.color.white));
        // Reads only android:text from the layout attributes, so index 0 matches that one-element
        // array. Recycling afterwards hands the TypedArray back to the system.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        addView(left);
        addView(title);
    }

    public void setLeftClick(OnLeftClickListener listener) {
        leftClickListener = listener;
    }

    public void setTitleText(String text) {
        title.setText(text);
    }
}
