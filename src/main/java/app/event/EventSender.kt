/*
 * Self-typed base for event senders: `send` passes the event to the subclass's `handleEvent` first
 * and only then logs it at level 2, so a handler that throws skips the log.
 */
package app.event

import logging3.Timber as Logger

abstract class EventSender<T : EventSender<T, E>, E : EventSender.Event2<T, E>> {

    fun send(event: E) {
        handleEvent(event)
        if (Logger.isLoggable(2, null)) {
            Logger.log(2, null, null, "Sent event $event")
        }
    }

    protected abstract fun handleEvent(event: E)

    interface Event2<T : EventSender<T, E>, E : Event2<T, E>>
}
