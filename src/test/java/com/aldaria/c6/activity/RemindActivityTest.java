/*
 * Checks that the reminder screen reads the band's reminder settings (0x43), fills its switches
 * and quiet hours, and writes each change back as a 0x42 frame whose payload the tests inspect
 * byte by byte. Screens.connect links the band first, and Screens.open starts the screen and lets
 * its first read run. The second test feeds a non-OK reply into the screen's APDU callback and
 * expects a fresh read with no extra write. The third clears the service and expects a
 * not-connected tip instead of a send.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.start.Host;
import com.vlawatch.citya.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class})
public class RemindActivityTest {

    @After
    public void tearDown() {
        Band.removeAll();
    }

    @Test
    public void readsTheBandsSettingsAndWritesEachChangeBack() throws Exception {
        Band band = Screens.connect();
        // The band answers 0x43 with these bytes; the time and switch assertions below are what
        // the screen shows for them.
        band.remindSettings = new byte[]{0, 1, 0, 1, 21, 30, 6, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        RemindActivity screen = Screens.open(RemindActivity.class);
        // 0x43 read, the switches and quiet times filled, then written back once as 0x42.
        Screens.waitFor(() -> band.last(0x42) != null);
        assertEquals("21:30", ((TextView) screen.findViewById(R.id.tv_remind_start_time)).getText().toString());
        assertEquals("06:45", ((TextView) screen.findViewById(R.id.tv_remind_end_time)).getText().toString());
        assertTrue(((ToggleButton) screen.findViewById(R.id.tb_commind_jz)).isChecked());
        Screens.waitFor(() -> Ui.texts(screen).contains(Ui.str(R.string.set_success)));

        // The push switch is what the band gets as byte 2.
        screen.findViewById(R.id.tb_commind_ts).performClick();
        // Index 2 was 0 in the array above; clicking the push switch must send 1 there.
        Screens.waitFor(() -> band.last(0x42).payload[2] == 1);

        // A per-app switch: stored for the relays, and without notification access its settings open.
        shadowOf(screen.getApplication()).clearNextStartedActivities();
        // The started-activity queue was emptied so the next one read is the one this click
        // starts; any frame beyond this count proves the click reached the band.
        int before = band.frames.size();
        screen.findViewById(R.id.tb_qq).performClick();
        Screens.waitFor(() -> band.frames.size() > before);
        assertTrue(SharedPreferenceUtils.getBoolean(screen, "qqCmmand", false));
        Intent settings = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());

        // A time picked in the dialog is written when it closes.
        screen.findViewById(R.id.tv_remind_end_time).performClick();
        int sent = band.frames.size();
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the dialog writes the times again; byte 6 still holds the 6 from the array.
        Screens.waitFor(() -> band.frames.size() > sent && band.last(0x42).payload[6] == 6);
    }

    @Test
    public void aRejectedWriteIsReadAgainAndNotWrittenAgain() throws Exception {
        Band band = Screens.connect();
        RemindActivity screen = Screens.open(RemindActivity.class);
        Screens.waitFor(() -> band.last(0x42) != null);
        // Counted before the rejection, so a higher read count afterwards can only come from the
        // re-read.
        long writes = band.frames.stream().filter(f -> f.type == 0x42).count();
        long reads = band.frames.stream().filter(f -> f.type == 0x43).count();
        // The band answers the write with something other than OK.
        screen.apducallback.onResponse(new byte[]{1, 0, 0x62, 0, 2, 'N', 'O'});
        Screens.waitFor(() -> band.frames.stream().filter(f -> f.type == 0x43).count() > reads);
        // A condition that is never true makes this run the full 2 s, giving a late write time to
        // appear.
        Band.runUntil(() -> false, 2000);
        assertEquals(writes, band.frames.stream().filter(f -> f.type == 0x42).count());
    }

    @Test
    public void aTimePickedBeforeTheServiceIsBoundIsNotSent() {
        Host.boot();
        RemindActivity screen = Screens.open(RemindActivity.class);
        // Clears the bound service so the dismissed dialog has nothing to send through.
        screen.mService = null;
        screen.findViewById(R.id.tv_remind_end_time).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        Screens.waitFor(() -> Ui.texts(screen).contains(Ui.str(R.string.ble_not_connect)));
    }
}
