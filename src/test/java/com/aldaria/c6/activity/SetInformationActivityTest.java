/*
 * Exercises the profile screen against an installed band whose stored profile and step target are
 * set in setUp, with the band's address saved so the screen finds it. openSynced opens the screen
 * and waits until the step target 12000 appears, the sign that the band's values have been read.
 * The tests cover reading the profile (0x37 then 0x41), editing and saving it to the band (0x36)
 * and the server (U/SBody), the avatar chooser, and unbinding under a Chinese locale. tearDown
 * removes the band so each test installs a fresh one.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.service.UartService;
import com.aldaria.library.base.api.ApiRoute;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.start.Host;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.server.ApiServer;
import com.aldaria.stubs.start.GeocoderShadow;
import com.aldaria.c6.bean.PostDayBean;
import com.vlawatch.citya.R;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The profile: read from the band, edited and saved to band and server, unbinding. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class, GeocoderShadow.class})
public class SetInformationActivityTest {
    private UartService uart;
    private Band band;
    private ApiServer server;
    private SetInformationActivity a;

    @Before
    public void setUp() {
        uart = Host.boot();
        server = Ui.server();
        band = Band.install("C0:11:22:33:44:A1", "C6-Band");
        // (byte) 182 is stored as -74, so the height assertion of 182 below holds only if the
        // screen reads that byte as unsigned.
        band.profile = new byte[]{2, 41, (byte) 182, 77, 1, 'Z', 'o', 'e'};
        band.stepTarget = 12000;
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "LAST_ADDRESS", band.mac);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void openSynced() throws Exception {
        a = Ui.open(SetInformationActivity.class, null);
        // Waits up to 15 s for the step target from the band; the profile checks run only after
        // this.
        assertTrue(Ui.waitFor(() -> text(R.id.tv_user_target).equals("12000"), 15000));
    }

    @After
    public void tearDown() {
        Band.removeAll();
    }

    /**
     * Job 10: with the band linked and the connected flag cleared, as RegisterActivity leaves it,
     * 0x37 then 0x41 from the band into the views (height above 127 included).
     */
    @Test
    public void readsTheProfileFromTheBand() throws Exception {
        Ui.connect(uart, band);
        assertTrue(MyApplication.getInstance().isLinkReady());
        MyApplication.getInstance().setLinkReady(false);
        openSynced();
        assertEquals("Zoe", text(R.id.tv_user_name));
        assertEquals(Ui.str(R.string.user_sex_nv), text(R.id.tv_user_sex));
        assertEquals("41", text(R.id.tv_user_ages));
        assertEquals("182" + Ui.str(R.string.choose_type_hight), text(R.id.tv_user_hight));
        assertEquals("77" + Ui.str(R.string.choose_type_weight), text(R.id.tv_user_weight));
        // Indices 0 and 1 pin the order, so any frame sent before the profile request would shift
        // them.
        assertEquals(0x37, band.frames.get(0).type);
        assertEquals(0x41, band.frames.get(1).type);
    }

    private void save(String name) {
        ((EditText) a.findViewById(R.id.tv_user_name)).setText(name);
        Ui.click(a.findViewById(R.id.rv_complete));
    }

    /** Job 11: pickers, then 0x36, 0x40 and SBody; empty and too long names are refused; no session, no close. */
    @Test
    public void editsAndSavesTheProfile() throws Exception {
        openSynced();
        Ui.click(a.findViewById(R.id.rv_user_sex));
        Ui.click(a.findViewById(R.id.rv_user_age));
        View picker = Ui.dialogView(R.id.picker);
        // Drags up by 2.2 fifths of the picker's height, e.g. dy = -220 for a 500-pixel picker;
        // the age read from the band, 41, must land on 43.
        swipe(picker, -picker.getHeight() / 5f * 2.2f);
        assertEquals("43", text(R.id.tv_user_ages));
        save("");
        // At 35 characters this is past twenty bytes in any encoding.
        save("A name far longer than twenty bytes");
        assertTrue(Ui.texts(a).contains(Ui.str(R.string.setinfor_name_empty)));
        assertTrue(Ui.texts(a).contains(Ui.str(R.string.setinfor_name_len)));
        // Neither refused save sent a profile frame to the band.
        assertNull(band.last(0x36));

        save("Ann");
        assertTrue(Band.runUntil(() -> !server.getRecords("U/SBody").isEmpty(), 15000));
        assertEquals("profile sex 1 age 43 height 182 weight 77 lang 1 name Ann", band.last(0x36).text);
        // The save left the band's step target unchanged.
        assertEquals(12000, band.stepTarget);
        assertFalse(a.isFinishing());   // refused: this phone has no session yet

        // The server knows the phone once it has bound it (RegisterActivity's request).
        HashMap<String, String> bind = new HashMap<>();
        bind.put("email", "ann@example.com");
        bind.put("guid", "G");
        bind.put("btadd", "C011223344A1");
        // Posts the e-mail binding straight to the server, with callbacks that ignore the result;
        // only the server's record matters.
        new Presenter(a).post(ApiRoute.Semail, bind, PostDayBean.class, new IView<PostDayBean>() {
            public void onSuccess(PostDayBean bean) {
            }

            public void onError(String error) {
            }

            public void onFail(String fail) {
            }
        });
        // Waits without asserting; the save below fails on its own if the binding did not arrive.
        Band.runUntil(() -> server.getRecords("U/Semail").size() == 1, 10000);
        save("Ann");
        assertTrue(Band.runUntil(a::isFinishing, 15000));
        // The second U/SBody record, from this save, carries only sex and age.
        assertEquals("{sex=1, age=43}", server.getRecords("U/SBody").get(1).params.toString());
    }

    // Sends down, move and up events 10 ms apart at x = 10, moving y from 100 to 100 + dy; a
    // negative dy drags upward.
    private static void swipe(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    /** The avatar opens the picture chooser, whose album entry asks for a picture. */
    @Test
    public void avatarOpensThePictureChooser() {
        a = Ui.open(SetInformationActivity.class, null);
        Ui.click(a.findViewById(R.id.iv_headportrait));
        Ui.click(Ui.dialogView(R.id.tv_infor_xc));
        // The album entry starts a GET_CONTENT request that expects a result.
        assertEquals("android.intent.action.GET_CONTENT", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    /** Job 12: under Chinese the bound phone is shown; unbinding clears the binding and reopens registration. */
    @Test
    @Config(qualifiers = "zh")
    public void showsThePhoneAndUnbinds() {
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_PHONE", "13800138000");
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_EMAIL", "ann@example.com");
        a = Ui.open(SetInformationActivity.class, null);
        assertEquals("13800138000", text(R.id.tv_user_phone));
        Ui.click(a.findViewById(R.id.rv_user_phone));
        Ui.click(Ui.dialogView(R.id.tv_bwl_sure));
        Intent next = Ui.started();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The unbound band's address is passed on so registration can link to it again.
        assertEquals(band.mac, next.getStringExtra("mac"));
        // Each key is read with the default "x" and the three are joined, so the check holds only
        // if all three read back empty.
        assertEquals("", PrefsUtil.getString2(a, "LAST_ADDRESS", "x") + PrefsUtil.getString2(a, "USER_PHONE", "x")
                + PrefsUtil.getString2(a, "USER_EMAIL", "x"));
        assertTrue(a.isFinishing());
    }
}
