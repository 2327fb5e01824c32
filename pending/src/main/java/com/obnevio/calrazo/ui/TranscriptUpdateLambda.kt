/*
 * Receives a chosen language and stores it as the fragment's target language, then starts
 * recording in that language if a service binder is present.
 */
package com.obnevio.calrazo.ui

internal class TranscriptUpdateLambda(private val fragment: CalraZoPlusAudioDetailFragment)
    : Function1<String, Unit> {
    override fun invoke(language: String) {
        fragment.targetLanguage = language
        fragment.serviceBinder?.startRecording(language)
    }
}
