package com.aldaria.c6.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sizes dialog windows and shows two-button confirm dialogs. The confirm dialogs are kept until
 * they are dismissed, so dismissAll() can close every one that is still showing.
 */
public class DialogUtil {

    private static final float WIDTH_RATIO = 0.85f;
    private static final List<Dialog> shown = new ArrayList<>();

    /**
     * Makes the window 85 % of the screen width, wrapping its content in height, centred.
     */
    public static void adjustDialog(Dialog dialog) {
        adjustWidth(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Makes the window 85 % of the screen width, wrapping its content in height.
     */
    public static void adjustWidth(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (dm.widthPixels * WIDTH_RATIO);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Shows a dialog with a title, a message and two buttons. The first listener runs for the
     * cancel button and also when a cancelable dialog is cancelled with Back or an outside touch;
     * the second runs for the OK button. Either button closes the dialog first. A listener may be
     * null.
     */
    public static Dialog showConfirm(Context context, String title, String message, boolean cancelable,
                                     final View.OnClickListener cancelListener, final View.OnClickListener okListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (cancelListener != null) {
                            cancelListener.onClick(((AlertDialog) d).getButton(which));
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (okListener != null) {
                            okListener.onClick(((AlertDialog) d).getButton(which));
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (cancelListener != null) {
                            cancelListener.onClick(((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE));
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        shown.remove(d);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        shown.add(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * The same as showConfirm.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                           View.OnClickListener cancelListener, View.OnClickListener okListener) {
        return showConfirm(context, title, message, cancelable, cancelListener, okListener);
    }

    /**
     * Dismisses every confirm dialog still showing.
     */
    public static void dismissAll() {
        List<Dialog> dialogs = new ArrayList<>(shown);
        shown.clear();
        for (Dialog dialog : dialogs) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException e) {
                // The window of a finished activity may already be gone.
            }
        }
    }
}
