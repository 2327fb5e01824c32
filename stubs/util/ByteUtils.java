// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// its byte helpers. The card sends numbers low byte first.
package util;

import android.util.Log;

public class ByteUtils {

    /** Four bytes, low byte first, as an int: 00 01 00 00 gives 256. */
    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    /** An int as four bytes, low byte first. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Writes the packet to the debug log as hex. */
    public static void logPacket(byte[] packet) {
        StringBuilder hex = new StringBuilder();
        for (byte b : packet) {
            hex.append(String.format("%02X ", b));
        }
        Log.d("PNote", "packet: " + hex.toString().trim());
    }
}
