/*
 * Builds a dialog with an editable message, a confirm button and a close image, and passes clicks
 * to listeners the caller supplies. Callers set text and listeners before showing it. onCreate
 * then inflates the layout and runs findViews, fillViews and bindListeners in that order, so
 * stored text is applied only once the views exist. While the user types, a watcher shows the
 * UTF-8 byte count of the text after the first line break, out of 2000. Setting a dismiss listener
 * also restores the host activity's window alpha and dim flag.
 */
package com.aldaria.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaria.app.util.EditTextHelper;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.io.UnsupportedEncodingException;

public class FreeExerciseDialog extends Dialog {

    private TextView titleView;
    private EditText messageEdit;
    private Button yesButton;
    private ImageView noView;
    private TextView remindView;

    private String yesText;
    private String noText;
    private String titleText;
    private String messageText;

    private YesClickListener yesListener;
    private NoClickListener noListener;

    /**
     * Host activity, used for string resources and for the window attributes reset in
     * setOnDismissListener.
     */
    private Activity activity;

    private TextView countView;

    public FreeExerciseDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
    }

    /**
     * Returns null until the dialog has been shown, because messageEdit is assigned in findViews
     * during onCreate.
     */
    public EditText getMessageEdit() {
        return messageEdit;
    }

    public void setMessageText(String message) {
        messageText = message;
    }

    /**
     * A null label keeps the previous one. The listener is replaced even when it is null, which
     * turns the close click into a no-op.
     */
    public void setNoClickListener(String label, NoClickListener listener) {
        if (null != label) {
            noText = label;
        }
        noListener = listener;
    }

    public void setYesClickListener(String label, YesClickListener listener) {
        if (null != label) {
            yesText = label;
        }
        yesListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_exercise_sure_dialog_layout);
        setCanceledOnTouchOutside(false);

        findViews();
        fillViews();
        bindListeners();
    }

    /**
     * Null fields are skipped so the layout's own text stays in place.
     */
    private void fillViews() {
        if (null != titleText) {
            titleView.setText(titleText);
        }
        if (null != messageText) {
            messageEdit.setText(messageText);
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
        noView.setOnClickListener(new View.OnClickListener() {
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
        noView = (ImageView) findViewById(R.id.no);
        titleView = (TextView) findViewById(R.id.title);
        messageEdit = (EditText) findViewById(R.id.message);
        countView = (TextView) findViewById(R.id.tv_bwl_remind);
        remindView = (TextView) findViewById(R.id.tv_bwl_reminds);
        // Initial reminder text comes from resources, and setRemindText can replace it later.
        remindView.setText(activity.getResources().getString(R.string.setinfor_name_len_content));
        EditTextHelper.setSoftInput(messageEdit, "open");
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                L.d("---afterTextChanged" + s.toString());
                // 统计第一个换行之后内容的UTF-8字节数
                if (s.toString().contains("\n")){
                    // For example, the text title, a line break, then ab中 leaves ab中, which
                    // encodes to 1 + 1 + 3 = 5 UTF-8 bytes, so the counter reads 5/2000. Text with
                    // no line break leaves the counter as it was.
                    String substring = s.toString().substring(s.toString().indexOf("\n")+1, s.toString().length());
                    try {
                        int length = substring.getBytes("UTF-8").length;
                        countView.setText(length+"/2000");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public interface YesClickListener {
        public void onYesClick();
    }

    public interface NoClickListener {
        public void onNoClick();
    }

    /**
     * Must be called after the dialog is shown, since remindView is null before findViews. When
     * vis is false the view is hidden, but its text is still replaced.
     */
    public void setRemindText(boolean vis, String remindStr) {
        remindView.setVisibility(vis ? View.VISIBLE : View.GONE);
        remindView.setText(remindStr);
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
