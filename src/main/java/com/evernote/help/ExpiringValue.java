package com.evernote.help;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * A value that holds what was last set for a limited time. Each {@link #setValue} restarts the
 * expiry; when it passes with no new value, {@link #onExpired} runs on the handler's thread and
 * subclasses set the expired value there (a value set from onExpired does not expire again). The
 * value starts out expired: onExpired runs once when the object is made.
 */
public abstract class ExpiringValue<T> {

    private final long expiryMillis;
    private final Handler handler;
    private T value;
    private boolean expiring;

    private final Runnable expire = new Runnable() {
        @Override
        public void run() {
            expireNow();
        }
    };

    /**
     * @param handler where onExpired runs; null for the main thread
     */
    public ExpiringValue(long expiryMillis, @Nullable Handler handler) {
        this.expiryMillis = expiryMillis;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        expireNow();
    }

    private synchronized void expireNow() {
        expiring = true;
        try {
            onExpired();
        } finally {
            expiring = false;
        }
    }

    protected abstract void onExpired();

    public synchronized T getValue() {
        return value;
    }

    public synchronized void setValue(T value) {
        this.value = value;
        if (!expiring) {
            resetTimer(expiryMillis);
        }
    }

    /** Lets the current value expire {@code delayMillis} from now instead. */
    public synchronized void resetTimer(long delayMillis) {
        handler.removeCallbacks(expire);
        handler.postDelayed(expire, delayMillis);
    }

    /** Sets the value and stops the expiry: onExpired does not run for it. */
    protected synchronized void setFinalValue(T value) {
        handler.removeCallbacks(expire);
        this.value = value;
    }
}
