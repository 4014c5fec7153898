/*
 * Shared Bluetooth constants: four characteristic UUIDs built on the Bluetooth base UUID, each
 * with its own 16-bit short value, single-byte values for turning notify on and off, and one more
 * characteristic UUID.
 */
package com.aldaria.c6.base;

import java.util.UUID;

public class BleConstants
{
    public static final UUID CHAR_NOTIFY_UUID = UUID.fromString("0000FF14-0000-1000-8000-00805F9B34FB");
    public static final UUID CHAR_READ_UUID = UUID.fromString("0000FF12-0000-1000-8000-00805F9B34FB");
    public static final UUID CHAR_WRITE_UUID = UUID.fromString("0000FF13-0000-1000-8000-00805F9B34FB");
    public static final UUID CHAR_APDU_WRITE_UUID = UUID.fromString("0000FF11-0000-1000-8000-00805F9B34FB");

    public static final byte[] ENABLE_NOTIFY = {0x01};
    public static final byte[] DISABLE_NOTIFY = {0x00};

    public static final UUID DEVICE_INFO_CHAR_UUID = UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB");

}
