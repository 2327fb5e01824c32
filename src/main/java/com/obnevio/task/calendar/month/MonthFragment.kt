/*
 * Shows a month calendar above a list of the chosen day's items, and sends taps, long presses,
 * swipes and picker results to view models and other screens. A cell click binds the day into
 * MonthListAdapter and stores its time in the activity-scoped CalendarViewModel. That view model's
 * selected-time observer then selects the same date in the CalendarView. Row actions that open
 * pickers first store the task in selectedTask, so onActivityResult can apply the result to it
 * through MonthViewModel. Each taskLiveData emission starts a sync and reloads the calendar
 * pagers.
 */
package com.obnevio.task.calendar.month

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Task
import com.evernote.task.sync.TaskSyncService
import com.evernote.task.ui.activity.TaskListActivity
import com.evernote.task.ui.binder.holder.TaskHolder
import com.evernote.task.ui.presenter.TaskDeletePresenter
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.task.calendar.EventSettingActivity
import com.obnevio.task.calendar.common.CalendarNote
import com.obnevio.task.calendar.common.CalendarNoteDataLoader
import com.obnevio.task.calendar.common.DayItem
import com.obnevio.task.calendar.common.IEventCategory
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ViewType
import com.obnevio.task.calendar.helper.TaskCalendarLauncher
import com.obnevio.task.calendar.view.CalendarView
import com.obnevio.task.calendar.viewmodel.CalendarViewModel
import com.obnevio.task.task.DateTimePickerActivity
import com.obnevio.task.util.getPickedDateTime
import calendar.util.CalendarUtils
import logging3.Timber as Logger
import listener.CalendarListener
import listener.EventClickListener
import listener.OnCellClickListener
import java.util.Calendar

class MonthFragment : BaseFragment() {
  /**
   * Scoped to this fragment. calendarViewModel is scoped to the host activity, so it shares the
   * view name and selected time with anything else using that activity's model.
   */
  private val monthViewModel: MonthViewModel by viewModels()
  internal val calendarViewModel: CalendarViewModel by activityViewModels()
  /**
   * Holds the task whose picker is open until onActivityResult handles it. If it is null when a
   * result arrives, that result is dropped without error.
   */
  private var selectedTask: Task? = null
  /**
   * Set from the arguments in onAttach and read in onViewCreated, so it must be set before the
   * view exists.
   */
  private var viewType: Int = ViewType.LIST.value

  /**
   * Built lazily because it needs requireContext(), which throws before the fragment is attached.
   * The four lambdas handle, in order: due-time edit, completion, task-list move and schedule tap.
   */
  internal val adapter: MonthListAdapter by lazy {
    MonthListAdapter(requireContext(), object : TaskHolder.TaskActionListener {
      override fun onTaskSelected(pos: Int, task: Task) {
        handleTaskClick(task)
      }

      override fun onTaskFinishToggled(pos: Int, task: Task) {
        // The label is chosen from the finished state before completeTask runs. A finished task is
        // therefore tracked as "task_unfinished".
        Tracker.trackEvent("task", calendarViewModel.calendarViewName, if (task.isTaskFinished) "task_unfinished" else "task_finish", null)
        monthViewModel.completeTask(context, task)
      }
    }, { task, pos ->
      selectedTask = task
      DateTimePickerActivity.startForResult(this, task.dueTime, task.isIncludeTimeInDueTime, 23003)
      // Redraws only this row right after the picker is launched. The new due time is applied
      // later, in onActivityResult.
      refreshItem(pos)
      Tracker.trackEvent("task", calendarViewModel.calendarViewName, "task_time_sets", null)
    }, { task, pos ->
      monthViewModel.completeTask(context, task)
      refreshItem(pos)
    }, { task, pos ->
      selectedTask = task
      val intent = TaskListActivity.createIntent(context, task.taskListId, task.taskListTitle)
      startActivityForResult(intent, 1003)
      refreshItem(pos)
    }, { scheduleEvent, pos ->
      handleScheduleClick(scheduleEvent)
    })
  }

  /**
   * Registered while the fragment is being constructed, which the Activity Result API requires.
   * The callback is empty, so returning from the settings screen causes a reload only through
   * onResume.
   */
  private val eventSettingLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

