// Stand-in for the service SDK's EDAMUtil (com.evernote.edam.util): the MD5 hash of data (the form of
// a resource's or note's content hash) and its hex text.
package com.evernote.edam.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EDAMUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EDAMUtil() {
    }

    /** The MD5 digest of the bytes. */
    public static byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex, two digits a byte, no separators. */
    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, false, false);
    }

    /**
     * Hex, two digits a byte; withSpaces puts a space between bytes, upperCase gives A-F in place of
     * a-f.
     */
    public static String bytesToHex(byte[] bytes, boolean withSpaces, boolean upperCase) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (withSpaces && i > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
        }
        String hex = sb.toString();
        return upperCase ? hex.toUpperCase() : hex;
    }
}
