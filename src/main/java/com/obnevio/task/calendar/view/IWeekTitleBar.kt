/*
 * Draws a row of seven weekday names above a calendar, starting from the configured first day of
 * the week. setUp fills two parallel arrays, one with the formatted names and one with the
 * matching Calendar day constants, then invalidates. onMeasure sets the column width that draw
 * uses to place each name. Saturday and Sunday columns get their own paint state through
 * setWeekBarTextPaint(true).
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import java.util.Calendar

class IWeekTitleBar : IBaseCalendarView {
    private var weekTitles: Array<String> = Array(7) { "" }
    /**
     * Calendar day constants (SUNDAY = 1 to SATURDAY = 7), one per column, kept at the same index
     * as weekTitles.
     */
    private var weekDays: IntArray = IntArray(7)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        calendarConfig = CalendarViewAttributes().apply {
            applyAttributes(context, attrs)
        }
        setUp(calendarConfig)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas.drawColor(calendarConfig.weekBarBackground)
        weekTitles.forEachIndexed { index, text ->
            val isSelected = weekDays[index] == Calendar.SATURDAY || weekDays[index] == Calendar.SUNDAY
            setWeekBarTextPaint(isSelected)
            val startX = cellWidth.toFloat() * index + cellWidth / 2 + calendarConfig.dotSpacing
            val fontMetrics = calendarPaint.fontMetrics
            // Baseline that centres the text's ascent-to-descent box on the middle of the bar's
            // height.
            val startY = calendarConfig.weekBarHeightValue / 2f + (fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.descent

            canvas.drawText(text, startX, startY, calendarPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An exact width loses dotSpacing on each side, and draw adds dotSpacing back to x so the
        // columns start after the left margin.
        var measureWidth = MeasureSpec.getSize(widthMeasureSpec) - calendarConfig.dotSpacing * 2
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            measureWidth = calendarConfig.headerHeight * 7
        }
        // Integer division drops the remainder: a width of 703 gives cells of 100.
        cellWidth = measureWidth / 7
        setMeasuredDimension(measureWidth, calendarConfig.weekBarHeightValue)
    }

    fun setUp(config: CalendarViewAttributes) {
        calendarConfig = config
        val nameFormat = WeekNameFormatter()
        val firstDay = calendarConfig.firstDayOfWeek
        for (index in 0..6) {
            var realDay = firstDay + index
            // Wraps past SATURDAY back to SUNDAY: with firstDay MONDAY (2), index 6 gives 8, which
            // is stored as 1.
            realDay = if (realDay > Calendar.SATURDAY) realDay - Calendar.SATURDAY else realDay
            weekTitles[index] = nameFormat.format(realDay)
            weekDays[index] = realDay
        }
        invalidate()
    }
}
