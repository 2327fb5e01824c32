/*
 * Reacts to the outcome of deleting one material from a list that LibrarySyncService is working
 * through. For every named result and for every error, the same materials list is handed back to
 * service.pushDelete, so the outcome mostly changes only what is logged. The single material is
 * used only for its id in log lines.
 */
package com.obnevio.library.http

import com.obnevio.library.SyncCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult
import logging3.Timber as Logger

internal class DeleteMaterialCallback(private val service: LibrarySyncService,
                                      private val materials: List<Material>,
                                      private val material: Material) : SyncCallback {

    override fun onSuccess(responseType: UploadResult) {
        // SUCCESS, LOCK_ACQUISITION_FAILURE and MATERIAL_NOT_EXISTS go straight to pushDelete,
        // while the other named results log first. Any result not listed reaches the empty else
        // branch, where pushDelete is not called and the list is not passed on from here.
        when (responseType) {
            UploadResult.SUCCESS -> {
                service.pushDelete(materials)
            }
            UploadResult.EXCEED_UPLOAD_LIMIT -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} delete failed, reason EXCEED_UPLOAD_LIMIT.")
                }
                service.pushDelete(materials)
            }
            UploadResult.LOCK_ACQUISITION_FAILURE -> {
                service.pushDelete(materials)
            }
            UploadResult.EXCEED_SINGLE_FILE_LIMIT -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} delete failed, reason EXCEED_SINGLE_FILE_LIMIT.")
                }
                service.pushDelete(materials)
            }
            UploadResult.MATERIAL_EXISTS -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} delete failed, reason MATERIAL_EXISTS.")
                }
                service.pushDelete(materials)
            }
            UploadResult.MATERIAL_NOT_EXISTS -> {
                service.pushDelete(materials)
            }
            UploadResult.UNKNOWN_HOST,
            UploadResult.UNKNOWN -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - ${material.materialId} delete failed, reason UNKNOWN, UNKNOWN_HOST.")
                }
                service.pushDelete(materials)
            }
            else -> {
                // ignored
            }
        }
    }

    /**
     * The error path uses responseType only in the log line, so every error leads to pushDelete
     * with the same list, whatever the type.
     */
    override fun onError(responseType: UploadResult, e: Throwable) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - deleteMaterialFromList responseType = $responseType, error = ${e.message}")
        }
        service.pushDelete(materials)
    }
}
