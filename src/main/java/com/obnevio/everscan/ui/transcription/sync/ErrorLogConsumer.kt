/*
 * Logs each error passed to it at priority 6, cast to a Throwable.
 */
package com.obnevio.everscan.ui.transcription.sync

import io.reactivex.functions.Consumer
import logging3.Timber as Logger

object ErrorLogConsumer : Consumer<Any> {
    override fun accept(err: Any?) {
        Logger.log(6, null, err as Throwable?, null)
    }
}
