package com.evernote

import com.evernote.client.tracker.Tracker

/**
 * The analytics side of what the AI talk screens are handed (AppInitHelper.trackerService): each
 * call records one event hit of category, action and label through [Tracker].
 */
open class TrackerService {

    open fun trackEvent(category: String, action: String, label: String) {
        Tracker.trackEvent(category, action, label)
    }

    open fun track(category: String, action: String, label: String) {
        trackEvent(category, action, label)
    }
}
