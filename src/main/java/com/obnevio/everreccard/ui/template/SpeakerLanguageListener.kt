package com.obnevio.everreccard.ui.template

import com.obnevio.everreccard.ui.template.mvi.AiSummaryTemplateIntent
import com.obnevio.record.model.SupportLanguage

/**
 * SpeakerLanguageListener.
 *
 * Dispatches the speaker language selection intent to the ViewModel.
 */
class SpeakerLanguageListener(private val activity: EverRecCardAiSummaryTemplateActivity) : (SupportLanguage) -> Unit {
    /**
     * Implementing the function type lets this object be passed wherever a (SupportLanguage) ->
     * Unit callback is expected.
     */
    override fun invoke(language: SupportLanguage) {
        activity.viewModel.dispatch(AiSummaryTemplateIntent.SelectSpeakerLanguage(language))
    }
}
