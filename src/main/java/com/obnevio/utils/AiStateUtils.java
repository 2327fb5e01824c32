package com.obnevio.utils;

/**
 * A note's AI state, as a mask: PROCESSING while the AI is reading its attachments, PROCESSED once
 * it has. 0 means none known.
 */
public final class AiStateUtils {

    public static final long PROCESSING = 1L;
    public static final long PROCESSED = 1L << 1;

    private AiStateUtils() {
    }

    public static boolean isAiProcessing(long state) {
        return (state & PROCESSING) != 0;
    }

    public static boolean isAiProcessed(long state) {
        return (state & PROCESSED) != 0;
    }
}
