/*
 * Error handler for the holder's conversion stream. It casts the input to Throwable, logs it, and
 * posts DialogEvent(true) on the default RxBus.
 */
package com.obnevio.everscan.audiolist

import com.obnevio.library.http.DialogEvent
import com.obnevio.rxbus.RxBus

internal object SyncErrorConsumer : io.reactivex.functions.Consumer<Any> {
    override fun accept(it: Any?) {
        val throwable = it as Throwable
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - AudioListAdapter syncWavToMp3 doOnError =  $throwable ")
        }
        RxBus.getDefault().post(DialogEvent(true))
    }
}
