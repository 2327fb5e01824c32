/*
 * Extends IListCalendarView to load its day items on a background dispatcher, report them on the
 * main thread and redraw. It leaves out holiday marks, event dots and long-press handling, drawing
 * only a rounded background behind the picker's selected day.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import androidx.lifecycle.lifecycleScope
import com.obnevio.task.calendar.common.CalendarDataLoader
import com.obnevio.task.calendar.common.DayItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 月份选择视图
 */
class IPickMonthView constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int) : IListCalendarView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * With more than one week row the whole month loads from day 1; with one row the week around
     * day loads. Items are stored and filtered before the listener runs on Main, and
     * postInvalidate may be called from any thread.
     */
    override fun onDataChanged() {
        lifecycleScope.launch(Dispatchers.Default) {
            val full = weekRows > 1
            CalendarDataLoader.loadWeekOrMonthDayItems(
                year = year,
                month = month,
                day = if (full) {
                    1
                } else day,
                monthly = full,
                maxWeekOfMonth = weekRows,
                onlyDate = false
            ) { items, _ ->
                dayItems = items
                filterTodayWeekItems()
                lifecycleScope.launch(Dispatchers.Main) {
                    dataChangedListener?.invoke(items)
                }
                postInvalidate()
            }
        }
    }

    override fun drawHolidayMark(canvas: Canvas, index: Int, left: Int, top: Int,
                                 item: DayItem) {
    }

    override fun onCellLongPress(rowIndex: Int, columnIndex: Int) {
    }

    override fun drawEventDots(canvas: Canvas, index: Int, left: Int, top: Int, item: DayItem) {
    }

    override fun drawSelectedBackground(canvas: Canvas, index: Int, left: Int, top: Int, item: DayItem) {
        // The inset is 2.5 px on each side: left 0, top 0, cellWidth 100 and rowHeight 80 give a
        // rect from (2.5, 2.5) to (97.5, 77.5).
        if (item == DatePickCalendarView.selectedDay && item.curMonth == 0) {
            setCellSelectedBackgroundPaint()
            canvas.drawRoundRect(
                RectF(
                    left.toFloat() + 2.5F,
                    top.toFloat() + 2.5F,
                    left.toFloat() + cellWidth - 2.5F,
                    top.toFloat() + rowHeight - 2.5F
                ),
                cornerRadius.toFloat(), cornerRadius.toFloat(), paint
            )
        }
    }
}
