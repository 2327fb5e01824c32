/*
 * Keeps strings on disk keyed by URL, in a size-bounded disk cache under the app cache directory.
 * Keys are lowercased and hashed by getKeyHash into hex MD5 names, so get and set must lowercase
 * the same way to reach the same entry. Values are written and read as UTF-16, so a string comes
 * back unchanged. The cache and the digest are built once when the object is first used and are
 * shared by all callers.
 */
package com.evernote.note.composer.richtext

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.diagnostics.ServiceCall
import logging2.Logger2
import com.obnevio.R
import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import okhttp3.internal.cache.DiskLruCache

object EditorResourceCache {

    private val logger = Logger2.forTag(EditorResourceCache::class.java.simpleName)

    private lateinit var lruCache: DiskLruCache

    private val GET_STRING_CHARSET = "UTF-16"

    private var digest: MessageDigest? = null

    init {
        try {
            // Arguments after the directory: app version 1, one value per entry, and a size limit
            // of 1024 × 1024 × 4 = 4,194,304 bytes.
            lruCache = DiskLruCache(
                    okhttp3.internal.io.FileSystem.SYSTEM,
                    File(Evernote.getAppContext().cacheDir.absolutePath + "/EditorResourceCache"),
                    1, 1, 1024L * 1024L * 4, okhttp3.internal.concurrent.TaskRunner.INSTANCE)

            // If MD5 is unavailable the error is only logged and digest stays null, which set
            // checks before use.
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            logger.error(e, null)
        }
    }

    @Synchronized
    fun clearAll() {
        try {
            lruCache.j()
        } catch (e: Exception) {
            // Any failure while clearing is shown to the user as a long toast instead of being
            // rethrown.
            Toast.makeText(Evernote.getAppContext(), R.string.error_clearing_cache, Toast.LENGTH_LONG).show()
        }

    }

    @Throws(Exception::class)
    operator fun get(url: String): String? {
        val snapshot = lruCache.k(getKeyHash(url.toLowerCase()))
        try {
            if (snapshot != null && snapshot.b(0) > 0) {
                val buffer = x.f_2()
                x.p_2.d(snapshot.c(0))
                        .s0(buffer)
                ServiceCall.logDebug(logger, "cache for url: $url")
                // Decoded with the same charset that set uses to encode, so the stored text
                // round-trips exactly.
                return String(buffer.t(), charset(GET_STRING_CHARSET))
            }
        } finally {
            // Closed in finally, so the snapshot is released on a hit, a miss and an exception
            // alike.
            snapshot?.close()
        }

        return null
    }

    /**
     * Synchronized because the single MessageDigest keeps state between update and digest, and
     * digest() resets it for the next call. Each of the 16 MD5 bytes becomes two lowercase hex
     * digits, giving 32 characters.
     */
    @Synchronized
    fun getKeyHash(key: String): String {
        digest!!.update(key.toByteArray())
        val bytes = digest!!.digest()
        val builder = StringBuilder(bytes.size)
        for (b in bytes) {
            var s = Integer.toHexString(b.toInt() and 0xFF)
            // Pads one-digit values: byte 0x0A gives "a", which is written as "0a", so every byte
            // takes exactly two characters.
            if (s.length == 1) {
                builder.append('0')
            }
            builder.append(s)
        }
        return builder.toString()
    }

    @Throws(Exception::class)
    operator fun set(key: String, image: String) {

        if (lruCache == null || digest == null) {
            logger.error("set failed, init failed lruCache: " + lruCache + " digest: " + digest, null)
            return
        }
        val editor = lruCache!!.g(getKeyHash(key.toLowerCase()))
        val ostream = editor!!.d(0)
        val output = x.s_2(ostream)
        output.W(x.p_2.k(
                ByteArrayInputStream(image.toByteArray(charset(GET_STRING_CHARSET)))))
        output.flush()
        output.close()
        editor.b()
    }
}
