package com.evernote.android.multishotcamera.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import logging2.Logger2;

public final class IoUtil {
    private IoUtil() {
        //don't instantiate
    }

    /**
     * @param in      input stream
     * @param out     output stream
     * @return total size copied
     * @throws IOException if reading or writing fails
     */
    public static long copyStream(final InputStream in, final OutputStream out) throws IOException {
        // Both streams are closed on return and on failure, so callers must not reuse them. A read
        // of zero bytes is skipped, and the loop ends only at -1.
        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            long totalLength = 0;
            int len;
            while ((len = in.read(buf)) >= 0) {
                if (len > 0) {
                    totalLength += len;
                    out.write(buf, 0, len);
                }
            }
            out.flush();
            Logger2.logInfo("Copied totalLength=" + totalLength);
            return totalLength;

        } finally {
            close(out);
            close(in);
        }
    }

    /**
     * Null is ignored. Output is flushed and a FileOutputStream is synced to disk before closing.
     * All IOExceptions are swallowed, so a failed close is never reported.
     */
    public static void close(Closeable closeable) {
        if (null != closeable) {
            if (closeable instanceof OutputStream) {
                try {
                    ((OutputStream) closeable).flush();
                } catch (IOException e) {
                    // ignore
                }
            }

            if (closeable instanceof FileOutputStream) {
                try {
                    ((FileOutputStream) closeable).getFD().sync();
                } catch (IOException e) {
                    // ignore
                }
            }

            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Convenience wrapper function that reads a stream as a byte array.
     *
     * @param in the stream to read from
     * @return the contents as a byte array
     * @throws IOException passed through
     */
    public static byte[] readStream(InputStream in) throws IOException {
        // The input stream is always closed. Closing the ByteArrayOutputStream has no effect on
        // the returned array.
        ByteArrayOutputStream bytes = null;
        try {
            bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } finally {
            close(bytes);
            close(in);
        }
    }
}
