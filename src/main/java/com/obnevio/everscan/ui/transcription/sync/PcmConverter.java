/*
 * Turns little-endian 16-bit PCM bytes into signed samples.
 */
package com.obnevio.everscan.ui.transcription.sync;

public class PcmConverter {
    // Little-endian 16-bit PCM bytes to samples.
    public static short[] toShortArray(byte[] byteArray) {
        // With an odd length, the last byte is dropped.
        short[] sArr = new short[byteArray.length >> 1];
        for (int i = 0; i < sArr.length; i++) {
            // For example, bytes 0x34, 0x12 give 0x1234.
            sArr[i] = (short) (((byteArray[i * 2] & 255) | ((byteArray[(i * 2) + 1] & 255) << 8)) & 65535);
        }
        return sArr;
    }
}
