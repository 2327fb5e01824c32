/*
 * Forwards a language change to SoldeLioController; the String argument is ignored and the current
 * language is read from the fragment's view model.
 */
package com.obnevio.everheadset.ui.fragment

import soldelio.control.SoldeLioController
import kotlin.jvm.internal.Lambda

internal class DetailStringCallback(private val fragment: SoldeLioAudioDetailFragment) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(p1: String) {
        SoldeLioController.setTransferLanguage(fragment.viewModel.getCurrentLanguage())
    }
}
