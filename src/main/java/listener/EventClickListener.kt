package listener

import com.obnevio.task.calendar.common.IEventCategory

/**
 * A tap on an item (task, event or note) drawn in a calendar cell; isClickToggle is true when the tap hit the task's
 * finish toggle rather than the item itself.
 */
interface EventClickListener {
    fun onEventClick(category: IEventCategory, isClickToggle: Boolean)
}
