/*
 * Handles a language choice from the translate dialog. Each callback stores a recognition code on
 * the fragment, starts transcription, then sends a tracking event. The params map is shared and
 * changed in place, so its "language" entry holds the latest choice, and any other entries the
 * caller put there are sent with every event.
 */
package com.obnevio.everscan.ui.transcription.base

import com.evernote.client.tracker.Tracker
import com.evernote.util.DialogFactory
import java.util.HashMap

class LanguageSelectListener(
    private val fragment: BaseRealTimeFragment,
    private val params: HashMap<String, String>
) : DialogFactory.TranslateLanguageListener {
    override fun onCeSelected() {
        // The recognition code and the tracked name differ. For example, "ce" is stored on the
        // fragment but reported as "mix_chinese_english".
        fragment.targetLanguage = "ce"
        fragment.startTranscription()
        params["language"] = "mix_chinese_english"
        Tracker.trackEvent(
            fragment.getSource(),
            "real_time_recording",
            "select_language",
            null,
            params
        )
    }

    override fun onChineseSelected() {
        fragment.targetLanguage = "cn"
        fragment.startTranscription()
        params["language"] = "chinese"
        Tracker.trackEvent(
            fragment.getSource(),
            "real_time_recording",
            "select_language",
            null,
            params
        )
    }

    override fun onCantoneseSelected() {
        // Cantonese and Sichuanese use "-mix" recognition codes, while their tracked names are
        // plain.
        fragment.targetLanguage = "cantonese-mix"
        fragment.startTranscription()
        params["language"] = "cantonese"
        Tracker.trackEvent(
            fragment.getSource(),
            "real_time_recording",
            "select_language",
            null,
            params
        )
    }

    override fun onSichuaneseSelected() {
        fragment.targetLanguage = "sichuantone-mix"
        fragment.startTranscription()
        params["language"] = "sichuan"
        Tracker.trackEvent(
            fragment.getSource(),
            "real_time_recording",
            "select_language",
            null,
            params
        )
    }

    override fun onEnglishSelected() {
        fragment.targetLanguage = "en"
        fragment.startTranscription()
        params["language"] = "english"
        Tracker.trackEvent(
            fragment.getSource(),
            "real_time_recording",
            "select_language",
            null,
            params
        )
    }
}
