/*
 * Handles the result of updating one material from a list that LibrarySyncService is syncing. Each
 * named result and each error passes the same list on to service.pushUpdate, and the outcome
 * mostly decides what gets logged. On errors the syncing lock is also reset, except when the
 * result is UNKNOWN.
 */
package com.obnevio.library.http

import com.obnevio.library.ResultCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult
import logging3.Timber as Logger

internal class UpdateMaterialCallback(private val service: LibrarySyncService,
                                      private val materials: List<Material>,
                                      private val material: Material) : ResultCallback {

    /**
     * MATERIAL_NOT_EXISTS is logged as a failure here. SUCCESS and LOCK_ACQUISITION_FAILURE go to
     * pushUpdate without logging. Results outside the listed ones reach the empty else branch and
     * do not call pushUpdate.
     */
    override fun onSuccess(responseType: UploadResult) {
        when (responseType) {
            UploadResult.SUCCESS -> {
                service.pushUpdate(materials)
            }
            UploadResult.EXCEED_UPLOAD_LIMIT -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} update failed, reason EXCEED_UPLOAD_LIMIT.")
                }
                service.pushUpdate(materials)
            }
            UploadResult.LOCK_ACQUISITION_FAILURE -> {
                service.pushUpdate(materials)
            }
            UploadResult.EXCEED_SINGLE_FILE_LIMIT -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} update failed, reason EXCEED_SINGLE_FILE_LIMIT.")
                }
                service.pushUpdate(materials)
            }
            UploadResult.MATERIAL_EXISTS -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} update failed, reason MATERIAL_EXISTS.")
                }
                service.pushUpdate(materials)
            }
            UploadResult.MATERIAL_NOT_EXISTS -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} update failed, reason MATERIAL_NOT_EXISTS.")
                }
                service.pushUpdate(materials)
            }
            UploadResult.UNKNOWN_HOST,
            UploadResult.UNKNOWN -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} update failed, reason UNKNOWN, UNKNOWN_HOST.")
                }
                service.pushUpdate(materials)
            }
            else -> {
                // ignored
            }
        }
    }

    /**
     * e may be null, so only e?.message is logged, and a null value prints as "null".
     */
    override fun onError(responseType: UploadResult, e: Throwable?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - updateMaterialFromList responseType = $responseType, error = ${e?.message}")
        }
        // UNKNOWN leaves the syncing lock as it is, and every other error type resets it. For
        // example, an error with UNKNOWN_HOST resets the lock, but one with UNKNOWN does not.
        when (responseType) {
            UploadResult.UNKNOWN -> {
            }
            else -> {
                service.resetSyncingLock()
            }
        }
        // This runs for every error, whichever lock branch was taken above.
        service.pushUpdate(materials)
    }
}
