/*
 * Builds an event's share state from its stored attendees and hands it to the view model in a
 * single update.
 */
package com.obnevio.task.calendar.viewmodel

import com.evernote.util.AccountUtils
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleEvent

class InitShareStateSuspend(
    private val model: EventViewModel,
    private val event: ScheduleEvent) {
    suspend operator fun invoke() {
        // shareId must be set here, because the !! throws on null.
        val attendees = model.getHelper().findAttendees(event.shareId!!)
        // The current user's attendee entry; an unavailable user id matches as ""
        val selfAttendee = attendees.firstOrNull() { it.attendeeId == kotlin.runCatching { AccountUtils.accountManager().getAccount().userId().toString()}.getOrElse { "" } }
        // The event counts as shared as soon as any attendee exists.
        val hasAttendees = attendees.isNotEmpty()
        // With no matching attendee, including an empty list, the right defaults to
        // EDIT_AND_SHARE.
        val rightType = selfAttendee?.eventRight ?: EventRight.EDIT_AND_SHARE
        model.updateShareState(event.guid, event.shareId, event.organizerId,
            hasShared = hasAttendees, canShare = true, eventRight = rightType,
            reserveStartTime = model.lastSyncTime, reserveEndTime = model.lastModifiedTime, reserveAllDay = event.allDay)
    }
}
