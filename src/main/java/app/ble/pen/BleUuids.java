/*
 * Holds the GATT UUIDs for the pen, each built on the standard Bluetooth base UUID with a 16-bit
 * short code in its first group.
 */
package app.ble.pen;

import java.util.UUID;

/**
 * BleGattCallback passes the f100, f101 and 2902 values as plain strings rather than using these
 * constants, so the two places must be kept in step.
 */
public class BleUuids {
    // Standard CCC (Client Characteristic Configuration) descriptor (for notify)
    public static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // FFF0
    public static final UUID SERVICE_FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    // FFF2
    public static final UUID CHAR_FFF2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    // FFF1
    public static final UUID CHAR_FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    // f100
    public static final UUID SERVICE_F100 = UUID.fromString("0000f100-0000-1000-8000-00805f9b34fb");

    // f102
    public static final UUID CHAR_F102 = UUID.fromString("0000f102-0000-1000-8000-00805f9b34fb");

    // f101
    public static final UUID CHAR_F101 = UUID.fromString("0000f101-0000-1000-8000-00805f9b34fb");

    // f200
    public static final UUID SERVICE_F200 = UUID.fromString("0000f200-0000-1000-8000-00805f9b34fb");

    // f201
    public static final UUID CHAR_F201 = UUID.fromString("0000f201-0000-1000-8000-00805f9b34fb");

    // f202
    public static final UUID CHAR_F202 = UUID.fromString("0000f202-0000-1000-8000-00805f9b34fb");


}
