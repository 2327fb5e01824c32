/*
 * RxJava Consumer that casts each received value to Throwable and drops it, so an error reaching
 * it ends with no further action. INSTANCE uses type 1.
 */
package com.obnevio.velvitra.request;

public final class ThrowableConsumer implements io.reactivex.functions.Consumer {
    public static final ThrowableConsumer INSTANCE = new ThrowableConsumer(1);
    public final int type;

    public ThrowableConsumer(int type) {
        this.type = type;
    }

    // Errors are ignored in both variants.
    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                {
                    // A value that isn't a Throwable throws ClassCastException here. The default
                    // branch below does the same for type 1 and any other value.
                    Throwable th2 = (Throwable) obj;
                    return;
                }
            default:
                {
                    Throwable th2 = (Throwable) obj;
                    return;
                }
        }
    }
}
