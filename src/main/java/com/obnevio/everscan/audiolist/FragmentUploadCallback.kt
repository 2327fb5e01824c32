/*
 * Receives the outcome of the fragment's material upload. Whether it succeeds or fails, the
 * callback reloads the audio model and posts DialogEvent(true) on the RxBus.
 */
package com.obnevio.everscan.audiolist

import com.obnevio.library.ResponseCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.http.DialogEvent
import com.obnevio.library.types.SyncState
import com.obnevio.library.types.UploadResult
import com.obnevio.rxbus.RxBus

class FragmentUploadCallback(private val fragment: AudioListFragment, private val material: Material) : ResponseCallback {
    override fun onResponse(responseType: UploadResult) {
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - " + "AudioListFragment uploadMaterial success")
        }
        // Only success marks the material as synced, and it does so before the reload.
        material.syncState = SyncState.SUCCESS.id
        // audioModel!! throws if the fragment has no model at this point.
        fragment.audioModel!!.reload()
        RxBus.getDefault().post(DialogEvent(true))
    }

    /**
     * Failure leaves syncState unchanged. When e is null, the log shows null.
     */
    override fun onError(responseType: UploadResult, e: Throwable?) {
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - " + "AudioListFragment uploadMaterial onFailure = ${e?.message}")
        }
        fragment.audioModel!!.reload()
        RxBus.getDefault().post(DialogEvent(true))
    }
}
