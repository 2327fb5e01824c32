/*
 * Upload callback for a list row. Success marks the material synced and failure leaves its state
 * alone. Both paths reload the holder's audio model, post DialogEvent(true) on the RxBus and then
 * log.
 */
package com.obnevio.everscan.audiolist

import com.obnevio.library.ResponseCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.http.DialogEvent
import com.obnevio.library.types.SyncState
import com.obnevio.library.types.UploadResult
import com.obnevio.rxbus.RxBus

class SyncCallback(private val holder: AudioListAdapter.ChildHolder, private val material: Material) : ResponseCallback {
    override fun onResponse(responseType: UploadResult) {
        // Only this path changes syncState, and it does so before the reload.
        material.syncState = SyncState.SUCCESS.id
        holder.audioModel.reload()
        RxBus.getDefault().post(DialogEvent(true))
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - " + "AudioListAdapter syncWavToMp3 onSuccess ")
        }
    }

    /**
     * The failure path does not touch syncState. If e is null, the log prints null.
     */
    override fun onError(responseType: UploadResult, e: Throwable?) {
        holder.audioModel.reload()
        RxBus.getDefault().post(DialogEvent(true))
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - " + "AudioListAdapter syncWavToMp3 onFailure ${e?.message}")
        }
    }
}
