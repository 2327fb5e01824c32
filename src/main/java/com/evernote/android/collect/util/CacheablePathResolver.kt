package com.evernote.android.collect.util

import android.net.Uri
import androidx.collection.LruCache
import com.evernote.android.media.processor.UriNameResolver
import java.util.concurrent.atomic.AtomicReference

/**
 * A wrapper around [UriNameResolver] that caches the last names of the most recently accessed [Uri]s.
 *
 * @property delegate    The delegate used to resolve the names of uris that are not currently cached.
 * @property cache       An [LruCache] used to hold uri-name mappings.
 */
class CacheablePathResolver(private val delegate: UriNameResolver, cacheSize: Int = 16) : UriNameResolver {

    /**
     * Since sizeOf is not overridden, cacheSize counts entries: with 16, the 17th distinct uri
     * evicts the least recently used one. A miss calls create, so the delegate resolves each
     * cached uri once.
     */
    private val cache = object : LruCache<Uri, AtomicReference<String>>(cacheSize) {
        override fun create(uri: Uri) = AtomicReference(delegate.resolveName(uri))
    }

    /**
     * Resolves the name of the input [Uri]. If the uri is currently in the cache, the cached value will be returned. If
     * not, the name of the input Uri will be resolved via the delegate and then placed into the cache and returned.
     *
     * @param   uri   The input uri to resolve.
     * @return        The name of the object referenced by [uri].
     */
    override fun resolveName(uri: Uri?): String {
        return if (uri == null) delegate.resolveName(uri) else cache[uri]!!.get()
    }
}
