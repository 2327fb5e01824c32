/*
 * Deletes one occurrence, an occurrence and everything after it, or a whole series of calendar
 * events, looked up by guid. The invoke entry point finds the event and picks deleteCurrent,
 * deleteAfter or deleteAll by option. Each of these returns the events it changed. Most deletions
 * only set isActive to false, add an EXDATE, or rewrite the rule's UNTIL. The changed list is then
 * either removed directly and pushed to ScheduleEventCacheDataHelper, or handed to saveEvents.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

internal object DeleteEventCoroutine {

    internal suspend operator fun invoke(
        guid: String,
        option: Int,
        curEventStartTime: Long
    ): CommonCode {
        val service = ScheduleOperationHelper.service
        // An unknown guid returns OPTION_NOTHING before any event is touched.
        val scheduleEvent = service.findEventByGuid(guid) ?: return CommonCode.OPTION_NOTHING
        // option: 1 当前日程，4 当前及以后的日程，8 所有日程
        val events = when (option) {
            1 -> deleteCurrent(scheduleEvent, curEventStartTime)
            4 -> deleteAfter(scheduleEvent, curEventStartTime)
            8 -> deleteAll(scheduleEvent.eventUid)
            else -> emptyList()
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleOperationHelper " + "deleteEvent size ${events.size}")
        }
        if (events.isEmpty()) {
            return CommonCode.OPTION_NOTHING
        }
        var count = 0
        events.forEach {
            if (it.isLocalData()) count++
        }
        var code: CommonCode = CommonCode.NONE
        // Rows are removed directly only when the whole series is deleted and every event is
        // local. For example, one local event among three sends all three through saveEvents. On
        // the direct path the result stays NONE.
        if (count == events.size && option == 8) {
            for (e in events) {
                ScheduleOperationHelper.service.deleteEvent(e.guid)
            }
            val cacheHelper = ScheduleEventCacheDataHelper
            cacheHelper.updateEvents(events)
        } else {
            code = ScheduleOperationHelper.saveEvents(events, null)
        }
        return code
    }

    /**
     * Returns an empty list when an override's parent series cannot be found, which makes invoke
     * return OPTION_NOTHING.
     */
    private suspend fun deleteAfter(scheduleEvent: ScheduleEvent, curEventStartTime: Long): List<ScheduleEvent> {
        val list = mutableListOf<ScheduleEvent>()
        // 1.把当前的日程endReCurrence修改为前一天
        if (isRecurrenceOverride(scheduleEvent)) {
            // 先将当前的日程取消
            scheduleEvent.isActive = false
            list.add(scheduleEvent)
            // 再找到原日程，将endRecurrence修改为前一天
            val service = ScheduleOperationHelper.service
            val parentEvent = service.findRepeatEventByUid(scheduleEvent.eventUid) ?: return emptyList()
            val recurrenceTime = with(RecurrenceRuleHelper) { scheduleEvent.recurrenceId.parseDateTimeMillis() }
            // The override stands in for the parent's first occurrence, so nothing before the
            // current one survives and the whole parent is deactivated.
            if (recurrenceTime == parentEvent.eventStartTime) {
                // 原事件时间是一样的也直接取消
                parentEvent.isActive = false
                list.add(parentEvent)
            } else {
                truncateRecurrence(parentEvent, curEventStartTime)
                list.add(parentEvent)
            }
        } else {
            // 非重复日程更新原日程的结束重复时间
            if (scheduleEvent.eventStartTime == curEventStartTime) {
                // The chosen occurrence is the series' first, so truncating would leave nothing
                // and the event is deactivated instead.
                scheduleEvent.isActive = false
                list.add(scheduleEvent)
            } else {
                truncateRecurrence(scheduleEvent, curEventStartTime)
                list.add(scheduleEvent)
            }
        }
        // 修改当前日程后续所有重复日程
        val service = ScheduleOperationHelper.service
        // Every event sharing the uid that starts strictly after the chosen time is also
        // deactivated.
        val findAllByUid = service.findEventByUidLike(scheduleEvent.eventUid)
        val temp = mutableListOf<ScheduleEvent>()
        findAllByUid.forEach { event->
            if (event.eventStartTime > curEventStartTime) {
                temp.add(event)
            }
        }
        temp.forEach{
            it.isActive = false
            list.add(it)
        }
        return list
    }

    /**
     * Sets count to 0 so that UNTIL alone ends the rule. UNTIL is one day before the chosen start,
     * expressed in UTC. For example, curEventStartTime 1,000,000,000,000 minus 86,400,000 gives
     * 999,913,600,000 ms.
     */
    private fun truncateRecurrence(scheduleEvent: ScheduleEvent, curEventStartTime: Long) {
        val rule = RecurrenceRule.buildRule(scheduleEvent.rrule)
        rule.count = 0
        val isAllDay = scheduleEvent.allDay
        val timeOffset = 1000L * 60 * 60 * 24
        val builder = RecurrenceIdBuilder().apply {
            setTimeMillis(curEventStartTime - timeOffset)
            setAllDay(isAllDay)
            setTimeZone("UTC")
            switchTimezone("UTC")
        }
        rule.until = builder.format2445()

        scheduleEvent.rrule = rule.formatRuleStr()
    }

    /**
     * Returns every event found for the uid, each marked inactive.
     */
    private suspend fun deleteAll(eventUid: String?): List<ScheduleEvent> {
        return ScheduleOperationHelper.service
            .findEventByUidLike(eventUid)
            .map {
                // 取消所有日程
                it.isActive = false
                it
            }
    }

    private suspend fun deleteCurrent(event: ScheduleEvent, curTime: Long): List<ScheduleEvent> {
        val events = mutableListOf<ScheduleEvent>()
        // 1.本地重复任务 更新原事件的EXDATE
        withContext(Dispatchers.IO) {
            // For a series master, an EXDATE for curTime hides just that occurrence. Overrides and
            // single events are deactivated instead.
            if (event.isRepeatEvent() && !isRecurrenceOverride(event)) {
                RecurrenceRuleHelper.addExdateMillis(event, curTime)
            } else {
                // 2.设置isActive=0，此时不会立马删除
                event.isActive = false
            }
            events.add(event)
        }
        return events
    }

    // 没有rrule但有recurrenceId的日程
    private fun isRecurrenceOverride(event: ScheduleEvent): Boolean =
        event.rrule.isNullOrEmpty() && !event.recurrenceId.isNullOrEmpty()

}
