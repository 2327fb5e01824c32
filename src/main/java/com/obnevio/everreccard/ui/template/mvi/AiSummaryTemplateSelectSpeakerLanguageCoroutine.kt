/*
 * Stores the picked speaker language in view-model state and logs its description; no other state
 * field changes.
 */
package com.obnevio.everreccard.ui.template.mvi

import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.record.model.SupportLanguage

private suspend fun AiSummaryTemplateViewModel.selectSpeakerLanguage(language: SupportLanguage) {
    mutableState.value = mutableState.value.copy(speakerLanguage = language)
    GalleryUtils.logEverRecCardInfo(
        "AiSummaryTemplateViewModel: 选择说话人语言: ${language.desc}"
    )
}
