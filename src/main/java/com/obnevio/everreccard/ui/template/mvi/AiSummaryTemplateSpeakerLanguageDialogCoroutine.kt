/*
 * Emits a one-off event asking the UI to show a language dialog with the current and supported
 * languages.
 */
package com.obnevio.everreccard.ui.template.mvi

private suspend fun AiSummaryTemplateViewModel.openSpeakerLanguageDialog() {
    val supportLanguages = mutableState.value.supportLanguages
    mutableEvents.emit(AiSummaryTemplateEvent.ShowLanguageDialog(mutableState.value.speakerLanguage, supportLanguages))
}
