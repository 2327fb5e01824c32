package com.obnevio.everheadset.ui.fragment

import com.obnevio.everheadset.translate.TranslateType
import soldelio.control.SoldeLioController
import kotlin.jvm.internal.Lambda

internal class DetailTranslateCallback(private val fragment: SoldeLioAudioDetailFragment) : Lambda<Unit>(1), Function1<TranslateType, Unit> {
    override fun invoke(p1: TranslateType) {
        // The chosen type is stored in the view model first, so the screens sharing it see it.
        fragment.viewModel.updateTranslateType(p1)
        val controller = SoldeLioController
        // The type is read back from the view model.
        controller.setTranslateType(fragment.viewModel.translateType)
    }
}
