/*
 * Top-up screen: six amount buttons split across two radio groups behave as one choice, and
 * opening the screen starts an APDU exchange with the device. onCheckedChanged clears the other
 * group and maps the checked button to money. onCreate schedules sendPowerOn after one second; the
 * power-on broadcast then triggers the first APDU through the callback from getCallBack. APDU
 * replies may arrive in several frames, which are collected in response and joined once the last
 * frame arrives, and any status other than 9000 powers the link off.
 */
package com.aldaria.c6.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.app.util.ApduUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.RippleView;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @Bind(R.id.rb_one)
    RadioButton rbOne;
    @Bind(R.id.rb_two)
    RadioButton rbTwo;
    @Bind(R.id.rb_three)
    RadioButton rbThree;
    @Bind(R.id.rg_one)
    RadioGroup rgOne;
    @Bind(R.id.rb_2one)
    RadioButton rb2one;
    @Bind(R.id.rb_2two)
    RadioButton rb2two;
    @Bind(R.id.rb_2three)
    RadioButton rb2three;
    @Bind(R.id.rg_two)
    RadioGroup rgTwo;
    @Bind(R.id.rv_gopay)
    RippleView rvGopay;

    @Override
    public void findView() {
    }

    @Override
    public void initView() {
    }

    /**
     * Amount in whole units from the last checked button; 0 until any button is checked.
     */
    private int money = 0;

    @Override
    public void setActionBar() {
        setBarTitle(R.string.chongzhi);
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck calls this listener with -1, which the guard ignores, so clearing the other
        // group does not reset money.
        if (group != null && checkedId > 0) {
            if (group == rgOne) {
                rgTwo.clearCheck();
            } else if (group == rgTwo) {
                rgOne.clearCheck();
            }
            group.check(checkedId);
            // Checking the second button of the second group, for example, clears the first group
            // and sets money to 100.
            switch (checkedId) {
                case R.id.rb_one:
                    money = 10;
                    break;
                case R.id.rb_two:
                    money = 20;
                    break;
                case R.id.rb_three:
                    money = 30;
                    break;
                case R.id.rb_2one:
                    money = 50;
                    break;
                case R.id.rb_2two:
                    money = 100;
                    break;
                case R.id.rb_2three:
                    money = 300;
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);
        rgOne.setOnCheckedChangeListener(this);
        rgTwo.setOnCheckedChangeListener(this);
        // Power-on is delayed by 1000 ms on the main-thread handler; its outcome arrives as one of
        // the broadcast actions handled in getCallBack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mService.sendPowerOn();
            }
        }, 1000);
        getCallBack();

    }

    private void getCallBack() {
        callback = new Callback() {
            @Override

            public void onAction(Intent intent) {
                final String action = intent.getAction();
                switch (action) {
                    // Only a successful power-on sends the first APDU; the other three actions
                    // just show a tip.
                    case "com.cityband.c6.ACTION_APDU_POWER_ON":
                        TipUtil.showTip(mContext, "", "上电成功");
                        mService.SendmApdu(HexUtil.hexToBytes("00A4"));
                        break;
                    case "com.cityband.c6.ACTION_APDU_POWER_OFF":
                        TipUtil.showTip(mContext, "", "下电成功");
                        break;
                    case "com.cityband.c6.ACTION_APDU_POWER_ON_FILE":
                        TipUtil.showTip(mContext, "", "上电失败");
                        break;
                    case "com.cityband.c6.ACTION_APDU_POWER_OFF_FILE":
                        TipUtil.showTip(mContext, "", "下电失败");
                        break;
                }

            }

        };
        apducallback = new APDUCallback() {
            @Override
            public void onResponse(byte[] response) {

            }

            @Override
            public void onResponseApdu(byte[] response) {
                L.d("---responseAPDU" + HexUtil.bytesToHex(response));
                // The first byte's two hex digits carry the frame count and this frame's index:
                // 0x20 is frame 0 of 2 and is only stored, 0x21 is frame 1 of 2 and completes the
                // reply.
                String header = HexUtil.bytesToHex(new byte[]{response[0]});
                if (header.length() == 2) {
                    String totalDigit = header.substring(0, 1);
                    String indexDigit = HexUtil.bytesToHex(new byte[]{response[0]}).substring(1, 2);
                    // parseInt reads each digit in base 10, so a digit from A to F throws
                    // NumberFormatException.
                    int total = Integer.parseInt(totalDigit);
                    int index = Integer.parseInt(indexDigit);
                    RechargeActivity.this.response.add(response);
                    // Frames are joined in arrival order once the last index is seen, and the list
                    // is cleared for the next reply.
                    if (total == index + 1) {
                        byte[] bytes = ApduUtil.receiveApdu(RechargeActivity.this.response);
                        RechargeActivity.this.response.clear();
                        TipUtil.showTip(mContext, "APDU返回:", HexUtil.bytesToHex(bytes));
                        // Any final status other than 9000 ends the session by powering off.
                        if (!HexUtil.bytesToHex(bytes).equals("9000")) {
                            mService.sendPowerOff();
                        }

                    }
                }
            }
        };
    }

    Handler handler = new Handler();
    /**
     * Frames of the APDU reply in progress.
     */
    List<byte[]> response = new ArrayList<>();

    @OnClick(R.id.rv_gopay)
    public void onViewClicked() {
    }
}
