/*
 * Shows a fixed message in a slightly translucent dialog. Its views are built in the constructor,
 * so the text is set before show is ever called.
 */
package com.aldaria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.vlawatch.citya.R;

/**
 * 消息提示对话框
 */
public class MessageDialog extends Dialog {

    private String message;
    private boolean cancelable;

    public MessageDialog(Context context, boolean cancelable, String message) {
        super(context, R.style.CustomDialog);
        this.message = message;
        this.cancelable = cancelable;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_view);
        TextView tvContent = (TextView) findViewById(R.id.tvcontent);
        tvContent.setText(message);

        setCanceledOnTouchOutside(true);
        // Runs after setCanceledOnTouchOutside, so the constructor's cancelable flag is the last
        // cancel setting applied.
        setCancelable(cancelable);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.9f;
        getWindow().setAttributes(attributes);
    }


    /**
     * 返回键关闭对话框，所有按键事件都被消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back dismisses the dialog even when cancelable is false, because this handler calls
            // dismiss directly instead of cancel.
            case KeyEvent.KEYCODE_BACK:
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
        return true;
    }
}
