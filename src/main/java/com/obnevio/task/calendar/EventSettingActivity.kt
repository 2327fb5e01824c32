/*
 * Hosts a settings screen where the start, end, all-day flag, reminder and repeat rule of a
 * schedule event are edited. Every row click opens a picker activity through a launcher registered
 * as a field, and each result callback sends the picked values into EventViewModel. The view
 * model's event, rule and editing LiveData then redraw the rows, so the view model holds the state
 * and the views only mirror it. When a RULE_ITEM extra arrives, the screen is in editing mode and
 * returns the changed rule to its caller; otherwise commit asks the view model to save the event.
 */
package com.obnevio.task.calendar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.day.processor.EventTimeUtils
import com.obnevio.task.calendar.helper.BatteryOptimizationHelper
import com.obnevio.task.calendar.viewmodel.EventViewModel
import com.obnevio.task.calendar.widget.NoToggleSwitch
import com.obnevio.task.task.DateTimePickerActivity
import com.obnevio.task.task.RepeatCheckActivity
import com.obnevio.task.task.model.CustomRepeatValue
import com.obnevio.task.util.getPickedDateTime
import com.evernote.util.DateFormatter
import com.obnevio.task.util.getRemindText
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * One onClick handles every clickable row and button, dispatching on the view id, and each picker
 * it opens has its own launcher whose callback does the matching view model update.
 */
class EventSettingActivity : EvernoteFragmentActivity(), View.OnClickListener {

    // ── ActivityResultLauncher 注册 ─────────────────────────────

