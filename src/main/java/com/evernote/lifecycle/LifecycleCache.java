/*
 * Static LRU cache of reactive streams keyed by arbitrary ids, so a stream can be stored and later
 * fetched again by the same key. The put methods return their argument so they can be used inline.
 * The typed getters cast entries to the caller's type. Package code can evict entries by id or
 * shrink the whole cache.
 */
package com.evernote.lifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import java.util.Set;

public final class LifecycleCache
{
    /**
     * The capacity counts entries, because sizeOf is not overridden; adding a 101st entry evicts
     * the least recently used one.
     */
    private static final LruCache<Object, Object> CACHE = new LruCache<>(100);

    static void removeAllFromCache(@NonNull final Set<Object> removableIds)
    {
        for (Object object : removableIds)
        {
            CACHE.remove(object);
        }
    }

    /**
     * Returns null when nothing is stored under the id, as LruCache.get does.
     */
    private static <T> T getCached(final Object id)
    {
        try
        {
            //noinspection unchecked
            return (T) CACHE.get(id);
        }
        catch (ClassCastException ex)
        {
            return null;
        }
    }

    @Nullable
    public static <T extends io.reactivex.Completable> T getCompletable(final Object id)
    {
        // Checks the runtime type, so an entry under the same id that is not a Completable yields
        // null rather than the wrong object.
        final Object cached = CACHE.get(id);
        //noinspection unchecked
        return cached instanceof io.reactivex.Completable ? (T) cached : null;
    }

    @Nullable
    public static <T extends io.reactivex.Observable<?>> T getObservable(final Object id)
    {
        return getCached(id);
    }

    @Nullable
    public static <T extends io.reactivex.Observable<?>> T getSingleOf(final Object id)
    {
        return getCached(id);
    }

    @NonNull
    public static <T extends io.reactivex.Completable> T putCompletable(final Object id, @NonNull final T completable)
    {
        // Replaces any entry already stored under this id, whatever its type, and marks this entry
        // as most recently used.
        CACHE.put(id, completable);
        return completable;
    }

    @NonNull
    public static <T extends io.reactivex.Observable<?>> T putObservable(final Object id, @NonNull final T observable)
    {
        CACHE.put(id, observable);
        return observable;
    }

    @NonNull
    public static <T extends io.reactivex.Observable<?>> T putSingle(final Object id, @NonNull final T single)
    {
        CACHE.put(id, single);
        return single;
    }

    @Nullable
    public static <T extends io.reactivex.Observable<?>> T removeObservable(final Object id)
    {
        // Removes the entry whatever its type and returns it, or returns null when nothing was
        // stored under the id.
        try
        {
            //noinspection unchecked
            return (T) CACHE.remove(id);
        } catch (ClassCastException ignored)
        {
            return null;
        }
    }

    // Shrinks the cache to the given fraction of its maximum size.
    static void trimCache(final float prunePercentage)
    {
        // Example: with maxSize 100 and prunePercentage 0.25, the oldest entries are evicted until
        // 25 remain; the product is truncated, so 0.259 also gives 25.
        CACHE.trimToSize((int) (CACHE.maxSize() * prunePercentage));
    }
}
