/*
 * Runs a pairing screen that finds a Bluetooth LE device from a camera QR scan, a picked image, a
 * typed pairing code or an NFC tag; in its other mode it sends a scanned QR text to the device
 * instead. The camera path starts at surface creation and goes to initCamera, which opens the
 * driver, creates the decode handler and maps the on-screen crop box into camera coordinates.
 * Decoded text reaches handleDecode, and the preview resumes three seconds later. In pairing mode
 * each input sets macSuffix and then either closes the screen at once or searches bonded devices
 * and LE advertisements for an address ending in that suffix; the state field lets only the first
 * match open registration. In collection mode the text is framed and queued to the service, and
 * the frame-counting reply callback closes the screen when the device answers "OK".
 */
package com.aldaria.c6.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.app.util.BitmapUtil;
import com.aldaria.app.util.EditTextHelper;
import com.aldaria.app.util.FilePathUtil;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.LocationUtil;
import com.aldaria.app.util.PrefsUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.util.UriPrefixes;
import com.aldaria.app.view.ScanCodeDialog;
import com.aldaria.c6.zxing.camera.CameraManager;
import com.aldaria.c6.zxing.utils.BeepManager;
import com.aldaria.c6.zxing.utils.CaptureActivityHandler;
import com.aldaria.c6.zxing.utils.InactivityTimer;
import com.aldaria.library.base.log.L;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vlawatch.citya.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class SurfActivity extends BaseActivity implements SurfaceHolder.Callback {
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 2;
    private static final int REQUECT_CODE_SDCARD = 2;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Copied from the application's auto-reconnect flag in onCreate. When true, a found device
     * always opens registration, and a stored address with the same suffix is not treated as a
     * reason to close without searching.
     */
    private boolean isFirstScan;
    @Bind(R.id.capture_mask_top)
    ImageView captureMaskTop;
    @Bind(R.id.capture_preview)
    SurfaceView scanPreview;
    @Bind(R.id.capture_scan_line)
    ImageView scanLine;
    @Bind(R.id.capture_crop_view)
    RelativeLayout scanCropView;
    @Bind(R.id.capture_mask_left)
    ImageView captureMaskLeft;
    @Bind(R.id.capture_mask_right)
    ImageView captureMaskRight;
    @Bind(R.id.capture_mask_bottom)
    ImageView captureMaskBottom;
    @Bind(R.id.capture_container)
    RelativeLayout scanContainer;
    @Bind(R.id.status_bar)
    View statusBar;
    @Bind(R.id.ll_scan_back)
    LinearLayout llBack;
    @Bind(R.id.ll_scan_button)
    LinearLayout llScanButton;
    @Bind(R.id.tv_scan_title)
    TextView tvScanTitle;
    @Bind(R.id.tv_scan_remind)
    TextView tvScanRemind;
    @Bind(R.id.ll_scan_qrcode)
    LinearLayout llScanQrcode;
    @Bind(R.id.iv_nfc)
    ImageView ivNfc;
    @Bind(R.id.tv_open)
    TextView tvOpen;
    @Bind(R.id.ll_open)
    LinearLayout llOpen;
    @Bind(R.id.rl_scan_button)
    RelativeLayout rlScanButton;
    @Bind(R.id.tv_xc)
    TextView tvXc;
    /**
     * Stays null until initCrop runs after the camera opens; other code reads it through
     * getCropRect.
     */
    private Rect mCropRect = null;
    private BeepManager beepManager;
    private CaptureActivityHandler handler;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. It decides whether restartCamera
     * opens the camera itself or waits for surfaceCreated to do it.
     */
    private boolean isHasSurface = false;
    private InactivityTimer inactivityTimer;
    private String address = "";
    /**
     * Read from the "mainto" extra. True means collection mode, where decoded text is offered for
     * saving to the device. False means pairing mode, where decoded text is parsed for a MAC
     * address.
     */
    private boolean mainTo;
    private CameraManager cameraManager;
    private String photo_path = "";
    /**
     * Each scan result is posted to the UI thread before it reaches addDevice, which touches
     * macSuffix, preferences and dialogs. Devices without a name or an address are skipped.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    L.d("--add--wojinlaimei");
                    if (device != null && device.getName() != null && device.getAddress() != null) {
                        addDevice(device, rssi);
                    }
                }
            });
        }
    };
    /**
     * Holds the last four hex characters of the target MAC address. It is set from a QR code, an
     * NFC text or the pairing code, and compared case-insensitively with device addresses after
     * their colons are removed.
     */
    private String macSuffix = "";
    private Bitmap scanBitmap;
    private NfcAdapter nfcAdapter = null;
    private PendingIntent pi = null;
    private IntentFilter tagDetected = null;
    private TextView promt = null;
    private Set<BluetoothDevice> remoteBlueToothes;
    Tag detectedTag;
    byte[] myNFCID;
    NfcA nfcaTag;

    private boolean isNFC_support = false;
    /**
     * Request code for the image picker; onActivityResult uses it to tell that result apart from
     * the others.
     */
    private static int RESULT_LOAD_IMAGE = 100;
    @Override
    public void findView() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void setActionBar() {
        setBarShow(false);
    }

    /**
     * The address is compared without colons, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF",
     * which matches macSuffix "eeff"; the scan is stopped before handing over.
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        L.d("--add" + device.getAddress());
        String add = device.getAddress().replace(":", "");
        String add1 = add.substring(add.length() - 4, add.length());
        if (add.toLowerCase().endsWith(macSuffix.toLowerCase())) {
            // Stopping the LE scan first prevents more callbacks from arriving during the
            // hand-over. isToFinishOrResgiter also stops the scan and ignores repeated matches
            // through state.
            scanLeDevice(false);
            PrefsUtil.putString(this, PrefsUtil.KEY_DEVICE_NAME, device.getName());
            isToFinishOrResgiter(device.getAddress(),device.getName());
        }
    }

    /**
     * Resumes decoding three seconds after a result. If the handler was cleared in the meantime,
     * it is recreated with the same arguments that initCamera uses.
     */
    private void again() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handler == null) {
                    handler = new CaptureActivityHandler(SurfActivity.this, cameraManager, 768);
                }
                handler.restartPreview();
            }
        }, 3000);
    }

    /**
     * Shows the row with the open-location button only while location services are off.
     */
    private void checkLocation() {
        if (!LocationUtil.isLocationEnabled(mContext)) {
            llOpen.setVisibility(View.VISIBLE);
        } else {
            llOpen.setVisibility(View.GONE);
        }
    }

    /**
     * Both the OK button and cancelling the dialog call finish, so a camera failure ends the
     * screen either way.
     */
    private void displayFrameworkBugMessageAndExit() {
        // camera error
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Camera error");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    private void getCallBack() {
        /**
         * 接收蓝牙数据回调方法
         */
        apducallback = new APDUCallback() {
            @Override
            public void onResponse(byte[] recevieData) {
                // Each reply frame starts with the total frame count, and frames collect in
                // responses until the list's size equals that count. For example, with a count of
                // 3 the third frame triggers assembly, and the list is then cleared for the next
                // reply.
                byte frameCount = recevieData[0];
                responses.add(recevieData);
                if (responses.size() == frameCount) {
                    byte[] allData = FrameUtil.assembleFrames(responses);
                    responses.clear();
                    // The payload bytes are converted to hex and back into text before the
                    // comparison with "OK". On success the screen closes 1200 ms after the tip
                    // appears; any other reply shows the pairing-code reminder instead.
                    if (HexUtil.hexToString(HexUtil.toHexString(allData)).equals("OK")) {
                        dismissLoadingDialog();
                        TipUtil.showTip(mContext, 0, R.string.bmp_push_success);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },1200);
                    } else {
                        dismissLoadingDialog();
                        TipUtil.showTip(mContext, R.string.main_commind, R.string.surf_code_remind);
                    }
                }
            }

            @Override
            public void onResponseApdu(byte[] recevieData) {

            }
        };
    }

    /**
     * 得到状态栏的高度
     */
    private int getStatusBarHeight() {
        // Reads the platform's internal status_bar_height dimension id by reflection and converts
        // it to pixels. Any failure leaves the result at 0, in which case initCrop uses the raw
        // window position.
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves the picked image's Uri to a file path and decodes it on the UI thread. The text is
     * routed the same way as a camera result: saved in collection mode, parsed for a MAC in
     * pairing mode. A null result shows the scan-fail toast.
     */
    private void handleAlbumPic(Intent data) {
        photo_path = FilePathUtil.getPath(mContext, data.getData());
        showLoadingDialog(false, getResources().getString(R.string.surf_scaning));

        L.d("--Service扫描到的图片路径" + photo_path);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                Result result = scanningImage(photo_path);
                if (result != null) {
                    if (mainTo) {
                        showSaveQrcodeDialog(mContext, result.getText(), true);
                    } else {
                        qrcodeToAddress(result.getText(), false);
                    }
                } else {
                    Toast.makeText(SurfActivity.this, R.string.surf_scan_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A null holder throws IllegalStateException. An already-open camera means the surface
     * callback came again, so the method returns without touching the handler or the crop. After
     * openDriver succeeds, the handler is created only if none exists, and then initCrop runs,
     * because it needs the camera resolution. Both IOException and runtime errors end in the
     * camera error dialog.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            L.d("--ServiceinitCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager, 768);
            }
            initCrop();
        } catch (IOException ioe) {
            L.d("--Service" + ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            L.d("--ServiceUnexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * 初始化截取的矩形区域
     */
    private void initCrop() {
        // Width is taken from the resolution's y and height from its x, so the camera's axes are
        // swapped relative to the layout's before the scaling below.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;

        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // getLocationInWindow counts from the top of the window, so the status bar height is
        // subtracted before the position is scaled against the container size.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        // Worked example: a 720x1280 container with a camera resolution of x=1920, y=1080 gives
        // cameraWidth 1080 and cameraHeight 1920. A 500x500 box at left 110, top 300 then maps to
        // x=110*1080/720=165, y=300*1920/1280=450, and width and height of 750, giving Rect(165,
        // 450, 915, 1200). Integer division truncates each value.
        int containerHeight = scanContainer.getHeight();

        /** 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraHeight / containerHeight;

        /** 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight;

        /** 生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);
    }

    /**
     * NFC counts as usable only when an adapter exists and is enabled; a disabled adapter also
     * shows a tip. When NFC is unusable, the NFC icon is made INVISIBLE, so it keeps its space in
     * the layout.
     */
    private void initNFCData() {
        isNFC_support = true;// 默认有 NFC

        nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        if (nfcAdapter == null) {
            isNFC_support = false;
        }
        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            TipUtil.showTip(mContext, 0, R.string.nfc_not_supported);
            isNFC_support = false;
        }

        if (!isNFC_support) {
            ivNfc.setVisibility(View.INVISIBLE);
        }
        L.d("----onNewIntent:" + isNFC_support);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d("----onActivityResult:" + requestCode + ":" + resultCode);
        // Branches on the result code first and the request code second. An OK from the image
        // picker decodes the image and schedules a preview restart. A cancel from location
        // settings rechecks location. Any other result code closes the screen, while other request
        // codes with OK or CANCELED do nothing here.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == RESULT_LOAD_IMAGE) {
                    // Resetting state to 0 lets a MAC found in the picked image still trigger the
                    // registration hand-over.
                    state = 0;
                    handleAlbumPic(data);
                    again();
                }
                break;
            case RESULT_CANCELED:
                if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
                    if (LocationUtil.isLocationEnabled(this)) {
                        llOpen.setVisibility(View.GONE);
                    } else {
                        llOpen.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surf);

        // On API 23 and above, the status bar gets a black background with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.black));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // 界面设置
        ButterKnife.bind(this);
        // The binding on the previous line must come first, because isQrcodeOrConnect and
        // checkLocation use the bound views.
        mainTo = getIntent().getBooleanExtra("mainto", false);
        isFirstScan = MyApplication.getInstance().isAutoReconnect();
        isQrcodeOrConnect(mainTo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bluetoothAdapter = MyApplication.getInstance().getBluetoothAdapter();

        // Without an adapter the screen closes before the reply callback or the camera is set up,
        // so onDestroy must handle those being null.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // With Bluetooth off, the enable request is shown and the location check is skipped. The
        // request uses code 0, which onActivityResult handles only through its result code.
        if (!mBtAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 0);
        } else {
            checkLocation();
        }
        // getCallBack installs the reply handler, and restartCamera then starts the inactivity
        // timer, the scan-line animation and the camera.
        getCallBack();
        restartCamera();
    }

    @Override
    public void onDestroy() {
        L.d("--ServiceonDestroy");
        // Decoding stops first: the handler is told to quit synchronously and is cleared before
        // the camera driver closes. The surface callback is removed only when a surface was seen.
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
        }
        if (handler != null) {
            handler.quitSynchronously();// 不接收信息
            handler = null;
        }
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        if (beepManager != null) {
            beepManager.close();
        }
        if (cameraManager != null) {
            cameraManager.closeDriver(); // 关闭摄像头
        }
        if (isHasSurface && scanPreview != null) {
            SurfaceHolder surfaceHolder = scanPreview.getHolder();
            if (surfaceHolder != null) {
                surfaceHolder.removeCallback(this);
            }
        }
        // Setting state to -1 makes any late device match a no-op, and stopping the LE scan ends
        // further callbacks.
        state = -1;
        if (bluetoothAdapter != null) {
            scanLeDevice(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        init_NFC(intent);
    }

    @Override
    public void onPause() {
        L.d("--Serviceonpause");
        super.onPause();
    }

    @OnClick({R.id.ll_scan_back, R.id.ll_scan_qrcode,R.id.tv_open,R.id.tv_xc})

    public void onViewClicked(View view) {
        // The photo pick and the location settings each use their own request code, so
        // onActivityResult can decode the image or recheck location when they return.
        switch (view.getId()) {
            case R.id.tv_xc:
                Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
                i.setType("image/*");
                startActivityForResult(i, RESULT_LOAD_IMAGE);
                break;
            case R.id.ll_scan_back:
                finish();
                break;
            case R.id.ll_scan_qrcode:
                showEnterQrcodeDialog(this, true);
                break;
            case R.id.tv_open:
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
                break;
        }
    }

    /**
     * Only well-known and absolute-URI records are handled. Any other TNF throws
     * IllegalArgumentException, which readNfcTag catches. A well-known record that is not a URI
     * yields null.
     */
    public String parse(NdefRecord record, NdefMessage[] messages) {
        short tnfCode;
        String str;
        tnfCode = record.getTnf();
        if (tnfCode == NdefRecord.TNF_WELL_KNOWN) {
            str = parseWellKnown(record);
        } else if (tnfCode == NdefRecord.TNF_ABSOLUTE_URI) {
            str = parseAbsolute(record);
        } else {
            throw new IllegalArgumentException("Unknown TNF " + tnfCode);
        }

        return str;
    }

    void restartCamera() {
        // Creates a fresh inactivity timer, beep manager and camera manager, so a second call does
        // not reuse objects from an earlier camera session.
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);

        // The scan line moves from the top of its parent to 90% of the parent's height over 3.5 s,
        // then jumps back and repeats forever.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.0f,
                Animation.RELATIVE_TO_PARENT,
                0.9f);
        animation.setDuration(3500);
        animation.setRepeatCount(Animation.INFINITE);// 无限重复
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
        state = 0;
        cameraManager = new CameraManager(this);
        // Clearing the handler makes initCamera build a new one bound to the new camera manager.
        handler = null;
        if (isHasSurface) {
            // The surface already exists, so surfaceCreated() won't be called;
            // init the camera here.
            this.initCamera(scanPreview.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            scanPreview.getHolder().addCallback(this);
        }

        // The inactivity timer starts whether the camera opens now or later in surfaceCreated.
        inactivityTimer.start();
    }

    /**
     * Restarts the preview after the given delay.
     *
     * @param delayMS
     */
    public void restartPreviewAfterDelay(long delayMS) {
        // Does nothing when no handler exists, for example before the camera has opened or after
        // onDestroy.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    public void scanLeDevice(final boolean enable) {
        if (enable) {
            // Bonded devices are checked first. One whose colon-free address ends with macSuffix
            // is handed over at once, and no LE scan starts. For example, a bonded
            // "11:22:33:44:EE:FF" matches macSuffix "eeff", and devices missing a name or address
            // are skipped.
            remoteBlueToothes = bluetoothAdapter.getBondedDevices();
            if (remoteBlueToothes.size() > 0) {
                for (BluetoothDevice device : remoteBlueToothes) {
                    L.i("---getBondedDevices" + device.getAddress());
                    if (device != null && device.getAddress() != null && device.getName() != null) {
                        String add = device.getAddress().replace(":", "");
                        String add1 = add.substring(add.length() - 4, add.length());
                        if (add.toLowerCase().endsWith(macSuffix.toLowerCase())) {
                            PrefsUtil.putString(this, PrefsUtil.KEY_DEVICE_NAME, device.getName());
                            isToFinishOrResgiter(device.getAddress(),device.getName());
                            return;
                        }
                    }
                }
            }
            L.d("--add开始扫描");
            // Results arrive through mLeScanCallback. The same instance must be passed to
            // stopLeScan, which is why it is kept in a field.
            bluetoothAdapter.startLeScan(mLeScanCallback);// 开始扫描
        } else {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * An empty path returns null at once; otherwise the bitmap is loaded and handed to the QR
     * reader as a grey image.
     */
    public Result scanningImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap scanBitmap = BitmapUtil.loadBitmap(path);
        // The bytes are used as the luminance plane from offset 0. BitmapUtil.getPixels must
        // therefore supply at least width*height bytes, one grey value per pixel.
        byte[] bytes = BitmapUtil.getPixels(scanBitmap.getWidth(), scanBitmap.getHeight(), scanBitmap);
        L.d("--Service" + bytes.length);
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // TRY_HARDER spends more time searching, PURE_BARCODE treats the image as holding only the
        // code, and POSSIBLE_FORMATS limits decoding to QR.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);

        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bytes, scanBitmap.getWidth(), scanBitmap.getHeight(),
                0, 0, scanBitmap.getWidth(), scanBitmap.getHeight(), false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                source));
        Result result = null;

        try {
            result = new QRCodeReader().decode(bitmap, hints);
        } catch (Exception e) {
            // Any decode failure, including no code being found, is logged and leaves the result
            // null, which callers treat as a failed scan.
            L.d("--Service--" + e.toString());
        }

        return result;
    }

    /**
     * 输入配对码
     */
    public void showEnterQrcodeDialog(final Activity context, boolean isCancelable) {
        // The entered number is turned into macSuffix, and the dialog stays open only when the
        // field is empty.
        final ScanCodeDialog selfDialog = new ScanCodeDialog(context);
        selfDialog.setTitle(R.string.surf_code);
        selfDialog.setHint(getResources().getString(R.string.surf_enter_code));
        selfDialog.setYesClickListener(getResources().getString(R.string.surf_pair), new ScanCodeDialog.YesClickListener() {
            @Override
            public void onYesClick() {
                if (TextUtils.isEmpty(selfDialog.getMessageEdit().getText().toString())) {
                    TipUtil.showTip(context,R.string.main_commind, R.string.surf_code_empty);
                } else {
                    // the entered pairing code is offset by 30003
                    int result = Integer.parseInt(selfDialog.getMessageEdit().getText().toString()) - 30003;
                    // The number minus 30003 is converted to hex to form macSuffix. For example,
                    // entering 91058 leaves 61055, and its hex form from HexUtil becomes the
                    // suffix.
                    macSuffix = HexUtil.intToHexString(result);
                    String last = PrefsUtil.getString2(SurfActivity.this, "LAST_ADDRESS", "").replace(":", "");
                    selfDialog.dismiss();
                    // If the last saved address ends in the same four characters, the screen
                    // closes without searching. Otherwise bonded devices and then an LE scan are
                    // searched while the searching dialog shows.
                    if (!TextUtils.isEmpty(last) && last.substring(last.length() - 4, last.length()).toLowerCase().equals(macSuffix.toLowerCase())) {
                        finish();
                    } else {
                        scanLeDevice(true);
                        showLoadingDialog(true, getResources().getString(R.string.surf_searching));
                    }
                }
            }
        });
        selfDialog.setNoClickListener(getResources().getString(R.string.bwl_cancel), new ScanCodeDialog.NoClickListener() {
            @Override
            public void onNoClick() {
                selfDialog.dismiss();
            }
        });
        selfDialog.show();
    }

    /**
     * 保存 二维码内容
     */
    public void showSaveQrcodeDialog(final Context context, final String value, boolean isCancelable) {
        // Values longer than 99 bytes in the default charset are refused before any dialog
        // appears.
        if (value.getBytes().length > 99) {
            TipUtil.showTip(mContext, 0, R.string.scan_qrcode_tooLong);
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        // 填充对话框的布局
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = inflater.inflate(R.layout.dialog_save_qrcode, null);
        view.setLayoutParams(params);
        dialog.setContentView(view);
        final TextView otaNoteView = (TextView) view.findViewById(R.id.tv_ota_note);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title_dialog);
        final EditText et_qrcode = (EditText) view.findViewById(R.id.et_qrcode);
        final TextView tv_scan_title_remind = (TextView) view.findViewById(R.id.tv_scan_title_remind);
        otaNoteView.setText(value);

        // The field's input mode is set to "open" while the dialog is up, and the dismiss listener
        // sets it back to "off".
        EditTextHelper.setInputMode(et_qrcode, "open");

        // 取消的点击监听
        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 确定的点击监听
        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String content = et_qrcode.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    TipUtil.showTip(mContext, R.string.main_commind, R.string.surf_qrcode_name_empty);
                } else {
                    try {
                        // An invalid name shows the name rule under the field and leaves the
                        // dialog open for correction.
                        boolean isValid = HexUtil.isValidName(content);
                        if (!isValid) {
                            tv_scan_title_remind.setVisibility(View.VISIBLE);
                            tv_scan_title_remind.setText(getResources().getString(R.string.setinfor_name_len_content));
                        } else {
                            // The name and the QR text are packed into one UTF-8 packet, split
                            // into frames with the byte 69 argument and queued to the service. The
                            // loading dialog then stays until getCallBack's reply handler sees a
                            // complete reply.
                            byte[] packet = FrameUtil.encodeUtf8Packet(content, value);
                            List<byte[]> splitFrames = FrameUtil.splitFrames(packet, (byte) 69);
                            mService.sendQueneCommand(mContext, splitFrames);
                            dialog.dismiss();
                            showLoadingDialog(true, getResources().getString(R.string.surf_sending));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EditTextHelper.setInputMode(et_qrcode, "off");
            }
        });
        // Both back and an outside touch dismiss the dialog only when isCancelable is true.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.show();
    }

    /**
     * 创建表面
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here; initCamera then throws for it.
        if (holder == null) {
            Log.e("--Service", "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // This guard keeps a repeated surfaceCreated from opening the camera twice for the same
        // surface.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    /**
     * 更改表面
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next restartCamera wait for a new surfaceCreated instead of
        // using a destroyed surface.
        isHasSurface = false;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    public Handler getHandler() {
        return handler;
    }

    public void handleDecode(Result rawResult,
                             Bundle bundle) {
        // Resets the inactivity timer, beeps, stores the text in address and routes it by mode. It
        // then calls again to resume the preview after 3 s, whatever the routing did.
        inactivityTimer.onActivity();

        beepManager.playBeep();

        address = rawResult.getText();
        L.d("--address" + address);
        if (mainTo) {
            showSaveQrcodeDialog(mContext, address, true);
        } else {
            qrcodeToAddress(address, false);
        }
        again();
    }

    private void init_NFC(Intent intent) {
    }

    private void isQrcodeOrConnect(boolean isQrcode) {
        // Collection mode hides the pairing buttons and the reminder and titles the screen for QR
        // collection. Pairing mode shows them, sets the pairing title and sets up NFC.
        if (isQrcode) {
            llScanButton.setVisibility(View.GONE);
            tvScanRemind.setVisibility(View.GONE);
            tvScanTitle.setText(R.string.qrcode_collection);
        } else {
            llScanButton.setVisibility(View.VISIBLE);
            tvScanRemind.setVisibility(View.VISIBLE);
            tvScanTitle.setText(R.string.ble_pair);
            initNFCData();
        }
    }

    private void isToFinishOrResgiter(String address,String deviceName) {
        // Stopping the LE scan here covers the bonded-device path, which calls this method without
        // stopping the scan itself.
        scanLeDevice(false);
        L.d("----state" + state);
        // Only the first match after state is reset to 0 acts here. It sets state to 1, so later
        // matches from the bonded list, LE callbacks or repeated decodes fall through until state
        // returns to 0.
        if (state == 0) {
            state = 1;
            L.d("----state111");
            String last = PrefsUtil.getString2(SurfActivity.this, "LAST_ADDRESS", "");
            // A first scan, or an address that differs from LAST_ADDRESS once colons are removed,
            // leads to registration. It closes MainActivity if one is open and starts
            // RegisterActivity with "mac" and "name". An unchanged address just closes this
            // screen.
            if (isFirstScan || !address.replace(":", "").equals(last.replace(":", ""))) {
                L.d("----state2222");
                dismissLoadingDialog();
                if(MainActivity.mainActivity!=null){
                    MainActivity.mainActivity.finish();
                }
                Intent intent = new Intent(SurfActivity.this, RegisterActivity.class);
                intent.putExtra("mac", address);
                intent.putExtra("name",deviceName);
                PrefsUtil.putDefaultBoolean(SurfActivity.this,"isfristscan",false);
                startActivity(intent);
                finish();
            } else {
                dismissLoadingDialog();
                finish();
            }

        }
    }

    private String parseAbsolute(NdefRecord record) {
        // Decodes the payload as UTF-8 and passes it through Uri.parse and back to text.
        Uri uri = Uri.parse(new String(record.getPayload(),
                Charset.forName("UTF-8")));
        return uri.toString();
    }

    private String parseWellKnown(NdefRecord record) {
        String text = null;
        boolean isUri = Arrays.equals(record.getType(),
                NdefRecord.RTD_URI);
        if (isUri) {
            byte[] payload = record.getPayload();

            // The first payload byte is the key into UriPrefixes.PREFIXES, and the remaining bytes
            // follow the prefix. For example, a payload {k, 'a', 'b'} gives PREFIXES.get(k) +
            // "ab".
            byte offset = payload[0];
            String prefix = UriPrefixes.PREFIXES.get(offset);
            byte[] prefixBytes = prefix.getBytes(Charset.forName("UTF-8"));
            // The array is sized to the prefix length plus the payload length minus the key byte,
            // and copyOf has already placed the prefix at the front.
            byte[] fulluri = Arrays.copyOf(prefixBytes, prefixBytes.length + payload.length - 1);
            System.arraycopy(payload, 1, fulluri, prefixBytes.length,
                    payload.length - 1);

            Uri uri = Uri.parse((new String(fulluri, Charset
                    .forName("UTF-8"))));
            Log.i("JAVA", "uri:" + uri.toString());

            text = uri.toString();
        }
        return text;
    }

    /**
     * Only the two listed URL prefixes are accepted. With "=", the 12 characters after the next
     * "=" (or from the start when none follows with 12 characters after it) are the MAC, e.g.
     * "…?mac=AABBCCDDEEFF&v=1" gives macSuffix "EEFF"; without "=", the last 12 characters are
     * used. NFC input shows no tips.
     */
    private void qrcodeToAddress(String str, boolean isNFC) {
        if (str.startsWith("http://m.qrhost.example/") || str.startsWith("http://pairing.example/")) {
            if (str.contains("=")) {  // 情况1
                String rest = str.substring(str.indexOf("=") + 1,
                        str.length());
                // Fewer than 12 characters after the first "=" cannot hold a MAC, so the fail tip
                // shows unless the text came from NFC.
                if (rest.length() < 12) {
                    if (!isNFC) {
                        TipUtil.showTip(mContext, 0, R.string.surf_scan_qrcode_fail);
                    }
                    return;
                }
                // For example, rest "x&mac=AABBCCDDEEFF" has its "=" at index 5. Since 5+13=18
                // fits its length of 18, begin is 6 and mac is "AABBCCDDEEFF".
                int begin = rest.indexOf("=") + 13 <= rest.length() ? rest.indexOf("=") + 1 : 0;
                String mac = rest.substring(begin, begin + 12);
                macSuffix = mac.substring(mac.length() - 4, mac.length());
                String last = PrefsUtil.getString2(SurfActivity.this, "LAST_ADDRESS", "");
                // When this is not a first scan and the saved address ends with the suffix, the
                // screen closes without searching. Otherwise the search starts.
                if (!isFirstScan && last.replace(":", "").endsWith(macSuffix.replace(":", ""))) {
                    dismissLoadingDialog();
                    finish();
                } else {
                    showLoadingDialog(true, getResources().getString(R.string.surf_searching));
                    scanLeDevice(true);
                }
            } else {
                if (str.length() < 12) {
                    if (!isNFC) {
                        TipUtil.showTip(mContext, 0, R.string.surf_scan_qrcode_error);
                    }
                    return;
                }
                // For example, text ending "...AABBCCDDEEFF" gives mac "AABBCCDDEEFF" and
                // macSuffix "EEFF".
                String mac = str.substring(str.length() - 12, str.length());
                macSuffix = mac.substring(mac.length() - 4, mac.length());
                String last = PrefsUtil.getString2(SurfActivity.this, "LAST_ADDRESS", "");
                if (!isFirstScan && last.replace(":", "").endsWith(macSuffix.replace(":", ""))) {
                    dismissLoadingDialog();
                    finish();
                } else {
                    showLoadingDialog(true, getResources().getString(R.string.surf_searching));
                    scanLeDevice(true);
                }
            }
        } else {
            // Text with any other prefix gets the fail tip, even when it came from NFC.
            TipUtil.showTip(mContext, 0, R.string.surf_scan_qrcode_fail);
        }
    }

    /**
     * Holds the frames of the reply being assembled; the reply callback clears it once the frame
     * count is reached.
     */
    List<byte[]> responses = new ArrayList<byte[]>();
    /**
     * 0 while results may still be acted on, 1 once one has been, -1 once the screen is destroyed.
     */
    private int state = 0;
    boolean fla = true;

    private void readNfcTag(Intent intent) {
        L.d("----JAVA:ACTION", intent.getAction());

        // Only NDEF_DISCOVERED intents are read, and a non-null but empty message array returns
        // early.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            Ndef ndef = Ndef.get(detectedTag);
            NdefMessage[] msgs;
            if (messages != null) {
                if (messages.length <= 0) {
                    return;
                }
                L.d("-----JAVA:length" + messages.length);
                msgs = new NdefMessage[messages.length];
                for (int i = 0; i < messages.length; i++) {
                    msgs[i] = (NdefMessage) messages[i];
                }
            } else {
                // Unknown tag type
                byte[] empty = new byte[0];
                // When the intent carries no messages, a single empty TNF_UNKNOWN record is built.
                // parse rejects it with an exception, which the catch below logs.
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[]{record});
                msgs = new NdefMessage[]{msg};
            }
            try {
                if (msgs.length > 0) {
                    // Only the first record of the first message is parsed.
                    String parse = parse(msgs[0].getRecords()[0], msgs);
                    L.d("---NFC read:" + parse);
                    // Resetting state to 0 lets a tag trigger the hand-over even after an earlier
                    // match, and passing true to qrcodeToAddress suppresses its length tips.
                    state = 0;
                    qrcodeToAddress(parse, true);
                }
            } catch (Exception e) {
                L.d("----exception" + e.toString());
            }
        }

    }
}
