package com.evernote.util;

import android.os.Looper;

import java.util.Date;

/**
 * This class provides Java utility code methods that are not in the standard Java library.
 */


public class MiscUtils {


    /**
     * Add the proper default classloader to any places where one might be null
     */
    public static ClassLoader defaultClassLoader(ClassLoader classLoader) {
        ClassLoader theClassLoader = classLoader;

        // A null loader falls back to the system class loader.
        if (theClassLoader == null) {
            theClassLoader = ClassLoader.getSystemClassLoader();
        }

        return theClassLoader;
    }


    /**
     * Transforms a Date into seconds since 1904-01-01
     */
    public static long toNsDate(Date date) {
        final long unixTime = (date.getTime() / 1000);
        // 2082844800 s separates 1904-01-01 from 1970-01-01: (66·365 + 17 leap days)·86400. For
        // example, the Unix epoch maps to 2082844800. Division truncates milliseconds toward zero.
        final long nsDate = unixTime + 2082844800;
        return nsDate;
    }

    /**
     * Transforms seconds since 1904-01-01 into a standard Java Date
     */
    public static Date fromNsDate(long nsDate) {
        final long unixTime = nsDate - 2082844800;
        // The result carries whole seconds only.
        final Date date = new Date(unixTime * 1000);
        return date;
    }

    /**
     * Tests whether the bit is set in the array of words
     *
     * @param words  array of 32 bit integers containing bits
     * @param bitNum which bit you're testing for
     * @return true if the bit is set, false otherwise
     */
    public static boolean isBitSet(int[] words, int bitNum) {
        // bitNum >> 5 picks the word and the low five bits pick the bit. For example, bitNum 37
        // tests words[1] against mask 1 << 5 = 32. A negative or too-large bitNum throws
        // ArrayIndexOutOfBoundsException.
        return ((words[(bitNum >> 5)] & (1 << (bitNum & 0x1f))) != 0);
    }

    /**
     * Returns whether the given http method needs a request body.
     *
     * @param method The request method
     * @return Whether it needs a request body
     */
    public static boolean hasRequestBody(final String method) {
        // Case-sensitive: any method other than exactly "GET" or "HEAD" counts as having a body. A
        // null method throws.
        return !(
                method.equals("GET")
                        || method.equals("HEAD")
        );
    }

    /**
     * Checks if the method is a write method.
     */
    public static boolean isWriteMethod(final String method) {
        // Case-sensitive, and only these five exact names count.
        return (
                method.equals("POST")
                        || method.equals("PATCH")
                        || method.equals("PUT")
                        || method.equals("DELETE")
                        || method.equals("MOVE"));
    }

    /**
     * Rethrows the given throwable without a checked exception declaration: errors and runtime exceptions
     * as they are, anything else wrapped in a RuntimeException. It never returns normally; the return type
     * lets callers write {@code throw toRuntimeException(e);}.
     *
     * @param thrown the throwable to rethrow
     */

    public static RuntimeException toRuntimeException(Throwable thrown) {
        if (Error.class.isInstance(thrown)) {
            throw Error.class.cast(thrown);
        }
        if (RuntimeException.class.isInstance(thrown)) {
            throw RuntimeException.class.cast(thrown);
        }
        throw new RuntimeException(thrown);
    }

    public static void runOnMainThread(Runnable runnable) {
        Looper looper = HandlerUtil.getMainHandler().getLooper();
        // Runs synchronously when already on the main thread. Otherwise it is queued, so it may
        // not have run when this returns.
        if (Thread.currentThread() == looper.getThread()) {
            runnable.run();
        } else {
            HandlerUtil.getMainHandler().post(runnable);
        }
    }
}
