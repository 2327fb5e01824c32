package com.obnevio.task.calendar.viewmodel

import android.app.Application
import android.text.format.DateUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.Evernote
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.DateTimeUtils
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.http.EnNetClient
import logging3.Timber as Logger
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("DEPRECATION")
class EventViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

        //保存事件日历并展示回退Toast弹窗
        private suspend fun saveEvent(model: EventViewModel): CommonCode {
            return try {
                val operation: CommonCode = if (model.getEventOrDefault().isRepeatEvent) {
                    //可选的更新操作（按位组合）
                    var optionAvailable = 13
                    //判断是否修改周期规则，如果修改了周期规则则不能推荐修改单个
                    if (model.isRuleChanged()) {
                        // 13 is 8|4|1, and a rule change drops bit 1, leaving 8|4.
                        optionAvailable = 12
                    }
                    if (model.hasStartDayChanged()) {
                        // This clears bit 8 whatever came before, so 13 becomes 5 and 12 becomes
                        // 4.
                        optionAvailable = optionAvailable.and(8.inv())
                    }
                    val hasTimeChanged = model.hasTimeChanged()
                    val updateEventByOperation =
                        ScheduleOperationHelper.showOperationDialog(
                            optionAvailable,
                            force = false,
                            isTimeChanged = hasTimeChanged
                        )
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel saveEvent updateEventByOperation:$updateEventByOperation")
                    }
                    when (updateEventByOperation) {
                        -2 -> {
                            CommonCode.OPTION_CANCEL
                        }

                        -1 -> {
                            CommonCode.OPTION_NOTHING
                        }

                        else -> {
                            // Option 4 checks the paywall only when the time changed or the rule
                            // changed beyond its end style. Otherwise it saves like any other
                            // option.
                            if (updateEventByOperation == 4 &&
                                (model.hasTimeChanged() ||
                                        (model.isRuleChanged() && !model.getRuleOrDefault()
                                            .isOnlyChangedRepeatEndStyle(model.getCurrentRule())))
                            ) {
                                //判断是否订阅，未订阅不能修改时间
                                if (model.shouldShowPaywall()) {
                                    CommonCode.OPTION_PAYWALL
                                } else {
                                    model.showLoading(true)
                                    model.updateEventByOperation(
                                        updateEventByOperation
                                    )
                                }
                            } else {
                                model.showLoading(true)
                                model.updateEventByOperation(
                                    updateEventByOperation
                                )
                            }
                        }
                    }
                } else {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel saveEvent updateEventOrSetRule")
                    }
                    //非重复日程直接保存
                    if (model.isRuleAvailable() && model.shouldShowPaywall()) {
                        CommonCode.OPTION_PAYWALL
                    } else {
                        model.showLoading(true)
                        model.updateEventOrSetRule()
                    }
                }
                // AGENDA_NOT_SYNC leaves the loading indicator up. Every other result hides it,
                // including the cancel and paywall paths where it was never shown.
                if (operation != CommonCode.AGENDA_NOT_SYNC) {
                    model.showLoading(false)
                }
                operation
            } catch (e: Throwable) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "EventViewModel saveEvent error $e")
                }
                model.showLoading(false)
                ScheduleOperationHelper.mapExceptionToCode(e)
            }
        }

        private suspend fun saveToService(
            model: EventViewModel,
            events: List<ScheduleEvent>
        ): CommonCode {
            return try {
                val res = ScheduleOperationHelper.saveEvents(
                    events,
                    model.httpClient.value
                )
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "EventViewModel saveToService code = $res")
                }
                res
            } catch (e: Throwable) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "EventViewModel saveToService error = $e")
                }
                ScheduleOperationHelper.mapExceptionToCode(e)
            }
        }

    }

    /**
     * The client is created on first use and may be null. saveToService passes it on as it is.
     */
    private val httpClient: Lazy<EnNetClient?> = lazy {
        EnNetClient.getScheduleClient()
    }

    private val calendarName: Lazy<String> = lazy {
        getApplication<Application>().getString(R.string.calendar_default)
    }

    private val eventData: MutableLiveData<ScheduleEvent> = MutableLiveData()
    private val editingEvent: MutableLiveData<ScheduleEvent> = MutableLiveData()
    private val ruleData: MutableLiveData<RecurrenceRule> = MutableLiveData()
    private val loadingData: MutableLiveData<Boolean> = MutableLiveData()
    private var lastStartTime: Long = 0L
    private var lastEndTime: Long = 0L
    private val codeData: MutableLiveData<CommonCode> = MutableLiveData()

    //新增设置日历对象数据
    private suspend fun setCreateData(scheduleEvent: ScheduleEvent) {
        if (scheduleEvent.guid.isNullOrEmpty()) {
            scheduleEvent.guid = Evernote.randomUuid()
        }
        scheduleEvent.calendarId = "default_calendar"
        scheduleEvent.calendarName = calendarName.value
        scheduleEvent.isActive = true
        // eventUid and shareId copy guid, so they must be set after the guid is generated above.
        scheduleEvent.eventUid = scheduleEvent.guid
        scheduleEvent.organizerId = getAccountInfo().getUserId().toString()
        scheduleEvent.organizer = getAccountInfo().getUsername().toString()
        scheduleEvent.createTime = System.currentTimeMillis()
        scheduleEvent.clientUpdateTime = System.currentTimeMillis()
        scheduleEvent.timeZone = TimeZone.getDefault().id
        scheduleEvent.shareId = scheduleEvent.guid
        processNewEvent(scheduleEvent)
        // LiveData.value may only be set on the main thread, so this switches to it.
        withContext(Dispatchers.Main.immediate) {
            editingEvent.value = scheduleEvent
        }
    }

    fun updateDescription(mes: String) {
        editingEvent.value?.description = mes
    }

    fun setEventDate(start: Long, end: Long) {
        val event = getCurrentEvent()
        val currentSelectIsAllDay = event.allDay
        var startTmp = start
        var endTmp = end
        // Only an end was given. For all-day events it moves to the last millisecond of its day,
        // so day start plus DAY_IN_MILLIS - 1 gives 23:59:59.999.
        if (startTmp <= 0 && endTmp > 0) {
            val stOld = getCurrentEvent().eventStartTime
            if (currentSelectIsAllDay) {
                endTmp =
                    DateTimeUtils.startOfDay(endTmp, isOffset = false, italyWeek = 2) + DateUtils.DAY_IN_MILLIS - 1
            }
            // An end before the current start is rejected with a toast, and nothing is posted.
            if (endTmp < stOld) {
                ToastUtils.show(R.string.event_date_invalid)
                return
            }
            event.eventEndTime = endTmp
        }
        // Only a start was given, so the old duration carries over. For example, an old 9:00–10:30
        // with a new start of 14:00 gives 14:00–15:30. A negative duration falls back to one hour,
        // or to one day less 1 ms for all-day events.
        if (endTmp <= 0 && startTmp > 0) {
            var duration = getCurrentEvent().eventEndTime - getCurrentEvent().eventStartTime
            if (duration < 0) {
                duration = if (currentSelectIsAllDay) DateUtils.DAY_IN_MILLIS - 1 else DateUtils.HOUR_IN_MILLIS
            }
            if (currentSelectIsAllDay) {
                startTmp = DateTimeUtils.startOfDay(startTmp, isOffset = false, italyWeek = 2)
            }
            event.eventStartTime = startTmp
            event.eventEndTime = startTmp + duration
        }
        // Only timed events record their last start and end.
        if (!currentSelectIsAllDay) {
            lastStartTime = event.eventStartTime
            lastEndTime = event.eventEndTime
        }
        // If both values or neither are positive, neither branch runs and the unchanged event is
        // still posted. postValue may be called from any thread.
        editingEvent.postValue(event)
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "EventViewModel setEventDate allDay = $currentSelectIsAllDay st = ${event.eventStartTime} et = ${event.eventEndTime}"
            )
        }

    }

    //设置提醒
    fun setEventReminder(reminderType: Int, reminderTime: Long) {
        val event = getCurrentEvent()
        event.reminderType = reminderType
        val start = event.eventStartTime
        //不提醒
        if (reminderType == 0) {
            event.reminderTime = 0
        } else {
            // With a recurrence rule, the reminder keeps its time of day from reminderTime but
            // takes the date of the event start, with milliseconds zeroed. For example, a start on
            // the 5th and a reminder at 08:30 on the 1st gives 08:30 on the 5th.
            if (isRuleAvailable()) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = start
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                calendar.timeInMillis = reminderTime
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(year, month, day)
                event.reminderTime = calendar.timeInMillis
            } else {
                event.reminderTime = reminderTime
            }
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "EventViewModel setEventReminder reminderType = $reminderType reminderTime = $reminderTime"
            )
        }
        editingEvent.postValue(
            event
        )
    }


}
