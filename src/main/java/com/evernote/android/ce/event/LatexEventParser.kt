/*
 * Maps an event name to its LatexEvent class through a table keyed by messageId and built once,
 * then parses the JSON with Moshi. Unknown names return null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.Moshi

/**
 * Parses incoming plain text events to real objects
 */
class LatexEventParser(private val moshi: Moshi) {

    private val eventTypes = LatexEvent.subClasses.associateBy({ it.messageId() }, { it })

    fun parse(eventName: String, message: String): LatexEvent? {
        val eventType = eventTypes[eventName]
        return if (eventType != null) moshi.adapter(eventType).fromJson(message) else null
    }
}
