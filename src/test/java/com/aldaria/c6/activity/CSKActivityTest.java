/*
 * Checks the transit-card screens against the Band from Screens.connect and against a tag built by
 * reflection. CSKActivity must list the balance, card number and records and forward its test
 * buttons to the card. A tag without IsoDep must leave CSKActivity open. RechargeActivity must
 * power the card on, send a select, show the reply and power off. Band.removeAll after each test
 * resets the band.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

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
import org.robolectric.util.ReflectionHelpers;

/** The band's transit card: CSKActivity and RechargeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class})
public class CSKActivityTest {

    @After
    public void tearDown() {
        Band.removeAll();
    }

    @Test
    public void balanceNumberAndRecordsAreListedAndTheTestButtonsReachTheCard() throws Exception {
        Band band = Screens.connect();
        // The record is added before the screen opens, so it is already on the band for the first
        // read.
        band.record(9, 350, 9, "000012345680", "20240503", "071000");
        CSKActivity screen = Screens.open(CSKActivity.class);
        ListView records = screen.findViewById(R.id.lv_csk);
        Screens.waitFor(() -> records.getAdapter().getCount() == 3 && band.last(0x3B).payload[0] == 3);
        assertEquals("12.34", ((TextView) screen.findViewById(R.id.tv_balance)).getText().toString());
        // The card number is shown in groups of four digits separated by spaces.
        assertEquals("3104 0000 1234 5678", ((TextView) screen.findViewById(R.id.tv_carno)).getText().toString());

        // tv_test_on and tv_test_off switch the card's power, which shows as band.powered; the
        // reply to the large APDU appears on screen as hex text.
        screen.findViewById(R.id.tv_test_on).performClick();
        Screens.waitFor(() -> band.powered);
        screen.findViewById(R.id.tv_testBigApdu).performClick();
        Screens.waitFor(() -> Ui.texts(screen).contains("6f0a8408a0000006320101059000"));
        screen.findViewById(R.id.tv_test_off).performClick();
        Screens.waitFor(() -> !band.powered);
    }

    @Test
    public void aTagWithoutIsoDepLeavesTheScreenOpen() {
        Host.boot();
        // An NFC-A tag only (technology 1), with no IsoDep.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[]{1}),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        // Tag.createMockTag is hidden, so it is called by reflection with a four-byte id, a single
        // technology entry and its extras bundle. The tag reaches the screen inside a
        // tech-discovered launching intent.
        CSKActivity screen = Ui.open(CSKActivity.class, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rechargePowersOnSelectsShowsTheReplyAndPowersOff() throws Exception {
        Band band = Screens.connect();
        RechargeActivity screen = Screens.open(RechargeActivity.class);
        // The reply label on screen, at least three frames and power off together mark the end of
        // the sequence; the frame before the last is the select command.
        Screens.waitFor(() -> Ui.texts(screen).contains("APDU返回:") && band.frames.size() >= 3 && !band.powered);
        assertTrue(band.frames.get(band.frames.size() - 2).text.startsWith("APDU 00a4 -> "));
        // The two amount groups act as one.
        screen.findViewById(R.id.rb_2two).performClick();
        screen.findViewById(R.id.rb_one).performClick();
        assertFalse(((RadioButton) screen.findViewById(R.id.rb_2two)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_one)).isChecked());
    }
}
