// Stands in for the phone's Bluetooth adapter radio (android.bluetooth.BluetoothAdapter) as far as
// LE scans go: a scan started with startLeScan hears every Band that is advertising, on the main
// looper as on a phone. Everything else is Robolectric's ShadowBluetoothAdapter.
package com.aldaria.stubs.band;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class BandAdapterShadow extends ShadowBluetoothAdapter {

    @Implementation
    protected boolean startLeScan(UUID[] uuids, BluetoothAdapter.LeScanCallback cb) {
        boolean ok = super.startLeScan(uuids, cb);
        if (ok) {
            for (Band b : Band.live()) b.advertise();
        }
        return ok;
    }
}
