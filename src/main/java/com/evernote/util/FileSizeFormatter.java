package com.evernote.util;

import android.os.Environment;
import android.os.StatFs;

import com.evernote.ui.helper.DisplayUtils;

import java.io.File;

/**
 * Byte counts as the user reads them ("1.5 KB", "2.0 MB"), and the size and free space of the
 * device's internal and external storage, for limits and diagnostics.
 */
public final class FileSizeFormatter {

    /** Storage totals read once, until reset(); -1 = not read yet. */
    private static volatile long internalTotal = -1;
    private static volatile long externalTotal = -1;

    private FileSizeFormatter() {
    }

    /**
     * Drops the storage totals read so far, so the next call reads them again: the camera flow calls
     * it before it opens, as the storage permission or the mounted card may change there.
     */
    public static void reset() {
        internalTotal = -1;
        externalTotal = -1;
    }

    public static String format(long bytes) {
        return DisplayUtils.formatFileSize(bytes);
    }

    public static long getInternalTotal() {
        long total = internalTotal;
        if (total < 0) {
            total = totalBytes(Environment.getDataDirectory());
            internalTotal = total;
        }
        return total;
    }

    public static long getInternalFree() {
        return freeBytes(Environment.getDataDirectory());
    }

    /** 0 when no external storage is mounted. */
    public static long getExternalTotal() {
        long total = externalTotal;
        if (total < 0) {
            total = isExternalMounted() ? totalBytes(Environment.getExternalStorageDirectory()) : 0;
            externalTotal = total;
        }
        return total;
    }

    /** 0 when no external storage is mounted. */
    public static long getExternalFree() {
        return isExternalMounted() ? freeBytes(Environment.getExternalStorageDirectory()) : 0;
    }

    /** Free bytes where the app keeps its data: the external storage when [external], else the internal one. */
    public static long getAvailableStorage(boolean external) {
        return external ? getExternalFree() : getInternalFree();
    }

    /** Bytes taken by the files under [dirs], all levels down; a missing folder counts 0. */
    public static long getCachedFilesSize(File... dirs) {
        long size = 0;
        for (File dir : dirs) {
            size += sizeOf(dir);
        }
        return size;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        File[] children = file.listFiles();
        long size = 0;
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static long totalBytes(File dir) {
        return new StatFs(dir.getPath()).getTotalBytes();
    }

    private static long freeBytes(File dir) {
        return new StatFs(dir.getPath()).getAvailableBytes();
    }
}
