/*
 * Runs as a foreground Android service that owns one BLE GATT connection to a band. It connects by
 * address, and reconnects when the adapter turns on, after a disconnect, on a reminder request and
 * from a one-minute timer. It finds the write, notify and APDU characteristics during discovery
 * and reports what happens through local broadcasts. Outgoing frames are lists of packets kept in
 * two application-wide queues; a background job writes each packet, and onCharacteristicWrite,
 * guided by mState, sends the next one. A link-ready flag on MyApplication, set after discovery
 * and cleared on disconnect or adapter off, gates the command queue. Incoming notifications are
 * filtered by characteristic and hex prefix, then answered or rebroadcast as raw bytes.
 */
package com.aldaria.c6.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.birbit.android.jobqueue.AsyncAddCallback;
import com.aldaria.c6.base.BleConstants;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.MyJob;
import com.aldaria.c6.callback.BigBmpUpCallback;
import com.aldaria.c6.callback.Bmp128Callback;
import com.aldaria.c6.callback.BmpUpCallback;
import com.aldaria.c6.callback.DfuCallback;
import com.aldaria.c6.callback.FileCallback;
import com.aldaria.app.util.ApduUtil;
import com.aldaria.app.util.BondHelper;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.PrefsUtil;
import com.aldaria.app.util.ServiceKeeper;
import com.aldaria.library.base.log.L;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class UartService extends Service {
    private final static String TAG = "--Service";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    private BluetoothDevice mDevice;
    private String mBluetoothDeviceAddress;
    /**
     * Index written into each chunked packet by continueWrite. sendData resets it to 1, and the
     * byte cast means a 256th packet would carry 0.
     */
    private int sendPacketIndex = 1;
    /**
     * sendBuffer holds the payload still to be chunked, and packetBuffer the packet being built,
     * marked just after its header. receiveBuffer holds the frame that setAAData or setABData is
     * reassembling; it is null between frames.
     */
    private ByteBuffer sendBuffer, packetBuffer, receiveBuffer;
    /**
     * Copied from sendData's allowEncrypt. It picks the continueWrite branch that rewrites header
     * byte 1 for every packet.
     */
    private boolean encryption = false;
    /**
     * onCharacteristicWrite reads this to decide what a successful write leads to. STATE_APDU and
     * STATE_IDLE are both 4, so after continueWrite runs out of data and sets STATE_IDLE, the next
     * write completion still takes the STATE_APDU branch.
     */
    private int mState;//发送指令，或则拍照文件，或则智能提醒
    private byte[] mCommand;//发送apdu指令时携带
    private byte[] mAction;//发送apdu指令时携带
    /**
     * STATE_APDU, STATE_IDLE and the connection constant STATE_INTOOTA all equal 4. The first two
     * share mState, so a switch on mState cannot tell them apart.
     */
    public static final int STATE_APDU = 4;
    public static final int STATE_BLE = 5;
    private BmpUpCallback iBmpUpCall;
    private FileCallback iFileCall;
    private BigBmpUpCallback iBigBmpUpCall;
    private Bmp128Callback ibmp128Call;
    private DfuCallback iDfuCall;
    /**
     * Largest payload per chunked packet in continueWrite. It is also the per-packet size used to
     * size receiveBuffer, as total packets times 13.
     */
    private static final int UART_PACK_LEN = 13;
    public static final int STATE_IDLE = 4;
    /**
     * When mState holds one of these three values, a successful write broadcasts
     * ACTION_CONTACT_CHANGED with that value as the int extra.
     */
    public static final int STATE_RESET = 1;
    public static final int STATE_TURNOFF = 2;
    public static final int STATE_TURNON = 3;
    /**
     * First byte of a packet header. setAAData and setABData only parse packets that start with
     * their own value, and sendData sizes packetBuffer from it: 16 bytes for REQ_APDU, 20
     * otherwise.
     */
    public static final byte REQ_APDU = (byte) 0xAA;
    public static final byte REQ_CMD = (byte) 0xAB;
    /**
     * Last unencrypted packet written by continueWrite. ReceiveData keeps it so it can write the
     * packet again when the band answers with ENABLE_NOTIFY.
     */
    private byte[] mSend;
    String intentAction;
    public Boolean isContactInterfaceON = true;
    /**
     * Returned from every onBind. A client in the same process casts it to LocalBinder to reach
     * this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * onServicesDiscovered fills these characteristic fields by matching UUIDs across all
     * services; enableTXNotification fills them from within the FF10 service. mRxChar carries
     * queued commands, mRxAPDUChar APDU packets, mTxChar command notifications and mTxAPDUChar
     * APDU replies.
     */
    BluetoothGattService mRxService = null;
    BluetoothGattCharacteristic mCCDChar = null;
    BluetoothGattCharacteristic mTxChar = null;
    BluetoothGattCharacteristic mRxChar = null;
    BluetoothGattCharacteristic mTxAPDUChar = null;
    BluetoothGattCharacteristic mRxAPDUChar = null;
    /**
     * Connection lifecycle kept in mConnectionState. connect sets CONNECTING, the GATT callback
     * sets CONNECTED and then DISCOVERED, and a disconnect sets DISCONNECTED. sendQueneCommand and
     * SendmApdu accept data only in DISCOVERED.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCOVERED = 3;
    private static final int STATE_INTOOTA = 4;

    //获取蓝牙状态连接状态
    private int mConnectionState = STATE_DISCONNECTED;

    /**
     * Goes foreground first, then registers the adapter-state receiver, the DFU progress listener
     * and the local reminder receiver. onDestroy undoes each of these registrations.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        L.d("Kai---oncreate:");
        startForeground();
        final IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mStatusReceive, intentFilter);
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        LocalBroadcastManager.getInstance(this).registerReceiver(remindReceiver, remindIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mStatusReceive);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(remindReceiver);
        // Drops the pending minute tick, a delayed reconnect after status 133 and the 10-second
        // keeper refresh, so none of them runs after the service is gone. All three are posted on
        // this handler.
        handler.removeCallbacksAndMessages(null);
        // The cache refresh has to come before close(). close() nulls mBluetoothGatt, and
        // refreshDeviceCache does nothing with null.
        refreshDeviceCache(mBluetoothGatt);
        L.d("------------6");
        close();
        DfuServiceListenerHelper.unregisterProgressListener(UartService.this, mDfuProgressListener);
    }

    /**
     * The filter matches only the reminder action. It is registered with LocalBroadcastManager, so
     * only broadcasts sent through that manager inside this process reach remindReceiver.
     */
    private IntentFilter remindIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cityband.c6.ACTION_REMIND_RECIVER");
        return intentFilter;
    }

    /**
     * Lets a bound client get the running service object itself, with no IPC.
     */
    public class LocalBinder extends Binder {
        public UartService getService() {

            return UartService.this;
        }
    }

    /**
     * Returns the same instance as LocalBinder.getService. It is an overload next to the UUID
     * lookup getService(UUID) further down.
     */
    public UartService getService() {
        return UartService.this;
    }

    public UartService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the GATT client. Once it is closed no connection callback arrives, so
        // mConnectionState and the link-ready flag keep their old values until the minute timer or
        // another path changes them.
        L.d("------------6");
        close();
        return super.onUnbind(intent);
    }

    /**
     * Each start command posts an updateTime run; updateTime keeps a single one-minute chain.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d("Kai-onStartCommand");
        // updateTime's removeCallbacks cancels every pending sRunnable. So even two start commands
        // within a minute leave a single chain once the first run has happened.
        handler.postDelayed(sRunnable, 60 * 1000);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reacts to the system adapter on/off broadcast. When the adapter goes off, the link is marked
     * not ready and a disconnect is broadcast. When it comes on, the service reconnects to the
     * address saved under LAST_ADDRESS; connect does nothing if initialize() has not set
     * mBluetoothAdapter or no address is saved.
     */
    private BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED: {
                        // A missing extra reads as 0, which matches neither case, so such an
                        // intent is ignored.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                                broadcastUpdate("com.cityband.c6.ACTION_GATT_DISCONNECTED");
                                MyApplication.getInstance().setLinkReady(false);
                                L.d("----蓝牙关闭");
                                break;
                            case BluetoothAdapter.STATE_ON:
                                String address = PrefsUtil.getString2(context, LAST_ADDRESS, "");
                                if (!TextUtils.isEmpty(address)) {
                                    connect(address);
                                }
                                L.d("----蓝牙打开");
                                break;
                        }
                    }
                    break;
                }
            }
        };
    //连接状态的回调和发现服务的回调
    private static final String LAST_ADDRESS = "LAST_ADDRESS";
    /**
     * Allows one clear-cache-and-retry on GATT status 133. It is only ever set to false, so a
     * later 133 disconnect takes the normal reconnect path below.
     */
    boolean retryAfter133 = true;
    /**
     * Every callback here runs on a Binder thread, not the main thread, and shares the queues and
     * state fields with the public methods.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // discoverServices is called on mBluetoothGatt, the client that connect() created.
                // onServicesDiscovered then fills the characteristic fields.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mConnectionState = STATE_CONNECTED;
                    broadcastUpdate("com.cityband.c6.ACTION_GATT_CONNECTED");
                    mBluetoothGatt.discoverServices();
                }
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    L.d("--Service" + "Disconnected from GATT server." + status);
                    // 首次遇到133错误时清缓存并延时重连一次
                    if (status == 133) {
                        L.d("--Service" + "state133:" + retryAfter133);
                        if (retryAfter133) {
                            retryAfter133 = false;
                            // The order matters. The cache refresh needs the client still open,
                            // then disconnect and close release it, and the reconnect one second
                            // later builds a new client for mBluetoothDeviceAddress.
                            UartService.refreshDeviceCache(mBluetoothGatt);//作用是清除蓝牙缓存
                            disconnect();
                            L.d("------------4");
                            close();
                            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connect(mBluetoothDeviceAddress);
                                    }
                                }, 1000);
                            mConnectionState = STATE_DISCONNECTED;
                            // Returning here skips the queue clearing and the disconnect broadcast
                            // below; the delayed connect handles recovery.
                            return;
                        }
                    }
                    // Any other disconnect reconnects at once when the LAST_ADDRESS preference
                    // holds an address. It uses that saved address, not mBluetoothDeviceAddress,
                    // and closes the old client first.
                    String address = PrefsUtil.getString2(MyApplication.getAppContext(), LAST_ADDRESS, "");
                    mConnectionState = STATE_DISCONNECTED;
                    if (!TextUtils.isEmpty(address)) {
                        disconnect();
                        close();
                        L.d("------------5");
                        connect(address);
                    }

                    // Link-ready is cleared after the reconnect has started. Both queues are
                    // emptied, so no packets of a half-sent frame are resumed on the new link.
                    // writing is reset so that the next sendQueneCommand starts draining again.
                    MyApplication.getInstance().setLinkReady(false);
                    broadcastUpdate("com.cityband.c6.ACTION_GATT_DISCONNECTED");
                    writing = false;
                    if (lists != null && lists.size() > 0) {
                        lists.clear();
                    }
                    if (list_apdu != null && list_apdu.size() > 0) {
                        list_apdu.clear();
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Characteristics are matched by UUID in every service, so when a UUID appears
                // twice the last match is kept. The notify characteristic gets its notifications
                // switched on as soon as it is found.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    for (int i = 0; i < gatt.getServices().size(); i++) {
                        L.d("--Service:" + gatt.getServices().get(i).getUuid());
                        for (int j = 0; j < gatt.getServices().get(i).getCharacteristics().size(); j++) {
                            if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().equals(BleConstants.CHAR_WRITE_UUID)) {
                                mRxChar = gatt.getServices().get(i).getCharacteristics().get(j);
                            }
                            if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().equals(BleConstants.CHAR_APDU_WRITE_UUID)) {
                                mRxAPDUChar = gatt.getServices().get(i).getCharacteristics().get(j);
                            }
                            if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().equals(BleConstants.CHAR_NOTIFY_UUID)) {
                                mTxChar = gatt.getServices().get(i).getCharacteristics().get(j);
                                setNotificationForCharacteristic(true);
                            }
                            if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().equals(BleConstants.CHAR_READ_UUID)) {
                                mTxAPDUChar = gatt.getServices().get(i).getCharacteristics().get(j);
                            }
                            L.d("--getCharacteristic:" + gatt.getServices().get(i).getCharacteristics().get(j).getUuid());
                        }
                    }
                    // Link-ready and STATE_DISCOVERED are set only after a successful discovery.
                    // After a failed discovery the state stays CONNECTED and sends are refused.
                    MyApplication.getInstance().setLinkReady(true);
                    mConnectionState = STATE_DISCOVERED;
                    broadcastUpdate("com.cityband.c6.ACTION_GATT_SERVICES_DISCOVERED");
                } else {
                    L.d("--onServicesDiscovered received: " + status);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Only a successful read of the device-information characteristic is
                    // forwarded, with its raw value, as the firmware broadcast.
                    // readFirmwareVersion starts that read.
                    if (BleConstants.DEVICE_INFO_CHAR_UUID.equals(characteristic.getUuid())) {
                        broadcastUpdate("com.cityband.c6.ACTION_GATT_SERVICES_FIRWARE", characteristic);
                        L.d("----FIRWARE_UUID:" + HexUtil.bytesToHex(characteristic.getValue()));
                    }
                }
            }

            //数据发送的回调是所有的数据
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                //发送蓝牙命令的回调
                if (characteristic.getUuid().equals(BleConstants.CHAR_WRITE_UUID) || characteristic.getUuid().equals(BleConstants.CHAR_APDU_WRITE_UUID)) {
                    // Only successful writes to the two write characteristics move a queue
                    // forward. Writes to any other characteristic, and failed writes, are ignored.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        switch (mState) {
                            case STATE_RESET:
                                broadcastUpdate("com.cityband.c6.ACTION_CONTACT_CHANGED", STATE_RESET);
                                break;
                            case STATE_TURNOFF:
                                broadcastUpdate("com.cityband.c6.ACTION_CONTACT_CHANGED", STATE_TURNOFF);
                                break;
                            case STATE_TURNON:
                                broadcastUpdate("com.cityband.c6.ACTION_CONTACT_CHANGED", STATE_TURNON);
                                break;
                            case STATE_APDU:
                                // Each successful APDU packet write sends the next packet from
                                // list_apdu, which keeps APDU frames moving one packet per round
                                // trip.
                                continueWriteAPDU();
                                break;
                            case STATE_BLE:
                                L.d("---onCharacteristicWrite:" + HexUtil.bytesToHex(characteristic.getValue()));
                                if (characteristic.getValue() == null) {
                                    L.d("---characteristic--null");
                                    return;
                                }
                                // The packet that just finished was already removed in onAdded, so
                                // lists.get(0) is the rest of its frame, or the next frame after a
                                // last packet. Each registered callback gets a fixed total minus
                                // the packets left: with 100 left, iBmpUpCall gets 69 and
                                // iBigBmpUpCall gets 242.
                                if (iBmpUpCall != null && lists.size() > 0) {
                                    iBmpUpCall.call(169 - lists.get(0).size());
                                }
                                if (ibmp128Call != null && lists.size() > 0) {
                                    ibmp128Call.call(114 - lists.get(0).size());
                                }
                                if (iFileCall != null && lists.size() > 0) {
                                    iFileCall.call(59 - lists.get(0).size());
                                }
                                if (iBigBmpUpCall != null && lists.size() > 0) {
                                    iBigBmpUpCall.call(342 - lists.get(0).size());
                                }
                                // writing is cleared before continueRueneCommand so that call can
                                // set it again for the next packet. With an empty queue it stays
                                // false, and the next sendQueneCommand restarts the drain.
                                writing = false;
                                continueRueneCommand();
                                break;
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                L.d("--------onCharacteristicChanged");
                L.d("--UUID:" + BleConstants.CHAR_NOTIFY_UUID + "--" + characteristic.getUuid());
                if (BleConstants.CHAR_NOTIFY_UUID.equals(characteristic.getUuid())) {//接收蓝牙命令的回调
                    // The value is turned into lowercase hex first. A value starting with 010070
                    // is answered with the two bytes below, framed with type 0x50 through the
                    // normal queue, and it is not rebroadcast.
                    if(bytesToHexString(characteristic.getValue()).startsWith("010070")){
                        // 回复设备 "OK"
                        byte[] bytes = new byte[]{0x4F,0x4B};
                        sendQueneCommand(getApplicationContext(), FrameUtil.splitFrames(bytes,(byte)0x50));
                        // Also schedules the ServiceKeeper refresh, which runs 10 seconds later
                        // through the handler's 0x1001 case.
                        handler.sendEmptyMessage(0x1001);
                        return;
                    }else{
                        broadcastUpdate("com.cityband.c6.ACTION_DATA_AVAILABLE", characteristic);
                        // Every other notify value goes out as ACTION_DATA_AVAILABLE with its raw
                        // bytes, and it is also passed to iBmpUpCall when one is set.
                        if (iBmpUpCall != null) {
                            iBmpUpCall.success(characteristic.getValue());
                        }
                    }
                }
                // APDU replies. The hex prefix tells power-on replies from power-off replies, and
                // the suffix picks the plain action or the _FILE action. bytesToHexString produces
                // lowercase, so the suffixes must be lowercase. Anything else is broadcast as
                // ACTION_APDU_DATA with its raw value.
                if (BleConstants.CHAR_READ_UUID.equals(characteristic.getUuid())) {
                    String s = bytesToHexString(characteristic.getValue());
                    if (s.startsWith("1011000303")) {
                        if (s.endsWith("4f4b")) {
                            intentAction = "com.cityband.c6.ACTION_APDU_POWER_ON";
                        } else {
                            intentAction = "com.cityband.c6.ACTION_APDU_POWER_ON_FILE";
                        }
                        broadcastUpdate(intentAction);
                    } else if (s.startsWith("1011000304")) {
                        if (s.endsWith("9000")) {
                            intentAction = "com.cityband.c6.ACTION_APDU_POWER_OFF";
                        } else {
                            intentAction = "com.cityband.c6.ACTION_APDU_POWER_OFF_FILE";
                        }
                        broadcastUpdate(intentAction);
                    } else {
                        broadcastUpdate("com.cityband.c6.ACTION_APDU_DATA", characteristic);
                    }
                }
            }

        };

    /**
     * All four overloads send through LocalBroadcastManager, so only receivers registered with it
     * in this process see them. A payload rides under the EXTRA_DATA key, as bytes or as an int.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final byte[] data) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.cityband.c6.EXTRA_DATA", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        UUID uuid = characteristic.getUuid();
        // Only the values of these three characteristics are attached. For any other UUID the
        // intent goes out with no extra.
        if (uuid.equals(BleConstants.CHAR_NOTIFY_UUID) || uuid.equals(BleConstants.DEVICE_INFO_CHAR_UUID)
                || uuid.equals(BleConstants.CHAR_READ_UUID)) {
            L.d("--Service" + "--characteristic.getValue()" + HexUtil.bytesToHex(characteristic.getValue()));
            intent.putExtra("com.cityband.c6.EXTRA_DATA", characteristic.getValue());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, int result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.cityband.c6.EXTRA_DATA", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //蓝牙配对搜索接口
    private class MyThread extends Thread {
        /**
         * MyThread is the scan timer. It sleeps sleepTime seconds, posts starScanningFlag to
         * scanHandler, and repeats. stop is checked after each sleep, so a stopped thread exits at
         * the end of its current sleep without posting.
         */
        public boolean stop;
        public int threadWhat;

        public MyThread(int threadWhat) {
            this.threadWhat = threadWhat;
        }

        @Override
        public void run() {
            while (!stop) {
                try {
                    // sleepTime is read from the service on every pass, so it uses the value the
                    // last scanningDevice call set.
                    Thread.sleep(sleepTime * 1000);
                    if (!stop) {
                        switch (threadWhat) {
                            case starScanningFlag:
                                scanHandler.sendEmptyMessage(starScanningFlag);
                                break;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set by scanningDevice before scanning starts. matchesBleMac compares scan results against
     * it.
     */
    private String bleMac;//经取手环的蓝牙地址

    /**
     * Both sides are lowercased and stripped of colons, so AA:BB:CC:DD:EE:FF matches aabbccddeeff.
     */
    private boolean matchesBleMac(String address) {
        return bleMac.toLowerCase().replace(":", "").equals(address.toLowerCase().replace(":", ""));
    }

    /**
     * Devices with no advertised name are skipped. On a match, scanningTimeOut is set first so a
     * later timer tick does nothing; then the scan stops, the device is connected and the timer
     * thread is stopped. rssi only serves as a filter in scanHandler.
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        if (device != null && device.getName() != null && device.getAddress() != null) {

            if (matchesBleMac(device.getAddress())) {
                scanningTimeOut = true;
                stopScanDevice();
                connect(device.getAddress());
                stop();
            }
        }
    }

    /**
     * stopLeScan is given the same callback object that startLeScan received, which the platform
     * needs in order to find and end that scan.
     */
    public void stopScanDevice() {
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    private MyThread thread;
    /**
     * 0 means no result yet. scanHandler ignores addDeviceFlag until a scan result has stored a
     * nonzero RSSI.
     */
    private int mRssi = 0;
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
        new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    rwl.readLock().lock();
                    UartService.this.mDevice = device;
                    UartService.this.mRssi = rssi;
                    scanHandler.sendEmptyMessage(addDeviceFlag);
                    rwl.readLock().unlock();
                }
            };

    /**
     * Creates a timer thread only when none is running. stop() drops the reference so that the
     * next scan makes a fresh one.
     */
    private void start(int starscanningflag) {
        if (thread == null) {
            thread = new MyThread(starscanningflag);
            thread.start();
        }
    }

    /**
     * Only raises the flag. The thread notices it after its current sleep, and no interrupt is
     * sent.
     */
    private void stop() {
        if (thread != null) {
            thread.stop = true;
            thread = null;
        }
    }

    private static List<byte[]> mReceiveData = new ArrayList<byte[]>();
    /**
     * Command frames waiting to be written, each one a list of packets. It is taken lazily from
     * MyApplication's TX queue and shared with anything else that holds that queue.
     */
    List<List<byte[]>> lists;
    // A packet write is on its way: its onCharacteristicWrite sends the next one.
    private volatile boolean writing = false;
    /**
     * APDU frames waiting for mRxAPDUChar. The APDU senders take it lazily from the application's
     * RX queue.
     */
    List<List<byte[]>> list_apdu;
    /**
     * Becomes true once a scan has ended, by timeout or by a match, so the other path then does
     * nothing.
     */
    private boolean scanningTimeOut = false;
    /**
     * Scan length in seconds. scanningDevice replaces it before the timer starts.
     */
    private int sleepTime = 15;
    /**
     * Packet count of the current chunked send. sendData sets it, and the handler's what==1 case
     * counts it down.
     */
    private int mSum = 0;
    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            // Must succeed before connect, scanning or pairing, because all of them use
            // mBluetoothAdapter. The manager is fetched once; the adapter is fetched again on
            // every call.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                L.d(TAG + "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            L.d(TAG + "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
     */
    public boolean connect(final String address) {
        // Returns false when initialize() has not run or the address is empty. A null address,
        // which the minute timer can pass before any connect, is caught here too.
        if (mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
            L.d(TAG + "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // device is shared with toPair and profileListener. connect replaces it with the device
        // for the new address.
        if (device != null) {
            device = null;
        }
        // Each attempt starts from a fresh client. The previous one is closed, not reused, and
        // autoConnect is false, so this is a direct attempt whose result comes back through
        // mGattCallback.
        if (mBluetoothGatt != null) {
            L.d("mBluetoothGatt ----close");
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            L.d(TAG + "Device not found.  Unable to connect.");
            return false;
        }
        L.d("--发起连接：" + device.getAddress());
        mBluetoothDeviceAddress = address;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // TRANSPORT_LE 强制使用低功耗BLE连接
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        }
        // The state becomes CONNECTING before any callback arrives. updateTime and remindReceiver
        // check it so they do not start a second attempt.
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
     */
    public void disconnect() {
        // Only asks the stack to disconnect; the client stays open. onConnectionStateChange then
        // decides whether to close it and reconnect.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            L.d(TAG + "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    //需要绑定蓝牙设备
    private Set<BluetoothDevice> remoteBlueToothes;
    BluetoothDevice device = null;
    private boolean isPaired = false;

    /**
     * Looks for the address among bonded devices, ignoring case and colons; a named match becomes
     * device and the method returns true. Otherwise BondHelper is asked to bond and connect
     * whatever device already holds, which is the device of the last connect call or null, and the
     * method returns false.
     */
    public boolean toPair(String address) {
        isPaired = false;
        remoteBlueToothes = mBluetoothAdapter.getBondedDevices();
        if (remoteBlueToothes.size() > 0) {
            for (BluetoothDevice scanDevice : remoteBlueToothes) {
                L.i("---getBondedDevices" + scanDevice.getAddress());
                if (scanDevice != null && scanDevice.getAddress() != null && scanDevice.getName() != null) {
                    String adds = scanDevice.getAddress().replace(":", "");
                    if (adds.toLowerCase().equals(address.replace(":", "").toLowerCase())) {
                        this.device = scanDevice;
                        isPaired = true;
                    }
                }
            }
        }
        if (!isPaired) {
            BondHelper bondHelper = new BondHelper(getBaseContext(), profileListener);
            bondHelper.createBond(this.device);
            bondHelper.connectDevice(this.device);
        }
        return isPaired;
    }

    /**
     * Once BondHelper's profile proxy is connected, its connect(BluetoothDevice) method is found
     * by reflection and called with device. Any failure is only printed.
     */
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                L.d(TAG + "*****onServiceConnected");
                try {
                    if (profile == BondHelper.getProfileType() && device != null) {
                        Method connect = proxy.getClass().getMethod("connect", BluetoothDevice.class);
                        connect.invoke(proxy, device);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                L.d(TAG + "*****onServiceDisconnected");
            }
        };

    /**
     * Main-thread handler. For what==1 it counts mSum down and sends the next chunk while packets
     * are left, then passes the collected receiveData entries on. For 0x1001 it schedules the
     * ServiceKeeper refresh 10 seconds later.
     */
    private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //接收指令的回调
                if (msg.what == 1) {
                    mSum--;
                    if (mSum > 0) {
                        continueWrite(mRxChar, encryption);
                    } else {
                        for (int i = 0; i < receiveData.size(); i++) {
                            rwl.readLock().lock();
                            setReceviceData(receiveData.get(i));
                            rwl.readLock().unlock();
                        }
                    }
                } else if (msg.what == 0x1001) {
                    postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ServiceKeeper.refresh();
                                ServiceKeeper.refresh(getApplicationContext());
                            }
                        }, 1000 * 10);

                }
            }
        };

    private void setReceviceData(byte[] data) {
    }

    /**
     * Only the read lock is taken anywhere in this class, and read locks do not exclude one
     * another.
     */
    ReadWriteLock rwl = new ReentrantReadWriteLock();
    /**
     * Sends the next chunk of sendBuffer. packetBuffer.reset() rewinds to the mark set after the
     * header in sendData, so every packet reuses that header. It then appends the packet index
     * (starting at 1), mCommand, mAction, up to UART_PACK_LEN payload bytes and a checksum over
     * everything before it. With an empty sendBuffer it only sets mState to STATE_IDLE. The return
     * value is always false.
     */
    private boolean continueWrite(BluetoothGattCharacteristic characteristic, boolean encryption) {
        if (!encryption) {
            if (sendBuffer != null && sendBuffer.hasRemaining()) {
                packetBuffer.reset();
                packetBuffer.put((byte) (sendPacketIndex++));
                // capacity is the smaller of the remaining bytes and 13, so 20 bytes of data go
                // out as a 13-byte packet followed by a 7-byte one.
                int capacity = sendBuffer.remaining() < UART_PACK_LEN ? sendBuffer.remaining() : UART_PACK_LEN;
                final byte[] buf = new byte[capacity];
                sendBuffer.get(buf);
                packetBuffer.put(mCommand);
                packetBuffer.put(mAction);
                packetBuffer.put(buf);
                // The checksum covers the header, index, command, action and payload, which is
                // everything written before the checksum byte.
                byte[] toChecksum = Arrays.copyOf(packetBuffer.array(), packetBuffer.position());
                packetBuffer.put(HexUtil.checksum(toChecksum));
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                final byte[] output = Arrays.copyOf(packetBuffer.array(), packetBuffer.position());
                // Kept in mSend so ReceiveData can resend exactly these bytes.
                mSend = output;
                characteristic.setValue(mSend);
                Log.i(TAG, "continueWrite: " + bytesToHexString(output));
                mBluetoothGatt.writeCharacteristic(characteristic);
                return false;
            } else {
                // A spent or missing sendBuffer ends the send without issuing any write.
                mState = STATE_IDLE;
            }
        } else {
            if (sendBuffer != null && sendBuffer.hasRemaining()) {
                packetBuffer.reset();
                packetBuffer.put((byte) (sendPacketIndex++));
                int capacity = sendBuffer.remaining() < UART_PACK_LEN ? sendBuffer.remaining() : UART_PACK_LEN;
                // put(1, …) is an absolute write, so the position after the index byte does not
                // move. The auth byte that sendData wrote as 0 is replaced by payload length plus
                // 4: 17 for a full packet, 11 for a 7-byte tail.
                packetBuffer.put(1, (byte) (capacity + 4));
                final byte[] buf = new byte[capacity];
                sendBuffer.get(buf);
                packetBuffer.put(mCommand);
                packetBuffer.put(mAction);
                packetBuffer.put(buf);
                byte[] toChecksum = Arrays.copyOf(packetBuffer.array(), packetBuffer.position());
                packetBuffer.put(HexUtil.checksum(toChecksum));
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                final byte[] output = Arrays.copyOf(packetBuffer.array(), packetBuffer.position());
                characteristic.setValue(output);
                System.out.print("--ServicecontinueWrite: " + bytesToHexString(output));
                mBluetoothGatt.writeCharacteristic(characteristic);
                return false;
            } else {
                mState = STATE_IDLE;
            }
        }
        return false;
    }

    /**
     * Queues one frame, given as its packet list, for mRxChar. It returns false without queueing
     * unless services have been discovered and the app-wide link-ready flag is set; that flag is set
     * only after discovery and cleared on disconnect or adapter off. An empty list is refused. The
     * queue is the application's shared TX queue, taken lazily.
     */
    public boolean sendQueneCommand(Context context, final List<byte[]> queueSendDatas) {
        if (!MyApplication.getInstance().isLinkReady()) {
            return false;
        }

        // Also refused when discovery has not found the write characteristic or when the client
        // has been closed.
        if (mRxChar == null || mBluetoothGatt == null || mConnectionState != STATE_DISCOVERED) {
            return false;
        }
        if (queueSendDatas != null && queueSendDatas.size() == 0) {
            L.d("----sendQueneCommand" + queueSendDatas);
            return false;
        } else {
            mState = STATE_BLE;
        }


        if (lists == null) {
            lists = MyApplication.getInstance().getTxQueue();
        }
        // The frame goes behind any frames already queued. A drain is started only when no packet
        // write is in flight; otherwise the running chain reaches this frame on its own.
        lists.add(queueSendDatas);

        L.d(TAG + "一共分为" + lists.get(0).size() + "个包");
        L.d(TAG + "一共分为::::" + lists.size());
        if (!writing) {
            continueRueneCommand();
        }
        return true;
    }

    /**
     * Sends one packet per call. writing is set before the job is queued, so a sendQueneCommand
     * made in the meantime does not start a second drain. The job manager's add callback does the
     * actual write, off the caller's thread.
     */
    private void continueRueneCommand() {
        if (lists.size() > 0) {
            writing = true;
            L.d("--continueRueneCommand:剩余大小:" + lists.get(0).size());
            MyApplication.getInstance().getJobManager().addJobInBackground(new MyJob("1"), new AsyncAddCallback() {
                @Override
                public void onAdded() {
                    if (lists.size() > 0 && lists.get(0).size() > 0) {
                        rwl.readLock().lock();
                        mRxChar.setValue(lists.get(0).get(0));
                        if (lists.get(0).size() > 1) {
                            // remove(Object) with the head array removes exactly that packet,
                            // because arrays compare by identity. For the last packet the whole
                            // frame is removed instead.
                            lists.get(0).remove(lists.get(0).get(0));
                        } else {//最后一包数据的时候

                            lists.remove(lists.get(0));
                        }
                        rwl.readLock().unlock();
                        // If the stack refuses the write, writing is cleared so the next
                        // sendQueneCommand restarts draining. The packet already taken off the
                        // queue is not put back.
                        if (!mBluetoothGatt.writeCharacteristic(mRxChar)) {
                            writing = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection, since it is not in the public
     * API. Returns its result, or false for a null client or any exception.
     */
    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (null != gatt) {
            try {
                Method refresh = gatt.getClass().getMethod(
                    "refresh", new Class[0]);

                if (refresh != null) {
                    return ((Boolean) refresh.invoke(
                            gatt, new Object[0])).booleanValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.i(TAG + "An exception occured while refreshing device");
            }
        }
        return false;
    }

    /**
     * Formats the current time in the device locale. updateTime passes mm to get the minute of the
     * hour as two digits, 00 on the hour.
     */
    public String getCurrentDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * Only on Android O and later is a channel created and the service moved to the foreground,
     * with notification id 1. On older versions it stays an ordinary started service.
     */
    private void startForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "com.vlawatch.citya",
                    "vla", NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, notificationChannel.getId()).build();
            startForeground(1, notification);
        }
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are released properly.
     */
    public void close() {
        // A second call does nothing, because the field is nulled after closing.
        if (mBluetoothGatt != null) {
            L.d(TAG + "mBluetoothGatt closed");
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Only starts the read. The value arrives later in onCharacteristicRead.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            L.d(TAG + "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {

        // Only changes whether notifications are delivered locally. Unlike
        // setNotificationForCharacteristic, it writes no descriptor to the device.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            L.d(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null until connect has created a client, and empty until discovery has finished.
        if (mBluetoothGatt == null) {
            return null;
        }

        return mBluetoothGatt.getServices();
    }

    /**
     * Returns null when nothing has been initialized or the service is absent. getCharcteristic
     * builds on it.
     */
    public BluetoothGattService getService(UUID serviceUuid) {

        BluetoothGattService service = null;

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            L.d(TAG, "BluetoothAdapter not initialized");
        } else {
            service = mBluetoothGatt.getService(serviceUuid);
        }

        return service;
    }

    /**
     * Builds a one-packet frame from the characters B and 1 without sending it. A caller hands the
     * list to sendQueneCommand to send it.
     */
    public List<byte[]> SendOTA()
    {
        byte[] values = new byte[2];
        values[0] = 'B';
        values[1] = '1';
        List<byte[]> queueSendDatas;
        queueSendDatas = new ArrayList<>();
        queueSendDatas.add(values);
        return queueSendDatas;
    }

    /**
     * Starts a chunked send of data on mRxChar. It is refused while a previous sendBuffer still
     * has bytes left. A 20-byte packetBuffer holds a 3-byte header, a 1-byte index, mCommand,
     * mAction, up to 13 payload bytes and a 1-byte checksum. cMsg1 and cMsg2 together may
     * therefore be at most 2 bytes, otherwise the put overflows.
     */
    private void sendData(boolean allowEncrypt, byte reqCmd, byte[] data, int what, byte[] cMsg1, byte[] cMsg2) {
        // Also needs mBluetoothGatt, which is used without a check once mTxChar is known.
        if (mTxChar == null) {
            return;
        }
        // mState is set before any check, so even a refused send changes what the next write
        // completion does.
        mState = what;
        // The FF10 service and its write characteristic are only checked to exist; the packets
        // themselves are written to mRxChar.
        BluetoothGattService RxService = mBluetoothGatt.getService(UUID.fromString("0000FF10-0000-1000-8000-00805F9B34FB"));
        if (RxService == null) {
            showMessage("Rx service not found!");
            broadcastUpdate("com.cityband.c6.DEVICE_DOES_NOT_SUPPORT_UART");
            return;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(BleConstants.CHAR_WRITE_UUID);
        if (RxChar == null) {
            showMessage("Rx charateristic not found!");
            broadcastUpdate("com.cityband.c6.DEVICE_DOES_NOT_SUPPORT_UART");
            return;
        }

        // A send whose buffer still has bytes left is refused; the new data is not queued.
        if ((sendBuffer != null) && sendBuffer.hasRemaining()) {
            showMessage("last send not yet complete!");
            return;
        }
        mSum = 0;
        sendBuffer = ByteBuffer.wrap(data);
        if (reqCmd == REQ_APDU) {
            packetBuffer = ByteBuffer.allocate(16);
        } else {
            packetBuffer = ByteBuffer.allocate(20);

        }
        packetBuffer.put(reqCmd);
        mCommand = cMsg1;
        mAction = cMsg2;
        // Both layouts use a 3-byte header: either type, auth and a 1-byte count, or type and a
        // 2-byte count.
        if (allowEncrypt) {
            packetBuffer.put((byte) 0); //auth
            // Packet count in the encrypted case rounds up per UART_PACK_LEN data bytes, as
            // continueWrite sends them, so 20 bytes gives 2. It is stored in one byte.
            if (data.length % UART_PACK_LEN == 0) {
                mSum = data.length / UART_PACK_LEN;
            } else {
                mSum = data.length / UART_PACK_LEN + 1;
            }
            packetBuffer.put((byte) mSum); //total size
            encryption = true;
        } else {
            // The unencrypted count is a 2-byte short: 26 bytes give 2 packets and 27 give 3.
            if (data.length % UART_PACK_LEN == 0) {
                mSum = (short) (data.length / UART_PACK_LEN);
            } else {
                mSum = (short) (data.length / UART_PACK_LEN + 1);
            }
            packetBuffer.put(HexUtil.shortToBytes((short) mSum)); //total size, 2B
            encryption = false;
        }
        packetBuffer.mark();

        // Every new send numbers its packets from 1 again.
        sendPacketIndex = 1;

        // Only the first packet goes out here. The rest are sent from the handler's what==1 case,
        // one each time that message arrives.
        L.d("--Servicewrite RXchar - status=" + continueWrite(mRxChar, encryption));
    }

    public void TurnOnContactInterface() {
    }

    public void TurnOffContactInterface() {
    }

    public void ResetContactInterface() {
    }

    /**
     * Sends an APDU through the chunked path with the REQ_CMD header and STATE_APDU, not through
     * list_apdu.
     */
    public void SendAPDU(byte[] apdu, boolean allowEncrypt, byte[] cMsg1, byte[] cMsg2) {
        sendData(allowEncrypt, REQ_CMD, apdu, STATE_APDU, cMsg1, cMsg2);
    }

    /**
     * Another way to do the discovery walk. It finds the FF10 service by comparing lowercase UUID
     * strings, because UUID.toString is lowercase, and caches its four characteristics. It needs a
     * client with discovered services; if no matching service is found, mRxService keeps its
     * earlier value.
     */
    public void enableTXNotification() {
        List<BluetoothGattService> serviceList = mBluetoothGatt.getServices();
        //遍历服务
        for (BluetoothGattService s : serviceList) {
            if (s.getUuid().toString().equals(
                    "0000FF10-0000-1000-8000-00805F9B34FB"
                            .toLowerCase())) {
                L.d(TAG + "found HpService:" + s.getUuid().toString());
                mRxService = s;
                break;
            }
        }
        if (mRxService == null) {
            return;
        }
        List<BluetoothGattCharacteristic> CharList = mRxService.getCharacteristics();
        //遍历特征值
        for (BluetoothGattCharacteristic c : CharList) {
            String uuid = c.getUuid().toString();
            if (uuid.toLowerCase().equals(
                    BleConstants.CHAR_WRITE_UUID.toString()
                            .toLowerCase())) {
                L.d(TAG + "found HpService3");
                mRxChar = c;
            }
            if (uuid.toLowerCase().equals(
                    BleConstants.CHAR_APDU_WRITE_UUID.toString()
                            .toLowerCase())) {
                L.d(TAG + "found HpService33");
                mRxAPDUChar = c;
            }
            if (uuid.toLowerCase().equals(
                    BleConstants.CHAR_NOTIFY_UUID.toString()
                            .toLowerCase())) {
                L.d(TAG + "found HpService4");
                mTxChar = c;
            }
            if (uuid.toLowerCase().equals(
                    BleConstants.CHAR_READ_UUID.toString()
                            .toLowerCase())) {
                L.d(TAG + "found HpService44");
                mTxAPDUChar = c;
                // Android's GATT client handles one request at a time and refuses a descriptor
                // write while another request is pending. Enabling APDU notifications two seconds
                // later keeps that write apart from the work done around discovery.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setAPDUNotificationForCharacteristic(true);
                    }
                }.start();
            }
        }
    }

    /**
     * Enable TXNotification
     */
    public void setNotificationForCharacteristic(boolean enable) {
        // Turns on local delivery for mTxChar, then writes each of its descriptors with the notify
        // value, or the indicate value if only indication is supported. Called from
        // onServicesDiscovered as soon as mTxChar is found.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }

        boolean ret = mBluetoothGatt.setCharacteristicNotification(
                mTxChar, enable);
        if (!ret) {
            L.d("--ServiceSeting proper notification status for characteristic failed!");
        }

        // This is also sometimes required (e.g. for heart rate monitors) to enable notifications/indications
        List<BluetoothGattDescriptor> bluetoothGattDescriptors = mTxChar.getDescriptors();
        // Every descriptor of the characteristic is written back to back, without waiting for the
        // descriptor-write callback.
        for (BluetoothGattDescriptor descriptor : bluetoothGattDescriptors) {
            if (descriptor != null) {
                if ((mTxChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((mTxChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Does the same for mTxAPDUChar. enableTXNotification calls it two seconds after finding that
     * characteristic.
     */
    public void setAPDUNotificationForCharacteristic(boolean enable) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        boolean ret = mBluetoothGatt.setCharacteristicNotification(mTxAPDUChar, enable);
        L.d("--\u6253\u5f00APDU\u901a\u77e5" + mTxAPDUChar.getUuid().toString());
        if (!ret) {
            L.d("--ServiceSeting proper notification status for characteristic failed!");
        }
        List<BluetoothGattDescriptor> bluetoothGattDescriptors = mTxAPDUChar.getDescriptors();
        for (BluetoothGattDescriptor descriptor : bluetoothGattDescriptors) {
            if (descriptor != null) {
                if ((mTxAPDUChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((mTxAPDUChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Takes the head packet of the head APDU frame inside a background job and writes it to
     * mRxAPDUChar. A successful write calls this again while mState is STATE_APDU. Does nothing
     * when the queue or its head frame is empty.
     */
    private void continueWriteAPDU() {
        if (list_apdu != null && list_apdu.size() > 0 && list_apdu.get(0).size() > 0) {
            MyApplication.getInstance().getJobManager().addJobInBackground(new MyJob("2"), new AsyncAddCallback() {
                @Override
                public void onAdded() {
                    mRxAPDUChar.setValue(list_apdu.get(0).get(0));
                    L.d("----指令:" + bytesToHexString(list_apdu.get(0).get(0)));
                    rwl.readLock().lock();
                    if (list_apdu.get(0).size() > 1) {
                        list_apdu.get(0).remove(list_apdu.get(0).get(0));
                    } else {
                        list_apdu.remove(list_apdu.get(0));
                    }
                    rwl.readLock().unlock();
                    mBluetoothGatt.writeCharacteristic(mRxAPDUChar);
                }
            });

        }
    }

    /**
     * One-byte replies gathered by ReceiveData. The handler passes them on once mSum reaches 0.
     */
    List<byte[]> receiveData = new ArrayList<>();

    /**
     * Handles one-byte acknowledgements. DISABLE_NOTIFY stores the value and posts what==1 so the
     * next chunk goes out; ENABLE_NOTIFY writes mSend, the last unencrypted packet, again.
     */
    private void ReceiveData(BluetoothGattCharacteristic characteristic) {
        //此处是接收到返回的数据
        if (characteristic.getValue().length == 1) {
            if (characteristic.getValue() == BleConstants.DISABLE_NOTIFY) {
                receiveData.add(characteristic.getValue());
                Message m = new Message();
                m.what = 1;
                handler.sendMessage(m);
            } else if (characteristic.getValue() == BleConstants.ENABLE_NOTIFY) {
                mRxChar.setValue(mSend);
                mBluetoothGatt.writeCharacteristic(mRxChar);
            }
        }
    }

    /**
     * Gives two lowercase hex digits per byte, masking with 0xFF so negative bytes work: 0x0A
     * gives 0a and -1 gives ff. Returns null, not an empty string, for null or empty input.
     */
    protected static final String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public byte[] synTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String str = sdf.format(date);
        String[] split = str.split("-");
        byte[] time = null;
        if (split.length > 0) {
            L.d("--yyyyHHHH:" + split[0] + "--" + split[1] + "--" + split[2] + "--" + split[3]);
            // Six bytes: the year minus 2000, then month, day, hour, minute and second, each
            // parsed from the formatted current time. Subtracting 2000 lets the year fit in one
            // byte. updateTime frames these bytes with type 0x33.
            time = new byte[]{(byte) (Integer.parseInt(split[0]) - 2000), (byte) Integer.parseInt(split[1]),
                    (byte) Integer.parseInt(split[2]), (byte) Integer.parseInt(split[3]), (byte) Integer.parseInt(split[4]),
                    (byte) Integer.parseInt(split[5])};
        }
        return time;
    }

    /**
     * Message codes for scanHandler. MyThread posts starScanningFlag for the timeout, and the scan
     * callback posts addDeviceFlag for each result.
     */
    public final int starScanningFlag = 3;
    public final int addDeviceFlag = 4;
    private boolean ISCONNECT = false;

    /**
     * Only logs at error level; nothing is shown to the user.
     */
    private void showMessage(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * A bonded device whose address ends the given MAC, ignoring case and colons, is connected at
     * once with no scan. Otherwise an LE scan runs and the timer thread stops it after sleepTime
     * seconds.
     */
    public void scanningDevice(int sleepTime, String blemac) {
        if (mBluetoothAdapter == null) {
            return;
        }
        this.bleMac = blemac;
        remoteBlueToothes = mBluetoothAdapter.getBondedDevices();
        if (remoteBlueToothes.size() > 0) {
            for (BluetoothDevice scanDevice : remoteBlueToothes) {
                L.i("---getBondedDevices" + scanDevice.getAddress());
                if (scanDevice != null && scanDevice.getAddress() != null && scanDevice.getName() != null) {
                    String address = scanDevice.getAddress().replace(":", "");
                    // The check is whether the requested MAC ends with the bonded address, both
                    // lowercased and without colons, so equal MACs match. The first such bonded
                    // device is connected and no scan runs.
                    if (blemac.toLowerCase().replace(":", "").endsWith(address.toLowerCase())) {
                        connect(scanDevice.getAddress());
                        return;
                    }
                }
            }
        }
        // scanningTimeOut is cleared before the scan starts so that the timer's first tick can end
        // it.
        scanningTimeOut = false;
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        // If a timer thread is still running, start() keeps it, and that thread picks up the new
        // length on its next sleep.
        this.sleepTime = sleepTime;
        start(starScanningFlag);
    }

    /**
     * Main-thread side of the scan. starScanningFlag ends a scan and its timer if they have not
     * ended yet; addDeviceFlag checks the latest stored result against bleMac.
     */
    final Handler scanHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case starScanningFlag: {
                        if (!scanningTimeOut) {
                            scanningTimeOut = true;
                            stopScanDevice();
                            stop();
                        }
                    }
                    break;
                    case addDeviceFlag:
                        if (mDevice != null && mRssi != 0) {
                            addDevice(mDevice, mRssi);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

    List<byte[]> mApdu = new ArrayList<>();
    /**
     * Refused until discovery has found the APDU write characteristic and the state is DISCOVERED.
     * An APDU of up to 14 bytes goes as one packed packet; a longer one is split by ApduUtil into
     * a frame of several packets.
     */
    public void SendmApdu(byte[] apdu) {
        if (mRxAPDUChar == null) {
            L.d(TAG + "" + mRxAPDUChar + "-" + mBluetoothGatt);
            return;
        }
        if (mBluetoothGatt == null || mConnectionState != STATE_DISCOVERED) {
            L.d(TAG + "" + mRxAPDUChar + "-" + mBluetoothGatt);
            return;
        }
        if (list_apdu == null) {
            list_apdu = MyApplication.getInstance().getRxQueue();
        }
        if (apdu.length <= 14) {
            sendSingleApdu(apdu);
        } else {
            sendMoreApdu(apdu);
        }
        // mState becomes STATE_APDU after the job is queued. The write completion that reads it
        // comes later, from the stack.
        mState = STATE_APDU;
    }

    /**
     * The split frame goes behind any queued APDU frames, and a write of its first queued packet
     * is started at once.
     */
    private void sendMoreApdu(byte[] apdu) {
        Log.d("Magic---", bytesToHexString(apdu));
        list_apdu.add(ApduUtil.splitApdu(apdu));
        continueWriteAPDU();
    }

    private void sendSingleApdu(byte[] apdu) {
        Log.d("Magic---", bytesToHexString(apdu));
        List<byte[]> list = new ArrayList<>();
        list.add(ApduUtil.packApdu(apdu));
        list_apdu.add(list);
        continueWriteAPDU();
    }

    /**
     * Reassembles a REQ_APDU frame. After the type byte come the length, the total packet count,
     * the packet number, a reserved byte and the high checksum byte; then length minus 4 content
     * bytes, so length 17 carries 13; then the low checksum byte.
     */
    private void setAAData(byte[] data) {
        ByteBuffer packet = ByteBuffer.wrap(data);
        packet.mark();
        Log.i("ReceiveData", "ReceiveData: " + bytesToHexString(packet.array()));
        if (REQ_APDU == packet.get()) {
            byte[] length = new byte[1];
            packet.get(length);
            short length2 = HexUtil.bytesToShortBE(length, 0);
            byte[] sNo = new byte[1];
            packet.get(sNo);
            short sNo2 = HexUtil.bytesToShortBE(sNo, 0);
            byte[] pNo = new byte[1];
            packet.get(pNo);
            short pNo2 = HexUtil.bytesToShortBE(pNo, 0);
            byte[] reserve = new byte[1];
            packet.get(reserve);
            byte[] crc32_h = new byte[1];
            packet.get(crc32_h);
            byte[] content = new byte[length2 - 4];
            packet.get(content);
            byte crc32_l = packet.get();//crc
            packet.reset();
            // Sized on the first packet of a frame as total packets times 13 and kept across
            // packets until the last one arrives.
            if (receiveBuffer == null) {
                receiveBuffer = ByteBuffer.allocate(sNo2 * UART_PACK_LEN);
            }
            receiveBuffer.put(content);
            Log.d("receiveBuffer:", bytesToHexString(receiveBuffer.array()));
            // When the packet number equals the total, the bytes gathered so far are broadcast as
            // ACTION_DATA_AVAILABLE and the buffer is dropped for the next frame.
            if (pNo2 == sNo2) {
                byte[] receivedFrame = Arrays.copyOf(receiveBuffer.array(), receiveBuffer.position());
                broadcastUpdate("com.cityband.c6.ACTION_DATA_AVAILABLE", receivedFrame);
                receiveBuffer = null;
            }
        }
    }

    /**
     * Does the same reassembly for REQ_CMD packets, which carry a 2-byte little-endian total and
     * packet number plus an auth byte. The content is the packet length minus 7 header and
     * checksum bytes, so a 20-byte packet carries 13. It shares receiveBuffer with setAAData.
     */
    private void setABData(byte[] data) {
        ByteBuffer packet = ByteBuffer.wrap(data);
        packet.mark();
        Log.i("ReceiveData", "ReceiveData: " + bytesToHexString(packet.array()));
        if (REQ_CMD == packet.get()) {
            byte[] sNo = new byte[2];
            packet.get(sNo);
            short sNo2 = HexUtil.bytesToShortLE(sNo, 0);
            byte[] pNo = new byte[2];
            packet.get(pNo);
            short pNo2 = HexUtil.bytesToShortLE(pNo, 0);
            int authen = packet.get() & 0xFF;
            byte[] content = new byte[packet.array().length - 1 - 2 - 2 - 1 - 1];
            packet.get(content);
            byte crc32_l = packet.get();//crc
            packet.reset();
            if (receiveBuffer == null) {
                receiveBuffer = ByteBuffer.allocate(sNo2 * UART_PACK_LEN);
            }
            receiveBuffer.put(content);
            Log.d("receiveBuffer:", bytesToHexString(receiveBuffer.array()));
            if (pNo2 == sNo2) {
                byte[] receivedFrame = Arrays.copyOf(receiveBuffer.array(), receiveBuffer.position());
                broadcastUpdate("com.cityband.c6.ACTION_DATA_AVAILABLE", receivedFrame);
                receiveBuffer = null;
            }
        }
    }

    /**
     * Queues a fixed one-packet frame on list_apdu and starts sending it. Unlike SendmApdu it does
     * not check the connection or set mState.
     */
    public void sendPowerOff() {
        List<byte[]> data = new ArrayList<>();
        data.add(HexUtil.hexToBytes("1001000104"));
        if (list_apdu == null) {
            list_apdu = MyApplication.getInstance().getRxQueue();
        }
        list_apdu.add(data);
        continueWriteAPDU();
    }

    /**
     * Counterpart of sendPowerOff with its own fixed frame. onCharacteristicChanged tells the two
     * replies apart by their hex prefixes.
     */
    public void sendPowerOn() {
        List<byte[]> data = new ArrayList<>();
        data.add(HexUtil.hexToBytes("1001000103"));
        if (list_apdu == null) {
            list_apdu = MyApplication.getInstance().getRxQueue();
        }
        list_apdu.add(data);
        continueWriteAPDU();
    }

    /**
     * Writes one value straight to mRxChar, outside the queue. While mState is STATE_BLE, its
     * completion still makes onCharacteristicWrite send the next queued packet.
     */
    public void writeRXCharacteristic(byte[] value) {
        mRxChar.setValue(value);
        boolean status = mBluetoothGatt.writeCharacteristic(mRxChar);

        L.d("--Servicewrite TXchar - status=" + status);
    }

    /**
     * These progress callbacks are read by onCharacteristicWrite. Each stays set until it is
     * replaced, and passing null turns it off.
     */
    public void setIBigBmpUpCall(BigBmpUpCallback cmd) {
        this.iBigBmpUpCall = cmd;
    }

    public void setIBmp128Call(Bmp128Callback cmd) {
        this.ibmp128Call = cmd;
    }

    public void setIBmpUpCall(BmpUpCallback cmd) {
        this.iBmpUpCall = cmd;
    }

    public void setIFileCall(FileCallback cmd) {
        this.iFileCall = cmd;
    }

    /**
     * Looks up the characteristic in the standard Device Information service (0x180A), reads it
     * and turns on local notifications. The value comes back through onCharacteristicRead as the
     * firmware broadcast; if the service or characteristic is missing, nothing happens.
     */
    public void readFirmwareVersion() {
        BluetoothGattCharacteristic firmwareCharacteristic = getCharcteristic(
                "0000180A-0000-1000-8000-00805F9B34FB",
                BleConstants.DEVICE_INFO_CHAR_UUID.toString());
        if (firmwareCharacteristic != null) {
            readCharacteristic(firmwareCharacteristic);
            setCharacteristicNotification(firmwareCharacteristic, true);
        }
    }

    /**
     * The parameter named UUID hides the class, which is why java.util.UUID is written out in full
     * here.
     */
    private BluetoothGattCharacteristic getCharcteristic(String service, String UUID) {
        BluetoothGattService mBluetoothGattService = getService(java.util.UUID.fromString(service));
        if (mBluetoothGattService == null) {
            L.d(TAG + "Can not find 'BluetoothGattService'");
            return null;
        }
        BluetoothGattCharacteristic characteristic = mBluetoothGattService.getCharacteristic(java.util.UUID.fromString(UUID));
        if (characteristic != null) {
            return characteristic;
        } else {
            L.d(TAG, "Can not find 'BluetoothGattCharacteristic'");
            return null;
        }
    }


    /**
     * Must be set before any DFU progress event arrives, because the listener below passes each
     * event to iDfuCall without a null check.
     */
    public void setDfuListener(DfuCallback cmd) {
        this.iDfuCall = cmd;
    }

    /**
     * Registered in onCreate for the whole life of the service. Every event is passed on
     * unchanged.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListener() {
            @Override
            public void onDeviceConnected(String deviceAddress) {
                iDfuCall.onDeviceConnected(deviceAddress);
            }

            @Override
            public void onDeviceConnecting(String deviceAddress) {
                iDfuCall.onDeviceConnecting(deviceAddress);
            }

            @Override
            public void onDeviceDisconnected(String deviceAddress) {
                iDfuCall.onDeviceDisconnected(deviceAddress);
            }

            @Override
            public void onDeviceDisconnecting(String deviceAddress) {
                iDfuCall.onDeviceDisconnecting(deviceAddress);
            }

            @Override
            public void onDfuAborted(String deviceAddress) {
                iDfuCall.onDfuAborted(deviceAddress);
            }

            @Override
            public void onDfuCompleted(String deviceAddress) {
                iDfuCall.onDfuCompleted(deviceAddress);
            }

            @Override
            public void onDfuProcessStarted(String deviceAddress) {
                iDfuCall.onDfuProcessStarted(deviceAddress);
            }

            @Override
            public void onDfuProcessStarting(String deviceAddress) {
                iDfuCall.onDfuProcessStarting(deviceAddress);
            }

            @Override
            public void onEnablingDfuMode(String deviceAddress) {
                iDfuCall.onEnablingDfuMode(deviceAddress);
            }

            @Override
            public void onError(String deviceAddress, int error, int errorType, String message) {
                iDfuCall.onError(deviceAddress, error, errorType, message);
            }

            @Override
            public void onFirmwareValidating(String deviceAddress) {
                iDfuCall.onFirmwareValidating(deviceAddress);
            }

            @Override
            public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
                iDfuCall.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
                // Reaching 100 percent also sets the sync-flag preference to false.
                if (percent == 100) {
                    PrefsUtil.putDefaultBoolean(MyApplication.getAppContext(), PrefsUtil.SYNC_FLAG_KEY, false);
                }
            }
        };

    /**
     * A single shared instance, so removeCallbacks(sRunnable) in updateTime finds every post made
     * by onStartCommand and by updateTime itself.
     */
    private final Runnable sRunnable = new Runnable() {
            @Override
            public void run() {
                updateTime();
            }
        };

    //每分钟调用一次，如果不是蓝牙扫描中,而且未连接状态，开始扫描连接
    private void updateTime() {
        // Runs once a minute. At minute 00 a band with a ready link gets a time-sync frame. At any
        // minute, a link that is not ready leads to initialize and a reconnect to
        // mBluetoothDeviceAddress, unless an attempt is already in progress.
        String currentDate = getCurrentDate("mm");
        if (currentDate.equals("00")) {
            L.d("Kai-整点同步时间：" + MyApplication.getInstance().isLinkReady() + "，mConnectionState=" + mConnectionState);
            if (MyApplication.getInstance().isLinkReady()) {
                sendQueneCommand(getApplicationContext(), FrameUtil.splitFrames(synTime(), (byte) 0x33));
            } else {
                if (mConnectionState != STATE_CONNECTING) {
                    L.d("Kai-蓝牙地址:" + mBluetoothDeviceAddress);
                    initialize();
                    connect(mBluetoothDeviceAddress);
                } else {
                    L.d("Kai-已发起重连:_");
                }
            }
        } else {
            // Off the hour, the old client is closed before reconnecting; on the hour, connect
            // closes it instead.
            if (!MyApplication.getInstance().isLinkReady()) {
                L.d("Kai-蓝牙地址2:" + mBluetoothDeviceAddress);
                if (mConnectionState != STATE_CONNECTING) {
                    L.d("Kai-蓝牙地址:" + mBluetoothDeviceAddress);
                    L.d("------------7");
                    close();
                    initialize();
                    connect(mBluetoothDeviceAddress);
                } else {
                    L.d("Kai-已发起重连:_");
                }
            } else {
                L.d("Kai-不是整点忽略:当前分钟：" + currentDate);
            }
        }
        handler.removeCallbacks(sRunnable);
        handler.postDelayed(sRunnable, 60 * 1000);
    }

    /**
     * A missing remindType reads as 8. Type 100 asks for a reconnect and is ignored while
     * connecting, connected or discovered; every other type is forwarded to the band as a
     * reminder.
     */
    private final BroadcastReceiver remindReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    int remindType = intent.getIntExtra("remindType", 8);
                    L.d("--通知广播：" + remindType);
                    if (remindType == 100) {
                        if (mConnectionState != STATE_CONNECTING && mConnectionState != STATE_CONNECTED
                                && mConnectionState != STATE_DISCOVERED) {
                            // The address comes from the saved preference, not from
                            // mBluetoothDeviceAddress. An empty address makes connect return
                            // false.
                            initialize();
                            String address = PrefsUtil.getString2(context, LAST_ADDRESS, "");
                            connect(address);
                        }
                    } else {
                        // The content extra may be missing; syncNotify then treats its length as
                        // 0.
                        String remindTitle = intent.getStringExtra("remindTitle");
                        String remindContent = intent.getStringExtra("remindContent");
                        syncNotify(remindType, remindTitle, remindContent);
                    }

                }
            }
        };

    /**
     * Builds the reminder frame. Byte 0 is the type, the packed time starts at byte 1, byte 12
     * holds the title length, and the title starts at byte 13. After the title come the message
     * length byte and the message. The total is 14 + title + message bytes. The title is capped
     * at 35 bytes: a 40-byte title is cut to 35; the message at 255, what its length byte holds.
     * An empty message sends length 0 and no message bytes.
     */
    private void syncNotify(int remindType, String remindTitle, String remindContent) {
        try {
            // Lengths count UTF-8 bytes, not characters, so a title of 20 two-byte characters
            // counts as 40 and is cut to 35 bytes.
            int titleLenth = remindTitle.getBytes("UTF-8").length;
            //如果为空，mesLenth=0
            int mesLenth = TextUtils.isEmpty(remindContent) ? 0 : remindContent.getBytes("UTF-8").length;
            int maxLength = 35;
            if (titleLenth >= maxLength) {
                titleLenth = maxLength;
            }
            if (mesLenth > 255) {
                mesLenth = 255;
            }
            byte[] bytes = new byte[14 + titleLenth + mesLenth];
            // The time is getTime's month, day, hour and minute, turned into digits and packed by
            // HexUtil, then copied in from byte 1.
            byte[] time = HexUtil.packBcd(HexUtil.digitsToBytes(getTime()));

            byte[] appNameBt = remindTitle.getBytes("UTF-8");
            byte[] appMesBt = mesLenth == 0 ? null : remindContent.getBytes("UTF-8");
            bytes[0] = (byte) remindType;
            bytes[12] = (byte) titleLenth;
            System.arraycopy(time, 0, bytes, 1, time.length);
            System.arraycopy(appNameBt, 0, bytes, 13, titleLenth);
            bytes[titleLenth + 12 + 1] = (byte) mesLenth;
            if (appMesBt != null) {
                System.arraycopy(appMesBt, 0, bytes, 13 + titleLenth + 1, mesLenth);
            }
            L.d("---通知:" + bytesToHexString(bytes));
            // Framed with type 0x51 and queued. Nothing is sent unless the link is ready and
            // services have been discovered.
            sendQueneCommand(UartService.this, FrameUtil.splitFrames(bytes, (byte) 0x51));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the month, day, hour and minute string in MM-dd HH:mm form that syncNotify packs into
     * the reminder's time bytes.
     */
    private String getTime() {
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return dateFormat.format(date);
    }
}
