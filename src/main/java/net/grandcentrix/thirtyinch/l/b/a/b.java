package net.grandcentrix.thirtyinch.l.b.a;

import com.evernote.android.multishotcamera.util.IoUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the presenter state cache: close a stream quietly, delete a cache file, and
 * write a cache file's bytes.
 */
final class b {

    private b() {
    }

    /**
     * Closes quietly; null is ignored.
     */
    static void a(Closeable closeable) {
        IoUtil.close(closeable);
    }

    /**
     * Deletes the file, failing when it still exists afterwards.
     */
    static void b(File file) throws IOException {
        if (!file.delete() && file.exists()) {
            throw new IOException("could not delete " + file);
        }
    }

    /**
     * Writes the bytes as the whole content of the file, making its folder first.
     */
    static void c(File file, byte[] bytes) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("could not create " + dir);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            IoUtil.close(out);
        }
    }
}
