/*
 * Sends analytics events to AnalyticsTracker, choosing the category and action from the fragment's
 * scan type or material source. trackEvent always uses the EverSCAN category, while
 * trackCategoryEvent passes any category through; each screen helper calls one of them. The
 * Boolean helpers return whether an event was sent, so a caller can spot an unmatched source.
 */
package com.obnevio.everscan

import com.evernote.client.analytics.AnalyticsTracker
import com.obnevio.everscan.audiolist.AudioListFragment
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.everscan.ui.ScanDetailMenuFragment
import com.obnevio.everscan.ui.audio.AudioPlayerFragment
import com.obnevio.everscan.ui.translate.TranslateFragment

/**
 * 笔点事件
 */
object ScanEventTracker {
    /**
     * Category is always EverSCAN; use trackCategoryEvent for other categories such as calrazo.
     */
    fun trackEvent(action: String, label: String, value: Long = 0) {
        AnalyticsTracker.track("EverSCAN", action, label, value)
    }

    fun trackCategoryEvent(category: String, action: String, label: String, value: Long = 0){
        AnalyticsTracker.track(category, action, label, value)
    }

    fun trackScanDetail(fragment: ScanDetailFragment, label: String) {
        // Branches on the enum ordinal, not the constant, so reordering that enum changes the
        // action sent: ordinal 0 gives details_page, 1 gives details_page_pro, and any higher
        // ordinal throws instead of tracking.
        val action = when (fragment.deviceInfo.everScanType.ordinal) {
            0 -> "details_page"
            1 -> "details_page_pro"
            else -> throw NoWhenBranchMatchedException()
        }
        trackEvent(action, label)
    }

    fun trackScanDetailMenu(fragment: ScanDetailMenuFragment, label: String) {
        // Same ordinal mapping as trackScanDetail, read from the menu fragment's own everScanType.
        val action = when (fragment.everScanType.ordinal) {
            0 -> "details_page"
            1 -> "details_page_pro"
            else -> throw NoWhenBranchMatchedException()
        }
        trackEvent(action, label)
    }

    /**
     * Returns whether an event was sent: source 1 goes under EverSCAN, source 2 under calrazo,
     * anything else sends nothing.
     */
    fun trackAudioList(fragment: AudioListFragment, label: String): Boolean {
        return when {
            fragment.sourceType == 1 -> {
                trackEvent("audio_list_pro", label)
                true
            }
            fragment.sourceType == 2 -> {
                trackCategoryEvent("calrazo", "details_page", label)
                true
            }
            else -> false
        }
    }

    fun trackAudioPlayer(fragment: AudioPlayerFragment, label: String): Boolean {
        return when {
            // With a null material both comparisons are false, so nothing is sent and false is
            // returned.
            fragment.material?.source == 1 -> {
                trackEvent("transcribe_page", label)
                true
            }
            fragment.material?.source == 2 -> {
                trackCategoryEvent("calrazo", "transcribe_page", label)
                true
            }
            else -> false
        }
    }

    fun trackTranslate(fragment: TranslateFragment, label: String): Boolean {
        return when {
            // Material is read without a safe call here; sources 1 and 2 map to the same actions
            // as in trackAudioPlayer.
            fragment.material.source == 1 -> {
                trackEvent("transcribe_page", label)
                true
            }
            fragment.material.source == 2 -> {
                trackCategoryEvent("calrazo", "transcribe_page", label)
                true
            }
            else -> false
        }
    }
}
