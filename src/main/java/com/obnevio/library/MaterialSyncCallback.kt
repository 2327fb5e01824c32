/*
 * Handles the result of a sync request for a list of materials: it prunes the list through the
 * fragment, always reloads afterwards, and only logs errors.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import logging3.Timber as AppLogger
import com.obnevio.library.types.UploadResult

internal class MaterialSyncCallback(
    private val materials: MutableList<Material>,
    private val fragment: MyLibraryFragment
) : SyncCallback {
    override fun onSuccess(responseType: UploadResult) {
        when (responseType) {
            // The first material is removed before the rest goes to removeMaterials; on an empty
            // list, removeFirstOrNull returns null and the empty list is still passed.
            UploadResult.SUCCESS, UploadResult.MATERIAL_NOT_EXISTS ->
                materials.removeFirstOrNull()
                    .also {
                        fragment.removeMaterials(materials)
                    }
            // A lock failure passes the whole list, first entry included.
            UploadResult.LOCK_ACQUISITION_FAILURE -> fragment.removeMaterials(materials)
            else -> if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "do nothing")
            }
        }
        // Runs for every result, including the do-nothing case.
        fragment.reloadMaterials()
    }

    override fun onError(responseType: UploadResult, e: Throwable) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "deleteMaterial responseType = $responseType, error = $e")
        }
    }
}
