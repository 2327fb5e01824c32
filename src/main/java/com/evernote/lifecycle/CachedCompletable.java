package com.evernote.lifecycle;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;

/**
 * Runs the upstream once and keeps it in LifecycleCache under the key, so a later screen finds it
 * (LifecycleCache.getCompletable) and joins it instead of starting it again.
 */
final class CachedCompletable implements CompletableTransformer
{
    private final Object cacheKey;

    CachedCompletable(@NonNull final Object cacheKey)
    {
        this.cacheKey = cacheKey;
    }

    @Override
    public CompletableSource apply(final Completable upstream)
    {
        return LifecycleCache.putCompletable(cacheKey, upstream.cache());
    }
}