  private fun updateCalendarView(reloadItem: Boolean) {
      // Does nothing when there is no view, before onCreateView or after the view is destroyed.
      // The calendar is reloaded on the next onResume or onViewCreated.
      view?.findViewById<CalendarView>(R.id.calendarView)?.refreshPagers(reloadItem)
  }

  override fun refreshForAccountChange() {
    updateCalendarView(true)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    when (requestCode) {
      1002 -> {
        // Any other result code leaves the calendar unchanged.
        if (resultCode == android.app.Activity.RESULT_OK) {
          updateCalendarView(true)
        }
      }
      // task list picker
      1003 -> {
        if (resultCode == android.app.Activity.RESULT_OK) {
          // The new list id and title are copied onto the stored task before the view model gets
          // it. If an extra is missing, the task's field becomes null.
          data?.let {
            val taskListId = it.getStringExtra("selected_task_list_guid_extra")
            val taskListTitle = it.getStringExtra("selected_task_list_title_extra")
            selectedTask?.run {
              this.taskListId = taskListId
              this.taskListTitle = taskListTitle

              monthViewModel.updateTaskList(requireContext(), this)
            }
          }
        }
      }
      // due date picker
      23003 -> {
        if (resultCode == android.app.Activity.RESULT_OK) {
          // A missing intent gives a due time of -1L and no time of day.
          val dueTime = data?.let { getPickedDateTime(it) } ?: -1L
          val includeTimeInDueTime = data?.getBooleanExtra("TASK_TIME_INCLUDE", false) ?: false
          selectedTask?.run {
            // Captured before the overwrite so updateDueTime receives both the old and the new due
            // time.
            val oldDueTime = this.dueTime
            this.dueTime = dueTime
            this.isIncludeTimeInDueTime = includeTimeInDueTime

            // without a time of day, the reminder is cleared unless its type is 0 or 6
            if (!includeTimeInDueTime && reminderType != 0 && reminderType != 6) {
              reminderTime = -1L
              reminderType = 0
            }

            monthViewModel.updateDueTime(context, this, oldDueTime)
          }
        }
      }
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    arguments?.apply {
      viewType = getInt("view_type", ViewType.LIST.value)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_calendar_month, container, false)

  override fun onResume() {
    super.onResume()
    // Runs every time the fragment resumes. This also refreshes the calendar after returning from
    // any screen this fragment opened.
    updateCalendarView(true)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<CalendarView>(R.id.calendarView)?.onLongPressListener = object : CalendarListener {
      override fun onLongPress(startTime: Long, endTime: Long) {
        calendarViewModel.prepareCreateMessage(startTime, endTime, true, true)
      }
    }
    view.findViewById<CalendarView>(R.id.calendarView)?.onCellClickListener = object : OnCellClickListener {
      override fun onCellClick(dayItem: DayItem, isSelectedDay: Boolean) {
        adapter.bindDay(dayItem)
        val calendar = Calendar.getInstance()
        // Only year, month and day are set. The hour, minute and milliseconds stay at the current
        // clock time. month is zero-based here and in the observer below, so the round trip picks
        // the same date.
        calendar.set(dayItem.year, dayItem.month, dayItem.day)
        calendarViewModel.setSelectedTime(calendar.timeInMillis)
      }
    }
    view.findViewById<CalendarView>(R.id.calendarView)?.onItemClickListener = object : EventClickListener {
      override fun onEventClick(category: IEventCategory, isClickToggle: Boolean) {
        // Order matters because the category is checked with `is`. A type that matched more than
        // one check would take only the first branch.
        if (category is Task) {
          if (isClickToggle) {
            monthViewModel.completeTask(context, category)
          } else {
            handleTaskClick(category)
          }
        } else if (category is ScheduleEvent) {
          handleScheduleClick(category)
        } else if (category is CalendarNote) {
          CalendarNoteDataLoader.openNote(getHostActivity(), category)
          // Uses the fixed view name "calendar_month" instead of calendarViewName.
          Tracker.trackEvent(
            "task",
            "calendar_month",
            "click_note",
            null
          )
          if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "\u3010Task\u3011trackEvent: action=calendar_month, label=click_note")
          }
        }
      }
    }

    Tracker.trackEvent("task", this.calendarViewModel.calendarViewName, "show", null)

    // MONTH mode resets the view mode. Any other type only resets the pagers.
    if (viewType == ViewType.MONTH.value) {
      view.findViewById<CalendarView>(R.id.calendarView)?.resetMode(true)
    } else {
      view.findViewById<CalendarView>(R.id.calendarView)?.resetPagers()
    }

    // Uses a non-null lookup, unlike the calendar view. A missing recyclerView would throw here.
    view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    // Swipes are handled by SwipeItemHelper, which receives a permission checker and an action
    // handler, each given this fragment.
    val helper = SwipeItemHelper(requireContext(), SwipePermissionChecker(this), MonthItemActionHandler(this))
    ItemTouchHelper(helper).attachToRecyclerView(view.findViewById<RecyclerView>(R.id.recyclerView))

    monthViewModel.taskLiveData.observe(viewLifecycleOwner, Observer {
      // Each change to the task data starts a sync and then redraws the calendar.
      TaskSyncService.startSync()
      updateCalendarView(true)
    })

    calendarViewModel.selectedTimeLiveData.observe(viewLifecycleOwner, Observer {
      val calendar = Calendar.getInstance()
      calendar.timeInMillis = it
      val year = calendar.get(Calendar.YEAR)
      val month = calendar.get(Calendar.MONTH)
      val day = calendar.get(Calendar.DATE)
      view.findViewById<CalendarView>(R.id.calendarView)?.selectDate(year, month, day)
    })
  }

