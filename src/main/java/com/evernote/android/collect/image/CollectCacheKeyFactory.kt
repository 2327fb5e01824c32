/*
 * Creates and fills CollectCacheKey instances for the bitmap cache. createKey returns a blank key
 * with id 0 and DOCUMENT mode. Each prepareKey overload overwrites an existing key's fields in
 * place, copying them either from another key or from an image's id and imageMode.
 */
package com.evernote.android.collect.image

import com.evernote.android.bitmap.cache.CacheKey
import com.evernote.android.bitmap.cache.ServiceCall as CacheKeyFactory
import com.evernote.android.bitmap.cache.BitmapHelperProvider as CachedValue

class CollectCacheKeyFactory : CacheKeyFactory<CollectCacheKey, CollectImage>() {
    override fun createKey(): CollectCacheKey {
        return CollectCacheKey(0, CollectImageMode.DOCUMENT)
    }

    /**
     * Copies from oldKey into newKey and leaves oldKey unchanged.
     */
    override fun prepareKey(oldKey: CollectCacheKey, newKey: CollectCacheKey) {
        (oldKey as CollectCacheKey).let { oldCacheKey ->
            (newKey as CollectCacheKey).let { newCacheKey ->
                newCacheKey.id = oldCacheKey.id
                newCacheKey.mode = oldCacheKey.mode
            }
        }
    }

    /**
     * Afterwards, newKey equals any key prepared from an image with the same id and imageMode.
     */
    override fun prepareKey(value: CollectImage, newKey: CollectCacheKey) {
        (value as CollectImage).let { image ->
            (newKey as CollectCacheKey).let { newCacheKey ->
                newCacheKey.id = image.id
                newCacheKey.mode = image.imageMode
            }
        }
    }
}
