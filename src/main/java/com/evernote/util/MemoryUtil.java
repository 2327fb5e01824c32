package com.evernote.util;

/**
 * The app's heap figures, in bytes, as ResourceProvider puts them on its cache-cleared events
 * (free_mem, total_mem).
 */
public final class MemoryUtil {

    private MemoryUtil() {
    }

    /** Bytes free in the heap the process holds now. */
    public static long freeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    /** Bytes of heap the process holds now. */
    public static long totalMemory() {
        return Runtime.getRuntime().totalMemory();
    }
}
