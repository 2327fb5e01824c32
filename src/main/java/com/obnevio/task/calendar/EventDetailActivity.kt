/*
 * Shows one calendar event for viewing, editing or creating, and can share it with attendees. Two
 * activity-scoped view models hold the state. LiveData observers set up in onCreate render it
 * through showEvent, showRepeatRule, showLoading, showShareState and onErrorCodeChange. Taps go
 * through the single onClick dispatcher, which starts picker or setting screens through launchers
 * registered at construction. Each launcher callback turns the returned extras into a setter call
 * on EventViewModel or AttendeeViewModel. The all-day switch's checked state is read back from the
 * view (isAllDayChecked) to choose picker modes, time formats and how reminder results are stored.
 */
package com.obnevio.task.calendar

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import imageload.AvatarLoader
import com.evernote.client.tracker.Tracker
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.util.TaskNoteUtil
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.DateFormatter
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.day.processor.EventTimeUtils
import com.obnevio.task.calendar.helper.BatteryOptimizationHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.viewmodel.AttendeeViewModel
import com.obnevio.task.calendar.viewmodel.EventViewModel
import com.obnevio.task.calendar.widget.NoToggleSwitch
import com.obnevio.task.task.DateTimePickerActivity
import com.obnevio.task.task.RepeatCheckActivity
import com.obnevio.task.util.getRemindText
import com.obnevio.task.util.computeRemindTime
import com.obnevio.task.util.getPickedDateTime
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import logging3.Timber as LogHelper
import app.push.AppNotifyHelper

class EventDetailActivity : EvernoteFragmentActivity(), View.OnClickListener {

