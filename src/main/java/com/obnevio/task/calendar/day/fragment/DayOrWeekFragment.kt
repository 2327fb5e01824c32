/*
 * Shows one or several days in a ViewSwitcher that holds two DayOrWeekContainer views, and slides
 * to the off-screen one when the selected time leaves the range shown. The selected time comes
 * from the shared CalendarViewModel's selectedTimeLiveData and from container messages, and both
 * paths end in showDay. showDay either reselects inside the current container or prepares the
 * other container and switches to it. onEventMessageClick routes container messages by numeric
 * event type to view-model actions, tracking and launchers, while lifecycle callbacks pause and
 * resume refreshing on both containers. Until onViewCreated installs the factory, showDay and
 * dispatchEvent only store currentTime and refreshContainers does nothing.
 */
package com.obnevio.task.calendar.day.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ViewSwitcher
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import calendar.util.CalendarUtils
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.task.calendar.common.CalendarNoteDataLoader
import com.obnevio.task.calendar.day.processor.EventMessage
import com.obnevio.task.calendar.day.processor.EventMessageListener
import com.obnevio.task.calendar.day.processor.EventTimeUtils
import com.obnevio.task.calendar.day.view.DayOrWeekContainer
import com.obnevio.task.calendar.day.view.HeaderTimeChangedListener
import com.obnevio.task.calendar.helper.TaskCalendarLauncher
import com.obnevio.task.calendar.viewmodel.CalendarViewModel
import kotlinx.android.synthetic.main.fragment_day_or_week.*
import logging3.Timber as Logger
import java.util.Calendar
import org.jetbrains.anko.AnkoLogger

class DayOrWeekFragment : EvernoteFragment(), ViewSwitcher.ViewFactory, EventMessageListener, HeaderTimeChangedListener, AnkoLogger {

    /**
     * Selected time in milliseconds: read from arguments in onCreate, then updated by messages and
     * the view-model observer. makeView uses it for each new container and updateHeaderSelection
     * uses it for the header.
     */
    private var currentTime: Long = 0

    private val viewModel: CalendarViewModel by activityViewModels()

    /**
     * Loaded in onCreate; showDay uses the previous pair (right-slide) when the target day lies
     * before the current range and the next pair (left-slide) when it lies after.
     */
    private var previousOutAnimation: Animation? = null
    private var previousInAnimation: Animation? = null

    private var nextInAnimation: Animation? = null
    private var nextOutAnimation: Animation? = null
    /**
     * Passed to every container built in makeView; the header is shown only when this is 1.
     */
    private var numOfDays = 1
    private var showHeader = true
    /**
     * True only until the end of the first onResume, so only that first resume passes refreshCache
     * = true to refreshContainers.
     */
    private var firstResume = true

    override fun getFragmentName() = "DayOrWeekFragmentNew"

    override fun getDialogId() = DEFAULT_ID

