/*
 * When the device has a Bluetooth adapter, this base activity binds UartService and registers a
 * local broadcast receiver in onCreate. The receiver passes UART and APDU broadcasts to the
 * subclass through apducallback and callback. Subclasses supply setActionBar, findView and
 * initView. setContentView wraps their layout in activity_base with a shared toolbar and then runs
 * those hooks in order. NFC foreground dispatch is prepared in onStart, enabled in onResume and
 * disabled in onPause. One shared loading dialog is closed on pause or by a delayed handler
 * message, and onDestroy unbinds, stops the service and unregisters the receiver.
 */
package com.aldaria.c6.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldaria.c6.service.UartService;
import com.aldaria.app.util.ActivityStack;
import com.aldaria.app.util.StatusBarUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.MessageDialog;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

public abstract class BaseActivity extends AppCompatActivity {


    public static final String TAG = "--Service";
    /**
     * Sentinel for mMenuRes meaning no menu resource; onCreateOptionsMenu then inflates nothing
     * but still returns true.
     */
    private static final int INVALID_MENU = -1;
    /**
     * Only a Handler message id, used to post and cancel the loading-dialog timeout; it is not a
     * duration.
     */
    private static final int DIALOG_TIME_OUT = 10;
    //当前Activity是否处于活动状态
    private boolean mIsResumed = false;
    //内容父布局
    private LinearLayout mContentView = null;
    private LinearLayout ll_back = null;
    //主页面右上角、左上角
    private ImageView mToolbarRightIv;
    private TextView mToolbarRightTv;
    private Toolbar mToolbar;
    private TextView mToolbarTitleTv;
    private ImageView mToolbarBackIv;
    //主页面右上角POP点击菜单
    private int mMenuRes = INVALID_MENU;
    private Toolbar.OnMenuItemClickListener onMenuItemClickListener;
    //主页面是否使用默认配置
    private boolean useDefaultToolbar = true;
    private boolean myToolbar = true;
    private boolean isChange = false;
    /**
     * Set to this in onCreate and used as the context for tips, dialogs and the timeout tip.
     */
    public Context mContext;
    /**
     * Null until onServiceConnected runs, which happens asynchronously after binding, and null
     * again after disconnect or onDestroy; callers such as SendAPDU must check it.
     */
    public UartService mService = null;
    protected BluetoothAdapter mBtAdapter = null;
    private MessageDialog logDialog;
    /**
     * Receives the data broadcasts; each SendAPDU call replaces it, so responses go to the most
     * recent caller.
     */
    protected APDUCallback apducallback;
    /**
     * Given every intent the receiver gets, after any built-in handling.
     */
    protected Callback callback;
    protected android.content.ServiceConnection mServiceConnection = new android.content.ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The binder is cast to UartService.LocalBinder, so this connection only works with
            // that in-process service; if initialize fails the activity closes itself.
            mService = ((UartService.LocalBinder) rawBinder).getService();
            if (!mService.initialize()) {
                finish();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };
    /**
     * Handles only DIALOG_TIME_OUT: if the loading dialog is still showing when the message
     * arrives, it is closed and a timeout tip is shown; otherwise the message does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DIALOG_TIME_OUT:
                    if (null != logDialog && logDialog.isShowing()) {
                        try {
                            logDialog.dismiss();
                        } catch (Exception e) {
                            logDialog = null;
                        }
                        TipUtil.showTip(mContext, R.string.main_commind, R.string.wait_out_time);
                    }
                    break;
            }
        }
    };

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        //初始化Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setTitle(getString(R.string.app_name));
        mToolbar.setEnabled(true);
        // setActionBar runs before the listener is attached below, so a subclass can call
        // setBarMenuClickListener there; a listener set after setContentView does not reach the
        // toolbar.
        setActionBar();
        setSupportActionBar(mToolbar);
        if (null != getSupportActionBar())
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    /**
     * 子类如果需要使用Toolbar,请通过此方法进行设置
     */
    public abstract void setActionBar();

