/*
 * Turns phone calls, posted notifications and Bluetooth power-on events into local broadcasts,
 * each carrying a numeric remind type, a title and a content string. A PhoneStateListener follows
 * each call through the ringing, off-hook and idle states. It shares the application's ringing
 * flag and the answered field to tell an answered call from a missed one. onNotificationPosted
 * reads the title and text from the notification extras, forwards them for enabled packages, and
 * forwards nothing while the ringing flag is set. A type 100 broadcast requests a connection both
 * when Bluetooth turns on and when a notification arrives without a ready link. Each forwarding
 * path is switched on by a boolean in shared preferences.
 */
package com.aldaria.c6.service;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.app.util.ContactLookup;
import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;

import java.lang.reflect.Field;

public class NotificationCollectorService extends NotificationListenerService {
    private MyApplication myApplication;
    /**
     * Reacts only to Bluetooth turning on, which requests a connection; other adapter states and
     * other actions do nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: //bluetooth state changed
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_ON:
                            connectBle();
                            break;
                    }
                default:
            }
        }
    };

    /**
     * Every event leaves the service through this local broadcast; receivers read the remindType,
     * remindTitle and remindContent extras.
     */
    private void broadcastRemind(int remindType, String title, String content) {
        Intent remindIntent = new Intent("com.cityband.c6.ACTION_REMIND_RECIVER");
        remindIntent.putExtra("remindType", remindType);
        remindIntent.putExtra("remindTitle", title);
        remindIntent.putExtra("remindContent", content);
        LocalBroadcastManager.getInstance(this).sendBroadcast(remindIntent);
    }

    private TelephonyManager telephonyManager;

    private MyPhoneStateListener myPhoneStateListener;

