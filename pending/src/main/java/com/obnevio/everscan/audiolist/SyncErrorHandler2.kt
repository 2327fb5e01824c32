package com.obnevio.everscan.audiolist

import com.obnevio.library.http.DialogEvent

object SyncErrorHandler2 : (Throwable) -> Unit {


    override  fun invoke(e: Throwable) {
        if (zy.b_2.a(3, null)) {
            zy.b_2.d(3, null, null, "[SCAN_PEN] - AudioListAdapter syncWavToMp3 doOnError =  $e ")
        }
        // Posts the same DialogEvent(true) that MaterialUploadCallback posts on both outcomes.
        up.a_2.b().c(DialogEvent(true))

    }


}
