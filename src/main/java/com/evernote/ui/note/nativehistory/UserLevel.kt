/*
 * Top-level helpers, seen from Java as class UserLevel, that each send one note-history event to
 * Tracker. Most events come from NativeHistoryUtils. The two paywall events are built here, with
 * the configured offer code as label.
 */
@file:JvmName("UserLevel")

package com.evernote.ui.note.nativehistory

import com.evernote.ui.note.nativehistory.NativeHistoryUtils as VelviTraManager
import com.evernote.client.tracker.Tracker
import app.config2.ConfigManager

/**
 * Returns an empty string when the config value is null or blank, or when reading it throws.
 */
fun getOfferCode(): String =
    try {
        val value = ConfigManager.getInstance().getValue("note_history_offer_code", "")
        if (value.isNullOrBlank()) "" else value
    } catch (_: Exception) {
        ""
    }

fun trackOfferShown() {
    track(VelviTraManager.showEvent())
}

fun trackPrimaryOffer() {
    track(VelviTraManager.restoreButtonEvent())
}

fun trackSecondaryOffer() {
    track(VelviTraManager.previewEvent())
}

fun trackDismissedOffer() {
    track(VelviTraManager.saveNewEvent())
}

fun trackTertiaryOffer() {
    track(VelviTraManager.replaceEvent())
}

fun trackSawUpsell() {
    track(NativeHistoryTrackEvent("paywall", "saw_upsell", getOfferCode()))
}

fun trackAcceptedUpsell() {
    track(NativeHistoryTrackEvent("paywall", "accepted_upsell", getOfferCode()))
}

private fun track(event: NativeHistoryTrackEvent) {
    Tracker.trackEvent(event.category, event.action, event.label, null)
}
