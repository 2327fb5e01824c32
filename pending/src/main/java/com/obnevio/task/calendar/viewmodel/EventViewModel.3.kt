package com.obnevio.task.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import logging3.Timber as Logger
import java.util.regex.Pattern

class EventViewModel(application: Application) : AndroidViewModel(application) {

    private var inputId = 0L
    private var lastSyncTime = 0L

    private val eventDbHelper by lazy { ScheduleEventDbHelper.instance }

    private val eventLive = MutableLiveData<ScheduleEvent>()

    private val eventLiveBackup = MutableLiveData<ScheduleEvent>()
    private val recurrenceRuleLive = MutableLiveData<RecurrenceRule?>()
    private val rawRuleLive = MutableLiveData<RecurrenceRule?>()

    private val loadingOp = MutableLiveData<Boolean>()
    private val deletingOp = MutableLiveData<Boolean?>()

    private val operationResult = MutableLiveData<CommonCode>()

    private val shareStateFlow = MutableStateFlow<ScheduleShareState>(ScheduleShareState.NotSharedYet)

    private val thirdPartyFlag = MutableStateFlow(false)

    /**
     * The current event and rule are read on the calling thread before switching to IO, so the
     * body works on one snapshot. Any thrown exception is logged at level 6 and turned into a
     * CommonCode by ScheduleOperationHelper, so callers get a code rather than an exception.
     */
    private suspend fun updateEventOfAllSafely() = kotlin.runCatching {
        val event = currentEvent
        val rule = currentRule
        withContext(Dispatchers.IO) {
            updateEventOfAllBody(event, rule)
        }
    }.onFailure {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "EventViewModel updateEventOfAll error $it")
        }
    }.getOrElse { ScheduleOperationHelper.mapExceptionToCode(it) }

    private suspend fun updateEventOfAllBody(
            newEvent: ScheduleEvent, newRule: RecurrenceRule
    ): CommonCode {
        // isTimeChanged is read once up front so every branch uses the same value. The series key
        // is the part of eventUid before the first '_', 'R', '|' or '@'; for example "abc_x" gives
        // "abc". An empty uid gives "", a null uid stays null, and no master row means
        // OPTION_EVENT_UID_NULL.
        val isTimeChanged = isTimeChanged
        //当前事件uid
        val eventUid = newEvent.eventUid?.let { uid ->
            if (uid.isEmpty()) ""
            else runCatching { Pattern.compile("[_R|@]").split(uid)[0] }.getOrDefault("")
        }
        //获取主事件
        val masterEvent = eventDbHelper.queryMasterEvent(eventUid) ?: return CommonCode.OPTION_EVENT_UID_NULL

        //主事件guid
        val masterEventUid = masterEvent.guid

        //需要保存的事件
        val resultEvents = ArrayList<ScheduleEvent>()

        // An empty title is filled in on the edited event itself, before any branch copies from
        // it, so the master and every row receive the default title.
        if (newEvent.title.isNullOrEmpty()) {
            newEvent.title = defaultTitle
        }

        if (isTimeChanged) {
            val mainEvent = newEvent.copy(masterEventUid).apply {
                clientUpdateTime = System.currentTimeMillis()

                if (isRuleAvailable) {
                    //全部日程变化事件的时间计算
                    val duration = eventEndTime - eventStartTime

                    //变化的时间
                    val timeOffset = eventStartTime - lastSyncTime
                    // The new start is the master's start shifted by the edited start's offset
                    // from lastSyncTime, and the original length is kept. For example, with master
                    // start 1000, lastSyncTime 5000 and edited start 8600, the offset is 3600, so
                    // the master moves to 4600 and its end becomes 4600 plus the duration.
                    eventStartTime = masterEvent.eventStartTime + timeOffset
                    eventEndTime = eventStartTime + duration
                }
                // The exception dates, extra dates, exception rule and recurrence id are dropped
                // because every non-master row is deactivated below. The master then carries only
                // the new rule.
                exdate = null
                rdate = null
                exrule = null
                recurrenceId = null
                this.eventUid = masterEventUid
                applyRule(this, newRule)
            }

            //取消原有的非主事件
            eventDbHelper.queryEvents(eventUid).filter {
                //时间变化的情况下需为所有子事件取消
                it.guid != masterEventUid
            }.forEach {
                // Rows are marked inactive and sent with the save rather than removed, so the
                // deactivation is part of the same upload.
                it.active = false
                it.clientUpdateTime = System.currentTimeMillis()
                resultEvents.add(it)
            }
            resultEvents.add(mainEvent)
        } else {
            val isRuleChanged = isRuleChanged
            val isReminderChanged = isReminderChanged
            val isDesChanged = hasDescriptionChanged
            val isTitleChanged = hasTitleChanged
            val isRelateNoteChanged = isRelateNoteChanged

            when {

                //规则已发生改变
                isRuleChanged -> {

                    val allEvents = eventDbHelper.queryEvents(eventUid)
                    val relateEvents = allEvents
                            .filter { it.guid != masterEventUid }
                    val hasRelatEvent = relateEvents.isNotEmpty()

                    // This path handles a rule change beyond count or until, so the series is
                    // rebuilt against the new rule.
                    if (!isOnlyRepeatEndChanged) {
                        // The key is true for rows without an rrule and false for rows with one.
                        // The exdates of the rule-bearing rows have "VALUE=DATE:" stripped and are
                        // joined with newlines. The result is null when there are none, and it
                        // becomes the receiver passed to parseDates below.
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
                                                // Rule-bearing rows other than the master are
                                                // deactivated, because the master alone takes the
                                                // new rule.
                                                if (!it.key) {
                                                    //结束重复后该事件需要删除
                                                    it.value.filter { event ->
                                                        event.guid != masterEventUid
                                                    }.forEach { event ->
                                                        event.active = false
                                                        resultEvents.add(event)
                                                    }
                                                } else if (it.value.isNotEmpty()) {
                                                    //非结束重复类
                                                    val callDates = RecurrenceRuleHelper
                                                            .parseDates(this)
                                                            .toMutableList()

                                                    //开始时间最晚的事件
                                                    val duplicatedEvent = it.value.maxByOrNull { event ->
                                                        event.eventStartTime
                                                    }
                                                    //获取最后一个call latestOccurDateTs
                                                    val latestOccurDateTs = callDates.run {
                                                        // The expansion bound is the later of the first old
                                                        // exdate and the latest single-row start, plus one
                                                        // day. For example, 2,000,000 becomes 88,400,000. If
                                                        // neither exists, it stays -1.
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
                                                    // A single row survives only if its recurrence id is
                                                    // a new occurrence and its start lies between
                                                    // lastSyncTime and the last expanded date. Otherwise
                                                    // it is deactivated and its start is dropped from
                                                    // the old exdates.
                                                    it.value.forEach { event ->
                                                        val recurrenceId = RecurrenceRuleHelper.parseDateTimeMillis(event.recurrenceId)
                                                        if (calDates.contains(recurrenceId) &&
                                                                event.eventStartTime <= latestOccurTime &&
                                                                event.eventStartTime >= lastSyncTime) {
                                                            return@forEach
                                                        }
                                                        event.active = false
                                                        resultEvents.add(event)
                                                        // 移除
                                                        callDates.remove(event.eventStartTime)
                                                    }
                                                    //两者相交部分即为需要排除的日期
                                                    val exeDates = calDates.filter {
                                                        // Old exdates that are still occurrences under the
                                                        // new rule are carried over as the master's new
                                                        // exclusions.
                                                        callDates.contains(it)
                                                    }

                                                    // The master's exdate is reset before the rebuild,
                                                    // so exclusions from the old rule never leak into
                                                    // the new one.
                                                    masterEvent.exdate = null
                                                    RecurrenceRuleHelper.addExdates(masterEvent, exeDates)
                                                }
                                            }
                                }
                                .apply {
                                    // This runs after the grouping step whether or not any exdates
                                    // existed, so the master always takes the edited content, rule
                                    // and times.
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
                        // Only count or until changed, but content edits still have to reach the
                        // master.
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
                        // Without split-off rows, the master alone carries the whole rule.
                        if (!hasRelatEvent) {
                            applyRule(masterEvent, newRule)
                            resultEvents.add(masterEvent)
                        } else if (newRule.count > 0 || !newRule.until.isNullOrEmpty()) {
                            //获取最后一个事件
                            val confirmTime = RecurrenceRuleHelper.getLastOccurrenceFromRule(
                                    newRule.formatRuleStr(),
                                    masterEvent.eventStartTime,
                                    masterEvent.timeZone,
                                    masterEvent.allDay
                            )
                            // Rows starting after the last occurrence allowed by the new count or
                            // until are deactivated. A non-positive confirmTime changes nothing.
                            if (confirmTime > 0) {
                                allEvents
                                        .groupBy { event ->
                                            event.eventStartTime > confirmTime
                                        }
                                        .forEach { entry ->
                                            if (entry.key) {
                                                //该部分多余事件全部置为不可用
                                                entry.value.forEach { event ->
                                                    event.active = false
                                                    resultEvents.add(event)
                                                }
                                            } else {
                                                //获取存在规则的事件
                                                entry.value.filter {
                                                    // The latest split-off rule row still inside the
                                                    // range takes over the new end of the series.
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

                                                    if (newRule.count > 0) {
                                                        val dates = RecurrenceRuleHelper.expandByRRule(
                                                                newRule.formatRuleStr(),
                                                                masterEvent.eventStartTime,
                                                                masterEvent.timeZone,
                                                                masterEvent.allDay
                                                        )
                                                        val index = dates.indexOf(relateEvent.eventStartTime)
                                                        if (index > -1) {
                                                            // The count is shortened by the occurrences that
                                                            // come before this row in the master's expansion.
                                                            // For example, count 10 with the row at index 3
                                                            // gives 7. If the row's start is not found, the full
                                                            // count is kept.
                                                            rule.count = newRule.count - index
                                                        }
                                                    }

                                                    relateEvent.rrule = rule.formatRuleStr()
                                                    resultEvents.add(relateEvent)
                                                } ?: let {
                                                    //不存在该部分事件 使用主事件
                                                    applyRule(masterEvent, newRule)
                                                    // When no split-off rule row exists, the master
                                                    // takes the new end.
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
                    // Content-only edits are copied onto every row of the series, the master
                    // included.
                    eventDbHelper.queryEvents(eventUid)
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
        // When no row changed, nothing is saved and OPTION_NOTHING is returned.
        if (resultEvents.isEmpty()) {
            return CommonCode.OPTION_NOTHING
        }
        // The master can be added more than once, so duplicates are dropped by guid and the first
        // entry wins. Rows with a null guid also collapse to the first one.
        val checkEvents = HashSet<String?>()
        val distinctResult = ArrayList<ScheduleEvent>()
        resultEvents.forEach {
            if (checkEvents.add(it.guid)) {
                distinctResult.add(it)
            }
        }

        return saveToService(distinctResult)
    }

    /**
     * 设置规则
     */
    private fun applyRule(
            event: ScheduleEvent,
            rule: RecurrenceRule?
    ) {
        // A null or unavailable rule clears the rrule, resets repeatStyle to 0 and drops
        // repeatExtra, so no stale repeat data remains.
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
}
