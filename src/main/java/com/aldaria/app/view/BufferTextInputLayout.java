package com.aldaria.app.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/**
 * The registration form's input box with a floating hint: a plain TextInputLayout.
 */
public class BufferTextInputLayout extends TextInputLayout {

    public BufferTextInputLayout(Context context) {
        super(context);
    }

    public BufferTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BufferTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
