/*
 * Cache key for a collect image, formed from id and mode. Both fields are var, and
 * CollectCacheKeyFactory rewrites them in place.
 */
package com.evernote.android.collect.image

import com.evernote.android.bitmap.cache.CacheKey

class CollectCacheKey(
        var id: Int,
        var mode: CollectImageMode
) : CacheKey() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CollectCacheKey) return false

        if (id != other.id) return false
        if (mode != other.mode) return false

        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal keys get equal hashes; for
     * example, id 2 gives 62 + mode.hashCode().
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + mode.hashCode()
        return result
    }

    override fun toString(): String {
        return "CollectCacheKey(id=$id, mode=$mode)"
    }
}
