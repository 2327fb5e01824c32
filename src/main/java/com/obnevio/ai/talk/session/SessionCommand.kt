/*
 * An operation started with a listener that receives its events, then finished.
 */
package com.obnevio.ai.talk.session

interface SessionCommand<T : Event> {
    fun start(listener: SessionListener)
    fun finish()
}
