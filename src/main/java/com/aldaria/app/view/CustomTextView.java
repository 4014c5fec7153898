/*
 * A TextView subclass that adds one public int field, value, for callers to set and read.
 */
package com.aldaria.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class CustomTextView extends TextView {
    public int value;
    public CustomTextView(Context context) {
        super(context);
    }
}
