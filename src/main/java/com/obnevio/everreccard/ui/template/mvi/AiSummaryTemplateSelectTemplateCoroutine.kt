/*
 * Stores the picked template in view-model state and logs its title.
 */
package com.obnevio.everreccard.ui.template.mvi

import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.record.model.AiSummaryTemplateResponse

private suspend fun AiSummaryTemplateViewModel.selectTemplate(template: AiSummaryTemplateResponse) {
    // Only selectedTemplate changes, so the chosen scene type and language stay as they were.
    mutableState.value = mutableState.value.copy(
        selectedTemplate = template
    )
    GalleryUtils.logEverRecCardInfo(
        "AiSummaryTemplateViewModel: 选择模板: ${template.title}"
    )
}
