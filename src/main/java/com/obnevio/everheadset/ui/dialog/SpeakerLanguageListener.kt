/*
 * Receives a language pick from a CheckDialog and logs a tracking event carrying the item's label.
 * It then shows the item's name in the given TextView and stores the item's language and label on
 * the DistinguishSpeakerDialog.
 */
package com.obnevio.everheadset.ui.dialog

import android.widget.TextView
import com.evernote.client.tracker.Tracker
import com.obnevio.everheadset.bean.CheckItem
import java.util.HashMap

class SpeakerLanguageListener internal constructor(
        private val dialog: DistinguishSpeakerDialog,
        private val languageText: TextView
) : CheckDialog.SelectionListener {

    override fun onItemSelected(item: CheckItem) {
        val map = HashMap<String, String>()
        map["language"] = item.label
        Tracker.trackEvent("soldelio", "distinguish_speakers", "select_language", null, map)
        languageText.text = item.name
        dialog.language = item.language
        dialog.languageLabel = item.label
    }

}
