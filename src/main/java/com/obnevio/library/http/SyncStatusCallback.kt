/*
 * Works through a shared list of materials with service.pushUpload, reacting to each upload
 * result. SUCCESS, MATERIAL_EXISTS, UNKNOWN_HOST, EXCEED_SINGLE_FILE_LIMIT and UNKNOWN errors
 * without "401" each reset the syncing lock, drop the head and continue. A lock failure, or an
 * UNKNOWN error whose message contains "401", keeps the head without resetting the lock. Exceeding
 * the upload limit empties the list. Any other result makes no further call.
 */
package com.obnevio.library.http

import com.evernote.util.StringUtils2
import com.obnevio.library.ResponseCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult

class SyncStatusCallback(private val service: LibrarySyncService, private val materials: MutableList<Material>) :
        ResponseCallback {

    override fun onResponse(responseType: UploadResult) {
        when (responseType) {
            // resetSyncingLock always comes before pushUpload in the branches that finish an item.
            UploadResult.SUCCESS -> {
                service.resetSyncingLock()
                materials.removeFirstOrNull()
                service.pushUpload(materials)
                return
            }
            // A material that already exists on the other side counts as done, exactly like
            // SUCCESS.
            UploadResult.MATERIAL_EXISTS -> {
                service.resetSyncingLock()
                materials.removeFirstOrNull()
                service.pushUpload(materials)
                return
            }
            // The lock is not reset and the head stays, so the same material is pushed again.
            UploadResult.LOCK_ACQUISITION_FAILURE -> {
                service.pushUpload(materials)
                return
            }
            // Clearing the list drops every pending upload; pushUpload is still called, with an
            // empty list.
            UploadResult.EXCEED_UPLOAD_LIMIT -> {
                materials.clear()
                service.pushUpload(materials)
                return
            }
            else -> { }
        }
    }

    override fun onError(responseType: UploadResult, e: Throwable?) {
        when (responseType) {
            // A host lookup failure skips only the current material instead of stopping the whole
            // batch.
            UploadResult.UNKNOWN_HOST -> {
                service.resetSyncingLock()
                materials.removeFirstOrNull()
                service.pushUpload(materials)
                return
            }
            // An item over the single-file limit would fail on every retry, so it is skipped.
            UploadResult.EXCEED_SINGLE_FILE_LIMIT -> {
                service.resetSyncingLock()
                materials.removeFirstOrNull()
                service.pushUpload(materials)
                return
            }
            UploadResult.UNKNOWN -> {
                // A message containing "401" anywhere, such as "HTTP 401 Unauthorized", retries
                // the same head without touching the lock. A null exception goes to the else
                // branch, which skips the item.
                if (e != null && StringUtils2.contains(e.message, "401")) {
                    service.pushUpload(materials)
                    return
                } else {
                    service.resetSyncingLock()
                    materials.removeFirstOrNull()
                    service.pushUpload(materials)
                    return
                }
            }
            else -> { }
        }
    }
}
