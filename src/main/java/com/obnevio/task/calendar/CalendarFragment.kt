/*
 * Hosts the calendar screen: a header, a collapsible switcher for list, month, week and day views,
 * and a container that shows one child fragment at a time. The selected view type, selected time,
 * data-changed flag and create messages are kept in an activity-scoped CalendarViewModel, and
 * LiveData observers here turn their changes into header updates, child swaps, refreshes and
 * activity launches. Header clicks go through CalendarFragmentClickListener to onHeaderClick.
 * Results from the floating menu, the event detail screen and the paywall check come back into
 * this fragment, which updates the view model or tracks the outcome.
 */
package com.obnevio.task.calendar

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.core.app.ActivityOptionsCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import com.evernote.client.tracker.Tracker
import com.evernote.task.event.SyncCompleteEvent
import com.evernote.task.model.FixedTaskList
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.ui.activity.TaskInputActivity
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.CreateScheduleMessage
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ViewType
import com.obnevio.task.calendar.day.fragment.DayOrWeekFragment
import com.obnevio.task.calendar.helper.DateTimeUtils
import com.obnevio.task.calendar.month.MonthFragment
import com.obnevio.task.calendar.viewmodel.CalendarViewModel
import com.obnevio.rxbus.RxBus as EventBus
import logging3.Timber as Logger
import app.dialog2.MonthYearPickerDialog
import app.util2.DateUtils2
import java.util.Calendar

class CalendarFragment : BaseFragment() {

    companion object {
        /**
         * Returned by getDialogId.
         */
        const val DEFAULT_ID = 0

        /** A new view type (day, week, month...), handled as the viewTypeLiveData observer does. */
        @JvmStatic
        fun onViewTypeChanged(fragment: CalendarFragment, type: ViewType) = fragment.onViewTypeChanged(type)

        /** The month view's paywall check answered (PaywallResultListener). */
        @JvmStatic
        fun onPaywallResult(fragment: CalendarFragment, hit: Boolean) = fragment.onPaywallResult(hit)

        /** A create-schedule message, as the createMessageLiveData observer handles it. */
        @JvmStatic
        fun onCreateScheduleMessage(fragment: CalendarFragment, message: CreateScheduleMessage?) =
            fragment.onCreateScheduleMessage(message)
    }

