package com.evernote.lifecycle;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Runs the upstream once, replays it to every subscriber and keeps it in LifecycleCache under the key
 * (LifecycleCache.getObservable).
 */
final class CachedObservable<T> implements ObservableTransformer<T, T>
{
    private final Object cacheKey;

    CachedObservable(@NonNull final Object cacheKey)
    {
        this.cacheKey = cacheKey;
    }

    @Override
    public ObservableSource<T> apply(final Observable<T> upstream)
    {
        return LifecycleCache.putObservable(cacheKey, upstream.cache());
    }
}
