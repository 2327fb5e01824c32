/*
 * Draws a month as a seven-column grid of day cells, lists each day's items on fixed-height lines
 * below the date, and turns taps and long-press drags into item clicks or a new-item date range.
 * onSelectionChanged must run before drawing. It builds each DayItem's combined and sorted
 * single-day lists, and it reserves line slots in invalidSpaceIndexMapping for the multi-day
 * events returned by CalendarDataLoader. onDraw lets the base class draw the cells, which calls
 * drawEventDots to fill the free lines, then paints multi-day bars on the reserved slots and
 * overlays any drag selection. Tap handling reads the same slot mapping, so the item hit is the
 * item drawn on that line.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.ext.dpToPx
import com.evernote.task.model.Task
import com.evernote.task.ui.presenter.TaskListColors
import com.evernote.task.util.AndroidUtils.toHexColorString
import com.obnevio.R
import com.obnevio.task.calendar.common.CalendarDataLoader
import com.obnevio.task.calendar.common.CalendarNote
import com.obnevio.task.calendar.common.DayItem
import com.obnevio.task.calendar.common.IEventCategory
import com.obnevio.task.calendar.common.ScheduleEvent
import logging3.Timber as Logger
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

// 月全宽视图
internal class IFullMonthView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : IListCalendarView(context, attrs, defStyleAttr) {
    /**
     * Height in px of one item line. A cell's event area, cellHeight minus rowHeight, holds
     * (cellHeight - rowHeight) / eventRowHeight whole lines; for example 80 / 19 gives 4.
     */
    private val eventRowHeight = context.dpToPx(19)
    /**
     * Inset on every side of each item background, and the gap before item text.
     */
    private val eventGap = context.dpToPx(1)
    /**
     * Grid corners of the current long-press drag. A value of -1 in any of them means there is no
     * selection, and drawLongPressSelection then draws nothing.
     */
    private var startRow = -1
    private var startColumn = -1
    private var endRow = -1
    private var endColumn = -1
    /**
     * Text size bounds for the new-item hint: a one-column selection uses the minimum and a full
     * seven-column row uses the maximum.
     */
    private val minTextSize by lazy { context.dpToPx(10).toFloat() }
    private val maxTextSize by lazy { context.dpToPx(18).toFloat() }

    /**
     * 存储跨天事件的数据
     * 包含起始索引、结束索引、事件相关数据
     */
    private var multiDayEvents = mutableListOf<Triple<Int, Int, IEventCategory>>()

    /**
     * Format string that receives the hidden-item count, capped at 99, in drawEventDots.
     */
    private val moreEventsText = context.resources.getString(R.string.month_more_events)

    override fun setUp(
        left: Int, top: Int, right: Int, bottom: Int, config: CalendarViewAttributes
    ) {
        super.setUp(left, top, right, bottom, config)
        dragEnabled = true
    }

    /**
     * Returns the lowest slot in 0 until maxSpace that is not reserved on this day. A day with no
     * reservations always gives 0. If every slot is taken, the caller's fallback index is
     * returned. Example: reserved {0, 1} with maxSpace 4 gives 2.
     */
    private fun findFreeSlot(dayItem: DayItem, index: Int, maxSpace: Int): Int {
        return if (dayItem.invalidSpaceIndexMapping.keys.isEmpty()) {
            0
        } else {
            for (space in 0 until maxSpace) {
                if (!dayItem.invalidSpaceIndexMapping.keys.contains(space)) {
                    return space
                }
            }
            index
        }
    }


    /**
     * Paints each multi-day event as one bar per grid row it crosses, using the slots reserved by
     * onSelectionChanged. The slot is read back from the start day's mapping by matching the event
     * object. If the event has no slot there, or the slot is at or past maxSpace, nothing is drawn
     * for it.
     */
    private fun drawMultiDayEvents(canvas: Canvas) {
        val rect = Rect()
        val rectF = RectF()
        val maxSpace = (cellHeight - rowHeight) / eventRowHeight
        for ((start, end, category) in multiDayEvents) {
            // Entries are cast to ScheduleEvent. Any other category would throw, and the rest of
            // this pass would end inside onDraw's runCatching.
            val event = category as ScheduleEvent
            val dayItem = dayItems[start]
            val firstFree = dayItem.invalidSpaceIndexMapping.entries.find {
                it.value.third == event
            }?.key
            firstFree?.takeIf { it < maxSpace }?.let { index ->
                val start1 = indexToRowCol(start)
                val end1 = indexToRowCol(end)
                // When start and end fall in the same week row, one bar is drawn; end1[1] + 1
                // turns the inclusive end column into an exclusive one.
                if (start1[0] == end1[0]) {
                    drawMultiDayEventSegment(start1[0], index, start1[1], end1[1] + 1, rect, event, rectF, canvas)
                } else {
                    val startRow = start1[0]
                    val endRow = end1[0]
                    if (startRow <= endRow) {
                        // thirdCount counts the days already covered, so start + thirdCount is the
                        // grid index of the next row's first cell. Example: start 12 is row 1,
                        // column 5; row 1 covers columns 5 and 6, thirdCount becomes 2, and row 2
                        // begins at index 14.
                        var thirdCount = 0
                        for (r in startRow..endRow) {
                            val startCol = if (r == startRow) start1[1] else 0
                            // Rows before the end row run to column 7, the right edge of the grid.
                            val endCol = if (r == endRow) end1[1] + 1 else 7
                            // Following rows use the slot the event occupies on that row's first day
                            val rowSpaceIndex = if (r == startRow) index else {
                                // Stops once the next row would begin past the last grid cell.
                                if (start + thirdCount >= dayItems.size) {
                                    break
                                }
                                val nextDayItem = dayItems[start + thirdCount]
                                // A row whose first day holds no slot for this event is skipped.
                                nextDayItem.invalidSpaceIndexMapping.entries.find {
                                    it.value.third == event
                                }?.key ?: continue
                            }
                            drawMultiDayEventSegment(r, rowSpaceIndex, startCol, endCol, rect, event, rectF, canvas)
                            thirdCount += (endCol - startCol)
                        }
                    }
                }
            }
        }
    }

    private fun drawMultiDayEventSegment(
        rowIndex: Int, spaceIndex: Int,
        colStart: Int, colEnd: Int,
        rect: Rect, event: ScheduleEvent,
        rectF: RectF, canvas: Canvas
    ) {
        val left = colStart * cellWidth
        val right = colEnd * cellWidth
        val top = rowHeight + rowIndex * cellHeight + spaceIndex * eventRowHeight
        val bottom = top + eventRowHeight
        drawEvent(rect, left, top, right, bottom, event, rectF, canvas)
    }

    /**
     * Maps a grid index to a row and a column in a seven-wide grid; index 9 gives row 1, column 2.
     */
    private fun indexToRowCol(index: Int): IntArray {
        val r = index / 7
        val c = index % 7
        return intArrayOf(r, c)
    }

    override fun drawWeekBackground(
        canvas: Canvas,
        index: Int,
        left: Int,
        top: Int,
        dayItem: DayItem
    ) {
        // Only cells whose curWeek is 0 get the full-cell current-week fill.
        if (dayItem.curWeek == 0) {
            setCellCurWeekBackgroundPaint()
            canvas.drawRect(
                RectF(
                    left.toFloat(), top.toFloat(), (left + cellWidth).toFloat(),
                    (top + cellHeight).toFloat()
                ), paint
            )
        }
    }

    /**
     * Fills the cell's free lines from top to bottom with singleDaySortData items in order,
     * stepping over line indexes reserved for multi-day bars. forEach is inline, so each return
     * inside it leaves the whole method.
     */
    override fun drawEventDots(canvas: Canvas, index: Int, left: Int, top: Int, dayItem: DayItem) {
        if (dayItem.allData.isEmpty()) return
        val allData = dayItem.singleDaySortData
        if (allData.isEmpty()) return
        val pointAreaTop = top + rowHeight
        val pointAreaRight = left + cellWidth
        val eventRect = Rect()
        val rectF = RectF()
        // Number of whole item lines that fit under the date row.
        val maxLines = (cellHeight - rowHeight) / eventRowHeight

        val invalidSpace = dayItem.invalidSpaceIndexMapping.keys

        // Lines needed for this day: the reserved multi-day slots plus the single-day items.
        val totalEvents = invalidSpace.size + allData.size
        var dataIndex = 0
        (0 until totalEvents).forEach { index ->
            if ((cellHeight - rowHeight) - index * eventRowHeight < eventRowHeight) {
                // No room for another line: show how many events are hidden
                val moreCount = totalEvents - maxLines
                // The condition above holds once index reaches maxLines. With an area of 80 and a
                // line of 19, index 4 leaves 80 - 76 = 4 < 19. With 3 reserved slots, 3 items and
                // maxLines 4, the label shows 2.
                if (moreCount > 0) {
                    setCountPaint()
                    // The count is drawn in the date row, a quarter of the cell width from its
                    // left edge.
                    val textX = left + cellWidth / 4f - smallPadding
                    val pointY = top + 3 * smallPadding
                    val fontMetrics = paint.fontMetrics
                    val baseline = pointY + (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom
                    canvas.drawText(String.format(moreEventsText, if (moreCount > 99) 99 else moreCount), textX, baseline, paint)
                }
                return
            }
            if (!invalidSpace.contains(index)) {
                // Stops when every item is placed, even if reserved line indexes remain.
                if (dataIndex >= allData.size) {
                    return
                }
                val item = allData[dataIndex]
                dataIndex++
                val pointY = pointAreaTop + index * eventRowHeight
                val bottom = pointY + eventRowHeight
                when (item) {
                    is CalendarNote -> {
                        // Note line: a rounded background inset by eventGap, then the note icon at
                        // the left edge, centred vertically when the line is taller than the icon.
                        setNoteBackgroundPaint()
                        eventRect.set(left, pointY, pointAreaRight, bottom)
                        eventRect.inset(eventGap, eventGap)
                        rectF.set(eventRect)
                        canvas.drawRoundRect(rectF, 5f, 5f, paint)
                        val right = eventRect.right
                        val icon = calendarConfig.noteMiniBitmap
                        if (icon != null) {
                            val areaHeight = eventRect.height()
                            val iconHeight = icon.height
                            val iconWidth = icon.width
                            val iconLeft = eventRect.left
                            val iconRight = iconLeft + iconWidth
                            eventRect.right = iconRight
                            if (areaHeight > iconHeight) {
                                eventRect.inset(0, (areaHeight - iconHeight) / 2)
                            }
                            // The paint is reset so the bitmap draws without the fill settings;
                            // the text paint is set again afterwards.
                            paint.reset()
                            canvas.drawBitmap(icon, null, eventRect, paint)
                        }
                        setNoteTextPaint()
                        val text = item.iTitle
                        // Text starts one rect-height right of the icon's left edge. When the line
                        // is taller than the icon, the rect has been shrunk to the icon's height
                        // by this point.
                        val textX = eventRect.left + eventRect.height()
                        val fontMetrics = paint.fontMetrics
                        // The baseline centres the font's top-to-bottom box on the middle of the
                        // line.
                        val baseline =
                            pointY + (bottom - pointY) / 2f + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
                        // The right edge is restored from before the icon narrowed it, less
                        // eventGap. The text is clipped to this rect, so long titles are cut at
                        // the item edge.
                        eventRect.right = right - eventGap
                        canvas.save()
                        canvas.clipRect(eventRect)
                        canvas.drawText(text, textX.toFloat(), baseline, paint)
                        canvas.restore()
                    }
                    is Task -> {
                        // Task line: finished tasks use the config's finished icon; other tasks
                        // get a colour-dot bitmap built on every draw from the task list's stroke
                        // colour.
                        val finished = item.isTaskFinished
                        val taskColor = item.taskListColor
                        setTaskBackgroundPaint(finished, taskColor)
                        eventRect.set(left, pointY, pointAreaRight, bottom)
                        eventRect.inset(eventGap, eventGap)
                        rectF.set(eventRect)
                        canvas.drawRoundRect(rectF, 5f, 5f, paint)
                        val icon: Bitmap?
                        if (finished) {
                            icon = calendarConfig.finishedIconBitmap
                        } else {
                            val context = context
                            icon = TaskListColors.createColorDotBitmap(
                                context = context,
                                color = item.taskListColor.getStrokeColorRes()
                            )
                        }
                        // The icon placement, text start and clipping work as in the note branch.
                        val right = eventRect.right
                        if (icon != null) {
                            val areaHeight = eventRect.height()
                            val iconHeight = icon.height
                            val iconWidth = icon.width
                            val iconLeft = eventRect.left
                            val iconRight = iconLeft + iconWidth
                            eventRect.right = iconRight
                            if (areaHeight > iconHeight) {
                                eventRect.inset(0, (areaHeight - iconHeight) / 2)
                            }
                            paint.reset()
                            canvas.drawBitmap(icon, null, eventRect, paint)
                        }
                        val taskListColor = item.taskListColor
                        setTaskTextPaint(finished, taskListColor)
                        val text = item.iTitle
                        val textX = eventRect.left + eventRect.height()
                        val fontMetrics = paint.fontMetrics
                        val baseline =
                            pointY + (bottom - pointY) / 2f + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
                        eventRect.right = right - eventGap
                        canvas.save()
                        canvas.clipRect(eventRect)
                        canvas.drawText(text, textX.toFloat(), baseline, paint)
                        canvas.restore()
                    }
                    is ScheduleEvent -> {
                        // Single-day schedule events share the bar drawing used by multi-day
                        // segments.
                        drawEvent(eventRect, left, pointY, pointAreaRight, bottom, item, rectF, canvas)
                    }
                }
            }
        }
    }

    /**
     * Draws one schedule event into a line or bar: a tinted rounded background, an icon at the
     * left, and the title clipped to the item. System events and other events use different icons
     * and different icon widths.
     */
    private fun drawEvent(
        eventRect: Rect,
        left: Int,
        pointY: Int,
        pointAreaRight: Int,
        bottom: Int,
        item: ScheduleEvent,
        rectF: RectF,
        canvas: Canvas
    ) {
        val space = eventGap
        eventRect.set(left, pointY, pointAreaRight, bottom)
        eventRect.inset(space, space)
        val color = item.displayColor
        // The background colour is built by toHexColorString from displayColor with the extra "33"
        // argument, then parsed.
        val bgColor = Color.parseColor(toHexColorString(color, "33"))
        setEventBackgroundPaint(item.systemEvent, bgColor)
        rectF.set(eventRect)
        canvas.drawRoundRect(rectF, 5f, 5f, paint)
        val eventW = eventRect.right
        val iconWidth: Int
        if (item.systemEvent) {
            val context = context
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_shape_list_sys_event)?.mutate()?.apply {
                    runCatching {
                        if (color != 0) {
                            setTint(color)
                        }
                    }
                }
            val height = eventRect.height()
            val bitmap = drawable?.toBitmap()
            if (bitmap != null) {
                // The icon is a square as wide as the line is high, inset by 10% on each side.
                // Example: height 17 gives an inset of 1, so the icon is 15 px.
                eventRect.right = eventRect.left + height
                eventRect.inset((height * 0.1f).toInt(), (height * 0.1f).toInt())
                paint.reset()
                canvas.drawBitmap(
                    bitmap,
                    null,
                    eventRect,
                    paint
                )
            }
            // Taken after the inset, or the full line height when no bitmap was drawn.
            iconWidth = eventRect.height()
        } else {
            // Other events: the icon is eventIconWidth wide and the full line high, and eventRect
            // itself is left unchanged.
            val height = eventRect.height()
            val width = this.eventIconWidth
            iconWidth = width
            val bitmap = ContextCompat.getDrawable(context, calendarConfig.eventIconRes)
            if (bitmap != null) {
                val bounds = Rect(
                    eventRect.left,
                    eventRect.top,
                    eventRect.left + width,
                    eventRect.top + height
                )
                bitmap.bounds.set(bounds)
                paint.reset()
                canvas.drawBitmap(
                    bitmap.toBitmap(width, height),
                    null,
                    bounds,
                    paint
                )
            }
        }
        setEventTextPaint(item.systemEvent)
        val text = item.iTitle
        // Text starts eventGap past the icon, measured from the rect's current left edge.
        val textX = eventRect.left + space + iconWidth
        val fontMetrics = paint.fontMetrics
        val middle = pointY + (bottom - pointY) / 2f
        // Centres the ascent-to-descent box on the middle of the line.
        val baseline = middle + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent
        // For system events the rect was narrowed to the icon, so the saved right edge is
        // restored; otherwise only the inset is applied.
        if (item.systemEvent) {
            eventRect.right = eventW - space
        } else {
            eventRect.right = eventRect.right - space
        }
        canvas.save()
        canvas.clipRect(eventRect)
        canvas.drawText(text, textX.toFloat(), baseline, paint)
        canvas.restore()
    }

    /**
     * Draws grid lines across the whole view: 8 vertical lines at column edges 0 to 7 and weekRows
     * + 1 horizontal lines.
     */
    override fun drawContent(canvas: Canvas) {
        setCellLinePaint()
        (0..7).forEach { index ->
            val startX = cellWidth * index
            canvas.drawLine(startX.toFloat(), 0f, startX.toFloat(), height.toFloat(), paint)
        }
        (0..weekRows).forEach { index ->
            val startY = cellHeight * index
            canvas.drawLine(0f, startY.toFloat(), width.toFloat(), startY.toFloat(), paint)
        }
    }

    /**
     * Rebuilds all layout state that drawing and tapping rely on: the multi-day list, each day's
     * item lists and the slot reservations. The whole body is wrapped, so a failure is logged and
     * can leave the mappings only partly filled.
     */
    override fun onSelectionChanged() {
        runCatching {
            multiDayEvents.clear()
            val allData = eventCategories
            // Finds the grid's first day: midnight on the 1st of the month, moved back over the
            // leading days of the previous month.
            val c = Calendar.getInstance()
            c.firstDayOfWeek = calendarConfig.firstDayOfWeek
            c[year, month, 1, 0, 0] = 0
            c[Calendar.MILLISECOND] = 0
            // Days of the previous month shown before the 1st in the first row
            val placeholderCount =
                (c.get(Calendar.DAY_OF_WEEK) + 7 - c.firstDayOfWeek) % 7
            // Example: the 1st is a Wednesday (DAY_OF_WEEK 4); the week starts on Sunday (1) gives
            // (4 + 7 - 1) % 7 = 3, and on Monday (2) it gives 2.
            if (placeholderCount > 0) {
                c.add(Calendar.DAY_OF_MONTH, -placeholderCount)
            }
            val startOfCurMonth = c.timeInMillis
            // Given the grid start and cellCount, returns triples of start and end grid indexes
            // with the event.
            val resultList = CalendarDataLoader.findMultiDayEventSite(
                allData,
                startOfCurMonth, cellCount
            )
            multiDayEvents.addAll(resultList)

            // Day lists and mappings are reset before any slot is reserved, so reservations from
            // an earlier selection do not survive.
            dayItems.forEachIndexed { _, dayItem ->
                val allDayItems = mutableListOf<IEventCategory>()
                allDayItems.addAll(dayItem.events)
                allDayItems.addAll(dayItem.task)
                allDayItems.addAll(dayItem.notes)
                dayItem.allData = allDayItems
                val singleDaySortData = CalendarDataLoader.sortFullMonthEvents(allDayItems)
                dayItem.singleDaySortData = singleDaySortData
                dayItem.invalidSpaceIndexMapping.clear()
            }

            val maxSpace = (cellHeight - rowHeight) / eventRowHeight

            // Multi-day events claim slots in list order; an earlier event's reservations
            // constrain the later ones.
            multiDayEvents.forEachIndexed { i, triple ->
                val start = triple.first
                val end = triple.second
                val previewEvents = multiDayEvents.subList(0, i)
                // Starts at the number of earlier events covering this start day. findFreeSlot
                // replaces it unless all slots are taken.
                var index = previewEvents.count { start in it.first..it.second }
                val dayItem = dayItems[start]
                index = findFreeSlot(dayItem, index, maxSpace)
                // An event with no free slot below maxSpace on its start day reserves nothing, and
                // drawMultiDayEvents then skips it.
                if (index < maxSpace) {
                    val start1 = indexToRowCol(start)
                    val end1 = indexToRowCol(end)
                    if (start1[0] != end1[0]) {
                        val startRow = start1[0]
                        val endRow = end1[0]
                        if (startRow <= endRow) {
                            var thirdCount = 0
                            for (r in startRow..endRow) {
                                val startCol = if (r == startRow) start1[1] else 0
                                val endCol = if (r == endRow) end1[1] + 1 else 7
                                // Each later row picks its slot again on the row's first day. That
                                // slot is used for the whole row and carried on to the rows after
                                // it.
                                val nextStart = if (r == startRow) start else {
                                    if (start + thirdCount >= dayItems.size) {
                                        break
                                    }
                                    val nextDayItem = dayItems[start + thirdCount]
                                    index = findFreeSlot(nextDayItem, index, maxSpace)
                                    start + thirdCount
                                }
                                for (c in nextStart until (nextStart + (endCol - startCol))) {
                                    val newDayItem = dayItems[c]
                                    // The first claim on a slot wins; a later event whose slot is
                                    // taken on a day does not claim that day.
                                    if (!newDayItem.invalidSpaceIndexMapping.keys.contains(index))
                                        newDayItem.invalidSpaceIndexMapping[index] = triple
                                }
                                thirdCount += (endCol - startCol)
                            }
                        }
                    } else {
                        // A single-row event reserves the same slot on every day from start to end
                        // inclusive.
                        for (k in start..end) {
                            val newDayItem = dayItems[k]
                            if (!newDayItem.invalidSpaceIndexMapping.keys.contains(index))
                                newDayItem.invalidSpaceIndexMapping[index] = triple
                        }
                    }
                }
            }
        }.onFailure {
            Logger.log(6, null, it, null)
        }
    }


    /**
     * Stores the grid corners while the drag moves. On release it reports the covered day range to
     * calendarListener and then clears the selection.
     */
    override fun onDragEvent(
        startColumn: Int,
        startRow: Int,
        endColumn: Int,
        endRow: Int,
        isDragging: Boolean
    ) {
        if (isDragging) {
            this.startColumn = startColumn
            this.endColumn = endColumn
            this.startRow = startRow
            this.endRow = endRow
        } else {
            runCatching {
                // Cells are indexed row * 7 + column. If no corners were stored they are still -1,
                // the lookup throws, runCatching drops it, and the listener is not called.
                val startTimeMillis = dayItems[(this.startRow * 7) + this.startColumn].timeInMills
                val endTimeMillis = dayItems[(this.endRow * 7) + this.endColumn].timeInMills
                val startDate = minOf(startTimeMillis, endTimeMillis)
                val endDate =
                    maxOf(startTimeMillis, endTimeMillis) + 86400000L - 1
                calendarConfig.calendarListener?.onLongPress(startDate, endDate)
            }
            // Resetting to -1 hides the selection overlay on the next draw.
            this.startColumn = -1
            this.endColumn = -1
            this.startRow = -1
            this.endRow = -1
        }
        postInvalidate()
    }

    /**
     * Draws in layers: cells and single-day items first, then multi-day bars above them, then the
     * drag selection on top. Failures are logged only when that log level is enabled.
     */
    override fun onDraw(canvas: Canvas) {
        runCatching {
            super.onDraw(canvas)
            drawMultiDayEvents(canvas)
            drawLongPressSelection(canvas)
        }.onFailure {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, it, "IFullMonthView onDraw error")
            }
        }
    }

    override fun setCalendarDateTextPaint(isCurWeek: Boolean, isSelected: Boolean, isDisabled: Boolean) {
        super.setCalendarDateTextPaint(isCurWeek, isSelected, isDisabled)
        // Date numbers are drawn at 85% of the configured date text size.
        paint.textSize = calendarConfig.dateTextSize * 0.85f
    }

    /**
     * Taps below a cell's date row go to the event-area handler; taps on the date row go to the
     * base class. Example: cellHeight 100, rowHeight 30 and y 245 give cellY 45, which is an
     * event-area tap.
     */
    override fun handleTap(x: Float, y: Float) {
        runCatching {
            val cellY = y % cellHeight
            if (cellY > rowHeight) {
                onEventAreaClick(x, y)
            } else {
                super.handleTap(x, y)
            }
        }
    }

    /**
     * Finds the tapped cell and line, then resolves the item drawn there the same way
     * drawEventDots assigned it. The listener gets the item and whether the tap hit a task's icon
     * area.
     */
    private fun onEventAreaClick(x: Float, y: Float) {
        runCatching {
            val row = (y.toInt() / cellHeight)
            val column = (x.toInt() / cellWidth)
            val realColIndex = row * 7 + column
            val dayItem = dayItems[realColIndex]
            val rawPosition = ((y % cellHeight) - rowHeight) / eventRowHeight
            val position = rawPosition.toInt()
            val drawEventCategory = if (dayItem.invalidSpaceIndexMapping.keys.contains(position)) {
                val mappingData = dayItem.invalidSpaceIndexMapping[position]
                mappingData?.third
            } else {
                val allData = dayItem.singleDaySortData
                if (allData.isNotEmpty()) {
                    val totalEvents =
                        dayItem.invalidSpaceIndexMapping.keys.size + allData.size
                    // Count the single-day items drawn before the tapped line
                    var dataIndex = 0
                    for (i in 0..totalEvents) {
                        if (!dayItem.invalidSpaceIndexMapping.keys.contains(i)) {
                            if (position == i) {
                                break
                            }
                            dataIndex++
                        }
                    }
                    if (dataIndex < allData.size)
                        allData[dataIndex]
                    else null
                } else {
                    null
                }
            }
            drawEventCategory?.let {
                // A tap within the first eventRowHeight pixels of a task line counts as a tap on
                // its check icon.
                val isCheck = it is Task && x % cellWidth < eventRowHeight
                calendarConfig.pageListener?.onEventClick(it, isCheck)
            }
        }
    }

    /**
     * Shades the event areas of the cells between the two drag corners in reading order. A one-row
     * drag shades a single band; a drag across rows shades to the right edge on the first row,
     * full width on the middle rows, and from the left edge on the last row.
     */
    private fun drawLongPressSelection(canvas: Canvas) {
        if (startColumn == -1 || endColumn == -1 || startRow == -1 || endRow == -1) return
        if (abs(startRow - endRow) > 0) {
            var columnStart = startColumn
            var columnEnd = endColumn
            var startRow = startRow
            var endRow = endRow
            // If the drag runs upward, the corners are swapped so the first row is the upper one
            // and its column goes with it.
            if (startRow > endRow) {
                columnStart = endColumn
                columnEnd = startColumn
                val temp = startRow
                startRow = endRow
                endRow = temp
            }
            if (startRow <= endRow) {
                for (r in startRow..endRow) {
                    val rect = Rect()
                    if (r == startRow) {
                        rect.set(
                            columnStart * cellWidth,
                            cellHeight * r + rowHeight,
                            cellWidth * 7,
                            (r + 1) * cellHeight
                        )
                    } else if (r == endRow) {
                        rect.set(
                            0,
                            cellHeight * r + rowHeight,
                            (columnEnd + 1) * cellWidth,
                            (r + 1) * cellHeight
                        )
                    } else {
                        rect.set(
                            0,
                            cellHeight * r + rowHeight,
                            cellWidth * 7,
                            (r + 1) * cellHeight
                        )
                    }
                    canvas.drawNewEventHint(rect)
                }
            }
        } else {
            // On a single row, either drag direction covers the columns between the two corners
            // inclusive.
            val startX = min(startColumn, endColumn)
            val endX = max(startColumn, endColumn)

            canvas.drawNewEventHint(
                Rect(
                    startX * cellWidth,
                    startRow * cellHeight + rowHeight,
                    (endX + 1) * cellWidth,
                    (startRow + 1) * cellHeight
                )
            )
        }
    }

    /**
     * Fills and outlines the rect with rounded corners, then draws the fixed label, with text that
     * grows with the selection width.
     */
    private fun android.graphics.Canvas.drawNewEventHint(rect: Rect) {
        setLongPressBackgroundPaint()
        resetPaint()
        val rectF = RectF(rect)
        val radius = cornerRadius.toFloat()
        // The fill is drawn first and the 2.5 px stroke over it, so the outline stays visible.
        paint.style = Paint.Style.FILL
        paint.color = calendarConfig.eventCellBackground
        drawRoundRect(rectF, radius, radius, paint)
        paint.style = Paint.Style.STROKE
        paint.color = calendarConfig.longPressStroke
        paint.strokeWidth = 2.5f
        drawRoundRect(rectF, radius, radius, paint)
        val gap = minTextSize
        val width = rect.width()
        // Text grows with the number of selected columns
        val colSpan = width / cellWidth - 1f
        // colSpan is the number of whole columns minus one. One column gives the minimum size,
        // seven columns give the maximum, and three columns give 10 + 8 * 2 / 6 ≈ 12.7 dp.
        val textSize = gap + (maxTextSize - minTextSize) * colSpan / 6
        setLongPressTextPaint(textSize)
        val text = "新建日程"
        // The rect's centre is the anchor for x and for the text baseline, and the text is clipped
        // to the rect.
        val textX = rect.centerX().toFloat()
        val textY = rect.centerY().toFloat()
        save()
        clipRect(rect)
        drawText(text, textX, textY, paint)
        restore()
    }

}
