/*
 * One-off outcomes of the AI summary template screen, kept as a sealed hierarchy so that a when
 * over an event can cover every case without an else branch.
 */
package com.obnevio.everreccard.ui.template.mvi

import androidx.annotation.Keep
import com.obnevio.record.model.AiSummaryTemplateResponse
import com.obnevio.record.model.SupportLanguage

@Keep
sealed class AiSummaryTemplateEvent {
    @Keep
    data class ShowMessage(val message: String) : AiSummaryTemplateEvent()

    /**
     * currentLanguage may be null, so the dialog can open with no language marked as chosen.
     */
    @Keep
    data class ShowLanguageDialog(
        val currentLanguage: SupportLanguage?,
        val languages: List<SupportLanguage>,
    ) : AiSummaryTemplateEvent()

    @Keep
    data class GenerateSuccess(val template: AiSummaryTemplateResponse) : AiSummaryTemplateEvent()

    @Keep
    data class GenerateFailed(val error: String) : AiSummaryTemplateEvent()

    @Keep
    object NavigateBack : AiSummaryTemplateEvent()
}
