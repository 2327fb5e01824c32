/*
 * Buffers event JSON strings in arrival order; drain returns a snapshot and empties the buffer.
 */
package com.obnevio.ai.assistant

class EventQueue {
    private val events = ArrayList<String>()

    fun enqueue(eventJson: String) {
        events.add(eventJson)
    }

    fun clear() {
        events.clear()
    }

    fun drain(): List<String> {
        val result = events.toList()
        events.clear()
        return result
    }
}
