/*
 * Screen where the user edits a task's due time, reminder, repeat rule and repeat end. The caller
 * passes a `WHERE_FROM` source: 1 shows every row, and 2 shows only the repeat row. Each row click
 * launches a picker activity with a request code. `onActivityResult` routes the picker's result by
 * that code into coroutines launched on `lifecycleScope`. The view model's three LiveData streams
 * redraw the rows whenever its state changes. `onFinishClick` packs the current state into the
 * result intent according to the source and then finishes, sometimes after a pay wall check.
 */
package com.obnevio.task.task

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.evernote.task.paywall.PayWallChecker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.helper.BatteryOptimizationHelper
import com.obnevio.task.calendar.helper.codeForRuleFlag
import com.obnevio.task.calendar.helper.effectiveReminderTime
import com.obnevio.task.calendar.helper.taskCode
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import com.obnevio.task.task.model.CustomRepeatValue
import com.obnevio.task.task.vm.TaskViewModel
import com.obnevio.task.util.getPickedDateTime
import com.obnevio.task.util.getRemindText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.push.AppNotifyHelper
import tracking.AppLogger

class TaskSetUpActivity : EvernoteFragmentActivity() {

    /**
     * Caller kind read from the `WHERE_FROM` extra: 1 means the task list, 2 means the repeat
     * screen, and any other value returns an empty result.
     */
    private var source: Int = 0
    /**
     * Set only when the screen opens from the repeat source with no rule yet. It makes
     * `onFinishClick` use the pay wall path.
     */
    private var repeatPending = false
    private val tracker = AppLogger()

