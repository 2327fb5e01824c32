package com.obnevio.task.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.DateTimeUtils
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

class EventViewModel(context: Application) : AndroidViewModel(context) {

    private var savedStartTime = -1L
    private var savedEndTime = 0L

    val eventInstanceMultiLiveData = MutableLiveData<ScheduleEvent>()
    val eventLiveData = MutableLiveData<ScheduleEvent>()
    val eventRuleMultiLiveData = MutableLiveData<RecurrenceRule>()
    val isAllDayLiveData = MutableLiveData<Boolean>()
    val resultLiveData = MutableLiveData<CommonCode>()

    /**
     * 支付墙判定
     */
    suspend fun checkPayWall(): Boolean = withContext(Dispatchers.IO) {
        checkServiceLevel(this@EventViewModel)
        try {
            ScheduleOperationHelper.payWallCheck(this)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "EventViewModel payWallCheck error $e")
            }
            false
        }
    }

    /**
     * 当前日程是否是共享状态
     */
    suspend fun refreshEventShareState(): Boolean {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EventViewModel refreshEventShareState ")
        }
        val event = getCurrentEvent()
        // This returns false while loading, without querying the share data.
        if (isLoading()) return false
        val shareEvent = loadServiceData(event)
        val isTemplate = shareEvent != null
        return isTemplate
    }

    /**
     * 保存日程，失败时记录日志并转换为对应的 CommonCode
     */
    suspend fun saveEventJoinPrevious(): CommonCode {
        val result = runCatching {
            // When there is an error, this returns OPTION_NOTHING without saving.
            if (hasError()) CommonCode.OPTION_NOTHING else resultLiveData2.execute { saveEvent(this@EventViewModel) }
        }
        result.onFailure {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "EventViewModel saveEventJoinPrevious error $it")
            }
        }
        // Failures are turned into a CommonCode here instead of being thrown.
        return result.getOrElse { ScheduleOperationHelper.mapExceptionToCode(it) }
    }

    /**
     * 更改日程全天属性的同时处理好时间区间
     */
    fun applyAllDayChange(allDay: Boolean) {
        val event = getCurrentEvent()
        val nextAllDay = allDay
        var startNew: Long
        var endNew: Long
        if (nextAllDay) {
            startNew = DateTimeUtils.startOfDay(event.eventStartTime)
        } else {
            startNew = savedStartTime
            // A value of zero or less means no timed start was saved. It starts at -1, so the
            // first switch away from all-day falls back to the next whole hour.
            if (startNew <= 0) {
                val startTimestamp = event.eventStartTime
                // 当前时间的下一个整点
                val nextHourCalendar = Calendar.getInstance()
                val hourOfDay = nextHourCalendar.get(Calendar.HOUR_OF_DAY)
                val baseTime = 0L
                if (baseTime > 0L) {
                    nextHourCalendar.timeInMillis = baseTime
                }
                nextHourCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay + 1)
                nextHourCalendar.set(Calendar.MINUTE, 0)
                nextHourCalendar.set(Calendar.SECOND, 0)
                nextHourCalendar.set(Calendar.MILLISECOND, 0)
                val nextHourTime = nextHourCalendar.timeInMillis
                // 日期沿用原开始时间，时刻取下一个整点
                val startCalendar = Calendar.getInstance()
                startCalendar.timeInMillis = startTimestamp
                val year = startCalendar.get(Calendar.YEAR)
                val month = startCalendar.get(Calendar.MONTH)
                val day = startCalendar.get(Calendar.DATE)
                startCalendar.timeInMillis = nextHourTime
                startCalendar.set(Calendar.MILLISECOND, 0)
                // This sets only the date. The hour and zero minutes from the next-hour time are
                // kept.
                startCalendar.set(year, month, day)
                startNew = startCalendar.timeInMillis
            }
        }
        if (nextAllDay) {
            // All-day ends one millisecond before the next midnight, so a start of 00:00:00.000
            // gives an end of 23:59:59.999 on the same day.
            endNew = 24 * 60 * 60 * 1000L + startNew - 1
        } else {
            endNew = savedEndTime
            if (endNew <= 0) {
                // With no saved end, a timed event defaults to one hour long.
                endNew = startNew + 60 * 60 * 1000L
            }
        }
        event.allDay = nextAllDay
        event.eventStartTime = startNew
        event.eventEndTime = endNew
        val rule = getCurrentRule()
        val until = rule.until
        if (until != null) {
            val untilTime = DateTimeUtils.parseToMillis(until)
            val time = RecurrenceIdBuilder()
            time.setAllDay(nextAllDay)
            time.setTimeMillis(untilTime)
            if (!nextAllDay) {
                // A timed rule's until is moved to the last millisecond of its day and then given
                // in UTC. An all-day rule keeps the parsed instant.
                time.setTimeMillis(DateTimeUtils.startOfNextDay(untilTime) - 1)
                time.switchTimezone("UTC")
                time.setTimeZone("UTC")
            }
            rule.until = time.format2445()
        }
        val currentEvent = getCurrentEvent()
        // Reminder type 6 is left as it is. For other types, all-day clears the reminder, and
        // timed sets it to the event start.
        if (currentEvent.reminderType != 6) {
            if (nextAllDay) {
                currentEvent.reminderType = 0
                currentEvent.reminderTime = 0L
            } else {
                currentEvent.reminderType = 1
                currentEvent.reminderTime = currentEvent.eventStartTime
            }
        }
        eventLiveData.postValue(event)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EventViewModel setAllDayChange allDay = $allDay startNew = $startNew endNew = $endNew")
        }
    }
}
