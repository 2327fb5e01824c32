package com.obnevio.privatelock.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 encoder of RsaCryptoUtil's PEM lines: each atom of one to three bytes becomes four
 * characters, padded with '=' when shorter than three; the caller ends each line through
 * {@link #out}.
 */
class LineEncoder extends AbstractEncoder {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    void encodeAtom(OutputStream outStream, byte[] data, int offset, int len) throws IOException {
        int b0 = data[offset] & 0xff;
        int b1 = len > 1 ? data[offset + 1] & 0xff : 0;
        int b2 = len > 2 ? data[offset + 2] & 0xff : 0;
        outStream.write(ALPHABET[b0 >>> 2]);
        outStream.write(ALPHABET[((b0 << 4) & 0x30) | (b1 >>> 4)]);
        outStream.write(len > 1 ? ALPHABET[((b1 << 2) & 0x3c) | (b2 >>> 6)] : '=');
        outStream.write(len > 2 ? ALPHABET[b2 & 0x3f] : '=');
    }
}
