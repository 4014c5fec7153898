/*
 * Tests the settings screen with the band's address and name saved in setUp and, where needed, the
 * versions set through checked(), which stores what MainActivity's version check would leave. The
 * tests cover the header and update badges, restart (0x30) and factory reset (0x32) with the
 * unbinding that follows, downloading an app update, starting DfuService for the firmware, the
 * loading dialog's 30 s timeout, and opening the about, feedback and profile screens. Ui.connect
 * links the band only in the tests whose actions need it.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.VersionBean;
import com.aldaria.c6.service.DfuService;
import com.aldaria.c6.service.UartService;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.start.Host;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.server.ApiServer;
import com.aldaria.stubs.start.GeocoderShadow;
import com.google.gson.Gson;
import com.vlawatch.citya.R;

import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Settings: header and badges, factory reset and restart, app and firmware update, other screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class, GeocoderShadow.class})
public class SettingActivityTest {
    private UartService uart;
    private ApiServer server;
    private Band band;
    private SettingActivity a;

    @Before
    public void setUp() {
        uart = Host.boot();
        server = Ui.server();
        band = Band.install("C0:11:22:33:44:A1", "C6-Band");
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "LAST_ADDRESS", band.mac);
        // Stored under KEY_DEVICE_NAME; the header shows it as the band's name.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), PrefsUtil.KEY_DEVICE_NAME, "C6-Band");
    }

    /** What MainActivity's version check stores when the server offers these versions. */
    private void checked(String appver, String fwver) {
        server.setVersions(appver, fwver);
        String url = server.url() + "files/";
        // Gson reads this lenient JSON with single quotes and unquoted names; e.g. checked("2.0",
        // "1.5.4") gives path ".../files/app-2.0.apk" and fwpath ".../files/fw-1.5.4.zip", the
        // files the update test expects to be downloaded.
        VersionBean bean = new Gson().fromJson("{Code:'0000',Data:{appver:'" + appver + "',appnote:'A',path:'" + url + "app-"
                + appver + ".apk',fwver:'" + fwver + "',fwnote:'F',fwpath:'" + url + "fw-" + fwver + ".zip'}}", VersionBean.class);
        PrefsUtil.putObject(RuntimeEnvironment.getApplication(), PrefsUtil.KEY_VERSION_BEAN, bean);
        // An app update is flagged unless the offered version is "1.0", and a firmware update
        // whenever a firmware version is offered, so checked("2.0", "") sets true and false.
        PrefsUtil.putDefaultBoolean(RuntimeEnvironment.getApplication(), PrefsUtil.KEY_APP_UPDATE, !appver.equals("1.0"));
        PrefsUtil.putDefaultBoolean(RuntimeEnvironment.getApplication(), PrefsUtil.KEY_FW_UPDATE, !fwver.isEmpty());
    }

    // Presses the positive button of the newest dialog, which must be an AlertDialog for the cast
    // to succeed.
    private void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @After
    public void tearDown() {
        Band.removeAll();
    }

    /** Job 13: name and ID; only the badge of the offered update shows. */
    @Test
    public void headerAndBadges() {
        checked("2.0", "");
        a = Ui.open(SettingActivity.class, null);
        assertEquals("C6-Band", ((TextView) a.findViewById(R.id.tv_set_name)).getText().toString());
        // The ID is the address without colons: "C0:11:22:33:44:A1" gives "C011223344A1".
        assertEquals("C011223344A1", ((TextView) a.findViewById(R.id.tv_set_id)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_set_app_up).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_set_fram_up).getVisibility());
    }

    /** Job 14: restart 0x30; factory reset 0x32, "OK" unbinds and reopens registration; unlinked: a tip. */
    @Test
    public void resetAndRestart() {
        a = Ui.open(SettingActivity.class, null);
        Ui.click(a.findViewById(R.id.rv_set_hfcc));
        // Before the band is linked, the reset button only shows the not-connected tip.
        assertTrue(Ui.texts(a).contains(Ui.str(R.string.ble_not_connect)));
        Ui.connect(uart, band);
        Ui.click(a.findViewById(R.id.rv_set_hfcc));
        Ui.click(Ui.dialogView(R.id.tv_bwl_sure));
        // Waits for the screen to finish after the reset is confirmed.
        assertTrue(Band.runUntil(a::isFinishing, 10000));
        assertEquals("factory reset", band.last(0x32).text);
        Intent next = Ui.started();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(band.mac, next.getStringExtra("mac"));
        // The factory reset cleared the saved address.
        assertEquals("", PrefsUtil.getString2(a, "LAST_ADDRESS", "x"));
        Ui.click(a.findViewById(R.id.rv_set_restart));
        Ui.click(Ui.dialogView(R.id.tv_bwl_sure));
        assertTrue(Band.runUntil(() -> band.last(0x30) != null, 10000));
    }

    /** Job 15: the APK is downloaded and handed on; 0x31, the bootloader found, DfuService started with the zip. */
    @Test
    public void appAndFirmwareUpdate() {
        checked("2.0", "1.5.4");
        // The band reports 1.5.3 while 1.5.4 is offered, so a firmware update applies.
        band.firmware = "1.5.3";
        Ui.connect(uart, band);
        MyApplication.getInstance().setFirmwareVersion("1.5.3");
        a = Ui.open(SettingActivity.class, null);
        Ui.click(a.findViewById(R.id.rv_set_app_updat));
        ok();
        // The downloaded APK is handed on as an activity start; the wait covers the download.
        assertTrue(Band.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 15000));
        assertEquals(Intent.ACTION_VIEW, Ui.started().getAction());
        // Exactly one request for the APK file reached the server.
        assertEquals(1, server.getRecords("files/app-2.0.apk").size());

        Ui.click(a.findViewById(R.id.rv_set_gjgx));
        ok();
        final Intent[] started = new Intent[1];
        assertTrue(Band.runUntil(() -> {
            // Drains every started service and keeps the last DfuService intent, since other
            // services may start around it.
            for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) {
                started[0] = DfuService.class.getName().equals(i.getComponent().getClassName()) ? i : started[0];
            }
            return started[0] != null;
        }, 20000));
        Intent dfu = started[0];
        // DFU targets the band's bootloader address, not the band's own address.
        assertEquals(band.bootloader().mac, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertTrue(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH).endsWith("fw-1.5.4.zip"));
        assertEquals("enter DFU", band.last(0x31).text);
        assertEquals(1, server.getRecords("files/fw-1.5.4.zip").size());
    }

    /** A loading dialog closed early does not time out the next one before its own 30 s. */
    @Test
    public void nextLoadingDialogKeepsItsOwnTimeout() {
        a = Ui.open(SettingActivity.class, null);
        a.showLoadingDialog(true, "one");
        a.dismissLoadingDialog();
        // Dialog one closed at 0 s and dialog two opens at 20 s; at 35 s a timer left over from
        // one would already have fired, while two's own 30 s runs until 50 s.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        a.showLoadingDialog(true, "two");
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 16: about, feedback and profile (not from registration). */
    @Test
    public void opensOtherScreens() {
        a = Ui.open(SettingActivity.class, null);
        Ui.click(a.findViewById(R.id.rv_set_about));
        assertEquals(AboutActivity.class.getName(), Ui.started().getComponent().getClassName());
        Ui.click(a.findViewById(R.id.rv_set_opinion));
        assertEquals(OpinionActivity.class.getName(), Ui.started().getComponent().getClassName());
        Ui.click(a.findViewById(R.id.rv_set_grxx));
        Intent profile = Ui.started();
        assertEquals(SetInformationActivity.class.getName(), profile.getComponent().getClassName());
        // The default is true, so false can only come from an extra set to false.
        assertEquals(false, profile.getBooleanExtra("isRegisterToInfor", true));
    }
}
