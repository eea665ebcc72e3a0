/*
 * Masks typed characters by giving the field the text-class password input type, while getEditText
 * from XMEditText still returns the unmasked string.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Password input: the text is masked.
 */
public class XMPwdEditText extends XMEditText {
    public XMPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
