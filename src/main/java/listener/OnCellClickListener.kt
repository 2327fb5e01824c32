package listener

import com.obnevio.task.calendar.common.DayItem

/**
 * A day cell of the calendar was tapped (or selected by paging); isSelectedDay is true when the user picked the day
 * itself, false when the selection only followed a page change or a scroll.
 */
interface OnCellClickListener {
    fun onCellClick(dayItem: DayItem, isSelectedDay: Boolean)
}
