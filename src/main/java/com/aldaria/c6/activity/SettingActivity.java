/*
 * Runs a settings screen that shows the bound device's name and address, opens profile, about and
 * feedback screens from its rows, and sends device commands, including the steps of an
 * over-the-air firmware update. Confirming the firmware row queues a command frame through
 * mService. For some firmware versions the screen then scans for a device whose name ends in the
 * saved address's last byte plus one, connects to it, and on service discovery hands a zip to the
 * Nordic DFU service. The integer STATE (1 while updating, 2 otherwise) is shared by the scan,
 * response, connection and DFU callbacks and decides when the transfer starts. getCallBack, run at
 * the end of onCreate, assigns the inherited apducallback and callback fields and the DFU listener
 * that setOTA installs.
 */
package com.aldaria.c6.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.c6.callback.DfuCallback;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.VersionBean;
import com.aldaria.c6.service.DfuService;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.PrefsUtil;
import com.aldaria.app.util.StorageUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.util.UpdatePrompter;
import com.aldaria.app.view.RippleView;
import com.aldaria.c6.view.dialog.DialogUtil;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

public class SettingActivity extends BaseActivity {
    /**
     * MAC address saved under LAST_ADDRESS. While it is empty the scan callback ignores every
     * device, and addDevice derives the expected name suffix from it.
     */
    private String address;
    /**
     * Read from getFirmwareVersion() but parsed as a dotted three-part firmware version when the
     * firmware update is confirmed.
     */
    private String fwver;
    /**
     * Handed to mService before each DFU start. It drives dfuDialog and puts STATE back to 2.
     */
    DfuCallback iDfuCall;
    @Bind(R.id.iv_set_head_image)
    ImageView ivSetHeadImage;
    @Bind(R.id.tv_set_name)
    TextView tvSetName;
    @Bind(R.id.tv_set_id)
    TextView tvSetId;
    @Bind(R.id.rv_set_grxx)
    RippleView rvSetGrxx;
    @Bind(R.id.rv_set_hfcc)
    RippleView rvSetHfcc;
    @Bind(R.id.rv_set_app_updat)
    RippleView rvSetAppUpdat;
    @Bind(R.id.rv_set_gjgx)
    RippleView rvSetGjgx;
    @Bind(R.id.rv_set_about)
    RippleView rvSetAbout;
    @Bind(R.id.tv_set_app_up)
    TextView tvSetAppUp;
    @Bind(R.id.tv_set_fram_up)
    TextView tvSetFramUp;
    @Bind(R.id.iv_grxx)
    ImageView ivGrxx;
    @Bind(R.id.iv_hfcc)
    ImageView ivHfcc;
    @Bind(R.id.iv_app_updat)
    ImageView ivAppUpdat;
    @Bind(R.id.textView3)
    TextView textView3;
    @Bind(R.id.iv_gjgx)
    ImageView ivGjgx;
    @Bind(R.id.iv_about)
    ImageView ivAbout;
    @Bind(R.id.iv_opinion)
    ImageView ivOpinion;
    @Bind(R.id.rv_set_opinion)
    RippleView rvSetOpinion;
    @Bind(R.id.iv_restart)
    ImageView ivRestart;
    @Bind(R.id.rv_set_restart)
    RippleView rvSetRestart;

