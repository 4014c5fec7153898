package com.aldaria.app.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Bonds with the band and asks for the input-device (HID host) profile proxy; the listener
 * connects the device through that proxy when it arrives.
 */
public class BondHelper {

    /** BluetoothProfile.HID_HOST, public from API 28 and hidden as INPUT_DEVICE before. */
    private static final int HID_HOST = 4;

    private final Context context;

    private final BluetoothProfile.ServiceListener listener;

    public BondHelper(Context context, BluetoothProfile.ServiceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static int getProfileType() {
        return HID_HOST;
    }

    /** Starts bonding unless the device is already bonded; false when nothing was started. */
    public boolean createBond(BluetoothDevice device) {
        if (device == null || device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return false;
        }
        return device.createBond();
    }

    /** Requests the profile proxy; listener.onServiceConnected receives it. */
    public boolean connectDevice(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (device == null || adapter == null) {
            return false;
        }
        return adapter.getProfileProxy(context, listener, getProfileType());
    }
}
