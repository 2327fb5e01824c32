package com.evernote.android.collect.image

import com.evernote.android.bitmap.cache.CacheKey
import com.evernote.android.bitmap.cache.CacheKeyFactory
import com.evernote.android.bitmap.cache.CachedValue

class CollectCacheKeyFactory : CacheKeyFactory() {
    override fun createKey(): CacheKey {
        // Both fields are placeholders that either prepareKey overload overwrites.
        return CollectCacheKey(0, CollectImageMode.DOCUMENT)
    }

    /**
     * Copies the fields into newKey instead of sharing oldKey. Each cast throws ClassCastException
     * unless the key is a CollectCacheKey.
     */
    override fun prepareKey(oldKey: CacheKey, newKey: CacheKey) {
        (oldKey as CollectCacheKey).let { oldCacheKey ->
            (newKey as CollectCacheKey).let { newCacheKey ->
                newCacheKey.id = oldCacheKey.id
                newCacheKey.mode = oldCacheKey.mode
            }
        }
    }

    /**
     * value must be a CollectImage, or the cast throws.
     */
    override fun prepareKey(value: CachedValue, newKey: CacheKey) {
        (value as CollectImage).let { image ->
            (newKey as CollectCacheKey).let { newCacheKey ->
                newCacheKey.id = image.id
                newCacheKey.mode = image.imageMode
            }
        }
    }
}
