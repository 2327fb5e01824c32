/*
 * Works through a shared list of materials with service.pushUpdate, reacting to each upload
 * result. Success or an UNKNOWN error drops the head of the list. A lock failure keeps the head so
 * it is retried. Exceeding the upload limit empties the whole list. Any other result makes no
 * further call.
 */
package com.obnevio.library.http

import com.obnevio.library.ResponseCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult

class SyncResultCallback(private val service: LibrarySyncService, private val materials: MutableList<Material>) :
        ResponseCallback {

    override fun onResponse(responseType: UploadResult) {
        when (responseType) {
            // The list is left unchanged, so pushUpdate receives the same first material again.
            UploadResult.LOCK_ACQUISITION_FAILURE -> {
                service.pushUpdate(materials)
                return
            }
            // Clearing the list discards every pending material; pushUpdate still runs, now with
            // an empty list.
            UploadResult.EXCEED_UPLOAD_LIMIT -> {
                materials.clear()
                service.pushUpdate(materials)
                return
            }
            UploadResult.SUCCESS -> {
                materials.removeFirstOrNull()
                service.pushUpdate(materials)
                return
            }
            else -> {
            }
        }
    }

    override fun onError(responseType: UploadResult, e: Throwable?) {
        when (responseType) {
            // An unknown error is treated like success: the failing head is skipped and the rest
            // continue.
            UploadResult.UNKNOWN -> {
                materials.removeFirstOrNull()
                service.pushUpdate(materials)
                return
            }
            else -> { }
        }
    }
}
