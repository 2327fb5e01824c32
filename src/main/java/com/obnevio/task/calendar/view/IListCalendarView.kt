/*
 * Paints each cell of the list-style calendar by overriding the hooks that onDraw calls. The hooks
 * pass vertical positions to each other through fields. drawDayNumber records dayTextBottom,
 * drawFestivalOrLunar sets its line just below that and records lunarTextBottom, and drawEventDots
 * places its dots below that. For this reason the hooks must run in onDraw's order for every cell.
 * Each hook first switches the shared calendarPaint with a set...Paint call before drawing. A long
 * press turns the cell's row and column into a one-day time range for the configured listener.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import com.evernote.ui.helper.DisplayUtils.dpToPx
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.DayItem

open class IListCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ICalendarView(context, attrs, defStyleAttr) {

    /**
     * Overwritten for every cell and read by later hooks for the same cell.
     */
    private var dayTextBottom = 0f
    private var lunarTextBottom = 0f
    /**
     * Set only for an IFullMonthView, on the first cell drawn while the value is still 0f, and
     * then kept.
     */
    private var fullMonthDayBottom = 0f
    private var fullMonthLunarBottom = 0f

    /**
     * Created on first use and reused by every today-icon draw, so no Rect is allocated per frame.
     */
    private val lazyRect = lazy(LazyThreadSafetyMode.NONE) { Rect() }

    protected val topPadding = dpToPx(context, 4)
    protected val smallPadding = dpToPx(context, 2)
    protected val cornerRadius = dpToPx(context, 10)

    override fun drawDayNumber(canvas: Canvas, index: Int, x: Int, y: Int, item: DayItem) {

        // In a single-row grid, every number uses the not-current-month style.
        val isNotCurMonthItem = weekRows == 1 || item.curMonth == 0
        val isToday = item.curDay == 0
        this.setCalendarDateTextPaint(isNotCurMonthItem, isToday)

        val fontMetrics = calendarPaint.fontMetrics
        // Subtracting fontMetrics.top, which is negative, puts the text's top topPadding below the
        // cell top. For example, with top -30, y 100 and padding 8, the baseline is at 138.
        val baseLine = -fontMetrics.top + y + topPadding
        val centerX = x + cellWidth / 2f

        dayTextBottom = baseLine + fontMetrics.bottom
        if (this is IFullMonthView && fullMonthDayBottom == 0f) {
            fullMonthDayBottom = dayTextBottom - (fontMetrics.descent - fontMetrics.ascent)
        }

        // Today shows the configured icon instead of the number. The icon is drawn in a square one
        // text line tall, centred in the cell. Without a bitmap, the cell shows nothing.
        if (isToday) {
            val minSize = fontMetrics.descent - fontMetrics.ascent
            val left = x + cellWidth / 2f - minSize / 2
            val top = y + topPadding
            val right = left + minSize

            lazyRect.value.set(left.toInt(), top, right.toInt(), (top + minSize).toInt())

            calendarConfig.todayIconBitmap?.let { canvas.drawBitmap(it, null, lazyRect.value, calendarPaint) }

        } else {
            canvas.drawText(item.day.toString(), centerX, baseLine, calendarPaint)
        }
    }

    override fun drawWeekBackground(
        canvas: Canvas,
        index: Int,
        x: Int,
        y: Int,
        item: DayItem
    ) {
        val r = cornerRadius.toFloat()
        if (item.curWeek == 0) { // 本周背景色
            setCellCurWeekBackgroundPaint()

            val rectF = RectF(x.toFloat(), y.toFloat(), (x + cellWidth).toFloat(), (y + cellHeight).toFloat())

            // Only the first and last cells of the current-week run get rounded outer corners. The
            // middle cells stay square, so the row reads as one band.
            val isFirst = item == todayWeekItems.first()
            val isLast = item == todayWeekItems.last()

            // Each corner uses half of this value, so with r = 10 the curves start 10px from each
            // corner.
            val leftTopRadius = if (isFirst) 2 * r else 0f
            val rightTopRadius = if (isLast) 2 * r else 0f
            val rightBottomRadius = if (isLast) 2 * r else 0f
            val leftBottomRadius = if (isFirst) 2 * r else 0f

            val path = Path()
            // The path runs clockwise from the top edge. Each quadTo uses the rectangle's corner
            // as its control point, which bends the line into a rounded corner.
            path.moveTo(rectF.left + if (leftTopRadius < 0) 0F else leftTopRadius / 2, rectF.top)
            path.lineTo(rectF.right - if (rightTopRadius < 0) 0F else rightTopRadius / 2, rectF.top)
            path.quadTo(rectF.right, rectF.top, rectF.right, rectF.top + if (rightTopRadius < 0) 0F else rightTopRadius / 2)
            path.lineTo(rectF.right, rectF.bottom - if (rightBottomRadius < 0) 0F else rightBottomRadius / 2)
            path.quadTo(rectF.right, rectF.bottom, rectF.right - if (rightBottomRadius < 0) 0F else rightBottomRadius / 2, rectF.bottom)
            path.lineTo(rectF.left + if (leftBottomRadius < 0) 0F else leftBottomRadius / 2, rectF.bottom)
            path.quadTo(rectF.left, rectF.bottom, rectF.left, rectF.bottom - if (leftBottomRadius < 0) 0F else leftBottomRadius / 2)
            path.lineTo(rectF.left, rectF.top + if (leftTopRadius < 0) 0F else leftTopRadius / 2)
            path.quadTo(rectF.left, rectF.top, rectF.left + if (leftTopRadius < 0) 0F else leftTopRadius / 2, rectF.top)
            path.close()
            canvas.drawPath(path, calendarPaint)
        }
    }

    override fun drawSelectedBackground(
        canvas: Canvas,
        index: Int,
        x: Int, y: Int, item: DayItem
    ) {
        val r = cornerRadius.toFloat()
        // Highlights only the cell whose item equals the globally selected DayItem.
        if (item == CalendarData.selectDayItem) {
            setCellSelectedBackgroundPaint()

            // Shrinks the rounded rectangle 2.5px on every side so it sits inside the cell edges.
            val offset = 2.5f
            val rectF = RectF(x + offset, y + offset, x + cellWidth - offset, y + cellHeight - offset)
            canvas.drawRoundRect(rectF, r, r, calendarPaint)
        }
    }

    override fun drawHolidayMark(
        canvas: Canvas,
        index: Int,
        x: Int,
        y: Int, item: DayItem
    ) {
        if (item.holiday) {
            setHolidayBackgroundPaint()
            val radius = calendarConfig.dotPadding

            // The badge centre sits 70% across the cell plus the padding, near the top-right
            // corner.
            val centerX =  x +cellWidth * 0.7f+ topPadding
            val centerY = y + topPadding + radius

            canvas.drawCircle(centerX, centerY, radius, calendarPaint)

            setHolidayTextPaint()
            val fontMetrics = calendarPaint.fontMetrics
            // Centres the text box on centerY. For example, with top -20 and bottom 5, the
            // baseline is centerY + 7.5, so the text spans centerY ± 12.5.
            val baseLine = (fontMetrics.bottom - fontMetrics.top) / 2f  + centerY - fontMetrics.bottom
            canvas.drawText("休", centerX, baseLine, calendarPaint)
        } else if (item.workday) {
            setWorkdayBackgroundPaint()
            val radius = calendarConfig.dotPadding
            val centerX =  x +cellWidth * 0.7f+ topPadding
            val centerY = y + topPadding + radius

            canvas.drawCircle(centerX, centerY, radius, calendarPaint)

            setWorkdayTextPaint()
            val fontMetrics = calendarPaint.fontMetrics
            val baseLine = (fontMetrics.bottom - fontMetrics.top) / 2f + centerY - fontMetrics.bottom
            canvas.drawText("班", centerX, baseLine, calendarPaint)
        }
    }

    override fun drawFestivalOrLunar(
        canvas: Canvas,
        index: Int,
        x: Int,
        y: Int, item: DayItem
    ) {
        // A non-empty festival takes the place of the lunar day on the second line.
        if (item.festival.isNotEmpty()) {
            this.setFestivalTextPaint()
            val fontMetrics = calendarPaint.fontMetrics
            // Sits directly under the day number, using dayTextBottom from this cell's
            // drawDayNumber.
            val baseLine = -fontMetrics.top + dayTextBottom
            val centerX = x + cellWidth / 2f

            lunarTextBottom = baseLine + fontMetrics.bottom
            canvas.drawText(item.festival, centerX, baseLine, calendarPaint)
        } else {
            this.setCalendarLunarDateTextPaint(item.curMonth == 0)
            val fontMetrics = calendarPaint.fontMetrics
            val baseLine = -fontMetrics.top + dayTextBottom
            val centerX = x + cellWidth / 2f

            lunarTextBottom = baseLine + fontMetrics.bottom
            canvas.drawText(item.lunarDay, centerX, baseLine, calendarPaint)
        }

        if (this is IFullMonthView && fullMonthLunarBottom == 0f) {
            fullMonthLunarBottom = lunarTextBottom
        }
    }

    override fun drawEventDots(
        canvas: Canvas,
        index: Int,
        x: Int,
        y: Int, item: DayItem
    ) {
        val hasTaskAndEvent = !item.openTaskAndEvent.isEmpty()
        val hasNote = !item.notes.isEmpty()
        if (hasTaskAndEvent || hasNote) {
            // True when exactly one of the two kinds exists, which gives a single centred dot.
            val onlyHasOne = hasTaskAndEvent && !hasNote || !hasTaskAndEvent && hasNote
            val radius = 4F
            val padding = 3f
            val centerX = x + cellWidth / 2f
            // Places the dots topPadding below the festival or lunar line drawn just before.
            val centerY = lunarTextBottom + radius + topPadding

            if (onlyHasOne) {
                if (hasNote) {
                    setNoteDotPaint()
                }

                if (hasTaskAndEvent) {
                    setDotPaint()
                }

                canvas.drawCircle(centerX, centerY, radius, calendarPaint)
            } else {
                setNoteDotPaint()
                canvas.drawCircle(centerX - padding - radius, centerY, radius, calendarPaint)

                setDotPaint()
                canvas.drawCircle(centerX + padding + radius, centerY, radius, calendarPaint)
            }
        }

    }

    override fun onCellLongPress(column: Int, row: Int) {
        // Row-major index, matching onDraw's order. runCatching absorbs a press on a cell past the
        // loaded items.
        val index = row * 7 + column
        runCatching {
            val item = dayItems[index]
            val startTime = item.timeInMills
            // The end is 86,399,999 ms after the start, the last millisecond of a 24-hour span.
            val endTime = item.timeInMills + 1000L * 60 * 60 * 24 - 1
            calendarConfig.calendarListener?.onLongPress(startTime, endTime)
        }
    }
}
