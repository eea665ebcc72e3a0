package com.xm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.xm.uilibrary.R;

/**
 * Two-state button: value 1 is checked, 0 is not; its owner sets the value. The state shows in its
 * background and text colours.
 */
public class ButtonCheck extends TextView {
    private int btnValue;

    public ButtonCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBtnValue(0);
    }

    public int getBtnValue() {
        return btnValue;
    }

    public void setBtnValue(int value) {
        btnValue = value;
        setSelected(value == 1);
        setBackgroundResource(value == 1 ? R.color.btn_check_on : R.color.btn_check_off);
        setTextColor(getResources().getColor(value == 1 ? R.color.white : R.color.default_normal_text_color));
    }
}
