/*
 * Receives session events; a batch forms a new cell unless sameCell is requested.
 */
package com.obnevio.ai.talk.session

interface SessionListener {
    fun addEvents(events: List<Event>, sameCell: Boolean = false)
    fun reset()
}