    private val startDateLauncher: ActivityResultLauncher<Intent?> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onStartDatePicked(result) }

    private val endDateLauncher: ActivityResultLauncher<Intent?> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onEndDatePicked(result) }

    private val reminderLauncher: ActivityResultLauncher<Intent?> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onReminderResult(result) }

    private val reminderDateLauncher: ActivityResultLauncher<Intent?> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onReminderPicked(result) }

    private val openRepeatStyleLauncher: ActivityResultLauncher<Intent?> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // A missing REPEAT_STYLE extra becomes style 0, and a missing REPEAT_VALUE stays
                // null; both are passed through unchanged.
                val repeatStyle = result.data?.getIntExtra("REPEAT_STYLE", 0) ?: 0
                val repeatValue = result.data?.getStringExtra("REPEAT_VALUE")
                // setRepeatStyle runs in lifecycleScope, so it is tied to this activity's
                // lifecycle and is cancelled if the activity is destroyed first.
                lifecycleScope.launch {
                    viewModel.setRepeatStyle(repeatStyle, repeatValue)
                }

            }
        }

    private val repeatEndLauncher: ActivityResultLauncher<Intent?> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onRepeatEndResult(result) }

    // ── ViewModel ─────────────────────────────────────────────────────

    internal val viewModel: EventViewModel by viewModels()

    // ── 生命周期 ──────────────────────────────────────────────────────

    override fun getLayoutId(): Int = R.layout.activity_event_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ff2a333c))

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_commit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_event_date_start_label).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_event_date_end_label).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_event_reminder).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fl_event_repeat_style).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_event_repeat_end_type).setOnClickListener(this)
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).setOnClickListener(this)
        // Any change to the switch's checked state redraws all event rows from the view model's
        // current event, so the date labels switch between date-only and time formatting.
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day)
            .setOnCheckedChangeListener { _, _ ->
                updateViews(viewModel.getCurrentEvent())
            }

        // The event observer redraws the date and reminder rows, and the two observers below
        // redraw only the repeat rows.
        viewModel.getEventLiveData().observe(this) {
            updateViews(it)
        }
        viewModel.getRuleLiveData().observe(this) {
            updateRepeatUi(it)
        }
        // The editing value itself is ignored; a change only triggers a repeat redraw with the
        // current rule.
        viewModel.editingLiveData.observe(this) {
            updateRepeatUi(viewModel.getCurrentRule())
        }

        // The presence of a RULE_ITEM extra alone puts the screen in editing mode, even if the
        // rule is empty.
        val rule: RecurrenceRule? = intent.getParcelableExtra("RULE_ITEM")
        if (rule != null) {
            viewModel.setEditing(true)
        }

        // Runs once the extras are read. Set the all-day flag before the start date so the date is
        // stored under the right mode. A null EVENT_ITEM means create mode, and a blank
        // ScheduleEvent() is used. A configuration change keeps the view model and the user's
        // edits in it, so this runs only when the view model is new (first start or process death).
        if (lastNonConfigurationInstance == null) lifecycleScope.launch {
            val event: ScheduleEvent? = intent.getParcelableExtra("EVENT_ITEM")
            viewModel.setMode(event == null)
            val initEvent = event ?: ScheduleEvent()
            var initRule = rule ?: RecurrenceRule()
            viewModel.applyAllDayChange(initEvent.allDay)
            // An existing event with no start time (0 or less) keeps the view model's dates
            // untouched, while create mode always passes its start time, with -1 leaving the end
            // unchanged as in the pickers below.
            initEvent.eventStartTime.takeIf { it > 0 || event == null }?.let {
                viewModel.setEventDate(it, -1L)
            }
            viewModel.setEventReminder(initEvent.reminderType, initEvent.reminderTime)
            // The rule is rebuilt with copy, given the initial event's start time, before it
            // becomes the current rule, so any later rule text is based on that time.
            initRule = initRule.copy(initEvent.eventStartTime)
            viewModel.setCurRule(initRule)
        }

        // With no usable rule, the repeat picker opens at once on every onCreate, so the user is
        // asked for a repeat style before seeing the rest of the screen.
        if (rule == null || !rule.ruleAvailable()) {
            launchRepeatPicker()
        }
        Tracker.trackEvent("task", "schedule_time_sets", "show", null)
    }

    override fun isPinLockable() = false

    private fun onStartDatePicked(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) return

        // If the result carries no data, -1 is used, and the same -1 then goes to setEventDate
        // below.
        val pickDate = result.data?.let { getPickedDateTime(it) } ?: -1L
        val event = viewModel.getCurrentEvent()
        val orginDate = event.eventStartTime
        val originStartCalendar = Calendar.getInstance().apply { timeInMillis = orginDate }
        val pickStartCalendar = Calendar.getInstance().apply { timeInMillis = pickDate }
        // Only the calendar day is compared, in the default time zone: moving the start from 09:00
        // to 17:00 on the same day gives false, so the repeat labels are left as they are.
        val isDateChanged = originStartCalendar.get(Calendar.YEAR) != pickStartCalendar.get(Calendar.YEAR)
                || originStartCalendar.get(Calendar.MONTH) != pickStartCalendar.get(Calendar.MONTH)
                || originStartCalendar.get(Calendar.DAY_OF_MONTH) != pickStartCalendar.get(Calendar.DAY_OF_MONTH)
        viewModel.setEventDate(pickDate, -1L)
        if (isDateChanged) {
            updateRepeatUi(viewModel.getCurrentRule())
        }
    }

    private fun onEndDatePicked(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) return
        // The start slot is passed as -1 so only the end time is updated.
        val pickDate = result.data?.let { getPickedDateTime(it) } ?: -1L
        viewModel.setEventDate(-1L, pickDate)
    }

    private fun onReminderResult(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) return
        var time = result.data?.getLongExtra("REMINDER_TIME", -1L) ?: -1L
        var type = result.data?.getIntExtra("REMINDER_TYPE", 0)
            ?: 0
        // When the switch is on and the result has no time, the type is forced to 0, and type 0
        // always clears the time to -1. For example, type 3 with time -1 while all-day becomes
        // type 0 with time -1, and type 0 with time 5000 becomes type 0 with time -1.
        if (isAllDayChecked() && time == -1L) {
            type = 0
        }
        if(type==0){
            time = -1L
        }
        viewModel.setEventReminder(type, time)
    }

    private fun onRepeatEndResult(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) return
        val endStyle = result.data?.getIntExtra("REPEAT_END_STYLE", 0)
            ?: 0
        val endValue = result.data?.getLongExtra("REPEAT_END_VALUE", 0L) ?: 0L
        viewModel.setRepeatEnd(endStyle, endValue)
    }

    private fun onReminderPicked(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) return
        // This callback only serves the all-day picker from reminderPicker. No picked time clears
        // the reminder as type 0 with time 0, and any picked time is stored as type 6 with that
        // exact time.
        val remindTime = result.data?.let { getPickedDateTime(it) } ?: -1L
        if (remindTime == -1L) {
            viewModel.setEventReminder(0, 0L)
        } else {
            viewModel.setEventReminder(6, remindTime)
        }
    }

    /**
     * Reads the switch, not the view model, so callers see whatever updateViews last set on it.
     */
    private fun isAllDayChecked() = findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isChecked

    private fun updateRepeatUi(rule: RecurrenceRule) {
        // With no usable rule the style row shows the "no repeat" string instead of the rule's
        // text, while the end-type text is always taken from the rule passed in.
        findViewById<TextView>(R.id.tv_event_repeat_style).text = if (rule.ruleAvailable())
            rule.getOldRepeatStyleStr(null) else getString(R.string.task_repeat_null)
        findViewById<TextView>(R.id.tv_event_repeat_end_type).text = rule.getRepeatEndStyleStr()
        // Visibility uses the view model's rule, not the rule argument, so the end-type row
        // follows the view model's current rule.
        val visible = viewModel.isRuleAvailable()
        findViewById<CheckedTextView>(R.id.tv_event_repeat_style_label).isChecked = visible
        findViewById<FrameLayout>(R.id.fl_event_repeat_end_type).visibility =
            if (visible) View.VISIBLE else View.GONE
        findViewById<CheckedTextView>(R.id.tv_event_repeat_end_type_label).isChecked = visible
    }

    // ── 事件监听（UI 交互逻辑） ───────────────────────────────────────

    override fun onClick(v: View?) {
        if (v == null) return

        when (v.id) {
            R.id.btn_cancel -> {
                setResult(RESULT_CANCELED)
                onBackPressed()
            }

            R.id.btn_commit -> {
                Tracker.trackEvent("task", "schedule_time_sets", "repeat_schedule_sets_finish", null)
                // In editing mode nothing is saved here: a changed rule goes back to the caller in
                // the result Intent, and an unchanged one gives RESULT_CANCELED.
                if (viewModel.isEditing()) {
                    if (viewModel.isRuleChanged())
                        setResult(
                            RESULT_OK,
                            Intent().putExtra("RULE_ITEM", viewModel.getCurrentRule())
                        )
                    else setResult(RESULT_CANCELED)
                    finish()
                } else {
                    if (viewModel.hasChanged()) {
                        // finish is called inside the coroutine after saveEventJoinPrevious
                        // returns, so the activity stays open until the save returns.
                        lifecycleScope.launch {
                            viewModel.saveEventJoinPrevious()
                            finish()
                        }
                    } else {
                        finish()
                    }
                }
            }

            R.id.ll_event_date_start_label -> {
                Tracker.trackEvent("task", "schedule_time_sets", "starts_time", null)
                startDatePicker()
            }

            R.id.ll_event_date_end_label -> {
                Tracker.trackEvent("task", "schedule_time_sets", "ends_time", null)
                endDatePicker()
            }

            R.id.fl_event_reminder -> {
                Tracker.trackEvent("task", "schedule_time_sets", "alert_time_sets", null)
                // If showIgnoreBatteryDialog returns true, the click ends there and the reminder
                // picker does not open.
                if (BatteryOptimizationHelper.showIgnoreBatteryDialog()) return
                reminderPicker()
            }

            R.id.fl_event_repeat_style -> {
                launchRepeatPicker()
            }

            R.id.fl_event_repeat_end_type -> {
                repeatEndPicker()
            }

            R.id.switch_enable_all_day -> {
                // The new value is the inverse of the switch's current state, and the switch is
                // not set here; updateViews later sets it from the event's allDay.
                val checked = findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isChecked
                viewModel.applyAllDayChange(!checked)
                if (!checked) {
                    Tracker.trackEvent("task", "schedule_time_sets", "open_all_day", null)
                } else {
                    Tracker.trackEvent("task", "schedule_time_sets", "close_all_day", null)
                }
            }
        }
    }

    private fun startDatePicker() {
        val startTime = viewModel.getCurrentEvent().eventStartTime
        // TASK_TIME_INCLUDE is true only outside all-day mode, and the same rule is used for the
        // end picker below.
        val needAddMillis = !isAllDayChecked()
        val pickerActivityIntent = Intent(this, DateTimePickerActivity::class.java).apply {
            putExtra("TASK_TIME_INCLUDE", needAddMillis)
            putExtra("EXTRA_DATE_TIME_PICK", startTime)
            putExtra("EXTRA_DATA_REQUEST_CODE", 26006)
        }
        startDateLauncher.launch(pickerActivityIntent)
    }

    private fun endDatePicker() {
        val endTime = viewModel.getCurrentEvent().eventEndTime
        val needAddMillis = !isAllDayChecked()
        val pickerActivityIntent = Intent(this, DateTimePickerActivity::class.java).apply {
            putExtra("TASK_TIME_INCLUDE", needAddMillis)
            putExtra("EXTRA_DATE_TIME_PICK", endTime)
            putExtra("EXTRA_DATA_REQUEST_CODE", 27007)
        }
        endDateLauncher.launch(pickerActivityIntent)
    }

    private fun reminderPicker() {
        val event = viewModel.getCurrentEvent()
        var currentRemindTime: Long = event.eventStartTime
        //初始化时间
        if (event.reminderTime > 0) {
            currentRemindTime = event.reminderTime
        } else if (isAllDayChecked()) {
            val nowCalendar = Calendar.getInstance()
            nowCalendar.timeInMillis = System.currentTimeMillis()

            val startCalendar = Calendar.getInstance()
            startCalendar.timeInMillis = currentRemindTime

            val startDay = startCalendar[Calendar.DAY_OF_MONTH]
            val startMonth = startCalendar[Calendar.MONTH]
            val startYear = startCalendar[Calendar.YEAR]

            nowCalendar[Calendar.MILLISECOND] = 0
            // Only year, month and day are replaced, so the current clock time is kept: at
            // 14:35:20.500 now, with a start on another day, the result is that start day at
            // 14:35:20.000.
            nowCalendar[startYear, startMonth] = startDay
            currentRemindTime = nowCalendar.timeInMillis
        }

        // All-day reminders pick a date and time in DateTimePickerActivity, with the result
        // handled by onReminderPicked; other reminders go to RepeatCheckActivity and come back
        // through onReminderResult.
        if (isAllDayChecked()) {
            // The request code depends only on whether the view model reports a usable rule; the
            // same choice is repeated for the non-all-day branch.
            val requestCode = if (!viewModel.isRuleAvailable()) {
                29009
            } else {
                28008
            }
            val pickerActivityIntent = Intent(this, DateTimePickerActivity::class.java).apply {
                putExtra("TASK_TIME_INCLUDE", true)
                putExtra("EXTRA_DATE_TIME_PICK", currentRemindTime)
                putExtra("EXTRA_DATA_REQUEST_CODE", requestCode)
            }
            reminderDateLauncher.launch(pickerActivityIntent)
            return
        }

        val requestCode = if (!viewModel.isRuleAvailable()) {
            29009
        } else {
            28008
        }
        // The current reminder type is sent along so the list can start from the event's present
        // choice.
        val reminderType = event.reminderType
        val intent = Intent(this, RepeatCheckActivity::class.java).apply {
            putExtra("REMINDER_TIME", currentRemindTime)
            putExtra("REMINDER_TYPE", reminderType)
            putExtra("request_code", requestCode)
        }
        reminderLauncher.launch(intent)
    }

    private fun repeatEndPicker() {
        val rule = viewModel.getCurrentRule()
        val repeatEndValue = rule.repeatEndValue
        val endStyle = rule.repeatEndStyle

        // The current end style and value are sent so the picker starts from them; the result
        // comes back through onRepeatEndResult, where missing extras become 0 and 0L.
        val intent = Intent(this, RepeatCheckActivity::class.java).apply {
            putExtra("REPEAT_END_STYLE", endStyle)
            putExtra("REPEAT_END_VALUE", repeatEndValue)
            putExtra("request_code", 24004)
        }
        repeatEndLauncher.launch(intent)
    }

    private fun launchRepeatPicker() {
        Tracker.trackEvent("task", "schedule_time_sets", "repeat_schedule_sets", null)

        // Both values are read from the view model's current rule at click time, and REPEAT_VALUE
        // is put only when the custom value is not null.
        val customRepeatValue: CustomRepeatValue? = viewModel.getCurrentRule().getOldCustomRepeatValue()
        val repeatStyle: Int = viewModel.getCurrentRule().getOldRepeatStyle()

        val intent = Intent(this, RepeatCheckActivity::class.java).apply {
            customRepeatValue?.let { putExtra("REPEAT_VALUE", it) }
            putExtra("REPEAT_STYLE", repeatStyle)
            putExtra("request_code", 28100)
        }
        openRepeatStyleLauncher.launch(intent)
    }

    // ── updateViews（数据 → UI 渲染） ─────────────────────────────────

    fun updateViews(event: ScheduleEvent) {
        // The switch is set first because the two format choices below read it through
        // isAllDayChecked.
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isChecked = event.allDay
        val startViewStr = if (isAllDayChecked()) {
            EventTimeUtils.formatDate(event.eventStartTime)
        } else {
            EventTimeUtils.formatTime(event.eventStartTime)
        }
        val endViewStr = if (isAllDayChecked()) {
            EventTimeUtils.formatDate(event.eventEndTime)
        } else {
            EventTimeUtils.formatTime(event.eventEndTime)
        }
        findViewById<TextView>(R.id.tv_event_date_start).text = startViewStr
        findViewById<TextView>(R.id.tv_event_date_end).text = endViewStr
        // The lambda formats the stored reminder time as a month/day for all-day events or as
        // hour:minute with a leading space otherwise, and a null from DateFormatter becomes an
        // empty string.
        findViewById<TextView>(R.id.tv_event_reminder).text = getRemindText(
            event.reminderType,
            event.reminderTime,
            viewModel.isRuleAvailable()
        ) {
            val isAllDay: Boolean = event.allDay
            val format = if (isAllDay) "MM/dd" else " HH:mm"
            DateFormatter.formatDate(format, java.util.Locale.getDefault(), event.reminderTime) ?: ""
        }

        // The date label is checked only when both start and end are above 0, and the reminder
        // label whenever the type is not 0.
        val isShowDateInfo = event.eventStartTime > 0 && event.eventEndTime > 0
        findViewById<CheckedTextView>(R.id.tv_event_date_label).isChecked = isShowDateInfo
        findViewById<CheckedTextView>(R.id.tv_event_reminder_label).isChecked = event.reminderType != 0
    }

    companion object {
        /** A reminder pick's result, as the activity's own launcher handles it. */
        @JvmStatic
        fun onReminderPicked(activity: EventSettingActivity, result: ActivityResult) = activity.onReminderPicked(result)

        /** A new repeat rule, as the rule observer takes it (null: the repeat UI stays). */
        @JvmStatic
        fun onRecurrenceChanged(activity: EventSettingActivity, rule: RecurrenceRule?) {
            if (rule != null) activity.updateRepeatUi(rule)
        }

        /**
         * EVENT_ITEM and RULE_ITEM are the keys onCreate reads, so passing a null rule opens the
         * screen outside editing mode and brings up the repeat picker at once.
         */
        fun createIntent(context: Context, event: ScheduleEvent, rule: RecurrenceRule?): Intent {
            val intent = Intent(context, EventSettingActivity::class.java)
            intent.putExtra("EVENT_ITEM", event)
            intent.putExtra("RULE_ITEM", rule)
            return intent
        }

    }
}
