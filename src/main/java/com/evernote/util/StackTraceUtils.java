package com.evernote.util;

/**
 * Short stack traces of the current thread for debug logs, to tell who called a method.
 */
public final class StackTraceUtils {

    private StackTraceUtils() {
    }

    /** The [depth] methods that led to the method that asks, nearest first. */
    public static String getCallers(int depth) {
        return getStackTrace(depth, true);
    }

    /**
     * The first [depth] frames of the current thread's stack, nearest first, as
     * "class.method(file:line)" joined with " <- ". With [skipCaller] the frame of the method
     * that asks is left out, so the trace starts at its caller.
     */
    public static String getStackTrace(int depth, boolean skipCaller) {
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        int start = 0;
        // The VM's and Thread's stack-collection frames, then this class's own frames, come first.
        while (start < frames.length && !frames[start].getClassName().equals(StackTraceUtils.class.getName())) {
            start++;
        }
        while (start < frames.length && (frames[start].getClassName().equals(Thread.class.getName())
                || frames[start].getClassName().equals(StackTraceUtils.class.getName()))) {
            start++;
        }
        if (skipCaller) {
            start++;
        }
        StringBuilder trace = new StringBuilder();
        for (int i = start; i < frames.length && i < start + depth; i++) {
            if (trace.length() > 0) {
                trace.append(" <- ");
            }
            trace.append(frames[i]);
        }
        return trace.toString();
    }
}
