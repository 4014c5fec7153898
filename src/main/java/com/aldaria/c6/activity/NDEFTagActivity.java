package com.aldaria.c6.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.c6.fragment.MpFragment;
import com.aldaria.c6.fragment.TxtFragment;
import com.aldaria.c6.fragment.WebFragment;
import com.aldaria.c6.listener.PushCallback;
import com.aldaria.c6.service.UartService;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * NFC tag screen: three tabs host MpFragment (a contact card), TxtFragment (a text) and
 * WebFragment (a web address). The fragments reach the band through this activity: getServices()
 * for the bound UartService and push() for a framed send whose outcome comes back from the band.
 */
public class NDEFTagActivity extends BaseActivity {

    /**
     * Frame type of a tag sent to the band (the type MpFragment sends its card with).
     */
    private static final byte TYPE_TAG = (byte) 0x48;

    /**
     * The band's reply type to a tag frame.
     */
    private static final byte TYPE_TAG_REPLY = (byte) 0x68;

    private TextView tvTabMp;
    private TextView tvTabTxt;
    private TextView tvTabWeb;

    private final Fragment[] fragments = new Fragment[3];
    private final String[] tags = {"ndef_mp", "ndef_txt", "ndef_web"};
    private int current = -1;

    /**
     * Callback of the push waiting for the band's reply; null when none is waiting.
     */
    private PushCallback pushCallback;

    /**
     * Frames of the current device reply, collected until the count in the first byte is reached.
     */
    List<byte[]> response = new ArrayList<>();

    @Override
    public void setActionBar() {
        setBarTitle(R.string.ndef_title);
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void findView() {
        tvTabMp = (TextView) findViewById(R.id.tv_tab_mp);
        tvTabTxt = (TextView) findViewById(R.id.tv_tab_txt);
        tvTabWeb = (TextView) findViewById(R.id.tv_tab_web);
    }

    @Override
    public void initView() {
        tvTabMp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        tvTabTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
        tvTabWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(2);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ndef_tag);
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < tags.length; i++) {
            fragments[i] = manager.findFragmentByTag(tags[i]);
        }
        getCall();
        showTab(0);
    }

    /**
     * Shows one tab's fragment and hides the others, so each keeps what was typed into it.
     */
    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new MpFragment() : index == 1 ? new TxtFragment() : new WebFragment();
            transaction.add(R.id.fl_ndef, fragments[index], tags[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        current = index;
        TextView[] tabs = {tvTabMp, tvTabTxt, tvTabWeb};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.toolbar_title : R.color.text_grey));
        }
    }

    /**
     * The bound UartService, or null while it is not bound.
     */
    public UartService getServices() {
        return mService;
    }

    /**
     * Sends the buffer to the band as one framed tag. The callback gets onSuccess when the band
     * replies "OK", and onFail when it replies anything else or when nothing could be sent.
     */
    public void push(byte[] buffer, PushCallback callback) {
        if (mService == null || !mService.sendQueneCommand(mContext, FrameUtil.splitFrames(buffer, TYPE_TAG))) {
            TipUtil.showTip(mContext, 0, R.string.ble_not_connect);
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        pushCallback = callback;
    }

    private void getCall() {
        apducallback = new APDUCallback() {
            @Override
            public void onResponse(byte[] data) {
                byte count = data[0];
                response.add(data);
                if (response.size() == count) {
                    byte type = FrameUtil.getFrameType(response);
                    byte[] payload = FrameUtil.assembleFrames(response);
                    response.clear();
                    if (type == TYPE_TAG_REPLY) {
                        final String result = HexUtil.hexToString(HexUtil.bytesToHex(payload));
                        L.d("--ndef reply:" + result);
                        final PushCallback waiting = pushCallback;
                        pushCallback = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("OK".equals(result)) {
                                    TipUtil.showTip(mContext, 0, R.string.ndef_push_success);
                                    if (waiting != null) {
                                        waiting.onSuccess();
                                    }
                                } else {
                                    TipUtil.showTip(mContext, 0, R.string.ndef_push_fail);
                                    if (waiting != null) {
                                        waiting.onFail();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onResponseApdu(byte[] response) {

            }
        };
        callback = new Callback() {
            @Override
            public void onAction(Intent intent) {
                // A disconnect means no reply will come for the waiting push.
                if ("com.cityband.c6.ACTION_GATT_DISCONNECTED".equals(intent.getAction()) && pushCallback != null) {
                    PushCallback waiting = pushCallback;
                    pushCallback = null;
                    waiting.onFail();
                }
            }
        };
    }
}
