/*
 * Holds the three characteristic UUIDs by which PenAgent's worker thread routes GATT
 * notifications: commandUuid to the command-record handler, penDataUuid to the packet parser, and
 * replyUuid to the data-record handler. Over USB, frame codes 0xD1, 0xD0 and 0xD2 take the same
 * three routes.
 */
package ble;

import java.util.UUID;

public class BleUuids {
    public static boolean enabled;

    public static final UUID commandUuid;

    public static final UUID penDataUuid;

    public static final UUID replyUuid;

    static {
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        commandUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000f100-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000f102-0000-1000-8000-00805f9b34fb");
        penDataUuid = UUID.fromString("0000f101-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000f200-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000f201-0000-1000-8000-00805f9b34fb");
        replyUuid = UUID.fromString("0000f202-0000-1000-8000-00805f9b34fb");
    }
}
