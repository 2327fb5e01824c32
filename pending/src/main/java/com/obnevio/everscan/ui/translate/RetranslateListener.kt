/*
 * Handles a retranslate result by recording a tracker event only when the fragment's trackerName
 * is non-empty, then always opening the speaker dialog and translating.
 */
package com.obnevio.everscan.ui.translate

import android.text.TextUtils
import com.evernote.client.tracker.Tracker

class RetranslateListener(private val fragment: TranslateFragment) : TranslateCallback {
    override fun onResult() {
        val trackerName = fragment.trackerName
        if (!TextUtils.isEmpty(trackerName)) {
            Tracker.trackEvent(trackerName, "transcribe_page", "retranslate", null)
        }
        fragment.showSpeakerDialogAndTranslate()
    }

}
