package com.xm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn on a solid colour background (the colour comes from the layout).
 */
public class BtnColorBK extends Button {
    public BtnColorBK(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
