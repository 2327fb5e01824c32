package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ScheduleEventCacheDataHelper
import kotlin.jvm.internal.Ref

internal suspend fun deleteEventAndRefresh(guid: String, shareId: String, eventUid: Ref.ObjectRef<String>) {
    // shareId fills notebookGuid, and every other field keeps its ScheduleEvent default.
    val deleteEvent = ScheduleEvent(guid = guid, notebookGuid = shareId, eventUid = eventUid.element)
    ScheduleEventCacheDataHelper.updateEvents(listOf(deleteEvent))
}
