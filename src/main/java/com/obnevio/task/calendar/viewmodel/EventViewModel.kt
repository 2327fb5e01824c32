/*
 * Holds one schedule event while it is created or edited, and turns the user's edits into saves,
 * deletes and share merges. initData or initSettingData loads the event from the database and,
 * unless it is local, from the service. initDataInternal keeps the loaded event as a baseline in
 * eventLiveData and originalRuleLiveData, and puts an editable copy in eventLiveData2 and
 * curRuleLiveData, which the setters then change. The is…Changed checks compare the edited copy
 * with the baseline and with the start and end times captured at load. The companion's save and
 * delete paths pick a branch from those checks and from an option dialog, collect the events to
 * write, and send them through saveToService, which returns a CommonCode.
 */
package com.obnevio.task.calendar.viewmodel

import android.app.Application
import android.text.format.DateUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.image.ServiceLevel
import com.evernote.Evernote
import com.evernote.client.AccountInfo2
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleDetailRequest
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.helper.DateTimeUtils
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.ScheduleSyncHelper
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import com.obnevio.task.calendar.http.AuthHeaderProvider
import com.obnevio.task.calendar.http.ScheduleApiProvider
import com.obnevio.task.util.NetworkUtil
import com.obnevio.task.util.ResultLiveData
import logging3.Timber as Logger
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Deprecation warnings are suppressed for the whole class. getEventOrDefault and getCurrentEvent
 * return a fresh empty ScheduleEvent when their LiveData is null. In create mode the baseline is
 * never set, so every change check there compares against such a default object.
 */