    /**
     * Scoped to this activity's `viewModelStore` and created on first access through
     * `getViewModel()`. As a ViewModel, it outlives configuration changes, so picker results still
     * reach the same state.
     */
    private val viewModel: Lazy<TaskViewModel> = ViewModelLazy(TaskViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })

    private fun isFromTaskList(): Boolean {
        return source == 1
    }

    private fun isFromRepeat(): Boolean {
        return source == 2
    }

    private fun getViewModel(): TaskViewModel {
        return viewModel.value
    }

    override fun isPinLockable() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ff2a333c))

        setContentView(R.layout.activity_task_setup)

        // A missing extra defaults to 1, so the task-list layout is the fallback.
        source = intent.getIntExtra("WHERE_FROM", 1)

        // Launched before the repeat checks below, but those checks run synchronously right away
        // and do not wait for this coroutine.
        lifecycleScope.launch { loadTaskRule(this@TaskSetUpActivity) }

        // -1 and 0 mean "not given". These defaults are passed unchanged into
        // `saveDueTimeAndReminder`.
        val taskDueTime = intent.getLongExtra("TASK_DUE_TIME", -1L)
        val taskReminderTime = intent.getLongExtra("REMINDER_TIME", -1L)
        val taskReminderType = intent.getIntExtra("REMINDER_TYPE", 0)

        // The same condition guards this flag and the picker launch below. A repeat-only screen
        // with no rule therefore opens the repeat picker immediately and remembers that finishing
        // must go through the pay wall.
        if (isFromRepeat() && !getViewModel().isRuleAvailable()) {
            repeatPending = true
        }

        if (isFromRepeat() && !getViewModel().isRuleAvailable()) {
            openRepeatPicker()
        }
        // The repeat-only mode hides the due and reminder rows, so this screen edits only the
        // repeat rule and its end style.
        if (isFromRepeat()) {
            findViewById<TextView>(R.id.tv_task_setup_title).text = getString(R.string.task_setup_repeat_title)
            findViewById<FrameLayout>(R.id.fl_task_due).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_task_reminder).visibility = View.GONE
            findViewById<LinearLayout>(R.id.fl_task_repeat).visibility = View.VISIBLE
        }
        // The clear button starts hidden. Only the `show*` methods and the picker results reveal
        // it, and only for the task-list source.
        findViewById<TextView>(R.id.btn_clear).visibility = View.GONE

        lifecycleScope.launch { saveDueTimeAndReminder(this@TaskSetUpActivity, taskDueTime, taskReminderType, taskReminderTime) }

        findViewById<FrameLayout>(R.id.fl_task_due).setOnClickListener { onDueClick() }

        findViewById<FrameLayout>(R.id.fl_task_reminder).setOnClickListener { onReminderClick() }

        findViewById<LinearLayout>(R.id.fl_task_repeat).setOnClickListener { onRepeatClick() }

        findViewById<FrameLayout>(R.id.fl_task_type).setOnClickListener { openRepeatEndPicker() }

        findViewById<TextView>(R.id.btn_commit).setOnClickListener { onFinishClick() }

        findViewById<TextView>(R.id.btn_clear).setOnClickListener { onClearClick() }

        findViewById<TextView>(R.id.btn_back).setOnClickListener { onBackClick() }

        // Observers are registered after all views are found and wired. LiveData sends each
        // stream's latest value once the activity starts, which gives the first render.
        getViewModel().taskLiveData.observe(this, Observer { showTask(it) })
        getViewModel().rfcRuleLiveData.observe(this, Observer { showRecurrenceRule(it) })
        getViewModel().taskRuleLiveData.observe(this, Observer { showTaskRule(it) })
    }

    private fun openRepeatEndPicker() {
        // The due time is passed so the end picker can relate the end value to it.
        // `INTENT_PURPOSE` is 1 for every source except the task list.
        val dueTime = getViewModel().curTask.dueTime
        val repeatEndStyle = getViewModel().curRfcRule.repeatEndStyle
        val repeatEndValue = getViewModel().curRfcRule.repeatEndValue
        val purpose = if (!isFromTaskList()) 1 else 0
        val repeatEndIntent = Intent(this, RepeatCheckActivity::class.java).apply {
            putExtra("REPEAT_END_STYLE", repeatEndStyle)
            putExtra("REPEAT_END_VALUE", repeatEndValue)
            putExtra("request_code", 24004)
            putExtra("INTENT_PURPOSE", purpose)
            putExtra("TASK_DUE_TIME", dueTime)
        }
        startActivityForResult(repeatEndIntent, 24004)
    }

    private fun onClearClick() {
        lifecycleScope.launch { clearTaskDueAndRepeat(this@TaskSetUpActivity) }
    }

    internal fun onReminderClick() {
        // The reminder pay wall is checked only when no reminder is set yet. Editing an existing
        // reminder opens the picker directly.
        if (getViewModel().curTask.reminderTime <= 0L) {
            PayWallChecker.getInstance().checkIfTaskReminderHitPayWall(this, this) { isBlocked ->
                if (!isBlocked) {
                    openReminderPicker()
                }
            }
        } else {
            openReminderPicker()
        }
    }

    internal fun onRepeatClick() {
        openRepeatPicker()
    }

    private fun onFinishClick() {
        Tracker.trackEvent("task", "time_panel", "finish", null)
        // Read as `(!fromTaskList && !repeatPending) || !ruleAvailable`. For example, the repeat
        // source with a pending repeat and a rule now set takes the `else` branch. `setResultData`
        // and `finish` then run only if the notes-count pay wall does not block.
        if (!isFromTaskList() && !repeatPending || !getViewModel().isRuleAvailable()) {
            setResultData()
            finish()
        } else {
            PayWallChecker.getInstance().checkNotesCountHitPayWall(this, account) { isBlocked ->
                if (!isBlocked) {
                    setResultData()
                    finish()
                }
            }
        }
    }

    internal fun onDueClick() {
        val dueTime = getViewModel().curTask.dueTime
        // The current "includes time" flag is sent so the picker opens in date-only or
        // date-and-time mode. Its result returns under 23003.
        val includeTime = getViewModel().isIncludeTimeInDueTime()
        val dueIntent = Intent(this, DateTimePickerActivity::class.java).apply {
            putExtra("TASK_TIME_INCLUDE", includeTime)
            putExtra("EXTRA_DATE_TIME_PICK", dueTime)
            putExtra("EXTRA_DATA_REQUEST_CODE", 23003)
        }
        startActivityForResult(dueIntent, 23003)
    }

    /**
     * Finishes without `setResult`, so the caller receives the default cancelled result and no
     * edits.
     */
    private fun onBackClick() {
        finish()
    }

    private fun showRecurrenceRule(rule: RecurrenceRule?) {
        // Rule availability drives both the repeat text and the reminder text, so both are redrawn
        // on every rule change.
        val isRuleAvailable = getViewModel().isRuleAvailable()
        if (isRuleAvailable) {
            // The repeat-only source passes `null` instead of the due time, so its repeat text
            // never depends on a due date. A `null` rule falls back to the "none" string.
            findViewById<TextView>(R.id.tv_task_repeat).text =
                rule?.getOldRepeatStyleStr(if (isFromRepeat()) null else getViewModel().curTask.dueTime)
                    ?: getString(R.string.task_repeat_null)
            findViewById<FrameLayout>(R.id.fl_task_type).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_task_type).text = rule?.getRepeatEndStyleStr()
        } else {
            findViewById<TextView>(R.id.tv_task_repeat).text = getString(R.string.task_repeat_null)
            findViewById<FrameLayout>(R.id.fl_task_type).visibility = View.GONE
            // With no rule, the clear button is shown here only for the task list. `showTask` can
            // still show it when a due time exists.
            if (isFromTaskList()) {
                findViewById<TextView>(R.id.btn_clear).visibility = View.VISIBLE
            }
        }
        val task = getViewModel().curTask
        findViewById<TextView>(R.id.tv_task_reminder).text =
            getRemindText(task.reminderType, task.reminderTime, isRuleAvailable)
        // The repeat label is checked only when a rule exists with a non-zero style. The end-type
        // label is always checked.
        findViewById<CheckedTextView>(R.id.tv_task_repeat_label).isChecked = rule != null && rule.repeatStyle != 0
        findViewById<CheckedTextView>(R.id.tv_task_type_label).isChecked = true
    }

    private fun showTask(task: Task) {
        // The reminder label is checked whenever the reminder type is non-zero, whatever the
        // reminder time.
        findViewById<CheckedTextView>(R.id.tv_task_reminder_label).isChecked = task.reminderType != 0
        findViewById<TextView>(R.id.tv_task_reminder).text =
            getRemindText(task.reminderType, task.reminderTime, getViewModel().isRuleAvailable())
        val dueTime = task.dueTime
        val includeTime = getViewModel().isIncludeTimeInDueTime()
        // Three cases follow. With no due time (≤ 0), the row shows grey "none" text. A due time
        // today turns red only if its minute has passed and it includes a time. Any other day
        // turns red only if that day is before today.
        if (dueTime <= 0L) {
            findViewById<TextView>(R.id.tv_task_due).setTextColor(resources.getColor(R.color.yxcommon_day_ff7a8083_2))
            findViewById<TextView>(R.id.tv_task_due).text = getString(R.string.task_repeat_null)
            findViewById<CheckedTextView>(R.id.tv_task_due_label).isChecked = false
        } else if (DateUtils.isToday(dueTime)) {
            findViewById<CheckedTextView>(R.id.tv_task_due_label).isChecked = true
            // Seconds and milliseconds are zeroed, so a due time of 10:30:45 counts as 10:30. It
            // becomes overdue from 10:30:00 onward.
            val dueCalendar = Calendar.getInstance()
            dueCalendar.timeInMillis = dueTime
            dueCalendar[Calendar.SECOND] = 0
            dueCalendar[Calendar.MILLISECOND] = 0
            // `now` keeps its seconds, so it is compared as is against the truncated due minute.
            val now = Calendar.getInstance()
            // Only a due time with a set hour can already be over today
            if (dueCalendar.timeInMillis < now.timeInMillis && includeTime) {
                findViewById<TextView>(R.id.tv_task_due).setTextColor(resources.getColor(R.color.task_red))
            } else {
                findViewById<TextView>(R.id.tv_task_due).setTextColor(resources.getColor(R.color.yxcommon_day_ff7a8083_2))
            }
            // When the due time carries no hour, the ` HH:mm` part is cut from the pattern, so
            // only the date is shown.
            val pattern = getString(R.string.task_time_format_today_with_hour).replace(if (includeTime) "" else " HH:mm", "")
            findViewById<TextView>(R.id.tv_task_due).text = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(dueTime))
        } else {
            val currentTimeMillis = System.currentTimeMillis()
            // Both the due time and the current time are truncated to local midnight. Only whole
            // days are compared: a due time of 23:00 yesterday is earlier than today's midnight
            // and turns red.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dueTime
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            val dueDay = calendar.timeInMillis
            calendar.timeInMillis = currentTimeMillis
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            if (dueDay < calendar.timeInMillis) {
                findViewById<CheckedTextView>(R.id.tv_task_due_label).isChecked = true
                findViewById<TextView>(R.id.tv_task_due).setTextColor(resources.getColor(R.color.task_red))
                val pattern = getString(R.string.task_time_format_with_year_with_hour).replace(if (includeTime) "" else " HH:mm", "")
                findViewById<TextView>(R.id.tv_task_due).text = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(dueTime))
            } else {
                findViewById<CheckedTextView>(R.id.tv_task_due_label).isChecked = true
                findViewById<TextView>(R.id.tv_task_due).setTextColor(resources.getColor(R.color.yxcommon_day_ff7a8083_2))
                val pattern = getString(R.string.task_time_format_with_year_with_hour).replace(if (includeTime) "" else " HH:mm", "")
                findViewById<TextView>(R.id.tv_task_due).text = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(dueTime))
            }
        }
        // The task list gets a clear button as soon as any due time exists.
        if (isFromTaskList() && task.dueTime > 0L) {
            findViewById<TextView>(R.id.btn_clear).visibility = View.VISIBLE
        }
        // This line runs last and sets the due label from `dueTime > 0` alone. It overrides what
        // the branches above set.
        findViewById<CheckedTextView>(R.id.tv_task_due_label).isChecked = task.dueTime > 0L
    }

    private fun showTaskRule(rule: TaskRule) {
        // The end-type row appears only while the rule has a repeat style. Its text comes from
        // `curRfcRule`, not from the `TaskRule` passed in.
        if (!rule.hasRepeatStyle()) {
            findViewById<FrameLayout>(R.id.fl_task_type).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.fl_task_type).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_task_type).text = getViewModel().curRfcRule.getRepeatEndStyleStr()
            findViewById<TextView>(R.id.btn_clear).visibility = if (isFromTaskList()) View.VISIBLE else View.GONE
        }
    }

    private fun openReminderPicker() {
        // If the battery-optimisation dialog is shown, no picker opens. The user must tap the
        // reminder row again afterwards.
        val showDialog = BatteryOptimizationHelper.showIgnoreBatteryDialog()
        if (showDialog) {
            return
        }
        val task = getViewModel().curTask
        // When the task list has no due time, or a due time without an hour, the reminder is
        // picked as an absolute date and time. Otherwise `RepeatCheckActivity` picks a reminder
        // type and time relative to the due time.
        if (isFromTaskList() && (task.dueTime <= 0 || !getViewModel().isIncludeTimeInDueTime())) {
            val reminderTime = task.effectiveReminderTime
            val requestCode = getViewModel().isRuleAvailable().codeForRuleFlag
            val reminderIntent = Intent(this, DateTimePickerActivity::class.java).apply {
                putExtra("TASK_TIME_INCLUDE", false)
                putExtra("EXTRA_DATE_TIME_PICK", reminderTime)
                putExtra("EXTRA_DATA_REQUEST_CODE", requestCode)
            }
            startActivityForResult(reminderIntent, requestCode)
        } else {
            val reminderTime = task.effectiveReminderTime
            val reminderType = task.reminderType
            // The request code depends on the source: the task list derives it from rule
            // availability, and other sources take it from the task. `onActivityResult` matches
            // these codes to choose the branch.
            val requestCode = if (isFromTaskList()) {
                getViewModel().isRuleAvailable().codeForRuleFlag
            } else {
                task.taskCode
            }
            val reminderIntent = Intent(this, RepeatCheckActivity::class.java).apply {
                putExtra("REMINDER_TIME", reminderTime)
                putExtra("REMINDER_TYPE", reminderType)
                putExtra("request_code", requestCode)
            }
            startActivityForResult(reminderIntent, requestCode)
        }
    }

    private fun setResultData() {
        // `RESULT_OK` is always set, even for unknown sources, which get an intent with no extras.
        val intent = Intent()
        when (source) {
            1 -> {
                val task = getViewModel().curTask
                // The task-list source returns the rule together with the reminder time, reminder
                // type, due time and the flag that says whether the due time includes an hour.
                intent.putExtra("TASK_RULE", getViewModel().curTaskRule)
                intent.putExtra("REMINDER_TIME", task.reminderTime)
                intent.putExtra("REMINDER_TYPE", task.reminderType)
                intent.putExtra("TASK_DUE_TIME", task.dueTime)
                intent.putExtra("TASK_TIME_INCLUDE", getViewModel().isIncludeTimeInDueTime())
            }
            2 -> {
                val rule = getViewModel().curTaskRule
                // Style 6 is the custom repeat, the only style that keeps `repeatValue` and
                // `rfcRepeatExtra`. Other styles have both cleared on `curTaskRule` before
                // `curRfcRule` is sent.
                if (rule.repeatStyle != 6) {
                    rule.repeatValue = null
                    rule.rfcRepeatExtra = ""
                }
                intent.putExtra("TASK_RULE", getViewModel().curRfcRule)
            }
            else -> {
                /*暂不处理*/
            }
        }
        setResult(RESULT_OK, intent)
    }

    /**
     * The system back action matches `onBackClick`: it finishes with no result set.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun openRepeatPicker() {
        Tracker.trackEvent("task", "time_panel", "repeat", null)
        // The current rule is turned into the older style and custom value the picker expects. The
        // value is added only when it is not null.
        val value: CustomRepeatValue? = getViewModel().curRfcRule.getOldCustomRepeatValue()
        val style = getViewModel().curRfcRule.getOldRepeatStyle()
        val repeatIntent = Intent(this, RepeatCheckActivity::class.java)
        if (value != null) {
            repeatIntent.putExtra("REPEAT_VALUE", value)
        }
        repeatIntent.putExtra("REPEAT_STYLE", style)
        repeatIntent.putExtra("request_code", 22002)
        startActivityForResult(repeatIntent, 22002)
    }

    /**
     * Any accepted picker result reveals the clear button for the task list, since the task now
     * has something to clear.
     */
    private fun showClearButton() {
        if (isFromTaskList()) {
            findViewById<TextView>(R.id.btn_clear).visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            21001, 30010 -> {
                if (resultCode == RESULT_OK) {
                    showClearButton()
                    val type: Int
                    // A mutable holder, because the time may be rewritten below before the
                    // coroutine lambda reads it.
                    val reminderTime = Ref.LongRef()
                    // A result from `RepeatCheckActivity` carries a reminder type and time. A
                    // result from the date-time picker carries only a picked time. That time
                    // becomes type 6 if positive and type 0 (no reminder) otherwise.
                    if (!isFromTaskList() || (getViewModel().curTask.dueTime > 0 && getViewModel().isIncludeTimeInDueTime())) {
                        type = data?.getIntExtra("REMINDER_TYPE", 0) ?: 0
                        reminderTime.element = data?.getLongExtra("REMINDER_TIME", -1L) ?: -1L
                    } else {
                        reminderTime.element = if (data != null) getPickedDateTime(data) else 0L
                        type = if (reminderTime.element > 0) 6 else 0
                    }

                    // For a task with a rule, only the time of day of the chosen reminder is kept,
                    // and the date is moved to the due date. For example, a due date on the 5th
                    // and a pick of 14:30 on the 9th gives 14:30 on the 5th, with milliseconds
                    // zeroed.
                    if (getViewModel().curTask.hasEffectiveRuleId) {
                        val originTime = getViewModel().curTask.dueTime
                        val selectedTime = reminderTime.element

                        val instance = Calendar.getInstance()

                        instance.timeInMillis = originTime
                        val year = instance[Calendar.YEAR]
                        val month = instance[Calendar.MONTH]
                        val dayOfMonth = instance[Calendar.DAY_OF_MONTH]

                        instance.timeInMillis = selectedTime
                        instance[Calendar.MILLISECOND] = 0
                        // This is `Calendar.set(year, month, day)`. It replaces only the date
                        // fields, so the hour and minute of the selected time stay.
                        instance[year, month] = dayOfMonth
                        reminderTime.element = instance.timeInMillis
                    }
                    lifecycleScope.launch { reminderResultHandler(this@TaskSetUpActivity, type, reminderTime.element) }
                    // After a reminder is saved, the notification prompt appears only when alerts
                    // are off and the helper says it should show.
                    if (!AppNotifyHelper.enableNotificationAlerts(this) && AppNotifyHelper.shouldShowNotifyAlert(this)) {
                        AppNotifyHelper.showNotificationDialog(this, AppNotifyHelper.TYPE_TASK_REMINDER, R.string.notify_dialog_content_list)
                    }
                }
            }
            22002 -> {
                if (resultCode == RESULT_OK) {
                    showClearButton()
                    val style = data?.getIntExtra("REPEAT_STYLE", 0) ?: 0
                    val hasRepeat = style != 0

                    // `result` is `null` for non-custom styles and the JSON of the custom value
                    // for style 6. `getOrDefault("")` gives `""` only when serialisation throws.
                    val result = runCatching {
                        if (hasRepeat && style == 6) {
                            val value: CustomRepeatValue? = data?.getParcelableExtra("REPEAT_VALUE")
                            Gson().toJson(value)
                        } else {
                            null
                        }
                    }
                    var replaceDate = false

                    val customValue = result.getOrDefault("")

                    // Availability is read before `repeatResultHandler` is launched, so this
                    // reflects the rule before this result. The first repeat added to a task
                    // without a rule sets `replaceDate`.
                    if (!getViewModel().isRuleAvailable() && hasRepeat) {
                        replaceDate = true
                    }
                    lifecycleScope.launch { repeatResultHandler(this@TaskSetUpActivity, style, customValue) }

                    // A default due time is filled in only for that first repeat, and only when
                    // the task has no due time yet.
                    if (replaceDate && getViewModel().curTask.dueTime <= 0) {
                        lifecycleScope.launch { defaultRepeatDueTime(this@TaskSetUpActivity) }
                    }
                }
            }
            24004 -> {
                if (resultCode == RESULT_OK) {
                    showClearButton()
                    val repeatEndStyle = data?.getIntExtra("REPEAT_END_STYLE", 0) ?: 0
                    val endTime = data?.getLongExtra("REPEAT_END_VALUE", 0L) ?: 0L
                    // Style 2 is an end after a count of repeats. A changed count is raised to at
                    // least 2, so 1 becomes 2 and 5 stays 5. An unchanged count is kept as is.
                    val correctTime = if (repeatEndStyle == 2 && endTime != getViewModel().getRepeatCount()) {
                        // 指定重复次数小于两次，将重复次数改为2
                        endTime.coerceAtLeast(2L)
                    } else {
                        endTime
                    }
                    // The end value is stored directly on the view model rather than through a
                    // coroutine. The last argument is `true`.
                    getViewModel().setRepeatEnd(repeatEndStyle, correctTime, true)
                }
            }
            23003 -> {
                if (resultCode == RESULT_OK) {
                    showClearButton()
                    // The raw result intent, which may be null, is passed on to
                    // `dueTimeResultHandler`.
                    lifecycleScope.launch { dueTimeResultHandler(this@TaskSetUpActivity, data) }
                }
            }
            else -> {
                /* do nothing*/
            }
        }
    }

    companion object {
        /** The commit button's click: saves the time settings. */
        @JvmStatic
        fun onSaveClicked(activity: TaskSetUpActivity, view: View) = activity.onFinishClick()

        /** The type row's click: opens the repeat end picker. */
        @JvmStatic
        fun openRepeatEndPicker(activity: TaskSetUpActivity, view: View) = activity.openRepeatEndPicker()

        /**
         * These wrappers pass straight through to the private view model getter and the three
         * render methods that the LiveData observers use.
         */
        internal fun viewModelOf(activity: TaskSetUpActivity) = activity.getViewModel()
        internal fun bindTaskUi(activity: TaskSetUpActivity, task: Task) = activity.showTask(task)
        internal fun bindRepeatUi(activity: TaskSetUpActivity, rule: RecurrenceRule?) = activity.showRecurrenceRule(rule)
        internal fun bindRepeatRuleUi(activity: TaskSetUpActivity, rule: TaskRule) = activity.showTaskRule(rule)
    }
}
