/*
 * Handles the transcribe button: each tap is tracked, then a language dialog is shown whose
 * callbacks each move the fragment to TRANSLATING and ask its state model to translate the current
 * material with a fixed language code.
 */
package com.obnevio.everscan.ui.translate

import android.view.View
import com.evernote.util.DialogFactory
import com.obnevio.everscan.ScanEventTracker

/**
 * Reads fragment.material inside each callback, so the material translated is the one the fragment
 * holds when a language is picked, not when the button was tapped.
 */
internal class TranscribeClickListener(val fragment: TranslateFragment) :
        View.OnClickListener {
    /**
     * Logs the tap, then asks for a language: English translates with "en", mixed with "ce" (the
     * other languages are hidden). Each sets TRANSLATING before the request is sent.
     */
    override fun onClick(v: View) {
        // Tracking comes before the dialog, so a tap is counted even if no language is then
        // chosen.
        ScanEventTracker.trackTranslate(fragment, "transcribe")
        val dialog = DialogFactory.createTranslateLanguageDialog(v.context, true,
                object : DialogFactory.TranslateLanguageListener {
                    override fun onEnglishSelected() {
                        fragment.updateState(TranslateState.TRANSLATING)
                        fragment.stateModel
                                .translate(fragment.material, "en")
                    }

                    override fun onCeSelected() {
                        fragment.updateState(TranslateState.TRANSLATING)
                        fragment.stateModel
                                .translate(fragment.material, "ce")
                    }

                    // The Chinese, Cantonese and Sichuanese callbacks take the same two steps,
                    // passing "cn", "cantonese-mix" and "sichuantone-mix" to translate unchanged.
                    override fun onChineseSelected() {
                        fragment.updateState(TranslateState.TRANSLATING)
                        fragment.stateModel
                                .translate(fragment.material, "cn")
                    }

                    override fun onCantoneseSelected() {
                        fragment.updateState(TranslateState.TRANSLATING)
                        fragment.stateModel
                                .translate(fragment.material, "cantonese-mix")
                    }

                    override fun onSichuaneseSelected() {
                        fragment.updateState(TranslateState.TRANSLATING)
                        fragment.stateModel
                                .translate(fragment.material, "sichuantone-mix")
                    }
                })
        dialog.show()
    }
}
