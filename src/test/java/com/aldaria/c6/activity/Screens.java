/*
 * Test helpers that leave the saved band linked through UartService, open a screen, and wait on
 * conditions, each wait failing the test after 15 s. Call connect before open for screens that
 * talk to the band.
 */
package com.aldaria.c6.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.aldaria.app.util.PrefsUtil;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.service.UartService;
import com.aldaria.stubs.band.Band;
import com.aldaria.stubs.start.Host;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the feature screen tests share: the saved band connected through UartService, as MainActivity leaves it. */
class Screens {

    static Band connect() throws Exception {
        UartService uart = Host.boot();
        Band band = Band.install("C0:11:22:33:44:A1", "C6-Band");
        // Saved as the last address, which the screens read to find their band.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "LAST_ADDRESS", band.mac);
        uart.initialize();
        uart.connect(band.mac);
        waitFor(() -> MyApplication.getInstance().isLinkReady());
        // MainActivity opens the card's APDU channel after its sync chain, once the GATT is free:
        // open until the card answers a power off.
        final boolean[] answered = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answered[0] = true;
            }
        }, new IntentFilter("com.cityband.c6.ACTION_APDU_POWER_OFF"));
        // Up to ten tries of about 1.2 s each: enable APDU notifications, pause 200 ms, send a
        // power off, then wait up to 1 s for the broadcast that answers it.
        for (int i = 0; i < 10 && !answered[0]; i++) {
            uart.setAPDUNotificationForCharacteristic(true);
            Band.runUntil(() -> false, 200);
            uart.sendPowerOff();
            Band.runUntil(() -> answered[0], 1000);
        }
        assertTrue(answered[0]);
        return band;
    }

    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Runs 300 ms with a never-true condition so the screen's start-up work proceeds before
        // the caller looks at it.
        Band.runUntil(() -> false, 300);
        return activity;
    }

    static void waitFor(BooleanSupplier cond) {
        assertTrue(Band.runUntil(cond, 15000));
    }
}