    /**
     * Called by the ViewSwitcher once setFactory runs in onViewCreated, which builds the
     * switcher's two children. Each new container is set to currentTime with no animation, so the
     * off-screen view already matches the current selection.
     */
    override fun makeView(): View? {
        val container = DayOrWeekContainer(day_switcher, this, numOfDays, mActivity, null)
        container.id = 1
        container.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)
        container.setSelected(currentTime, false, false)
        return container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, currentTime stays 0 and numOfDays stays 1.
        arguments?.let {
            currentTime = it.getLong("PARAM_TIME_IN_MILLIS")
            numOfDays = it.getInt("PARAM_NUM_OF_DAYS")
        }
        // Only a single-day view shows the day header; week views hide it in onViewCreated.
        showHeader = numOfDays == 1
        nextInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_left_in_fast)
        nextOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_left_out_fast)

        previousInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_right_in_fast)
        previousOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_right_out_fast)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_day_or_week, container, false)
    }

    /**
     * Stops refreshing in both containers while paused, and reloads the off-screen container so it
     * is ready when the next switch brings it in.
     */
    override fun onPause() {
        super.onPause()
        (day_switcher.currentView as DayOrWeekContainer).pauseRefresh()
        (day_switcher.nextView as DayOrWeekContainer).apply {
            this.pauseRefresh()
            this.reload()
        }
        (day_switcher.nextView as DayOrWeekContainer).reload()
    }

    /**
     * refreshContainers runs before firstResume is cleared, so only the first resume refreshes the
     * cache; both containers are then refreshed and their data cleared.
     */
    override fun onResume() {
        super.onResume()
        refreshContainers(firstResume)
        firstResume = false
        (day_switcher.currentView as DayOrWeekContainer).apply {
            this.refresh()
            this.clearData()
        }
        (day_switcher.nextView as DayOrWeekContainer).apply {
            this.refresh()
            this.clearData()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The switcher is null when the view is gone; -1 then marks that no time is saved.
        val time = if (day_switcher == null)
            -1L else
            (day_switcher.currentView as DayOrWeekContainer).getCurrentTimeMillis()
        if (time != -1L) {
            outState.putLong("key_restore_time", time)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        day_header_view?.visibility = if (showHeader) View.VISIBLE else View.GONE
        day_header_view?.setHeaderTimeChangedListener(this)
        updateHeaderSelection()
        // Must run before currentView is read below, because setFactory creates both containers
        // through makeView.
        day_switcher.setFactory(this)
        day_switcher.currentView?.let {
            if (it is DayOrWeekContainer) {
                it.requestFocus()
                it.resetToToday()
            }
        }
        // Each emitted time becomes currentTime and is shown without animation. showDay writes
        // currentTime back to the view model only when it differs from viewModel.selectedTime.
        viewModel.selectedTimeLiveData.observe(viewLifecycleOwner, Observer { data ->
            this.currentTime = data

            showDay(data, false, false, false)
        })
        // Only a true loading value triggers a refresh, and that value is passed on as
        // refreshCache.
        viewModel.loadingLiveData.observe(viewLifecycleOwner, Observer { observe ->
            if (observe == true) {
                refreshContainers(observe)
            }
        })
        Tracker.trackEvent("task", viewModel.calendarViewName, "show", null)
    }

    /**
     *  Handles the messages dispatched by the day/week containers.
     */
    override fun onEventMessageClick(message: EventMessage) {
        when {
            // Type 32 selects a day; extraLong is a bit set: 1 animates, 8 jumps quickly, 2
            // switches now. For example, extraLong = 9 gives animate = true, isJumpToQuickly =
            // true, switchNow = false.
            message.eventType == 32L -> {
                currentTime = message.selectedTimeMillis

                showDay(
                    message.selectedTimeMillis,
                    (message.extraLong and 1) != 0L,
                    (message.extraLong and 8) != 0L,
                    (message.extraLong and 2) != 0L)
            }
            // Types 64 and 65 both open event creation for the message's time span; 65 sets
            // passing = true.
            message.eventType == 64L -> {
                currentTime = message.selectedTimeMillis
                dispatchEvent(message)
            }
            message.eventType == 65L -> {
                currentTime = message.selectedTimeMillis
                dispatchEvent(message, true)
            }
            // Reloads both containers without refreshing the cache.
            message.eventType == 128L -> refreshContainers()
            message.eventType == 256L -> {
                // The label reflects the state before the toggle: a finished task logs
                // "task_unfinished", an unfinished one logs "task_finish".
                Tracker.trackEvent(
                    "task",
                    viewModel.calendarViewName,
                    if (message.isFinished)
                        "task_unfinished"
                    else
                        "task_finish",
                    null)
                viewModel.completeEvent(message, requireContext())
            }
            message.eventType == 512L -> {
                // Type 512 is a drag; nature type 3 is tracked as a moved task, anything else as a
                // moved schedule.
                if (message.eventNatureType == 3) {
                    Tracker.trackEvent(
                        "task",
                        viewModel.calendarViewName,
                        "move_task",
                        null)
                } else {
                    Tracker.trackEvent(
                        "task",
                        viewModel.calendarViewName,
                        "move_schedule",
                        null)
                }
                val pm = getString(R.string.day_or_week_pm)
                val am = getString(R.string.day_or_week_am)
                // Calendar.AM_PM is 0 before noon, so a start at 14:30 selects the pm string for
                // the snackbar title.
                val cal = Calendar.getInstance()
                cal.setTimeInMillis(message.startTimeMillis)
                val title = getString(R.string.event_drag_snackbar_title, EventTimeUtils.formatTime(
                    message.startTimeMillis, false), if (cal.get(Calendar.AM_PM) == 0) am else pm)
                this.viewModel.onEventDrag(message, ll_day_or_week_root_view, title)
            }
            message.eventType == 2048L -> {
                // Type 2048 passes event counts to the visible container only, and only when the
                // payload is an IntArray.
                if (day_switcher != null && day_switcher.currentView != null && day_switcher.currentView is DayOrWeekContainer) {
                    if (message.obj is IntArray) {
                        (day_switcher.currentView as DayOrWeekContainer).setEventCounts(message.obj as IntArray)
                    }
                }
            }
            message.eventType == 2L -> {
                // Type 2 is a click: nature 1 opens the schedule editor, 2 a system calendar
                // event, 4 a note, and any other value launches the task screen with requestCode
                // 2.
                when (message.eventNatureType) {
                    1 -> {
                        Tracker.trackEvent(
                            "task",
                            viewModel.calendarViewName, "click_schedule", null)
                        viewModel.prepareEditMessage(message.guid, message.startTimeMillis, message.endTimeMillis)
                    }
                    2 -> {
                        CalendarUtils.openCalendarEvent(this.mActivity, message.id, message.startTimeMillis, message.endTimeMillis)
                        Tracker.trackEvent("task", viewModel.calendarViewName, "click_system_schedule", null)
                    }
                    4 -> {
                        CalendarNoteDataLoader.openNote(this.mActivity, message.guid)
                        val log = viewModel.calendarViewName
                        Tracker.trackEvent("task", log, "click_note", null)
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010Task\u3011trackEvent: action=$log, label=click_note")
                        }
                    }
                    else -> {
                        with(TaskCalendarLauncher) { launchTaskForResult {
                            context = this@DayOrWeekFragment.context
                            taskGuid = message.guid
                            taskRuleGuid = message.eventRuleGuid
                            dueTime = message.dueTimeInRule
                            redirectFrom = 2
                            needResult = true
                            requestCode = 2
                        } }
                        Tracker.trackEvent("task", viewModel.calendarViewName, "click_task", null)
                    }
                }
            }


        }
    }

    /**
     * getDayIndex decides the path: 0 keeps the current container and moves the selection, a
     * positive index slides forward, a negative one slides back. Both switch branches fill the
     * switcher's nextView, the hidden child that becomes currentView after showNext.
     */
    private fun showDay(time: Long, animate: Boolean, isJumpToQuickly: Boolean, switchNow: Boolean) {
        // With no views yet, only the time is kept; makeView will build containers at it later.
        if (day_switcher == null) {
            this.currentTime = time
            return
        }
        if (day_switcher?.currentView == null) {
            return
        }

        if (day_switcher.currentView is DayOrWeekContainer) {
            updateHeaderSelection()
            // Pushes the time to the view model only when it differs, so a value that came from
            // the view model is not sent back.
            if (this.currentTime != this.viewModel.selectedTime) {
                this.viewModel.setSelectedTime(this.currentTime)
            }

            val currentContainer = day_switcher.currentView as DayOrWeekContainer
            when (currentContainer.getDayIndex(time)) {
                0 -> {
                    currentContainer.setSelected(time, animate, isJumpToQuickly)
                }
                in 1..Int.MAX_VALUE -> {
                    day_switcher.inAnimation = nextInAnimation
                    day_switcher.outAnimation = nextOutAnimation
                    val containerForNewTime = day_switcher.nextView as DayOrWeekContainer
                    // Carries the current scroll offset so an animated switch opens the new range
                    // at the same hour.
                    if (animate) {
                        containerForNewTime.setFirstVisibleHour(currentContainer.getScrollOffset())
                    }
                    containerForNewTime.setSelected(time, animate, isJumpToQuickly)
                    containerForNewTime.resumeRefresh()
                    containerForNewTime.setLoadingState(switchNow, false)
                    // After showNext, containerForNewTime is the visible view, so focus, reset and
                    // clearing apply to what the user now sees.
                    day_switcher.showNext()
                    containerForNewTime.requestFocus()
                    containerForNewTime.resetToToday()
                    containerForNewTime.clearData()
                }
                else -> {
                    day_switcher.inAnimation = previousInAnimation
                    day_switcher.outAnimation = previousOutAnimation
                    val containerForNewTime = day_switcher.nextView as DayOrWeekContainer
                    if (animate) {
                        containerForNewTime.setFirstVisibleHour(currentContainer.getScrollOffset())
                    }
                    containerForNewTime.setSelected(time, animate, isJumpToQuickly)
                    containerForNewTime.resumeRefresh()
                    containerForNewTime.setLoadingState(switchNow, false)
                    day_switcher.showNext()
                    containerForNewTime.requestFocus()
                    containerForNewTime.resetToToday()
                    containerForNewTime.clearData()
                }
            }
        }

    }


    /**
     * Starts creating an event for the message's start and end times; the selected time is only
     * used as a fallback store when no views exist yet.
     */
    private fun dispatchEvent(message: EventMessage, passing: Boolean = false) {
        val eventTime = message.selectedTimeMillis
        if (day_switcher == null) {
            this.currentTime = eventTime
            return
        }
        if (day_switcher?.currentView == null) {
            return
        }

        if (day_switcher?.currentView is DayOrWeekContainer) {
            val startMilli = message.startTimeMillis
            val endMilli = message.endTimeMillis
            viewModel.prepareCreateMessage(startMilli, endMilli, passing, message.isAllDay)
        }
    }

    /**
     * The header exists only in single-day mode, so week views skip this.
     */
    private fun updateHeaderSelection() {
        if (showHeader) {
            day_header_view?.setSelected(currentTime)
        }
    }

    /**
     * Reloads the container currently shown and updates the header selection.
     */
    private fun refreshCurrentView() {
        if (day_switcher == null) {
            return
        }
        if (day_switcher?.currentView == null) {
            return
        }

        if (day_switcher?.currentView is DayOrWeekContainer) {
            val currentContainer = day_switcher?.currentView as DayOrWeekContainer
            currentContainer.resumeRefresh()
            // Unlike refreshContainers, this passes true for both loading flags and touches only
            // the visible container.
            currentContainer.setLoadingState(true, true)
            updateHeaderSelection()
        }
    }

    /**
     * The visible container resumes refreshing, gets the loading state and resets to today; the
     * hidden one only resumes refreshing.
     */
    fun refreshContainers(refreshCache: Boolean = false) {
        if (day_switcher == null) {
            return
        }
        if (day_switcher.currentView is DayOrWeekContainer && day_switcher.currentView != null) {
            (day_switcher.currentView as DayOrWeekContainer).apply {
                this.resumeRefresh()
                this.setLoadingState(refreshCache, false)
                this.resetToToday()
            }
        }
        if (day_switcher.nextView is DayOrWeekContainer && day_switcher.nextView != null) {
            (day_switcher.nextView as DayOrWeekContainer).apply {
                this.resumeRefresh()
            }
        }
    }


    /**
     * A time picked in the header goes only to the view model; the fragment updates through the
     * selectedTimeLiveData observer.
     */
    override fun onTimeChanged(headerTime: Long) {
        this.viewModel.setSelectedTime(headerTime)
    }

    /**
     * runCatching discards any exception thrown while refreshing after an account change.
     */
    override fun refreshForAccountChange() {
        kotlin.runCatching {
            refreshCurrentView()
        }
    }

    companion object {
        /**
         * Returned by getDialogId.
         */
        const val DEFAULT_ID = 0

        /** The selected day, as the selectedTimeLiveData observer shows it (null is ignored). */
        @JvmStatic
        fun onDateObserved(fragment: DayOrWeekFragment, time: Long?) {
            if (time == null) return
            fragment.currentTime = time
            fragment.showDay(time, false, false, false)
        }
    }
}
