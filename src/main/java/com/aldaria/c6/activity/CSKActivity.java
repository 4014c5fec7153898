/*
 * Shows a card's number, balance and records read through a Bluetooth link service, and also picks
 * up NFC tags from incoming intents. onCreate binds the views and installs the reply callbacks.
 * One second later it either sends the first query, command 58, or reconnects to the saved address
 * and leaves that query to the services-discovered broadcast. Replies arrive as frames that
 * onResponse collects until the count in the first byte is reached, then decodes by frame type.
 * Card-number, balance and non-empty record replies each send a further command, so the reading
 * runs as a chain driven by replies, with recordIndex and cskBeanList carrying state along it.
 */
package com.aldaria.c6.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.c6.adapter.CskRecordAdapter;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.CSKBean;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.PrefsUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for mService, mContext, apducallback, callback and the loading dialog.
 * Both callbacks must be assigned before any command is sent, which getCallBack does early in
 * onCreate.
 */
public class CSKActivity extends BaseActivity {


    @Bind(R.id.tv_carno)
    TextView tvCarno;
    @Bind(R.id.tv_mcarno)
    TextView tvMcarno;
    @Bind(R.id.ll_carno)
    LinearLayout llCarno;
    @Bind(R.id.diver)
    View diver;
    @Bind(R.id.tv_yue)
    TextView tvYue;
    @Bind(R.id.tv_balance)
    TextView tvBalance;
    @Bind(R.id.rl_logo)
    RelativeLayout rlLogo;
    @Bind(R.id.rl_csk)
    RelativeLayout rlCsk;
    @Bind(R.id.tv_jyjl)
    TextView tvJyjl;
    @Bind(R.id.lv_csk)
    ListView lvCsk;
    @Bind(R.id.tv_test_on)
    TextView tvTestOn;
    @Bind(R.id.tv_test_off)
    TextView tvTestOff;
    @Bind(R.id.tv_testBigApdu)
    TextView tvTestBigApdu;
    @Bind(R.id.csk_type)
    ImageView cskType;
    @Bind(R.id.citi_name)
    TextView citiName;
    @Bind(R.id.tv_name)
    ImageView tvName;

    /**
     * Holds the frames of the reply currently being received. It is shared by every reply and
     * emptied each time a full reply is assembled.
     */
    List<byte[]> response = new ArrayList<>();
    CskRecordAdapter cskAdapter;
    List<CSKBean> cskBeanList = new ArrayList<>();
    /**
     * A record slot that matches this value is not listed, sends no further request, and so ends
     * the record chain.
     */
    String emptyCarNo = "000000000000";  //对比判断是否为空
    /**
     * Index of the next record to request. Each non-empty record reply advances it, and only
     * onCreate sets it back to 0.
     */
    byte recordIndex = 0;
    String data;
    BluetoothDevice device;
    /**
     * Created on the UI thread along with the activity, so posted runnables run there and may
     * touch views and dialogs.
     */
    Handler handler=new Handler();

    @Override
    public void initView() {

    }

