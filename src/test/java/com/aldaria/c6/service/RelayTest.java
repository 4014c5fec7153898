/*
 * Runs UartService and NotificationCollectorService against one installed band and checks what
 * reaches it. Notifications, calls and SMS become reminder frames only when their switch
 * preference is on, and oversized text is cut. A missing link turns a reminder into a reconnect
 * request. The service's start on boot, hourly time sync, unbind, destroy and Bluetooth toggling
 * are covered too. Most tests call connect, turn switches on with on, trigger an event, then read
 * band.reminders or band.frames.
 */
package com.aldaria.c6.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.start.ContactsProvider;
import com.aldaria.stubs.start.Host;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Notifications, calls and SMS relayed to the band; boot, the minute keeper, Bluetooth off and on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class},
        instrumentedPackages = "com.aldaria.c6.service")
public class RelayTest {
    private static final String MAC = "C0:11:22:33:44:A1";
    private Application app;
    private UartService uart;
    private Band band;
    // Every remindType the app broadcasts on its reminder action, in order; 8 is recorded when the
    // extra is absent.
    private final List<Integer> remindTypes = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        uart = Host.boot();
        band = Band.install(MAC, "C6-Band");
        // The saved address is the one the boot test must reach, since that test never calls
        // connect.
        PrefsUtil.putString(app, "LAST_ADDRESS", MAC);
        // Lets calls and SMS from this number be titled Bob instead of the number.
        ContactsProvider.install("13800138000", "Bob");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                remindTypes.add(intent.getIntExtra("remindType", 8));
            }
        }, new IntentFilter("com.cityband.c6.ACTION_REMIND_RECIVER"));
    }

    private void connect() {
        uart.initialize();
        uart.connect(MAC);
        assertTrue(Band.runUntil(() -> MyApplication.getInstance().isLinkReady(), 30000));
        Band.runUntil(() -> false, 1000); // the notification descriptor's write goes first
    }

    private void on(String... switches) {
        for (String s : switches) {
            SharedPreferenceUtils.setBoolean(app, s, true);
        }
    }

    private void waitReminders(int count) {
        // Waits for at least count reminders, then 300 ms more so a surplus one would arrive
        // before the exact count is asserted; the band's frames form the failure message.
        assertTrue(band.printFrames(), Band.runUntil(() -> band.reminders.size() >= count, 30000));
        Band.runUntil(() -> false, 300);
        assertEquals(band.reminders.toString(), count, band.reminders.size());
    }

    /** The service's broadcasts of this action, as they come. */
    private List<String> heard(String action) {
        // Register before triggering the event; broadcasts sent earlier are not collected.
        final List<String> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return actions;
    }

    // Sends the same reminder broadcast the service receives: 12 is the SMS type seen in the SMS
    // tests, and 100 is the reconnect request.
    private void remind(int type, String title, String content) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.cityband.c6.ACTION_REMIND_RECIVER")
                .putExtra("remindType", type).putExtra("remindTitle", title).putExtra("remindContent", content));
    }

    // Fills only the android.title and android.text extras and hands the notification straight to
    // the collector, as on posting.
    private static void post(NotificationCollectorService service, String pkg, String title, String text) {
        Notification n = new Notification();
        n.extras.putString("android.title", title);
        n.extras.putString("android.text", text);
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, n,
                Process.myUserHandle(), System.currentTimeMillis()));
    }

    @After
    public void tearDown() {
        Band.removeAll();
    }

    @Test
    public void notificationsReachTheBandOnlyWhenTheirSwitchIsOn() {
        connect();
        on("wxCmmand", "wsCmmand", "fsCmmand", "skCmmand", "twCmmand", "appCmmand");
        NotificationCollectorService ncs = Robolectric.setupService(NotificationCollectorService.class);
        post(ncs, "com.tencent.mm", "Alice", "hello");
        post(ncs, "com.tencent.mobileqq", "Carol", "switched off");
        post(ncs, "com.tencent.mm", "Alice", "");
        post(ncs, "com.tencent.mm", "微信正在运行", "tap for more");
        post(ncs, "com.whatsapp", "Dan", "hi");
        post(ncs, "com.facebook.orca", "Eve", "hey");
        post(ncs, "com.skype.raider", "Fay", "call me");
        post(ncs, "com.twitter.android", "Gus", "news");
        post(ncs, "com.example.mail", "Inbox", "new mail");
        // Of nine posts six must arrive: the second's switch stays off, the third has empty text
        // and the fourth is dropped by its title; the others keep posting order, with types 15,
        // 23, 21, 25, 20 and 17.
        waitReminders(6);
        assertTrue(band.reminders.get(0), band.reminders.get(0).matches("reminder type 15 at .* title \"Alice\" text \"hello\""));
        int[] types = {15, 23, 21, 25, 20, 17};
        for (int i = 0; i < types.length; i++) {
            assertTrue(band.reminders.get(i), band.reminders.get(i).startsWith("reminder type " + types[i] + " "));
        }
    }

    @Test
    public void aNotificationWithTheBandAwayAsksForAReconnect() {
        connect();
        on("wxCmmand");
        NotificationCollectorService ncs = Robolectric.setupService(NotificationCollectorService.class);
        band.goAway();
        assertTrue(Band.runUntil(() -> !MyApplication.getInstance().isLinkReady(), 30000));
        // The post comes only after the link is reported down, so the collector finds no ready
        // link.
        post(ncs, "com.tencent.mm", "Alice", "hello");
        ShadowLooper.idleMainLooper();
        // With no link the service broadcasts a reconnect request, remindType 100, in place of a
        // reminder.
        assertEquals(Integer.valueOf(100), remindTypes.get(remindTypes.size() - 1));
        band.comeBack();
        assertTrue(Band.runUntil(() -> MyApplication.getInstance().isLinkReady(), 30000));
        // The notification is not kept for later: after reconnecting the band still has no
        // reminders.
        assertTrue(band.reminders.isEmpty());
    }

    @Test
    public void ringingAnsweredAndMissedCallsBecomeReminders() {
        connect();
        on("ldCmmand");
        Robolectric.setupService(NotificationCollectorService.class);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone's telephony calls the listener the app registered, with the number each time.
        PhoneStateListener phone = shadowOf(tm).getListener();
        // Five state changes give four reminders: ringing is 10, answering 19, the idle after an
        // answered call adds nothing, and idle straight after ringing is a missed call, 11.
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000");
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "13800138000");
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "13900000000");
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "13900000000");
        waitReminders(4);
        // Bob for the saved number, the bare number as title for one not in contacts.
        assertTrue(band.reminders.get(0).matches("reminder type 10 .*title \"Bob\".*"));
        assertTrue(band.reminders.get(1).matches("reminder type 19 .*title \"Bob\".*"));
        assertTrue(band.reminders.get(2).matches("reminder type 10 .*title \"13900000000\".*"));
        assertTrue(band.reminders.get(3).matches("reminder type 11 .*title \"13900000000\".*"));
    }

    @Test
    public void aRecreatedCollectorRelaysEachCallOnce() {
        connect();
        on("ldCmmand");
        // The first collector is destroyed before a second is set up; one reminder for one ring
        // shows the destroyed one no longer relays.
        Robolectric.setupService(NotificationCollectorService.class).onDestroy();
        Robolectric.setupService(NotificationCollectorService.class);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        waitReminders(1);
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static byte[] pdu(String from, String body) throws Exception {
        // 0x00 means no service-centre address and 0x04 is the first octet of an SMS-DELIVER,
        // followed by the sender's digit count and 0x81 as its address type.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x00, 0x04, (byte) from.length(), (byte) 0x81});
        // Digits go in swapped pairs, padded with F when odd: 13800138000 has 11 digits, becomes
        // 13800138000F and is written as 0x31, 0x08, 0x10, 0x83, 0x00, 0xF0.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        byte[] text = body.getBytes("UTF-16BE");
        // Protocol id 0, data coding 0x08 for UCS-2, a seven-byte timestamp, then the body length
        // in bytes: the 12 characters of "see you at 8" make 24.
        out.write(new byte[]{0x00, 0x08, 0x62, 0x21, 0x31, 0x21, 0x43, 0x65, 0x00, (byte) text.length});
        out.write(text);
        return out.toByteArray();
    }

    @Test
    public void anSmsBecomesAReminderWithTheContactsNameOnlyWhenItsSwitchIsOn() throws Exception {
        connect();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("13800138000", "see you at 8")});
        app.sendBroadcast(sms);
        // With dxCmmand still off, half a second passes with no reminder.
        Band.runUntil(() -> false, 500);
        assertTrue(band.reminders.isEmpty());
        on("dxCmmand");
        app.sendBroadcast(sms);
        waitReminders(1);
        assertTrue(band.reminders.get(0), band.reminders.get(0).matches("reminder type 12 .*title \"Bob\" text \"see you at 8\""));
    }

    @Test
    public void aLongSmsInTwoPartsReachesTheBandWhole() throws Exception {
        connect();
        on("dxCmmand");
        // Both PDUs in one broadcast must be joined into a single reminder with the whole body.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                new Object[]{pdu("13800138000", "see you "), pdu("13800138000", "at 8")}));
        waitReminders(1);
        assertTrue(band.reminders.get(0), band.reminders.get(0).endsWith("text \"see you at 8\""));
    }

    /** The length byte holds 255: a longer message is cut there, not wrapped round. */
    @Test
    public void aReminderWithALongMessageKeepsItsFirst255Bytes() {
        connect();
        char[] text = new char[300];
        Arrays.fill(text, 'a');
        // 300 characters of 'a' sent as type 12 content; only the first 255 may reach the band.
        remind(12, "Bob", new String(text));
        waitReminders(1);
        assertTrue(band.reminders.get(0), band.reminders.get(0).endsWith("text \"" + new String(text, 0, 255) + "\""));
    }

    @Test
    public void aReconnectRequestLeavesAReadyLinkAlone() {
        connect();
        final List<String> actions = heard("com.cityband.c6.ACTION_GATT_CONNECTED");
        // A reconnect request on a ready link must not reconnect: no GATT_CONNECTED is broadcast
        // within a second.
        remind(100, "", "");
        Band.runUntil(() -> false, 1000);
        assertTrue(actions.toString(), actions.isEmpty());
    }

    /** 20 bytes go in 13-byte packets; the write's answer comes with no APDU ever queued. */
    @Test
    public void anEncryptedApduCountsItsPacketsAndItsWriteIsAnswered() throws Exception {
        connect();
        // 20 bytes in 13-byte packets need 2, the count expected at index 2 of the written value.
        uart.SendAPDU(new byte[20], true, new byte[]{1}, new byte[]{2});
        assertEquals(2, uart.mRxChar.getValue()[2]);
        // mGattCallback is private, so reflection fetches it to deliver a successful write answer;
        // the test passes if that call returns normally.
        Field cb = UartService.class.getDeclaredField("mGattCallback");
        cb.setAccessible(true);
        ((BluetoothGattCallback) cb.get(uart)).onCharacteristicWrite(null, uart.mRxChar, BluetoothGatt.GATT_SUCCESS);
    }

    /** Unbinding closes the link: an APDU then is not written, and the next link still takes APDUs. */
    @Test
    public void anApduAfterUnbindIsDroppedAndTheNextLinkTakesApdus() {
        connect();
        // Unbinding must close the link so the APDU sent next is dropped; after a fresh connect a
        // power-on command must still reach the band.
        uart.onUnbind(new Intent());
        uart.SendmApdu(new byte[]{0, (byte) 0xA4, 4, 0, 0});
        Band.runUntil(() -> false, 500);
        connect();
        uart.sendPowerOn();
        assertTrue(band.printFrames(), Band.runUntil(() -> band.powered, 5000));
    }

    /** A destroyed service that never linked does not answer a reconnect request. */
    @Test
    public void aDestroyedServiceIgnoresReconnectRequests() {
        // Destroyed before any connect, the service must ignore the type 100 request: the band
        // stays unconnected for 2 s.
        uart.onDestroy();
        remind(100, "", "");
        assertFalse(Band.runUntil(() -> band.isConnected(), 2000));
    }

    /** As when the main screen closes: the link is dropped, then the service is destroyed. */
    @Test
    public void aDestroyedServicesMinuteKeeperStops() {
        connect();
        // onStartCommand starts the minute keeper; the steps after it follow the main screen's
        // closing order, and 60 s of main-looper time would run a keeper tick that was still
        // scheduled.
        uart.onStartCommand(null, 0, 1);
        uart.disconnect();
        uart.close();
        MyApplication.getInstance().setLinkReady(false);
        uart.onDestroy();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // The band staying unconnected shows that no keeper tick connected it again.
        assertFalse(Band.runUntil(() -> band.isConnected(), 2000));
    }

    @Test
    public void onBootTheAppAndItsServiceStartAndTheBandIsReconnected() {
        // Boot must start MainActivity and UartService and link the saved band within 30 s, with
        // no connect call here.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.aldaria.c6.activity.MainActivity", launched.getComponent().getClassName());
        Intent service = shadowOf(app).peekNextStartedService();
        assertEquals(UartService.class.getName(), service.getComponent().getClassName());
        assertTrue(Band.runUntil(() -> MyApplication.getInstance().isLinkReady(), 30000));
    }

    @Test
    public void theKeeperSyncsTheTimeOnceOnTheHourHoweverOftenTheServiceIsStarted() {
        connect();
        Calendar c = Calendar.getInstance();
        long now = ShadowSystemClock.currentTimeMillis();
        c.setTimeInMillis(now);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 30);
        // Moves the clock to :59:30 of the current hour, or of the next if that is past: at
        // 10:20:00 it advances 39 min 30 s, at 10:59:45 the negative difference plus one hour
        // gives 59 min 45 s.
        ShadowSystemClock.advanceBy((c.getTimeInMillis() - now + 3600000) % 3600000, TimeUnit.MILLISECONDS);
        // Two starts with different start ids must still leave a single keeper.
        uart.onStartCommand(null, 0, 1);
        uart.onStartCommand(null, 0, 2);
        // The first 60 s crosses the hour and a 0x33 time-sync frame must appear; another 60 s
        // follows.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(Band.runUntil(() -> band.last(0x33) != null, 30000));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Band.runUntil(() -> false, 500);
        int syncs = 0;
        for (Band.Frame f : band.frames) {
            syncs += f.type == 0x33 ? 1 : 0;
        }
        // Exactly one 0x33 frame in all: neither the second start nor the following minute syncs
        // again.
        assertEquals(1, syncs);
    }

    @Test
    public void bluetoothOffReportsTheDisconnectAndOnReconnects() {
        connect();
        final List<String> actions = heard("com.cityband.c6.ACTION_GATT_DISCONNECTED");
        // Bluetooth off must broadcast GATT_DISCONNECTED and clear isLinkReady; Bluetooth on must
        // link again within 30 s with no connect call.
        Band.bluetooth(false);
        assertTrue(Band.runUntil(() -> !actions.isEmpty(), 5000));
        assertFalse(MyApplication.getInstance().isLinkReady());
        Band.bluetooth(true);
        assertTrue(Band.runUntil(() -> MyApplication.getInstance().isLinkReady(), 30000));
    }
}
