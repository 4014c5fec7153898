/*
 * Robolectric tests of MainActivity's network work: the sync chain's day report, its one-time user
 * upload and its weather fetch, the app-update prompt with the APK download, the firmware update
 * through DfuService, and the banner. setUp sets the host.city property, boots Host, resets
 * ApiServer, installs a band and saves its MAC. Each test opens the screen through open(), which
 * keeps the controller so that tearDown can finish and destroy it. The assertions read what the
 * server recorded (day reports, emails, request records) and the frames the band received.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.app.util.StorageUtil;
import com.aldaria.c6.service.DfuService;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.server.ApiServer;
import com.aldaria.stubs.start.GeocoderShadow;
import com.aldaria.stubs.start.Host;
import com.vlawatch.citya.R;

import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipFile;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity's network jobs against the server and band stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class, GeocoderShadow.class})
public class MainNetTest {
    // controller is set only by open(), and every test here calls open() before tearDown uses it.
    private ApiServer server;
    private Band band;
    private Application app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Checked below as band.city, the city sent to the band; tearDown clears it.
        System.setProperty("host.city", "北京市");
        Host.boot();
        server = ApiServer.start();
        server.reset();
        band = Band.install("C0:11:22:33:44:A1", "C6-Band");
        PrefsUtil.putString(app, "LAST_ADDRESS", band.mac);
    }

    @After
    public void tearDown() {
        System.clearProperty("host.city");
        // What the screen still has under way must not answer into the next test.
        controller.get().finish();
        controller.pause().stop().destroy();
        // Removed after the screen is destroyed, so no callback of the screen finds its band gone
        // midway.
        Band.removeAll();
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Waits for the update dialog and presses its OK button. */
    private static void confirm() {
        // Waits until the latest alert dialog is actually showing, not just created, before
        // clicking its positive button.
        assertTrue(Band.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Intent started(Class<?> service) {
        Intent i;
        // Drains started services in order until it finds one for the given class; the ones
        // skipped are used up, and null means none was started.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void syncChainReportsDaysUploadsUserOnceAndSendsTheCitysWeatherToTheBand() throws Exception {
        // Saved user data that the sync uploads once; btadd is the band's MAC without colons, the
        // key the server's email lookup uses.
        HashMap<String, String> user = new HashMap<>();
        user.put("email", "li.lei@mail.example.com");
        user.put("guid", "A171118A00000001");
        user.put("btadd", "C011223344A1");
        PrefsUtil.putMap(app, "USERUPDATA", user);
        MainActivity main = open();
        assertTrue(Band.runUntil(() -> band.weather != null, 20000));
        assertEquals("北京市", band.city);
        // band.weather holds the seven-by-three table column by column, so entry i is row i % 7,
        // column i / 7: i = 8 reads row 1, column 1, which is 14.
        int[][] beijing = {{1, 12, -2}, {0, 14, 0}, {4, -1, -8}, {2, 3, -6}, {0, 8, -4}, {1, 10, -3}, {0, 11, -1}};
        for (int i = 0; i < 21; i++) {
            assertEquals(beijing[i % 7][i / 7], band.weather[i]);
        }
        // The days value sent in the first day report.
        assertEquals("12", server.getDayReports().get(0).get("days"));
        assertEquals("li.lei@mail.example.com", server.getEmail("C011223344A1"));
        assertEquals("北京", server.getRecords("W/GetWeather").get(0).params.get("city"));
        // The USERUP flag is set after the upload, and the sync has sent its 0x33 frame by then.
        assertTrue(band.last(0x33) != null && PrefsUtil.getDefaultBoolean(app, "USERUP", false));
        // The upload is done once: the next sync goes straight to the location and weather.
        main.getLocation();
        // getLocation is called directly to start a second round, which must add a second
        // GetWeather record.
        assertTrue(Band.runUntil(() -> server.getRecords("W/GetWeather").size() == 2, 20000));
        assertEquals(1, server.getRecords("U/Semail").size());
    }

    @Test
    public void newerAppShowsThePrompterWhichDownloadsTheApk() throws Exception {
        // The server reports app version 2.0 and an empty firmware version, so the app-update path
        // is taken.
        server.setVersions("2.0", "");
        MainActivity main = open();
        confirm();
        // Confirming downloads the APK, asks the system to install it and finishes the screen.
        assertTrue(Band.runUntil(() -> main.isFinishing(), 10000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(1, server.getRecords("files/app-2.0.apk").size());
        // The APK is written, not empty, into StorageUtil's download folder.
        assertTrue(new File(StorageUtil.getDownloadDir(), "app-2.0.apk").length() > 0);
        // No 0x33 frame reached the band, so the sync chain did not run during the update.
        assertNull(band.last(0x33));
    }

    @Test
    public void newerFirmwareStartsDfuOnTheBootloaderWithTheDownloadedZip() throws Exception {
        // App version 1.0 and firmware 2.0.0 on the server, against firmware 1.10.0 on the band,
        // so the firmware update is offered.
        server.setVersions("1.0", "2.0.0");
        band.firmware = "1.10.0";
        open();
        confirm();
        final Intent[] dfu = new Intent[1];
        // The one-element array lets the lambda keep the matched intent for the checks after the
        // wait.
        assertTrue(Band.runUntil(() -> (dfu[0] = started(DfuService.class)) != null, 20000));
        // A 0x31 frame goes to the band, and DFU then targets the bootloader's address, not the
        // band's.
        assertNotNull(band.last(0x31));
        assertEquals(band.bootloader().mac, dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The file handed to DFU must be a zip that holds manifest.json and application.bin.
        try (ZipFile zip = new ZipFile(dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH))) {
            assertNotNull(zip.getEntry("manifest.json"));
            assertNotNull(zip.getEntry("application.bin"));
        }
        assertTrue(server.getRecords("files/fw-2.0.0.zip").size() > 0);
    }

    /** The banner page on screen (a frame drawn: the pager scrolls as it draws). */
    private static View page(ViewPager pager) {
        // computeScroll moves scrollX toward the scroller's target, as a drawn frame would.
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The page whose left edge equals scrollX is the one on screen; while the pager is
            // between pages the method returns null.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void bannerShowsPicturesDotsAdvancesAndOpensItsPage() throws Exception {
        MainActivity main = open();
        final ViewPager pager = main.findViewById(R.id.viewpager);
        final ViewGroup dots = main.findViewById(R.id.mDotLayout);
        // Three dots mean three banner entries, and the page on screen must have its image loaded.
        assertTrue(Band.runUntil(() -> dots.getChildCount() == 3
                && ((ImageView) page(pager).findViewById(R.id.image)).getDrawable() != null, 10000));
        assertTrue(((CheckBox) dots.getChildAt(0)).isChecked());
        page(pager).findViewById(R.id.image).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // Clicking the first page opens WebviewActivity with the server's ad-1.html as its url.
        assertEquals(server.url() + "files/ad-1.html", web.getStringExtra("url"));
        // scrollX equal to the pager's width means the banner advanced by itself to the second
        // page.
        assertTrue(Band.runUntil(() -> page(pager) != null && pager.getScrollX() == pager.getWidth(), 15000));
        assertTrue(((CheckBox) dots.getChildAt(1)).isChecked());
        page(pager).findViewById(R.id.image).performClick();
        // A click on the second page starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Swiped on, the pager keeps the page shown and one each side: the pages it let go leave.
        pager.setCurrentItem(5, false);
        // The count stays at 3, not every page built so far.
        assertEquals(3, pager.getChildCount());
    }
}
