/*
 * Casts each error from the Rx chain to Throwable, logs it, and passes its message to the import
 * listener.
 */
package com.obnevio.everscan.material

import logging3.Timber as b
import io.reactivex.functions.Consumer

internal class ErrorHandler(private val callback: ImportListener) : Consumer<Any?> {

    override fun accept(t: Any?) {
        val e = t as Throwable
        b.logWithoutTag(6, null, e, null)
        callback.onError(e.message)
    }
}
