/*
 * Holds a single process-wide registry of memory caches keyed by integer id, along with one shared
 * BitmapPool. Caches are created through CacheBuilder. Its build method registers the new cache
 * under the manager's lock and then runs trimCaches, which recomputes every cache's memory limits
 * from the registered set. remove unregisters a cache and evicts all its entries.
 */
package com.evernote.android.bitmap.cache;

import android.util.SparseArray;

import androidx.annotation.NonNull;

public final class CacheManager {

    private final static CacheManager INSTANCE = new CacheManager();

    /**
     * Changed only while holding the CacheManager monitor, in build and remove.
     */
    private final SparseArray<MemoryCache<?, ?>> caches = new SparseArray<>();
    private final BitmapPool bitmapPool = new BitmapPool();

    private CacheManager() {
        // nothing to do
    }

    /**
     * Splits a quarter of the heap in KB for the first limit, and an eighth for the second, among
     * caches in proportion to their maxSize. With a 64 MB heap and sizes 100 and 300, the second
     * cache gets 65536*.25*.75 = 12288 KB and 6144 KB.
     */
    static void trimCaches(CacheManager cacheManager) {
        int totalAmount = 0;
        int size = cacheManager.caches.size();
        // sum up the sizes of all caches
        for (int i = size - 1; i >= 0; i--) {
            MemoryCache<?, ?> memoryCache = cacheManager.caches.valueAt(i);
            totalAmount += memoryCache.getMaxSize();
        }

        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        // The shared pool is passed only when the heap reaches 512 MB; smaller heaps pass null
        // instead.
        BitmapPool bitmapPool = maxMemory / 1024 >= 512 ? cacheManager.bitmapPool : null;

        // each cache gets a share of the memory proportional to its size
        for (int i = cacheManager.caches.size() - 1; i >= 0; i--) {
            MemoryCache<?, ?> memoryCache = cacheManager.caches.valueAt(i);
            double amount = memoryCache.getMaxSize();
            double ratio = amount / totalAmount;
            memoryCache.setMemoryLimits((int) (maxMemory * .25 * ratio), (int) (maxMemory * .125 * ratio), bitmapPool);
        }
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public <K extends CacheKey, T extends BitmapHelperProvider<K>> CacheBuilder<K, T> newBuilder(int cacheId, @NonNull ServiceCall<K, T> keyFactory) {
        return new CacheBuilder<>(cacheId, keyFactory);
    }

    /**
     * An unknown id is tolerated and evicts nothing.
     */
    public void remove(int cacheId) {
        synchronized (this) {
            MemoryCache<?, ?> memoryCache;
            synchronized (this) {
                memoryCache = caches.get(cacheId);
            }
            caches.remove(cacheId);
            if (memoryCache != null) {
                memoryCache.evictAll();
            }
        }
    }

    public final class CacheBuilder<K extends CacheKey, T extends BitmapHelperProvider<K>> {

        private final int cacheId;
        private final ServiceCall<K, T> keyFactory;

        private BitmapLoader<K> loader;
        private int maxSize;
        private boolean keepAlive;
        private boolean evictOnLow;

        /**
         * Defaults are maxSize 100, evictOnLow on, keepAlive off and no loader.
         */
        CacheBuilder(int cacheId, ServiceCall keyFactory) {
            this.cacheId = cacheId;
            this.keyFactory = keyFactory;
            maxSize = 100;
            evictOnLow = true;
        }

        public MemoryCache<K, T> build() {
            synchronized (CacheManager.this) {
                // Ids must be unique; a duplicate fails before anything is registered.
                if (caches.indexOfKey(cacheId) >= 0) {
                    throw new IllegalArgumentException("A cache with the id " + cacheId + " already exists");
                }
                if (keyFactory == null) {
                    throw new IllegalArgumentException("Key factory can't be null");
                }

                // Without an explicit loader the oriented loader is used, through an unchecked
                // cast because it is declared for plain CacheKey.
                if (loader == null) {
                    loader = (BitmapLoader<K>) BitmapLoader.ORIENTED_LOADER;
                }

                MemoryCache<K, T> memoryCache = new MemoryCache<>(keyFactory, loader, maxSize, evictOnLow, keepAlive);
                caches.put(cacheId, memoryCache);
                // Runs after put so that the new cache is counted in the shares.
                trimCaches(CacheManager.this);
                return memoryCache;
            }
        }

        public CacheBuilder<K, T> setLoader(BitmapLoader<K> loader) {
            this.loader = loader;
            return this;
        }

        public CacheBuilder<K, T> setEvictOnLow(boolean evictOnLow) {
            this.evictOnLow = evictOnLow;
            return this;
        }

        public CacheBuilder<K, T> setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }
    }
}
