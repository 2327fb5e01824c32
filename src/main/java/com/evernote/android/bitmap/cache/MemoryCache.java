package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Bitmaps of one kind of value, kept in memory up to a size in KB that {@link CacheManager} sets
 * from the heap. A missing bitmap is decoded by the loader from the value's BitmapHelper.
 * With evictOnLow the cache shrinks to its lower limit while the heap runs short (over three
 * quarters used). Unless keepAlive, evicted bitmaps go to the bitmap pool for reuse.
 */
public final class MemoryCache<K extends CacheKey, T extends BitmapHelperProvider<K>> {

    private final ServiceCall<K, T> keyFactory;
    private final BitmapLoader<K> loader;
    private final int maxSize;
    private final boolean evictOnLow;
    private final boolean keepAlive;
    private final K lookupKey;

    private final LruCache<K, Bitmap> cache;
    private int lowMemoryLimit;
    @Nullable
    private BitmapPool bitmapPool;

    MemoryCache(@NonNull ServiceCall<K, T> keyFactory, @NonNull BitmapLoader<K> loader, int maxSize,
                boolean evictOnLow, boolean keepAlive) {
        this.keyFactory = keyFactory;
        this.loader = loader;
        this.maxSize = maxSize;
        this.evictOnLow = evictOnLow;
        this.keepAlive = keepAlive;
        this.lookupKey = keyFactory.createKey();
        // the real limits come from CacheManager once the cache is registered
        this.cache = new LruCache<K, Bitmap>(Math.max(1, maxSize)) {
            @Override
            protected int sizeOf(K key, Bitmap value) {
                return Math.max(1, value.getAllocationByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, K key, Bitmap oldValue, Bitmap newValue) {
                BitmapPool pool = bitmapPool;
                if (!MemoryCache.this.keepAlive && pool != null && oldValue != newValue) {
                    pool.release(oldValue);
                }
            }
        };
    }

    /** The share this cache asks for among all caches. */
    public int getMaxSize() {
        return maxSize;
    }

    /** Sizes in KB: limit normally, lowMemoryLimit while memory is short; pool may be null. */
    public void setMemoryLimits(int limit, int lowMemoryLimit, @Nullable BitmapPool bitmapPool) {
        synchronized (this) {
            this.lowMemoryLimit = Math.max(1, lowMemoryLimit);
            this.bitmapPool = bitmapPool;
            cache.resize(Math.max(1, limit));
        }
    }

    /**
     * The bitmap of value for the requested size, from the cache or else loaded and kept.
     */
    @Nullable
    public Bitmap getBitmap(@NonNull T value, int width, int height) {
        K key;
        synchronized (this) {
            keyFactory.prepareKey(value, lookupKey);
            Bitmap bitmap = cache.get(lookupKey);
            if (bitmap != null) {
                return bitmap;
            }
            key = keyFactory.createKey();
            keyFactory.prepareKey(lookupKey, key);
        }

        Bitmap bitmap = loader.getBitmap(key, value.getBitmapHelper(key), width, height, bitmapPool);
        if (bitmap != null) {
            synchronized (this) {
                Bitmap cached = cache.get(key);
                if (cached != null) {
                    return cached;
                }
                cache.put(key, bitmap);
                if (evictOnLow && isMemoryLow()) {
                    cache.trimToSize(lowMemoryLimit);
                }
            }
        }
        return bitmap;
    }

    public void evictAll() {
        synchronized (this) {
            cache.evictAll();
        }
    }

    private static boolean isMemoryLow() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return used > runtime.maxMemory() / 4 * 3;
    }
}
