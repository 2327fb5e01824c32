/*
 * Stacks an optional DayHeaderView above a DayOrWeekView in a vertical LinearLayout and exposes
 * the day view's operations through pass-through methods. The header is created only when
 * mDaysPerWeek is 7 and is switched to week layout. Every header call goes through a null-safe
 * reference, so for any other day count those calls do nothing. As a ScrollOffsetReceiver, the
 * container turns dayHours into the header's left margin. setSelected moves the header before the
 * day view, so both show the same date.
 */
package com.obnevio.task.calendar.day.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ViewSwitcher
import com.obnevio.task.calendar.day.processor.EventMessageListener
import java.util.Calendar

@SuppressLint("ViewConstructor")
class DayOrWeekContainer(
    switcher: ViewSwitcher,
    eventMessageListener: EventMessageListener,
    private val mDaysPerWeek: Int,
    context: Context,
    attributeSet: AttributeSet?,
    defStyle: Int = 0
) : LinearLayout(context, null, defStyle), ScrollOffsetReceiver {

    private var headerView: DayHeaderView? = null
    private val mCalendardayOrWeekView: DayOrWeekView

    init {
        orientation = VERTICAL
        // The header is added before the day view, so it sits on top in the vertical layout.
        if (mDaysPerWeek == 7) {
            headerView = DayHeaderView(context, defStyle = defStyle).apply {
                setSingleDayMode(false)
                addView(this)
            }
        }
        val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        // The container passes itself as the last argument.
        mCalendardayOrWeekView = DayOrWeekView(
                context,
                switcher,
                mDaysPerWeek, eventMessageListener, this)
        mCalendardayOrWeekView.layoutParams = layoutParams

        addView(mCalendardayOrWeekView)
    }

    /**
     * Forwards the value unchanged as the header's left margin, and only for the seven-day layout.
     */
    override fun dayHours(hours: Int) {
        if (mDaysPerWeek == 7) {
            headerView?.setMarginLeft(hours)
        }
    }

    fun pauseRefresh() {
        mCalendardayOrWeekView.pauseRefresh()
    }

    fun resumeRefresh() {
        mCalendardayOrWeekView.resumeRefresh()
    }

    /**
     * Compares currentMillis with the range starting at midnight of baseTimeMillis's day; because
     * Calendar.compareTo yields -1, 0 or 1, the result is -1 before the range, 0 inside it
     * (including its exact start), and 1 at or after the day numDays later.
     */
    fun getDayIndex(currentMillis: Long): Int {
        val calendarDayStart = Calendar.getInstance().apply {
            timeInMillis = mCalendardayOrWeekView.baseTimeMillis
        }

        // 获取日历时间
        val originDay = calendarDayStart.get(Calendar.DAY_OF_MONTH)
        val hour = calendarDayStart.get(Calendar.HOUR_OF_DAY)
        val min = calendarDayStart.get(Calendar.MINUTE)
        val second = calendarDayStart.get(Calendar.SECOND)
        var diff = 0
        // Only hour, minute and second are cleared; the milliseconds from baseTimeMillis remain.
        calendarDayStart[Calendar.HOUR_OF_DAY] = 0
        calendarDayStart[Calendar.MINUTE] = 0
        calendarDayStart[Calendar.SECOND] = 0
        val currentTimeMillisCalendar = Calendar.getInstance().apply {
            timeInMillis = currentMillis
        }

        var result = currentTimeMillisCalendar.compareTo(calendarDayStart)
        if (result > 0) { // 结果在当前日期之后
            // Moves the day field numDays ahead for the upper-bound comparison, then sets it back.
            val lastDay = originDay + mCalendardayOrWeekView.numDays

            calendarDayStart[Calendar.DAY_OF_MONTH] = lastDay

            // and see if the result is the ok.
            result = currentTimeMillisCalendar.compareTo(calendarDayStart)

            // then restore the start day
            calendarDayStart[Calendar.DAY_OF_MONTH] = lastDay - mCalendardayOrWeekView.numDays
            if (result >= 0) {
                diff = if (result == 0) 1 else result
            }
        } else {
            diff = result
        }

        // 恢复原状
        calendarDayStart[Calendar.HOUR_OF_DAY] = hour
        calendarDayStart[Calendar.MINUTE] = min
        calendarDayStart[Calendar.SECOND] = second
        // Writes the time back into the day view's baseTimeMillis after restoring hour, minute and
        // second.
        mCalendardayOrWeekView.baseTimeMillis = calendarDayStart.timeInMillis
        return diff
    }

    fun getDayView(): DayOrWeekView {
        return mCalendardayOrWeekView
    }

    fun getScrollOffset(): Int {
        return mCalendardayOrWeekView.getScrollOffset()
    }

    fun getCurrentTimeMillis(): Long {
        return mCalendardayOrWeekView.getCurrentTimeMillis()
    }

    fun refresh() {
        mCalendardayOrWeekView.refresh()
    }

    fun setLoadingState(loading: Boolean, force: Boolean) {
        mCalendardayOrWeekView.setLoadingState(loading, force)
    }

    fun clearData() {
        mCalendardayOrWeekView.clearData()
    }

    fun reload() {
        mCalendardayOrWeekView.reload()
    }

    /**
     * Has no effect when no header was created.
     */
    fun setEventCounts(eventCounts: IntArray) {
        headerView?.setEventCounts(eventCounts)
    }

    fun resetToToday() {
        Calendar.getInstance().timeInMillis = mCalendardayOrWeekView.baseTimeMillis
    }

    /**
     * Updates the header first, then the day view, passing false as its final argument.
     */
    fun setSelected(time: Long, ignoreTodaysEvents: Boolean, animateToday: Boolean) {
        headerView?.setSelected(time)
        mCalendardayOrWeekView.setSelected(time, ignoreTodaysEvents, animateToday, false)
    }

    fun setFirstVisibleHour(firstVisibleHour: Int) {
    }

}
