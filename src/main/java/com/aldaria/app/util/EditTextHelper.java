package com.aldaria.app.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextHelper {

    /** Delay before showing the keyboard, so a dialog's window is attached first. */
    private static final long SHOW_DELAY = 200;

    /**
     * "open" focuses the field and shows the soft keyboard for it; "off" hides the keyboard.
     */
    public static void setSoftInput(final EditText editText, String mode) {
        final InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if ("open".equals(mode)) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, SHOW_DELAY);
        } else if ("off".equals(mode)) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void setInputMode(EditText editText, String mode) {
        setSoftInput(editText, mode);
    }
}
