/*
 * Callback taking a TranslateType that ignores the type and only asks the fragment's translate
 * view model to refresh its texts.
 */
package com.obnevio.calrazo.ui

import com.obnevio.everheadset.translate.TranslateType

internal class TranslationResultLambda(private val fragment: CalraZoPlusAudioDetailFragment)
    : Function1<TranslateType, Unit> {
    override fun invoke(type: TranslateType) {
        fragment.translateViewModel.updateTexts()
    }
}