@Suppress("DEPRECATION")
class EventViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * These functions take the view model as a parameter and reach its private members. The
     * private saveEvent(model) here is separate from the public member saveEvent(local); it is
     * reached only through saveEventJoinPrevious. deleteEvent is reached through
     * deleteEventJoinPrevious.
     */
    companion object {
        /**
         * Works on the object held in eventLiveData2 itself and does not copy it, so its stamps
         * and fills stay on the current event even if the caller drops the result. Any throwable
         * along the way yields null, so a caller must read null as nothing to save. An unavailable
         * rule leaves the event's rrule, repeatStyle and repeatExtra untouched, whereas applyRule
         * would clear them.
         */
        fun prepareEventToSave(vm: EventViewModel): ScheduleEvent? {
            return try {
                val event = vm.getCurrentEvent()
                val rule = vm.getCurrentRule()

                event.clientUpdateTime = System.currentTimeMillis()
                event.setDirty(true)

                if (event.title.isNullOrEmpty()) {
                    // An empty or null title is replaced with the default title.
                    event.title = vm.defaultTitle
                }
                // A blank shareId falls back to the guid. saveEvent(local) and syncEventWithIds
                // use the same fallback when they merge by share id.
                if (event.shareId.isNullOrEmpty()) {
                    event.shareId = event.guid
                }
                //设置重复体的参数
                if (rule.ruleAvailable()) {
                    event.rrule = rule.formatRuleStr()
                    event.repeatStyle = rule.repeatStyle
                    event.repeatExtra = rule.repeatExtra
                }

                event
            } catch (t: Throwable) {
                null
            }
        }


        /**
         * Chooses one of two paths by ownership. When the event's organizerId equals the account
         * id as a string, the user is the organizer and deletes through
         * ScheduleOperationHelper.deleteEvent with the option picked in a dialog. Otherwise the
         * user leaves the share through quitShare, and only after a network check passes. Loading
         * is switched on just before each remote call and off again on every later exit, including
         * the catch. Any throwable is mapped to a CommonCode.
         */
        suspend fun deleteEvent(vm: EventViewModel): CommonCode {

            val event = vm.getEventOrDefault()
            return try {
                if (event.organizerId == vm.accountInfo().accountId.toString()) {
                    //主态
                    //显示Dialog
                    val option = ScheduleOperationHelper
                            .showOperationDialog(if (vm.getEventOrDefault().isRepeatEvent()) 13 else 0,
                                    true,
                                    false)
                    // -2 and -1 mean that no option was picked
                    if (option == -2 || option == -1) {
                        return CommonCode.OPTION_NOTHING
                    }
                    // Loading is shown only after a real option is picked. A dismissed dialog
                    // therefore returns before any loading value is posted.
                    vm.showLoading(true)
                    // Passes eventStartTime, the start captured at load, rather than the possibly
                    // edited start held in eventLiveData2.
                    val result = ScheduleOperationHelper
                            .deleteEvent(option, event.guid, vm.eventStartTime)
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null,
                                "EventViewModel deleteEvent option = $option  guid = ${event.guid} result = $result")
                    }
                    vm.showLoading(false)
                    result
                } else {
                    // A participant without network gets a toast and OPTION_NOTHING, and no
                    // request is made.
                    if (!ScheduleOperationHelper.checkNetWork(false)) {
                        ToastUtils.show(R.string.event_no_network)
                        return CommonCode.OPTION_NOTHING
                    }
                    vm.showLoading(true)
                    val result = ScheduleOperationHelper.quitShare(event)
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null,
                                "EventViewModel deleteEvent guid = ${event.guid} result = $result")
                    }
                    // For a participant, AGENDA_NOT_EXIST and AGENDA_NOT_SHARE from quitShare are
                    // both turned into NONE. An event that is already gone or already unshared is
                    // therefore reported the same way as a successful leave.
                    if (result == CommonCode.AGENDA_NOT_EXIST || result == CommonCode.AGENDA_NOT_SHARE) {
                        vm.showLoading(false)
                        return CommonCode.NONE
                    }
                    vm.showLoading(false)
                    result
                }

            } catch (throwable: Throwable) {
                vm.showLoading(false)
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "EventViewModel deleteEvent error $throwable")
                }
                ScheduleOperationHelper.mapExceptionToCode(throwable)
            }
        }


        //保存事件日历并展示回退Toast弹窗
        private suspend fun saveEvent(model: EventViewModel): CommonCode {
            // Chooses how to save. A stored event that repeats goes through the option dialog and
            // then updateEventByOperation. A stored event that does not repeat is saved by
            // updateEventOrSetRule. The paywall is checked only where a repeat rule is involved:
            // for a non-repeating event that now has an available rule, and for option 4 when the
            // time changed or the rule changed in more than its end.
            return try {
                val operation: CommonCode = if (model.getEventOrDefault().isRepeatEvent()) {
                    //可选的更新操作（按位组合）
                    var optionAvailable = 13
                    //判断是否修改周期规则，如果修改了周期规则则不能推荐修改单个
                    if (model.isRuleChanged()) {
                        // The starting value 13 is 1+4+8, the three values that
                        // updateEventByOperation routes. A changed rule drops 1 and leaves 12,
                        // which is 4+8.
                        optionAvailable = 12
                    }
                    if (model.isDayChanged()) {
                        // Clearing bit 8 after a day change turns 13 into 5 (1+4) and 12 into 4. A
                        // changed start day together with a changed rule therefore leaves only 4.
                        optionAvailable = optionAvailable.and(8.inv())
                    }
                    val hasTimeChanged = model.isTimeChanged()
                    val updateEventByOperation =
                        ScheduleOperationHelper.showOperationDialog(
                            optionAvailable,
                            false,
                            hasTimeChanged
                        )
                    // Levels 3 and 6 used throughout the class are the values of Log.DEBUG and
                    // Log.ERROR.
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel saveEvent updateEventByOperation:$updateEventByOperation")
                    }
                    // -2 becomes OPTION_CANCEL and -1 becomes OPTION_NOTHING, while deleteEvent
                    // maps both to OPTION_NOTHING. Neither value shows loading or calls
                    // updateEventByOperation.
                    when (updateEventByOperation) {
                        -2 -> {
                            CommonCode.OPTION_CANCEL
                        }

                        -1 -> {
                            CommonCode.OPTION_NOTHING
                        }

                        else -> {
                            // Option 4 meets the paywall only in two cases: when the time changed,
                            // or when isOnlyChangedRepeatEndStyle, called on the original rule
                            // against the current one, returns false after a rule change. Options
                            // 1 and 8 never check the paywall here.
                            if (updateEventByOperation == 4 &&
                                (model.isTimeChanged() ||
                                        (model.isRuleChanged() && !model.getRuleOrDefault()
                                            .isOnlyChangedRepeatEndStyle(model.getCurrentRule())))
                            ) {
                                //判断是否订阅，未订阅不能修改时间
                                if (model.checkPayWall()) {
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
                    if (model.isRuleAvailable() && model.checkPayWall()) {
                        CommonCode.OPTION_PAYWALL
                    } else {
                        model.showLoading(true)
                        model.updateEventOrSetRule()
                    }
                }
                // AGENDA_NOT_SYNC leaves the loading indicator on. Every other result, including
                // OPTION_PAYWALL and OPTION_CANCEL, posts false here, even when loading was never
                // shown.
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

        /**
         * Sends the whole list in one ScheduleOperationHelper.saveEvents call, using the client
         * from httpClient, which is created on first access. Every update path ends here. Any
         * throwable is logged and mapped to a CommonCode rather than propagated, so callers always
         * receive a code.
         */
        internal suspend fun saveToService(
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
     * The event's start and end as first loaded. They are set by initData and initSettingData, or
     * taken by setCurEvent while still zero. They are the baseline for isTimeChanged and
     * isDayChanged, and eventStartTime also serves as lastSyncTime. None of the edit setters
     * changes them.
     */
    private var eventStartTime: Long = 0
    private var eventEndTime: Long = 0
    /**
     * Start of the stored series event whose guid equals the loaded eventUid, falling back to the
     * event's own start. initDataInternal sets it to 0 when it skips the original rule, and
     * getEffectiveStartTime then uses the current start instead.
     */
    private var modelStartTime: Long = 0
    /**
     * The last timed start and end, which applyAllDayChange restores when all-day is switched off.
     * -1 and 0 mean unset. In that case applyAllDayChange uses the next full hour as the start and
     * one hour after it as the end.
     */
    private var savedStartTime = -1L
    private var savedEndTime = 0L
    private var lastUpdateTime: Long = 0
    private var inputId = 0L

    /**
     * Returns eventStartTime, the loaded start. updateEventOfAfter uses it as the split point: the
     * old series is cut a day before it, and later stored events are those starting strictly after
     * it.
     */
    val lastSyncTime: Long
        get() = eventStartTime

    /**
     * Returns eventEndTime, the loaded end.
     */
    val lastModifiedTime: Long
        get() = eventEndTime

    /**
     * Read from resources on first use. defaultTitle fills blank titles in prepareEventToSave,
     * updateEventOfAfter and updateEventOfAllBody.
     */
    private val defaultTitle: String by lazy {
        getApplication<Application>().getString(R.string.schedule_new)
    }
    private val defaultCalendar: String by lazy {
        getApplication<Application>().getString(R.string.event_default_calendar_name)
    }
    /**
     * A random UUID created on first access and then fixed for the life of this view model.
     */
    internal val eventUidHolder: String by lazy { UUID.randomUUID().toString() }

    /**
     * The baseline copy of the loaded event, read through getEventOrDefault by every change check.
     * It stays null until setOldEvent runs.
     */
    internal val eventLiveData = MutableLiveData<ScheduleEvent>()
    /**
     * The edited copy, which starts as an empty ScheduleEvent. The setters change its value in
     * place and then post or set it again so that observers redraw.
     */
    private val eventLiveData2 = MutableLiveData(ScheduleEvent())
    /**
     * The rule parsed from the loaded event. getRuleOrDefault and isRuleChanged compare against
     * it. setRuleUntil in updateEventOfAfter changes this object in place through oldRule.
     */
    internal val originalRuleLiveData = MutableLiveData<RecurrenceRule>()
    /**
     * Set together with eventLiveData in setOldEvent, parsed from the same rrule, repeatExtra and
     * repeatStyle.
     */
    internal val recurrenceRuleLiveData = MutableLiveData<RecurrenceRule>()
    /**
     * The rule being edited. setRepeatEnd changes it in place, and setCurRule replaces it.
     */
    private val curRuleLiveData = MutableLiveData(RecurrenceRule())
    val isAllDayLiveData = MutableLiveData<Boolean>()

    /**
     * Written only through showLoading.
     */
    val loadingLiveData = MutableLiveData(false) //加载
    val editingLiveData = MutableLiveData<Boolean>()
    private val deletingLiveData = MutableLiveData(false) //删除
    /**
     * Holds the error codes posted by postErrorCode. hasError reads it so that
     * saveEventJoinPrevious can stop while an error is pending.
     */
    private val resultLiveData = MutableLiveData<CommonCode>()
    /**
     * Runs createNewEvent and saveEventJoinPrevious through execute. The JvmName annotation gives
     * the getter generated for this property its own JVM name.
     */
    @get:JvmName("resultLiveData2Value")
    private val resultLiveData2 by lazy { ResultLiveData<CommonCode>() }
    /**
     * Runs deleteEventJoinPrevious, which checks isRunning before starting a delete.
     */
    private val cacheEventLiveData by lazy { ResultLiveData<CommonCode>() }

    //共享状态
    private val shareStateFlow = MutableStateFlow(ScheduleShareState())
    /**
     * Despite its name, this flag holds create mode: initData and setMode set it, isLoading reads
     * it, and refreshEventShareState returns false while it is true. shareStateFlow holds a single
     * ScheduleShareState whose fields updateShareState changes in place.
     */
    private val shareLoadingFlow = MutableStateFlow(false)

    /**
     * accountInfo casts this value to AccountInfo2 on each call.
     */
    private val lazyHelper = lazy(ClientSupplier)
    /**
     * The client used for the detail request in loadServiceData.
     */
    private val lazyDefault = lazy { AuthHeaderProvider() }
    /**
     * The client passed to saveEvents in saveToService. Its type allows null.
     */
    private val httpClient: Lazy<ScheduleApiProvider?> = lazy(HttpClientFactory)
    /**
     * The database helper, created on first use. Every query in this class goes through getHelper.
     */
    private val helperLazy: Lazy<ScheduleEventDbHelper> = lazy { ScheduleEventDbHelper() }


    /**
     * Installs the edited copy. The current rule is rebuilt from the event's rrule, repeatExtra
     * and repeatStyle. The times are then reconciled with the loaded fields, and the event is
     * published.
     */
    private suspend fun setCurEvent(event: ScheduleEvent) {
        val rule = RecurrenceRule.buildRule(event.rrule, event.repeatExtra, event.repeatStyle)
        setCurRule(rule)
        // Times chosen before the event was set win; otherwise remember the event's own times.
        if (eventStartTime > 0L) {
            event.eventStartTime = eventStartTime
        } else {
            eventStartTime = event.eventStartTime
        }
        if (eventEndTime > 0L) {
            event.eventEndTime = eventEndTime
        } else {
            eventEndTime = event.eventEndTime
        }
        // For all-day events, savedStartTime and savedEndTime keep whatever they held before.
        if (!event.allDay) {
            savedStartTime = eventStartTime
            savedEndTime = eventEndTime
        }
        // Main.immediate lets a background caller, such as the IO block in initData, use setValue,
        // which LiveData allows only on the main thread. When the caller is already on the main
        // thread, the value is set without a dispatch.
        withContext(Main.immediate) {
            eventLiveData2.value = event
        }
    }

    /**
     * Replaces the current rule on the main thread. Observers of getRuleLiveData receive the new
     * object.
     */
    internal suspend fun setCurRule(rule: RecurrenceRule) {
        withContext(Main.immediate) {
            curRuleLiveData.value = rule
        }
    }

    /**
     * Stores the baseline: first the original rule, then the event and a second rule parsed from
     * the same three fields. Each write happens on the main thread.
     */
    private suspend fun setOldEvent(event: ScheduleEvent) {
        val rule = RecurrenceRule.buildRule(event.rrule, event.repeatExtra, event.repeatStyle)
        withContext(Main.immediate) {
            originalRuleLiveData.value = rule
        }
        withContext(Main.immediate) {
            eventLiveData.value = event
            recurrenceRuleLiveData.value = RecurrenceRule.buildRule(
                event.rrule,
                event.repeatExtra,
                event.repeatStyle
            )
        }
    }

    /**
     * Only for repeatStyle 6, moves reminderTime onto the start's date and keeps its time of day.
     * Example: with a start on the 10th at 09:00 and a reminder on the 3rd at 08:45:12.345, the
     * reminder becomes the 10th at 08:45:12.000. Milliseconds are zeroed and seconds are kept. It
     * uses postValue because it is not a suspend function.
     */
    private fun syncReminderDate() {
        val event = getCurrentEvent()
        if (event.repeatStyle == 6) {
            // Keep the reminder's time of day but move it onto the event's start date.
            val startTime = event.eventStartTime
            val reminderTime = event.reminderTime
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = startTime
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            calendar.timeInMillis = reminderTime
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.set(year, month, day)
            event.reminderTime = calendar.timeInMillis
            eventLiveData2.postValue(event)
        }
    }

    /**
     * Overwrites the fields of the existing ScheduleShareState object in place. The flow's value
     * is never reassigned, so this call emits nothing new; readers get the fields through
     * getShareState. A start or end of zero or less, and a null allDay, keep the earlier values.
     * runCatching swallows any failure.
     */
    internal fun updateShareState(
        eventId: String,
        identifier: String?,
        organizer: String,
        hasShared: Boolean,
        canShare: Boolean,
        eventRight: EventRight,
        reserveStartTime: Long,
        reserveEndTime: Long,
        reserveAllDay: Boolean?
    ) {
        runCatching {
            shareStateFlow.value.apply {
                this.enableShare = canShare
                this.eventId = eventId
                isShared = hasShared
                this.eventRight = eventRight
                shareId = identifier
                organizerId = organizer
                if (reserveStartTime > 0L) {
                    this.eventStartTime = reserveStartTime
                }
                if (reserveEndTime > 0L) {
                    this.eventEndTime = reserveEndTime
                }
                if (reserveAllDay != null) {
                    allDay = reserveAllDay
                }
            }
        }
    }

    /**
     * Reads the lazily created supplier value as AccountInfo2 on every call. Callers such as
     * deleteEvent, checkServiceLevel and setCreateData depend on this cast.
     */
    private fun accountInfo(): AccountInfo2 {
        return lazyHelper.value as AccountInfo2
    }

    /**
     * Routes dialog option 1 to updateEventOfCurrent, 4 to updateEventOfAfter and 8 to
     * updateEventOfAllSafely. Any other value is logged and returns OPTION_NOTHING. Each target
     * already maps its own failures, and this catch covers anything left over.
     */
    private suspend fun updateEventByOperation(operator: Int): CommonCode {
        try {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "EventViewModel updateEventByOperation option = $operator")
            }
            return when (operator) {
                1 -> updateEventOfCurrent()
                4 -> updateEventOfAfter()
                8 -> updateEventOfAllSafely()
                else -> {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel updateEventByOperation error option = $operator")
                    }
                    CommonCode.OPTION_NOTHING
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "EventViewModel updateEventByOperation error $e")
            }
            return ScheduleOperationHelper.mapExceptionToCode(e)

        }

    }

    /**
     * Reads the baseline and edited events on the calling thread, then runs the two-argument
     * updateEventOfCurrent on IO with them.
     */
    private suspend fun updateEventOfCurrent(): CommonCode {
        return try {
            val originalEvent = getEventOrDefault()
            val event = getCurrentEvent()
            withContext(Dispatchers.IO) {
                updateEventOfCurrent(event, originalEvent)
            }
        } catch (throwable: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "EventViewModel updateEventOfCurrent error $throwable")
            }
            ScheduleOperationHelper.mapExceptionToCode(throwable)
        }
    }

    internal fun getHelper(): ScheduleEventDbHelper {
        return helperLazy.value
    }

    /**
     * Reads the edited event and rule on the calling thread, then runs the two-argument
     * updateEventOrSetRule on IO. Any throwable becomes a CommonCode.
     */
    private suspend fun updateEventOrSetRule(): CommonCode {
        return try {
            val event = getCurrentEvent()
            val rule = getCurrentRule()
            withContext(Dispatchers.IO) {
                updateEventOrSetRule(event, rule)
            }
        } catch (throwable: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "EventViewModel updateEventOrSetRule error $throwable")
            }
            ScheduleOperationHelper.mapExceptionToCode(throwable)
        }
    }

    /**
     * Returns a new empty event when nothing is loaded. Changes made to that default object are
     * not kept anywhere.
     */
    private fun getEventOrDefault(): ScheduleEvent {
        return eventLiveData.value ?: ScheduleEvent()
    }

    private fun getRuleOrDefault(): RecurrenceRule {
        return originalRuleLiveData.value ?: RecurrenceRule()
    }

    private fun getResultLiveData2(): ResultLiveData<CommonCode> {
        return resultLiveData2
    }

    /**
     * Prepares a loaded event for editing. With needSetOriginalRule, it records the original rule,
     * fills a blank eventUid from the guid, and gathers every stored repeat event of the series.
     * The one with the latest start supplies rrule, repeatStyle and repeatExtra. Then it fetches
     * the related note's title, stores the event as the baseline, and hands a copy to setCurEvent.
     * Without the flag, the series lookup is skipped and modelStartTime becomes 0.
     */
    private suspend fun initDataInternal(event: ScheduleEvent, needSetOriginalRule: Boolean = true) {
        if (needSetOriginalRule) {
            val rule = RecurrenceRule.buildRule(event.rrule, event.repeatExtra, event.repeatStyle)
            withContext(Dispatchers.Main.immediate) {
                originalRuleLiveData.value = rule
            }
            if (event.eventUid.isNullOrEmpty()) {
                event.eventUid = event.guid
            }
            // The series uid is the part of the event uid before the first '_', 'R', '|' or '@'
            val uid = event.eventUid.takeUnless { it.isNullOrEmpty() }?.let { eventUidRead ->
                runCatching {
                    // Example: "abc_Rxyz", "abcRxyz" and "abc@host" all give "abc". A uid that
                    // begins with one of the separators gives an empty string, as does a split
                    // failure.
                    Pattern.compile("[_R|@]").split(eventUidRead)[0]
                }.getOrDefault("")
            } ?: ""
            // With an empty list, maxByOrNull returns null and the event keeps the rule fields it
            // was loaded with.
            val allRepeatEventList = getHelper().findRepeatEventByUidLike(uid)
            allRepeatEventList.maxByOrNull { it.eventStartTime }?.let { latestRepeatEvent ->
                RecurrenceRule.buildRule(latestRepeatEvent.rrule).apply {
                    repeatStyle = latestRepeatEvent.repeatStyle
                    repeatExtra = latestRepeatEvent.repeatExtra
                    // A count of zero or less keeps the latest event's rrule unchanged. A positive
                    // count is replaced by the total across the series. Example: two segments
                    // whose getEventRepeatCount returns 3 and 5 give count 8, which formatRuleStr
                    // writes into event.rrule.
                    if (count <= 0) {
                        event.rrule = latestRepeatEvent.rrule
                    } else {
                        val count = allRepeatEventList.sumOf { schedule ->
                            RecurrenceRuleHelper.getEventRepeatCount(schedule)
                        }
                        this.count = count
                        event.rrule = formatRuleStr()
                    }
                    event.repeatStyle = latestRepeatEvent.repeatStyle
                    event.repeatExtra = latestRepeatEvent.repeatExtra
                }
            }
            // Uses the start of the stored series event whose guid equals eventUid, which is the
            // series head when eventUid is a bare guid. Otherwise it uses the event's own start.
            modelStartTime = allRepeatEventList.find { event.eventUid.equals(it.guid) }?.eventStartTime
                ?: event.eventStartTime
        } else {
            modelStartTime = 0
        }

        // When a related note guid is present, the title is read from the account's note helper.
        // This overwrites any relateNoteTitle the event already carried.
        if (!event.relateNoteGuid.isNullOrEmpty()) {
            event.relateNoteTitle = AccountUtils.accountManager().getAccount().getNoteHelper()
                .getNoteTitle(event.relateNoteGuid, false)
        }

        // The baseline receives the event itself, and the edited side receives event.copy().
        // setCurEvent may then overwrite that copy's start and end with the loaded eventStartTime
        // and eventEndTime.
        setOldEvent(event)
        val copyInsertEvent = event.copy()
        setCurEvent(copyInsertEvent)
    }

    private fun isDescriptionChanged(): Boolean {
        val event = getEventOrDefault()
        return getCurrentEvent().description != event.description
    }

    /**
     * Returns isOnlyChangedRepeatEndStyle of the original rule against the current one.
     * updateEventOfAllBody uses its negation to choose between regenerating the series and
     * adjusting only its end.
     */
    private fun isRepeatEndChanged(): Boolean {
        return getRuleOrDefault().isOnlyChangedRepeatEndStyle(getCurrentRule())
    }

    /**
     * Either the reminder time or the reminder type differing counts as a change.
     */
    private fun isReminderChanged(): Boolean {
        val event = getEventOrDefault()
        val currentEvent = getCurrentEvent()
        return currentEvent.reminderTime != event.reminderTime ||
                currentEvent.reminderType != event.reminderType
    }

    /**
     * Start and end are compared with the loaded eventStartTime and eventEndTime fields, not with
     * the baseline event's own times. allDay is compared with the baseline event. Moving the start
     * away and back again makes this false again.
     */
    private fun isTimeChanged(): Boolean {
        val event = getEventOrDefault()
        val currentEvent = getCurrentEvent()
        return currentEvent.eventStartTime != eventStartTime || currentEvent.eventEndTime != eventEndTime ||
                currentEvent.allDay != event.allDay
    }

    // Compares only the calendar day of the current start time with the stored start time
    private fun isDayChanged(): Boolean {
        // Both times are cut to local midnight in the default time zone; field 11 is
        // Calendar.HOUR_OF_DAY. Example: 23:30 moved to 00:15 the next day counts as a changed
        // day, but 08:00 moved to 20:00 on the same day does not.
        val dayChanged = getCurrentEvent().eventStartTime
        val startTime = eventStartTime
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dayChanged
        calendar.set(11, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val currentDateMillis = calendar.timeInMillis
        calendar.timeInMillis = startTime
        calendar.set(11, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val ruleDateMillis = calendar.timeInMillis
        return currentDateMillis - ruleDateMillis != 0L
    }

    /**
     * Compares only the note guid; relateNoteTitle differences are not checked.
     */
    private fun isRelateNoteChanged(): Boolean {
        val event = getEventOrDefault()
        return getCurrentEvent().relateNoteGuid != event.relateNoteGuid
    }

    /**
     * A null or empty guid returns null without a query. Otherwise findEventByGuid runs on IO.
     */
    private suspend fun loadDbScheduleByGuid(guid: String?): ScheduleEvent? {
        if (guid.isNullOrEmpty()) {
            return null
        }
        return withContext(Dispatchers.IO) {
            getHelper().findEventByGuid(guid)
        }
    }

    /**
     * Applies the edit to the selected occurrence and every later one. The old series is cut
     * before the split point lastSyncTime, and a series starting from the edited event gets a new
     * guid; if the selection sits on the series head, the head is rewritten instead. Later stored
     * events are deactivated after a time or rule change. Otherwise they receive the changed
     * title, description, reminder and note. The collected list goes to saveToService once.
     */
    private suspend fun updateEventOfAfter(): CommonCode {
        return runCatching {
            val oldEvent = getEventOrDefault()
            val oldRule = getRuleOrDefault()
            val newEvent = getCurrentEvent()
            val newRule = getCurrentRule()
            withContext(Dispatchers.IO) {

                // Deactivates every event of the series that starts after the given time
                suspend fun needDeleteEvents(eventUid: String?, afterTime: Long): List<ScheduleEvent> {
                    // Returns the events already deactivated but does not save them; callers
                    // decide which ones to add. A query failure yields an empty list. The
                    // comparison is strict, so an event starting exactly at afterTime is left out.
                    return runCatching {
                        val events = getHelper().findEventByUidLike(eventUid).filter { it.eventStartTime > afterTime }
                        events.map {
                            it.isActive = false
                            it
                        }
                    }.getOrDefault(emptyList())
                }

                // Gives the edited event a new identity: a new guid, create and update times set
                // to now, no exceptions or recurrence id, and syncTime 0. With isSingle the event
                // heads its own series, with eventUid equal to guid; otherwise the caller sets
                // eventUid afterwards.
                fun ScheduleEvent.resetAsNewEvent(isSingle: Boolean) {
                    val newEventGuid = Evernote.randomUuid()
                    guid = newEventGuid
                    clientUpdateTime = System.currentTimeMillis()
                    createTime = System.currentTimeMillis()
                    exdate = null
                    exrule = null
                    rdate = null
                    recurrenceId = null
                    syncTime = 0L
                    if (isSingle) {
                        eventUid = guid
                    }
                }

                // Ends the rule one day before untilTime. The until value is untilTime minus
                // 86,400,000 ms, formatted by RecurrenceIdBuilder after its zone is set and
                // switched to UTC. count is reset to 0, so only the until remains as the end. The
                // rule is changed in place; with oldRule, that is the object held in
                // originalRuleLiveData.
                fun ScheduleEvent.setRuleUntil(rule: RecurrenceRule, untilTime: Long) {
                    clientUpdateTime = System.currentTimeMillis()
                    //更新时效
                    val isAllDay = allDay
                    val time = RecurrenceIdBuilder()
                    time.setTimeMillis(untilTime - 86400000L)
                    time.setAllDay(isAllDay)
                    time.setTimeZone("UTC")
                    time.switchTimezone("UTC")
                    rule.until = time.format2445()
                    rule.count = 0
                    rrule = rule.formatRuleStr()
                }

                // Reduces the rule's count by the occurrences already taken by the parent event
                suspend fun ScheduleEvent.setRuleWithCount(rule: RecurrenceRule, parentEvent: ScheduleEvent?) {
                    // Example: a rule count of 10 with a parent rrule that expands to 4
                    // occurrences leaves a count of 6 for the new segment. After this reduction,
                    // ruleAvailable decides whether the event keeps a rule. If it does not, rrule,
                    // repeatStyle and repeatExtra are cleared as applyRule does. The rule object
                    // is changed in place.
                    if (parentEvent != null && rule.ruleAvailable() && rule.count > 0) {
                        val parentStartTime = parentEvent.eventStartTime
                        val occurrences = RecurrenceRuleHelper.expandByRRule(parentEvent.rrule ?: "", parentStartTime,
                                parentEvent.timeZone, parentEvent.allDay)
                        rule.count -= occurrences.size
                    }
                    if (rule.ruleAvailable()) {
                        rrule = rule.formatRuleStr()
                        repeatStyle = rule.repeatStyle
                        repeatExtra = rule.repeatExtra
                    } else {
                        rrule = null
                        repeatStyle = 0
                        repeatExtra = null
                    }
                }

                // All change checks run before newEvent is altered. Filling a blank title just
                // below would otherwise count as a title change.
                val timeChanged = isTimeChanged()
                val ruleChanged = isRuleChanged()
                val reminderChanged = isReminderChanged()
                val descriptionChanged = isDescriptionChanged()
                val titleChanged = hasTitleChanged()
                val relateNoteChanged = isRelateNoteChanged()
                if (newEvent.title.isNullOrEmpty()) {
                    newEvent.title = defaultTitle
                }
                val eventsToSave = ArrayList<ScheduleEvent>()
                //日程Uid不能为空
                val watchingEvent = getHelper().findRepeatEventByUid(oldEvent.eventUid)
                        ?: return@withContext CommonCode.OPTION_EVENT_UID_NULL
                // watchingEvent is the stored series head found by the baseline's eventUid.
                // Without it the method returns OPTION_EVENT_UID_NULL and saves nothing.
                if (watchingEvent.shareId.isNullOrEmpty()) {
                    watchingEvent.shareId = newEvent.shareId
                }
                val oldEventUid = oldEvent.eventUid
                // Time or rule changed: isNewSeries is chosen from three cases. The baseline may
                // be a detached single occurrence (isSingleRepeat). The head's start may equal
                // lastSyncTime, meaning the head itself is being edited. Otherwise a later
                // occurrence of the head is being edited.
                if (timeChanged || ruleChanged) {
                    // The detached occurrence is deactivated and loses its rrule. If its
                    // recurrence id matches the head's start, the head is rewritten in place.
                    // Otherwise the head's rule ends one day before the edited start (not
                    // lastSyncTime). restoreEventStartTime then runs on the head in both cases.
                    // The head's object is already in the list, so that change is saved as well.
                    val isNewSeries = if (isSingleRepeat()) {
                        oldEvent.isActive = false
                        oldEvent.rrule = null
                        eventsToSave.add(oldEvent)

                        val originEventStart = with(RecurrenceRuleHelper) { newEvent.recurrenceId.parseDateTimeMillis() }
                        //注意，修改原事件的时候，要考虑到如果原事件的起始时间与当前选中事件起始时间相同的时候
                        //直接修改原事件起始时间即可，不必产生新的子事件
                        (if (originEventStart == watchingEvent.eventStartTime) {
                            false
                        } else {
                            watchingEvent.setRuleUntil(oldRule, newEvent.eventStartTime)
                            eventsToSave.add(watchingEvent)
                            true
                        }).also { RecurrenceRuleHelper.restoreEventStartTime(watchingEvent, originEventStart) }
                    } else if (watchingEvent.eventStartTime == lastSyncTime) {
                        //等于当前日程的子事件与父事件，不需要重新修改
                        false
                    } else {
                        // A later occurrence of an ordinary series: the baseline event, which
                        // carries the series rule, is cut one day before lastSyncTime and saved.
                        oldEvent.setRuleUntil(oldRule, lastSyncTime)
                        eventsToSave.add(oldEvent)
                        true
                    }
                    // New series: the edited event gets a new identity. A changed rule is applied
                    // as it is. An unchanged rule has its count reduced by the occurrences the cut
                    // parent still covers. Example: a count of 10 with 3 occurrences before the
                    // split leaves 7.
                    if (isNewSeries) {
                        newEvent.resetAsNewEvent(true)
                        if (ruleChanged) {
                            newEvent.setRuleWithCount(newRule, null)
                        } else {
                            val currentEventUid = if (oldEventUid.isNullOrEmpty()) {
                                ""
                            } else {
                                runCatching { Pattern.compile("[_R|@]").split(oldEventUid)[0] }.getOrDefault("")
                            }
                            // The parent is the stored head found by the first uid segment, or
                            // else the baseline. Its rrule is replaced in memory with the rule
                            // that was just cut, so expandByRRule counts only occurrences before
                            // the split.
                            val parentEvent = getHelper().findRepeatEventByUid(currentEventUid) ?: oldEvent
                            parentEvent.rrule = if (isSingleRepeat()) watchingEvent.rrule else oldEvent.rrule
                            newEvent.setRuleWithCount(newRule, parentEvent)
                        }
                        eventsToSave.add(newEvent)
                    } else {
                        // No new series: the edited event takes the head's guid, eventUid, create
                        // time and exceptions, and drops its recurrenceId. The saved record
                        // therefore carries the head's identity with the edited content.
                        newEvent.setRuleWithCount(if (ruleChanged) newRule else oldRule, null)
                        newEvent.exdate = watchingEvent.exdate
                        newEvent.exrule = watchingEvent.exrule
                        newEvent.createTime = watchingEvent.createTime
                        newEvent.recurrenceId = null
                        newEvent.guid = watchingEvent.guid
                        newEvent.eventUid = watchingEvent.guid
                        eventsToSave.add(newEvent)
                    }
                    // Later stored events other than the head come back deactivated. Without a
                    // rule change, all of them are saved deactivated.
                    val afterEvents = needDeleteEvents(oldEventUid, lastSyncTime).filter { it.guid != watchingEvent.guid }
                    if (!ruleChanged) {
                        eventsToSave.addAll(afterEvents)
                    } else {
                        // With a rule change, the later events are split into repeating ones
                        // (non-empty rrule) and single ones. Repeating ones are saved deactivated.
                        // Every single event is saved too. A single event whose recurrence id is
                        // an occurrence of the new rule, expanded from lastSyncTime, is reattached
                        // to the new series and reactivated; the rest stay deactivated.
                        val grouped = afterEvents.groupBy { it.rrule.isNullOrEmpty() }
                        grouped[false]?.let { repeatEvents ->
                            eventsToSave.addAll(repeatEvents.filter { !it.rrule.isNullOrEmpty() })
                        }
                        val singleEvents = grouped[true] ?: emptyList()
                        val lastSingleTime = singleEvents.maxByOrNull { it.eventStartTime }?.eventStartTime ?: -1L
                        val occurrences = newEvent.rrule?.let {
                            RecurrenceRuleHelper.expandByRRule(it, lastSyncTime, newEvent.timeZone, newEvent.allDay)
                        } ?: emptyArray()
                        // Single events that still fall on an occurrence of the new rule join the new series
                        if (lastSingleTime > 0L) {
                            eventsToSave.addAll(singleEvents.filterNot { event ->
                                val contained = with(RecurrenceRuleHelper) { event.recurrenceId.parseDateTimeMillis() } in occurrences
                                if (contained) {
                                    event.eventUid = newEvent.eventUid
                                    event.isActive = true
                                    eventsToSave.add(event)
                                }
                                contained
                            })
                        }
                        // Keep only the excluded dates that are still occurrences of the new rule
                        val exdates = (afterEvents.filter { !it.rrule.isNullOrEmpty() } + watchingEvent)
                                .filter { !it.exdate.isNullOrEmpty() }
                                .map { it.exdate?.replace("VALUE=DATE:", "") ?: "" }
                                .flatMap { with(RecurrenceRuleHelper) { it.parseDates() }.toList() }
                                .distinct()
                                .filter { it in occurrences }
                        // Example: old exclusions on day 3 and day 5, where only day 5 is an
                        // occurrence of the new rule, leave just day 5 on the new series. The
                        // "VALUE=DATE:" prefix is stripped before parsing, and duplicate dates are
                        // merged.
                        newEvent.exdate = null
                        RecurrenceRuleHelper.addExdates(newEvent, exdates)
                    }
                } else if (reminderChanged || titleChanged || descriptionChanged || relateNoteChanged) {
                    var isNewSeries = true
                    // The head's rrule is captured before setRuleUntil can shorten it. The
                    // detached-occurrence branch below builds the parent rule from this captured
                    // value.
                    val watchingRrule = watchingEvent.rrule
                    if (isSingleRepeat()) {
                        oldEvent.isActive = false
                        oldEvent.rrule = null
                        eventsToSave.add(oldEvent)
                        val originEventStart = with(RecurrenceRuleHelper) { newEvent.recurrenceId.parseDateTimeMillis() }
                        if (originEventStart == watchingEvent.eventStartTime) {
                            isNewSeries = false
                        } else {
                            watchingEvent.setRuleUntil(oldRule, lastSyncTime)
                            eventsToSave.add(watchingEvent)
                        }
                        RecurrenceRuleHelper.restoreEventStartTime(watchingEvent, originEventStart)
                    } else if (watchingEvent.eventStartTime != lastSyncTime) {
                        oldEvent.setRuleUntil(oldRule, lastSyncTime)
                        eventsToSave.add(oldEvent)
                    } else {
                        //等于当前日程的子事件与父事件，不需要重新修改
                        isNewSeries = false
                    }
                    // newEventUid starts as the head's uid. For a new series it becomes the first
                    // uid segment, then "_R", then the split start formatted by
                    // RecurrenceIdBuilder. The time is in UTC unless the event is all-day.
                    var newEventUid = watchingEvent.eventUid
                    // Not a new series: only the changed fields are copied onto the head, which is
                    // then saved.
                    if (!isNewSeries) {
                        if (titleChanged) {
                            watchingEvent.title = newEvent.title
                        }
                        if (descriptionChanged) {
                            watchingEvent.description = newEvent.description
                        }
                        if (reminderChanged) {
                            watchingEvent.reminderTime = newEvent.reminderTime
                            watchingEvent.reminderType = newEvent.reminderType
                        }
                        if (relateNoteChanged) {
                            watchingEvent.relateNoteTitle = newEvent.relateNoteTitle
                            watchingEvent.relateNoteGuid = newEvent.relateNoteGuid
                        }
                        eventsToSave.add(watchingEvent)
                    } else {
                        val startTime = lastSyncTime
                        val allDay = oldEvent.allDay
                        val timeZone = oldEvent.timeZone
                        val time = RecurrenceIdBuilder(timeZone ?: TimeZone.getDefault().id)
                        time.setTimeMillis(startTime)
                        time.setAllDay(allDay)
                        if (!allDay) {
                            time.setTimeZone("UTC")
                            time.switchTimezone("UTC")
                        }
                        val recurrenceTime: String = time.format2445()
                        newEventUid = with(RecurrenceRuleHelper) { oldEvent.eventUid.firstSegmentOrDefault("") } + "_R" + recurrenceTime
                        val parentEvent = getHelper().findRepeatEventByUid(with(RecurrenceRuleHelper) { oldEventUid.firstSegmentOrDefault("") }) ?: oldEvent
                        newEvent.resetAsNewEvent(false)
                        // The rule for the new segment: after a detached occurrence, newRule when
                        // the head's captured rule has a positive count, else that captured rule.
                        // Otherwise, the rule in originalRuleLiveData when its until is set, else
                        // newRule. That object is the same one setRuleUntil may have given an
                        // until above. setRuleWithCount then reduces any positive count.
                        if (isSingleRepeat()) {
                            parentEvent.rrule = watchingEvent.rrule
                            val parentRule = RecurrenceRule.buildRule(watchingRrule, watchingEvent.repeatExtra, watchingEvent.repeatStyle)
                            if (parentRule.count > 0) {
                                newEvent.setRuleWithCount(newRule, parentEvent)
                            } else {
                                newEvent.setRuleWithCount(parentRule, parentEvent)
                            }
                        } else {
                            parentEvent.rrule = oldEvent.rrule
                            val rule = originalRuleLiveData.value
                            if (rule != null && !rule.until.isNullOrEmpty()) {
                                newEvent.setRuleWithCount(rule, parentEvent)
                            } else {
                                newEvent.setRuleWithCount(newRule, parentEvent)
                            }
                        }
                        newEvent.eventUid = newEventUid
                        // The exclusions come from the head after a detached occurrence, and from
                        // the baseline event otherwise.
                        if (isSingleRepeat()) {
                            newEvent.exdate = watchingEvent.exdate
                        } else {
                            newEvent.exdate = oldEvent.exdate
                        }
                        eventsToSave.add(newEvent)
                    }
                    // Every stored event of the series starting strictly after lastSyncTime, other
                    // than the new one, receives the changed fields. When a new series was made,
                    // single events that still carry the baseline's eventUid move to newEventUid.
                    getHelper().findEventByUidLike(oldEvent.eventUid)
                            .filter { it.guid != newEvent.guid && it.eventStartTime > lastSyncTime }
                            .map { event ->
                                if (titleChanged) {
                                    event.title = newEvent.title
                                }
                                if (descriptionChanged) {
                                    event.description = newEvent.description
                                }
                                if (reminderChanged) {
                                    event.reminderTime = newEvent.reminderTime
                                    event.reminderType = newEvent.reminderType
                                }
                                if (relateNoteChanged) {
                                    event.relateNoteGuid = newEvent.relateNoteGuid
                                    event.relateNoteTitle = newEvent.relateNoteTitle
                                }
                                if (isNewSeries) {
                                    if (event.rrule.isNullOrEmpty() && event.eventUid == oldEvent.eventUid) {
                                        event.eventUid = newEventUid
                                    }
                                }
                                event
                            }
                            .forEach { eventsToSave.add(it) }
                }
                // Every collected event goes in a single request. Nothing collected means no
                // request.
                if (eventsToSave.isEmpty()) CommonCode.OPTION_NOTHING else saveToService(this@EventViewModel, eventsToSave)
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "EventViewModel updateEventOfAfter error $it")
            }
        }.getOrElse { ScheduleOperationHelper.mapExceptionToCode(it) }
    }

    /**
     * Reads the edited event and rule on the calling thread and runs updateEventOfAllBody on IO.
     * Any failure is logged and mapped to a CommonCode.
     */
    private suspend fun updateEventOfAllSafely() = kotlin.runCatching {
        val event = getCurrentEvent()
        val rule = getCurrentRule()
        withContext(Dispatchers.IO) {
            updateEventOfAllBody(event, rule)
        }
    }.onFailure {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "EventViewModel updateEventOfAll error $it")
        }
    }.getOrElse { ScheduleOperationHelper.mapExceptionToCode(it) }

    /**
     * Applies the edit to the whole series found by the first segment of the edited event's
     * eventUid. A time change rewrites the head from the edited event and deactivates every other
     * event. A rule change either rebuilds the head's exclusions or only adjusts the end
     * conditions. A change to text, reminder or note alone is copied to every event. The results
     * are de-duplicated by guid before one saveToService call.
     */
    private suspend fun updateEventOfAllBody(
            newEvent: ScheduleEvent, newRule: RecurrenceRule
    ): CommonCode {
        val isTimeChanged = isTimeChanged()
        //当前事件uid
        val eventUid = newEvent.eventUid?.let { uid ->
            if (uid.isEmpty()) ""
            else runCatching { Pattern.compile("[_R|@]").split(uid)[0] }.getOrDefault("")
        }
        //获取主事件
        val masterEvent = getHelper().findRepeatEventByUid(eventUid) ?: return CommonCode.OPTION_EVENT_UID_NULL

        //主事件guid
        val masterEventUid = masterEvent.guid

        //需要保存的事件
        val resultEvents = ArrayList<ScheduleEvent>()

        if (newEvent.title.isNullOrEmpty()) {
            newEvent.title = defaultTitle
        }

        if (isTimeChanged) {
            val mainEvent = newEvent.copy(masterEventUid).apply {
                clientUpdateTime = System.currentTimeMillis()

                // Inside apply, eventStartTime and eventEndTime are the copy's own fields, while
                // lastSyncTime is the model's loaded start. With an available rule, the head keeps
                // its date and shifts by the same offset. Example: head at 09:00 on day 1,
                // occurrence loaded at 09:00 on day 8 and moved to 10:30 gives an offset of 1.5 h,
                // so the head becomes 10:30 on day 1 with the same duration.
                if (isRuleAvailable()) {
                    //全部日程变化事件的时间计算
                    val duration = eventEndTime - eventStartTime

                    //变化的时间
                    val timeOffset = eventStartTime - lastSyncTime
                    eventStartTime = masterEvent.eventStartTime + timeOffset
                    eventEndTime = eventStartTime + duration
                }
                exdate = null
                rdate = null
                exrule = null
                recurrenceId = null
                this.eventUid = masterEventUid
                applyRule(this, newRule)
            }

            //取消原有的非主事件
            getHelper().findEventByUidLike(eventUid).filter {
                //时间变化的情况下需为所有子事件取消
                it.guid != masterEventUid
            }.forEach {
                // Every other event of the series is deactivated and stamped. They are added
                // before the rewritten head.
                it.isActive = false
                it.clientUpdateTime = System.currentTimeMillis()
                resultEvents.add(it)
            }
            resultEvents.add(mainEvent)
        } else {
            val isRuleChanged = isRuleChanged()
            val isReminderChanged = isReminderChanged()
            val isDesChanged = isDescriptionChanged()
            val isTitleChanged = hasTitleChanged()
            val isRelateNoteChanged = isRelateNoteChanged()

            when {

                //规则已发生改变
                isRuleChanged -> {

                    // allEvents includes the head. relateEvents excludes it and is used only
                    // through hasRelatEvent, to choose the end-only branch.
                    val allEvents = getHelper().findEventByUidLike(eventUid)
                    val relateEvents = allEvents
                            .filter { it.guid != masterEventUid }
                    val hasRelatEvent = relateEvents.isNotEmpty()

                    // The rule changed in more than its end. Events are grouped by whether rrule
                    // is empty. The exclusions of all repeating events are stripped of
                    // "VALUE=DATE:" and joined with newlines into one string, or null when there
                    // are none; that string is the receiver parsed into callDates. Repeating
                    // events other than the head are deactivated, and single events are checked
                    // against the new rule.
                    if (!isRepeatEndChanged()) {
                        val groupedEvents = allEvents
                                .groupBy { event ->
                                    event.rrule.isNullOrEmpty()
                                }
                        groupedEvents.filterNot {
                                    it.key
                                }.flatMap {
                                    it.value
                                }.mapNotNull { it.exdate }
                                .filter { it.isNotEmpty() }
                                .map { it.replace("VALUE=DATE:", "") }
                                .takeIf { it.isNotEmpty() }
                                ?.reduce { acc, s -> "$acc\n$s" }
                                .apply {
                                    groupedEvents
                                            .forEach {
                                                if (!it.key) {
                                                    //结束重复后该事件需要删除
                                                    it.value.filter { event ->
                                                        event.guid != masterEventUid
                                                    }.forEach { event ->
                                                        event.isActive = false
                                                        resultEvents.add(event)
                                                    }
                                                } else if (it.value.isNotEmpty()) {
                                                    //非结束重复类
                                                    val callDates = RecurrenceRuleHelper
                                                            .run { this@apply.parseDates() }
                                                            .toMutableList()

                                                    //开始时间最晚的事件
                                                    val duplicatedEvent = it.value.maxByOrNull { event ->
                                                        event.eventStartTime
                                                    }
                                                    //获取最后一个call latestOccurDateTs
                                                    val latestOccurDateTs = callDates.run {
                                                        // The bound is the larger of the first parsed
                                                        // exclusion (or -1) and the latest single event's
                                                        // start, plus one day when it is not -1. Example: a
                                                        // first exclusion at T and the latest single event
                                                        // at T+2d give T+3d. expandByRRule stops at this
                                                        // bound.
                                                        firstOrNull() ?: -1L
                                                    }.run {
                                                        maxOf(this, duplicatedEvent?.eventStartTime
                                                                ?: -1L)
                                                    }.run {
                                                        // 加一天的毫秒数
                                                        if (this > -1) (this + 86_400_000L)
                                                        else this
                                                    }


                                                    //获取rrule cal日历重复日期
                                                    val calDates = RecurrenceRuleHelper.expandByRRule(
                                                            newRule.formatRuleStr(),
                                                            newEvent.eventStartTime,
                                                            newEvent.timeZone,
                                                            newEvent.allDay,
                                                            latestOccurDateTs
                                                    )

                                                    // 1. 在calDates内，时间在最后一次calltime之内   更新数据
                                                    // 2. 在calDates内，时间大于calltime-2(最后同步时间)    更新数据
                                                    // 将上一次之后的日程删除
                                                    val latestOccurTime = calDates.maxOrNull() ?: newEvent.eventStartTime
                                                    // A single event survives only if its recurrence id
                                                    // is an occurrence of the new rule and its start
                                                    // lies between lastSyncTime and the last expanded
                                                    // occurrence. Other single events are deactivated,
                                                    // and their starts are removed from callDates.
                                                    // Example: calDates {d1,d2,d3} and callDates
                                                    // {d2,d4}; a single event at d4 is deactivated and
                                                    // removes d4, leaving the exclusion {d2}.
                                                    it.value.forEach { event ->
                                                        val recurrenceId = with(RecurrenceRuleHelper) { event.recurrenceId.parseDateTimeMillis() }
                                                        if (calDates.contains(recurrenceId) &&
                                                                event.eventStartTime <= latestOccurTime &&
                                                                event.eventStartTime >= lastSyncTime) {
                                                            return@forEach
                                                        }
                                                        event.isActive = false
                                                        resultEvents.add(event)
                                                        // 移除
                                                        callDates.remove(event.eventStartTime)
                                                    }
                                                    //两者相交部分即为需要排除的日期
                                                    val exeDates = calDates.filter {
                                                        callDates.contains(it)
                                                    }

                                                    // The head keeps only the old exclusions that are
                                                    // still occurrences of the new rule.
                                                    masterEvent.exdate = null
                                                    RecurrenceRuleHelper.addExdates(masterEvent, exeDates)
                                                }
                                            }
                                }
                                .apply {
                                    // After the grouping, the head is rewritten from the edited
                                    // event's title, description, reminder and times, given the
                                    // new rule, and saved.
                                    masterEvent.title = newEvent.title
                                    masterEvent.description = newEvent.description
                                    masterEvent.reminderTime = newEvent.reminderTime
                                    masterEvent.reminderType = newEvent.reminderType
                                    masterEvent.rdate = null
                                    masterEvent.exrule = null
                                    masterEvent.recurrenceId = null
                                    masterEvent.eventUid = masterEventUid
                                    applyRule(masterEvent, newRule)
                                    masterEvent.eventStartTime = newEvent.eventStartTime
                                    masterEvent.eventEndTime = newEvent.eventEndTime
                                    resultEvents.add(masterEvent)
                                }
                    } else {//仅仅oncnt、onuntl 变化
                        // End-only rule change: the changed text, reminder and note go onto the
                        // head first, and the head is saved.
                        if (isReminderChanged || isTitleChanged || isDesChanged || isRelateNoteChanged) {
                            if (isTitleChanged) masterEvent.title = newEvent.title
                            if (isDesChanged) masterEvent.description = newEvent.description
                            if (isRelateNoteChanged) {
                                masterEvent.relateNoteGuid = newEvent.relateNoteGuid
                                masterEvent.relateNoteTitle = newEvent.relateNoteTitle
                            }

                            if (isReminderChanged) {
                                masterEvent.reminderTime = newEvent.reminderTime
                                masterEvent.reminderType = newEvent.reminderType
                            }

                            masterEvent.clientUpdateTime = System.currentTimeMillis()
                            resultEvents.add(masterEvent)
                        }
                        // With no other events, the head just takes the new rule. With other
                        // events and a count or an until, the new rule's last occurrence from the
                        // head's start is the cutoff. Events after the cutoff are deactivated.
                        // Among the rest, the latest repeating event other than the head takes the
                        // new end; if there is none, the head takes the new rule. With neither a
                        // count nor an until, the head takes the new rule.
                        if (!hasRelatEvent) {
                            applyRule(masterEvent, newRule)
                            resultEvents.add(masterEvent)
                        } else if (newRule.count > 0 || !newRule.until.isNullOrEmpty()) {
                            //获取最后一个事件
                            val confirmTime = RecurrenceRuleHelper.getLastOccurrence(
                                    newRule.formatRuleStr(),
                                    masterEvent.eventStartTime,
                                    masterEvent.timeZone,
                                    masterEvent.allDay
                            )
                            if (confirmTime > 0) {
                                allEvents
                                        .groupBy { event ->
                                            event.eventStartTime > confirmTime
                                        }
                                        .forEach { entry ->
                                            if (entry.key) {
                                                //该部分多余事件全部置为不可用
                                                entry.value.forEach { event ->
                                                    event.isActive = false
                                                    resultEvents.add(event)
                                                }
                                            } else {
                                                //获取存在规则的事件
                                                entry.value.filter {
                                                    !it.rrule.isNullOrEmpty()
                                                            && it.guid != masterEventUid
                                                }.maxByOrNull {
                                                    it.eventStartTime
                                                }?.let { relateEvent ->
                                                    val rule = RecurrenceRule.buildRule(
                                                            relateEvent.rrule
                                                    )
                                                    rule.count = newRule.count
                                                    rule.until = newRule.until

                                                    // Example: a new count of 10 for a segment starting
                                                    // at the head's fourth occurrence (index 3) gives
                                                    // the segment a count of 7. A start that does not
                                                    // appear in the expansion keeps the full count.
                                                    if (newRule.count > 0) {
                                                        val dates = RecurrenceRuleHelper.expandByRRule(
                                                                newRule.formatRuleStr(),
                                                                masterEvent.eventStartTime,
                                                                masterEvent.timeZone,
                                                                masterEvent.allDay
                                                        )
                                                        val index = dates.indexOf(relateEvent.eventStartTime)
                                                        if (index > -1) {
                                                            rule.count = newRule.count - index
                                                        }
                                                    }

                                                    relateEvent.rrule = rule.formatRuleStr()
                                                    resultEvents.add(relateEvent)
                                                } ?: let {
                                                    //不存在该部分事件 使用主事件
                                                    applyRule(masterEvent, newRule)
                                                    resultEvents.add(masterEvent)
                                                }
                                            }
                                        }
                            }
                        } else {
                            applyRule(masterEvent, newRule)
                            resultEvents.add(masterEvent)
                        }
                    }
                }

                //未发生规则变化
                (isReminderChanged || isDesChanged || isTitleChanged || isRelateNoteChanged) -> {
                    // No rule change: every stored event of the series, the head included,
                    // receives the changed fields and is saved. If nothing changed at all,
                    // resultEvents stays empty and OPTION_NOTHING is returned.
                    getHelper().findEventByUidLike(eventUid)
                            .forEach {
                                if (isTitleChanged) it.title = newEvent.title
                                if (isDesChanged) it.description = newEvent.description
                                if (isReminderChanged) {
                                    it.reminderTime = newEvent.reminderTime
                                    it.reminderType = newEvent.reminderType
                                }
                                if (isRelateNoteChanged) {
                                    it.relateNoteGuid = newEvent.relateNoteGuid
                                    it.relateNoteTitle = newEvent.relateNoteTitle
                                }
                                it.clientUpdateTime = System.currentTimeMillis()
                                resultEvents.add(it)
                            }
                }
            }
        }
        if (resultEvents.isEmpty()) {
            return CommonCode.OPTION_NOTHING
        }
        // Keeps the first entry for each guid in insertion order. The head can be added more than
        // once, for example once for a text change and again for the rule.
        val checkEvents = HashSet<String?>()
        val distinctResult = ArrayList<ScheduleEvent>()
        resultEvents.forEach {
            if (checkEvents.add(it.guid)) {
                distinctResult.add(it)
            }
        }

        return saveToService(this@EventViewModel, distinctResult)
    }

    /**
     * 设置规则
     */
    private fun applyRule(
            event: ScheduleEvent,
            rule: RecurrenceRule?
    ) {
        // A null or unavailable rule clears rrule, repeatExtra and sets repeatStyle to 0, so the
        // event stops repeating.
        if (rule?.ruleAvailable() == true) {
            event.rrule = rule.formatRuleStr()
            event.repeatStyle = rule.repeatStyle
            event.repeatExtra = rule.repeatExtra
        } else {
            event.rrule = null
            event.repeatStyle = 0
            event.repeatExtra = null
        }
    }

    /**
     * Fetches the event's detail from the service. A null event, no network or a blank guid
     * returns null without a request. AGENDA_NOT_SYNC, AGENDA_NOT_SHARE, REMOVED_FROM_AGENDA and
     * AGENDA_NOT_EXIST are posted to resultLiveData, and AGENDA_NOT_EXIST also removes the local
     * copy. NONE updates the share state and returns the event converted to the local time zone. A
     * right of NONE or an inactive event removes the local copy and posts an error. Other codes
     * and failures return null.
     */
    private suspend fun loadServiceData(event: ScheduleEvent?): ScheduleEvent? {
        if (event == null) {
            return null
        }
        return try {
            if (!NetworkUtil.isNetworkConnected()) {
                if (Logger.isLoggable(3, null)) {
                    Logger.logWithoutTag(3, null, null, "EventViewModel loadServiceData network is not available")
                }
                return null
            }
            val eventGuid = event.guid
            if (!eventGuid.isNullOrEmpty()) {
                val detailRequest = ScheduleDetailRequest(eventGuid)
                val client = lazyDefault.value
                val response = client.getApiService().getAgendaDetail(client.buildAuthHeaders(), detailRequest)
                val detailResponse = response.body()
                val resultCode = detailResponse?.code
                if (Logger.isLoggable(3, null)) {
                    Logger.logWithoutTag(3, null, null, "EventViewModel loadServiceData resultCode = $resultCode")
                }
                when (resultCode) {
                    CommonCode.AGENDA_NOT_SYNC,
                    CommonCode.AGENDA_NOT_SHARE,
                    CommonCode.REMOVED_FROM_AGENDA,
                    CommonCode.AGENDA_NOT_EXIST -> {
                        if (resultCode == CommonCode.AGENDA_NOT_EXIST) {
                            removeLocalEvent(eventGuid, event.eventUid, event.shareId)
                        }
                        postErrorCode(resultCode)
                        null
                    }
                    CommonCode.NONE -> {
                        // detailResponse cannot be null here, because its code had to equal NONE
                        // to reach this branch.
                        val newEvent = detailResponse!!.event
                        val shareId = detailResponse.event?.shareId
                        val organizerId = detailResponse.event?.organizerId ?: ""
                        // Zero start and end keep the share state's times. allDay is taken from
                        // the local event.
                        updateShareState(eventGuid, shareId, organizerId, detailResponse.isShared, detailResponse.enableShare, detailResponse.eventRight, 0L, 0L, event.allDay)
                        when {
                            detailResponse.eventRight == EventRight.NONE -> {
                                postErrorCode(CommonCode.OPERATION_NOT_PERMIT)
                                removeLocalEvent(eventGuid, event.eventUid, event.shareId)
                                null
                            }
                            newEvent == null -> {
                                null
                            }
                            else -> {
                                if (!newEvent.isActive) {
                                    removeLocalEvent(eventGuid, event.eventUid, event.shareId)
                                    postErrorCode(CommonCode.AGENDA_NOT_EXIST)
                                    null
                                } else {
                                    ScheduleOperationHelper.convertToLocalTimeZone(newEvent)
                                    newEvent
                                }
                            }
                        }
                    }
                    else -> null
                }
            } else {
                return null
            }
        } catch (throwable: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.logWithoutTag(6, null, null, "EventViewModel loadServiceData error $throwable")
            }
            null
        }
    }

    // The local copy of an event the service no longer offers: its row goes from the database and
    // from the event cache.
    private suspend fun removeLocalEvent(guid: String, eventUid: String?, shareId: String?) {
        // Blank ids fall back to the guid. shareId becomes the refresh key, and eventUid is passed
        // inside a Ref to deleteEventAndRefresh. Both calls run on IO.
        withContext(Dispatchers.IO) {
            getHelper().deleteEvent(guid)
            deleteEventAndRefresh(guid, shareId ?: guid, Ref.ObjectRef<String>().apply { element = eventUid ?: guid })
        }
    }

    private suspend fun postErrorCode(resultCode: CommonCode) {
        if (Logger.isLoggable(3, null)) {
            Logger.logWithoutTag(3, null, null, "EventViewModel postErrorCode $resultCode")
        }
        // postValue delivers asynchronously, so hasError may still read the earlier value right
        // after this returns.
        withContext(Dispatchers.Main.immediate) { resultLiveData.postValue(resultCode) }
    }

    private fun hasTitleChanged(): Boolean {
        val eventOrDefault = getEventOrDefault()
        // Compares the edited title with the baseline title using Kotlin equality, where null and
        // an empty string differ.
        return getCurrentEvent().title != eventOrDefault.title
    }

    suspend fun saveEvent(local: Boolean = true) {
        showLoading(false)
        val eventOrDefault = getEventOrDefault()
        // This public overload hides loading and asks ScheduleOperationHelper to merge the
        // baseline event by share id. It passes the loaded start field, the baseline's own start,
        // whether the event repeats, and the local flag.
        ScheduleOperationHelper.mergeEventByShareId(
                eventOrDefault.guid,
                eventOrDefault.eventUid,
                eventOrDefault.shareId ?: eventOrDefault.guid,
                eventStartTime,
                eventOrDefault.eventStartTime,
                eventOrDefault.isRepeatEvent(),
                local
        )
    }

    /**
     * Syncs events only for accounts whose service level is not PRO, before the paywall check. A
     * failure leaves things as they are.
     */
    private suspend fun checkServiceLevel() {
        try {
            if (accountInfo().serviceLevel != ServiceLevel.PRO) {
                ScheduleSyncHelper.syncEventsSuspend()
            }
        } catch (throwable: Throwable) {
            // A failed check leaves the events as they are.
        }
    }

    //新增设置日历对象数据
    private suspend fun setCreateData(scheduleEvent: ScheduleEvent) {
        // Fills a new event's identity and defaults. A given guid is kept. eventUid and shareId
        // equal the guid, the organizer comes from the account, both timestamps are now, and the
        // time zone is the device default. setCurEvent then adds the rule and times, and the next
        // assignment sets the same object again. The baseline stays unset in create mode.
        if (scheduleEvent.guid.isNullOrEmpty()) {
            scheduleEvent.guid = Evernote.randomUuid()
        }
        scheduleEvent.calendarId = "default_calendar"
        scheduleEvent.calendarName = defaultCalendar
        scheduleEvent.isActive = true
        scheduleEvent.eventUid = scheduleEvent.guid
        scheduleEvent.organizerId = accountInfo().getUserId().toString()
        scheduleEvent.organizer = accountInfo().getUsername().toString()
        scheduleEvent.createTime = System.currentTimeMillis()
        scheduleEvent.clientUpdateTime = System.currentTimeMillis()
        scheduleEvent.timeZone = TimeZone.getDefault().id
        scheduleEvent.shareId = scheduleEvent.guid
        setCurEvent(scheduleEvent)
        withContext(Dispatchers.Main.immediate) {
            eventLiveData2.value = scheduleEvent
        }
    }

    fun updateDescription(mes: String?) {
        // Changes the edited event without posting, so observers are not notified. A null LiveData
        // value makes this do nothing.
        eventLiveData2.value?.description = mes
    }

    /**
     * A value of zero or less means not given. With only an end: an all-day end moves to the last
     * millisecond of its day, and an end before the current start is refused with a toast. With
     * only a start, the duration is kept; for example, 10:00–11:30 moved to 14:00 becomes
     * 14:00–15:30. A negative duration becomes one hour, or one day minus 1 ms for all-day.
     */
    fun setEventDate(start: Long, end: Long) {
        val event = getCurrentEvent()
        val currentSelectIsAllDay = event.allDay
        var startTmp = start
        var endTmp = end
        if (startTmp <= 0 && endTmp > 0) {
            val stOld = getCurrentEvent().eventStartTime
            if (currentSelectIsAllDay) {
                endTmp =
                    DateTimeUtils.startOfDay(endTmp, isUtc = false) + DateUtils.DAY_IN_MILLIS - 1
            }
            if (endTmp < stOld) {
                ToastUtils.show(R.string.event_date_invalid)
                return
            }
            event.eventEndTime = endTmp
        }
        if (endTmp <= 0 && startTmp > 0) {
            var duration = getCurrentEvent().eventEndTime - getCurrentEvent().eventStartTime
            if (duration < 0) {
                duration = if (currentSelectIsAllDay) DateUtils.DAY_IN_MILLIS - 1 else DateUtils.HOUR_IN_MILLIS
            }
            if (currentSelectIsAllDay) {
                startTmp = DateTimeUtils.startOfDay(startTmp, isUtc = false)
            }
            event.eventStartTime = startTmp
            event.eventEndTime = startTmp + duration
        }
        // Timed results are remembered so that applyAllDayChange can restore them when switching
        // back from all-day.
        if (!currentSelectIsAllDay) {
            savedStartTime = event.eventStartTime
            savedEndTime = event.eventEndTime
        }
        eventLiveData2.postValue(event)
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "EventViewModel setEventDate allDay = $currentSelectIsAllDay st = ${event.eventStartTime} et = ${event.eventEndTime}"
            )
        }

    }

    //设置提醒
    fun setEventReminder(reminderType: Int, reminderTime: Long) {
        // Type 0 clears the time. With an available rule, the reminder's time of day is moved onto
        // the start's date with milliseconds zeroed, as syncReminderDate does for style 6. Without
        // a rule, the given time is stored unchanged.
        val event = getCurrentEvent()
        event.reminderType = reminderType
        val start = event.eventStartTime
        //不提醒
        if (reminderType == 0) {
            event.reminderTime = 0
        } else {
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
        eventLiveData2.postValue(
            event
        )
    }

    /**
     * 返回值表示结果
     */
    suspend fun createNewEvent(): CommonCode {
        // Saves the edited event as a single new event through resultLiveData2.execute. An
        // available rule with a paywall hit returns OPTION_PAYWALL before loading is shown. This
        // method itself turns loading off only when it catches an exception.
        try {
            if (isRuleAvailable() && checkPayWall()) {
                return CommonCode.OPTION_PAYWALL
            }
            showLoading(true)
            return getResultLiveData2().execute {
                val event = eventLiveData2.value ?: ScheduleEvent()
                saveToService(this@EventViewModel, listOf(event))
            }
        } catch (t: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "EventViewModel createEvent error $t")
            }
            showLoading(false)
            return ScheduleOperationHelper.mapExceptionToCode(t)
        }
    }

    /**
     * Style 1 ends by date: the chosen day with the start's time of day, formatted in UTC as
     * until, with count cleared. Example: a chosen day 20 and a start at 09:30 give until at day
     * 20 09:30. Style 2 ends after repeatEndValue occurrences, truncated to Int, and clears until.
     * Any other style clears both. The rule is changed in place and the same object is posted.
     */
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
                calendar.timeInMillis = repeatEndValue
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                calendar.timeInMillis = startTime
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(year, month, day)
                val untilTime = calendar.timeInMillis
                val time = RecurrenceIdBuilder()
                time.setTimeMillis(untilTime)
                time.setAllDay(allDay)
                time.setTimeZone("UTC")
                time.switchTimezone("UTC")
                rule.until = time.format2445()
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
        event.rrule = rule.formatRuleStr()
        curRuleLiveData.postValue(rule)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EventViewModel setRepeatEnd repeatEndStyle = $repeatEndStyle repeatEndValue = $repeatEndValue")
        }
    }

    /**
     * 设置重复规则
     */
    suspend fun setRepeatRule(rule: RecurrenceRule) {
        // Writes the rule fields onto the event, and updateEventsForRule writes them again. The
        // rule then becomes current, and the event is published again so observers redraw.
        val event = getCurrentEvent()
        event.repeatStyle = rule.repeatStyle
        event.repeatExtra = rule.repeatExtra
        event.rrule = rule.formatRuleStr()
        updateEventsForRule(rule)
        refreshRepeatState()
    }

    // The event carries the rule's repeat fields, and the rule becomes the current one.
    private suspend fun updateEventsForRule(rule: RecurrenceRule) {
        val event = getCurrentEvent()
        event.rrule = rule.formatRuleStr()
        event.repeatStyle = rule.repeatStyle
        event.repeatExtra = rule.repeatExtra
        setCurRule(rule)
    }

    // Republishes the current event so the screen redraws it with its new repeat state.
    private suspend fun refreshRepeatState() {
        withContext(Main.immediate) {
            eventLiveData2.value = getCurrentEvent()
        }
    }

    suspend fun setRepeatStyle(repeatStyle: Int, repeatValue: String?) {
        // Changes the current rule object in place with the new style, then writes it to the event
        // and publishes both.
        val rule = getCurrentRule()
        rule.setRepeatStyle(repeatStyle, repeatValue)
        updateEventsForRule(rule)
        refreshRepeatState()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EventViewModel setRepeatStyle repeatStyle = $repeatStyle repeatValue = $repeatValue")
        }
    }

    /**
     * A delete that is already running returns OPTION_NOTHING without starting another. An
     * exception from execute also yields OPTION_NOTHING rather than a mapped code.
     */
    suspend fun deleteEventJoinPrevious(): CommonCode {
        // 区分不同的状态
        val state = if (cacheEventLiveData.isRunning()) {
            CommonCode.OPTION_NOTHING
        } else {
            try {
                cacheEventLiveData.execute {
                    deleteEvent(this@EventViewModel)
                }
            } catch (t: Throwable) {
                CommonCode.OPTION_NOTHING
            }
        }
        return state
    }

    // Merges the event with its shared copy on the service, as saveEvent does for the stored event
    // (an event without a shareId shares under its guid, as prepareEventToSave sets it).
    private fun syncEventWithIds(guid: String, eventUid: String, shareId: String?) {
        // The merge is launched in viewModelScope, so it is cancelled along with the view model,
        // and the caller does not wait for it.
        viewModelScope.launch {
            val eventOrDefault = getEventOrDefault()
            ScheduleOperationHelper.mergeEventByShareId(guid, eventUid, shareId ?: guid, eventStartTime,
                    eventOrDefault.eventStartTime, eventOrDefault.isRepeatEvent(), true)
        }
    }

    fun submitEvent() {
        getCurrentEvent().apply {
            // A null eventUid is replaced with the guid before the merge.
            this@EventViewModel.syncEventWithIds(guid, eventUid ?: guid, shareId)
        }
    }
    
    /**
     * 设置事件标题
     */
    fun setEventTitle(title: String?) {
        // Like updateDescription, this changes the value in place without notifying observers.
        eventLiveData2.value?.title = title
    }
    
    /**
     * 显示/隐藏加载状态
     */
    fun showLoading(show: Boolean) {
        // postValue delivers on the main thread later. If several values are posted before
        // delivery, observers see only the last one.
        viewModelScope.launch(Dispatchers.Main.immediate) {
            loadingLiveData.postValue(show)
        }
    }

    /**
     * 获取当前事件
     */
    fun getCurrentEvent(): ScheduleEvent {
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
        return curRuleLiveData.value ?: RecurrenceRule()
    }

    /**
     * 获取重复规则LiveData
     */
    fun getRuleLiveData(): MutableLiveData<RecurrenceRule> {
        return curRuleLiveData
    }
    
    /**
     * 获取结果LiveData
     */
    fun getResultLiveData(): MutableLiveData<CommonCode> {
        return resultLiveData
    }

    /**
     * Returns the live object that updateShareState changes in place.
     */
    fun getShareState(): ScheduleShareState = shareStateFlow.value

    /**
     * 检测app是否已经修改过日程
     *
     * @return true 已修改 false  未修改
     */
    fun hasChanged(): Boolean {
        // Any time, rule or reminder change counts as changed. Otherwise the title, the
        // description and the related note guid decide.
        if (!isTimeChanged() && !isRuleChanged() && !isReminderChanged()) {
            val changed = getEventOrDefault()
            val current = getCurrentEvent()
            if (current.title == changed.title && current.description == changed.description && !isRelateNoteChanged()) {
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
        // Positive given times become the loaded baseline, and setCurEvent then puts them onto the
        // edited copy. When loading, the stored event is prepared first, and a non-empty shareId
        // starts the share-state setup. A local-only event stops there. Otherwise a service copy,
        // when returned, is prepared again over the stored one. If neither exists,
        // AGENDA_NOT_EXIST is posted. Exceptions are only logged.
        try {
            if (event.eventStartTime > 0) {
                eventStartTime = event.eventStartTime
            }
            if (event.eventEndTime > 0) {
                eventEndTime = event.eventEndTime
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "EventViewModel initData  guid = ${event.guid} createMode = $isCreate")
            }
            // Create mode marks shareLoadingFlow true and never touches the database or the service.
            if (isCreate) {
                shareLoadingFlow.value = true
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
                        // The share-state setup object is built with this model and the stored
                        // event and invoked at once, on IO.
                        withContext(Dispatchers.IO) { InitShareStateSuspend(this@EventViewModel, dbEvent)() }
                    }
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel initData dbEvent ")
                    }
                }
                if (dbEvent?.isLocalData() == true) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel initData isLocalData ")
                    }
                    return@withContext
                }
                // loadServiceData returns null at once for a null event, so an event missing from
                // the database is never fetched from the service.
                val serviceEvent = loadServiceData(dbEvent)
                if (serviceEvent != null) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel initData serviceEvent ")
                    }
                    initDataInternal(serviceEvent)
                }
                if (dbEvent == null && serviceEvent == null) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel initData null ")
                    }
                    postErrorCode(CommonCode.AGENDA_NOT_EXIST)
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
            // The baseline times are always overwritten, even with zeros. With a rule, the given
            // event is prepared without the series lookup, so modelStartTime becomes 0, and the
            // rule is then applied. Without a rule, the stored event with the same guid is
            // reloaded. If it is missing, nothing happens.
            eventStartTime = dataProvider.eventStartTime
            eventEndTime = dataProvider.eventEndTime
            //用户选过规则
            if (ruleProvider != null) {
                initDataInternal(dataProvider, false)
                setRepeatRule(ruleProvider)
            } else {
                val event = loadDbScheduleByGuid(dataProvider.guid) ?: return
                initDataInternal(event)
            }
        } catch (ignore: Throwable) {
            // failures are ignored
        }
    }

    fun isLoading(): Boolean = shareLoadingFlow.value

    /** Create mode (no stored event): EventSettingActivity sets it as initData(event, isCreate) does. */
    fun setMode(isCreate: Boolean) {
        shareLoadingFlow.value = isCreate
    }

    fun isEditing(): Boolean = editingLiveData.value == true

    /**
     * Null and NONE both mean no error is pending.
     */
    fun hasError(): Boolean = resultLiveData.value.let { it != null && it != CommonCode.NONE }

    fun hasRelateNote(): Boolean = getCurrentEvent().relateNoteGuid?.isNotEmpty() == true

    /**
     * A modelStartTime of zero or less falls back to the current event's start.
     */
    fun getEffectiveStartTime(): Long = if (modelStartTime <= 0) getCurrentEvent().eventStartTime else modelStartTime

    /**
     * Relies on RecurrenceRule's equality between the original rule and the current one.
     */
    fun isRuleChanged(): Boolean = getRuleOrDefault() != getCurrentRule()

    fun isSingleRepeat(): Boolean = getEventOrDefault().isSingleRepeatEvent()

    fun setEditing(value: Boolean) {
        editingLiveData.value = value
    }

    /**
     * 支付墙判定
     */
    suspend fun checkPayWall(): Boolean = withContext(Dispatchers.IO) {
        // Syncs the account first, then asks ScheduleOperationHelper, both on IO. An Exception
        // from the check counts as no paywall.
        checkServiceLevel()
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
        // Returns false in create mode without making a request. Otherwise it returns true exactly
        // when loadServiceData returns an event. That call also refreshes the share state and may
        // post error codes or remove the local copy.
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EventViewModel refreshEventShareState ")
        }
        val event = getCurrentEvent()
        if (isLoading()) return false
        val shareEvent = loadServiceData(event)
        val isTemplate = shareEvent != null
        return isTemplate
    }

    /**
     * 保存日程，失败时记录日志并转换为对应的 CommonCode
     */
    suspend fun saveEventJoinPrevious(): CommonCode {
        // While an error code is pending it returns OPTION_NOTHING. Otherwise it runs the
        // companion's private saveEvent through resultLiveData2.execute, and failures become a
        // mapped code.
        val result = runCatching {
            if (hasError()) CommonCode.OPTION_NOTHING else resultLiveData2.execute { saveEvent(this@EventViewModel) }
        }
        result.onFailure {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "EventViewModel saveEventJoinPrevious error $it")
            }
        }
        return result.getOrElse { ScheduleOperationHelper.mapExceptionToCode(it) }
    }

    /**
     * 更改日程全天属性的同时处理好时间区间
     */
    fun applyAllDayChange(allDay: Boolean) {
        // Switching all-day on moves the start to the beginning of its day and sets the end one
        // day minus 1 ms later. Switching it off restores the remembered timed start and end.
        // Without them, the start is the start's date at the next full hour from now, and the end
        // is one hour later. Example: at 14:20, an all-day event on day 5 becomes 15:00–16:00 on
        // day 5.
        val event = getCurrentEvent()
        val nextAllDay = allDay
        var startNew: Long
        var endNew: Long
        if (nextAllDay) {
            startNew = DateTimeUtils.startOfDay(event.eventStartTime)
        } else {
            startNew = savedStartTime
            if (startNew <= 0) {
                val startTimestamp = event.eventStartTime
                // 当前时间的下一个整点
                val nextHourCalendar = Calendar.getInstance()
                val hourOfDay = nextHourCalendar.get(Calendar.HOUR_OF_DAY)
                val baseTime = 0L
                if (baseTime > 0L) {
                    nextHourCalendar.timeInMillis = baseTime
                }
                // At 23:xx the hour becomes 24, which Calendar's lenient mode rolls into the next
                // day at 00:00. Only the date is replaced below, so the start becomes 00:00 on the
                // start's day.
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
                startCalendar.set(year, month, day)
                startNew = startCalendar.timeInMillis
            }
        }
        if (nextAllDay) {
            endNew = 24 * 60 * 60 * 1000L + startNew - 1
        } else {
            endNew = savedEndTime
            if (endNew <= 0) {
                endNew = startNew + 60 * 60 * 1000L
            }
        }
        event.allDay = nextAllDay
        event.eventStartTime = startNew
        event.eventEndTime = endNew
        val rule = getCurrentRule()
        val until = rule.until
        // An existing until is formatted again for the new mode. All-day keeps the parsed time as
        // a date. Timed mode uses the last millisecond of that day, converted to UTC.
        if (until != null) {
            val untilTime = DateTimeUtils.parseDateMillis(until)
            val time = RecurrenceIdBuilder()
            time.setAllDay(nextAllDay)
            time.setTimeMillis(untilTime)
            if (!nextAllDay) {
                time.setTimeMillis(DateTimeUtils.startOfNextDay(untilTime) - 1)
                time.switchTimezone("UTC")
                time.setTimeZone("UTC")
            }
            rule.until = time.format2445()
        }
        val currentEvent = getCurrentEvent()
        // Unless reminderType is 6, switching to all-day clears the reminder, and switching to
        // timed sets type 1 at the new start. currentEvent is the same object as event.
        if (currentEvent.reminderType != 6) {
            if (nextAllDay) {
                currentEvent.reminderType = 0
                currentEvent.reminderTime = 0L
            } else {
                currentEvent.reminderType = 1
                currentEvent.reminderTime = currentEvent.eventStartTime
            }
        }
        // Posts the changed event once after all fields are set; the rule was changed in place and
        // is not posted again.
        eventLiveData2.postValue(event)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EventViewModel setAllDayChange allDay = $allDay startNew = $startNew endNew = $endNew")
        }
    }

}
