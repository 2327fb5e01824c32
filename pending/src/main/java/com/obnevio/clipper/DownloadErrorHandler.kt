/*
 * Handles a failed image download as an Rx error consumer. It logs the URL and cause, then, while
 * holding the shared lock, decrements the shared counter and wakes every thread waiting on that
 * lock.
 */
package com.obnevio.clipper

import android.util.Log
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class DownloadErrorHandler<T>(private val owner: ClipImageDownloadManager, private val url: String, private val lock: Any,
                              private val counter: Ref.IntRef) : Consumer<Any?> {
    override fun accept(t: Any?) {
        val error = t as Throwable
        if (Log.isLoggable(owner.loggerTag, Log.ERROR)) {
            Log.e(owner.loggerTag, "failed to download $url, reason = $error")
        }
        // The decrement and notifyAll share one synchronized block, so a waiter woken here sees
        // the updated count.
        synchronized(lock) {
            --counter.element
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            (lock as Object).notifyAll()
        }
    }
}
