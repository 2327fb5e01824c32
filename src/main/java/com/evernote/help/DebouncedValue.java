package com.evernote.help;

import android.os.Handler;

import androidx.annotation.Nullable;

/**
 * An {@link ExpiringValue} for debouncing: each new value restarts the wait, {@link #onTimeout}
 * runs once the wait passes with no new value, and {@link #setResult} settles the value at once.
 */
public abstract class DebouncedValue<T> extends ExpiringValue<T> {

    public DebouncedValue(long timeoutMillis, @Nullable Handler handler) {
        super(timeoutMillis, handler);
    }

    @Override
    protected final void onExpired() {
        onTimeout();
    }

    protected abstract void onTimeout();

    /** Settles the value now: the pending timeout is dropped. */
    public void setResult(T value) {
        setFinalValue(value);
    }
}
