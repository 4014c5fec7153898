package com.aldaria.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vlawatch.citya.R;

/**
 * Tells the user the band is no longer connected, with one button. The label and listener set
 * before show() are applied when the dialog is created.
 */
public class BleDisconnectDialog extends Dialog {

    private String yesText;
    private YesClickListener yesListener;

    public BleDisconnectDialog(Activity activity) {
        super(activity, R.style.MyDialog);
    }

    /**
     * A null label keeps the button's default text. A null listener makes the button do nothing.
     */
    public void setYesAction(String label, YesClickListener listener) {
        yesText = label;
        yesListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(getContext());
        message.setText(R.string.ble_not_connect);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 0, 0, padding);
        layout.addView(message);

        Button yesButton = new Button(getContext());
        yesButton.setText(yesText != null ? yesText : getContext().getString(android.R.string.ok));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yesListener != null) {
                    yesListener.onYesClick();
                }
            }
        });
        layout.addView(yesButton);

        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    public interface YesClickListener {
        void onYesClick();
    }
}
