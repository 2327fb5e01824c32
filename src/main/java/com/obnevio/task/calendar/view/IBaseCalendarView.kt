package com.obnevio.task.calendar.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.evernote.task.ui.presenter.TaskListColor
import com.obnevio.task.calendar.common.DayItem
import listener.OnCellClickListener

/**
 * Base of the calendar grids (week bar, list month/week, full month, month picker): holds the config, the shared
 * paint with its setters (each sets the paint for one kind of drawing from the config), the grid geometry and the
 * cells' day items, and turns touches into cell taps, long presses and (when dragEnabled) drag selections.
 * The pagers create, set up and refresh it through setUp, onDataChanged and postInvalidate.
 */
open class IBaseCalendarView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : LifecycleView(context, attrs, defStyleAttr) {

    lateinit var calendarConfig: CalendarViewAttributes

    /** One paint for every drawing; each setXxxPaint resets it first. */
    val calendarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val paint: Paint
        get() = calendarPaint

    var cellWidth = 0

    /** Row pitch: a week row of the grid is cellHeight tall. */
    var cellHeight = 0

    /** Height of the date part of a row (day number and lunar text); the whole row in list mode. */
    var rowHeight = 0
    var weekRows = 0

    var year = 0
    var month = 0
    var day = 0

    /** weekRows * 7 items, row by row, filled by onDataChanged. */
    var dayItems: List<DayItem> = emptyList()

    /** The items of the current week among dayItems. */
    var todayWeekItems: List<DayItem> = emptyList()

    /** A long press starts a drag selection (onDragEvent) instead of onCellLongPress. */
    var dragEnabled = false

    protected var cellClickListener: OnCellClickListener? = null

    /** Width of the event icon drawn before an event's title (the icon's own width). */
    val eventIconWidth: Int by lazy {
        ContextCompat.getDrawable(context, calendarConfig.eventIconRes)?.intrinsicWidth ?: 0
    }

