/*
 * Builds an NFC-card dialog that shows an id and an editable name, and passes confirm, cancel and
 * help clicks to listeners the caller sets. Text and labels are stored in fields before show and
 * copied into the views in fillViews once onCreate has found them. The getters and setRemindsText
 * depend on those views, so they work only after the dialog is shown. Setting a dismiss listener
 * also resets the host activity's window alpha and dim flag.
 */
package com.aldaria.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaria.app.util.EditTextHelper;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

/**
 * NFC卡
 */
public class NdefDialog extends Dialog {

    private TextView titleView;
    private TextView idView;
    private EditText nameEdit;
    private Button yesButton;
    private Button noButton;
    private TextView remindView;
    private TextView remindsView;
    private TextView helpView;

    private String yesText;
    private String noText;
    private String idText;
    private String nameText;

    private YesClickListener yesListener;
    private NoClickListener noListener;
    private HelpClickListener helpListener;

    private Activity activity;

    public NdefDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
    }

    /**
     * Both getters return null until onCreate has run findViews.
     */
    public EditText getNameEdit() {
        return nameEdit;
    }

    public TextView getIdView() {
        return idView;
    }

    public void setIdText(String id) {
        idText = id;
    }

    public void setNameText(String name) {
        nameText = name;
    }

    /**
     * Needs the dialog already shown, as remindsView is null until findViews. When isShow is false
     * the view is hidden, but its text is still replaced.
     */
    public void setRemindsText(boolean isShow, String text) {
        remindsView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        remindsView.setText(text);
    }

    /**
     * A null label keeps the current noText. The listener is always replaced, so passing null
     * disables the cancel action.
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
        // The layout must be set before findViews, which looks up its ids. fillViews then applies
        // the stored name, id and button labels, and null values leave the layout's own text.
        setContentView(R.layout.dialog_ndef);
        setCanceledOnTouchOutside(false);

        findViews();
        fillViews();
        bindListeners();
    }

    private void fillViews() {
        if (null != nameText) {
            nameEdit.setText(nameText);
        }
        if (null != idText) {
            idView.setText(idText);
        }
        if (null != yesText) {
            yesButton.setText(yesText);
        }
        if (null != noText) {
            noButton.setText(noText);
        }
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != yesListener) {
                    yesListener.onYesClick();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != noListener) {
                    noListener.onNoClick();
                }
            }
        });
        // Help has no label of its own. Its listener comes from setHelpClickListener and may be
        // null, in which case the click does nothing.
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != helpListener) {
                    helpListener.onHelpClick();
                }
            }
        });

    }

    private void findViews() {
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button) findViewById(R.id.no);
        titleView = (TextView) findViewById(R.id.title);
        idView = (TextView) findViewById(R.id.et_id);
        nameEdit = (EditText) findViewById(R.id.et_name);
        remindView = (TextView) findViewById(R.id.tv_bwl_remind);
        remindsView = (TextView) findViewById(R.id.tv_bwl_reminds);
        helpView = (TextView) findViewById(R.id.tv_help);

        // Default reminder text from resources, replaced if setRemindsText is called later.
        remindsView.setText(activity.getResources().getString(R.string.setinfor_name_len_content));
        EditTextHelper.setSoftInput(nameEdit, "open");
    }

    /**
     * Each dialog nests its own listener interfaces, so NdefDialog.YesClickListener is a separate
     * type from the same-named interfaces in the other dialogs.
     */
    public interface YesClickListener {
        public void onYesClick();
    }

    public interface NoClickListener {
        public void onNoClick();
    }

    public interface HelpClickListener {
        public void onHelpClick();
    }

    public void setHelpClickListener(HelpClickListener listener) {
        helpListener = listener;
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
