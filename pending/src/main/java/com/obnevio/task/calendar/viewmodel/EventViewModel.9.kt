package com.obnevio.task.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

class EventViewModel(application: Application) : AndroidViewModel(application) {
    private var eventStartTime = 0L
    private var eventEndTime = 0L
    private var selectedStartTime = 0L
    private val eventLiveData: MutableLiveData<ScheduleEvent>
    private val eventLiveData2: MutableLiveData<ScheduleEvent>
    val loadingLiveData: MutableLiveData<Boolean>
    val editingLiveData: MutableLiveData<Boolean>
    private val resultLiveData: MutableLiveData<CommonCode>
    private val shareStateFlow: MutableStateFlow<ScheduleShareState>
    private val booleanFlow: MutableStateFlow<Boolean>

    fun getShareState(): ScheduleShareState = shareStateFlow.value

    /**
     * 检测app是否已经修改过日程
     *
     * @return true 已修改 false  未修改
     */
    fun hasChanged(): Boolean {
        // The result is false only when time, rule, reminder, title, description and related note
        // are all unchanged.
        if (!hasTimeChanged() && !isRuleChanged() && !hasReminderChanged()) {
            val changed = getOldEvent()
            val current = getCurrentEvent()
            if (current.title == changed.title && current.description == changed.description && !hasRelateNoteChanged()) {
                return false
            }
        }
        return true
    }

    /**
     * 规则校验是否可用，是否有效
     */
    fun isRuleAvailable(): Boolean = getCurrentRule().ruleAvailable()

    /**
     * 初始化日程数据
     */
    suspend fun initData(event: ScheduleEvent, isCreate: Boolean) {
        try {
            // Only positive times overwrite the stored ones. Zero or negative keeps the previous
            // value.
            if (event.eventStartTime > 0) {
                eventStartTime = event.eventStartTime
            }
            if (event.eventEndTime > 0) {
                eventEndTime = event.eventEndTime
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "EventViewModel initData  guid = ${event.guid} createMode = $isCreate")
            }
            // Create mode marks booleanFlow true and never touches the database or the service.
            if (isCreate) {
                booleanFlow.value = true
                setCreateData(event)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "EventViewModel initData createMode")
                }
                return
            }
            withContext(Dispatchers.IO) {
                val dbEvent = loadDbScheduleByGuid(event.guid)
                if (dbEvent != null) {
                    initDataInternal(dbEvent)
                    // 接受别人分享的日程
                    if (!dbEvent.shareId.isNullOrEmpty()) {
                        withContext(Dispatchers.IO) { com.obnevio.task.calendar.viewmodel.InitShareStateSuspend(shareStateFlow) }
                    }
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel initData dbEvent ")
                    }
                }
                // Local-only events return here, so no service load runs and the database copy
                // stays in effect.
                if (dbEvent?.isLocalData() == true) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel initData isLocalData ")
                    }
                    return@withContext
                }
                // Service data is applied after the database copy, so when both exist, the service
                // values win.
                val serviceEvent = loadServiceDataFor(dbEvent)
                if (serviceEvent != null) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel initData serviceEvent ")
                    }
                    initDataInternal(serviceEvent)
                }
                // The missing-event code is posted only when neither source returned an event. A
                // database hit whose service load is null keeps the database copy.
                if (dbEvent == null && serviceEvent == null) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel initData null ")
                    }
                    postErrorCodeFor(CommonCode.AGENDA_NOT_EXIST)
                }
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "EventViewModel initData done")
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "EventViewModel initData error $e")
            }
        }
    }

    /**
     * 重复日程
     * @param dataProvider 日程内容
     * @param ruleProvider 重复规则
     */
    suspend fun initSettingData(dataProvider: ScheduleEvent, ruleProvider: RecurrenceRule?) {
        try {
            eventStartTime = dataProvider.eventStartTime
            eventEndTime = dataProvider.eventEndTime
            //用户选过规则
            if (ruleProvider != null) {
                initDataInternal(dataProvider, false)
                setRepeatRule(ruleProvider)
            } else {
                // When no rule was chosen and the event is not in the database, this returns
                // early. The start and end times set above still stay.
                val event = loadDbScheduleByGuid(dataProvider.guid) ?: return
                initDataInternal(event)
            }
        } catch (ignore: Throwable) {
            // failures are ignored
        }
    }

    fun isLoading(): Boolean = booleanFlow.value

    /**
     * A LiveData value that is still null counts as not editing.
     */
    fun isEditing(): Boolean = editingLiveData.value == true

    fun hasError(): Boolean = resultLiveGet.isError()

    /**
     * A null or empty related-note guid counts as no related note.
     */
    fun hasRelateNote(): Boolean = getCurrentEvent().relateNoteGuid?.isNotEmpty() == true

    /**
     * A selectedStartTime of zero or less falls back to the current event's start.
     */
    fun getEffectiveStartTime(): Long = if (selectedStartTime <= 0) getCurrentEvent().eventStartTime else selectedStartTime

    fun isRuleChanged(): Boolean = ruleOrDefault != getCurrentRule()

    fun isSingleRepeat(): Boolean = getOldEvent().isSingleRepeatEvent()

    fun setEditing(value: Boolean) {
        editingLiveData.value = value
    }
}
