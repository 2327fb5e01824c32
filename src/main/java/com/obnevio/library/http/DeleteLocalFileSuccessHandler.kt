/*
 * Runs with the number of database rows a delete removed, and finishes the delete by removing the
 * material's local file and reporting success.
 */
package com.obnevio.library.http

import android.util.Log
import com.obnevio.library.SyncCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult
import app.library.ui.MaterialFiles
import logging3.Timber as b_2

internal class DeleteLocalFileSuccessHandler(
        private val material: Material,
        private val callback: SyncCallback?,
        private val responseType: UploadResult) : (Int) -> Unit {
    override fun invoke(rowsAffected: Int) {
        // A count of 0 means no row was deleted, so the local file stays and the callback is never
        // called.
        if (rowsAffected > 0) {
            if (b_2.isLoggable(Log.INFO, null)) {
                b_2.log(Log.INFO, null, null, "delete localFilePath = ${material.localFilePath}, rowsAffected = $rowsAffected")
            }
            // The file is removed only after its row is gone.
            MaterialFiles.deleteLocalFile(material)
            callback?.onSuccess(responseType)
        }
    }
}
