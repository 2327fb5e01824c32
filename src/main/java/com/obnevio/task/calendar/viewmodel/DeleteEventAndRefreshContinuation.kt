package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ScheduleEventCacheDataHelper
import kotlin.jvm.internal.Ref

internal suspend fun deleteEventAndRefresh(guid: String, shareId: String, eventUid: Ref.ObjectRef<String>) {
    // Only guid, shareId and eventUid are set; every other field keeps its ScheduleEvent default.
    val deleteEvent = ScheduleEvent(guid = guid, shareId = shareId, eventUid = eventUid.element)
    ScheduleEventCacheDataHelper.updateEvents(listOf(deleteEvent))
}
