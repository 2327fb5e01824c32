/*
 * Sends an analytics event on the IO dispatcher. The caller's builder lambda sets only the label;
 * category and action are then overwritten with fixed values. Extras are merged with the note id
 * and user id before the event goes to Tracker, and a debug line is logged as well. Because it
 * runs in GlobalScope, no screen can cancel it, and callers get no completion signal.
 */
package com.obnevio.note.codeblock

import analytics.AnalyticsDimension
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger

object CodeBlockTrackHelper {
    fun track(block: SimpleTrackParam.SimpleTrackParamBuilder.() -> Unit, noteId: String?, vararg extras: Pair<String, String?>?) {
        GlobalScope.launch(Dispatchers.IO) {
            val params = SimpleTrackParam.SimpleTrackParamBuilder()
            block.invoke(params)
            val trackParams = params.build()
            trackParams.category = "peltelio"
            trackParams.action = "block_editor_code"
            val newMap = HashMap<String, String?>()
            if (extras.isNotEmpty()) {
                extras.forEach {
                    // Null pairs and pairs with a null value are dropped, so ("lang", null) never
                    // reaches the tracker.
                    if (it != null) {
                        val value = it.second
                        if (value != null) {
                            newMap[it.first] = value
                        }
                    }
                }
            }
            // Written after the extras, so an extra with the same key is overwritten; noteId
            // itself may be null.
            newMap[AnalyticsDimension.NOTE_ID.readableName] = noteId
            // A logged-out user is sent as an empty string.
            newMap[AnalyticsDimension.USER_ID.readableName] = if (AccountUtils.accountManager().isLoggedIn()) AccountUtils.accountManager().account.info.userId.toString() else ""
            Tracker.trackEvent(trackParams.category, trackParams.action, trackParams.label ?: "", null, newMap)
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "codeBlockLog#【打点】category:${trackParams.category} action:${trackParams.action} label:${trackParams.label} extras:$newMap")
            }
        }
    }

    /**
     * category and action are var so that track can replace the empty strings that build() puts in
     * them.
     */
    data class SimpleTrackParam(var category: String, var action: String, val label: String?) {
        class SimpleTrackParamBuilder {
            var label: String? = null
            fun build(): SimpleTrackParam = SimpleTrackParam("", "", label)
        }
    }

}