    /**
     * The view model comes from the activity's store rather than this fragment's, so any fragment
     * of the same activity that asks for CalendarViewModel there gets this same instance and its
     * state.
     */
    private val viewModel by createViewModelLazy(
        CalendarViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory }
    )
    /**
     * All launchers are registered in field initializers, during construction, because
     * registerForActivityResult must run before the fragment is created. Task input results go to
     * the shared CalendarResultCallback instance, not to this fragment.
     */
    private val taskInputLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CalendarResultCallback.instance::onActivityResult)
    private val createScheduleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onCreateScheduleResult(result)
    }
    private val floatingMenuLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onFloatingMenuResult(result)
    }
    /**
     * Each child view is built once and reused, so later switches find it already added and only
     * show or hide it. DayOrWeekFragment gets its day count from the argument: 7 here and 1 for
     * the day view.
     */
    private val weekFragment by lazy { DayOrWeekFragment().apply { arguments = Bundle().apply { putInt("PARAM_NUM_OF_DAYS", 7) } } }
    private val dayFragment by lazy { DayOrWeekFragment().apply { arguments = Bundle().apply { putInt("PARAM_NUM_OF_DAYS", 1) } } }
    private val monthFragment by lazy { MonthFragment().apply { arguments = bundleOf("view_type" to ViewType.MONTH.value) } }
    private val listFragment by lazy { MonthFragment().apply { arguments = bundleOf("view_type" to ViewType.LIST.value) } }

    /**
     * The listener is created only from onViewCreated on the main thread, so no lazy locking is
     * used.
     */
    private val viewClickListener by lazy(LazyThreadSafetyMode.NONE) { CalendarFragmentClickListener(this@CalendarFragment) }
    /**
     * Lazy because resources are only available once the fragment is attached; the value is the
     * switcher's expanded height in pixels.
     */
    private val switcherHeight by lazy { resources.getDimensionPixelSize(R.dimen.d_100) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The bus registration here lets bus events reach syncCompleteRefresh; onDestroy removes
        // it.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All eight header and switcher views share one listener, which routes by view id into
        // onHeaderClick.
        requireView().findViewById<View>(R.id.header_switch_pick_text).setOnClickListener(viewClickListener)
        requireView().findViewById<View>(R.id.header_switch_pick_icon).setOnClickListener(viewClickListener)
        requireView().findViewById<View>(R.id.iv_add_task_or_event).setOnClickListener(viewClickListener)
        requireView().findViewById<View>(R.id.header_switch_model).setOnClickListener(viewClickListener)
        requireView().findViewById<View>(R.id.switch_btn_list).setOnClickListener(viewClickListener)
        requireView().findViewById<View>(R.id.switch_btn_month).setOnClickListener(viewClickListener)
        requireView().findViewById<View>(R.id.switch_btn_week).setOnClickListener(viewClickListener)
        requireView().findViewById<View>(R.id.switch_btn_day).setOnClickListener(viewClickListener)
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are added again if it is recreated.
        viewModel.viewTypeLiveData.observe(viewLifecycleOwner) { onViewTypeChanged(it) }
        viewModel.selectedTimeLiveData.observe(viewLifecycleOwner) {
            // The header text shows the selected time in the format from
            // task_time_format_without_day.
            requireView().findViewById<TextView>(R.id.header_switch_pick_text).text = android.text.format.DateFormat.format(getString(R.string.task_time_format_without_day), it)
        }
        viewModel.dataChangedLiveData.observe(viewLifecycleOwner) { onLoadFinished(it) }
        viewModel.createMessageLiveData.observe(viewLifecycleOwner) { onCreateScheduleMessage(it) }
    }

    @Keep
    @RxBusSubscribe
    fun syncCompleteRefresh(event: SyncCompleteEvent) {
        // After a sync completes, events are synced through the view model and the visible child
        // is refreshed once that finishes.
        viewModel.syncEvents { refreshCurrentFragment() }
    }

    private fun onViewTypeChanged(type: ViewType) {
        updateViewTypeButtons(type)
        // Loading is hidden before the swap; currentFragment reads the view type already stored in
        // the LiveData, which is the type passed in here.
        viewModel.hideLoading()
        showChildFragment(currentFragment, R.id.fragment_container)
    }

    internal fun onFloatingMenuResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // menu item 1 creates a schedule, menu item 2 creates a task
            when (result.data?.getIntExtra("RESULT_MENU_ITEM", 0)) {
                1 -> {
                    val startTime = when (viewModel.viewTypeLiveData.value) {
                        // In week view the start hour depends on whether the selected time falls
                        // in the current week.
                        ViewType.WEEK -> if (DateTimeUtils.weekOfYear(System.currentTimeMillis()) == DateTimeUtils.weekOfYear(viewModel.selectedTime)) {
                            DateTimeUtils.startOfNextHour(0L)
                        } else {
                            DateTimeUtils.startOfNextHour(viewModel.selectedTime)
                        }
                        else -> run {
                            val selectedTime = viewModel.selectedTime
                            val cal = Calendar.getInstance()
                            // The hour comes from the current clock even when a selected date
                            // replaces the day below. Example: at 14:20 with the 5th selected, the
                            // start is 15:00 on the 5th. At 23:xx the hour becomes 24, which
                            // Calendar rolls into 00:00 of the next day.
                            val h24 = cal.get(Calendar.HOUR_OF_DAY)
                            // A selected time of zero or less keeps today's date.
                            if (selectedTime > 0) {
                                cal.timeInMillis = selectedTime
                            }
                            cal.set(
                                Calendar.HOUR_OF_DAY,
                                h24 + 1
                            )
                            cal.set(Calendar.MINUTE, 0)
                            cal.set(Calendar.SECOND, 0)
                            cal.set(Calendar.MILLISECOND, 0)
                            cal.timeInMillis
                        }
                    }
                    // Every new schedule starts one hour long; prepareCreateMessage hands the
                    // range to the view model, and createMessageLiveData then brings it back to
                    // onCreateScheduleMessage.
                    val endTime = startTime + 3600000L
                    viewModel.prepareCreateMessage(startTime, endTime)
                }
                2 -> {
                    // A new task starts at the selected time cut to the minute and is put into the
                    // fixed TODAY list, whose guid and title go to the input screen.
                    val startTime = with(DateUtils2) { viewModel.selectedTime.truncateToMinute() }
                    val date = FixedTaskList.TODAY
                    val intent = TaskInputActivity.createIntent(context, startTime, date.guid, getString(date.title), viewModel.calendarViewName)
                    taskInputLauncher.launch(intent)
                    Tracker.trackEvent("task", viewModel.calendarViewName, "create_task", null)
                }
            }
        }
    }

    internal fun onCreateScheduleResult(result: ActivityResult) {
        // Success is tracked only for OK results of a creation, with a separate action name when
        // the creation began from a long press.
        if (result.resultCode == Activity.RESULT_OK && viewModel.isCreate) {
            val isTimeline = viewModel.isLongPress
            Tracker.trackEvent("task", viewModel.calendarViewName, if (isTimeline) "timeline_create_success" else "create_schedule_success", null)
        }
        // The data-changed flag and the pending create message are reset for every result,
        // including canceled or edit results, so a stale message is not handled again.
        viewModel.setDataChanged(false)
        viewModel.clearCreateMessage()
    }

    internal fun onLoadFinished(isNeedSync: Boolean) {
        // Any exception from syncing or refreshing is swallowed here.
        runCatching {
            if (isNeedSync) {
                viewModel.syncEvents { refreshCurrentFragment() }
            } else {
                refreshCurrentFragment()
            }
        }
    }

    private fun onCreateScheduleMessage(message: CreateScheduleMessage?) {
        // Null messages and messages with a zero start or end time launch nothing.
        if (message != null && message.endTime != 0L && message.startTime != 0L) {
            val creation = ScheduleEvent(guid = message.guid, eventStartTime = message.startTime, eventEndTime = message.endTime, allDay = message.allDay)
            val intent = EventDetailActivity.createIntent(requireContext(), creation, message.create)
            createScheduleLauncher.launch(intent)
            // Only creations are tracked; opening an existing event for editing is not.
            if (message.create) {
                Tracker.trackEvent("task", viewModel.calendarViewName, if (message.longPress) "timeline_create" else "create_schedule", null)
            }
        }
    }

    internal fun onPaywallResult(hit: Boolean) {
        // The month view is applied only when the paywall check returns false; otherwise the
        // buttons and view stay as they were.
        if (!hit) {
            val type = ViewType.MONTH
            updateViewTypeButtons(type)
            applyViewType(type)
        }
    }

    internal fun onHeaderClick(view: View?) {
        // Clicks after the fragment is detached are dropped because the view model and view
        // lookups below need an attached fragment.
        if (view == null || !isAdded) {
            return
        }
        when (view.id) {
            R.id.header_switch_pick_text -> {//date
                val time = viewModel.selectedTime
                val current = System.currentTimeMillis()
                // used is true when the selected time already lies in the current period of the
                // active view: the same week for week, the same day for day, the same month for
                // month and list. Example: in week view with week 10 selected while today is in
                // week 12, used is false and the selection jumps to now. Any other view type
                // counts as not in the current period.
                val used = when (viewModel.viewTypeLiveData.value) {
                    ViewType.WEEK -> {
                        val selected = Calendar.getInstance()
                        selected.timeInMillis = time
                        val today = Calendar.getInstance()
                        today.timeInMillis = current
                        // WEEK_OF_YEAR follows the default locale's week rules, since
                        // Calendar.getInstance uses the default locale.
                        selected.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                            selected.get(Calendar.WEEK_OF_YEAR) == today.get(Calendar.WEEK_OF_YEAR)
                    }
                    ViewType.DAY -> {
                        val selected = Calendar.getInstance()
                        selected.timeInMillis = time
                        val today = Calendar.getInstance()
                        today.timeInMillis = current
                        selected.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                            selected.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                            selected.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                    }
                    ViewType.MONTH, ViewType.LIST -> {
                        val selected = Calendar.getInstance()
                        selected.timeInMillis = time
                        val today = Calendar.getInstance()
                        today.timeInMillis = current
                        selected.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                            selected.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    }
                    else -> false
                }
                if (!used) {
                    viewModel.setSelectedTime(System.currentTimeMillis())
                    Tracker.trackEvent("task", "date", "back_to_today", null)
                }
            }
            R.id.header_switch_pick_icon -> {//pick time
                val dialog = MonthYearPickerDialog(mActivity, MonthChangeConfirmCallback(this@CalendarFragment), ShowHeaderSwitchModelAction(this@CalendarFragment))
                // The view-name header button is hidden while the month and year picker is open.
                requireView().findViewById<View>(R.id.header_switch_model).visibility = View.GONE
                // The picker starts from the selected time kept in CalendarData and the text shown
                // in the header.
                val cal = CalendarData.selectedTimeInMills
                dialog.show(cal, requireView().findViewById<TextView>(R.id.header_switch_pick_text).text)
                Tracker.trackEvent("task", viewModel.calendarViewName, "change_month", null)
            }
            R.id.iv_add_task_or_event -> {
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                Tracker.trackEvent("task", viewModel.calendarViewName, "click_create", null)
                val rect = Rect()
                // The button's on-screen bounds are passed to the floating menu in TARGET_RECT,
                // and the button is also the shared element of the scene transition.
                requireView().findViewById<ImageView>(R.id.iv_add_task_or_event)?.getGlobalVisibleRect(rect)
                val intent = Intent(context, FloatingMenuActivity::class.java)
                intent.putExtra("TARGET_RECT", rect)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), requireView().findViewById<ImageView>(R.id.iv_add_task_or_event), requireContext().getString(R.string.menu_item_event))
                // The menu's choice comes back through floatingMenuLauncher to
                // onFloatingMenuResult.
                floatingMenuLauncher.launch(intent, options)
            }
            R.id.header_switch_model -> {
                // This button only opens or closes the switcher; it does not change the view type.
                toggleViewTypeSwitcher()
                Tracker.trackEvent("task", "calendar_view", "switch_click", null)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010Task\u3011trackEvent: action=calendar_view, label=switch_click")
                }
            }
            R.id.switch_btn_list -> {
                val type = ViewType.LIST
                // Each view button marks itself selected, stores the new type, which reaches
                // onViewTypeChanged through the LiveData observer, and collapses the switcher.
                updateViewTypeButtons(type)
                viewModel.setViewType(type)
                toggleViewTypeSwitcher()
                Tracker.trackEvent("task", "calendar_view", "switch_click_view", null)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010Task\u3011trackEvent: action=calendar_view, label=switch_click_view")
                }
            }
            R.id.switch_btn_month -> {
                // Month view is not applied here; the paywall checker decides, and onPaywallResult
                // switches only when it returns false.
                PayWallChecker.getInstance().checkCalendarMonthHitPayWall(this@CalendarFragment, PaywallResultListener(this@CalendarFragment))
                Tracker.trackEvent("task", "calendar_view", "switch_click_month", null)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010Task\u3011trackEvent: action=calendar_view, label=switch_click_month")
                }
            }
            R.id.switch_btn_week -> {
                val type = ViewType.WEEK
                updateViewTypeButtons(type)
                viewModel.setViewType(type)
                toggleViewTypeSwitcher()
                Tracker.trackEvent("task", "calendar_view", "switch_click_week", null)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010Task\u3011trackEvent: action=calendar_view, label=switch_click_week")
                }
            }
            R.id.switch_btn_day -> {
                val type = ViewType.DAY
                updateViewTypeButtons(type)
                viewModel.setViewType(type)
                toggleViewTypeSwitcher()
                Tracker.trackEvent("task", "calendar_view", "switch_click_day", null)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010Task\u3011trackEvent: action=calendar_view, label=switch_click_day")
                }
            }
        }
    }

    internal fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
        // reset selected date
        val cal = Calendar.getInstance()
        // Calendar months are zero-based, so month must already be in that form. Hours, minutes
        // and seconds keep the current clock time.
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month
        cal[Calendar.DATE] = dayOfMonth
        viewModel.setSelectedTime(cal.timeInMillis)
    }

    private fun toggleViewTypeSwitcher() {
        val switcher = requireView().findViewById<LinearLayout>(R.id.view_type_switcher_container)
        // The switcher counts as hidden whenever its height is not exactly the expanded height, so
        // a click during an animation reverses toward the other state.
        val showing = switcher.layoutParams.height != switcherHeight
        if (switcher.visibility != View.VISIBLE) {
            switcher.visibility = View.VISIBLE
        }
        // Opening grows the height from 1 to the full height while sliding the view down from one
        // full height above; closing runs both animations in reverse. Both run together for 400
        // ms, slowing down toward the end.
        val heightAnimator = ValueAnimator.ofInt(if (showing) 1 else switcherHeight, if (showing) switcherHeight else 1).apply {
            addUpdateListener(ViewHeightUpdateListener(switcher))
        }
        val translationYAnimator = ObjectAnimator.ofFloat(switcher, "translationY", if (showing) -switcherHeight.toFloat() else 0f, if (showing) 0f else -switcherHeight.toFloat())
        AnimatorSet().apply {
            playTogether(heightAnimator, translationYAnimator)
            interpolator = android.view.animation.DecelerateInterpolator()
            duration = 400
            start()
        }
    }

    private val currentFragment: EvernoteFragment
        get() = when (viewModel.viewTypeLiveData.value) {
            ViewType.WEEK -> weekFragment
            ViewType.MONTH -> monthFragment
            ViewType.DAY -> dayFragment
            else -> listFragment
        }

    /**
     * Used only for the paywall path, where the month type is stored and the switcher collapsed
     * after the check returns.
     */
    private fun applyViewType(type: ViewType) {
        viewModel.setViewType(type)
        toggleViewTypeSwitcher()
    }

    private fun updateViewTypeButtons(type: ViewType) {
        requireView().findViewById<TextView>(R.id.switch_btn_list).setSelected(type == ViewType.LIST)
        requireView().findViewById<TextView>(R.id.switch_btn_month).setSelected(type == ViewType.MONTH)
        requireView().findViewById<TextView>(R.id.switch_btn_week).setSelected(type == ViewType.WEEK)
        requireView().findViewById<TextView>(R.id.switch_btn_day).setSelected(type == ViewType.DAY)
        // The when has no else branch, so it must cover every ViewType; adding a type needs a
        // branch here.
        val viewName = when (type) {
            ViewType.WEEK -> getString(R.string.calendar_view_week)
            ViewType.MONTH -> getString(R.string.calendar_view_month)
            ViewType.LIST -> getString(R.string.calendar_view_list)
            ViewType.DAY -> getString(R.string.calendar_view_day)
        }
        requireView().findViewById<TextView>(R.id.header_switch_model).text = viewName
    }

    override fun showChildFragment(targetFragment: Fragment, containerId: Int) {
       runCatching {
            childFragmentManager.beginTransaction().also { transaction ->
                if (!targetFragment.isAdded) {
                    if (currentChildFragment != null) {
                        transaction.hide(currentChildFragment!!).setMaxLifecycle(currentChildFragment!!, Lifecycle.State.STARTED)
                    }
                    // add keeps every fragment already in the container, so a previously
                    // shown child is shown again later.
                    transaction.add(containerId, targetFragment)
                } else {
                    if (currentChildFragment != null) {
                        transaction.hide(currentChildFragment!!).setMaxLifecycle(currentChildFragment!!, Lifecycle.State.STARTED)
                    }
                    transaction.show(targetFragment)
                }
                // The target is always raised to RESUMED and recorded as the current child so the
                // next swap hides it.
                transaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED)
                currentChildFragment = targetFragment
            }.commitAllowingStateLoss()
       }
    }

    fun refreshCurrentFragment() {
        runCatching {
            // Refreshes whichever child matches the current view type, even if it is not yet
            // shown; failures are swallowed.
            currentFragment.refreshForAccountChange()
        }
    }

    override fun getDialogId() = DEFAULT_ID

    override fun getFragmentName() = "CalendarContainerFragment"

    override fun clearViews() {}
}
