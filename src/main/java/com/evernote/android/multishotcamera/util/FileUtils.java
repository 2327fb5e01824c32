package com.evernote.android.multishotcamera.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File helpers of the camera and the collect storage.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return the whole content of the file
     * @throws IOException if it can't be read
     */
    @NonNull
    public static byte[] readFile(@NonNull File file) throws IOException {
        return IoUtil.readStream(new FileInputStream(file));
    }

    /**
     * Deletes the file, or the directory with all it holds. A file that does not exist counts as
     * deleted.
     *
     * @throws IOException naming the first file or directory that could not be deleted
     */
    public static void delete(@NonNull File file) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Couldn't delete " + file);
        }
    }
}
