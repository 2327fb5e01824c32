/*
 * Handles the result of uploading one material from a list that LibrarySyncService is syncing, and
 * reports that material's outcome to TalkAiSyncStateDispatcher. In every listed case and on every
 * error, the same list is handed on to service.pushUpload, and some paths reset the syncing lock
 * first. onSuccess reports true only for SUCCESS and MATERIAL_EXISTS, while onError reports false.
 * No report is sent when the material has no id.
 */
package com.obnevio.library.http

import com.evernote.util.StringUtils2
import com.obnevio.ai.talk.service.TalkAiSyncStateDispatcher
import com.obnevio.library.ResultCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult
import logging3.Timber as Logger

internal class UploadMaterialCallback(private val service: LibrarySyncService,
                                      private val materials: List<Material>,
                                      private val material: Material) : ResultCallback {

    override fun onSuccess(responseType: UploadResult) {
        // uploadSuccess is the value of this when expression. It is true for SUCCESS and
        // MATERIAL_EXISTS, which are also the only two results here that reset the syncing lock,
        // and false for everything else.
        val uploadSuccess = when (responseType) {
            UploadResult.SUCCESS -> {
                service.resetSyncingLock()
                service.pushUpload(materials)
                true
            }
            UploadResult.EXCEED_UPLOAD_LIMIT -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - upload failed, reason EXCEED_UPLOAD_LIMIT reached.")
                }
                service.pushUpload(materials)
                false
            }
            UploadResult.LOCK_ACQUISITION_FAILURE -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} upload failed, reason LOCK_ACQUISITION_FAILURE.")
                }
                service.pushUpload(materials)
                false
            }
            UploadResult.EXCEED_SINGLE_FILE_LIMIT -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} upload failed, reason EXCEED_SINGLE_FILE_LIMIT.")
                }
                service.pushUpload(materials)
                false
            }
            UploadResult.MATERIAL_EXISTS -> {
                // MATERIAL_EXISTS takes exactly the same steps as SUCCESS: it resets the lock,
                // calls pushUpload and reports true.
                service.resetSyncingLock()
                service.pushUpload(materials)
                true
            }
            UploadResult.MATERIAL_NOT_EXISTS -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} upload failed, reason MATERIAL_NOT_EXISTS.")
                }
                service.pushUpload(materials)
                false
            }
            UploadResult.UNKNOWN_HOST,
            UploadResult.UNKNOWN -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} upload failed, reason UNKNOWN, UNKNOWN_HOST.")
                }
                service.pushUpload(materials)
                false
            }
            else -> {
                // Unlisted results do not call pushUpload, but they are still reported below as
                // false if the material has an id.
                false
            }
        }
        // The id is copied into a local val so the null check can smart-cast it. A null id means
        // nothing is dispatched.
        val materialId = material.materialId
        if (materialId != null) {
            TalkAiSyncStateDispatcher.dispatchMaterialSync(materialId, uploadSuccess)
        }
    }

    /**
     * Unlike onSuccess, the error path resets the lock on most branches. The only exception is
     * UNKNOWN with a message that contains 401.
     */
    override fun onError(responseType: UploadResult, e: Throwable?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - uploadMaterialFromList responseType = $responseType, error = ${e?.message}")
        }
        when (responseType) {
            // EXCEED_SINGLE_FILE_LIMIT and UNKNOWN_HOST take the same steps as the else branch.
            // Each resets the lock and then calls pushUpload.
            UploadResult.EXCEED_SINGLE_FILE_LIMIT,
            UploadResult.UNKNOWN_HOST -> {
                service.resetSyncingLock()
                service.pushUpload(materials)
            }
            UploadResult.UNKNOWN -> {
                // For example, an UNKNOWN error whose message contains 401 calls pushUpload
                // without resetting the lock. A null e, or any other message, resets the lock
                // first.
                if (e != null && StringUtils2.contains(e.message, "401")) {
                    service.pushUpload(materials)
                } else {
                    service.resetSyncingLock()
                    service.pushUpload(materials)
                }
            }
            else -> {
                service.resetSyncingLock()
                service.pushUpload(materials)
            }
        }
        // Every error is reported as a failed sync for this material, as long as it has an id.
        val materialId = material.materialId
        if (materialId != null) {
            TalkAiSyncStateDispatcher.dispatchMaterialSync(materialId, false)
        }
    }
}
