/*
 * Drives SurfActivity through Robolectric with shadowed Bluetooth, camera and geocoder. Each test
 * boots the app's UartService through Host and installs one band with Band.install. It then opens
 * the screen with or without the mainto extra and feeds it a QR code from a camera frame, a
 * gallery picture, a typed number or a direct handleDecode call. Successful pairing is checked in
 * one place, registerOpensFor, which expects the screen to finish and hand the band's MAC to
 * RegisterActivity. In collect mode the decoded text goes to the band over a connected link
 * instead, and tearDown removes every installed band.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.service.UartService;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.start.CameraShadow;
import com.aldaria.stubs.start.GeocoderShadow;
import com.aldaria.stubs.start.Host;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vlawatch.citya.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Pairing by camera, gallery and typed code, QR collection to the band, the location banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {BandAdapterShadow.class, BandDeviceShadow.class,
        BandGattShadow.class, GeocoderShadow.class, CameraShadow.class})
public class SurfActivityTest {
    // Pairing QR in its first form: the mac parameter carries twelve hex digits, the band's MAC
    // C0:11:22:33:44:A1 without its colons.
    private static final String QR = "http://pairing.example/?mac=C011223344A1&v=1";
    private UartService uart;
    private Band band;

    @Before
    public void setUp() {
        // Host.boot returns the service that Ui.connect later links to the band; the band is
        // installed before any screen opens so a search can reach it.
        uart = Host.boot();
        band = Band.install("C0:11:22:33:44:A1", "C6-Band");
    }

    // mainto false opens pairing mode, true opens the QR collection mode used in
    // collectedQrIsSentToTheBand; Ui.open sets the class on this intent itself.
    private SurfActivity open(boolean mainto) {
        Intent i = new Intent().putExtra("mainto", mainto);
        return Ui.open(SurfActivity.class, i);
    }

    // The shared success check: within 10 s the screen finishes, the next started screen is
    // RegisterActivity carrying the band's MAC, and the band's name has been saved under
    // KEY_DEVICE_NAME.
    private void registerOpensFor(SurfActivity a) {
        assertTrue(Band.runUntil(a::isFinishing, 10000));
        Intent next = Ui.started();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(band.mac, next.getStringExtra("mac"));
        assertEquals("C6-Band", PrefsUtil.getString2(a, PrefsUtil.KEY_DEVICE_NAME, ""));
    }

    @After
    public void tearDown() {
        // Without this the bands installed by one test would still answer searches and connects in
        // the next.
        Band.removeAll();
    }

    /** Jobs 1 and 3: a preview frame with the band's QR; the band is found by LE scan. */
    @Test
    public void cameraFrameWithTheBandsQrOpensRegistration() throws Exception {
        // An unbonded band leaves the LE scan as the only way to reach it.
        band.bonded(false);
        SurfActivity a = open(false);
        // The preview surfaces must exist and the camera must run for 300 ms before a frame can be
        // shown inside the crop view; the assertion requires show to report success.
        CameraShadow.surfaces(a);
        Host.run(300);
        assertTrue(CameraShadow.show(QR, a.findViewById(R.id.capture_crop_view)));
        registerOpensFor(a);
    }

    /** Job 3 refused: another host, a MAC too short; no search, a tip. */
    @Test
    public void wrongQrGivesItsTip() throws Exception {
        SurfActivity a = open(false);
        // Same twelve-digit MAC under another host: the host alone makes this one fail.
        a.handleDecode(new Result("http://other.example/?mac=C011223344A1", null, null, BarcodeFormat.QR_CODE), null);
        // Right host, but only four hex digits after mac=, so the MAC makes this one fail.
        a.handleDecode(new Result("http://pairing.example/?mac=44A1", null, null, BarcodeFormat.QR_CODE), null);
        Host.run(300);
        // Both refusals leave the fail tip on screen, keep the screen open and start no other
        // screen.
        assertTrue(Ui.texts(a).contains(Ui.str(R.string.surf_scan_qrcode_fail)));
        assertFalse(a.isFinishing());
        assertNull(Ui.started());
    }

    /** Leaving while the band is searched for stops the LE scan. */
    @Test
    public void leavingStopsTheSearch() throws Exception {
        band.bonded(false);
        // Unbonded and away, so the scan started by the decode keeps running with nothing to find.
        band.goAway();
        // Built with a controller rather than Ui.open so the test can later drive pause, stop and
        // destroy itself.
        ActivityController<SurfActivity> c = Robolectric.buildActivity(SurfActivity.class).setup();
        c.get().handleDecode(new Result(QR, null, null, BarcodeFormat.QR_CODE), null);
        Host.run(300);
        // While the search runs, at least one LE scan callback is registered with the adapter.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // Taking the screen through its full teardown must leave no scan callback registered.
        c.pause().stop().destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    /** Job 2: a picture from the gallery (second form: MAC after the second "="); one without a code. */
    @Test
    public void galleryPictureIsDecoded() throws Exception {
        SurfActivity a = open(false);
        // tv_xc starts a picker for a result; the test answers that request itself.
        Ui.click(a.findViewById(R.id.tv_xc));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // First a plain white 300x300 PNG with no code, which must yield the surf_scan_fail toast
        // and no pairing.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture("blank.png", null)));
        Host.run(300);
        assertEquals(Ui.str(R.string.surf_scan_fail), ShadowToast.getTextOfLatestToast());
        Ui.click(a.findViewById(R.id.tv_xc));
        pick = shadowOf(a).getNextStartedActivityForResult();
        // Then a picture whose text has two '=' signs: the MAC is taken after the second, so
        // id=7=C011223344A1 gives C011223344A1, and this form pairs even though its host differs
        // from the one in QR.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(picture("qr.png", "http://m.qrhost.example/b?id=7=C011223344A1")));
        registerOpensFor(a);
    }

    // Writes a 300x300 PNG to the app's cache directory and returns its file Uri; a null text
    // leaves the picture plain white.
    private static Uri picture(String name, String text) throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xffffffff);
        // QRCodeWriter renders the code into a matrix of the requested 300x300, so each matrix
        // cell maps to one pixel.
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // The m != null test ends the loop at once for the blank picture.
        for (int y = 0; m != null && y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    private void typeCode(SurfActivity a, String code) {
        // ll_scan_qrcode opens the code dialog; its message field takes the number and yes submits
        // it.
        Ui.click(a.findViewById(R.id.ll_scan_qrcode));
        ((EditText) Ui.dialogView(R.id.message)).setText(code);
        Ui.click(Ui.dialogView(R.id.yes));
    }

    /** Job 4: 30003 + 0x44A1 = 47572 names the band; the saved band itself just closes the screen. */
    @Test
    public void typedCodePairs() throws Exception {
        SurfActivity a = open(false);
        // The number comes from the MAC's last two bytes, 44 and A1, read together as 17569.
        typeCode(a, "47572");
        registerOpensFor(a);

        // Second round: the band is now the saved one and auto-reconnect is off, so typing its
        // code again must close the screen without starting RegisterActivity.
        PrefsUtil.putString(a, "LAST_ADDRESS", band.mac);
        MyApplication.getInstance().setAutoReconnect(false);
        a = open(false);
        typeCode(a, "47572");
        assertTrue(a.isFinishing());
        assertNull(Ui.started());
    }

    /** Job 5: the value and its name go to the band as 0x45; too long or nameless is refused. */
    @Test
    public void collectedQrIsSentToTheBand() throws Exception {
        // Collect mode needs a ready link, since the collected code is written to the band.
        Ui.connect(uart, band);
        SurfActivity a = open(true);
        // A 100-character text of 'x' must be refused with the too-long tip.
        a.handleDecode(new Result(new String(new char[100]).replace('\0', 'x'), null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(Ui.texts(a).contains(Ui.str(R.string.scan_qrcode_tooLong)));
        CameraShadow.surfaces(a);
        Host.run(300);
        // A Wi-Fi style code shown to the camera must open the naming dialog, awaited for up to 10
        // s.
        assertTrue(CameraShadow.show("WIFI:S:Home;P:pw1;;", a.findViewById(R.id.capture_crop_view)));
        assertTrue(Band.runUntil(() -> Ui.dialogView(R.id.et_qrcode) != null && Ui.dialogView(R.id.et_qrcode).isShown(), 10000));
        // Confirming with the name field still empty shows the empty-name tip and adds nothing to
        // the band's records.
        Ui.click(Ui.dialogView(R.id.yes));
        Host.run(300);
        assertTrue(Ui.texts(a).contains(Ui.str(R.string.surf_qrcode_name_empty)));
        ((EditText) Ui.dialogView(R.id.et_qrcode)).setText("Home");
        Ui.click(Ui.dialogView(R.id.yes));
        assertTrue(Band.runUntil(() -> Ui.texts(a).contains(Ui.str(R.string.bmp_push_success)), 10000));
        // The band holds exactly one entry, name first and then the value, so the refused attempts
        // left no record.
        assertEquals("[Home | WIFI:S:Home;P:pw1;;]", band.qrCodes.toString());
        assertTrue(Band.runUntil(a::isFinishing, 5000));
    }

    /** Job 6: location off shows the banner; its button opens the settings; back with it on hides it. */
    @Test
    public void locationBannerOpensSettings() throws Exception {
        // GPS is disabled before the screen opens, and the banner must show from the start.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SurfActivity a = open(false);
        View banner = a.findViewById(R.id.ll_open);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Ui.click(a.findViewById(R.id.tv_open));
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Even a cancelled result makes the screen check again; with GPS now on the banner goes
        // away.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
