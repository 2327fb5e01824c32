/*
 * Collects translation progress for each material with translateState 1 and calls the model's
 * onTranslateComplete for every progress value equal to 100.
 */
package com.obnevio.everscan.audiolist

import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import kotlinx.coroutines.flow.collect

suspend fun getProgressCoroutine(
    model: AudioModel,
    list: List<Material>
) {
    list.filter { it.translateState == 1 }.forEach {
        // collect suspends until this material's flow finishes, so the materials are translated
        // one after another.
        TranslateManager.translateBlocking(it).collect { progress ->
            if (progress == 100) {
                model.onTranslateComplete()
            }
        }
    }
}
