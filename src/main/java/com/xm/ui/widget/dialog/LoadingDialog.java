/*
 * Shows a wait prompt: a centred text with the logo animation placed above it. getInstance reuses
 * one dialog per context, compared by reference. embedAnimation has an effect only after the
 * controller's createAnim has run, because before that the controller holds no view to add.
 */
package com.xm.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm.ui.widget.icseelogoview.animcontroller.ICSeeLogoAnimController;

/**
 * Wait dialog: an animation above a prompt text. One instance per context is reused.
 */
public class LoadingDialog extends Dialog {
    private static LoadingDialog instance;
    private final Context owner;
    private final LinearLayout root;
    private final TextView prompt;

    private LoadingDialog(Context context) {
        super(context);
        owner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(40, 40, 40, 40);
        prompt = new TextView(context);
        root.addView(prompt);
        setContentView(root);
    }

    public static LoadingDialog getInstance(Context context) {
        if (instance == null || instance.owner != context) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    public void setPromptTextColor(int color) {
        prompt.setTextColor(color);
    }

    public void embedAnimation(ICSeeLogoAnimController controller) {
        // A view that already has a parent, such as one added on an earlier call, is skipped,
        // because adding it again would throw. Index 0 puts the view above the prompt, at 120 by
        // 120 pixels.
        if (controller.getAnimView() != null && controller.getAnimView().getParent() == null) {
            root.addView(controller.getAnimView(), 0, new LinearLayout.LayoutParams(120, 120));
        }
    }

    public void show(String content) {
        prompt.setText(content);
        show();
    }
}
