/*
 * User actions on the AI summary template screen, as a sealed hierarchy. Data subclasses carry the
 * chosen scene type, template or language, and objects stand for actions with no payload.
 */
package com.obnevio.everreccard.ui.template.mvi

import androidx.annotation.Keep
import com.obnevio.record.model.AiSummaryTemplateResponse
import com.obnevio.record.model.SceneTypeInfo
import com.obnevio.record.model.SupportLanguage

@Keep
sealed class AiSummaryTemplateIntent {
    /**
     * Initialize is a single object instance, so every Initialize sent is equal to the one before
     * it.
     */
    @Keep
    object Initialize : AiSummaryTemplateIntent()

    @Keep
    data class SelectSceneType(val sceneType: SceneTypeInfo) : AiSummaryTemplateIntent()

    @Keep
    data class SelectTemplate(val template: AiSummaryTemplateResponse) : AiSummaryTemplateIntent()

    @Keep
    data class SelectSpeakerLanguage(val language: SupportLanguage) : AiSummaryTemplateIntent()

    @Keep
    object OpenSpeakerLanguageDialog : AiSummaryTemplateIntent()

    @Keep
    object GenerateSummary : AiSummaryTemplateIntent()

    @Keep
    object Close : AiSummaryTemplateIntent()
}
