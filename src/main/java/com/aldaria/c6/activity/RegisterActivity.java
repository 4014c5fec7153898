/*
 * Registers a band: it takes a Bluetooth address from the starting intent, connects to the device
 * through the inherited service, and registers it with the server by phone code or email before
 * sending an encrypted activation command. onCreate binds views, installs input watchers and the
 * Bluetooth handlers, then init schedules the connect. GATT events fill fwver, which decides
 * whether activation frames are sent or registration finishes locally. Device replies reach
 * apducallback, which on an activation reply stores the registration and opens
 * SetInformationActivity. A dropped link triggers a rescan for the address suffix in nAdd.
 */
package com.aldaria.c6.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.PostDayBean;
import com.aldaria.c6.bean.VerificationBean;
import com.aldaria.app.util.PrefsUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.util.ActivityStack;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.CountdownHelper;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.LanguageUtils;
import com.aldaria.app.util.VersionUtils;
import com.aldaria.app.util.ValidationUtils;
import com.aldaria.app.util.AesUtil;
import com.aldaria.app.view.BufferTextInputLayout;
import com.aldaria.app.view.RippleView;
import com.aldaria.library.base.api.ApiRoute;
import com.aldaria.library.base.log.L;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.vlawatch.citya.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 注册激活激活页面
 */
