/*
 * Drives registration and the profile upload end to end against the ApiServer and an installed
 * band, with each test asserting on the records the server keeps. setUp resets the server so
 * record counts start at zero, and tearDown removes the band so the next test can install one at
 * the same address. The first test binds a phone by code, a wrong code first and then the server's
 * own, and then binds an e-mail, forcing the link flag on so the screen sends its calls. The
 * second opens the profile screen and shows that a save without a session is refused, while a save
 * made after the refusal's cookie is stored goes through.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.server.ApiServer;
import com.aldaria.stubs.start.GeocoderShadow;
import com.aldaria.stubs.start.Host;
import com.vlawatch.citya.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Registration's calls and the profile upload against the server and band stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class, GeocoderShadow.class})
public class RegisterNetTest {
    private static final String PHONE = "13800138000";
    private ApiServer server;
    private Band band;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.boot();
        server = ApiServer.start();
        // Clears earlier records, so the size() == 1 checks below count only this test's calls.
        server.reset();
        band = Band.install("C0:11:22:33:44:A1", "C6-Band");
    }

    @After
    public void tearDown() {
        Band.removeAll();
    }

    @Test
    public void codeBindingAndEmailReachTheServer() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("mac", band.mac)).setup().get();
        // The band taken as connected (the screen's own link is issue 8's): the calls go out.
        MyApplication.getInstance().setLinkReady(true);
        ((EditText) register.findViewById(R.id.et_phone)).setText(PHONE);
        register.findViewById(R.id.tv_verification).performClick();
        // Waits for the server to issue a code for this number, which the verification button
        // asked for.
        assertTrue(Band.runUntil(() -> server.getCode(PHONE) != null, 10000));
        // The phone form (the Chinese one; onResume shows the e-mail form).
        register.isLanguage = true;
        ((EditText) register.findViewById(R.id.et_code)).setText("000000".equals(server.getCode(PHONE)) ? "000001" : "000000");
        // The code typed above never matches: it is "000001" when the server's code is "000000",
        // else "000000".
        register.findViewById(R.id.rv_bindi).performClick();
        assertTrue(Band.runUntil(() -> server.getRecords("C/BoundUser").size() == 1, 10000));
        // The wrong code still produced a BoundUser call, yet the server bound no phone to this
        // band's ID.
        assertNull(server.getPhone("C011223344A1"));
        ((EditText) register.findViewById(R.id.et_code)).setText(server.getCode(PHONE));
        register.findViewById(R.id.rv_bindi).performClick();
        assertTrue(Band.runUntil(() -> PHONE.equals(server.getPhone("C011223344A1")), 10000));
        // The band's answer to the activation sent after the binding may already have cleared the flag.
        MyApplication.getInstance().setLinkReady(true);
        // Switches back to the e-mail form so the same button now binds by e-mail.
        register.isLanguage = false;
        ((EditText) register.findViewById(R.id.et_email)).setText("li.lei@mail.example.com");
        register.findViewById(R.id.rv_bindi).performClick();
        assertTrue(Band.runUntil(() -> "li.lei@mail.example.com".equals(server.getEmail("C011223344A1")), 10000));

    }

    @Test
    public void profileSaveIsRefusedWithoutASessionThenUploaded() {
        // Saves the band's address so the profile screen reads from this band.
        PrefsUtil.putString(app, "LAST_ADDRESS", band.mac);
        SetInformationActivity info = Robolectric.buildActivity(SetInformationActivity.class).setup().get();
        // The screen shows the profile the band holds (age 30), then saves it to band and server.
        assertTrue(Band.runUntil(() -> "30".equals(((TextView) info.findViewById(R.id.tv_user_ages)).getText().toString()), 20000));
        info.findViewById(R.id.rv_complete).performClick();
        assertTrue(Band.runUntil(() -> server.getRecords("U/SBody").size() == 1, 15000));
        // No session yet (the server's cookie comes with its refusal): the screen stays.
        assertTrue(Band.runUntil(() -> !SharedPreferenceUtils.getCookie(app).isEmpty(), 5000));
        assertFalse(info.isFinishing());
        info.findViewById(R.id.rv_complete).performClick();
        String cookie = SharedPreferenceUtils.getCookie(app);
        // Takes the value after "SID=" up to the next ';', e.g. "SID=abc123; Path=/" gives
        // "abc123", the key the server stores the profile under.
        final String sid = cookie.substring(cookie.indexOf("SID=") + 4).split(";")[0];
        // Both must hold: the profile reached the server and the screen closed on success.
        assertTrue(Band.runUntil(() -> server.getProfile(sid) != null && info.isFinishing(), 15000));
        Map<String, String> profile = server.getProfile(sid);
        assertEquals("30", profile.get("age"));
        assertEquals("1", profile.get("sex"));
    }
}
