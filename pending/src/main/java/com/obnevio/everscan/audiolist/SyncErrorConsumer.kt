package com.obnevio.everscan.audiolist

import com.obnevio.library.http.DialogEvent
import com.obnevio.rxbus.RxBus

internal object SyncErrorConsumer : io.reactivex.functions.Consumer<Any> {
    override fun accept(it: Any?) {
        // Any value that is not a Throwable throws ClassCastException.
        val throwable = it as Throwable
        if (a0.a.b.c.a(3, null)) {
            a0.a.b.c.d(3, null, null, "[SCAN_PEN] - AudioListAdapter syncWavToMp3 doOnError =  $throwable ")
        }
        // Posts the same DialogEvent(true) as both SyncCallback outcomes.
        RxBus.getDefault().post(DialogEvent(true))
    }
}
