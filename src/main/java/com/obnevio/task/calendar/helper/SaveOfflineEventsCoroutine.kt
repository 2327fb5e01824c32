/*
 * Saves edited events in groups keyed by shareId, or by guid when shareId is null. Each group gets
 * one update time later than the group's last client time, the current clock and the stored time
 * for that share. Every event is then written as a dirty UTC copy. After a group is written, its
 * stored time, the cache and the reminder checks are updated. runCatching returns any exception as
 * a failure, and groups processed before it stay written.
 */
package com.obnevio.task.calendar.helper

import android.util.Log
import com.obnevio.localreminder.handler.CalendarReminderHandler
import com.obnevio.task.calendar.common.ScheduleEvent
import logging3.Timber as Logger

/**
 * to save offline edited events
 */
suspend fun saveOfflineEventsCoroutine(events: List<ScheduleEvent>): Result<Unit> = runCatching {
    val groupedEvents =
        events.groupByTo(mutableMapOf()) {
            it.shareId ?: it.guid
        }
    groupedEvents.forEach { (shareId, localEvents) ->
        // clientUpdateTime
        val clientUpdateTime = localEvents.map {
            // Only the last event's value is kept, not the largest. For example, clientUpdateTime
            // 0 with syncTime 500 gives 500.
            if (it.clientUpdateTime > 0) it.clientUpdateTime else it.syncTime
        }.lastOrNull() ?: 0L
        // ensure updateTime greater than previous updateTime
        var updateTime = clientUpdateTime.coerceAtLeast(System.currentTimeMillis()) + 1

        val serviceFrom = ScheduleOperationHelper.service
        val serverUpdateTime = serviceFrom.getLocalUpdateTimeByShareId(shareId)
        // Example: a stored time of 9000 raises 8001 to 9001.
        updateTime = updateTime.coerceAtLeast(serverUpdateTime + 1)

        var row = 0L
        localEvents.forEach { event ->
            val offlineEvent = event.copy()
            ScheduleOperationHelper.convertToUtcTimeZone(offlineEvent)
            offlineEvent.clientUpdateTime = updateTime
            offlineEvent.setDirty(true)
            // row counts writes that returned more than 0. It is used only in the debug log.
            if (serviceFrom.updateOrInsertEvent(offlineEvent) > 0){
                row += 1L
            }
        }

        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "ScheduleOperationHelper saveOfflineEvents shareId = $shareId row=$row size = ${localEvents.size}")
        }
        serviceFrom.updateClientUpdateTimeByShareId(shareId,updateTime)
        // update event info to cache
        ScheduleEventCacheDataHelper.updateEvents(localEvents)
        CalendarReminderHandler.sharedInstance.requestTimeChangedCheck()
    }
}
