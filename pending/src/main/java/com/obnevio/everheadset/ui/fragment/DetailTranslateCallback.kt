package com.obnevio.everheadset.ui.fragment

import com.obnevio.everheadset.translate.TranslateType
import soldelio.control.SoldeLioController
import kotlin.jvm.internal.Lambda

internal class DetailTranslateCallback(private val fragment: SoldeLioAudioDetailFragment) : Lambda<Unit>(1), Function1<TranslateType, Unit> {
    override fun invoke(p1: TranslateType) {
        // The old translation is cleared before the new type is sent, so results of the previous
        // type are not left in place.
        fragment.viewModel.clearTranslation()
        val controller = SoldeLioController
        // The argument is ignored, and the type is read back from the view model.
        controller.setTranslateType(fragment.viewModel.translateType)
    }
}
