package com.evernote.client.tracker

import android.content.SharedPreferences
import account.AccountType
import android.util.Log
import logging3.Timber
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's analytics: events (category, action, label and what the caller adds) and page views.
 * Nothing is recorded before [initialize], which runs once the user has accepted the privacy
 * policy. Each hit is written to the app log; with [setEventLogging] on, at INFO so it shows in
 * logcat, else at DEBUG.
 */
object Tracker {

    private const val TAG = "Tracker"

    private val enabled = AtomicBoolean(false)

    @Volatile
    private var eventLogging = false

    private val startedActivities = AtomicInteger(0)

    @JvmStatic
    fun initialize() {
        enabled.set(true)
    }

    @JvmStatic
    fun isTrackingEnabled(): Boolean = enabled.get()

    @JvmStatic
    fun setEventLogging(enabled: Boolean) {
        eventLogging = enabled
    }

    /**
     * [value] is what the caller passes after the label: a number, a map of dimensions or
     * parameters, or a text; [extras] and [more] are further maps or values. Null parts are left
     * out of the hit.
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(category: String?, action: String?, label: String?, value: Any? = null, extras: Any? = null, more: Any? = null) {
        val hit = StringBuilder("event category=").append(category)
            .append(" action=").append(action)
            .append(" label=").append(label)
        listOf(value, extras, more).filterNotNull().forEach { hit.append(' ').append(it) }
        record(hit.toString())
    }

    /**
     * The category of upsell events (saw, accepted, dismissed): "upgrade_" and the account's type,
     * as the note list's search paywall writes it; "upgrade" alone where the caller has no account type.
     */
    @JvmStatic
    fun getCategory(type: AccountType?): String = type?.let { "upgrade_" + it.toStringValue() } ?: "upgrade"

    @JvmStatic
    fun trackPageView(page: String?) {
        record("page $page")
    }

    /**
     * Records the event only the first time for this category, action and label, remembered in
     * [prefs].
     */
    @JvmStatic
    fun trackUniqueEvent(prefs: SharedPreferences, category: String?, action: String?, label: String?) {
        val key = "tracker_unique_${category}_${action}_$label"
        if (!enabled.get() || prefs.getBoolean(key, false)) return
        prefs.edit().putBoolean(key, true).apply()
        trackEvent(category, action, label)
    }

    /**
     * A row of the search suggestions was picked: [type] is the row's kind (2 tag, 3 and 5 notebook,
     * 4 query or saved search, 6 note); the flags say whether the search was scoped to a notebook,
     * whether the row came from history, and the search screen's mode (3 and 2).
     */
    @JvmStatic
    fun trackSuggestionSelected(type: Int, scopedToNotebook: Boolean, fromHistory: Boolean, modeThree: Boolean, modeTwo: Boolean) {
        val label = when (type) {
            2 -> "tag"
            3, 5 -> "notebook"
            4 -> "query"
            6 -> "note"
            else -> "type_$type"
        }
        trackEvent("search", "suggestion_selected", label,
            mapOf("scoped_to_notebook" to scopedToNotebook, "from_history" to fromHistory,
                "search_type" to (if (modeThree) 3 else if (modeTwo) 2 else 0)))
    }

    /** The user's note or notebook count changed: recorded so later hits are read against it. */
    @JvmStatic
    fun refresh() {
        record("user counts changed")
    }

    /** A visible activity: the first one starts an app session. */
    @JvmStatic
    fun activityStarted() {
        if (startedActivities.incrementAndGet() == 1) record("session start")
    }

    /** The last visible activity going away ends the app session. */
    @JvmStatic
    fun activityStopped() {
        if (startedActivities.decrementAndGet() <= 0) {
            startedActivities.set(0)
            record("session end")
        }
    }

    private fun record(hit: String) {
        if (!enabled.get()) return
        val priority = if (eventLogging) Log.INFO else Log.DEBUG
        if (Timber.isLoggable(priority, TAG)) {
            Timber.log(priority, TAG, null, hit)
        }
    }
}
