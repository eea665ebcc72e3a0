/*
 * Prompts for one line of text in a dialog built in code: a title, an input field, and a cancel
 * and an OK button. getInstance hands back one shared dialog for as long as callers pass the same
 * context. Text and listeners set in one use therefore stay for the next unless they are reset.
 * Button listeners come from the caller, and closing with dismiss(boolean) tells the dismiss
 * listener which way the dialog closed.
 */
package com.xm.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm.uilibrary.R;

/**
 * Dialog with a title, one input field, and cancel and OK buttons. One instance per context is
 * reused.
 */
public class EditDialog extends Dialog {
    public interface OnEditContentListener {
        void onResult(String content);
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog, boolean isPositive);
    }

    private static EditDialog instance;
    private final Context owner;
    private final TextView title;
    private final EditText input;
    private final Button negative;
    private final Button positive;
    private OnDismissListener dismissListener;

    private EditDialog(Context context) {
        super(context);
        owner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 20);
        title = new TextView(context);
        input = new EditText(context);
        LinearLayout buttons = new LinearLayout(context);
        negative = new Button(context);
        negative.setText(R.string.cancel);
        positive = new Button(context);
        positive.setText(R.string.ok);
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(title);
        root.addView(input);
        root.addView(buttons);
        setContentView(root);
    }

    public static EditDialog getInstance(Context context) {
        // The context is compared by reference, so a different context replaces the shared dialog
        // with a fresh, empty one.
        if (instance == null || instance.owner != context) {
            instance = new EditDialog(context);
        }
        return instance;
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public String getInputText() {
        return input.getText().toString();
    }

    /**
     * The buttons have no listener until these are called, so a click does nothing and does not
     * close the dialog. The caller's listener must close it, for example through dismiss(boolean).
     */
    public void setNegativeButton(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }

    public void setPositiveButton(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    /**
     * Takes this class's own listener type, not the framework one, and plain dismiss() never calls
     * it.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Closes the dialog and tells the dismiss listener whether it closed as positive.
     */
    public void dismiss(boolean isPositive) {
        // The dialog closes before the listener runs, so the listener sees it already dismissed.
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(this, isPositive);
        }
    }
}