    /**
     * Called from onCreate; onDestroy relies on the telephonyManager and listener set here to stop
     * the callbacks.
     */
    private void getIncomingCall() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneStateListener = new MyPhoneStateListener();
        // PhoneStateListener.LISTEN_CALL_STATE更新电话状态
        telephonyManager.listen(myPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 监听类
     */
    class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            mIncomingNumber = incomingNumber; // 获得来电电话
            // The ldCmmand preference gates every call broadcast. When it is off, answered is
            // never set to true, but the ringing flag is still cleared on off-hook and idle.
            boolean ldEnabled = SharedPreferenceUtils.getBoolean(getApplicationContext(), "ldCmmand", false);
            //查找通讯录中是此号码名字
            String contactName = ContactLookup.getContactName(getApplicationContext(),
                    incomingNumber);
            // The contact name is used when one is found. An empty or null lookup result, as for
            // numbers under 11 characters, falls back to the raw incoming number.
            String name;
            if (TextUtils.isEmpty(contactName)) {
                //没有查找到联系人则设置显示调用的手机号码
                name = incomingNumber;
            } else {
                name = contactName;
            }
            Log.d("--", "-----name:" + contactName + "-" + name + "--phone:" + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
                    // The ringing flag is read before it is cleared. Example: ringing sets it and
                    // sends type 10; hanging up without answering then arrives here with rang true
                    // and answered false, so type 11 is sent. If the call was answered, off-hook
                    // already cleared the flag and set answered, so no type 11 is sent.
                    boolean rang = myApplication.ringing; // a missed call rang first
                    myApplication.setRinging(false);
                    L.d("---CALL_STATE_IDLE");
                    if (ldEnabled) {
                        if (myApplication.isLinkReady() && !answered && rang)
                            broadcastRemind(11, name, "");
                    }
                    // Reset for the next call whatever the preference says.
                    answered = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
                    L.d("---CALL_STATE_RINGING");
                    if (ldEnabled) {
                        if (myApplication.isLinkReady()) {
                            // Set only while the link is ready; onNotificationPosted drops app
                            // notifications while this flag is true.
                            myApplication.setRinging(true);
                            broadcastRemind(10, name, "");
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机状态
                    L.d("---CALL_STATE_OFFHOOK");
                    // Cleared even when the preference is off, so notifications are forwarded
                    // again once the call is picked up.
                    myApplication.setRinging(false);
                    if (ldEnabled) {
                        if (myApplication.isLinkReady()) {
                            // Recorded so that the idle state after the call does not report it as
                            // missed.
                            answered = true;
                            broadcastRemind(19, name, "");
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Last number passed to the call listener.
     */
    private String mIncomingNumber = ""; // 来电电话

    /**
     * True from an enabled off-hook until the next idle state.
     */
    private boolean answered = false; // 是否电话流程

    public void connectBle() {
      broadcastRemind(100,"","");
    }

    /**
     * Limits mReceiver to Bluetooth adapter state changes.
     */
    private IntentFilter makeFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached before getIncomingCall registers the listener, because the call callbacks read
        // and write the application's ringing flag.
        myApplication = MyApplication.getInstance();
        registerReceiver(mReceiver, makeFilter());
        toggleNotificationListenerService();
        getIncomingCall();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Stops the call callbacks with LISTEN_NONE, using the same listener instance that
        // getIncomingCall registered.
        telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    //先禁用再启用组件
    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationCollectorService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        // DONT_KILL_APP keeps the app process running across both changes; the enabling call comes
        // last, so the component ends up enabled.
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationCollectorService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Without a ready link, the notification itself is dropped and only a connection request
        // of type 100 is broadcast.
        if (!MyApplication.getInstance().isLinkReady()) {
            L.d("nortify：没有连接 发起连接");
            connectBle();
        } else {
            Notification notification = sbn.getNotification();
            if (notification != null) {
                String tickerText = "";
                if (notification.tickerText != null) {
                    tickerText = notification.tickerText.toString();
                }
                long postTime = notification.when;

                final int SDK_INT = Build.VERSION.SDK_INT;// 获取系统版本
                Bundle extras = null;
                // On API 18 the extras Bundle is read through reflection; from API 19 the public
                // field is used directly.
                if (SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        Field field = Notification.class.getDeclaredField("extras");
                        extras = (Bundle) field.get(notification);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else if (SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    extras = notification.extras;
                }

                // Each preference switches on one forwarding path, and each defaults to off when
                // it is unset.
                boolean qqEnabled = SharedPreferenceUtils.getBoolean(getApplicationContext(), "qqCmmand", false);
                boolean wxEnabled = SharedPreferenceUtils.getBoolean(getApplicationContext(), "wxCmmand", false);
                boolean appEnabled = SharedPreferenceUtils.getBoolean(getApplicationContext(), "appCmmand", false);
                boolean wsEnabled = SharedPreferenceUtils.getBoolean(getApplicationContext(), "wsCmmand", false);
                boolean dxEnabled = SharedPreferenceUtils.getBoolean(getApplicationContext(), "dxCmmand", false);
                boolean fsEnabled = SharedPreferenceUtils.getBoolean(getApplicationContext(), "fsCmmand", false);
                boolean skEnabled = SharedPreferenceUtils.getBoolean(getApplicationContext(), "skCmmand", false);
                boolean twEnabled = SharedPreferenceUtils.getBoolean(getApplicationContext(), "twCmmand", false);
                // A missing title, text or sub-text becomes an empty string, so the checks below
                // can call string methods on it.
                String title = extras.getString("android.title");
                if (title == null)
                    title = "";
                String text = extras.getString("android.text");
                if (text == null)
                    text = "";
                String subText = extras.getString("android.subText");
                if (subText == null)
                    subText = "";
                String model = Build.MODEL;
                L.i("--" + title + ":" + text + ":" + subText);
                // Notifications whose title ends with 正在运行 ("running") are skipped.
                if (!title.endsWith("正在运行")) {
                    L.i("--PACKAGE:" + sbn.getPackageName());

                    // While the ringing flag set by the call listener is true, every notification
                    // is dropped.
                    if (!myApplication.ringing) {
                        switch (sbn.getPackageName()) {
                            case "com.tencent.mm":       //微信
                                // Each messaging case forwards only when its own preference is on
                                // and the text is non-empty, and each sends its own remind type;
                                // this case sends COMMON_MM.
                                if (wxEnabled && !text.isEmpty() && !TextUtils.isEmpty(text)) {
                                    broadcastRemind(COMMON_MM, title, text);
                                }
                                break;

                            case "com.android.mms":      //短信
                                // SMS notifications are forwarded with type 12 only on the one
                                // device model named here, and without the empty-text check the
                                // other cases use.
                                if ("Redmi Note 7".equals(model)) {
                                    if (dxEnabled) {
                                        broadcastRemind(12, title, text);
                                    }
                                }
                                break;

                            case "com.tencent.mobileqq":  //QQ

                                if (qqEnabled && !text.isEmpty() && !TextUtils.isEmpty(text)) {
                                    broadcastRemind(14,title,text);
                                }
                                break;

                            case "com.whatsapp":    //WhatsApp
                                if (wsEnabled && !text.isEmpty() && !TextUtils.isEmpty(text)) {
                                    broadcastRemind(23, title, text);
                                }
                                break;
                            case "com.facebook.orca": //facebook

                                if (fsEnabled && !text.isEmpty() && !TextUtils.isEmpty(text)) {
                                    broadcastRemind(21, title, text);
                                }
                                break;
                            case "com.skype.raider": //skype

                                if (skEnabled && !text.isEmpty() && !TextUtils.isEmpty(text)) {
                                    broadcastRemind(25, title, text);
                                }
                                break;
                            case "com.twitter.android": //twitter

                                if (twEnabled && !text.isEmpty() && !TextUtils.isEmpty(text)) {
                                    broadcastRemind(20, title, text);
                                }
                                break;


                        }

                        // The appEnabled path covers every package outside the excluded list. That
                        // list holds the switch's seven packages plus com.android.mms.service, so
                        // those eight never produce a type 17 broadcast, even when their own
                        // preference is off.
                        if (appEnabled) {
                            if (!sbn.getPackageName().equals("com.tencent.mobileqq") &&
                                    !sbn.getPackageName().equals("com.tencent.mm") &&
                                    !sbn.getPackageName().equals("com.android.mms") &&          //短信
                                    !sbn.getPackageName().equals("com.android.mms.service") &&  //短信
                                    !sbn.getPackageName().equals("com.whatsapp") &&
                                    !sbn.getPackageName().equals("com.facebook.orca") &&
                                    !sbn.getPackageName().equals("com.skype.raider") &&
                                    !sbn.getPackageName().equals("com.twitter.android")) {
                                if (!text.isEmpty() && !TextUtils.isEmpty(text)) {
                                    //其他应用的通知
                                    broadcastRemind(17, title, text);
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    //移除 notification
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removal is only logged, and no broadcast is sent.
        Log.i("zpf", "shut-----" + sbn);
    }

    /**
     * Remind type sent by the first case of the package switch in onNotificationPosted.
     */
    private static final int COMMON_MM = 15;
}
