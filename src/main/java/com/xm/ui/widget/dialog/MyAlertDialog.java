/*
 * Builds a prompt dialog in code: a message, a hidden check box and three hidden buttons in one
 * row. Each button setter fills its button and makes it visible, so only the buttons that were set
 * appear. isNotAgainChecked reads the box's current state. showCancelCountDown reposts itself on
 * the main thread to tick the negative button's label down, and dismisses the dialog when the time
 * runs out.
 */
package com.xm.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Prompt dialog: a message, an optional "don't show again" box and up to three buttons (negative,
 * centre, positive), each shown once it is set.
 */
public class MyAlertDialog extends Dialog {
    private final TextView title;
    private final CheckBox notAgain;
    private final Button negative;
    private final Button center;
    private final Button positive;
    /**
     * Posts the countdown steps to the main thread, where the views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MyAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 20);
        title = new TextView(context);
        title.setTextSize(16);
        notAgain = new CheckBox(context);
        notAgain.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(context);
        negative = addButton(buttons);
        center = addButton(buttons);
        positive = addButton(buttons);
        root.addView(title);
        root.addView(notAgain);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Weight 1 at width 0 shares the row equally among the visible buttons, and buttons that are
     * gone take no space.
     */
    private Button addButton(LinearLayout parent) {
        Button button = new Button(getContext());
        button.setVisibility(View.GONE);
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private static void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitleGravity(int gravity) {
        title.setGravity(gravity);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positive, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negative, text, listener);
    }

    public void setCenterButton(String text, View.OnClickListener listener) {
        setButton(center, text, listener);
    }

    public void HidePositiveButton() {
        positive.setVisibility(View.GONE);
    }

    /**
     * The centre button keeps its default text colour.
     */
    public void setButtonTextColor(int negativeColor, int positiveColor) {
        negative.setTextColor(negativeColor);
        positive.setTextColor(positiveColor);
    }

    public void setNotAgainVisibility(int visibility, String text) {
        notAgain.setVisibility(visibility);
        notAgain.setText(text);
    }

    public boolean isNotAgainChecked() {
        return notAgain.isChecked();
    }

    /**
     * Counts time (ms) down on the negative button, showing the seconds left, and dismisses the
     * dialog at zero.
     */
    public void showCancelCountDown(long time) {
        final CharSequence text = negative.getText();
        // Seconds round up: 2500 ms gives (2500 + 999) / 1000 = 3, so the label reads " (3)".
        negative.setText(text + " (" + (time + 999) / 1000 + ")");
        if (time <= 0) {
            dismiss();
            return;
        }
        // Each step is a second or whatever remains: 2500 ms shows 3, 1500 ms shows 2 and 500 ms
        // shows 1. The last 500 ms step reaches 0, which shows (0) and dismisses the dialog.
        long step = Math.min(1000, time);
        handler.postDelayed(() -> {
            // The label is restored before the next call so the suffixes never stack. Once the
            // dialog is no longer showing, the chain stops and the label keeps its last suffix.
            if (isShowing()) {
                negative.setText(text);
                showCancelCountDown(time - step);
            }
        }, step);
    }
}
