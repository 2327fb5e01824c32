/*
 * Shows one calendar day's items in a multi-type list. bindDay hands the day's tasks, events and
 * notes to a lazily built MonthListDataWrapper, whose callback puts a date header first and
 * replaces the adapter's items. Binders registered in init render each item type, and category
 * rows collapse or expand through that same wrapper. The position-based helpers read the wrapper's
 * list and forward a row action to a constructor callback only when that row holds a Task.
 */
package com.obnevio.task.calendar.month

import task.ui.adapter.TaskAdapter
import android.content.Context
import com.evernote.task.model.Task
import com.evernote.task.model.TaskCategoryInfo
import com.evernote.task.ui.binder.CalendarNoteItemBinder
import com.evernote.task.ui.binder.TaskCategoryBinder
import com.evernote.task.ui.binder.holder.TaskHolder
import com.obnevio.R
import com.obnevio.task.calendar.common.CalendarNote
import com.obnevio.task.calendar.common.DayItem
import com.obnevio.task.calendar.common.IEventCategory
import com.obnevio.task.calendar.common.ScheduleEvent
import me.drakeet.multitype.MultiTypeAdapter

class MonthListAdapter(
    val context: Context,
    listener: TaskHolder.TaskActionListener,
    private val onTaskClicked: (Task, Int) -> Unit,
    private val onTaskToggled:
    (Task, Int) -> Unit,
    private val onTaskLongClicked: (Task, Int) -> Unit,
    val eventClickListener: (ScheduleEvent, Int) -> Unit
) :
    MultiTypeAdapter() {

    /**
     * Built on first use, so the label strings are read from the context at that moment. The
     * callback receives a list from the wrapper and shows it with a full refresh.
     */
    private val labels: MonthListDataWrapper by lazy {
        val uncompleted = context.getString(R.string.task_uncompleted)
        val completed = context.getString(R.string.task_completed)
        val notePlaceHolder = context.getString(R.string.task_note)
        MonthListDataWrapper(uncompleted, completed, notePlaceHolder) {
            // prepend the date header once a day is bound
            currentDay?.let { day ->
                if (it[0] !is DateItem) {
                    // Skipped when no day is bound or the list already starts with a header, so
                    // repeated callbacks do not stack headers.
                    it.add(0, DateItem(day))
                }
            }
            this.setItems(it)
            this.notifyDataSetChanged()
        }
    }

    init {
        register(CalendarNote::class.java, CalendarNoteItemBinder())
        val taskAdapter = TaskAdapter(listener).apply {
            transparentBackground = true
        }
        register(Task::class.java, taskAdapter)
        // The binder passes the row's current expanded state: an expanded category gets its list
        // hidden and a collapsed one gets it shown, and then the flag is flipped.
        register(TaskCategoryInfo::class.java, TaskCategoryBinder { category, isExpand ->
            if (isExpand) {
                labels.hideCategoryList(category.categoryId)
            } else {
                labels.showCategoryList(category.categoryId)
            }
            category.isExpanded = !isExpand
        })
        register(EmptyItem::class.java, EmptyItemBinder())
        register(DateItem::class.java, DateItemBinder())
        register(ScheduleEvent::class.java, EventItemBinder(context) { item, position ->
            eventClickListener.invoke(item!!, position)
        })
    }

    private var currentDay: DayItem? = null

    fun bindDay(day: DayItem) {
        val tasks = day.task
        val events = day.events
        // Stored before fillData because the wrapper callback reads currentDay to build the
        // header.
        currentDay = day
        labels.fillData(tasks, events, day.notes)
    }

    private fun getTaskAt(pos: Int): Task? {
        val item = getItemAt(pos)
        if (item is Task) {
            return item
        }
        return null
    }

    /**
     * True for any non-zero taskState; non-Task rows and out-of-range positions give false.
     */
    fun isTaskDone(position: Int): Boolean {
        val item = getItemAt(position)
        if (item is Task) {
            return item.taskState != 0
        }
        return false
    }

    /**
     * Bounds are checked against the wrapper's list. Out-of-range positions and items that are not
     * IEventCategory both give null.
     */
    fun getItemAt(pos: Int): IEventCategory? {
        if (pos < 0 || pos >= labels.adapter.size) {
            return null
        }
        val item = this.labels.adapter[pos]
        if (item is IEventCategory) {
            return item
        }
        return null
    }

    /**
     * Pairing to keep in mind: edit calls onTaskToggled, detail calls onTaskClicked and delete
     * calls onTaskLongClicked. Rows that are not tasks do nothing.
     */
    fun onEditClicked(position: Int) {
        val task = getTaskAt(position)
        if (task != null) {
            onTaskToggled(task, position)
        }
    }

    fun onDetailClicked(position: Int) {
        val task = getTaskAt(position)
        if (task != null) {
            onTaskClicked(task, position)
        }
    }

    fun onDeleteClicked(position: Int) {
        val task = getTaskAt(position)
        if (task != null) {
            onTaskLongClicked(task, position)
        }
    }
}
