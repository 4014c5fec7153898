// Stands in for the phone's GATT client link (android.bluetooth.BluetoothGatt) to a Band: every
// operation goes to the band and its answer comes back later on the band's own thread, one
// operation at a time (a second one while one is in flight is refused as busy, as on a phone).
package com.aldaria.stubs.band;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Hands a phone-side GATT link's calls to a Band object. Each service discovery, read and write
 * goes through op, which marks the link busy and posts the answer to the band's thread; there the
 * flag clears, and the callback runs only if the link is still connected, not closed and has a
 * band. connect asks the band to connect later, disconnect posts the drop and new advertising, and
 * close unlinks from the band. subscribed(UUID) is true only when setCharacteristicNotification
 * enabled the characteristic and a CCCD write with a non-zero first byte switched it on. Services
 * come from the band at discovery, and later lookups use that list.
 */
@Implements(BluetoothGatt.class)
public class BandGattShadow extends ShadowBluetoothGatt {
    @RealObject BluetoothGatt gatt;
    Band band;
    volatile boolean wanted, connected, closed, busy;
    volatile List<BluetoothGattService> services = new ArrayList<>();
    final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<UUID>());
    final Set<UUID> subscribed = Collections.synchronizedSet(new HashSet<UUID>());

    BluetoothGattCallback cb() {
        return getGattCallback();
    }

    boolean live() {
        return connected && !closed && band != null;
    }

    boolean subscribed(UUID u) {
        return notifying.contains(u) && subscribed.contains(u);
    }

    BluetoothGattCharacteristic characteristic(UUID u) {
        for (BluetoothGattService s : services) {
            if (s.getCharacteristic(u) != null) return s.getCharacteristic(u);
        }
        return null;
    }

    /** Posts an operation's answer on the band thread; false when the link cannot take it now. */
    private boolean op(final Runnable r) {
        if (!live() || busy) return false;
        busy = true;
        band.post(new Runnable() {
            public void run() {
                busy = false;
                if (live()) r.run();
            }
        });
        return true;
    }

    @Implementation
    protected boolean connect() {
        if (closed || band == null) return false;
        wanted = true;
        band.connectLater();
        return true;
    }

    @Implementation
    protected void disconnect() {
        wanted = false;
        if (band == null || !connected) return;
        band.post(new Runnable() {
            public void run() {
                if (!connected) return;
                connected = false;
                busy = false;
                if (!closed) cb().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
                band.advertise();
            }
        });
    }

    @Implementation
    protected void close() {
        super.close();
        closed = true;
        wanted = false;
        connected = false;
        if (band != null) band.unlink(this);
    }

    @Implementation
    protected boolean discoverServices() {
        return op(new Runnable() {
            public void run() {
                services = band.services();
                cb().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    @Implementation
    protected List<BluetoothGattService> getServices() {
        return new ArrayList<>(services);
    }

    @Implementation
    protected BluetoothGattService getService(UUID uuid) {
        for (BluetoothGattService s : services) {
            if (s.getUuid().equals(uuid)) return s;
        }
        return null;
    }

    @Implementation
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
        if (c == null || band == null) return false;
        if (enable) notifying.add(c.getUuid()); else notifying.remove(c.getUuid());
        return true;
    }

    @Implementation
    protected boolean writeDescriptor(BluetoothGattDescriptor d) {
        return writeDescriptor(d, d.getValue()) == BluetoothStatusCodes.SUCCESS;
    }

    @Implementation
    protected int writeDescriptor(final BluetoothGattDescriptor d, byte[] value) {
        final byte[] v = value == null ? new byte[0] : value.clone();
        boolean ok = op(new Runnable() {
            public void run() {
                UUID u = d.getCharacteristic().getUuid();
                if (d.getUuid().equals(Band.CCCD)) {
                    if (v.length > 0 && v[0] != 0) subscribed.add(u); else subscribed.remove(u);
                }
                cb().onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS);
            }
        });
        return ok ? BluetoothStatusCodes.SUCCESS : live() ? BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY
                : BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
    }

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        return writeCharacteristic(c, c.getValue(), c.getWriteType()) == BluetoothStatusCodes.SUCCESS;
    }

    /** The band acknowledges first (onCharacteristicWrite), then takes in the packet. */
    @Implementation
    protected int writeCharacteristic(final BluetoothGattCharacteristic c, byte[] value, int writeType) {
        if (value == null || (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            return BluetoothStatusCodes.ERROR_UNKNOWN;
        }
        // Values longer than 20 bytes are cut to their first 20 bytes here, and the app is still
        // told the write succeeded. Android's BluetoothGatt passes the whole value on.
        final byte[] v = Arrays.copyOf(value, Math.min(value.length, 20));
        boolean ok = op(new Runnable() {
            public void run() {
                cb().onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS);
                band.onWrite(c.getUuid(), v);
            }
        });
        return ok ? BluetoothStatusCodes.SUCCESS : live() ? BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY
                : BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
    }

    @Implementation
    protected boolean readCharacteristic(final BluetoothGattCharacteristic c) {
        if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) return false;
        return op(new Runnable() {
            public void run() {
                byte[] v = band.read(c.getUuid());
                c.setValue(v);
                cb().onCharacteristicRead(gatt, c, v, BluetoothGatt.GATT_SUCCESS);
            }
        });
    }
}