    @Override
    public void findView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csk);
        ButterKnife.bind(this);
        device = getIntent().getParcelableExtra("device");
        cskAdapter = new CskRecordAdapter(this, cskBeanList);
        lvCsk.setAdapter(cskAdapter);
        getCallBack();
        recordIndex = 0x00;
        L.d("----onCreate"+MyApplication.getInstance().isLinkReady());
        // If isLinkReady() is true the query goes out directly; otherwise the service reconnects to
        // the stored address, and the query waits for ACTION_GATT_SERVICES_DISCOVERED in the
        // callback.
        if (MyApplication.getInstance().isLinkReady()) {
            // If mService is still null when this runs one second later, nothing is sent and no
            // tip appears. Otherwise the boolean from sendQueneCommand chooses between the loading
            // dialog and a failure tip.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mService != null) {
                        if (mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 58))) {
                            showLoadingDialog(true, getResources().getString(R.string.csk_querying));
                        } else {
                            TipUtil.showTip(CSKActivity.this, 0,R.string.csk_query_fail);
                        }
                    }
                }
            }, 1000);

        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mService != null) {
                        // An empty saved address leaves nothing to reconnect to, so only a tip is
                        // shown and no query follows.
                        String address = PrefsUtil.getString2(CSKActivity.this, "LAST_ADDRESS", "");
                        if (TextUtils.isEmpty(address)) {
                            TipUtil.showTip(CSKActivity.this, 0, R.string.ble_not_connect);
                        } else {
                            showLoadingDialog(true, getResources().getString(R.string.surf_searching));
                            // No query is sent here. The ACTION_GATT_SERVICES_DISCOVERED branch of
                            // callback sends it once services are found and also closes this
                            // dialog.
                            mService.connect(address);
                        }
                    }
                }
            }, 1000);

        }

        // Passes the launching intent through the same NFC handling as later intents, so a tag
        // that started the activity is also picked up.
        onNewIntent(getIntent());
    }

    private void getCallBack() {

        apducallback = new APDUCallback() {

            @Override
            public void onResponse(byte[] frame) {
                // Closes the dialog on every frame, not only on the last frame of a reply.
                dismissLoadingDialog();
                // the first byte holds the number of frames in the message
                byte total = frame[0];
                byte type = 0;
                response.add(frame);
                // A reply is complete once the list holds as many frames as the latest frame's
                // first byte states. With a count of 3, the first two frames only accumulate and
                // the third triggers decoding. Frames of different replies are not told apart
                // here.
                if (response.size() == total) {
                    type = FrameUtil.getFrameType(response);
                    byte[] bytes = FrameUtil.assembleFrames(response);
                    // Clearing before the switch means the next reply starts from an empty list
                    // even if decoding below throws.
                    response.clear();
                    switch (type) {
                        case 0x59:  //卡号消息返回
                            byte b = bytes[0];
                            // Byte 0 is dropped, and the remaining bytes become the hex card
                            // number.
                            byte[] cardNoBytes = new byte[bytes.length - 1];
                            System.arraycopy(bytes, 1, cardNoBytes, 0, cardNoBytes.length);
                            String cardNo = HexUtil.toHexString(cardNoBytes);
                            L.d("--卡号查询" + "responseInt:" + cardNo);

                            //设置卡图片
                            if (cardNo.startsWith("3300")) { //根据卡类型显示卡图片
                                // Keeps the first 16 hex digits, which is 8 bytes. A shorter
                                // number makes substring throw StringIndexOutOfBoundsException.
                                cardNo = cardNo.substring(0, 16);
                                cskType.setBackground(getResources().getDrawable(R.mipmap.csk_log));
                            } else if (cardNo.startsWith("3104")) {
                                cskType.setBackground(getResources().getDrawable(R.mipmap.csk_log2));
                            } else if (cardNo.startsWith("310500")) {
                                cskType.setBackground(getResources().getDrawable(R.mipmap.csk_log2));
                            } else {
                                cskType.setBackground(getResources().getDrawable(R.mipmap.csk_log2));
                            }
                            StringBuffer stringBuffer = new StringBuffer(cardNo);
                            // i steps by 5 because each insert shifts the later text by one place.
                            // For 3300123456789012, spaces go in at 4, 9 and 14, giving 3300 1234
                            // 5678 9012. The bound is the unspaced length, which yields groups of
                            // four for numbers of up to 20 digits.
                            for (int i = 4; i < cardNo.length(); i += 5) {
                                stringBuffer.insert(i, " ");
                            }
                            tvCarno.setText(stringBuffer.toString());
                            if (mService != null) {

                                // Starts the record chain at recordIndex, which is 0 on a fresh
                                // activity.
                                mService.sendQueneCommand(mContext, FrameUtil.splitFrames(new byte[]{recordIndex}, (byte) 59));
                            }
                            break;
                        case 0x5A:  //卡余额
                            byte[] balanceBytes = HexUtil.reverseBytes(bytes);
                            // The hex of the reordered bytes is parsed as one base-16 number in
                            // hundredths. For example, 1234 gives yuan 12 and fen 34, shown as
                            // 12.34, and 5 gives 00.05. A value above Integer.MAX_VALUE makes
                            // parseInt throw NumberFormatException.
                            int yuan = Integer.parseInt(HexUtil.bytesToHex(balanceBytes), 16) / 100;
                            String yuanStr = "";
                            // Only values under 10 are padded, so yuan 7 shows as 07 while yuan
                            // 123 shows as 123.
                            if (yuan < 10) {
                                yuanStr = "0" + yuan;
                            } else {
                                yuanStr = yuan + "";
                            }
                            int fen = Integer.parseInt(HexUtil.bytesToHex(balanceBytes), 16) % 100;
                            String fenStr = "";
                            if (fen < 10) {
                                fenStr = "0" + fen;
                            } else {
                                fenStr = fen + "";
                            }
                            tvBalance.setText(yuanStr + "." + fenStr);
                            if (mService != null) {
                                // After the balance is shown, command 57 goes out, unless mService
                                // is null.
                                mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 57));
                            }
                            break;
                        case 0x5B:   //消费记录
                            // The record is read at fixed offsets: byte 0 is the code, 1 to 4 the
                            // amount, 5 the type, 6 to 11 the compared number, 12 to 15 the date
                            // and 16 to 18 the time. Bytes shorter than 19 therefore make one of
                            // the copies throw.
                            byte[] carNoBytes = new byte[6];
                            System.arraycopy(bytes, 6, carNoBytes, 0, 6);
                            String carNo = HexUtil.bytesToHex(carNoBytes);
                            if (!carNo.equals(emptyCarNo)) {  //判断消费记录全为空则不显示
                                // Incremented before the next request, so the following command
                                // asks for the next slot. An empty slot leaves the index unchanged
                                // and sends nothing.
                                recordIndex += 1;
                                CSKBean cskBean = new CSKBean();
                                byte[] moneyBytes = new byte[4];  //交易金额
                                System.arraycopy(bytes, 1, moneyBytes, 0, 4);
                                byte[] dateBytes = new byte[4];  //交易日期
                                System.arraycopy(bytes, 12, dateBytes, 0, 4);
                                byte[] timeBytes = new byte[3];  //交易时间
                                System.arraycopy(bytes, 16, timeBytes, 0, 3);
                                byte num = bytes[0];
                                cskBean.setCode(num);
                                // The amount is stored as the plain integer from bytesToInt,
                                // without the yuan and fen split used for the balance.
                                int money = HexUtil.bytesToInt(moneyBytes, 0);
                                cskBean.setMoney(money + "");
                                byte recordType = bytes[5];
                                cskBean.setType(recordType);
                                cskBean.setCarno(carNo);
                                cskBean.setDate(HexUtil.bytesToHex(dateBytes));
                                cskBean.setTime(HexUtil.bytesToHex(timeBytes));
                                cskBeanList.add(cskBean);
                                cskAdapter.setItems(CSKActivity.this, cskBeanList);
                                L.d("--记录返回" + HexUtil.bytesToHex(bytes) + "\n");
                                // On a fresh activity this requests indexes 0 through 9 at most.
                                // After the tenth non-empty record the index is 10 and the chain
                                // stops.
                                if (recordIndex <= 9) {
                                    if (mService != null) {
                                        mService.sendQueneCommand(mContext, FrameUtil.splitFrames(new byte[]{recordIndex}, (byte) 59));
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onResponseApdu(byte[] apdu) {
                // APDU replies skip frame assembly; each one is logged and shown as hex in a tip.
                L.d("---APDU返回:" + HexUtil.bytesToHex(apdu));
                TipUtil.showTip(mContext, "APDU返回:", HexUtil.bytesToHex(apdu));
            }
        };
        callback = new Callback() {
            @Override
            public void onAction(Intent intent) {
                // Only ACTION_GATT_SERVICES_DISCOVERED acts; every other listed or unlisted action
                // does nothing. A null action makes this string switch throw NullPointerException.
                switch (intent.getAction()) {
                    case "com.cityband.c6.ACTION_GATT_CONNECTED":
                        break;
                    case "com.cityband.c6.ACTION_GATT_DISCONNECTED":
                        break;
                    case "com.cityband.c6.ACTION_GATT_SERVICES_DISCOVERED":
                        // Closes the searching dialog shown before mService.connect. It then sends
                        // the same query as the ready-link path in onCreate, after the same
                        // one-second delay.
                        dismissLoadingDialog();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mService != null) {
                                    if (mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 58))) {
                                        showLoadingDialog(true, getResources().getString(R.string.csk_querying));
                                    } else {
                                        TipUtil.showTip(CSKActivity.this, 0,R.string.csk_query_fail);
                                    }
                                }
                            }
                        }, 1000);
                        break;
                    case "com.cityband.c6.ACTION_BOND_BONDED":
                        break;
                    case "com.cityband.c6.ACTION_CONTACT_CHANGED":

                        break;
                }
            }
        };
    }

    @Override
    public void setActionBar() {
        setBarTitle(R.string.csk);
        // The left bar button only finishes the activity.
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick({R.id.tv_test_on, R.id.tv_test_off, R.id.tv_testBigApdu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The first two buttons call sendPowerOn and sendPowerOff on mService.
            case R.id.tv_test_on:
                String data = "1001000103";
                byte[] bytes = HexUtil.hexToBytes(data);
                mService.sendPowerOn();
                break;
            case R.id.tv_test_off:
                String data2 = "1001000104";
                byte[] bytes1 = HexUtil.hexToBytes(data2);
                mService.sendPowerOff();
                break;
            case R.id.tv_testBigApdu:
                String data3 = "00A4040000";
                byte[] bytes2 = HexUtil.hexToBytes(data3);
                List<String> lists = new ArrayList<>();
                // Sends the bytes parsed from data3 straight through SendmApdu.
                mService.SendmApdu(bytes2);

                break;
        }
    }

    /**
     * Holds the IsoDep handle of the last tag seen. It is replaced on every NFC intent, and
     * becomes null when the new tag lacks IsoDep.
     */
    private IsoDep myTag;

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs first, so getIntent afterwards returns this intent rather than the one
        // that started the activity.
        setIntent(intent);
        resolveIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void resolveIntent(Intent intent) {
        // Intents with any other action, including a normal launch, pass through without effect.
        String mAction = intent.getAction();
        //表示state发现 tag
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(mAction)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(mAction)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(mAction))  //当系统检测到tag中state非空数据时
        {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // IsoDep.get returns null for a tag without IsoDep support, which is then ignored.
            myTag = IsoDep.get(tag);
            if (myTag == null) {
                return;
            }
            // An unconnected tag is connected and given a five-second transceive timeout. An
            // IOException is only printed, leaving myTag set but unconnected. A tag that is
            // already connected only triggers the tip.
            if (!myTag.isConnected()) {
                try {
                    myTag.connect();
                    myTag.setTimeout(5000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                TipUtil.showTip(this, "", "Scan to card!");
            }
        }
    }
}
