/*
 * Runs the home screen for a paired BLE device: it finds and connects to the remembered device,
 * reads its firmware version, checks the server for newer app or firmware, then runs a sync chain
 * sending time, city, weather and the phone's name to the device. Replies arrive in apducallback,
 * which rebuilds multi-packet frames and, by frame type, updates the four-step list in syncDialog
 * and sends the next command. STATE switches between the normal connection (2) and firmware update
 * mode (1), where the device is found again under another name and a DFU upload runs.
 */
package com.aldaria.c6.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.aldaria.c6.callback.DfuCallback;
import com.aldaria.c6.adapter.ViewPagerAdapter;
import com.aldaria.c6.adapter.TraceAdapter;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.PostDayBean;
import com.aldaria.c6.bean.Trace;
import com.aldaria.c6.bean.VersionBean;
import com.aldaria.c6.bean.ViewPagerBean;
import com.aldaria.c6.bean.WeatherBean;
import com.aldaria.c6.service.DfuService;
import com.aldaria.c6.service.NotificationCollectorService;
import com.aldaria.c6.service.UartService;
import com.aldaria.app.util.MonthUtil;
import com.aldaria.app.util.PrefsUtil;
import com.aldaria.app.util.TimeUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.UpdatePrompter;
import com.aldaria.app.util.CountdownHelper;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.DensityUtil;
import com.aldaria.app.util.StorageUtil;
import com.aldaria.app.util.LanguageUtils;
import com.aldaria.app.util.LocationUtil;
import com.aldaria.app.util.VersionUtil;
import com.aldaria.app.view.PullToRefreshLayout;
import com.aldaria.app.view.BleDisconnectDialog;
import com.aldaria.c6.view.dialog.DialogUtil;
import com.aldaria.library.base.api.ApiRoute;
import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.vlawatch.citya.R;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

public class MainActivity extends BaseActivity implements Runnable {

    public static final String TAG = "--Service";
    /**
     * Message code for the pull-to-refresh time-out, posted 15000 ms after a sync is queued; it
     * must differ from the other codes mhandler handles (2, 3 and 11).
     */
    private static final int PULL_TIME_OUT = 14;

    //顶部viewpager
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    //viewpager下方的点点
    @Bind(R.id.mDotLayout)
    LinearLayout mDotLayout;
    @Bind(R.id.rl_layout)
    RelativeLayout rlLayout;

