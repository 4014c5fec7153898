package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.server.ApiServer;
import com.aldaria.stubs.start.GeocoderShadow;
import com.aldaria.stubs.start.Host;
import com.vlawatch.citya.R;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Registration: link to the band named by "mac", bind by e-mail and activate, skip, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class, GeocoderShadow.class})
public class RegisterActivityTest {
    private Band band;
    private ApiServer server;
    private RegisterActivity a;

    @Before
    public void setUp() {
        Host.boot();
        server = Ui.server();
        band = Band.install("C0:11:22:33:44:A1", "C6-Band");
        band.guid = "G-4711";
        BluetoothAdapter.getDefaultAdapter().setName("Phone-8");
        // Opened once without a band first: the screen links 800 ms after onCreate, when the bound
        // service must be there; a first opening in a fresh sandbox can take longer than that.
        Ui.open(RegisterActivity.class, null);
        a = Ui.open(RegisterActivity.class, new Intent().putExtra("mac", band.mac));
    }

    @After
    public void tearDown() {
        Band.removeAll();
    }

    /**
     * Job 7: firmware read, phone name as 0x3C, GUID from the 0x5C reply. Job 8: a bad address is
     * refused; a good one goes to the server with the GUID, the band is activated (0x22).
     */
    @Test
    public void bindsByEmailAndActivatesTheBand() throws Exception {
        assertTrue(Ui.waitFor(() -> "G-4711".equals(PrefsUtil.getString2(a, "DEVICE_GUID", "")), 15000));
        assertEquals("G-4711", MyApplication.getInstance().getGuid());
        assertEquals("1.0.0", MyApplication.getInstance().getFirmwareVersion());
        assertEquals("phone name Phone-8", band.last(0x3C).text);
        assertEquals(Ui.str(R.string.tv_state_yes), ((TextView) a.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("C011223344A1", ((TextView) a.findViewById(R.id.tv_id)).getText().toString());

        EditText email = a.findViewById(R.id.et_email);
        email.setText("not-an-address");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_email_remind).getVisibility());
        Ui.click(a.findViewById(R.id.rv_bindi));
        assertTrue(Ui.texts(a).contains(Ui.str(R.string.corrrct_email)));
        assertTrue(server.getRecords(null).isEmpty());
        assertNull(band.last(0x22));

        email.setText("ann@example.com");
        assertEquals(View.GONE, a.findViewById(R.id.tv_email_remind).getVisibility());
        Ui.click(a.findViewById(R.id.rv_bindi));
        assertTrue(Band.runUntil(a::isFinishing, 15000));
        Map<String, String> semail = server.getRecords("U/Semail").get(0).params;
        assertEquals("ann@example.com", semail.get("email"));
        assertEquals("G-4711", semail.get("guid"));
        assertEquals("C011223344A1", semail.get("btadd"));
        assertEquals("ann@example.com", server.getEmail("C011223344A1"));
        assertEquals("activation accepted", band.last(0x22).text);
        assertEquals(band.mac, PrefsUtil.getString2(a, "LAST_ADDRESS", ""));
        assertEquals("ann@example.com", PrefsUtil.getString2(a, "USER_EMAIL", ""));
        Intent next = Ui.started();
        assertEquals(SetInformationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRegisterToInfor", false));
    }

    /** Job 9: skip opens the main screen; back twice within 2 s closes the app, once does not. */
    @Test
    public void skipAndDoubleBack() throws Exception {
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        RegisterActivity b = Ui.open(RegisterActivity.class, new Intent().putExtra("mac", band.mac));
        Ui.started();
        Ui.click(b.findViewById(R.id.rv_pass));
        assertEquals(MainActivity.class.getName(), Ui.started().getComponent().getClassName());
        assertTrue(b.isFinishing());
        // Both screens link 800 ms after opening, on their own threads: let that happen here, not
        // in the next test (its band has the same address).
        Host.run(2000);
    }
}