    /**
     * 查找控件
     */
    public abstract void findView();

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 是否显示toolbar
     */
    public void isToolbar(boolean flag) {
        if (!flag) {
            mToolbar.setVisibility(View.GONE);
        } else {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // getDefaultAdapter returns null on hardware without Bluetooth; the activity then finishes
        // without binding or registering, and onDestroy checks the same field before unbinding.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        } else {
            service_init();
            StatusBarUtil.setStatusBar(this, true, false);
            StatusBarUtil.setLightStatusBar(true, (Activity) mContext);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
            // Keyed by the concrete class name, so each subclass has its own entry.
            ActivityStack.addActivity(getClass().getName(), this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // mMenuRes is read when the options menu is created, so setBarMenu or setBarMenuId must
        // run before then.
        if (mMenuRes != INVALID_MENU) {
            getMenuInflater().inflate(mMenuRes, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.d("--Base--onDestroy");
        // 没有蓝牙时服务未绑定
        if (mBtAdapter != null) {
            unbindService(mServiceConnection);
        }
        if (mService != null) {
            mService.stopSelf();
            mService = null;
        }
        // Any exception from unregistering is only logged.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception ignore) {
            L.d("--Service" + ignore.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //界面退出时，视为不可见
        mIsResumed = false;
        // Closing the dialog here leaves its pending timeout message with no showing dialog, so it
        // does nothing.
        dismissLoadingDialog();
        // mNfcAdapter is null on devices without NFC.
        if(mNfcAdapter != null){
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //界面恢复时，视为可见
        mIsResumed = true;
        if(mNfcAdapter != null){
            // With null filters and tech lists, every NFC tag is sent to this activity through
            // mPendingIntent while it is in the foreground.
            mNfcAdapter.enableForegroundDispatch(this,mPendingIntent,null,null);
        }
    }

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;

    @Override
    protected void onStart() {
        super.onStart();
        //初始化NFC设置
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The intent targets this activity's own class, so tag intents come back to it; onStart
        // runs before onResume, so this is set before dispatch is enabled.
        mPendingIntent = PendingIntent.getActivity(this,0,new Intent(this,getClass()),0);
    }

    /**
     * 是否停留在活动界面
     */
    public boolean isResumePerformed() {
        return mIsResumed;
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * 使用默认toolbar时，把布局加入基础布局的内容区域
     */
    @Override
    public void setContentView(int layoutResID) {
        if (useDefaultToolbar) {
            if (mContentView == null) {
                super.setContentView(R.layout.activity_base);
                mContentView = (LinearLayout) findViewById(R.id.ll_layout);
                ll_back = (LinearLayout) findViewById(R.id.ll_back);
                mToolbarTitleTv = (TextView) findViewById(R.id.toolbar_title);
                mToolbarRightTv = (TextView) findViewById(R.id.tv_toolbar_right);
                mToolbarRightIv = (ImageView) findViewById(R.id.iv_toolbar_right);
                mToolbarBackIv = (ImageView) findViewById(R.id.iv_toolbar_back);
            }
            mContentView.removeAllViews();
            // Inflated without a parent, so the layout root's own parameters are dropped;
            // MATCH_PARENT is applied when adding it.
            View view = LayoutInflater.from(this).inflate(layoutResID, null);
            mContentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            findView();
            initView();
            initActionBar();
        } else {
            super.setContentView(layoutResID);
            findView();
            initView();
        }
    }

    /**
     * Must be called before setContentView, which decides on the wrapper layout.
     */
    public void disUseDafaultToolbar() {
        useDefaultToolbar = false;
    }

    /**
     * 更改Toolbar颜色
     */
    public void setToolbarColor(int cl) {
        mToolbar.setBackgroundColor(cl);
    }

    /**
     * 设置主页面左上角显示箭头
     */
    public void setmToolbarBackImg(int resId, OnClickListener listener) {
        // These guarded setters do nothing without the default toolbar, because their views exist
        // only in activity_base.
        if (useDefaultToolbar) {
            mToolbarBackIv.setVisibility(View.VISIBLE);
            mToolbarBackIv.setImageResource(resId);
            mToolbarBackIv.setOnClickListener(listener);
        }
    }

    /**
     * 设置主页面左上角显示图片
     */
    public void setBarLeftText(OnClickListener listener) {
        if (useDefaultToolbar) {
            ll_back.setVisibility(View.VISIBLE);
            ll_back.setOnClickListener(listener);
        }
    }

    /**
     * 设置toolbar是否显示
     */
    public void setBarShow(boolean flag) {
        if (flag) {
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 设置主页面右上角Menu菜单,必须先调用
     */
    public void setBarMenu(int resId, Toolbar.OnMenuItemClickListener listener) {
        this.mMenuRes = resId;
        setBarMenuClickListener(listener);
    }

    /**
     * 设置主页面Menu菜单Id
     */
    public void setBarMenuId(int resId) {
        this.mMenuRes = resId;
    }

    /**
     * 设置主页面Menu点击事件
     */
    public void setBarMenuClickListener(Toolbar.OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * 设置主页面标题
     */
    public void setBarTitle(String text) {
        if (useDefaultToolbar)
            mToolbarTitleTv.setText(text);
    }

    public void setBarTitle(int resId) {
        if (useDefaultToolbar)
            mToolbarTitleTv.setText(resId);
    }

    /**
     * 设置主页面NavigationOnClickListener
     */
    public void setBarOnNavigationClickListener(OnClickListener listener) {
        mToolbar.setNavigationOnClickListener(listener);
    }

    /**
     * 设置导航栏样式 - 右边
     *
     * @param listener 回调函数
     */
    public void setBarRightImg(int imgId, OnClickListener listener) {
        mToolbarRightIv.setVisibility(View.VISIBLE);
        mToolbarRightIv.setImageResource(imgId);
        mToolbarRightIv.setOnClickListener(listener);
    }

    public void setBarRightImgNull() {
        mToolbarRightIv.setVisibility(View.GONE);
    }

    /**
     * 设置主页面右上角Text菜单
     *
     * @param text 显示的文字
     */
    public void setBarRightText(String text, OnClickListener listener) {
        if (useDefaultToolbar) {
            mToolbarRightTv.setVisibility(View.VISIBLE);
            mToolbarRightTv.setText(text);
            mToolbarRightTv.setOnClickListener(listener);
        }
    }

    public interface Callback {
        void onAction(Intent intent);
    }

    /**
     * onResponse gets ACTION_DATA_AVAILABLE payloads and onResponseApdu gets ACTION_APDU_DATA
     * payloads; both read the same extra key and get null if it is absent.
     */
    public interface APDUCallback {
        void onResponse(byte[] response);

        void onResponseApdu(byte[] response);
    }

    /**
     * Leaves the pending timeout message queued; the handler's isShowing check makes a late
     * timeout do nothing.
     */
    public void dismissLoadingDialog() {
        if ((logDialog != null) && (logDialog.isShowing())) {
            logDialog.dismiss();
            logDialog = null;
        }
    }

    /**
     * Only one loading dialog is shown at a time. After 30000 ms (30 s) the handler closes it if
     * it is still showing and shows a timeout tip; a new dialog drops the earlier one's timeout.
     */
    public void showLoadingDialog(boolean isCancel, String msg) {
        if (logDialog != null) {
            dismissLoadingDialog();
            logDialog = null;
        }
        logDialog = new MessageDialog(this, isCancel, msg);
        logDialog.show();
        mHandler.removeMessages(DIALOG_TIME_OUT);
        mHandler.sendEmptyMessageDelayed(DIALOG_TIME_OUT, 30000);
    }

    /**
     * Registered through LocalBroadcastManager in service_init, so it only sees broadcasts sent
     * locally in this process, the Bluetooth bond-state action included.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            L.d(TAG + "--" + intent.getAction());
            String action = intent.getAction();
            // Only four actions are handled here; the other actions in the filter reach the
            // subclass only through callback.
            switch (action) {
                case "com.cityband.c6.ACTION_DATA_AVAILABLE":  //收到蓝牙设备返回过来的数据
                    byte[] txValue = intent.getByteArrayExtra("com.cityband.c6.EXTRA_DATA");
                    if (apducallback != null) {
                        apducallback.onResponse(txValue);
                    }
                    break;
                case "com.cityband.c6.ACTION_APDU_DATA":
                    byte[] apduValue = intent.getByteArrayExtra("com.cityband.c6.EXTRA_DATA");
                    if (apducallback != null) {
                        apducallback.onResponseApdu(apduValue);
                    }
                    break;
                case "com.cityband.c6.ACTION_GATT_SERVICES_DISCOVERED":
                    TipUtil.showTip(mContext,0,R.string.tv_state_yes);
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Bond state changes are only logged.
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            L.d(TAG + "正在配对......");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            L.d(TAG + "完成配对");
                            break;
                        case BluetoothDevice.BOND_NONE:
                            L.d(TAG + "取消配对");
                            break;
                        default:
                            break;
                    }
                    break;
            }

            // Runs for every received intent, including those handled above.
            if (callback != null) {
                callback.onAction(intent);
            }
        }
    };

    /**
     * The callback is stored even when the service is not connected; nothing is sent then, so no
     * response arrives.
     */
    protected void SendAPDU(byte[] command, boolean resp, byte[] key, byte[] sub_rand, APDUCallback call) {
        apducallback = call;

        if (mService != null) {
            mService.SendAPDU(command, resp, key, sub_rand);
        }
    }

    /**
     * Every action the receiver accepts must be listed here, or the broadcast is not delivered.
     */
    protected static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cityband.c6.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.cityband.c6.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.cityband.c6.ACTION_GATT_SERVICES_FIRWARE");
        intentFilter.addAction("com.cityband.c6.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.cityband.c6.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.cityband.c6.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.cityband.c6.ACTION_CONTACT_CHANGED");
        intentFilter.addAction("com.cityband.c6.ACTION_APDU_DATA");
        intentFilter.addAction("com.cityband.c6.ACTION_APDU_POWER_ON");
        intentFilter.addAction("com.cityband.c6.ACTION_APDU_POWER_OFF");
        intentFilter.addAction("com.cityband.c6.ACTION_APDU_POWER_ON_FILE");
        intentFilter.addAction("com.cityband.c6.ACTION_APDU_POWER_OFF_FILE");
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * 重建Activity
     */
    public void doRecreate() {
        recreate();
    }

    /**
     * BIND_AUTO_CREATE creates UartService if needed; onCreate calls this only when a Bluetooth
     * adapter exists.
     */
    public void service_init() {
        Intent bindIntent = new Intent(this, UartService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }
}
