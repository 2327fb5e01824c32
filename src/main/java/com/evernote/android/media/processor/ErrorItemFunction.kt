package com.evernote.android.media.processor

import android.net.Uri
import android.util.Log
import logging3.Timber as Logger

/**
 * Error function to be called when one of the upstream functions ends in a Throwable.
 * Error is logged and recovered by returning [MediaProcessorItem.INVALID].
 */
internal class ErrorItemFunction(private val uri: Uri) : (Throwable) -> MediaProcessorItem {

    override fun invoke(throwable: Throwable): MediaProcessorItem {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, throwable, "Process uri $uri failed")
        }
        return MediaProcessorItem.INVALID
    }
}
