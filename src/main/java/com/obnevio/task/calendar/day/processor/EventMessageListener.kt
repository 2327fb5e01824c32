/*
 * Declares the single callback that receives a tapped event's EventMessage.
 */
package com.obnevio.task.calendar.day.processor

interface EventMessageListener {
    fun onEventMessageClick(eventMessage: EventMessage)
}
