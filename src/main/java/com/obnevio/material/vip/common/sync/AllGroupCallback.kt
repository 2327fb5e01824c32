/*
 * Handles the reply to the per-type material list request that MaterialSyncService sends for types
 * that support grouping. A usable reply is written to disk under the type's all-group directory. A
 * failure or an unusable reply is only logged, so nothing on disk changes.
 */
package com.obnevio.material.vip.common.sync

import android.util.Log
import logging3.Timber as AppLogger
import com.evernote.util.StringUtils2
import com.obnevio.material.vip.common.db.MaterialManager
import app.net.callback.ResponseHandler as Callback
import material.MaterialType
import material.MaterialTypes
import java.net.HttpURLConnection

/**
 * Holds the service only to reach its application context when saving, and holds the type to pick
 * the target directory.
 */
internal class AllGroupCallback(val service: MaterialSyncService, val materialType: MaterialType): Callback() {
    override fun onFailure(status: Int, response: String?) {
        if (AppLogger.isLoggable(Log.ERROR, null)) {
            AppLogger.log(
                Log.ERROR, null, null,
                "MaterialSyncService_updateMaterialWithAllGroupType  error statusCode:$status error msg:$response!"
            )
        }
    }

    override fun onSuccess(status: Int, response: String?) {
        // Both a 200 status and a non-empty body are needed. For example, a 204, or a 200 with an
        // empty body, falls to the warning branch and writes nothing.
        if (status == HttpURLConnection.HTTP_OK && !StringUtils2.isEmpty(response)) {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(
                    Log.INFO, null, null,
                    "MaterialSyncService_updateMaterialWithAllGroupType successful  statusCode:$status"
                )
            }
            val targetPath = MaterialTypes.allGroupDirectoryName(materialType)
            MaterialManager.saveToFile(service.applicationContext, targetPath, response!!)
        } else {
            if (AppLogger.isLoggable(Log.WARN, null)) {
                AppLogger.log(
                    Log.WARN, null, null,
                    "MaterialSyncService_updateMaterialWithAllGroupType error statusCode:$status response:$response"
                )
            }
        }
    }
}
