/*
 * Builds a code-entry dialog with a digits-only input, a confirm button and a close image, and
 * passes clicks to listeners the caller sets. Hint text and the confirm label are stored before
 * show and applied in fillViews, after onCreate inflates the layout and findViews locates the
 * views. Setting a dismiss listener also resets the host activity's window alpha and dim flag.
 */
package com.aldaria.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaria.app.util.EditTextHelper;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

/**
 * 二维码
 */
public class ScanCodeDialog extends Dialog {

    private TextView titleView;
    private EditText messageEdit;
    private Button yesButton;
    private ImageView noButton;

    private String yesText;
    private String noText;
    private String titleText;
    private String hintText;

    private YesClickListener yesListener;
    private NoClickListener noListener;

    private Activity activity;

    public ScanCodeDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
    }

    /**
     * Returns null until onCreate has run findViews.
     */
    public EditText getMessageEdit() {
        return messageEdit;
    }

    /**
     * Stored as a hint rather than as text, so it disappears once the user types.
     */
    public void setHint(String message) {
        hintText = message;
    }

    public void setNoClickListener(String label, NoClickListener listener) {
        if (null != label) {
            noText = label;
        }
        noListener = listener;
    }

    /**
     * A null label keeps the previous one while the listener is still replaced, so passing null as
     * the listener disables the confirm action.
     */
    public void setYesClickListener(String label, YesClickListener listener) {
        if (null != label) {
            yesText = label;
        }
        yesListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_code);
        setCanceledOnTouchOutside(false);

        findViews();
        fillViews();
        bindListeners();
    }

    private void fillViews() {
        if (null != titleText) {
            titleView.setText(titleText);
        }
        if (null != hintText) {
            messageEdit.setHint(hintText);
        }
        if (null != yesText) {
            yesButton.setText(yesText);
        }
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != yesListener) {
                    yesListener.onYesClick();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != noListener) {
                    noListener.onNoClick();
                }
            }
        });

    }

    private void findViews() {
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (ImageView) findViewById(R.id.no);
        titleView = (TextView) findViewById(R.id.title);
        messageEdit = (EditText) findViewById(R.id.message);
        // TYPE_CLASS_NUMBER brings up a numeric keyboard and limits the field to digits, so
        // letters cannot be typed into the code.
        messageEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        EditTextHelper.setSoftInput(messageEdit, "open");
    }

    public interface YesClickListener {
        public void onYesClick();
    }

    public interface NoClickListener {
        public void onNoClick();
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        L.d("---setOnDismissListener");
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.alpha = 1.0f;
        activity.getWindow().setAttributes(attributes);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
