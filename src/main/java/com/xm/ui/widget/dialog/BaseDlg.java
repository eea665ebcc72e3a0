package com.xm.ui.widget.dialog;

import android.view.View;

/**
 * Base of the prompt helpers: a click listener for the dialogs they build.
 */
public abstract class BaseDlg implements View.OnClickListener {
}
