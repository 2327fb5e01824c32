/*
 * Receives the upload outcome for one material. On success it marks the material's syncState as
 * SUCCESS; on error it leaves syncState unchanged. In both cases it reloads the fragment's audio
 * model and posts DialogEvent(true) on the RxBus.
 */
package com.obnevio.everscan.audiolist

import com.obnevio.library.ResultCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.http.DialogEvent
import com.obnevio.library.types.SyncState
import com.obnevio.library.types.UploadResult

class MaterialUploadCallback(private val material: Material, private val fragment: AudioListFragment) : ResultCallback {


    override fun onSuccess(responseType: UploadResult) {
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - AudioListFragment uploadMaterial success")
        }
        material.syncState = SyncState.SUCCESS.id
        fragment.audioModel.reload()
        com.obnevio.rxbus.RxBus.getDefault().post(DialogEvent(true))
    }

    /**
     * e may be null, in which case the log line ends with null.
     */
    override fun onError(responseType: UploadResult, e: Throwable?) {
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "[SCAN_PEN] - AudioListFragment uploadMaterial onFailure = " + e?.message)
        }
        fragment.audioModel.reload()
        com.obnevio.rxbus.RxBus.getDefault().post(DialogEvent(true))
    }


}
