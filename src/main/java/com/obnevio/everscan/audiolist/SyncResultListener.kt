/*
 * Receives the upload result for a converted audio material. On either outcome it reloads the
 * row's AudioModel and posts DialogEvent(true), closing what ConfirmClickListener opened. Only a
 * success changes the material, marking its syncState as SUCCESS; a failure is just logged, with
 * the error message when one is given.
 */
package com.obnevio.everscan.audiolist

import com.obnevio.library.ResultCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.http.DialogEvent
import com.obnevio.library.types.SyncState
import com.obnevio.library.types.UploadResult

class SyncResultListener(private val material: Material, private val holder: AudioListAdapter.ChildHolder) : ResultCallback{
    override fun onSuccess(responseType: UploadResult) {
        material.syncState = SyncState.SUCCESS.id
        holder.audioModel.reload()
        com.obnevio.rxbus.RxBus.getDefault().post(DialogEvent(true))
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(
                3, null, null,
                "[SCAN_PEN] - AudioListAdapter syncWavToMp3 onSuccess "
            )
        }
    }

    override fun onError(responseType: UploadResult, e: Throwable?) {
        holder.audioModel.reload()
        com.obnevio.rxbus.RxBus.getDefault().post(DialogEvent(true))
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(
                3, null, null,
                "[SCAN_PEN] - AudioListAdapter syncWavToMp3 onFailure ${e?.message}"
            )
        }
    }
}
