/*
 * Holds the editing state of one task (the task, its TaskRule and the parsed RecurrenceRule) in
 * LiveData and keeps the three consistent as the due time, reminder, repeat style and repeat end
 * change. setCurTaskRule loads a rule and derives the RecurrenceRule from it. setDueTime
 * normalizes the due time and reminder, then re-applies the repeat end through setRepeatEnd.
 * setRepeatStyle calls setRepeatEnd only when a new rule string is needed. The suspend setters
 * write LiveData on the main thread, while setRepeatEnd uses postValue.
 */
package com.obnevio.task.task.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.evernote.task.paywall.PayWallChecker
import com.evernote.util.AccountUtils
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.calendar.helper.logSyncAction
import com.obnevio.task.calendar.helper.logUiError
import com.obnevio.task.calendar.helper.validateDueTime
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as AppLogger
import java.util.Calendar

class TaskViewModel : ViewModel() {

    /**
     * Replaced by setCurRfcRule and setRepeatStyle, and re-posted by setRepeatEnd.
     */
    private val recurrenceRuleData = MutableLiveData<RecurrenceRule>() //RecurrenceRule 当前任务以RFC规则方式设置循环的数据
    private val taskData = MutableLiveData<Task>() //Task 任务主体数据
    private val taskRuleData = MutableLiveData<TaskRule>() //TaskRule 当前任务设置循环的数据

    /**
     * Written only when a loaded rule ends by count; otherwise the previous value stays.
     */
    private var repeatCount = 0L //任务的重复次数 重复n次则有该值

    /**
     * Set by setDueTime and setIncludeTimeInDueTime.
     */
    private var includeTimeInDueTime = false //Due Time是否包含小时和分钟

    /**
     * With no stored value, each read returns a new RecurrenceRule, so edits to it persist only
     * once it is stored back.
     */
    val curRfcRule
        get() = recurrenceRuleData.value ?: RecurrenceRule()

    val rfcRuleLiveData: MutableLiveData<RecurrenceRule>
        get() = recurrenceRuleData

    /**
     * Same default rule as curRfcRule: an unstored Task is built on each read, and callers mutate
     * the returned object in place.
     */
    val curTask
        get() = taskData.value ?: Task.newTask().build()

    val taskLiveData: MutableLiveData<Task>
        get() = taskData

    /**
     * An unset TaskRule yields a fresh instance per read, and setRepeatEnd and setRepeatStyle
     * modify it directly.
     */
    val curTaskRule
        get() = taskRuleData.value ?: TaskRule()

    val taskRuleLiveData: MutableLiveData<TaskRule>
        get() = taskRuleData

    fun getRepeatCount()  = repeatCount

    //当前RFC循环规则是否可用
    fun isRuleAvailable() = curRfcRule.ruleAvailable()

    fun isIncludeTimeInDueTime() = includeTimeInDueTime

    /**
     * Main.immediate runs inline when already on the main thread, and LiveData.value must be set
     * there.
     */
    private suspend fun setCurRfcRule(rule: RecurrenceRule) {
        withContext(Dispatchers.Main.immediate) {
            rfcRuleLiveData.value = rule
        }
    }

    private suspend fun setCurTask(task: Task) {
        withContext(Dispatchers.Main.immediate) {
            taskLiveData.value = task
        }
    }

    /**
     * A null taskRule gives an empty RecurrenceRule and stores null as the task rule; the RFC rule
     * is published before the task rule.
     */
    suspend fun setCurTaskRule(taskRule: TaskRule?) {
        val rfcRule = taskRule?.let {
            RecurrenceRule.buildRule(it.rfcRule, it.rfcRepeatExtra, it.rfcRepeatStyle)
        } ?: RecurrenceRule()
        setCurRfcRule(rfcRule)
        if (rfcRule.repeatByCount()) {
            repeatCount = rfcRule.count.toLong()
        }
        withContext(Dispatchers.Main.immediate) {
            taskRuleLiveData.value = taskRule
        }
    }