    /**
     * Launchers are property initializers, so they are registered before the activity reaches
     * STARTED, as the Activity Result API requires; registering them later (for example in a click
     * handler) would throw.
     */
    private val startTimeLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onStartTimeResult(it) }
    private val endTimeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onEndTimeResult(it)
        }

    private val reminderTypeLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onReminderTypeResult(it) }

    private val reminderTimeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onReminderTimeResult(
                it
            )
        }

    /**
     * Only an OK result that carries a RecurrenceRule under RULE_ITEM is applied; cancel or
     * missing data leaves the current rule untouched. The setter runs in lifecycleScope, so it is
     * cancelled if the activity is destroyed first.
     */
    private val ruleLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getParcelableExtra<RecurrenceRule>("RULE_ITEM")?.let { rule ->
                lifecycleScope.launch { eventViewModel.setRepeatRule(rule) }
            }
        }
    }
    private val attendeeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onAttendeeResult(
                it
            )
        }

    /**
     * Both view models are created lazily on first access, are scoped to this activity and outlive
     * configuration changes, so state shown after rotation comes from them, not from the views.
     */
    internal val eventViewModel by viewModels<EventViewModel>()
    internal val attendeeViewModel by viewModels<AttendeeViewModel>()

    /**
     * Built on first show, anchored to btn_menu; NONE thread-safety is enough because it is only
     * touched from the main thread. Item clicks route into onMenuItemClick.
     */
    private val moreMenu: PopupMenu by lazy(LazyThreadSafetyMode.NONE) {
        PopupMenu(this, findViewById<ImageView>(R.id.btn_menu)).also {
            it.inflate(R.menu.schedule_detail_action_menu)
            it.setOnMenuItemClickListener { item -> onMenuItemClick(item) }
        }
    }

    /**
     * Created on first use; tapping outside cannot dismiss it, so it stays until
     * showLoading(false) hides it.
     */
    private val loadingDialog: ProgressDialog by lazy(LazyThreadSafetyMode.NONE) {
        ProgressDialog(this).also {
            it.setCanceledOnTouchOutside(false)
            it.setMessage(getString(R.string.loading))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_event_detail

    override fun isPinLockable(): Boolean = false

    /**
     * A non-OK result is ignored. With EXIT_EVENT_DETAIL true the event is submitted and this
     * screen closes as well; otherwise the share state edited on the attendee screen replaces the
     * local one.
     */
    private fun onAttendeeResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val exit = result.data?.getBooleanExtra("EXIT_EVENT_DETAIL", false) == true
            if (exit) {
                eventViewModel.submitEvent()
                finish()
            } else {
                result.data?.getParcelableExtra<ScheduleShareState>("EVENT_SHARE_STATE")
                    ?.let { attendeeViewModel.setShareState(it, false) }
            }
        }
    }

    /**
     * The old start time is read before setEventDate, because afterwards the comparison would be
     * against the new value. Only year, month and day are compared. For example, moving the start
     * from 09:00 to 15:00 on the same day leaves dayChanged false, while moving it to the next day
     * re-renders the rule text. A missing picker result becomes -1L.
     */
    internal fun onStartTimeResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val pickedTime = result.data?.let { getPickedDateTime(it) } ?: -1L
            val eventStartTime = eventViewModel.getCurrentEvent().eventStartTime
            val pickedCalendar = Calendar.getInstance()
            pickedCalendar.timeInMillis = pickedTime
            val oldCalendar = Calendar.getInstance()
            oldCalendar.timeInMillis = eventStartTime
            val dayChanged = !(pickedCalendar.get(Calendar.YEAR) == oldCalendar.get(Calendar.YEAR) &&
                pickedCalendar.get(Calendar.MONTH) == oldCalendar.get(Calendar.MONTH) &&
                pickedCalendar.get(Calendar.DAY_OF_MONTH) == oldCalendar.get(Calendar.DAY_OF_MONTH))
            // -1L goes in the end slot; onEndTimeResult makes the mirrored call, so each picker
            // fills only its own slot.
            eventViewModel.setEventDate(pickedTime, -1L)
            // The repeat rule text depends on the start day
            if (dayChanged) {
                showRepeatRule(eventViewModel.getCurrentRule())
            }
        }
    }

    private fun onEndTimeResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val pickedTime = result.data?.let { getPickedDateTime(it) } ?: -1L
            eventViewModel.setEventDate(-1L, pickedTime)
        }
    }

    /**
     * When all-day is on and the picker returned no time, the type is forced to 0. A type of 0
     * always stores -1L as the time. For example, all-day with type 3 and no REMINDER_TIME gives
     * (0, -1L), while a timed event with type 3 and time t gives (3, t).
     */
    private fun onReminderTypeResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val reminderTime = result.data?.getLongExtra("REMINDER_TIME", -1L) ?: -1L
            val pickedType = result.data?.getIntExtra("REMINDER_TYPE", 0) ?: 0
            var reminderType = 0
            if (!isAllDayChecked() || reminderTime != -1L) {
                reminderType = pickedType
            }
            eventViewModel.setEventReminder(reminderType, if (reminderType != 0) reminderTime else -1L)
        }
    }

    /**
     * Results from the all-day date-time picker land here. A time that is zero, negative or
     * missing clears the reminder as (0, 0L); any positive time is stored as type 6 with that
     * exact time. showEvent also treats type 6 as the absolute-time case.
     */
    private fun onReminderTimeResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val pickedTime = result.data?.let { getPickedDateTime(it) } ?: -1L
            if (pickedTime <= 0L) {
                eventViewModel.setEventReminder(0, 0L)
            } else {
                eventViewModel.setEventReminder(6, pickedTime)
            }
            // The notification prompt appears only after a reminder time result, and only when
            // alerts are off and the helper says the prompt may be shown.
            if (!AppNotifyHelper.enableNotificationAlerts(this) && AppNotifyHelper.shouldShowNotifyAlert(this)) {
                AppNotifyHelper.showNotificationDialog(this, AppNotifyHelper.TYPE_TASK_REMINDER, R.string.notify_dialog_content_list)
            }
        }
    }

    /**
     * The menu is dismissed first for every item, and true is returned for every item. runCatching
     * covers only the synchronous tracking call and the coroutine launch; anything thrown inside
     * continueDeleteEvent is raised inside the coroutine, outside this block.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        moreMenu.dismiss()
        if (item.itemId == R.id.delete_schedule) {
            runCatching {
                Tracker.trackEvent("task", "schedule_page", "delete_schedule", null)
                lifecycleScope.launch {
                    continueDeleteEvent()
                }
            }
        }
        return true
    }

    /**
     * Both branches check isShowing, so repeated true or false values do nothing. Showing is
     * skipped while the activity is finishing, because the window is being torn down.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            if (!loadingDialog.isShowing && !isFinishing) {
                loadingDialog.show()
            }
        } else if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * With no right at all, the permission error path runs and no view below is touched. Otherwise
     * the edit right enables or disables every editable field and picker row together.
     */
    private fun showShareState(state: ScheduleShareState) {
        if (state.eventRight == EventRight.NONE) {
            onErrorCodeChange(CommonCode.OPERATION_NOT_PERMIT)
            return
        }
        val canEdit = state.eventRight.canEdit()
        val canShare = state.eventRight.canShare()
        findViewById<EditText>(R.id.et_schedule_title).isEnabled = canEdit
        findViewById<View>(R.id.view_start_time).isClickable = canEdit
        findViewById<View>(R.id.view_end_time).isClickable = canEdit
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isClickable = canEdit
        findViewById<CheckedTextView>(R.id.tv_event_reminder).isClickable = canEdit
        findViewById<CheckedTextView>(R.id.tv_event_repeat_style).isClickable = canEdit
        findViewById<CheckedTextView>(R.id.tv_event_calendar_name).isClickable = canEdit
        findViewById<EditText>(R.id.et_task_description).isEnabled = canEdit

        // A null attendee list is treated as empty.
        val attendees = state.attendees ?: emptyList()
        val empty = attendees.isEmpty()
        val enableShare = state.enableShare
        // The label is either the empty-state text or the invitee text followed by the count, such
        // as the invitee label plus " 3".
        findViewById<CheckedTextView>(R.id.tv_event_attendee).text = if (empty) {
            getString(R.string.schedule_attendee_empty)
        } else {
            getString(R.string.schedule_attendee_invitees) + " " + attendees.size
        }
        findViewById<CheckedTextView>(R.id.tv_event_attendee).isChecked = !empty
        // The row is hidden when there are no attendees and no share right, while isLoading() is
        // true, or when sharing is disabled. For example, 3 attendees, no share right, sharing
        // enabled and not loading shows the row but hides the invite button.
        findViewById<CheckedTextView>(R.id.tv_event_attendee).isVisible =
            !(empty && !canShare || eventViewModel.isLoading() || !enableShare)
        findViewById<TextView>(R.id.tv_event_invite).isVisible = !empty && canShare && enableShare
        // "View all" appears only with more than 5 attendees and sharing enabled, matching the
        // 5-row cap below. Seven attendees give 5 rows plus this link.
        findViewById<TextView>(R.id.tv_event_view_all).isVisible = !(attendees.size <= 5 || !enableShare)
        // Rows are rebuilt only when sharing is enabled. removeAllViews runs first so that each
        // share-state emission does not add duplicate rows.
        if (enableShare) {
            val attendeeLayout = findViewById<LinearLayout>(R.id.ll_attendees)
            attendeeLayout.removeAllViews()
            for (attendee in attendees.take(5)) {
                // Inflating with attachToRoot false takes layout params from the container; the
                // explicit addView then attaches the row.
                val itemView = LayoutInflater.from(this)
                    .inflate(R.layout.list_item_event_attendee_detail, attendeeLayout, false)
                val avatarView = itemView.findViewById<ImageView>(R.id.iv_attendee_avatar)
                itemView.findViewById<TextView>(R.id.tv_attendee_name).text = attendee.attendeeName.toString()
                AvatarLoader.loadImage(avatarView, attendee.attendeeAvatar, R.drawable.ic_event_attendee_unset)
                attendeeLayout.addView(itemView)
            }
        }
    }

    /**
     * The action bar is refreshed on every event emission, because its create-mode look depends on
     * eventViewModel.isLoading().
     */
    private fun showEvent(event: ScheduleEvent) {
        refreshActionBar()
        // The switch is set before isAllDayChecked() is read below, so the time format and
        // reminder text follow this event's all-day flag.
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isChecked = event.allDay
        // Title and description are written only when non-empty, so an empty value never clears
        // the field. setText also fires the doAfterTextChanged watchers from onCreate, which write
        // the same text back to the view model.
        if (!event.description.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_task_description).setText(event.description.toString())
        }
        findViewById<ImageView>(R.id.iv_schedule_description).setImageResource(
            if (event.description.isNullOrEmpty()) {
                R.drawable.ic_event_description_unset
            } else {
                R.drawable.ic_event_description_setted
            }
        )
        if (!event.title.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_schedule_title).setText(event.title.toString())
        }
        // Moving focus to the container takes it from the edit fields; the description field's
        // focus listener then hides the keyboard.
        findViewById<LinearLayout>(R.id.ll_schedule_layout).requestFocus()

        val timeFormat = getString(
            if (isAllDayChecked()) R.string.schedule_details_time_all_day_format
            else R.string.schedule_details_time_format
        )
        findViewById<TextView>(R.id.tv_start_time).text =
            DateFormatter.formatDate(timeFormat, Locale.getDefault(), event.eventStartTime)
        findViewById<TextView>(R.id.tv_end_time).text =
            DateFormatter.formatDate(timeFormat, Locale.getDefault(), event.eventEndTime)
        findViewById<TextView>(R.id.tv_start_date).text = EventTimeUtils.formatDate(event.eventStartTime)
        findViewById<TextView>(R.id.tv_end_date).text = EventTimeUtils.formatDate(event.eventEndTime)

        // For all-day events, any type other than 6 is described relative to the event start time.
        // Type 6 uses its stored absolute reminderTime on both all-day and timed events.
        findViewById<CheckedTextView>(R.id.tv_event_reminder).text = getRemindText(
            event.reminderType,
            if (isAllDayChecked() && event.reminderType != 6) event.eventStartTime else event.reminderTime,
            eventViewModel.isRuleAvailable(),
            true
        )
        // The last argument is true only for type 6, the absolute-time reminder. A result of zero
        // or less counts as no trigger, so it keeps the normal color.
        val triggerTime = computeRemindTime(
            event.eventStartTime,
            event.reminderType,
            event.reminderTime,
            event.reminderType == 6
        )
        // A reminder already in the past is shown in red
        if (triggerTime > 0L && triggerTime < System.currentTimeMillis()) {
            findViewById<CheckedTextView>(R.id.tv_event_reminder)
                .setTextColor(resources.getColor(R.color.task_red))
        } else {
            findViewById<CheckedTextView>(R.id.tv_event_reminder)
                .setTextColor(resources.getColorStateList(R.color.selector_task_label_color))
        }
        findViewById<CheckedTextView>(R.id.tv_event_reminder).isChecked = event.reminderType != 0

        findViewById<CheckedTextView>(R.id.tv_event_calendar_name).isChecked = true
        // A system event always shows the system calendar name, even if its id is
        // "default_calendar". A null name otherwise falls back to the default calendar name.
        val calendarName = when {
            event.systemEvent -> getString(R.string.event_system_calendar_name)
            event.calendarId == "default_calendar" -> getString(R.string.event_default_calendar_name)
            else -> event.calendarName ?: getString(R.string.event_default_calendar_name)
        }
        findViewById<CheckedTextView>(R.id.tv_event_calendar_name).text = calendarName

        // The note row appears only when a related note exists and has a non-empty title; its
        // operation icon is always hidden here.
        if (eventViewModel.hasRelateNote()) {
            if (event.relateNoteTitle.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.ll_task_note).isVisible = false
            } else {
                findViewById<LinearLayout>(R.id.ll_task_note).isVisible = true
                findViewById<TextView>(R.id.tv_task_note_desc).text =
                    event.relateNoteTitle ?: getString(R.string.task_detail_notes)
                findViewById<ImageView>(R.id.iv_task_note_operation).isVisible = false
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_task_note).isVisible = false
        }
    }

    internal fun goPaywall() {
        if (LogHelper.isLoggable(3, null)) {
            LogHelper.log(3, null, null, "EventDetailActivity goPaywallActivity")
        }
        // The paywall dialog is shown first, then the upsell view is tracked.
        PayWallChecker.getInstance().showPayWallDialog(this, 5, false)
        Tracker.trackEvent("paywall", "saw_upsell", "repeat_schedule", null)
    }

    /**
     * Called with needRefresh true on the first share from the attendee row, and false from the
     * invite button. Without a network connection only a toast is shown, and no loading state or
     * request happens.
     */
    private fun inviteAttendees(needRefresh: Boolean) {
        if (!ScheduleOperationHelper.checkNetWork(false)) {
            ToastUtils.show(R.string.event_no_network)
            return
        }
        lifecycleScope.launch {
            eventViewModel.showLoading(true)
            // The loading indicator is toggled through the view model around the suspendable
            // invite call.
            val code = attendeeViewModel.inviteJoinPrevious()
            eventViewModel.showLoading(false)
            if (code == CommonCode.NONE) {
                attendeeViewModel.setShare(true)
                if (needRefresh) {
                    attendeeViewModel.refreshData()
                }
                Tracker.trackEvent("task", "schedule_page", "invite_success", null)
            } else if (ScheduleOperationHelper.handleErrorCode(code, false) != CommonCode.OPTION_NOTHING) {
                ToastUtils.show(R.string.event_fail)
            }
        }
    }

    /**
     * Reads the switch, not the model, so it reflects what the user currently sees. Pickers,
     * reminder handling and time formats all depend on it.
     */
    private fun isAllDayChecked(): Boolean {
        return findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isChecked
    }

    /**
     * Null codes and calls made while the activity is finishing are ignored. The handler runs in a
     * coroutine with its dialog flag set, and only an OPTION_CANCEL answer closes this screen.
     */
    private fun onErrorCodeChange(code: CommonCode?) {
        if (code == null) {
            return
        }
        if (isFinishing) {
            return
        }
        lifecycleScope.launch {
            if (ScheduleOperationHelper.handleErrorCode(code, true) == CommonCode.OPTION_CANCEL) {
                finish()
                setResult(0)
            }
        }
    }

    /**
     * An available rule shows its repeat text followed by two spaces and its end text. The repeat
     * text is computed from the effective start time, which is why onStartTimeResult re-renders it
     * when the start day changes. The checked state comes from the view model's rule, not from the
     * argument.
     */
    private fun showRepeatRule(rule: RecurrenceRule) {
        val ruleText = if (rule.ruleAvailable()) {
            rule.getOldRepeatStyleStr(eventViewModel.getEffectiveStartTime()) + "  " + rule.getRepeatEndStyleStr()
        } else {
            getString(R.string.schedule_select_repeat_rule_title)
        }
        findViewById<CheckedTextView>(R.id.tv_event_repeat_style).text = ruleText
        findViewById<CheckedTextView>(R.id.tv_event_repeat_style).isChecked = eventViewModel.isRuleAvailable()
    }

    /**
     * The current share state goes to the attendee screen; its answer comes back through
     * onAttendeeResult.
     */
    private fun openAttendeeList() {
        val state = attendeeViewModel.getShareState()
        val intent = Intent()
        intent.setClass(this, EventAttendeeActivity::class.java)
        intent.putExtra("EVENT_SHARE_STATE", state)
        attendeeLauncher.launch(intent)
    }

    /**
     * While isLoading() is true the screen is in create mode: the "new" title, commit and cancel
     * are shown, and menu and back are hidden. Otherwise it is the reverse. It runs after initData
     * and on every event emission.
     */
    internal fun refreshActionBar() {
        val createMode = eventViewModel.isLoading()
        val titleRes = if (createMode) R.string.schedule_new else R.string.schedule_details
        findViewById<TextView>(R.id.tv_title).text = getString(titleRes)
        findViewById<TextView>(R.id.btn_commit).isVisible = createMode
        findViewById<ImageView>(R.id.btn_menu).isVisible = !createMode
        findViewById<ImageView>(R.id.btn_back).isVisible = !createMode
        findViewById<TextView>(R.id.btn_cancel).isVisible = createMode
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            // While loading or in error the screen just closes. Pending changes are saved in a
            // coroutine instead of finishing here. With nothing changed it closes directly.
            R.id.btn_back -> {
                if (eventViewModel.isLoading() || eventViewModel.hasError()) {
                    finish()
                } else if (eventViewModel.hasChanged()) {
                    lifecycleScope.launch {
                        saveEventCoroutine()
                    }
                } else {
                    finish()
                }
            }
            R.id.btn_cancel -> finish()
            R.id.btn_commit -> {
                // Commit does nothing while the view model reports an error.
                if (!eventViewModel.hasError())
                    lifecycleScope.launch {
                        continueCreateNewEvent()
                    }
            }
            R.id.btn_menu -> {
                Tracker.trackEvent("task", "schedule_page", "more_sets", null)
                moreMenu.show()
            }
            // The model gets the negation of the switch's state at click time. The switch itself
            // is set from event.allDay in showEvent, so "open_all_day" is tracked when it was off
            // before the tap.
            R.id.switch_enable_all_day -> {
                val enable = findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).isChecked
                eventViewModel.applyAllDayChange(!enable)
                if (!enable) {
                    Tracker.trackEvent("task", "schedule_page", "open_all_day", null)
                } else {
                    Tracker.trackEvent("task", "schedule_page", "close_all_day", null)
                }
            }
            R.id.ll_task_note -> {
                if (eventViewModel.hasRelateNote()) {
                    TaskNoteUtil.openLinkedNote(
                        this,
                        eventViewModel.getCurrentEvent().relateNoteGuid,
                        supportFragmentManager
                    )
                }
            }
            R.id.ll_attendees -> openAttendeeList()
            // Acts only when sharing is enabled and the user may share. An event already shared
            // opens the list; otherwise an invite is sent and the data refreshed afterwards.
            R.id.tv_event_attendee -> {
                Tracker.trackEvent("task", "schedule_page", "click_invite", null)
                val shareState = attendeeViewModel.getShareState()
                if (shareState.enableShare && shareState.eventRight.canShare()) {
                    if (shareState.isShared) {
                        openAttendeeList()
                    } else {
                        inviteAttendees(true)
                    }
                }
            }
            R.id.tv_event_invite -> {
                Tracker.trackEvent("task", "schedule_page", "click_invite", null)
                inviteAttendees(false)
            }
            R.id.tv_event_view_all -> {
                openAttendeeList()
                Tracker.trackEvent("task", "schedule_page", "click_all_members", null)
            }
            // All-day events open the picker without the time part. The current start time
            // pre-fills it, and the result arrives in onStartTimeResult.
            R.id.view_start_time -> {
                Tracker.trackEvent("task", "schedule_page", "starts_time_sets", null)
                val startTime = eventViewModel.getCurrentEvent().eventStartTime
                val includeTime = !isAllDayChecked()
                val timeIntent = Intent(this, DateTimePickerActivity::class.java)
                timeIntent.putExtra("TASK_TIME_INCLUDE", includeTime)
                timeIntent.putExtra("EXTRA_DATE_TIME_PICK", startTime)
                timeIntent.putExtra(
                    "EXTRA_DATA_REQUEST_CODE",
                    26006
                )
                startTimeLauncher.launch(timeIntent)
            }
            // Mirrors the start picker for the end time; the result arrives in onEndTimeResult.
            R.id.view_end_time -> {
                Tracker.trackEvent("task", "schedule_page", "ends_time_sets", null)
                val endTime = eventViewModel.getCurrentEvent().eventEndTime
                val includeTime = !isAllDayChecked()
                val timeIntent = Intent(this, DateTimePickerActivity::class.java)
                timeIntent.putExtra("TASK_TIME_INCLUDE", includeTime)
                timeIntent.putExtra("EXTRA_DATE_TIME_PICK", endTime)
                timeIntent.putExtra(
                    "EXTRA_DATA_REQUEST_CODE",
                    27007
                )
                endTimeLauncher.launch(timeIntent)
            }
            R.id.tv_event_reminder -> {
                Tracker.trackEvent("task", "schedule_page", "alert_time_sets", null)
                // If the battery dialog is shown, the picker is not opened on this tap.
                if (BatteryOptimizationHelper.showIgnoreBatteryDialog()) return

                val event = eventViewModel.getCurrentEvent()
                var reminderTime = event.eventStartTime
                // Picker seed: an existing reminder time wins; otherwise a timed event uses its
                // start time.
                if (event.reminderTime > 0) {
                    reminderTime = event.reminderTime
                } else if (isAllDayChecked()) {
                    // All-day events: current time of day on the event's date
                    val now = System.currentTimeMillis()
                    // Takes year, month and day from the event start, then the current clock time
                    // with milliseconds zeroed. For example, an event on the 10th tapped at
                    // 14:30:12.345 on the 3rd seeds 14:30:12.000 on the 10th.
                    val calendar = Calendar.getInstance().also {
                        it.timeInMillis = reminderTime
                    }
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH)
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    calendar.timeInMillis = now
                    calendar.set(Calendar.MILLISECOND, 0)
                    calendar.set(year, month, day)
                    reminderTime = calendar.timeInMillis
                }
                // All-day events pick an exact date and time, handled by onReminderTimeResult.
                // Timed events pick a reminder type on RepeatCheckActivity, handled by
                // onReminderTypeResult. The request code differs by whether a repeat rule is set,
                // and the two screens read it under different extra keys.
                if (isAllDayChecked()) {
                    val requestCode = if (!eventViewModel.isRuleAvailable()) {
                        29009
                    } else {
                        28008
                    }
                    val timeIntent = Intent(this, DateTimePickerActivity::class.java)
                    timeIntent.putExtra("TASK_TIME_INCLUDE", true)
                    timeIntent.putExtra("EXTRA_DATE_TIME_PICK", reminderTime)
                    timeIntent.putExtra(
                        "EXTRA_DATA_REQUEST_CODE",
                        requestCode
                    )
                    reminderTimeLauncher.launch(timeIntent)
                } else {
                    val requestCode = if (!eventViewModel.isRuleAvailable()) {
                        29009
                    } else {
                        28008
                    }
                    val repeatIntent = Intent(this, RepeatCheckActivity::class.java)
                    repeatIntent.putExtra("REMINDER_TIME", reminderTime)
                    repeatIntent.putExtra("REMINDER_TYPE", event.reminderType)
                    repeatIntent.putExtra("request_code", requestCode)
                    reminderTypeLauncher.launch(repeatIntent)
                }
            }
            // The current event and rule go to the setting screen; a chosen rule comes back
            // through ruleLauncher.
            R.id.tv_event_repeat_style -> {
                Tracker.trackEvent("task", "schedule_page", "repeat_schedule_sets", null)
                val rule = eventViewModel.getCurrentRule()
                val event = eventViewModel.getCurrentEvent()
                val intent = Intent(this, EventSettingActivity::class.java).apply {
                    putExtra("EVENT_ITEM", event)
                    putExtra("RULE_ITEM", rule)
                }
                ruleLauncher.launch(intent)
            }
            else -> {
            }
        }
    }

    /**
     * Every findViewById below needs the content view to be set once super.onCreate returns;
     * otherwise each lookup would fail.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.view_start_time).setOnClickListener(this)
        findViewById<View>(R.id.view_end_time).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tv_event_reminder).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tv_event_repeat_style).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_commit).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_menu).setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.tv_event_attendee).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_event_invite).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_event_view_all).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_attendees).setOnClickListener(this)
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_task_note).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_task_note_operation).setOnClickListener(this)

        // Toggling the switch re-renders the whole current event, so time formats and reminder
        // text follow the new all-day state.
        findViewById<NoToggleSwitch>(R.id.switch_enable_all_day)
            .setOnCheckedChangeListener { _, _ ->
                eventViewModel.getEventLiveData().value?.let { showEvent(it) }
            }
        findViewById<EditText>(R.id.et_schedule_title).doAfterTextChanged {
            eventViewModel.setEventTitle(it?.toString())
        }
        findViewById<EditText>(R.id.et_task_description).doAfterTextChanged {
            eventViewModel.updateDescription(it?.toString())
        }
        findViewById<EditText>(R.id.et_task_description).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    val inputManager =
                        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        // Observers are tied to this activity's lifecycle and deliver only while it is at least
        // started. The event, rule, loading, share-state and result streams each feed one render
        // method.
        eventViewModel.getEventLiveData().observe(this) { showEvent(it) }
        eventViewModel.getRuleLiveData().observe(this) { showRepeatRule(it) }
        eventViewModel.loadingLiveData.observe(this) { show -> showLoading(show) }
        attendeeViewModel.shareStateLiveData.observe(this) { showShareState(it) }
        eventViewModel.getResultLiveData().observe(this) { onErrorCodeChange(it) }

        // Runs in its own coroutine, so it does not hold back initData below.
        lifecycleScope.launch { observeSyncEventCompleted(this) }
        // The extras read here are the ones createIntent writes. The action bar is refreshed only
        // after initData returns, because create mode is read from isLoading().
        lifecycleScope.launch {
            eventViewModel.initData(
                intent.getParcelableExtra("EVENT_ITEM"),
                intent.getBooleanExtra("CREATE_MODE", false)
            )
            refreshActionBar()
        }

        Tracker.trackEvent("task", "schedule_page", "show", null)
    }

    companion object {
        /** An operation's result code, handled as the result observer does. */
        @JvmStatic
        fun onErrorCodeChanged(activity: EventDetailActivity, code: CommonCode?) = activity.onErrorCodeChange(code)

        /** The event's repeat rule, shown as the rule observer does. */
        @JvmStatic
        fun onRecurrenceRuleChanged(activity: EventDetailActivity, rule: RecurrenceRule) = activity.showRepeatRule(rule)

        /** The attendees' share state, shown as the shareStateLiveData observer does (null shows nothing). */
        @JvmStatic
        fun updateShareState(activity: EventDetailActivity, state: ScheduleShareState?) {
            state?.let { activity.showShareState(it) }
        }

        /** The loading state, shown or hidden as the loadingLiveData observer does (null hides it). */
        @JvmStatic
        fun onLoadingVisibilityChanged(activity: EventDetailActivity, show: Boolean?) = activity.showLoading(show == true)

        /** The loaded event, shown as the event observer does (null shows nothing). */
        @JvmStatic
        fun onEventChanged(activity: EventDetailActivity, event: ScheduleEvent?) {
            event?.let { activity.showEvent(it) }
        }

        /**
         * Builds the launch intent with the two extras onCreate reads; createMode true opens the
         * screen in create mode.
         */
        fun createIntent(context: Context, event: ScheduleEvent, createMode: Boolean): Intent {
            return Intent(context, EventDetailActivity::class.java).apply {
                putExtra("EVENT_ITEM", event)
                putExtra("CREATE_MODE", createMode)
            }
        }
    }
}
