/*
 * Handles a fetched stylesheet response by reading its body once and letting the owner rewrite it
 * and collect URLs from it. The rewritten CSS is cached under this URL for ten minutes, each
 * collected URL is then fetched, and the remote stylesheet is replaced last.
 */
package com.obnevio.clipper

import com.obnevio.clipper.bean.CacheData
import okhttp3.Response

internal class CacheFillCallback(
    private val owner: StyleSheetProcessor,
    private val url: String
) : (Response?) -> Unit {

    override fun invoke(response: Response?) {
        if (response?.body == null) return
        response.body?.use { body ->
            val content = body.string()
            val pair = owner.findImportUrls(content, url)
            val domains = pair.second
            val finalCss = pair.first
            // The owner's lock guards the shared cache, so concurrent callbacks never interleave
            // their writes.
            synchronized(owner.getLock()) {
                // Cached entries expire after ten minutes
                owner.getCache().put(url, CacheData(System.currentTimeMillis() + 600000, finalCss))
            }
            domains.forEach { domain ->
                owner.fetchRemoteStyleSheet(domain)
            }
            owner.replaceRemoteStyleSheet(finalCss, url)
        }
    }

}