    @Bind(R.id.ll_bpsj)
    LinearLayout llBpsj;
    @Bind(R.id.ll_bwl)
    LinearLayout llBwl;
    @Bind(R.id.ll_tx)
    LinearLayout llTx;
    @Bind(R.id.ll_qrcode)
    LinearLayout llqrcode;
    @Bind(R.id.ll_file)
    LinearLayout llfile;
    @Bind(R.id.ll_csk)
    LinearLayout llCsk;
    @Bind(R.id.imageView)
    ImageView imageView;
    @Bind(R.id.ll_main_ts)
    LinearLayout llMainTs;
    @Bind(R.id.tv_ble_state)
    TextView tvBleState;
    @Bind(R.id.tv_main_wh)
    TextView tvMainWh;
    @Bind(R.id.ll_tag)
    LinearLayout ll_tag;
    @Bind(R.id.ll_open)
    LinearLayout ll_open;
    @Bind(R.id.tv_open)
    TextView tvOpen;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Each request here passes an IView with onSuccess, onFail and onError, and most callers carry
     * on their chain in all three outcomes.
     */
    Presenter presenter = new Presenter(this);
    private ProgressBar mColor = null;
    private int mCount = 0;
    /**
     * MAC address of the remembered device, reloaded from the LAST_ADDRESS preference in onCreate
     * and onResume; it is compared with colons removed and in lower case, and while it is empty
     * the scan callback ignores every result.
     */
    private String address = "";
    /**
     * Address of the device found in update mode by addDevice; setOTA refuses to start while it is
     * empty, and an upload reaching 100 % clears it.
     */
    private String addOTA = "";
    /**
     * 2 for the normal connection and 1 for firmware update mode. onCreate chooses it from the
     * stored UPDATE_STATE flag, so an upload that was started and not completed comes back in mode
     * 1 on the next launch.
     */
    private int STATE = 2;
    /**
     * Ends the loop in run() once true; nothing in this class sets it back to false.
     */
    private boolean stateChange = false;
    /**
     * Firmware version text read from the device, expected as three dot-separated numbers such as
     * 0.9.4; it is empty until the firmware read arrives and is cleared again in onResume.
     */
    private String fwver = "";
    private String path = "";
    /**
     * True once a time-sync frame (type 51) has been queued. Most places that start a sync check
     * it first, so a second firmware read or prompt does not start another; onResume and the
     * upload callbacks reset it.
     */
    private boolean isSyncTime = false;
    /**
     * While true, the next firmware-version read starts the server version check in CheckUrl
     * instead of the time sync. A successful check, a skipped update or a finished upload clears
     * it, and a failed upload sets it again.
     */
    private boolean ISFRIST_INTO = true;
    /**
     * Packets of the reply now being rebuilt in onResponse; cleared once the count carried in a
     * packet's first byte is reached.
     */
    List<byte[]> response = new ArrayList<>();
    LinearLayout ll_sure;
    private MyApplication myApplication;
    private TimeCount timeCount;
    private ProgressDialog dfuDialog;
    /**
     * Step-list dialog for a sync, created once in showTimedialog and checked for null before
     * every other use.
     */
    Dialog syncDialog;
    private PullToRefreshLayout refresh_view;
    private TraceAdapter adapter;
    private ViewPagerAdapter viewPageAdapter;
    private Thread thread;
    /**
     * The four sync steps shown in syncDialog, in initData's order: search, time, city, air. Every
     * get(0..3) in this class assumes initData has filled it.
     */
    private List<Trace> traceList = new ArrayList<>();
    /**
     * Failed location fixes retried so far; nothing in this class resets it, so the three retries
     * are shared by every location request this activity makes.
     */
    int mlocationCount = 0;
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                L.d("--code:"+aMapLocation.getErrorCode() );
                if (aMapLocation.getErrorCode() == 0) {
                    double mLocationProvider = aMapLocation.getLocationType();
                    double mCurrentLat =aMapLocation.getLatitude();
                    double mCurrentLng = aMapLocation.getLongitude();
                    L.d("--城市:"+aMapLocation.getCity());
                    ToastUtil.show(MainActivity.this,"当前城市："+ aMapLocation.getCity());
                    // The city name goes on to the weather request and from there to the device;
                    // the coordinates and codes above are only logged.
                    getCityAir(aMapLocation.getCity());
                    Log.e("Amap==getCityCode:", aMapLocation.getCityCode()+"-----getAdCode:"+aMapLocation.getAdCode());
                    Log.e("Amap==经度：纬度", "经度:"+mCurrentLng+",纬度:"+mCurrentLat);
                } else {
                    // An error code other than 0 restarts the same client after 200 ms, up to
                    // three times. After that city and air are set to state 4 and the chain jumps
                    // straight to syncDevice, skipping weather.
                    if (mlocationCount<3) {
                        mMyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLocationClient.startLocation();
                                mlocationCount++;
                            }
                        }, 200);
                    }
                    else {
                        TipUtil.showTip(mContext, 0, R.string.not_permission);
                        traceList.get(2).setState(4);
                        traceList.get(3).setState(4);
                        adapter.setTraces(traceList);
                        syncDevice();
                        ToastUtil.show(MainActivity.this, "定位失败,错误码："+aMapLocation.getErrorCode());
                    }
                }
            } else {
                L.d("----amaplocation=null");
            }
        }
    };
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private RecyclerView rvTrace;
    private boolean isExit = false;
    boolean connectState = false;
    boolean isInfor = false;
    private VersionBean versionBean;
    /**
     * Weather from the latest successful request; syncAir reads it when the city reply arrives,
     * and a failed request leaves the earlier value in place, which is null until a first success.
     */
    WeatherBean results = null;
    /**
     * Lets the first scanLeDevice(true) skip closing the service; every later scan closes mService
     * before it starts.
     */
    private boolean isfrist = true;

    private boolean isScaning = false;
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Scan results may arrive off the main thread, so they are moved to the UI
                    // thread before address, STATE and the views are touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                                // With no remembered address nothing can match, so results are
                                // dropped; results with no name or address are dropped too, since
                                // addDevice reads both.
                                if (TextUtils.isEmpty(address)) {
                                } else {
                                    if(device != null && device.getName() != null && device.getAddress() != null){
                                        addDevice(device, rssi);
                                    }
                                }
                        }
                    });
                }
            };

    boolean isConnecting = true;

    /**
     * Matches one scan result against the remembered address, one way per STATE. In update mode
     * (1) the target's name must end with the hex of the address's last byte plus one: for an
     * address ending in :A4 the byte becomes A5, and a name ending in A5 matches; FF wraps to 00.
     * In normal mode (2) the address itself must match, ignoring colons and case. Either match
     * stops the scan and connects through mService.
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        L.d("---扫描到:add:" + device.getAddress() + ",name:" + device.getName() + ",state:" + STATE);
        byte[] b = HexUtil.parseHex(address.replace(":", ""));
        b[b.length - 1]++;
        String sr = device.getName();
        // The length check guards the two-character substring; a one-character name cannot match.
        if (sr.length() > 1 && HexUtil.matchesHex(sr.substring(sr.length() - 2, sr.length()), HexUtil.toHex(new byte[]{b[b.length - 1]})) && STATE == 1) {
            addOTA = device.getAddress();
            scanLeDevice(false);
            mMyHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mService != null) {
                        mService.connect(addOTA);
                    }
                }
            });
        }

        L.d("---"+device.getAddress().replace(":", "").toLowerCase()+",===:"+address.replace(":", "").toLowerCase());

        if (device.getAddress().replace(":", "").toLowerCase().equals(address.replace(":", "").toLowerCase()) && STATE == 2) {
            scanLeDevice(false);
            mDevice = device;
            address = device.getAddress();
            // The matched address becomes the application token and the device name is saved
            // before the connect starts.
            MyApplication.getInstance().setToken(address);
            PrefsUtil.putString(this, PrefsUtil.KEY_DEVICE_NAME, device.getName());
            // The normal connect runs on a new thread, while the update-mode connect is posted to
            // mMyHandler; both skip the call when mService is null.
            new Thread() {
                @Override
                public void run() {
                    if (mService != null) {
                        mService.connect(device.getAddress());
                    }
                    super.run();
                }
            }.start();

        }

        isConnecting = false;
    }

    /**
     * Advances the ad carousel every 3000 ms. Each message schedules the next, so once
     * getViewPagerData starts it the loop never stops on its own; onDestroy removes it. Runnables
     * posted to this handler do not pass through handleMessage.
     */
    private Handler mMyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
            mMyHandler.sendEmptyMessageDelayed(0, 3000);
        }
    };

    /**
     * Main-thread handler for status changes and deferred work: 2 shows the disconnected state and
     * closes any sync dialog, 3 the connected state, 11 starts the firmware upload once setOTA has
     * found the file, and PULL_TIME_OUT ends a sync that is still open. Code 1, sent on GATT
     * connect, has no case and only reaches super.handleMessage.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    tvBleState.setText(R.string.not_connect);
                    isCheckDialogShowing();
                    tvBleState.setTextColor(getResources().getColor(R.color.text_grey));
                    break;
                case 3:
                    tvBleState.setText(R.string.tv_state_yes);
                    tvBleState.setTextColor(getResources().getColor(R.color.toolbar_title));
                    break;
                case 11:
                    if (!TextUtils.isEmpty(path)) {
                        mService.setDfuListener(iDfuCall);
                        // The upload goes to addOTA, the address found in update mode, and
                        // iDfuCall is handed to mService first so progress reaches the dialog.
                        // Android 8 and later need the DFU notification channel before the service
                        // starts.
                        final DfuServiceInitiator starter = new DfuServiceInitiator(addOTA).setDisableNotification(true).setZip(path);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            DfuServiceInitiator.createDfuNotificationChannel(MainActivity.this);
                        }
                        starter.start(MainActivity.this, DfuService.class);
                    }
                    break;
                case PULL_TIME_OUT:
                    // The time-out message is not removed when a sync finishes, so it acts only if
                    // syncDialog is still showing 15 s after it was armed.
                    if (syncDialog != null && syncDialog.isShowing()) {
                        refresh_view.finishRefresh(1);
                        TipUtil.showTip(mContext, 0, R.string.ble_not_service);
                        dismissSyncDialog();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void dismissSyncDialog() {
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
    }

    private void dissDfuDialog() {
        if (dfuDialog != null && dfuDialog.isShowing()) {
            dfuDialog.dismiss();
        }
    }

    private void getBLEState() {
        {
            L.d("//已经连接1" + myApplication.isLinkReady());
        }

    }


    @Override
    public void findView() {
        {
            tv_yuefen = (TextView) findViewById(R.id.tv_yuefen);
            tv_yuefen1 = (TextView) findViewById(R.id.tv_yuefen1);
            tv_power1 = (TextView) findViewById(R.id.tv_power1);
            tv_power2 = (TextView) findViewById(R.id.tv_power2);
            iv_xq = (ImageView) findViewById(R.id.iv_xq);
            iv_01 = (ImageView) findViewById(R.id.iv_01);
            iv_02 = (ImageView) findViewById(R.id.iv_02);
            iv_03 = (ImageView) findViewById(R.id.iv_03);
            iv_04 = (ImageView) findViewById(R.id.iv_04);
            iv_power = (ImageView) findViewById(R.id.iv_power);
        }
    }

    @Override
    public void initView() {
    }

    TextView tv_time;
    private TextView tv_yuefen, tv_yuefen1;
    private ImageView iv_xq;
    private ImageView iv_01, iv_02, iv_03, iv_04;
    private TextView tv_power1, tv_power2;
    private ImageView iv_power;

    /**
     * Shows the month name, the day of the month, and the hour and minute as four digit images.
     * The pattern yields five dash-separated parts, for example 03-07-09-05-Friday: month 3, day
     * 7, digits 0 and 9 for the hour, 0 and 5 for the minute. If the weekday name itself held a
     * dash the split would give more parts and nothing would be shown.
     */
    private void getBpTime() {
        long timenow=System.currentTimeMillis();
        Date date=new Date(timenow);
        SimpleDateFormat sdf=new SimpleDateFormat("MM-dd-HH-mm-EEEE");
        String time = sdf.format(date);
        Calendar cd = Calendar.getInstance();
        Log.e("time","time1="+time);
        String[] months=time.split("-");
        if (months.length== 5) {
            tv_yuefen.setText(MonthUtil.getMonthName(this, Integer.parseInt(months[0])));
            // Integer.parseInt drops the leading zero, so day 07 shows as 7.
            tv_yuefen1.setText(""+Integer.parseInt(months[1]));
            setBg(iv_01, months[2].substring(0, 1));
            setBg(iv_02, months[2].substring(1, 2));
            setBg(iv_03, months[3].substring(0, 1));
            setBg(iv_04, months[3].substring(1, 2));
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(System.currentTimeMillis()));
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7 whatever day the locale's week starts on,
            // as setXQ takes it.
            int week = c.get(Calendar.DAY_OF_WEEK);
            setXQ(week);
        }
    }

    /**
     * Maps DAY_OF_WEEK to the x images: Monday (2) on x1 through Saturday (7) on x6, and Sunday
     * (1) on x7. Any other value leaves the background as it was.
     */
    private void setXQ(int week) {
        L.d("----星期:" + week);
        switch (week) {
            case 1:
                iv_xq.setBackground(getResources().getDrawable(R.mipmap.x7));
                break;
            case 2:
                iv_xq.setBackground(getResources().getDrawable(R.mipmap.x1));
                break;
            case 3:
                iv_xq.setBackground(getResources().getDrawable(R.mipmap.x2));
                break;
            case 4:
                iv_xq.setBackground(getResources().getDrawable(R.mipmap.x3));
                break;
            case 5:
                iv_xq.setBackground(getResources().getDrawable(R.mipmap.x4));
                break;
            case 6:
                iv_xq.setBackground(getResources().getDrawable(R.mipmap.x5));
                break;
            case 7:
                iv_xq.setBackground(getResources().getDrawable(R.mipmap.x6));
                break;
        }
    }

    /**
     * Sets image w0 to w9 for a one-character string "0" to "9"; any other string leaves the view
     * unchanged.
     */
    private void setBg(ImageView iv, String time) {
        switch (time) {
            case "0":
                iv.setBackground(getResources().getDrawable(R.mipmap.w0));
                break;
            case "1":
                iv.setBackground(getResources().getDrawable(R.mipmap.w1));
                break;
            case "2":
                iv.setBackground(getResources().getDrawable(R.mipmap.w2));
                break;
            case "3":
                iv.setBackground(getResources().getDrawable(R.mipmap.w3));
                break;
            case "4":
                iv.setBackground(getResources().getDrawable(R.mipmap.w4));
                break;
            case "5":
                iv.setBackground(getResources().getDrawable(R.mipmap.w5));
                break;
            case "6":
                iv.setBackground(getResources().getDrawable(R.mipmap.w6));
                break;
            case "7":
                iv.setBackground(getResources().getDrawable(R.mipmap.w7));
                break;
            case "8":
                iv.setBackground(getResources().getDrawable(R.mipmap.w8));
                break;
            case "9":
                iv.setBackground(getResources().getDrawable(R.mipmap.w9));
                break;
        }
    }

    /**
     * Only RESULT_CANCELED is handled as a return from a system screen: for request 2 the location
     * state is checked, and then the scan state is refreshed. A non-cancelled result with request
     * code 0 (Bluetooth turned on) reruns openBlue; any other non-cancelled result finishes the
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {

            if (requestCode ==2) {
                if (LocationUtil.isLocationEnabled(this)){
                    ll_open.setVisibility(View.GONE);
                }else {
                    ll_open.setVisibility(View.VISIBLE);
                    return;
                }
            }
            if (!MyApplication.getInstance().isLinkReady()) {
                tvBleState.setText(R.string.tv_state_connecting);
                tvBleState.setTextColor(getResources().getColor(R.color.text_grey));
                scanLeDevice(true);
            } else {
                tvBleState.setText(R.string.tv_state_yes);
                tvBleState.setTextColor(getResources().getColor(R.color.toolbar_title));
            }
        }
        else if (requestCode == 0) {
            openBlue();
        }else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = this;
        // UPDATE_STATE defaults to true; it is cleared early in an upload and on abort or error,
        // and set again on completion. So STATE starts as 1 only when the last upload did not
        // complete.
        connectState = PrefsUtil.getDefaultBoolean(this, SharedPreferenceUtils.UPDATE_STATE, true);
        versionBean = PrefsUtil.getObject(this, PrefsUtil.KEY_VERSION_BEAN, VersionBean.class);
        L.d("---connectState:" + connectState);
        STATE = connectState ? 2 : 1;
        myApplication = MyApplication.getInstance();
        // connectState is then overwritten by the intent extra; the stored flag has already chosen
        // STATE.
        connectState = getIntent().getBooleanExtra("isRegisterToInfor", false);
        isInfor = getIntent().getBooleanExtra("isInfor", false);
        ButterKnife.bind(this);

        // An empty LAST_ADDRESS leaves address empty, so scans match nothing until a device is
        // stored.
        address = PrefsUtil.getString2(this, "LAST_ADDRESS", "");
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        bluetoothAdapter = MyApplication.getInstance().getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Flagging the app as connected makes the first onResume run the full connect sequence,
        // which then clears the flag.
        MyApplication.getInstance().setConnected(true);
        startNotificationListenService();
        getViewPagerData();
        // getCallBack fills apducallback, callback and iDfuCall, through which all later device
        // replies, connection events and upload progress reach this screen.
        getCallBack();
        initPull();
        startService(new Intent(this, UartService.class));
    }

    /**
     * Starts the 3 s carousel timer, then asks the server for the ad list for this device address,
     * user guid and language. Only a non-empty list installs the adapter and the dots; after a
     * failure or an empty list the timer keeps advancing whatever the pager already has.
     */
    private void getViewPagerData() {
        mMyHandler.sendEmptyMessageDelayed(0, 3000);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("bt", address.replace(":", ""));
        param.put("guid", MyApplication.getInstance().getGuid());
        param.put("lang", LanguageUtils.getLanguage(mContext));
        presenter.post(ApiRoute.GetAD, param, ViewPagerBean.class, new IView<ViewPagerBean>() {
            @Override
            public void onSuccess(ViewPagerBean response) {
                if (response.getData().size() > 0) {
                    viewPageAdapter = new ViewPagerAdapter(MainActivity.this, response.getData());
                    viewpager.setAdapter(viewPageAdapter);
                    viewpager.setCurrentItem(0);
                    getCount(response.getData());
                }
            }

            @Override
            public void onFail(String error) {
                dismissLoadingDialog();
            }

            @Override
            public void onError(String exception) {
                dismissLoadingDialog();
            }
        });
    }

    private void getmLocations() {
        initLocation();
    }

    /**
     * Rebuilds the four steps, search created with 5 and time, city and air with 1. A new
     * TraceAdapter is made on every call, so a dialog must attach the adapter after this runs, as
     * showTimedialog does.
     */
    private void initData() {
        if (traceList.size()>0){
            traceList.clear();
        }
        traceList.add(new Trace(5, R.string.search_servicing));
        traceList.add(new Trace(1, R.string.time));
        traceList.add(new Trace(1, R.string.city));
        traceList.add(new Trace(1, R.string.air));
        adapter = new TraceAdapter(this, traceList);
    }

    /**
     * 初始化定位
     *
     */
    private void initLocation(){
        //初始化client
        mLocationClient = new AMapLocationClient(this);
        // A new client and option object are made on every call, replacing the fields; the fix
        // arrives in mLocationListener, which may restart this same client up to three times.
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        mLocationClient.setLocationOption(mLocationOption);
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.startLocation();

    }

    /**
     * A pull starts a manual sync: the phone time is framed as type 51 and queued. If queuing
     * succeeds the step dialog opens and a 15 s time-out is armed; if not, the pull ends at once
     * with a no-service tip. This path does not check isSyncTime before sending.
     */
    private void initPull() {
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isSyncTime = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(mService.synTime(), (byte) 51));
                if (isSyncTime) {
                    showTimedialog();
                    mhandler.sendEmptyMessageDelayed(PULL_TIME_OUT, 15000);
                } else {
                    refresh_view.finishRefresh(1);
                    TipUtil.showTip(mContext, 0, R.string.ble_not_service);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }

    /**
     * Rebuilds one dot per ad, only the first checked, each 20 by 20 px with a 10 px left margin,
     * and none of them clickable or focusable.
     */
    private void getCount(List<ViewPagerBean.DataBean> mdata) {
        mDotLayout.removeAllViews();
        //引导圆点动态添加
        for (int i = 0; i < mdata.size(); i++) {
            CheckBox cb = new CheckBox(this);
            if (i == 0) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            cb.setButtonDrawable(null);
            cb.setButtonDrawable(R.color.transparent);
            cb.setBackgroundResource(R.drawable.dot);
            cb.setFocusable(false);
            cb.setClickable(false);
            mDotLayout.addView(cb, 20, 20);
            ((ViewGroup.MarginLayoutParams) cb.getLayoutParams()).leftMargin = 10;
            cb.requestFocus();
        }
        //滚动时，对应位置的点点变色
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // The page index is taken modulo the ad count, so with 3 ads page 4 lights dot 1.
                // This relies on the dots having been built from the same mdata.
                for (int j = 0; j < mdata.size(); j++) {
                    if (i % mdata.size() == j) {
                        ((CheckBox) mDotLayout.getChildAt(j)).setChecked(true);
                    }else {
                        ((CheckBox) mDotLayout.getChildAt(j)).setChecked(false);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        isCheckDialogShowing();
        getBpTime();

        MyApplication.getInstance().setAutoReconnect(true);
        address = PrefsUtil.getString2(this, "LAST_ADDRESS", "");
        L.d("----onresume" + MyApplication.getInstance().isConnected() + "-" + MyApplication.getInstance().isLinkReady());
        if (MyApplication.getInstance().isConnected()||isInfor) {
            isInfor = false;
            MyApplication.getInstance().setConnected(false);
            initData();

            isfrist = true;
            isSyncTime = false;
            fwver = "";
            ISFRIST_INTO = true;
            openBlue();
        }

        L.d("----onresume2" + MyApplication.getInstance().isLinkReady());

        if (!MyApplication.getInstance().isLinkReady()) {
            tvBleState.setText(R.string.tv_state_connecting);
            tvBleState.setTextColor(getResources().getColor(R.color.text_grey));
        } else {
            tvBleState.setText(R.string.tv_state_yes);
            tvBleState.setTextColor(getResources().getColor(R.color.toolbar_title));
        }
    }

    /**
     * Closes the sync dialog, ends any pull in progress and closes all dialogs opened through
     * DialogUtil; called on resume and on disconnect.
     */
    private void isCheckDialogShowing() {
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
        if (refresh_view != null) {
            refresh_view.finishRefresh(1);
        }
        DialogUtil.dismissAll();
    }

    // Application life management
    @Override
    protected void onPause() {
        super.onPause();
        L.d("---onPause");
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        // Drops the device link first, then stops the countdown, carousel and scan. Setting
        // connected back to true makes the next MainActivity run the full connect sequence again
        // in onResume.
        super.onDestroy();

        if (mService != null) {
            mService.disconnect();
            mService.close();
        }
        if (timeCount != null) timeCount.cancel();
        mMyHandler.removeMessages(0);
        scanLeDevice(false);
        MyApplication.getInstance().setLinkReady(false);
        MyApplication.getInstance().setConnected(true);
        EventBus.getDefault().unregister(this);
    }

    public static Activity mainActivity;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background instead of finishing, so the activity and its
        // device link are kept and onDestroy is not reached this way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the firmware upload once update mode has found the device; with no addOTA it only
     * shows a not-connected tip. The firmware path is resolved on a worker thread and passed to
     * mhandler as message 11, which starts DfuService on the main thread. versionBean comes from
     * the stored check loaded in onCreate or from CheckUrl.
     */
    private void setOTA() {

        if (TextUtils.isEmpty(addOTA)) {
            TipUtil.showTip(mContext, 0, R.string.ble_not_connect);
        } else {
            showDialog(this);
            if (versionBean != null && versionBean.getData() != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        path = StorageUtil.getFirmwarePath(versionBean.getData().getFwpath());
                        L.d("---" + path);
                        mhandler.sendEmptyMessage(11);
                    }
                }).start();

            } else {
                TipUtil.showTip(mContext, "", "数据null");
            }
        }
    }

    /**
     * Runs the location step, first sending the stored USERUPDATA map to the Semail route once.
     * The USERUP preference records a successful send so later calls skip the request, and
     * location starts whether that request succeeds or fails.
     */
    public void getLocation() {
        if (PrefsUtil.getDefaultBoolean(mContext,"USERUP",false)){
            getmLocations();
        }else {
            HashMap<String, String> param = PrefsUtil.getStringMap(mContext,"USERUPDATA");
            presenter.post(ApiRoute.Semail, param, PostDayBean.class, new IView<PostDayBean>() {
                @Override
                public void onSuccess(PostDayBean response) {
                    getmLocations();
                    PrefsUtil.putDefaultBoolean(mContext,"USERUP",true);
                }

                @Override
                public void onFail(String error) {
                    getmLocations();
                    PrefsUtil.putDefaultBoolean(mContext,"USERUP",false);
                }

                @Override
                public void onError(String exception) {
                    getmLocations();
                    PrefsUtil.putDefaultBoolean(mContext,"USERUP",false);
                }
            });
        }
    }

    /**
     * Asks for weather for the located city, then always moves on to sending the city to the
     * device. A null city sets time to 3 and city and air to 4, ends the pull and jumps to
     * syncDevice.
     */
    private void getCityAir(final String city) {
        //城市信息无法获取
        if (city ==null) {
            traceList.get(1).setState(3);
            traceList.get(2).setState(4);
            traceList.get(3).setState(4);
            adapter.setTraces(traceList);
            refresh_view.finishRefresh(0);
            syncDevice();
            dismissSyncDialog();
        }
        else {
            HashMap<String, String> param = new HashMap<>();
            // A city containing 市 loses its last character, so XX市 is looked up as XX; syncCity
            // still sends the full name.
            if(city.contains("市")){
                param.put("city", city.substring(0, city.length() - 1));
            }else{
                param.put("city", city);
            }
            param.put("sver", "1.0");
            param.put("lang", LanguageUtils.getLanguage(mContext));
            param.put("cver", VersionUtil.getVersionName(this));
            presenter.post(ApiRoute.GETWEATHER, param, WeatherBean.class, new IView<WeatherBean>() {
                @Override
                public void onSuccess(WeatherBean response) {
                    L.d("--天气数据请求成功");
                    results = response;
                    syncCity(city);
                }

                @Override
                public void onFail(String error) {
                    L.d("--天气数据请求失败2");
                    syncCity(city);
                }

                @Override
                public void onError(String exception) {
                    L.d("--天气数据请求失败");
                    syncCity(city);
                }
            });
        }
    }

    /**
     * Picks the forecast value for the three-hour band holding the current hour: 23, 0 and 1 read
     * H23, 2 to 4 read H2, and so on in steps of three up to 20 to 22 reading H20. At 13:40 the
     * hour is 13, so H11 is returned.
     */
    public String getHourTemperature(WeatherBean weatherBean) {
        String day1h = "";
        switch (Integer.parseInt(getMainHour())) {
            case 0:
            case 1:
            case 23:
                day1h = weatherBean.getData().getH23();//凌晨
                break;
            case 2:
            case 3:
            case 4:
                day1h = weatherBean.getData().getH2();//凌晨
                break;
            case 5:
            case 6:
            case 7:
                day1h = weatherBean.getData().getH5();//早晨
                break;
            case 8:
            case 9:
            case 10:
                day1h = weatherBean.getData().getH8();//上午
                break;
            case 11:
            case 12:
            case 13:
                day1h = weatherBean.getData().getH11();//中午
                break;
            case 14:
            case 15:
            case 16:
                day1h = weatherBean.getData().getH14();//下午
                break;
            case 17:
            case 18:
            case 19:
                day1h = weatherBean.getData().getH17();//傍晚
                break;
            case 20:
            case 21:
            case 22:
                day1h = weatherBean.getData().getH20();//深夜
                break;
        }
        return day1h;
    }

    /**
     * Local hour in 24-hour form, "00" to "23", in the default time zone.
     */
    public String getMainHour() {
        return new SimpleDateFormat("HH").format(new Date());
    }

    /**
     * Opens this app's page in system settings; the new-task flag lets any context passed in start
     * it.
     */
    public void goAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_in);
    }


    /**
     * Sends the city name to the device as UTF-8 in type 62 frames, or an empty frame when there
     * is none. The send result is not checked; the chain continues only from the reply in case 94.
     * UTF-8 is always supported, so the catch cannot be reached.
     */
    private void syncCity(String city) {
        try {
            if (city != null && !TextUtils.isEmpty(city)) {
                byte[] b = city.getBytes("UTF-8");
                mService.sendQueneCommand(mContext, FrameUtil.splitFrames(b, (byte) 62));
            } else {
                mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 62));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends seven days of forecast in one type 61 payload of 21 bytes: the seven weather codes,
     * then the seven highs, then the seven lows. Each value goes through Byte.parseByte, so it
     * must be an integer from -128 to 127, such as "-5" or "31"; anything else throws
     * NumberFormatException. With no weather, or if queuing fails, time and city are set to 3, air
     * to 4, and the chain skips to syncDevice.
     */
    private void syncAir(WeatherBean weatherBean) {
        if (weatherBean == null){
            traceList.get(1).setState(3);
            traceList.get(2).setState(3);
            traceList.get(3).setState(4);
            adapter.setTraces(traceList);
            refresh_view.finishRefresh(0);
            syncDevice();
            dismissSyncDialog();
        }else {
            byte[] weather = {
                    Byte.parseByte(weatherBean.getData().getDay1wt()),
                    Byte.parseByte(weatherBean.getData().getDay2wt()),
                    Byte.parseByte(weatherBean.getData().getDay3wt()),
                    Byte.parseByte(weatherBean.getData().getDay4wt()),
                    Byte.parseByte(weatherBean.getData().getDay5wt()),
                    Byte.parseByte(weatherBean.getData().getDay6wt()),
                    Byte.parseByte(weatherBean.getData().getDay7wt()),
                    Byte.parseByte(weatherBean.getData().getDay1h()),
                    Byte.parseByte(weatherBean.getData().getDay2h()),
                    Byte.parseByte(weatherBean.getData().getDay3h()),
                    Byte.parseByte(weatherBean.getData().getDay4h()),
                    Byte.parseByte(weatherBean.getData().getDay5h()),
                    Byte.parseByte(weatherBean.getData().getDay6h()),
                    Byte.parseByte(weatherBean.getData().getDay7h()),
                    Byte.parseByte(weatherBean.getData().getDay1l()),
                    Byte.parseByte(weatherBean.getData().getDay2l()),
                    Byte.parseByte(weatherBean.getData().getDay3l()),
                    Byte.parseByte(weatherBean.getData().getDay4l()),
                    Byte.parseByte(weatherBean.getData().getDay5l()),
                    Byte.parseByte(weatherBean.getData().getDay6l()),
                    Byte.parseByte(weatherBean.getData().getDay7l())};

            if (!mService.sendQueneCommand(this, FrameUtil.splitFrames(weather, (byte) 61))) {
                traceList.get(1).setState(3);
                traceList.get(2).setState(3);
                traceList.get(3).setState(4);
                adapter.setTraces(traceList);
                refresh_view.finishRefresh(0);
                syncDevice();
                dismissSyncDialog();
            }

        }

    }

    /**
     * Last step of the chain: sends the name from mBtAdapter as UTF-8 in type 60 frames, or an
     * empty frame when the name is null. If queuing fails, APDU notification is switched back on
     * and the sync dialog closes here; otherwise the reply in case 92 does both.
     */
    private void syncDevice() {
        byte[] b;
        try {
            String name = mBtAdapter.getName();
            if (name == null) {
                if (!mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 60))) {
                    mService.setAPDUNotificationForCharacteristic(true);
                    dismissSyncDialog();
                }
            } else {
                b = name.getBytes("UTF-8");
                if (b != null && !mService.sendQueneCommand(mContext, FrameUtil.splitFrames(b, (byte) 60))) {
                    mService.setAPDUNotificationForCharacteristic(true);
                    dismissSyncDialog();
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the step list for a new sync. initData runs first so the steps are reset and a fresh
     * adapter exists; the Dialog object is reused but its content is inflated again each time, and
     * touching outside closes it.
     */
    private void showTimedialog() {
        initData();
        if (syncDialog == null) {
            syncDialog = new Dialog(this, R.style.style_dialog);
        }
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View layout = inflater.inflate(R.layout.dialog_list, null);
        rvTrace = (RecyclerView) layout.findViewById(R.id.rvTrace);
        rvTrace.setLayoutManager(new LinearLayoutManager(this));
        rvTrace.setAdapter(adapter);

        layout.setLayoutParams(layoutParams);
        syncDialog.setContentView(layout, layoutParams);
        syncDialog.setCancelable(true);
        syncDialog.setCanceledOnTouchOutside(true);
        syncDialog.show();
    }

    /**
     * Asks the server whether a newer app or firmware exists, sending the app version, the device
     * firmware fwver, address, language and guid. On success the response is stored and
     * ISFRIST_INTO cleared. A newer app shows UpdatePrompter and returns, leaving the time sync to
     * its button; otherwise firmware is compared, newer leading to showOta and the same or none to
     * the time sync.
     */
    public void CheckUrl() {
        UpdatePrompter.shown=true;
        HashMap<String, String> parms = new HashMap<>();
        parms.put("type", "1");
        parms.put("sver", "1.0");//服务接口版本
        parms.put("cver", VersionUtil.getVersionName(this));//apk版本
        parms.put("fwcver", fwver);//手环固件版本
        parms.put("bt", address.replace(":", ""));
        parms.put("lang", LanguageUtils.getLanguage(mContext));
        parms.put("guid", MyApplication.getInstance().getGuid());
        L.d("----guid:"+MyApplication.getInstance().getGuid());
        presenter.get("V/GetVersion", parms, VersionBean.class, new IView<VersionBean>() {
            @Override
            public void onSuccess(VersionBean response) {

                PrefsUtil.putObject(MainActivity.this,PrefsUtil.KEY_VERSION_BEAN,response);
                dismissLoadingDialog();
                ISFRIST_INTO = false;
                if (TextUtils.isEmpty(response.getData().getAppver())) {
                    PrefsUtil.putDefaultBoolean(MainActivity.this, PrefsUtil.KEY_APP_UPDATE, false);
                } else {
                    // Versions are compared part by part, so 1.10.0 is above 1.9.0. A part that is
                    // not all digits throws NumberFormatException.
                    if (VersionUtil.compare(response.getData().getAppver(), VersionUtil.getVersionName(mContext)) > 0) {
                        PrefsUtil.putDefaultBoolean(MainActivity.this, PrefsUtil.KEY_APP_UPDATE, true);
                        // The prompt's button starts the time sync only if none has started yet.
                        UpdatePrompter update = new UpdatePrompter(MainActivity.this, response.getData(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isSyncTime) {
                                    isSyncTime = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(mService.synTime(), (byte) 51));
                                    if (isSyncTime) {
                                        showTimedialog();
                                    } else {
                                        TipUtil.showTip(mContext, R.string.main_commind, R.string.check_ble_isconnect);
                                    }
                                }
                            }
                        });
                        // Returning here skips the firmware comparison for this check.
                        return;
                    } else {
                        PrefsUtil.putDefaultBoolean(MainActivity.this, PrefsUtil.KEY_APP_UPDATE, false);
                    }
                }
                if (TextUtils.isEmpty(response.getData().getFwver())) {
                    if (!isSyncTime) {
                        isSyncTime = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(mService.synTime(), (byte) 51));
                        if (isSyncTime) {
                            showTimedialog();
                        } else {
                            TipUtil.showTip(mContext, R.string.main_commind, R.string.check_ble_isconnect);
                        }
                    }

                } else {
                    if (VersionUtil.compare(response.getData().getFwver(), fwver) > 0) {
                        PrefsUtil.putDefaultBoolean(MainActivity.this, PrefsUtil.KEY_FW_UPDATE, true);
                        versionBean = response;
                        showOta(response);
                    } else {
                        TipUtil.showTip(mContext,0,R.string.firmware_version_1);
                        PrefsUtil.putDefaultBoolean(MainActivity.this, PrefsUtil.KEY_FW_UPDATE, false);
                        if (!isSyncTime) {
                            isSyncTime = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(mService.synTime(), (byte) 51));
                            if (isSyncTime) {
                                showTimedialog();
                            } else {
                                TipUtil.showTip(mContext, R.string.main_commind, R.string.check_ble_isconnect);
                            }
                        }
                    }
                }

            }

            @Override
            public void onFail(String error) {
                // A failed request only closes dialogs and starts no sync; ISFRIST_INTO stays
                // true, so the next firmware read checks versions again. onError below does start
                // the time sync.
                if (dfuDialog != null && dfuDialog.isShowing()) {
                    dfuDialog.dismiss();
                }
                dismissLoadingDialog();
            }

            @Override
            public void onError(String exception) {

                dismissLoadingDialog();
                if (dfuDialog != null && dfuDialog.isShowing()) {
                    dfuDialog.dismiss();
                }
                if (!isSyncTime) {
                    isSyncTime = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(mService.synTime(), (byte) 51));
                    if (isSyncTime) {
                        showTimedialog();
                    } else {
                        TipUtil.showTip(mContext, R.string.main_commind, R.string.check_ble_isconnect);
                    }
                }
            }
        });
    }

    /**
     * Asks the user to install the newer firmware. The first listener skips it and starts the time
     * sync. The second needs fwver in a.b.c form: it sends a type 49 frame and, if queued, enters
     * update mode with STATE 1 and the progress dialog, drops the connection and scans again after
     * 1 s so addDevice can find the device by the name it matches in mode 1.
     */
    private void showOta(VersionBean b) {
        DialogUtil.showConfirm(this, getResources().getString(R.string.firmware_version) + b.getData().getFwver(), b.getData().getFwnote(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ISFRIST_INTO = false;
                        if (!isSyncTime) {
                            isSyncTime = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(mService.synTime(), (byte) 51));
                            if (isSyncTime) {
                                showTimedialog();
                            } else {
                                TipUtil.showTip(mContext, R.string.main_commind, R.string.check_ble_isconnect);
                            }
                        }
                    }
                }
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] split = fwver.split("\\.");
                        if (split.length==3) {
                            // ISFRIST_INTO takes the send result, so a failed send makes the next
                            // firmware read go straight to the time sync.
                            ISFRIST_INTO = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 49));
                            if (ISFRIST_INTO) {
                                STATE = 1;
                                showDialog(MainActivity.this);
                                mService.disconnect();
                                L.d("------------1");
                                mService.close();
                                mhandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scanLeDevice(true);
                                    }
                                }, 1000);
                            } else {
                                TipUtil.showTip(mContext, R.string.main_commind, R.string.check_ble_isconnect);
                            }
                        } else {
                            String not_effective_version = getResources().getString(R.string.not_effective_version);
                            TipUtil.showTip(mContext, R.string.main_commind, not_effective_version + fwver);
                        }


                    }
                }

        );
    }

    private Set<BluetoothDevice> remoteBlueToothes;
    /**
     * Every scan after the first closes mService before starting. In normal mode a bonded device
     * whose address matches is connected after 300 ms with no scan at all, and the method returns.
     * Otherwise, including every scan in update mode, an LE scan starts and its results go through
     * mLeScanCallback to addDevice. With enable false the scan is stopped.
     */
    public void scanLeDevice(final boolean enable) {
        if (enable) {
            if(isfrist){
                isfrist = false;
            }else{
                L.d("------------2");
                mService.close();
            }

            remoteBlueToothes = bluetoothAdapter.getBondedDevices();
            if (remoteBlueToothes.size()>0&&STATE!=1){
                for (final BluetoothDevice bluetoothDevice : remoteBlueToothes) {
                    L.i("---getBondedDevices"+bluetoothDevice.getAddress());
                    if (bluetoothDevice!=null&&bluetoothDevice.getAddress() != null
                            && bluetoothDevice.getName() != null&&bluetoothDevice.getAddress().replace(":", "")
                            .toLowerCase().equals(address.replace(":", "").toLowerCase()) && STATE == 2) {
                        L.i("---getBondedDevices扫描到已绑定设备"+bluetoothDevice.getName());
                        mDevice = bluetoothDevice;
                        address = mDevice.getAddress();
                        mhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mService!=null) mService.connect(bluetoothDevice.getAddress());
                            }
                        },300);
                        return;
                    }
                }
            }
            L.d("--开始扫描");
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Below Android 4.3 (API 18) only a not-supported tip is shown and
     * NotificationCollectorService is not started.
     */
    private void startNotificationListenService() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            TipUtil.showTip(mContext, 0, R.string.phone_not_support);
            return;
        }
        Intent it = new Intent(MainActivity.this, NotificationCollectorService.class);
        startService(it);
    }

    /**
     * Steps mColor's primary and secondary progress by one every 20 ms until it reaches 99, then
     * sets stateChange, which ends the loop; from 0 that takes about 2 s. A stateChange set
     * elsewhere also ends it, and an interrupt is only logged and the loop goes on.
     */
    @Override
    public void run() {
        while (!stateChange) {
            int i = mColor.getProgress();
            if (!stateChange) {
                if (i >= 99) {
                    stateChange = true;
                } else {
                    mColor.setProgress(i + 1);
                    mColor.setSecondaryProgress(i + 1);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops DfuService once an upload completes, aborts or fails.
     */
    private void stopDfu() {
        Intent it = new Intent(MainActivity.this, DfuService.class);
        stopService(it);
    }

    /**
     * Checks what connecting needs, in order: Bluetooth on, fine location permission granted,
     * location services on. Bluetooth off asks the user to enable it with request code 0, and
     * onActivityResult calls back here. Missing permission requests both location permissions with
     * code 200 and stops. Location off shows ll_open, whose tv_open opens settings with request 2.
     */
    private void openBlue() {
        if (!mBtAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 0);
        } else {
            L.d("---Location"+LocationUtil.isLocationEnabled(mContext));
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        200);
                return;
            }
            //获得GPS状态
            if (LocationUtil.isLocationEnabled(mContext)){
                // When the link is flagged ready, the connection is taken as live and only the
                // firmware version is requested, after one second.
                if (!MyApplication.getInstance().isLinkReady()) {
                    showLoadingDialog(true,getResources().getString(R.string.ble_connecting));
                    tvBleState.setText(R.string.tv_state_connecting);
                    tvBleState.setTextColor(getResources().getColor(R.color.text_grey));
                    scanLeDevice(true);
                } else {
                    tvBleState.setText(R.string.tv_state_yes);
                    mMyHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mService!=null) {
                                L.d("----发现设备");
                                mService.readFirmwareVersion();
                            }
                            else
                                L.d("----mservice=null");
                        }
                    }, 1000);
                    tvBleState.setTextColor(getResources().getColor(R.color.toolbar_title));
                }
            }else {
                ll_open.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * The right toolbar icon opens the scan popup, and the back-icon slot opens SettingActivity.
     */
    @Override
    public void setActionBar() {
        setBarTitle(R.string.main_title_name);
        setBarRightImg(R.mipmap.scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
        setmToolbarBackImg(R.mipmap.setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_in);
            }
        });
    }


    /**
     * Progress dialog for the firmware upload, created once and reused; onProgressChanged moves it
     * from 0 to 100. Back can close it but touching outside cannot.
     */
    public void showDialog(Context context) {
        if (dfuDialog == null) {
            dfuDialog = new ProgressDialog(context);
        }
        dfuDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dfuDialog.setCancelable(true);
        dfuDialog.setCanceledOnTouchOutside(false);
        dfuDialog.setIcon(R.mipmap.logo);
        dfuDialog.setTitle(R.string.bracelet_upgrade);
        dfuDialog.setMax(100);
        dfuDialog.setMessage(getResources().getString(R.string.bracelet_upgrade_commind));
        dfuDialog.show();
    }

    /**
     * Upload listener, set in getCallBack and handed to mService just before an upload starts.
     */
    DfuCallback iDfuCall;

    Dialog dialog;
    /**
     * Device last matched by scan or bond lookup; CSKActivity receives it, and it stays null until
     * a match.
     */
    BluetoothDevice mDevice;
    /**
     * Installs the three listeners through which device events reach this screen: apducallback for
     * device replies, callback for connection broadcasts and iDfuCall for upload progress.
     */
    private void getCallBack() {
        apducallback = new APDUCallback() {
            @Override
            public void onResponseApdu(byte[] apdu) {

            }

            @Override
            public void onResponse(byte[] response) {
                L.d("----onResponse:" + HexUtil.toHex(response));
                final byte p1 = response[0];
                MainActivity.this.response.add(response);
                if (MainActivity.this.response.size() == p1) {
                    final byte type = FrameUtil.getFrameType(MainActivity.this.response);
                    final byte[] bytes1 = FrameUtil.assembleFrames(MainActivity.this.response);
                    MainActivity.this.response.clear();
                    L.d("----BACK:" + HexUtil.toHex(bytes1));
                    String ok = HexUtil.hexToAscii(HexUtil.toHex(bytes1));
                    // Replies with an empty payload are dropped here, so no step moves on for
                    // them.
                    if (!TextUtils.isEmpty(ok) && bytes1 != null) {
                        // Each type updates one step and starts the next: 0x53 marks the time
                        // step, 94 the city step and then calls syncAir, 93 the air step and then
                        // syncDevice, and 92 closes the chain.
                        switch (type) {
                            case (byte) 0x53:
                                dismissLoadingDialog();
                                if (ok.equals("OK")) {
                                    isSyncTime = true;
                                    traceList.get(0).setState(3);
                                    traceList.get(1).setState(3);
                                    traceList.get(2).setState(2);
                                    adapter.setTraces(traceList);
                                    L.d("---fwver:" + fwver);
                                    // Firmware with minor 9 and patch above 3, or any major above
                                    // 0, gets a type 71 frame instead of the location step: 1.0.0
                                    // and 0.9.4 send it, 0.9.3 and 0.8.9 go to getLocation. A part
                                    // that is not a number throws NumberFormatException.
                                    String[] datas = fwver.split("\\.");
                                    if (datas.length == 3) {
                                        int fwver1 = Integer.parseInt(datas[1]);
                                        int i = Integer.parseInt(datas[2]);
                                        if ((fwver1 == 9 && i > 3)||Integer.parseInt(datas[0])>0) {
                                            mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 71));
                                        } else {
                                            //天气
                                            getLocation();
                                        }
                                    } else {
                                        //天气
                                        getLocation();
                                    }
                                }
                                else {
                                    // A failed time step follows the same version rule, but when
                                    // fwver is not in a.b.c form nothing further is sent.
                                    String[] datas = fwver.split("\\.");
                                    if (datas.length == 3) {
                                        int fwver1 = Integer.parseInt(datas[1]);
                                        int i = Integer.parseInt(datas[2]);
                                        if ((fwver1 == 9 && i > 3)||Integer.parseInt(datas[0])>0) {
                                            mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null, (byte) 71));
                                        } else {
                                            getLocation();
                                        }
                                    }
                                    traceList.get(0).setState(3);
                                    traceList.get(1).setState(4);
                                    traceList.get(2).setState(2);
                                    adapter.setTraces(traceList);
                                }
                                break;
                            case 92://0x5c
                                dismissSyncDialog();
                                refresh_view.finishRefresh(0);
                                if (bytes1.length >= 1) {
                                    if (bytes1.length>=17) {
                                        // With at least 17 bytes, a second-to-last byte of 1
                                        // clears the stored address, phone and email, marks first
                                        // run, opens RegisterActivity and finishes this screen.
                                        if (bytes1[bytes1.length-2]==1) {
                                            MyApplication.getInstance().setConnected(true);
                                            Intent intent=new Intent(mContext,RegisterActivity.class);
                                            intent.putExtra("mac",PrefsUtil.getString2(mContext,"LAST_ADDRESS",""));
                                            PrefsUtil.putDefaultBoolean(mContext,"isfrist",true);
                                            PrefsUtil.putString(mContext,"LAST_ADDRESS","");
                                            PrefsUtil.putString(mContext,"USER_PHONE","");
                                            PrefsUtil.putString(mContext,"USER_EMAIL","");
                                            startActivity(intent);
                                            finish();
                                        }
                                        // A last byte of 15 hides llCsk and shows ll_tag; any
                                        // other value shows llCsk and removes ll_tag.
                                        if (bytes1[bytes1.length-1]==15){
                                            llCsk.setVisibility(View.GONE);
                                            ll_tag.setVisibility(View.VISIBLE);
                                        }else {
                                            llCsk.setVisibility(View.VISIBLE);
                                            ll_tag.setVisibility(View.GONE);
                                        }

                                    }
                                    // APDU notification is switched back on for any non-empty
                                    // payload, whatever its length.
                                    mService.setAPDUNotificationForCharacteristic(true);

                                }
                                break;
                            case 93:// 空气
                                if (ok.equals("OK")) {
                                    traceList.get(3).setState(3);
                                }
                                else traceList.get(3).setState(4);
                                traceList.get(1).setState(3);
                                traceList.get(2).setState(3);
                                adapter.setTraces(traceList);
                                syncDevice();
                                break;
                            case 94:
                                if (ok.equals("OK")) {
                                    traceList.get(2).setState(3);
                                }
                                else traceList.get(2).setState(4);
                                traceList.get(1).setState(3);
                                traceList.get(3).setState(2);
                                adapter.setTraces(traceList);
                                // syncAir gets results as left by the weather request; null takes
                                // its fallback path.
                                syncAir(results);
                                break;
                            case 103://获取电池电量
                                if (bytes1.length >= 1) {
                                    // The first byte is the battery percentage, read as signed: 0
                                    // to 30 shows icon 1, 31 to 66 icon 2, and anything else, 67
                                    // and up or negative, icon 3; 50 shows icon 2. The second byte
                                    // is shown as days and posted by setDay, whose callbacks start
                                    // the location step.
                                    final int b = bytes1[0];
                                    iv_power.setVisibility(View.VISIBLE);
                                    if (b >= 0 && b <= 30) {
                                        iv_power.setBackground(getResources().getDrawable(R.mipmap.battery_ico1));
                                    } else if (b > 30 && b <= 66) {
                                        iv_power.setBackground(getResources().getDrawable(R.mipmap.battery_ico2));
                                    } else {
                                        iv_power.setBackground(getResources().getDrawable(R.mipmap.battery_ico3));
                                    }
                                    tv_power1.setText(b + "%");
                                    if (LanguageUtils.isChinese(MainActivity.this)){
                                        tv_power2.setText(bytes1[1] + "天");
                                    }else {
                                        tv_power2.setText(bytes1[1] + "Day");
                                    }
                                    setDay(""+bytes1[1]);
                                }
                                break;
                        }
                    }
                }

            }
        };
        callback = new Callback() {
            @Override
            public void onAction(Intent intent) {
                // Handles connection broadcasts from the BLE service, chosen by action name.
                switch (intent.getAction()) {
                    case "com.cityband.c6.ACTION_GATT_CONNECTED":
                        L.d("--ACTION_GATT_CONNECTED");
                        // A connection stops any running scan so no second connect starts.
                        scanLeDevice(false);
                        mhandler.sendEmptyMessage(1);
                        break;
                    case "com.cityband.c6.ACTION_GATT_DISCONNECTED":
                        L.d("--ACTION_GATT_DISCONNECTED");
                        // After a drop only update mode scans again, for the device under the name
                        // addDevice matches in mode 1; normal mode shows not connected and does
                        // not rescan here.
                        isConnecting = true;
                        if(STATE == 1)
                            scanLeDevice(true);
                        mhandler.sendEmptyMessage(2);
                        break;
                    case "com.cityband.c6.ACTION_GATT_SERVICES_DISCOVERED":
                        L.d("--ACTION_GATT_SERVICES_DISCOVERED");
                        dismissLoadingDialog();
                        // Normal mode asks for the firmware version one second after discovery, and
                        // its reply (case 103) leads on to setDay and the location. OTA mode
                        // starts the firmware transfer instead.
                        if (STATE == 2) {
                            mhandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mService != null) {
                                        mService.readFirmwareVersion();
                                    }
                                }
                            }, 1000);
                        }
                        if (STATE == 1) {
                            setOTA();
                        }
                        mhandler.sendEmptyMessage(3);
                        break;
                    case "com.cityband.c6.ACTION_GATT_SERVICES_FIRWARE":
                        byte[] data = intent.getByteArrayExtra("com.cityband.c6.EXTRA_DATA");
                        // The firmware bytes go to hex and back to ASCII, giving a version text
                        // such as 0.9.4, which is also stored in MyApplication.
                        fwver = HexUtil.hexToAscii(HexUtil.toHex(data));
                        MyApplication.getInstance().setFirmwareVersion(fwver);
                        L.d("--ASCII : " + fwver);
                            //检查更新
                        if (ISFRIST_INTO){
                            showLoadingDialog(true,getResources().getString(R.string.check_version));
                            CheckUrl();
                        }
                        else if (!isSyncTime) {
                            isSyncTime = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(mService.synTime(), (byte) 51));
                            if (isSyncTime) {
                                showTimedialog();
                            } else {
                                TipUtil.showTip(mContext, R.string.main_commind, R.string.check_ble_isconnect);
                            }
                        }
                        break;
                    case "com.cityband.c6.ACTION_DATA_AVAILABLE":
                        L.d("---ACTION_DATA_AVAILABLE---");
                        break;
                    case "com.cityband.c6.ACTION_BOND_NONE":
                        L.d("---ACTION_BOND_NONE---");
                        break;
                    case "com.cityband.c6.ACTION_BOND_BONDING":
                        L.d("---ACTION_BOND_BONDING---");
                        break;
                    case "com.cityband.c6.ACTION_BOND_BONDED":
                        L.d("---ACTION_BOND_BONDED---");
                        break;
                    case "com.cityband.c6.ACTION_CONTACT_CHANGED":
                    case "com.cityband.c6.DEVICE_DOES_NOT_SUPPORT_UART":
                        break;
                }
            }
        };
        iDfuCall = new DfuCallback() {
            @Override
            public void onDeviceConnecting(String deviceAddress) {
            }

            @Override
            public void onDeviceConnected(String deviceAddress) {
            }

            @Override
            public void onDfuProcessStarting(String deviceAddress) {

                L.d("---dfuonDfuProcessStarting--" + deviceAddress);

            }

            @Override
            public void onDfuProcessStarted(String deviceAddress) {
                L.d("---dfuonDfuProcessStarted--" + deviceAddress);
            }

            @Override
            public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {

                L.d("---dfuonProgressChanged--" + percent + "%");
                ProgressDialog dialog = dfuDialog;
                if (dialog != null) {
                    dialog.setProgress(percent);
                    if (percent == 100) {
                        addOTA = "";
                        ISFRIST_INTO = false;
                        dialog.dismiss();
                        STATE = 2;
                        isSyncTime = false;
                    }
                    if (percent < 2)
                        PrefsUtil.putDefaultBoolean(MainActivity.this, SharedPreferenceUtils.UPDATE_STATE, false);
                }
            }

            @Override
            public void onDfuCompleted(String deviceAddress) {
                L.d("---dfuonDfuCompleted");
                stopDfu();
                PrefsUtil.putDefaultBoolean(MainActivity.this, SharedPreferenceUtils.UPDATE_STATE, true);
                STATE = 2;
                isSyncTime = false;
            }

            @Override
            public void onDfuAborted(String deviceAddress) {
                L.d("---dfuoonDfuAborted" + deviceAddress);
                dismissLoadingDialog();
                stopDfu();
                dissDfuDialog();
                PrefsUtil.putDefaultBoolean(MainActivity.this, SharedPreferenceUtils.UPDATE_STATE, false);
                STATE = 1;
                ISFRIST_INTO = true;
                TipUtil.showTip(mContext, R.string.up_fail, R.string.again_open_app);
            }

            @Override
            public void onError(String deviceAddress, int error, int errorType, String message) {
                L.d("---dfuonError" + error + "--" + errorType + "--" + message + "--" + deviceAddress);
                stopDfu();
                dismissLoadingDialog();
                dissDfuDialog();
                ISFRIST_INTO = true;
                PrefsUtil.putDefaultBoolean(MainActivity.this, SharedPreferenceUtils.UPDATE_STATE, false);
                STATE = 1;

                TipUtil.showTip(mContext, R.string.up_fail, R.string.again_open_app);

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

            @Override
            public void onEnablingDfuMode(String deviceAddress) {

            }
        };
    }

    /**
     * Shows a BleDisconnectDialog whose single button only closes it.
     */
    public void showEnterQrcodeDialog(final Activity activity, final boolean flag) {

        final BleDisconnectDialog discdialog = new BleDisconnectDialog(activity);
        discdialog.setYesAction("知道了", new BleDisconnectDialog.YesClickListener() {
            @Override
            public void onYesClick() {
                discdialog.dismiss();
            }
        });
        discdialog.show();
    }

    /**
     * Standalone check of the hex helpers, run outside Android: it parses "5.10" as a float,
     * scales it by 100, truncates to int, and prints that value and HexUtil's hex of its bytes.
     */
    public static void main(String[] args) {
        int p1=(int)(Float.parseFloat("5.10")*100);
        System.out.print(p1+"\n");
        String hex=toHex(p1);
        while (hex.length()<8){
            hex="0"+hex;
        }
        System.out.print(HexUtil.toHex(HexUtil.intToBytes(p1)));
    }

    /**
     * Builds upper-case hex digits recursively, higher digits first: 510 becomes toHex(31) + "E",
     * then toHex(1) + "F" + "E", giving 1FE. There is no padding, so 0 gives "0" and 15 gives "F".
     */
    public static String toHex(int num) {
        StringBuilder sb = new StringBuilder();
        if((num/16)==0) {
            return toHexUtil(num);
        }else {
            String baseHex = toHex(num/16);
            int i1 = num%16;
            sb.append(baseHex).append(toHexUtil(i1));
            return sb.toString();
        }
    }

    /**
     * One digit: 10 to 15 become A to F and any other value is written in decimal, so only 0 to 15
     * give a single hex digit.
     */
    private static String toHexUtil(int num) {
        String str="";
        switch (num)   {
            case 10:str=str+"A";break;
            case 11:str=str+"B";break;
            case 12:str=str+"C";break;
            case 13:str=str+"D";break;
            case 14:str=str+"E";break;
            case 15:str=str+"F";break;
            default:str = str + num;
        }
        return str;
    }

    /**
     * Opens a drop-down under the toolbar icon with two rows that both open SurfActivity, mainto
     * false for the Bluetooth row and true for the QR row, each turning off auto-reconnect first.
     * It is 110 dp wide, 95 dp high for Chinese and 123 dp otherwise, placed 80 dp left of and 2
     * dp below the icon.
     */
    private void showPopup(final View v) {
        View conentView = getLayoutInflater().inflate(
                R.layout.popupwindow, null);
        RelativeLayout ble=(RelativeLayout)conentView.findViewById(R.id.rl_ble);
        RelativeLayout qr=(RelativeLayout)conentView.findViewById(R.id.rl_qr);

        final PopupWindow window;
        if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("zh")){
            window = new PopupWindow(conentView, DensityUtil.dp2px(this,110), DensityUtil.dp2px(this,95));
        }else {
            window = new PopupWindow(conentView, DensityUtil.dp2px(this,110), DensityUtil.dp2px(this,123));
        }
        // A background drawable is set so a touch outside can dismiss the window, and focusable
        // lets back close it.
        window.setBackgroundDrawable(getDrawable());
        ble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MainActivity.this,SurfActivity.class);
                intent.putExtra("mainto",false);
                MyApplication.getInstance().setAutoReconnect(false);
                startActivity(intent);
                window.dismiss();
            }
        });
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MainActivity.this,SurfActivity.class);
                intent.putExtra("mainto",true);
                MyApplication.getInstance().setAutoReconnect(false);
                startActivity(intent);
                window.dismiss();
            }
        });
        window.setAnimationStyle(R.style.popup_window_anim);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.showAsDropDown(v, DensityUtil.dp2px(this,-80), DensityUtil.dp2px(this,2));
}

    /**
     * Transparent oval used only as the popup background.
     */
    private Drawable getDrawable() {
        ShapeDrawable roundBg = new ShapeDrawable(new OvalShape());
        roundBg.getPaint().setColor(getResources().getColor(android.R.color.transparent));
        return roundBg;
    }

    /**
     * Posts the device's day count with address, guid, current time and language to the SDA route,
     * and moves on to getLocation however the request ends.
     */
    private void setDay(String s) {
        HashMap<String, String> param = new HashMap<>();
        param.put("bt",address.replace(":", ""));
        param.put("guid",MyApplication.getInstance().getGuid());
        param.put("days",s);
        param.put("time", TimeUtil.getNowTime());
        param.put("lang", LanguageUtils.getLanguage(mContext));
        presenter.post(ApiRoute.SDA, param, PostDayBean.class, new IView<PostDayBean>() {
            @Override
            public void onSuccess(PostDayBean postDayBean) {
                getLocation();
            }

            @Override
            public void onFail(String s) {
                getLocation();
            }

            @Override
            public void onError(String s) {
                getLocation();
            }
        });
    }

    /**
     * Click target for tv_main_wh; its body is empty, so that text reacts to taps with no effect.
     */
    @OnClick(R.id.tv_main_wh)
    public void onViewClicked() {

    }


    /**
     * Countdown shown in the notify dialog's tv_time as (n) seconds; showNotifyDialog sets tv_time
     * and dialog before starting it.
     */
    public class TimeCount extends CountdownHelper {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish(Boolean byUser) {
            // Only a countdown that ran out on its own writes 0; either way the text becomes
            // clickable and the dialog closes.
            if (!byUser)
            tv_time.setText("0");
            tv_time.setClickable(true);
            dialog.dismiss();
        }

        public void onOtherFinish() {
            tv_time.setClickable(true);
            tv_time.setText("0");
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Once tv_time shows the hasbeensend text, ticks leave it unchanged.
            if (!tv_time.getText().toString().equals(getString(R.string.hasbeensend))){
                tv_time.setClickable(false);
                // Integer division truncates, so 14999 ms left shows (14).
                tv_time.setText("(" + millisUntilFinished / 1000 + ")");
            }


        }
    }

    /**
     * Shows the pairing notice with a 15 s countdown ticking each second. The Dialog is created
     * once, but its content and a new TimeCount are made on every call, and closing the dialog in
     * any way cancels the countdown.
     */
    protected void showNotifyDialog() {
        if (dialog == null)
            dialog = new Dialog(this, R.style.style_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        View logOffView = inflater.inflate(R.layout.diglog_pair_commind, null);
        dialog.setContentView(logOffView);
        DialogUtil.adjustDialog(dialog);
        ll_sure = (LinearLayout) logOffView.findViewById(R.id.ll_sure);
        tv_time = (TextView) logOffView.findViewById(R.id.tv_time);


        timeCount = new TimeCount(15000, 1000);
        timeCount.start();

        ll_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                timeCount.cancel();
            }
        });
        dialog.show();
    }




    @OnClick({R.id.ll_bpsj, R.id.ll_tx, R.id.ll_bwl, R.id.ll_main_ts, R.id.ll_file, R.id.ll_qrcode, R.id.ll_tag,
            R.id.ll_csk, R.id.tv_open})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_bpsj:
                Intent intent = new Intent(this, DialDesignActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_tx:
                Intent intent1 = new Intent(this, RemindActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_bwl:
                Intent intent2 = new Intent(this, BwlActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_main_ts:

                Intent intent3 = new Intent(this, PictureTransActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_file:
                Intent intent5 = new Intent(this, FileActivity.class);
                startActivity(intent5);
                break;
            case R.id.ll_qrcode:
                Intent intent7 = new Intent(this, SurfActivity.class);
                intent7.putExtra("mainto",true);
                MyApplication.getInstance().setAutoReconnect(false);
                startActivity(intent7);
                break;
            case R.id.ll_tag:
                Intent intent4 = new Intent(this, NDEFTagActivity.class);
                startActivity(intent4);
                break;
            case R.id.ll_csk:
                Intent intent6 = new Intent(this, CSKActivity.class);
                intent6.putExtra("device",mDevice);
                startActivity(intent6);
                break;
            case R.id.tv_open:
                Intent iLocation = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(iLocation, 2);

                break;
        }
    }
}
