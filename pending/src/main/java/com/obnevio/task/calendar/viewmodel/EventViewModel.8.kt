package com.obnevio.task.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import com.obnevio.task.util.ResultLiveData
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger

class EventViewModel(application: Application) : AndroidViewModel(application) {
    private val eventLiveData2 = MutableLiveData(ScheduleEvent())
    private val originalRuleLiveData = MutableLiveData(RecurrenceRule())

    private val loadingLiveData = MutableLiveData(false)
    private val resultLiveData = MutableLiveData<CommonCode>()
    private val cacheEventLiveData by lazy { ResultLiveData<CommonCode>() }

    /**
     * 返回值表示结果
     */
    suspend fun createNewEvent(): CommonCode {
        try {
            // Returns before loading is shown, so the paywall path never needs to hide it.
            if (isRuleAvailable() && shouldShowPaywall()) {
                return CommonCode.OPTION_PAYWALL
            }
            showLoading(true)
            return getResultLiveData2().execute {
                val event = eventLiveData2.value ?: ScheduleEvent()
                repository.createEvent(event)
            }
        } catch (t: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "EventViewModel createEvent error $t")
            }
            // Hides loading and turns the exception into a code instead of rethrowing.
            showLoading(false)
            return ScheduleOperationHelper.mapExceptionToCode(t)
        }
    }

    fun setRepeatEnd(repeatEndStyle: Int, repeatEndValue: Long) {
        val rule = getCurrentRule()
        val event = getCurrentEvent()
        when (repeatEndStyle) {
            1 -> {
                // 按日期结束
                val allDay = event.isAllDay
                val startTime = event.eventStartTime
                // 取结束日期的年月日，时间部分沿用事件开始时间
                val calendar = Calendar.getInstance()
                // Takes only the year, month and day from the picked end value. The time of day is
                // filled in from the event start below.
                calendar.timeInMillis = repeatEndValue
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                // This must come before set(year, month, day). Otherwise the start time would
                // overwrite the chosen date.
                calendar.timeInMillis = startTime
                calendar.set(Calendar.MILLISECOND, 0)
                // Keeps the start's hour, minute and second. If the event starts at 09:30 and the
                // 20th is picked, the result is the 20th at 09:30.
                calendar.set(year, month, day)
                val untilTime = calendar.timeInMillis
                val time = RecurrenceIdBuilder()
                time.setTimeMillis(untilTime)
                time.setAllDay(allDay)
                time.setTimeZone("UTC")
                time.switchTimezone("UTC")
                rule.until = time.format2445()
                // UNTIL and COUNT are exclusive, so only the date ends the rule.
                rule.count = 0
            }

            2 -> {
                // 按重复次数结束
                rule.until = null
                rule.count = repeatEndValue.toInt()
            }

            else -> {
                // 永不结束 - 明确清除所有结束条件
                rule.until = null
                rule.count = 0
            }
        }
        // Rebuilds the event's rrule so it matches the changed end condition.
        event.rrule = rule.formatRuleStr()
        originalRuleLiveData.postValue(rule)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EventViewModel setRepeatEnd repeatEndStyle = $repeatEndStyle repeatEndValue = $repeatEndValue")
        }
    }

    /**
     * 设置重复规则
     */
    suspend fun setRepeatRule(rule: RecurrenceRule) {
        val event = getCurrentEvent()
        event.repeatStyle = rule.repeatStyle
        event.repeatExtra = rule.repeatExtra
        event.rrule = rule.formatRuleStr()
        updateEventsForRule(rule)
        refreshRepeatState()
    }

    suspend fun setRepeatStyle(repeatStyle: Int, repeatValue: String) {
        val rule = getCurrentRule()
        rule.setRepeatStyle(repeatStyle, repeatValue)
        updateEventsForRule(rule)
        refreshRepeatState()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EventViewModel setRepeatStyle repeatStyle = $repeatStyle repeatValue = $repeatValue")
        }
    }

    suspend fun deleteEventJoinPrevious(): CommonCode {
        // 区分不同的状态
        val state = if (cacheEventLiveData.isRunning()) {
            CommonCode.OPTION_NOTHING
        } else {
            try {
                cacheEventLiveData.execute {
                    deleteEvent()
                }
            } catch (t: Throwable) {
                CommonCode.OPTION_NOTHING
            }
        }
        return state
    }

    fun submitEvent() {
        getCurrentEvent().apply {
            // Falls back to guid when eventUid is null.
            this@EventViewModel.syncEventWithIds(guid, eventUid ?: guid, shareId)
        }
    }
    
    /**
     * 设置事件标题
     */
    fun setEventTitle(title: String) {
        // Does nothing while the event value is null.
        eventLiveData2.value?.title = title
    }
    
    /**
     * 显示/隐藏加载状态
     */
    fun showLoading(show: Boolean) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            getSaveEnabled().postValue(show)
        }
    }

    /**
     * 获取当前事件
     */
    fun getCurrentEvent(): ScheduleEvent {
        // When the LiveData holds null, a new event is returned without being stored, so changes
        // to it are not kept.
        return eventLiveData2.value ?: ScheduleEvent()
    }
    
    /**
     * 获取事件LiveData
     */
    fun getEventLiveData(): MutableLiveData<ScheduleEvent> {
        return eventLiveData2
    }

    /**
     * 获取当前重复规则
     */
    fun getCurrentRule(): RecurrenceRule {
        return originalRuleLiveData.value ?: RecurrenceRule()
    }

    /**
     * 获取重复规则LiveData
     */
    fun getRuleLiveData(): MutableLiveData<RecurrenceRule> {
        return originalRuleLiveData
    }
    
    /**
     * 获取结果LiveData
     */
    fun getResultLiveData(): MutableLiveData<CommonCode> {
        return resultLiveData
    }

}