public class RegisterActivity extends BaseActivity {
    @Bind(R.id.rv_citi8)
    RelativeLayout rvCiti8;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_id)
    TextView tvId;
    @Bind(R.id.tv_state)
    TextView tvState;
    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.tv_verification)
    TextView tv_verification;
    @Bind(R.id.tv_bandi)
    TextView tvBandi;
    @Bind(R.id.rv_bindi)
    RippleView rvBindi;
    @Bind(R.id.rv_pass)
    RippleView rvPass;
    @Bind(R.id.input_phone)
    BufferTextInputLayout inputPhone;
    @Bind(R.id.input_psw)
    BufferTextInputLayout inputPsw;
    @Bind(R.id.tv_remind)
    TextView tvRemind;
    @Bind(R.id.tv_regist_code)
    TextView tvRegistCode;
    @Bind(R.id.ll_ch)
    LinearLayout llCh;
    @Bind(R.id.et_email)
    EditText etEmail;
    @Bind(R.id.input_eamil)
    BufferTextInputLayout inputEamil;
    @Bind(R.id.ll_en)
    LinearLayout llEn;
    @Bind(R.id.tv_email_remind)
    TextView tvEmailRemind;
    /**
     * Must match the whole string: 11 digits starting with 1. For example 12345678901 passes,
     * while 1234 and 22345678901 fail. The phone watcher uses it to show or hide tvRemind.
     */
    private String telRegex = "[1]\\d{10}";
    /**
     * Used only together with ValidationUtils.isValidEmail; an address is flagged only when both
     * reject it.
     */
    String emailRegex = "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}$";
    Presenter presenter = new Presenter(this);
    /**
     * Chooses the phone flow (true) or the email flow (false) when rv_bindi is tapped; onResume
     * sets it to false on every resume.
     */
    boolean isLanguage = true;
    /**
     * Collects fragments of a multi-frame device reply until the count carried in the first byte
     * is reached, then is cleared after assembly.
     */
    List<byte[]> response = new ArrayList<>();
    /**
     * Firmware version text from the device. It stays empty until the firmware GATT event arrives,
     * and its value changes which activation path BoundinBand and setResults take.
     */
    private String fwver = "";
    Handler handler = new Handler();

    /**
     * Only three ids have cases. Clicks on tv_id, tv_state, tv_name, tv_remind and et_phone reach
     * this method but do nothing.
     */
    @OnClick({R.id.tv_verification, R.id.rv_bindi, R.id.rv_pass, R.id.tv_id, R.id.tv_state, R.id.tv_name, R.id.tv_remind, R.id.et_phone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_verification:
                // The dialog is shown before any validation, so getVerification has to dismiss it
                // on every path, including invalid input.
                showLoadingDialog(true, getResources().getString(R.string.wait));
                getVerification();
                break;
            case R.id.rv_bindi:
                // Binding needs a ready link; apducallback clears this flag again after a
                // successful activation.
                if (MyApplication.getInstance().isLinkReady()) {
                    if (isLanguage) {
                        BoundinBand();
                    } else {
                        BoundEmail();
                    }
                } else {
                    TipUtil.showTip(mContext, 0, getResources().getString(R.string.ble_not_connect));
                }

                break;
            case R.id.rv_pass:
                // Skips registration and opens the main screen, finishing this one.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_in);
                finish();
                break;
        }
    }
    /**
     * Holds the most recently created instance; it is assigned in onCreate and never cleared here.
     */
    public static Activity rgsActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        rgsActivity = this;
        // Binding has to follow setContentView and come before getEditViewState and the view reads
        // below, because those use the bound fields.
        ButterKnife.bind(this);
        MyApplication.getInstance().setConnected(true);
        getEditViewState();
        // Handlers are installed before init schedules the connect, so early GATT events and
        // device replies already have somewhere to go.
        getCallBack();
        // Resets the first-run flag and the last address; a completed activation later sets
        // isfrist to false and stores the new address.
        PrefsUtil.putDefaultBoolean(this, "isfrist", true);
        PrefsUtil.putString(this, "LAST_ADDRESS", "");
        PrefsUtil.putDefaultBoolean(mContext,"USERUP",false);
        tvName.setText(PrefsUtil.getString2(this, PrefsUtil.USER_NAME, "-- --"));
        tvId.setText(PrefsUtil.getString2(this, "LAST_ADDRESS", "").replace(":", ""));
        if(!TextUtils.isEmpty(tvId.getText().toString())){
            String str = tvId.getText().toString();
            // Takes the last four hex digits of the shown address as two bytes, converts them to
            // an int and adds 30003 to get the displayed code. The text needs at least four
            // characters or substring throws.
            int code =30003+ HexUtil.bytesToInt(HexUtil.hexToBytes(str.substring(str.length() - 4, str.length())));
            tvRegistCode.setText(code+"");
        }
        // A 60 s countdown that ticks every second; it is created here so getVerification's
        // success handler can start it.
        timeCount=new TimeCount(60000,1000);
        init();
    }

    String m_add;
    String nAdd;
    private Set<BluetoothDevice> remoteBlueToothes;

    /**
     * Reads the band address from the mac extra. scanLeDevice(true) and addDevice read nAdd, so
     * they depend on this extra having been present.
     */
    private void init() {
        add = getIntent().getStringExtra("mac");
        if (add != null) {
            m_add = add.replace(":", "");
            // Keeps the last four hex digits: AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and then
            // EEFF. Rescans match devices by this suffix.
            nAdd = m_add.substring(m_add.length() - 4, m_add.length());
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Waits 800 ms on a background thread and checks mService only after the
                        // wait.
                        sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mService != null) {
                        L.d("----蓝牙正在连接");
                        mService.connect(add);
                    } else {
                        L.d("----蓝牙没有服务");
                    }
                }
            }.start();
            tvId.setText(add.replace(":", ""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the LE scan and cancelling the countdown stops their callbacks from touching
        // views after destruction.
        scanLeDevice(false);
        if(timeCount !=null){
            timeCount.cancel();
        }
    }

    @Override
    public void setActionBar() {
        setBarShow(false);
        setBarTitle(R.string.register_title_name);
    }

    @Override
    public void findView() {
    }

    @Override
    public void initView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the email form and hides the phone form on every resume, so isLanguage is false
        // whenever rv_bindi is tapped after a resume.
        llCh.setVisibility(View.GONE);
        llEn.setVisibility(View.VISIBLE);
        isLanguage = false;
    }

    private TimeCount timeCount;

    /**
     * CountdownHelper subclass that drives tv_verification: ticks disable the button and show the
     * seconds left, and finishing enables it again.
     */
    public class TimeCount extends CountdownHelper {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Leaves the text alone once it reads the hasbeensend string. Otherwise, with 59500 ms
            // left it shows 59秒, because the division truncates.
            if (!tv_verification.getText().toString().equals(getString(R.string.hasbeensend))) {
                tv_verification.setClickable(false);
                tv_verification.setText((millisUntilFinished / 1000) + "秒");
            }
        }
        @Override
        public void onFinish(Boolean isFinish) {
            // A false flag restores the recapture label; in both cases the button becomes
            // clickable again.
            if (!isFinish) {
                tv_verification.setText(R.string.recapture);
            }
            tv_verification.setClickable(true);
        }
        /**
         * Enables the button again and shows the egistered label instead of a countdown.
         */
        public void onOtherFinish() {
            tv_verification.setClickable(true);
            tv_verification.setText(R.string.egistered);
        }
    }

    /**
     * Returns true only for non-empty input that the phone watcher has not flagged. Empty input
     * also shows a tip; a flagged number returns false with no tip.
     */
    public boolean isPhoneValid() {

        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            TipUtil.showTip(this, 0, R.string.register_phone_empty);
        } else if (tvRemind.getVisibility() == View.VISIBLE) {
            return false;
        } else {
            return true;
        }
        return false;
    }

    /**
     * Asks C/GetCode for a code with type 1, and the 60 s countdown starts only on success. Every
     * outcome, including invalid input, dismisses the loading dialog that onViewClicked opened.
     */
    private void getVerification() {

        if (isPhoneValid()) {
            String phone_ = etPhone.getText().toString();
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone_);
            map.put("type", "1");
            map.put("sver", "1.0");
            map.put("lang", LanguageUtils.getLanguage(mContext));
            map.put("cver", VersionUtils.getVersion(getApplicationContext()));
            presenter.post("C/GetCode", map, VerificationBean.class, new IView<VerificationBean>() {
                @Override
                public void onSuccess(VerificationBean bean) {
                    dismissLoadingDialog();
                    timeCount.start();
                    TipUtil.showTip(mContext, 0, R.string.register_send_successs);

                }

                @Override
                public void onError(String error) {
                    dismissLoadingDialog();

                }

                @Override
                public void onFail(String fail) {
                    dismissLoadingDialog();
                }
            });
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * The watchers update the hint labels after each edit; isPhoneValid and BoundEmail read the
     * labels' visibility instead of validating again.
     */
    private void getEditViewState() {

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Empty text hides the hint, so clearing the field never shows an error.
                if (!TextUtils.isEmpty(editable) &&!editable.toString().matches(telRegex)) {
                    tvRemind.setVisibility(View.VISIBLE);
                } else {
                    tvRemind.setVisibility(View.GONE);
                }
            }
        });
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (!TextUtils.isEmpty(editable) && !editable.toString().matches(emailRegex) && !ValidationUtils.isValidEmail(editable.toString())) {
                    tvEmailRemind.setVisibility(View.VISIBLE);
                } else {
                    tvEmailRemind.setVisibility(View.GONE);
                }
            }
        });


    }


    /**
     * 请求注册绑定
     */
    String phone = "";

    /**
     * Posts phone, code and the colon-free band address to C/BoundUser. phone is saved first so
     * apducallback can store it after activation. add must already be set by init, because it is
     * dereferenced here.
     */
    private void BoundinBand() {
        if (TextUtils.isEmpty(etCode.getText().toString())) {
            TipUtil.showTip(mContext, 0, R.string.register_code_empty);
        } else {
            showLoadingDialog(true, getResources().getString(R.string.register_activation));
            phone = etPhone.getText().toString();
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", etPhone.getText().toString());
            map.put("code", etCode.getText().toString());
            map.put("btadd", add.replace(":", ""));
            map.put("sver", "1.0");
            map.put("lang", LanguageUtils.getLanguage(mContext));
            map.put("cver", VersionUtils.getVersion(getApplicationContext()));
            presenter.post("C/BoundUser", map, VerificationBean.class, new IView<VerificationBean>() {
                @Override
                public void onSuccess(VerificationBean bean) {
                    // With no firmware version yet, the encrypted activation frames go to the
                    // device with type 34, and the reply is handled in apducallback.
                    if (TextUtils.isEmpty(fwver)) {
                        mService.sendQueneCommand(mContext, FrameUtil.splitFramesShort(getActivationData(add), (byte) 34));
                    } else {
                        // For example, 1.0.3 splits into three parts with major 1 and sends the
                        // frames. 0.9.1 has major 0 and finishes locally. A version without
                        // exactly three parts takes neither branch, and a non-numeric major makes
                        // parseInt throw.
                        String[] strings = fwver.split("\\.");
                        if (strings.length == 3) {
                            if (Integer.parseInt(strings[0]) > 0) {
                                mService.sendQueneCommand(mContext, FrameUtil.splitFramesShort(getActivationData(add), (byte) 34));
                            } else {
                                // The local path stores the registration state here, because no
                                // activation frames were sent that would bring a device reply.
                                PrefsUtil.putDefaultBoolean(RegisterActivity.this, "isfrist", false);
                                PrefsUtil.putString(RegisterActivity.this, "LAST_ADDRESS", add);
                                PrefsUtil.putString(RegisterActivity.this, "USER_PHONE", phone);
                                Intent intent = new Intent(RegisterActivity.this, SetInformationActivity.class);
                                intent.putExtra("isRegisterToInfor", true);
                                TipUtil.showTip(mContext, 0, R.string.register_activation_success);
                                dismissLoadingDialog();
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    dismissLoadingDialog();
                }

                @Override
                public void onFail(String fail) {
                    dismissLoadingDialog();
                }
            });

        }
    }

    String email = "";

    /**
     * Rejects an empty or flagged address with the same tip. Otherwise it posts email, device guid
     * and band address to ApiRoute.Semail, after first saving the request map to preferences under
     * USERUPDATA.
     */
    private void BoundEmail() {
        if (TextUtils.isEmpty(etEmail.getText().toString())) {
            TipUtil.showTip(mContext, 0, R.string.corrrct_email);
        } else {
            if (tvEmailRemind.getVisibility() == View.VISIBLE) {
                TipUtil.showTip(mContext, 0, R.string.corrrct_email);
            } else {
                email = etEmail.getText().toString();
                showLoadingDialog(true, getResources().getString(R.string.register_activation));
                HashMap<String, String> map = new HashMap<>();
                map.put("email", etEmail.getText().toString());
                map.put("guid", MyApplication.getInstance().getGuid());
                map.put("btadd", add.replace(":", ""));
                map.put("sver", "1.0");
                map.put("lang", LanguageUtils.getLanguage(mContext));
                map.put("cver", VersionUtils.getVersion(getApplicationContext()));
                PrefsUtil.putMap(mContext,"USERUPDATA",map);
                presenter.post(ApiRoute.Semail,map, PostDayBean.class, new IView<PostDayBean>() {
                    @Override
                    public void onSuccess(PostDayBean bean) {
                        // Every outcome goes on to setResults; only the USERUP flag records
                        // whether the server accepted the upload.
                        PrefsUtil.putDefaultBoolean(mContext,"USERUP",true);
                        setResults();
                    }

                    @Override
                    public void onError(String error) {
                        PrefsUtil.putDefaultBoolean(mContext,"USERUP",false);
                        setResults();
                    }

                    @Override
                    public void onFail(String fail) {
                        PrefsUtil.putDefaultBoolean(mContext,"USERUP",false);
                        setResults();
                    }
                });
            }
        }

    }
    /**
     * Runs after the email request, whatever its outcome. It sends the activation frames when
     * fwver is empty or its major part is above 0, leaving the reply to apducallback. With major 0
     * it stores USER_EMAIL and the address and opens SetInformationActivity directly.
     */
    private void setResults() {
        if (TextUtils.isEmpty(fwver)) {
            mService.sendQueneCommand(mContext, FrameUtil.splitFramesShort(getActivationData(add), (byte) 34));
        } else {
            String[] strings = fwver.split("\\.");
            if (strings.length == 3) {
                if (Integer.parseInt(strings[0]) > 0) {
                    mService.sendQueneCommand(mContext, FrameUtil.splitFramesShort(getActivationData(add), (byte) 34));
                } else {
                    PrefsUtil.putDefaultBoolean(RegisterActivity.this, "isfrist", false);
                    PrefsUtil.putString(RegisterActivity.this, "LAST_ADDRESS", add);
                    PrefsUtil.putString(RegisterActivity.this, "USER_EMAIL", email);
                    Intent intent = new Intent(RegisterActivity.this, SetInformationActivity.class);
                    intent.putExtra("isRegisterToInfor", true);
                    TipUtil.showTip(mContext, 0, R.string.register_activation_success);
                    dismissLoadingDialog();
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Key passed to AesUtil for every activation payload.
     */
    byte[] debug_key = new byte[16];

    /**
     * Builds one 16-byte plaintext from six address bytes followed by fixed bytes, then encrypts
     * it before framing. The address has to decode to at least six bytes or arraycopy throws.
     */
    private byte[] getActivationData(String mac) {
        byte[] data = new byte[16];
        System.arraycopy(HexUtil.hexToBytes(mac.replace(":", "")), 0, data, 0, 6);
        data[6] = 0x02;
        data[7] = 0x00;
        data[8] = 0x01;
        data[9] = 0x08;
        data[10] = 0x00;
        data[11] = 0x05;
        data[12] = 0x02;
        data[13] = 0x08;
        data[14] = 0x00;
        data[15] = 0x01;
        L.d("----明文:" + HexUtil.bytesToHex(data));

        return AesUtil.encrypt(data, debug_key);
    }
    private String add;

    /**
     * Assigns the two inherited handler fields: apducallback for data from the device and callback
     * for broadcast GATT events.
     */
    private void getCallBack() {
        apducallback = new APDUCallback() {

            @Override
            public void onResponse(byte[] bytes) {
                String resonse_ = HexUtil.bytesToHex(bytes);
                L.d("---onResponse" + resonse_);
                // Activation replies start with hex 010022, whose third byte matches the 34 used
                // as the frame type when activation is sent. A reply ending in 4f4b counts as
                // success; anything else shows the failure tip.
                if (resonse_.startsWith("010022")) {
                    dismissLoadingDialog();
                    if (resonse_.endsWith("4f4b")) {
                        PrefsUtil.putDefaultBoolean(RegisterActivity.this, "isfrist", false);
                        PrefsUtil.putString(RegisterActivity.this, "LAST_ADDRESS", add);
                        PrefsUtil.putString(RegisterActivity.this, "USER_PHONE", phone);
                        PrefsUtil.putString(RegisterActivity.this, "USER_EMAIL", email);
                        Intent intent = new Intent(RegisterActivity.this, SetInformationActivity.class);
                        intent.putExtra("isRegisterToInfor", true);
                        TipUtil.showTip(mContext, 0, R.string.register_activation_success);
                        // Phone and email are saved together, so the one whose flow did not run is
                        // stored as its initial empty string. The link-ready flag is cleared
                        // before leaving.
                        MyApplication.getInstance().setLinkReady(false);
                        startActivity(intent);
                        finish();
                    } else {
                        L.d("---激活失败");
                        TipUtil.showTip(mContext, 0, R.string.register_activation_fail);
                    }
                } else {
                    if (bytes.length > 0) {
                        // Other replies arrive in fragments whose first byte is the total count.
                        // For example, a first byte of 3 means the third stored fragment triggers
                        // assembly, and the list is then cleared for the next message.
                        byte frgc = bytes[0];
                        response.add(bytes);
                        if (response.size() == frgc) {
                            byte type = FrameUtil.getFrameType(response);
                            byte[] adpu = FrameUtil.assembleFrames(response);
                            response.clear();
                            String debug_temp = HexUtil.hexToString(HexUtil.bytesToHex(adpu));
                            if (!TextUtils.isEmpty(debug_temp)) {
                                switch (type) {
                                    case 0x5C:
                                        // A 0x5C message of at least 30 bytes yields a 25-byte
                                        // guid starting at offset 6. It is kept in MyApplication,
                                        // where BoundEmail reads it for its request, and in
                                        // preferences.
                                        if (adpu.length >= 30) {
                                            byte[] data = new byte[25];
                                            System.arraycopy(adpu, 6, data, 0, data.length);
                                            MyApplication.getInstance().setGuid(HexUtil.bytesToString(data));
                                            PrefsUtil.putString(mContext, "DEVICE_GUID", HexUtil.bytesToString(data));
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onResponseApdu(byte[] apdu) {

            }
        };
        callback = new Callback() {
            @Override
            public void onAction(Intent intent) {
                // Switching on the action string throws if an intent arrives with no action.
                switch (intent.getAction()) {
                    case "com.cityband.c6.ACTION_GATT_CONNECTED":
                        // Once connected the scan stops; a disconnect starts it again, and that
                        // first tries bonded devices with the stored suffix.
                        scanLeDevice(false);
                        break;
                    case "com.cityband.c6.ACTION_GATT_DISCONNECTED":
                        scanLeDevice(true);
                        tvState.setText(R.string.not_connect);
                        break;
                    case "com.cityband.c6.ACTION_GATT_SERVICES_DISCOVERED":
                        tvState.setText(R.string.tv_state_yes);
                        // The firmware version is requested 1 s after services are found, and only
                        // if mService still exists at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mService != null) {
                                    mService.readFirmwareVersion();
                                }
                            }
                        }, 1000);
                        break;
                    case "com.cityband.c6.ACTION_GATT_SERVICES_FIRWARE":
                        //获取固件版本
                        byte[] msg = intent.getByteArrayExtra("com.cityband.c6.EXTRA_DATA");
                        // The raw bytes are turned into hex text and then into a string, which
                        // fills fwver for the later activation decision.
                        fwver = HexUtil.hexToString(HexUtil.bytesToHex(msg));
                        MyApplication.getInstance().setFirmwareVersion(fwver);
                        // Next it sends this phone's Bluetooth adapter name, UTF-8 encoded, in
                        // frames of type 60; if sendQueneCommand returns false, the not-connected
                        // tip is shown.
                        String name = mBtAdapter.getName();
                        byte[] nameBytes = null;
                        try {
                            nameBytes = name.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (null != nameBytes) {
                            if (!mService.sendQueneCommand(mContext, FrameUtil.splitFrames(nameBytes, (byte) 60))) {
                                TipUtil.showTip(mContext, 0, R.string.ble_not_connect);

                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * 监听返回键
     */
    private boolean isExit = false;

    /**
     * The first press sets isExit for 2000 ms and shows a prompt; a second press within that
     * window finishes every activity through ActivityStack.
     */
    @Override
    public void onBackPressed() {
        if (isExit) {
            ActivityStack.finishAll();
        } else {
            isExit = true;
            TipUtil.showTip(this, "退出提醒", "再按一次返回键退出APP");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        }
    }

    /**
     * Scan results are posted to the UI thread with runOnUiThread and limited to devices that have
     * both a name and an address before matching.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter
            .LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (device != null && device.getName() != null && device
                            .getAddress() != null) {
                        addDevice(device, rssi);
                    }
                }
            });
        }
    };

    /**
     * Connects to a scanned device whose colon-free, lowercase address ends with nAdd, stopping
     * the scan first. For example, aa:bb:cc:dd:ee:ff matches nAdd EEFF.
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        L.d("--add");

        String mac = device.getAddress();
        String temp = mac.replace(":", "").toLowerCase();
        if (temp.endsWith(nAdd.toLowerCase())) {
            scanLeDevice(false);
            mService.connect(device.getAddress());
        }
    }

    /**
     * With enable true it checks bonded devices first: a bonded address ending in nAdd connects at
     * once and returns without starting an LE scan. Otherwise startLeScan runs with
     * mLeScanCallback. With false it only stops that scan.
     */
    public void scanLeDevice(final boolean enable) {
        if (enable) {
            remoteBlueToothes = mBtAdapter.getBondedDevices();
            if (remoteBlueToothes.size() > 0) { // 取手机已配对的蓝牙设备
                for (BluetoothDevice device : remoteBlueToothes) {
                    L.i("---getBondedDevices" + device.getAddress());
                    if (device != null && device.getAddress() != null && device
                            .getName() != null) {
                        if (device.getAddress().replace(":", "").toLowerCase()
                                .endsWith(nAdd.toLowerCase())) {
                            mService.connect(device.getAddress());
                            return;
                        }
                    }
                }
            }
            mBtAdapter.startLeScan(mLeScanCallback);
        } else {
            mBtAdapter.stopLeScan(mLeScanCallback);
        }
    }
}