    private var dragging = false
    private var dragStartColumn = 0
    private var dragStartRow = 0

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            handleTap(e.x, e.y)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val column = columnAt(e.x)
            val row = rowAt(e.y)
            if (dragEnabled) {
                dragging = true
                dragStartColumn = column
                dragStartRow = row
                // The pager must not take the drag as a page swipe.
                parent?.requestDisallowInterceptTouchEvent(true)
                onDragEvent(column, row, column, row, true)
            } else {
                onCellLongPress(column, row)
            }
        }
    })

    fun setOnCellClickListener(listener: OnCellClickListener?) {
        cellClickListener = listener
    }

    /**
     * Shows the month (or the week around day) with weekRows rows, drawn with config.
     */
    open fun setUp(year: Int, month: Int, day: Int, weekRows: Int, config: CalendarViewAttributes) {
        calendarConfig = config
        this.year = year
        this.month = month
        this.day = day
        this.weekRows = weekRows
        if (width > 0 && height > 0) {
            computeCellSize(width, height)
        }
        requestLayout()
    }

    /** Reloads the day data; a view without data only redraws. */
    open fun onDataChanged() {
        postInvalidate()
    }

    /** Called once dayItems are loaded or the selection changed, before the redraw. */
    open fun onSelectionChanged() {
    }

    /** Drawn under the cells (lines, backgrounds of the whole grid). */
    open fun drawContent(canvas: Canvas) {
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!::calendarConfig.isInitialized) return
        drawContent(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (::calendarConfig.isInitialized) {
            computeCellSize(w, h)
        }
    }

    private fun computeCellSize(w: Int, h: Int) {
        cellWidth = w / 7
        // The full month (mode 1) shares the pager's height between its rows; the other modes use the
        // configured cell height.
        cellHeight = if (calendarConfig.viewMode == 1 && weekRows > 0) h / weekRows else calendarConfig.cellHeight
        rowHeight = if (calendarConfig.viewMode == 1) dateRowHeight() else cellHeight
    }

    /** Top padding, day number and lunar line, measured with the paints that draw them. */
    private fun dateRowHeight(): Int {
        setCalendarDateTextPaint(false, false)
        val dateHeight = calendarPaint.fontMetrics.let { it.bottom - it.top }
        setCalendarLunarDateTextPaint(false)
        val lunarHeight = calendarPaint.fontMetrics.let { it.bottom - it.top }
        resetPaint()
        return Math.ceil((calendarConfig.paddingTop + dateHeight + lunarHeight).toDouble()).toInt()
    }

    private fun columnAt(x: Float): Int =
        if (cellWidth <= 0) 0 else (x.toInt() / cellWidth).coerceIn(0, 6)

    private fun rowAt(y: Float): Int =
        if (cellHeight <= 0) 0 else (y.toInt() / cellHeight).coerceIn(0, maxOf(weekRows - 1, 0))

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragging) {
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE ->
                    onDragEvent(dragStartColumn, dragStartRow, columnAt(event.x), rowAt(event.y), true)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragging = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                    onDragEvent(dragStartColumn, dragStartRow, columnAt(event.x), rowAt(event.y), false)
                }
            }
            return true
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    /** A tap on a cell picks its day. */
    open fun handleTap(x: Float, y: Float) {
        val index = rowAt(y) * 7 + columnAt(x)
        val item = dayItems.getOrNull(index) ?: return
        cellClickListener?.onCellClick(item, true)
    }

    open fun onCellLongPress(column: Int, row: Int) {
    }

    /** The drag selection from the start cell to the end cell; isDragging is false on release. */
    open fun onDragEvent(startColumn: Int, startRow: Int, endColumn: Int, endRow: Int, isDragging: Boolean) {
    }

    fun resetPaint() {
        calendarPaint.reset()
        calendarPaint.isAntiAlias = true
    }

    private fun setFillPaint(color: Int) {
        resetPaint()
        calendarPaint.style = Paint.Style.FILL
        calendarPaint.color = color
    }

    private fun setTextPaint(color: Int, textSize: Float, align: Paint.Align = Paint.Align.CENTER) {
        resetPaint()
        calendarPaint.color = color
        calendarPaint.textSize = textSize
        calendarPaint.textAlign = align
    }

    /** Day number: today's or other-month (or disabled) days in their own colours. */
    open fun setCalendarDateTextPaint(isCurMonth: Boolean, isToday: Boolean, isDisabled: Boolean = false) {
        val color = when {
            isDisabled || !isCurMonth -> calendarConfig.otherMonthDateTextColor
            isToday -> calendarConfig.todayTextColor
            else -> calendarConfig.dateTextColor
        }
        setTextPaint(color, calendarConfig.dateTextSize)
        calendarConfig.typeface?.let { calendarPaint.typeface = it }
    }

    fun setCalendarLunarDateTextPaint(isCurMonth: Boolean) {
        setTextPaint(
            if (isCurMonth) calendarConfig.lunarDateTextColor else calendarConfig.otherMonthDateTextColor,
            calendarConfig.lunarTextSize
        )
    }

    fun setFestivalTextPaint() {
        setTextPaint(calendarConfig.festivalTextColor, calendarConfig.festivalTextSize)
    }

    fun setCellSelectedBackgroundPaint() = setFillPaint(calendarConfig.selectedDateCellBackground)

    fun setCellCurWeekBackgroundPaint() = setFillPaint(calendarConfig.curWeekCellBackground)

    fun setHolidayBackgroundPaint() = setFillPaint(calendarConfig.holidayBackground)

    fun setWorkdayBackgroundPaint() = setFillPaint(calendarConfig.workdayBackground)

    // The mark's text fills its badge, a circle of radius dotPadding.
    fun setHolidayTextPaint() = setTextPaint(calendarConfig.holidayTextColor, calendarConfig.dotPadding * 1.5f)

    fun setWorkdayTextPaint() = setTextPaint(calendarConfig.workdayTextColor, calendarConfig.dotPadding * 1.5f)

    fun setDotPaint() = setFillPaint(calendarConfig.dotColor)

    fun setNoteDotPaint() = setFillPaint(calendarConfig.noteDotColor)

    /** The "more events" count of a full cell. */
    fun setCountPaint() = setTextPaint(calendarConfig.eventTextColor, calendarConfig.lunarTextSize)

    fun setNoteBackgroundPaint() = setFillPaint(calendarConfig.noteBackground)

    fun setNoteTextPaint() = setTextPaint(calendarConfig.noteTextColor, calendarConfig.noteTextSize, Paint.Align.LEFT)

    /** A task line: finished tasks in the finished colour, others in their list's fill colour. */
    fun setTaskBackgroundPaint(finished: Boolean, color: TaskListColor) {
        setFillPaint(
            if (finished) calendarConfig.taskFinishBackground
            else ContextCompat.getColor(context, color.getFillColorRes())
        )
    }

    fun setTaskTextPaint(finished: Boolean, color: TaskListColor) {
        setTextPaint(
            if (finished) calendarConfig.taskFinishTextColor
            else ContextCompat.getColor(context, color.getTextColorRes()),
            calendarConfig.noteTextSize, Paint.Align.LEFT
        )
    }

    /** An event line: system calendar events in their own colour, others in the event's colour. */
    fun setEventBackgroundPaint(isSystem: Boolean, color: Int) {
        setFillPaint(if (isSystem) calendarConfig.sysEventBackground else color)
    }

    fun setEventTextPaint(isSystem: Boolean) {
        setTextPaint(
            if (isSystem) calendarConfig.sysEventTextColor else calendarConfig.eventTextColorAlt,
            calendarConfig.noteTextSize, Paint.Align.LEFT
        )
    }

    fun setCellLinePaint() {
        resetPaint()
        calendarPaint.style = Paint.Style.STROKE
        calendarPaint.color = calendarConfig.cellLineColor
        calendarPaint.strokeWidth = 1f
    }

    fun setLongPressBackgroundPaint() = setFillPaint(calendarConfig.eventCellBackground)

    fun setLongPressTextPaint(textSize: Float) = setTextPaint(calendarConfig.longPressStroke, textSize)

    /** Weekday names; isSelected marks the weekend columns. */
    fun setWeekBarTextPaint(isSelected: Boolean) {
        setTextPaint(
            if (isSelected) calendarConfig.weekendTextColor else calendarConfig.weekdayTextColor,
            calendarConfig.weekdayTextSize
        )
    }
}
