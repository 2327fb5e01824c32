/*
 * Shared stateless RxJava Action whose run() does nothing. The private constructor means INSTANCE
 * is the only object.
 */
package com.obnevio.velvitra.request;

public final class NoOpRunnable implements io.reactivex.functions.Action {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() {
    }

    @Override
    public final void run() {
    }
}
