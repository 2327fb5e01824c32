/*
 * Saves an edit to one occurrence of a repeating event. When isSingleRepeat() is true, only
 * newEvent is saved. Otherwise newEvent is split off with a fresh guid and a recurrenceId built
 * from lastSyncTime, and oldEvent gets an exdate for that time and is saved with it. Both paths
 * clear every recurrence field on newEvent before the list goes to saveToService.
 */
package com.obnevio.task.calendar.viewmodel

import com.evernote.Evernote
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import java.util.TimeZone
import logging3.Timber as AppLogger

internal suspend fun EventViewModel.updateEventOfCurrent(
        newEvent: ScheduleEvent, oldEvent: ScheduleEvent): CommonCode {

    val events = mutableListOf<ScheduleEvent>()


    // A null or empty title falls back to eventUidHolder.
    if (newEvent.title.isNullOrEmpty()) {
        newEvent.title = eventUidHolder
    }

    if (isSingleRepeat()) {
        newEvent.clientUpdateTime = System.currentTimeMillis()
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null,
                "EventViewModel updateEventOfCurrent single recurrenceId=${newEvent.recurrenceId}")
        }
    } else {
        val currentTime = System.currentTimeMillis()
        // The new guid keeps the split-off occurrence from overwriting the original record, and
        // create and update times share one timestamp.
        newEvent.guid = Evernote.randomUuid()
        newEvent.clientUpdateTime = currentTime
        newEvent.createTime = currentTime
        //旧的加上exdate
        RecurrenceRuleHelper.addExdateMillis(oldEvent, lastSyncTime)
        //更新原数据的eventUid(分离前的MasterEvent)
        if (oldEvent.eventUid.isNullOrEmpty()) {
            // An original with no eventUid uses its own guid, so newEvent can still point back to
            // it below.
            oldEvent.eventUid = oldEvent.guid
        }
        val rule = originalRuleLiveData.value
        // originalRuleLiveData writes its rule string, style and extra back to oldEvent only when
        // that rule is available.
        if (rule != null && rule.ruleAvailable()) {
            oldEvent.rrule = rule.formatRuleStr()
            oldEvent.repeatStyle = rule.repeatStyle
            oldEvent.repeatExtra = rule.repeatExtra
        }
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null,
                "EventViewModel updateEventOfCurrent exdate = ${oldEvent.exdate}")
        }
        // oldEvent goes into the list before newEvent.
        events.add(oldEvent)

    }

    // 分离出来的就是MasterEvent
    newEvent.eventUid = oldEvent.eventUid
    if (!isSingleRepeat()) {
        val startTime = lastSyncTime
        val allDay = oldEvent.allDay
        val timeZone = oldEvent.timeZone
        // 生成 recurrenceId，出错时为空串
        newEvent.recurrenceId = runCatching {
            val defaultZoneId = TimeZone.getDefault().id
            val builder = RecurrenceIdBuilder()
            builder.setTimeMillis(startTime)
            builder.setAllDay(allDay)
            val formatted = builder.format2445()
            // All-day events give VALUE=DATE:<formatted>, others TZID=<zone>:<formatted>, using
            // the default zone when oldEvent.timeZone is null. Any exception leaves recurrenceId
            // empty.
            if (allDay) "VALUE=DATE:$formatted" else "TZID=${timeZone ?: defaultZoneId}:$formatted"
        }.getOrDefault("")
    }
    // The saved occurrence must not repeat, so its rule fields are cleared and syncTime is reset
    // to 0.
    newEvent.apply {
        rrule = null
        exdate = null
        rdate = null
        exrule = null
        repeatExtra = null
        repeatStyle = 0
        syncTime = 0
    }
    events.add(newEvent)
    return EventViewModel.saveToService(this, events)
}
