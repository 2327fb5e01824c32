package com.obnevio.everheadset.ui.fragment

import com.obnevio.everheadset.translate.trackRetranslate
import com.obnevio.everscan.ui.translate.TranslateCallback

class SoldeLioTranslateCallback(private val fragment: SoldeLioTranslateFragment) : TranslateCallback {

    /**
     * The shown result is refreshed first, then the retranslate is recorded under soldelio.
     */
    override fun onResult() {
        fragment.showDistinguishSettings()
        trackRetranslate("soldelio")
    }
}
