package com.obnevio.everscan.ui.translate

import android.view.View
import com.evernote.util.AlertDialogs
import com.obnevio.everscan.ScanEventTracker

internal class TranscribeClickListener(val fragment: TranslateFragment) :
        View.OnClickListener {
    /**
     * Logs the tap, then asks for a language: option one translates with "en", option two with
     * "ce". Both set TRANSLATING before the request is sent.
     */
    override fun onClick(v: View) {
        ScanEventTracker.trackTranslate(fragment, "transcribe")
        val dialog = AlertDialogs.createLanguageDialog(v.context,
                object : AlertDialogs.LanguageChoiceListener {
                    override fun onOptionOne() {
                        fragment.updateState(TranslateState.TRANSLATING)
                        fragment.stateModel
                                .translate(fragment.material, "en")
                    }

                    override fun onOptionTwo() {
                        fragment.updateState(TranslateState.TRANSLATING)
                        fragment.stateModel
                                .translate(fragment.material, "ce")
                    }
                })
        dialog.show()
    }
}
