package com.evernote.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File work that reports progress and can be cancelled, zip extraction and local paths of uris.
 * The other file helpers are in FileUtils2.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Thrown from a progress report when the user cancelled the work. */
    public static class CancelException extends Exception {
        public CancelException(String message) {
            super(message);
        }
    }

    /** Told after each step of a long file job; throws CancelException to stop the job. */
    public interface ProgressCallback {

        void onProgress(String step) throws CancelException;

        /** Reports the step to the callback, if there is one. */
        static void report(ProgressCallback callback, String step) throws CancelException {
            if (callback != null) {
                callback.onProgress(step);
            }
        }
    }

    /**
     * Extracts the zip into the directory, keeping its folders. An entry that would land outside
     * the directory is refused.
     */
    public static void unzip(File zipFile, File targetDir) throws IOException {
        String root = targetDir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        throw new IOException("can't create " + out);
                    }
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("can't create " + parent);
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
                zin.closeEntry();
            }
        }
    }

    /** The local file path of the uri: a file uri's path, or the path a content provider tells; else null. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
