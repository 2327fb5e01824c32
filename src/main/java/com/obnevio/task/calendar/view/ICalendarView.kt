/*
 * Draws a seven-column day grid and loads the day items behind it in the background. setUp stores
 * the date, sizes cellCount from weekRows and starts onDataChanged, which cancels any earlier load
 * and launches a new one on the IO dispatcher. The load's callback stores the items, the
 * current-week subset and the categories, then notifies the listener on the main thread and
 * requests a redraw. onDraw walks the grid row by row and hands each cell's top-left offset and
 * item to six overridable hooks in a fixed order. Those hooks do nothing here, so subclasses
 * supply all the actual painting.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.lifecycle.lifecycleScope
import com.obnevio.task.calendar.common.CalendarDataLoader
import com.obnevio.task.calendar.common.DayItem
import com.obnevio.task.calendar.common.IEventCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

open class ICalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : IBaseCalendarView(context, attrs, defStyleAttr) {

    /**
     * Set to weekRows * 7 in setUp, so six rows give 42. onDraw paints nothing while dayItems
     * holds fewer entries than this.
     */
    var cellCount: Int = 0
    protected var dataChangedListener: ((List<DayItem>) -> Unit)? = null
        private set

    protected var eventCategories: List<IEventCategory> = emptyList()

    private var loadJob: Job? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (weekRows == 0) {
            return
        }

        resetPaint()

        val columns = 7
        val rows = weekRows

        // Until a load has delivered at least a full grid of items, indexing dayItems below could
        // run past the end.
        if (dayItems.size < cellCount) return

        var index = 0
        for (i in 0 until rows) {
            for (j in 0 until columns) {
                val item = dayItems[index]

                // The hooks run in this order, so the backgrounds go down first and the text,
                // marks and dots paint over them.
                drawSelectedBackground(canvas, index, cellWidth * j, cellHeight * i, item)

                drawWeekBackground(canvas, index, cellWidth * j, cellHeight * i, item)

                drawDayNumber(canvas, index, cellWidth * j, cellHeight * i, item)

                drawFestivalOrLunar(canvas, index, cellWidth * j, cellHeight * i, item)

                drawHolidayMark(canvas, index, cellWidth * j, cellHeight * i, item)

                drawEventDots(canvas, index, cellWidth * j, cellHeight * i, item)

                index++
            }
        }
    }

    open fun drawSelectedBackground(canvas: Canvas, index: Int, x: Int, y: Int, item: DayItem) {}

    open fun drawWeekBackground(canvas: Canvas, index: Int, x: Int, y: Int, item: DayItem) {}

    open fun drawDayNumber(canvas: Canvas, index: Int, x: Int, y: Int, item: DayItem) {}

    open fun drawFestivalOrLunar(canvas: Canvas, index: Int, x: Int, y: Int, item: DayItem) {}

    open fun drawHolidayMark(canvas: Canvas, index: Int, x: Int, y: Int, item: DayItem) {}

    open fun drawEventDots(canvas: Canvas, index: Int, x: Int, y: Int, item: DayItem) {}

    /**
     * Keeps only one listener, so each call replaces the previous one.
     */
    open fun setOnDataChangedListener(block: (List<DayItem>) -> Unit) {
        dataChangedListener = block
    }

    override fun setUp(year: Int, month: Int, day: Int, mode: Int, config: CalendarViewAttributes) {
        super.setUp(year, month, day, mode, config)
        this.year = year
        this.month = month
        this.day = day
        cellCount = weekRows * 7
        // Starts loading for the new date straight away, using the cellCount computed just above.
        onDataChanged()
    }

    override fun onDataChanged() {
        // A call made while a load is still running replaces that load.
        loadJob?.cancel()

        loadJob = lifecycleScope.launch(Dispatchers.IO) {
            // More than one row is treated as a month grid, which loads from day 1. A single row
            // loads the week around the stored day.
            val isMonthView = this@ICalendarView.weekRows > 1
            CalendarDataLoader.loadWeekOrMonthDayItems(year, month, if (isMonthView) 1 else day, isMonthView, weekRows) { loadedDayItems, allCategories ->
                if (!isActive) return@loadWeekOrMonthDayItems

                this@ICalendarView.dayItems = loadedDayItems
                // Must follow the dayItems assignment because it filters that list.
                this@ICalendarView.filterTodayWeekItems()
                this@ICalendarView.eventCategories = allCategories

                // Runs after the items and categories are in place, so the selection sees the new
                // data.
                this@ICalendarView.onSelectionChanged()

                // Listeners are notified on the main thread
                lifecycleScope.launch(Dispatchers.Main) { dataChangedListener?.invoke(loadedDayItems) }
                // postInvalidate may be called off the main thread and schedules onDraw.
                this@ICalendarView.postInvalidate()
            }
        }
    }

    fun filterTodayWeekItems() {
        // Keeps the items whose curWeek is 0. The week-background hook uses the first and last of
        // them to round the ends of that run.
        todayWeekItems = dayItems.filter { it.curWeek == 0 }
    }
}
