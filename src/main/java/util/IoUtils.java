package util;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers: closing without caring whether the close fails (the stream is given up
 * either way), and copying a file.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException ignored) {
            // given up either way
        }
    }

    /** Copies the file at [fromPath] to [toPath], replacing what is there. */
    public static void copy(String fromPath, String toPath) throws IOException {
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
