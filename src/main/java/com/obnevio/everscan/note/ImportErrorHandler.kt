package com.obnevio.everscan.note

import logging3.Timber as Logger

/** Logs an import's error and passes its message to the callback. */
class ImportErrorHandler(private val callback: LibraryImportCallback) : (Any?) -> Unit {

    override fun invoke(t: Any?) {
        val e = t as Throwable
        Logger.logWithoutTag(6, null, e, null)
        callback.onError(e.message ?: e.toString())
    }
}
