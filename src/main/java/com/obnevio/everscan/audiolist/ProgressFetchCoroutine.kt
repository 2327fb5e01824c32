/*
 * Walks the given materials whose translateState is 1 and looks up a language stored in account
 * prefs under each material's id. When one is found, it collects TranslateManager's progress flow
 * for that material, and the collector reloads the AudioModel when progress reaches 100. Materials
 * are handled one after another, because collect suspends until each flow finishes.
 */
package com.obnevio.everscan.audiolist

import android.text.TextUtils
import com.evernote.Evernote
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.utils.AccountPrefs
import kotlinx.coroutines.flow.FlowCollector
import logging3.Timber as Logger

class ProgressFetchCoroutine(
    private val materials: List<Material>,
    private val model: AudioModel
) {

    suspend fun run() {
        materials.filter {
            it.translateState == 1
        }.forEach { material ->
            val lang = AccountPrefs.getString(
                Evernote.getAppContext(),
                material.materialId
            )
            // TextUtils.isEmpty treats null and "" alike, so a missing pref and an empty stored
            // value both take the else branch.
            if (!TextUtils.isEmpty(lang)) {
                TranslateManager.translateFlow(
                    material,
                    lang
                ).collect(
                    ProgressCollector(model)
                )
            } else {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "getProgress materialId = ${material.materialId} ....lang = null")
                }
                // Resetting to 0 keeps this material out of the filter on later runs.
                material.translateState = 0
            }
        }
    }

    class ProgressCollector(
        private val model: AudioModel
    ) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            // Only exactly 100 triggers a reload; a value such as 40 is ignored, and a flow that
            // emits 100 twice reloads twice.
            if (value == 100) {
                model.reload()
            }
        }
    }
}
