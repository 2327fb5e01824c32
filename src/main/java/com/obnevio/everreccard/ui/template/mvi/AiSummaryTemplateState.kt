/*
 * Immutable state of the AI summary template screen, changed through copy; the two flags below are
 * worked out again from the stored fields on each read.
 */
package com.obnevio.everreccard.ui.template.mvi

import androidx.annotation.Keep
import com.obnevio.record.model.AiSummaryTemplateResponse
import com.obnevio.record.model.SceneTypeInfo
import com.obnevio.record.model.SupportLanguage

@Keep
data class AiSummaryTemplateState(
    val sceneTypes: List<SceneTypeInfo> = emptyList(),
    val selectedSceneType: SceneTypeInfo? = null,
    val templates: List<AiSummaryTemplateResponse> = emptyList(),
    val selectedTemplate: AiSummaryTemplateResponse? = null,
    /** The templates of the selected scene type (empty until a scene type is applied). */
    val filteredTemplates: List<AiSummaryTemplateResponse> = emptyList(),
    val supportLanguages: List<SupportLanguage> = emptyList(),
    val speakerLanguage: SupportLanguage? = null,
    val isLoading: Boolean = false,
    val isGenerating: Boolean = false,
) {
    /**
     * True only when a template is chosen and no generation is running; a chosen template with
     * isGenerating true gives false.
     */
    val canGenerate: Boolean
        get() = selectedTemplate != null && !isGenerating

    /**
     * Checks the full templates list rather than filteredTemplates, so it can be true before any
     * scene type is applied.
     */
    val canSelectTemplate: Boolean
        get() = templates.isNotEmpty() && !isGenerating
}
