/*
 * On subscription it either checks whether a space with the given name exists or passes the
 * emitter to MaterialSyncService.syncMaterial. Each path emits at most one value from here.
 */
package com.obnevio.velvitra.dbhelper

import com.obnevio.material.vip.common.sync.MaterialSyncService
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import material.MaterialType

/**
 * panParam3 == 0 runs a space-name lookup, with panParam1 as a VelviTraDbHelper and panParam2 as
 * the name. Any other value runs a material sync with a MaterialSyncService and a MaterialType.
 */
class SpaceNameCheckSubscriber(private val panParam1: Any?, private val panParam2: Any?, private val panParam3: Int) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        if (panParam3 == 0) {

            val velviTraDbHelper = panParam1 as VelviTraDbHelper
            val name = panParam2 as String
            var result = false
            try {
                // Queries the helper's uri through the account's provider with an exact name
                // match. A null cursor leaves result false.
                val cursor = velviTraDbHelper.account.provider().query(velviTraDbHelper.uri,
                        arrayOf("name"), "name=?", arrayOf(name), null)
                cursor?.use {
                    if (it.moveToNext()) {
                        val spaceName = it.getString(it.getColumnIndex("name"))
                        // True only when the first matching row has a non-empty name. No match, a
                        // null name or an empty name all give false.
                        result = !(spaceName == null || spaceName.isEmpty())
                    }
                }
            } catch (error: Throwable) {
                // A query failure goes to onError and returns, so no value follows the error.
                emitter.onError(error)
                return
            }
            // Exceptions thrown by downstream code during delivery are also routed to onError.
            try {
                emitter.onNext(result)
                emitter.onComplete()
            } catch (error: Throwable) {
                emitter.onError(error)
            }
        } else {
            val materialSyncService = panParam1 as MaterialSyncService
            val materialType = panParam2 as MaterialType
            // syncMaterial owns the emissions and completion for this branch.
            MaterialSyncService.syncMaterial(materialSyncService, materialType, emitter)
        }
    }
}
