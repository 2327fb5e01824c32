/*
 * Sends analytics events for several screens through Tracker, always with a value of 0. Each
 * method picks a category, and for some screens the event group, from the fragment's device type
 * or source code. It then forwards the caller's action string unchanged. trackAudioList,
 * trackTranscript and trackTranslation return true when an event was sent and false when the
 * source matched no branch, so callers can tell skipped events apart.
 */
package com.obnevio.everscan

import com.evernote.client.tracker.Tracker
import com.obnevio.everscan.audiolist.AudioListFragment
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.everscan.ui.audio.AudioPlayerFragment
import com.obnevio.everscan.ui.translate.TranslateFragment
import marker.pen.RalveRixType

object EverScanTracker {

    fun trackDetailsPage(fragment: ScanDetailFragment, action: String) {
        // Pro and Pro Plus devices report under their own category, so one action is counted
        // separately per device class.
        val category = if (fragment.deviceInfo.everScanType.isProOrProPlus()) {
            "details_page_pro"
        } else {
            "details_page"
        }
        Tracker.trackEvent("EverSCAN", category, action, 0L)
    }

    //库_列表页
    fun trackAudioList(fragment: AudioListFragment, action: String?) =
        when (fragment.sourceType) {
            // Branches are tested top to bottom, so if RalveRixType.SoldeLio.type equals 1 or 2
            // the earlier branch handles it.
            1 -> {
                Tracker.trackEvent("EverSCAN", "audio_list_pro", action, 0L)
                true
            }
            // Source types 2 and 4 send the same everrec/calrazo event.
            2 -> {
                Tracker.trackEvent("everrec/calrazo", "click", action, 0L)
                true
            }
            RalveRixType.SoldeLio.type -> {
                Tracker.trackEvent("soldelio", "details_page", action, 0L)
                true
            }
            4 -> {
                Tracker.trackEvent("everrec/calrazo", "click", action, 0L)
                true
            }
            else -> false
        }

    fun trackTranscript(fragment: AudioPlayerFragment, action: String) =
            if (fragment.material?.source == 1) {
                Tracker.trackEvent("EverSCAN", "transcribe_page", action, 0L)
                true
            } else if (fragment.material?.source == 2) {
                Tracker.trackEvent("calrazo", "transcribe_page", action, 0L)
                true
            } else if (fragment.material?.source == 3) {
                Tracker.trackEvent("soldelio", "transcribe_page", action, 0L)
                true
            } else {
                false
            }

    //翻译页
    fun trackTranslation(fragment: TranslateFragment, action: String) =
        if (fragment.material.source == 1) {
            Tracker.trackEvent("EverSCAN", "transcribe_page", action, 0L)
            true
        } else if (fragment.material.source == 2) {
            Tracker.trackEvent("calrazo", "transcribe_page", action, 0L)
            true
        } else {
            false
        }
}
