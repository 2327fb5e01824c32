/*
 * Handles a failed wav-to-mp3 sync: it logs the throwable at priority 3 and posts
 * DialogEvent(true) on the RxBus.
 */
package com.obnevio.everscan.audiolist

import com.obnevio.library.http.DialogEvent

object SyncErrorHandler2 : (Throwable) -> Unit {


    override  fun invoke(e: Throwable) {
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - AudioListAdapter syncWavToMp3 doOnError =  $e ")
        }
        com.obnevio.rxbus.RxBus.getDefault().post(DialogEvent(true))

    }


}
