/*
 * Checks that DialDesignActivity refuses to send without a chosen face. It also checks that a
 * chosen face goes to the Band as 0x46 frames while a progress dialog is shown and then closed,
 * and that a refused send is reported. Dial2DesignActivity first sends a single-packet 0xE5 frame,
 * then its asset as 0x46 frames. ApiServer is started to serve the face grid.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.band.BandAdapterShadow;
import com.aldaria.stubs.band.BandDeviceShadow;
import com.aldaria.stubs.band.BandGattShadow;
import com.aldaria.stubs.server.ApiServer;
import com.vlawatch.citya.R;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BandAdapterShadow.class, BandDeviceShadow.class, BandGattShadow.class})
public class DialDesignActivityTest {

    @After
    public void tearDown() {
        Band.removeAll();
    }

    @Test
    public void aChosenFaceIsSentWithProgressAndNothingChosenGivesItsTip() throws Exception {
        Band band = Screens.connect();
        ApiServer.start();
        DialDesignActivity screen = Screens.open(DialDesignActivity.class);
        // Sending before choosing a face shows the choose_image tip and reaches no band.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        assertTrue(Ui.texts(screen).contains(Ui.str(R.string.choose_image)));
        assertNull(band.last(0x46));

        ViewGroup grid = screen.findViewById(R.id.gridview);
        Screens.waitFor(() -> grid.getChildCount() > 1);
        // A grid cell is clicked only once the grid holds more than one child; the choice lands in
        // MyApplication's dial data.
        grid.getChildAt(1).performClick();
        Screens.waitFor(() -> !MyApplication.getInstance().getDialData().isEmpty());
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        Screens.waitFor(() -> band.last(0x46) != null && !ShadowDialog.getLatestDialog().isShowing()
                && Ui.texts(screen).contains(Ui.str(R.string.bmp_push_success)));
        // packets counts the frames the band received for this 0x46 transfer.
        assertEquals(169, band.last(0x46).packets);
        assertEquals(1, band.last(0x46).payload[0]);

        // A send the service refuses closes the progress dialog with its tip.
        screen.mService.close();
        // With the service closed this send fails, and the progress dialog must still be
        // dismissed.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        Screens.waitFor(() -> Ui.texts(screen).contains(Ui.str(R.string.ble_not_connect)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dial2AsksWithE5ThenSendsItsAssetInSubFramesToTheEnd() throws Exception {
        Band band = Screens.connect();
        Dial2DesignActivity screen = Screens.open(Dial2DesignActivity.class);
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        Screens.waitFor(() -> band.last(0x46) != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(band.last(0xE5).packets == 1);
        assertEquals(342, band.last(0x46).packets);
        assertEquals(1, band.last(0x46).sub);
    }
}