    /**
     * Version info read from preferences only when one of the update flags is set, and null
     * otherwise. The firmware row and setOTA read its data without a null check.
     */
    VersionBean result;
    Dialog dialog;
    /**
     * Update flags loaded in onCreate. They show the update badges and decide whether the app and
     * firmware rows act or only show a tip.
     */
    private boolean leveupApp = false;
    private boolean leveupFram = false;
    /**
     * Whether mService accepted the 0x31 frame sent from the firmware confirmation. Only the scan
     * branch reads the result.
     */
    private boolean isIntoOta = false;
    /**
     * Kept in step with scanLeDevice, so a second start call does nothing and onDestroy knows
     * whether a scan needs stopping.
     */
    private boolean isScaning = false;
    private ProgressDialog dfuDialog;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Only the value 1 lets a GATT connect show the ready tip and lets service discovery start
     * setOTA.
     */
    private int STATE = 2;//默认是不升级状态  2：升级完 ；1：升级中
    /**
     * Scan results can arrive off the main thread, so filtering and addDevice run on the UI
     * thread. A result is dropped while the address is empty, when the device has no name or
     * address, or when mService is null.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(address)) {
                        return;
                    }
                    if (device == null || device.getName() == null
                            || device.getAddress() == null || mService == null) {
                        return;
                    }
                    addDevice(device, rssi);
                }

            });
        }
    };
    /**
     * Address of the device matched for the update. setOTA refuses to start while it is empty, and
     * it is cleared once progress reaches 100.
     */
    private String addOTA;
    /**
     * Turns the saved address into bytes, adds one to the last byte (byte arithmetic wraps 0xFF to
     * 0x00), and compares HexUtil's hex text for that byte with the last two characters of the
     * scanned name. For example, an address ending in 3A expects a name ending in 3B. The array is
     * rebuilt on every call, so repeated results never add more than one.
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        L.d("--DFU-" + device.getName()+"-"+device.getAddress());
        byte[] bytes = HexUtil.hexStringToBytes(address.replace
                (":", ""));
        bytes[bytes.length - 1] += 1;

        String deviceName = device.getName();
        L.d("--DFU-" +  deviceName.substring(deviceName.length()-2 ,deviceName.length()) + "-" + HexUtil.bytesToHexString(new byte[]{bytes[bytes.length - 1]}));
        if (HexUtil.matchesHex(deviceName.substring(deviceName.length()-2 ,deviceName.length()), HexUtil.bytesToHexString(new byte[]{bytes[bytes.length - 1]}))) {

            this.addOTA = device.getAddress();
            // The scan stops before the connect call, so later scan results can't match and call
            // connect again.
            scanLeDevice(false);
            mService.connect(device.getAddress());
        }

    }

    private void dissDfuDialog(){
        if(dfuDialog!=null){
            dfuDialog.dismiss();
        }
    }
    @Override
    public void findView() {

    }

    @Override
    public void setActionBar() {
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setBarTitle(R.string.set);
    }

    @Override
    public void initView() {

    }

    /**
     * The flags, firmware version and address are loaded before the callbacks are installed. The
     * id line shows the address with its colons removed, and the name falls back to the not-bound
     * string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        bluetoothAdapter = MyApplication.getInstance().getBluetoothAdapter();
        leveupApp = PrefsUtil.getDefaultBoolean(this, PrefsUtil.KEY_LEVEL_UP_APP, false);
        leveupFram = PrefsUtil.getDefaultBoolean(this, PrefsUtil.KEY_LEVEL_UP_FRAM, false);
        fwver = MyApplication.getInstance().getFirmwareVersion();
        tvSetName.setText(PrefsUtil.getString2(SettingActivity.this, PrefsUtil.KEY_DEVICE_NAME, getResources().getString(R.string.setinfor_not_bind)));
        tvSetId.setText(PrefsUtil.getString2(SettingActivity.this, "LAST_ADDRESS", "").replace(":",""));
        address =  PrefsUtil.getString2(SettingActivity.this, "LAST_ADDRESS", "");
        // Both branches read the same stored VersionBean, so when both flags are set the second
        // branch only reloads it.
        if (leveupApp) {
            tvSetAppUp.setVisibility(View.VISIBLE);
            result = PrefsUtil.getObject(SettingActivity.this, PrefsUtil.KEY_VERSION_INFO, VersionBean.class);
        }
        if (leveupFram) {
            result = PrefsUtil.getObject(SettingActivity.this, PrefsUtil.KEY_VERSION_INFO, VersionBean.class);
            tvSetFramUp.setVisibility(View.VISIBLE);
        }
     getCallBack();

    }


    private void getCallBack() {
        //蓝牙广播返回得结果
        apducallback = new APDUCallback() {
            @Override
            public void onResponseApdu(byte[] apdu) {

            }

            @Override
            public void onResponse(byte[] data) {
                dismissLoadingDialog();
                int count = data[0];

                List<byte[]> list = new ArrayList<>();
                list.add(data);
                // The list always holds exactly this one frame, so the reply goes on only when the
                // first byte, read as the frame count, equals 1. Any other count is dropped after
                // the loading dialog has already closed.
                if (list.size() != count) {
                    return;
                }
                // The frame type chooses the branch below, and the assembled payload, converted
                // from hex to ASCII, carries the text compared with OK.
                byte type = FrameUtil.getFrameType(list);
                byte[] bytes = FrameUtil.assembleFrames(list);
                list.clear();
                String hex = HexUtil.bytesToHexString(bytes);
                String reply = HexUtil.hexToAscii(hex);
                switch (type) {
                    // An OK reply of this type enters the update state and starts the scan without
                    // the firmware row's version check or one-second wait. Any other reply shows a
                    // tip.
                    case 0x51:
                        if (reply.equals("OK")) {
                            STATE = 1;
                            showDialog(SettingActivity.this);
                            scanLeDevice(true);
                        } else {
                            TipUtil.showTip(mContext, 0, R.string.send_ota_ready);
                        }
                        break;
                    // An OK reply of this type marks the app connected, closes the main screen if
                    // it is open, clears the saved address and contact strings, sets isfrist, and
                    // opens registration. The mac extra is read before the address is cleared, so
                    // it still carries the old value.
                    case 0x52:
                        if (reply.equals("OK")) {
                            MyApplication.getInstance().setConnected(true);
                            if (MainActivity.mainActivity != null) {
                                MainActivity.mainActivity.finish();
                            }
                            Intent intent = new Intent(SettingActivity.this, RegisterActivity.class);
                            intent.putExtra("mac", PrefsUtil.getString2(mContext, "LAST_ADDRESS", ""));
                            PrefsUtil.putDefaultBoolean(mContext, "isfrist", true);
                            PrefsUtil.putString(mContext, "LAST_ADDRESS", "");
                            PrefsUtil.putString(mContext, "USER_PHONE", "");
                            PrefsUtil.putString(mContext, "USER_EMAIL", "");
                            SettingActivity.this.startActivity(intent);
                            TipUtil.showTip(mContext, 0, R.string.refactory_success);
                            SettingActivity.this.finish();
                        } else {
                            TipUtil.showTip(mContext, 0, R.string.refactory_fail);
                        }
                        break;
                }
            }
        };
        //监听蓝牙connection
        callback = new Callback() {
            @Override
            public void onAction(Intent intent) {
                // Both tips and the update start apply only while STATE is 1, and a disconnect is
                // ignored.
                switch (intent.getAction()) {
                    //当蓝牙处于开启得状态
                    case "com.cityband.c6.ACTION_GATT_CONNECTED":
                        dismissLoadingDialog();
                        if (STATE == 1) {
                            TipUtil.showTip(mContext, 0, R.string.ota_ready);
                        }
                        break;
                    //当蓝牙关闭
                    case "com.cityband.c6.ACTION_GATT_DISCONNECTED":
                        break;
                    //开始执行upData升级包
                    case "com.cityband.c6.ACTION_GATT_SERVICES_DISCOVERED":
                        // Service discovery on the device that addDevice connected is what starts
                        // the transfer. If addOTA is empty, setOTA only shows the not-connected
                        // tip.
                        if (STATE == 1) {
                            L.d("--Service-"+STATE+"-开始升级");
                            setOTA();
                            TipUtil.showTip(mContext, 0, R.string.ota_ready2);
                        }
                        break;
                }
            }
        };
        //升级提示信息
        iDfuCall=new DfuCallback() {
            @Override
            public void onDeviceConnecting(String deviceAddress) {

            }

            @Override
            public void onDeviceConnected(String deviceAddress) {

            }

            @Override
            public void onDfuProcessStarting(String deviceAddress) {

            }

            @Override
            public void onDfuProcessStarted(String deviceAddress) {

            }

            @Override
            public void onEnablingDfuMode(String deviceAddress) {

            }

            // While dfuDialog exists, each event updates the bar and sets STATE back to 2, so a
            // later service discovery no longer calls setOTA. At 100 percent addOTA is also
            // cleared, which makes any later setOTA show the not-connected tip.
            @Override
            public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
                L.d("dfuonProgressChanged--" + percent + "%");
                if (dfuDialog != null) {
                    dfuDialog.setProgress(percent);
                    if (percent == 100) {
                        addOTA = "";
                    }
                    STATE = 2;
                }
            }

            @Override
            public void onFirmwareValidating(String deviceAddress) {

            }

            @Override
            public void onDeviceDisconnecting(String deviceAddress) {

            }

            @Override
            public void onDeviceDisconnected(String deviceAddress) {

            }

            // Stops the service and replaces the progress bar with a loading dialog showing the
            // success text.
            @Override
            public void onDfuCompleted(String deviceAddress) {
                L.d("dfuonDfuCompleted");
                stopDfu();
                dissDfuDialog();
                showLoadingDialog(true, getResources().getString(R.string.ota_up_success));
            }

            @Override
            public void onDfuAborted(String deviceAddress) {
                L.d("--dfuoonDfuAborted" + deviceAddress);
                dismissLoadingDialog();
                stopDfu();
                dissDfuDialog();
                TipUtil.showTip(mContext, R.string.up_fail, R.string.again_open_app);
            }

            // Like the abort path, it stops the service and closes both dialogs. It also sets
            // STATE back to 2.
            @Override
            public void onError(String deviceAddress, int error, int errorType, String message) {
                L.d("--dfuonError"+error+"--"+errorType+"--"+message+"--"+deviceAddress);
                stopDfu();
                dismissLoadingDialog();
                dissDfuDialog();
                STATE = 2;
                TipUtil.showTip(mContext, R.string.up_fail, R.string.again_open_app);
            }
        };
    }

    /**
     * 开始升级
     */
    private void setOTA() {
        // Needs addOTA, set by addDevice, and result, loaded from preferences. The zip path is
        // resolved on a worker thread, and DFU is started back on the UI thread.
        if (TextUtils.isEmpty(addOTA)) {
            TipUtil.showTip(mContext, 0, R.string.ble_not_connect);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = StorageUtil.resolveFilePath(result.getData().getFwpath());
                L.d("---"+path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An unresolved path ends here with no tip, and STATE stays as it was.
                        if (TextUtils.isEmpty(path)) {

                            return;
                        }
                        mService.setDfuListener(iDfuCall);
                        // Notifications from the DFU library are turned off. On Android 8.0 and
                        // later the library's notification channel is still created before the
                        // service starts.
                        DfuServiceInitiator starter = new DfuServiceInitiator(addOTA)
                                .setDisableNotification(true)
                                .setZip(path);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            DfuServiceInitiator.createDfuNotificationChannel(SettingActivity.this);
                        }
                        starter.start(SettingActivity.this, DfuService.class);
                    }
                });

            }
        }).start();
    }

    /**
     * Stops DfuService through an intent. The completed, aborted and error callbacks all call it.
     */
    private void stopDfu() {
        Intent abort = new Intent(SettingActivity.this, DfuService.class);
        stopService(abort);
    }


    @OnClick({R.id.rv_set_grxx, R.id.rv_set_hfcc, R.id.rv_set_app_updat, R.id.rv_set_gjgx, R.id.rv_set_about, R.id.rv_set_opinion, R.id.rv_set_restart})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rv_set_grxx:
                intent = new Intent(SettingActivity.this, SetInformationActivity.class);
                intent.putExtra("isRegisterToInfor", false);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_in);
                break;
            case R.id.rv_set_hfcc:
                // Both the restore and restart confirmations open only while MyApplication reports
                // isLinkReady(); otherwise the user gets the not-connected tip.
                if (MyApplication.getInstance().isLinkReady()) {
                    showChoosePicDialog(getResources().getString(R.string.set_sure_hf), 0);
                } else {
                    TipUtil.showTip(mContext, 0, R.string.ble_not_connect);
                }
                break;
            case R.id.rv_set_app_updat:
                // UpdatePrompter opens only when the app flag is set and version info was loaded.
                // Its button listener does nothing here.
                if (leveupApp) {
                    if (result != null) {
                        new UpdatePrompter(this, result.getData(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        L.d("--result=NULL");
                    }
                } else {
                    TipUtil.showTip(mContext, 0, R.string.check_app_edition);
                }
                break;
            case R.id.rv_set_gjgx:
                // The dialog joins the firmware version label with the offered version and shows
                // its note. The cancel listener does nothing, and the confirm listener chooses how
                // to enter the update.
                if (leveupFram) {

                    DialogUtil.showConfirmDialog(SettingActivity.this, getResources().getString(R.string.firmware_version)+result.getData().getFwver(), result.getData().getFwnote(), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // fwver is the device's current version. With three parts, a minor
                            // part of 5 with a patch under 5, or a minor part of 4 with a patch
                            // from 5 to 8, takes the scan branch. For example, 1.5.3 and 1.4.7
                            // scan, while 1.4.9 and 1.6.0 only send the frame. Any other part
                            // count shows the not-effective tip with the version.
                            String[] split = fwver.split("\\.");
                            if (split.length == 3) {
                                if ((Integer.parseInt(split[1]) == 5 && Integer.parseInt(split[2]) < 5) || (Integer.parseInt(split[1]) == 4 && (Integer.parseInt(split[2]) < 9) && (Integer.parseInt(split[2]) >= 5))) {
                                    isIntoOta = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 0x31));
                                    if (isIntoOta) {
                                        STATE = 1;
                                        showDialog(SettingActivity.this);
                                        // The scan starts one second after the frame is queued. It
                                        // runs on a separate thread so the sleep doesn't block the
                                        // UI thread, and scanLeDevice is called from that thread.
                                        new Thread(){
                                            @Override
                                            public void run() {
                                                super.run();
                                                try {
                                                    sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                scanLeDevice(true);
                                            }
                                        }.start();
                                    } else {
                                        TipUtil.showTip(mContext, R.string.main_commind, R.string.check_ble_isconnect);
                                    }
                                } else {
                                    //其他版本不需要scan
                                    isIntoOta = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 0x31));
                                }
                            } else {
                                TipUtil.showTip(mContext, R.string.main_commind, getResources().getString(R.string.not_effective_version) + fwver);
                            }
                        }
                    });
                } else {
                    TipUtil.showTip(mContext, 0, R.string.check_firmware_edition);
                }
                break;
            case R.id.rv_set_about:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_in);
                break;
            case R.id.rv_set_opinion:
                startActivity(new Intent(this, OpinionActivity.class));
                break;
            // The restart row passes type 1 to showChoosePicDialog, and the hfcc row passes type
            // 0.
            case R.id.rv_set_restart:
                if (MyApplication.getInstance().isLinkReady()) {
                    showChoosePicDialog(getResources().getString(R.string.sure_restart), 1);
                } else {
                    TipUtil.showTip(mContext, 0, R.string.ble_not_connect);
                }
                break;
        }
    }


    /**
     * A call with enable true starts a scan only when none is running, and leaves a running one
     * going. A call with enable false stops the scan.
     */
    public void scanLeDevice(boolean enable) {

        if (enable && !isScaning) {
            isScaning = true;
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else if (!enable) {
            isScaning = false; //设置状态为停止
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    @Override
    protected void onDestroy() {
        // A DFU scan that found nothing is still running when the screen closes.
        if (isScaning) {
            scanLeDevice(false);
        }
        super.onDestroy();
    }

    /**
     * Each call replaces the dialog field. Cancel dismisses without sending anything. Confirm
     * dismisses and queues a one-frame command chosen by type: 0x32 for 0 and 0x30 for 1. Whether
     * mService accepted the frame is ignored, and any other type sends nothing.
     */
    protected void showChoosePicDialog(String text, final int type) {
        dialog = new Dialog(this, R.style.style_dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.diglog_set_hf, null);
        dialog.setContentView(inflate);
        DialogUtil.adjustWidth(dialog);
        TextView tv_infor = (TextView) inflate.findViewById(R.id.tv_infor_xc);
        TextView tv_bwl_no = (TextView) inflate.findViewById(R.id.tv_bwl_no);
        TextView tv_bwl_sure = (TextView) inflate.findViewById(R.id.tv_bwl_sure);
        tv_bwl_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_infor.setText(text);
        tv_bwl_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                switch (type) {
                    case 0:
                        if (mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 0x32))) {

                        }
                        break;
                    case 1:
                        if (mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 0x30))) {
                        }
                        break;
                }
            }
        });
        dialog.show();
    }





    /**
     * Each call dismisses the earlier dialog and creates a new one, which the DFU callbacks update
     * and dismiss. A maximum of 100 matches the percent reported by the DFU listener.
     */
    public void showDialog(Context context) {
        if (dfuDialog != null) {
            dfuDialog.dismiss();
        }
        dfuDialog = new ProgressDialog(context);
        //设置进度条风格，风格为长形
        dfuDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 是否能通过点击Back键取消
        dfuDialog.setCancelable(true);
        // 设置点击进度对话框外的区域对话框不消失
        dfuDialog.setCanceledOnTouchOutside(false);
        // 设置对话框 标题前的图标
        dfuDialog.setIcon(R.mipmap.logo);
        // 设置对话框标题
        dfuDialog.setTitle(R.string.bracelet_upgrade);
        // 设置进度条的最大值
        dfuDialog.setMax(100);
        //设置对话框中显示的消息
        dfuDialog.setMessage(getResources().getString(R.string.bracelet_upgrade_commind));
        //显示出该对话框
        dfuDialog.show();
    }
}