    suspend fun setDueTime(
        newDueMs: Long?,
        isIncludeTimeInDueTime: Boolean,
        restrictRepeatEnd: Boolean
    ) {
        includeTimeInDueTime = isIncludeTimeInDueTime
        // A null due time becomes -1, and the later "> 0" checks then skip every normalization
        // step.
        var newDueTime = newDueMs ?: -1L
        // A date-only due time is cut to local midnight, e.g. 15:40 on a day becomes 00:00 of that
        // day.
        if (!isIncludeTimeInDueTime && newDueTime > 0) {
            newDueTime = Calendar.getInstance().apply {
                timeInMillis = newDueTime
                this[Calendar.HOUR_OF_DAY] = 0
                this[Calendar.MINUTE] = 0
                this[Calendar.SECOND] = 0
                this[Calendar.MILLISECOND] = 0
            }.timeInMillis
        }
        // validateDueTime is applied only when the current RFC rule is usable.
        if (isRuleAvailable()) {
            newDueTime = validateDueTime(newDueTime)
        }
        val task = curTask
        task.dueTime = newDueTime
        var reminderTime = task.reminderTime
        var reminderType = task.reminderType
        // A date-only due time drops every reminder except types 0 and 6; e.g. type 3 becomes type
        // 0 with time -1.
        if (!isIncludeTimeInDueTime && reminderType != 0 && reminderType != 6) {
            reminderType = 0
            reminderTime = -1L
        }
        // For a due time with hours and no reminder, accounts with paid premium get reminder type
        // 1 at the due time itself.
        if (isIncludeTimeInDueTime && reminderType == 0) {
            PayWallChecker.getInstance()
            if (AccountUtils.accountManager().currentAccount().info().hasEffectivePaidPremiumFunc()) {
                reminderType = 1
                reminderTime = newDueTime
            }
        }
        // For a recurring task, the reminder is re-derived from the new due time: type 2 is 5 min
        // before, 3 is 30 min, 4 is 1 h and 5 is 1 day, e.g. due 10:00 with type 3 gives 09:30.
        // Unknown types give -1.
        if (reminderTime > 0 && isRuleAvailable() && newDueTime > 0) {
            val dueCal = Calendar.getInstance().apply {
                timeInMillis = newDueTime
            }
            var correctTime: Long
            when (reminderType) {
                1 -> correctTime = dueCal.timeInMillis
                2 -> correctTime = dueCal.timeInMillis - 5 * 60 * 1000
                3 -> correctTime = dueCal.timeInMillis - 30 * 60 * 1000
                4 -> correctTime = dueCal.timeInMillis - 60 * 60 * 1000
                5 -> correctTime = dueCal.timeInMillis - 24 * 60 * 60 * 1000
                // Type 6 keeps the old reminder's hour and minute but moves it onto the due date.
                6 -> {
                    val reminderCal = Calendar.getInstance()
                    reminderCal.timeInMillis = reminderTime
                    dueCal[Calendar.HOUR_OF_DAY] = reminderCal[Calendar.HOUR_OF_DAY]
                    dueCal[Calendar.MINUTE] = reminderCal[Calendar.MINUTE]
                    correctTime = dueCal.timeInMillis
                }
                else -> correctTime = -1
            }
            reminderTime = correctTime
        }
        task.reminderTime = reminderTime
        task.reminderType = reminderType
        task.isIncludeTimeInDueTime = isIncludeTimeInDueTime
        setCurTask(task)
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "TaskViewModel setDueTime pickDate = $newDueMs isIncludeTimeInDueTime = $isIncludeTimeInDueTime")
        }

        // Read after the task is stored, so the repeat end check uses the same rule the due time
        // was validated against.
        val rfcRule = curRfcRule

        val repeatEndValue = rfcRule.repeatEndValue
        var untilTime = repeatEndValue
        // Only whole days are compared. If the repeat end is 3 June 23:59 and the due date is 5
        // June 09:00, the difference is negative and the end moves to the due time.
        if (restrictRepeatEnd && rfcRule.repeatByUntil()) {
            val repeatUntil = rfcRule.repeatEndValue
            // 循环截止日期早于截止日期时 改为截止日期
            val untilDiff = Calendar.getInstance().apply {
                timeInMillis = repeatUntil
                this[Calendar.HOUR_OF_DAY] = 0
                this[Calendar.MINUTE] = 0
                this[Calendar.SECOND] = 0
                this[Calendar.MILLISECOND] = 0
            }.timeInMillis - Calendar.getInstance().apply {
                timeInMillis = newDueTime
                this[Calendar.HOUR_OF_DAY] = 0
                this[Calendar.MINUTE] = 0
                this[Calendar.SECOND] = 0
                this[Calendar.MILLISECOND] = 0
            }.timeInMillis
            if (untilDiff < 0) {
                untilTime = newDueTime
                logSyncAction("setDueTime checkRepeatUntilValid untilTime = ${repeatUntil.formatTime()} is before dueTime: ${newDueTime.formatTime()}, change to dueTime")
            }
        }

        // The rule's current end style is re-applied even when unchanged, which rebuilds until or
        // count and the rule string.
        setRepeatEnd(rfcRule.repeatEndStyle, untilTime, restrictRepeatEnd)
    }

    fun setIncludeTimeInDueTime(includeTimeInDueTime: Boolean) {
        this.includeTimeInDueTime = includeTimeInDueTime
    }

    suspend fun setEventReminder(newReminderType: Int, newReminderValue: Long) {
        // Type 0 clears the reminder time to 0, whereas setDueTime uses -1 for no reminder.
        val newTask = curTask
        newTask.reminderType = newReminderType
        val startTime = newTask.startTime
        newTask.reminderTime = if (newReminderType != 0) {
            if (isRuleAvailable()) {
                // 年月日取开始时间，时分秒取提醒时间，毫秒清零
                val oldDueCal = Calendar.getInstance().apply {
                    timeInMillis = startTime
                }
                val oldYear = oldDueCal.get(Calendar.YEAR)
                val oldMonth = oldDueCal.get(Calendar.MONTH)
                val oldDate = oldDueCal.get(Calendar.DATE)

                oldDueCal.timeInMillis = newReminderValue
                oldDueCal[Calendar.MILLISECOND] = 0
                oldDueCal.set(oldYear, oldMonth, oldDate)
                oldDueCal.timeInMillis
            } else {
                newReminderValue
            }
        } else {
            0L
        }
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "TaskViewModel setEventReminder reminderType = $newReminderType reminderTime = $newReminderValue")
        }
        setCurTask(newTask)
    }

    /**
     * 设置RFC循环截止
     * @repeatEndValue 截止日期的毫秒数或重复次数
     */
    fun setRepeatEnd(
        repeatEndStyle: Int,
        repeatEndValue: Long,
        restrictRepeatUntil: Boolean
    ) {
        // repeatEndValue is a date in ms for style 1 and a count for style 2; any other style
        // clears both until and count.
        val rfcRule = curRfcRule
        val task = curTask
        val taskRule = curTaskRule
        var newRepeatEndValue = repeatEndValue

        // Days are compared at local midnight; an end date before the start date is replaced by
        // the start time.
        if (restrictRepeatUntil && repeatEndStyle == 1) {
            val startTime = task.startTime
            // 循环截止日期不能早于任务的开始日期
            val untilTime =
                Calendar.getInstance().apply {
                    timeInMillis = repeatEndValue
                    this[Calendar.HOUR_OF_DAY] = 0
                    this[Calendar.MINUTE] = 0
                    this[Calendar.SECOND] = 0
                    this[Calendar.MILLISECOND] = 0
                }.timeInMillis -
                    Calendar.getInstance().apply {
                        timeInMillis = startTime
                        this[Calendar.HOUR_OF_DAY] = 0
                        this[Calendar.MINUTE] = 0
                        this[Calendar.SECOND] = 0
                        this[Calendar.MILLISECOND] = 0
                    }.timeInMillis
            if (untilTime < 0) {
                newRepeatEndValue = task.startTime
                logSyncAction("setRepeatEnd newRepeatEndValue = ${newRepeatEndValue.formatTime()} is before start time: ${task.startTime.formatTime()}, change to start time")
            }
        }

        // The task rule is edited in place and marked as RFC-sourced before the RFC rule itself is
        // rebuilt.
        taskRule.repeatEndStyle = repeatEndStyle
        taskRule.repeatEndValue = newRepeatEndValue.toString()
        taskRule.isRfcSource = true
        taskRule.isConvertedByRfcClient = true
        taskRule.copyBasicProp(task)

        // Exceptions are caught and logged, e.g. toInt on a count beyond Int range; fields set
        // before the failure keep their values.
        val throwable = runCatching {
            when (repeatEndStyle) {
                1 -> {
                    val repeatEndDate = newRepeatEndValue.toString().toLong()
                    val untilCal = Calendar.getInstance()
                    untilCal.timeInMillis = repeatEndDate
                    untilCal[Calendar.HOUR_OF_DAY] = 0
                    untilCal[Calendar.MINUTE] = 0
                    untilCal[Calendar.SECOND] = 0
                    untilCal[Calendar.MILLISECOND] = 0
                    // Midnight plus 86,400,000 ms minus 1 is 23:59:59.999 local time, so the whole
                    // end day is included.
                    val endTimeInMills = untilCal.timeInMillis + 24 * 3600 * 1000L - 1
                    val isAllDay = taskRule.isAllDay()
                    // The end instant is switched to UTC and formatted into the rule's until; a
                    // count must then be 0, since only one end kind is kept.
                    val time = RecurrenceIdBuilder()
                    time.setTimeMillis(endTimeInMills)
                    time.setAllDay(isAllDay)
                    time.setTimeZone("UTC")
                    time.switchTimezone("UTC")
                    rfcRule.until = time.format2445()
                    rfcRule.count = 0
                }
                2 -> {
                    rfcRule.until = null
                    rfcRule.count = newRepeatEndValue.toString().toInt()
                }
                else -> {
                    rfcRule.until = null
                    rfcRule.count = 0
                }
            }
        }.exceptionOrNull()
        if (throwable != null) {
            logUiError(" ${taskRule.basicProp.title} set repeat end error", throwable)
        }

        // The rule string is rewritten even after a caught error. postValue notifies observers
        // later on the main thread, so this method need not be suspend.
        taskRule.rfcRule = rfcRule.formatRuleStr()
        recurrenceRuleData.postValue(rfcRule)
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "TaskViewModel setRepeatEnd repeatEndStyle = $repeatEndStyle repeatEndValue = $newRepeatEndValue")
        }
    }

    /**
     * 设置RFC循环规则
     * @repeatExtra 循环其他补充规则
     */
    suspend fun setRepeatStyle(
        repeatStyle: Int,
        repeatExtra: String?,
        restrictRepeatEnd: Boolean
    ) {
        // The current rule is changed in place and stored again so observers are notified.
        val rfcRule = curRfcRule
        rfcRule.setRepeatStyle(repeatStyle, repeatExtra)
        setCurRfcRule(rfcRule)

        val task = curTask
        //循环类型为6时 提醒时间的年月日同步为任务的开始日期
        if (curRfcRule.repeatStyle == 6) {
            val startTime = task.startTime
            val reminderTime = task.reminderTime
            val startCal = Calendar.getInstance().apply {
                timeInMillis = startTime
            }
            val reminderCal = Calendar.getInstance()
            reminderCal.timeInMillis = reminderTime
            reminderCal.set(
                startCal[Calendar.YEAR],
                startCal[Calendar.MONTH],
                startCal[Calendar.DATE]
            )
            reminderCal[Calendar.MILLISECOND] = 0

            task.reminderTime = reminderCal.timeInMillis
            setCurTask(task)
        }
        val taskRule = curTaskRule
        taskRule.repeatStyle = repeatStyle
        taskRule.repeatValue = repeatExtra
        // Taken from the rule after setRepeatStyle rather than from the argument.
        taskRule.rfcRepeatStyle = curRfcRule.repeatStyle
        taskRule.rfcRepeatExtra = repeatExtra ?: ""

        // A new usable rule gets setRepeatEnd(0, 0), which leaves no end and writes the first rule
        // string; an unusable rule clears the end and the rule string.
        if (isRuleAvailable()) { // Task具备设置循环规则的条件
            if (taskRule.rfcRule.isNullOrEmpty()) { // 新建
                setRepeatEnd(0, 0, restrictRepeatEnd)
            }
        } else {
            taskRule.repeatEndStyle = 0
            taskRule.repeatEndValue = ""
            taskRule.rfcRule = ""
            taskRule.isRfcSource = true
            taskRule.isConvertedByRfcClient = true
        }
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "TaskViewModel setRepeatStyle repeatStyle = $repeatStyle repeatValue = $repeatExtra")
        }
    }

}
