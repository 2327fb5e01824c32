/*
 * Stores a picked scene type in view-model state, then applies it and logs it.
 */
package com.obnevio.everreccard.ui.template.mvi

import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.record.model.SceneTypeInfo

private suspend fun AiSummaryTemplateViewModel.selectSceneType(sceneType: SceneTypeInfo) {
    // The template is reset to null whenever the scene type changes, and state is updated before
    // applySceneType runs.
    mutableState.value = mutableState.value.copy(
        selectedSceneType = sceneType,
        selectedTemplate = null
    )
    applySceneType(sceneType)
    GalleryUtils.logEverRecCardInfo(
        "AiSummaryTemplateViewModel: 选择场景类型: ${sceneType.typeName} (${sceneType.typeCode})"
    )
}
