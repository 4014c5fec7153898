// Stands in for the phone's view of a remote device (android.bluetooth.BluetoothDevice) when that
// device is a Band: it has the band's name, and connectGatt reaches the band (the link comes up on
// the band's thread when the band is there and Bluetooth is on).
package com.aldaria.stubs.band;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class BandDeviceShadow extends ShadowBluetoothDevice {
    @RealObject BluetoothDevice device;

    @Implementation
    protected String getName() {
        Band b = Band.at(device.getAddress());
        return b != null ? b.name : super.getName();
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context c, boolean auto, BluetoothGattCallback cb) {
        return Band.link(super.connectGatt(c, auto, cb));
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context c, boolean auto, BluetoothGattCallback cb, int transport) {
        return Band.link(super.connectGatt(c, auto, cb, transport));
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context c, boolean auto, BluetoothGattCallback cb, int transport, int phy) {
        return Band.link(super.connectGatt(c, auto, cb, transport, phy));
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context c, boolean auto, BluetoothGattCallback cb, int transport, int phy,
                                        Handler handler) {
        return Band.link(super.connectGatt(c, auto, cb, transport, phy, handler));
    }
}