  internal fun refreshItem(position: Int) {
    // Rebinds just this row, leaving the rest of the list and the calendar as they are.
    adapter.notifyItemChanged(position)
  }

  /**
   * Deletes a task swiped away in the month list; a finished delete is tracked and the calendar
   * redrawn.
   */
  internal fun applyTaskChange(task: Task) {
    TaskDeletePresenter(task, null) { result ->
      if (result.isSuccess) {
        DeleteTaskTrackCallback(this).invoke()
        updateCalendarView(true)
      }
    }.deleteTask(context, true)
  }

  private fun handleTaskClick(task: Task) {
    openTask(task)
    Tracker.trackEvent(
      "task",
      this.calendarViewModel.calendarViewName,
      "click_task",
      null
    )
  }

  private fun openTask(task: Task) {
    // The callback reloads the calendar once the view model is done with the task.
    monthViewModel.openTask(context, task) { updateCalendarView(true) }
  }

  internal fun openScheduleSettings(scheduleEvent: ScheduleEvent) {
    // Events the user cannot edit are ignored with no feedback.
    if (scheduleEvent.eventRight.canEdit()) {
      Tracker.trackEvent(
        "task",
        this.calendarViewModel.calendarViewName,
        "click_schedule_sets",
        null
      )
      eventSettingLauncher.launch(EventSettingActivity.createIntent(requireContext(),
        scheduleEvent, null))
    }
  }

  private fun handleScheduleClick(scheduleEvent: ScheduleEvent) {
    // Catches any failure in this block, including a guid that fails toLong() for a system event.
    // Failures are only logged, and only when the logger allows that level.
    runCatching {
      if (scheduleEvent.systemEvent) {
        Tracker.trackEvent(
          "task",
          this.calendarViewModel.calendarViewName,
          "click_system_schedule",
          null
        )
        CalendarUtils.openCalendarEvent(requireContext(), scheduleEvent.guid.toLong(),
          scheduleEvent.eventStartTime, scheduleEvent.eventEndTime)
      } else {
        Tracker.trackEvent(
          "task",
          this.calendarViewModel.calendarViewName,
          "click_schedule",
          null
        )
        // Non-system events are not opened directly. The activity-scoped view model is asked to
        // prepare an edit for the event's guid and time range.
        calendarViewModel.prepareEditMessage(scheduleEvent.guid,
          scheduleEvent.eventStartTime, scheduleEvent.eventEndTime)
      }
    }.onFailure {
      if (Logger.isLoggable(3, null)) {
        Logger.log(3, null, null, "MonthFragment " + "onEventClick error $it")
      }
    }
  }

  companion object {
    const val DEFAULT_POSITION = 0
  }
}
