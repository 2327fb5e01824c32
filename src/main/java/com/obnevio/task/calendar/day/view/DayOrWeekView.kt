package com.obnevio.task.calendar.day.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ViewSwitcher
import androidx.lifecycle.LifecycleOwner
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.ViewType
import com.obnevio.task.calendar.day.processor.Event
import com.obnevio.task.calendar.day.processor.EventLoader
import com.obnevio.task.calendar.day.processor.EventMessage
import com.obnevio.task.calendar.day.processor.EventMessageListener
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The time grid of the day or week screen: an all-day band on top, then 24 hour rows (scrolled
 * vertically) with one column per shown day. Events come from EventLoader, which lays them out in
 * this view's coordinates. Taps and flings are reported to the listener as EventMessages
 * (2 open event, 64 create at a slot, 32 select another day, 2048 per-day event counts).
 */
@SuppressLint("ViewConstructor")
class DayOrWeekView(
    context: Context,
    private val switcher: ViewSwitcher,
    val numDays: Int,
    private val eventMessageListener: EventMessageListener,
    private val scrollOffsetReceiver: ScrollOffsetReceiver
) : View(context) {

    /** Start (00:00) of the first shown day. */
    var baseTimeMillis: Long = startOfDay(System.currentTimeMillis())

    private var selectedTimeMillis: Long = System.currentTimeMillis()
    private val density = resources.displayMetrics.density
    private val hourWidth = (48 * density).toInt()
    private val cellHeight = 56 * density
    private val gap = 1 * density
    private val allDayItemHeight = 20 * density
    private val maxCountShowAllDay = 3
    private val contentMarginTop = 8 * density
    private val hourHeight get() = cellHeight + gap
    private val gridHeight get() = contentMarginTop + 24 * hourHeight

    private val allDayEvents = arrayListOf<Event>()
    private val timedEvents = arrayListOf<Event>()
    private var loadedWindow = -1L
    private var loading = false
    private var paused = true
    private var scrollOffset = 0
    private var allDayBandHeight = 0f

    private val linePaint = Paint().apply { color = Color.LTGRAY; strokeWidth = density }
    private val nowPaint = Paint().apply { color = Color.RED; strokeWidth = 2 * density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; textSize = 11 * density }
    private val eventPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val eventTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 12 * density }
    private val rect = RectF()

    private val ticker = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            invalidate()
            if (!paused) ticker.postDelayed(this, 60_000L - System.currentTimeMillis() % 60_000L)
        }
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (abs(dy) >= abs(dx)) setScrollOffset(scrollOffset + dy.toInt())
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float): Boolean {
            if (e1 == null || abs(vx) <= abs(vy) || abs(e2.x - e1.x) < 48 * density) return false
            // Fling left shows the following days, right the previous ones.
            val days = if (vx < 0) numDays else -numDays
            val time = Calendar.getInstance().apply {
                timeInMillis = selectedTimeMillis
                add(Calendar.DAY_OF_MONTH, days)
            }.timeInMillis
            eventMessageListener.onEventMessageClick(message(32L, time).apply { extraLong = 1L })
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onTap(e.x, e.y)
            return true
        }
    })

    fun pauseRefresh() {
        paused = true
        ticker.removeCallbacks(tick)
    }

    fun resumeRefresh() {
        if (!paused) return
        paused = false
        ticker.removeCallbacks(tick)
        ticker.post(tick)
    }

    fun getScrollOffset(): Int = scrollOffset

    fun getCurrentTimeMillis(): Long = selectedTimeMillis

    /** Redraws; reloads the events of the shown window when none are loaded for it. */
    fun refresh() {
        if (loadedWindow != baseTimeMillis) reload() else invalidate()
    }

    /** Loads the events when asked to; force reloads a window that is already loaded. */
    fun setLoadingState(loading: Boolean, force: Boolean) {
        if (force || (loading && loadedWindow != baseTimeMillis)) {
            reload()
        }
    }

    fun clearData() {
        allDayEvents.clear()
        timedEvents.clear()
        loadedWindow = -1L
        invalidate()
    }

    fun reload() {
        val lifecycle = (context as? LifecycleOwner)?.lifecycle ?: return
        val cellWidth = columnWidth()
        if (cellWidth <= 0f) {
            // Not measured yet: onSizeChanged loads once the width is known.
            loadedWindow = -1L
            return
        }
        loading = true
        val start = baseTimeMillis
        val end = Calendar.getInstance().apply {
            timeInMillis = start
            add(Calendar.DAY_OF_MONTH, numDays)
        }.timeInMillis - 1
        EventLoader.loadEvents(
            lifecycle, start, end, contentMarginTop, hourWidth.toFloat(), cellWidth, cellHeight,
            cellWidth - gap, allDayItemHeight, maxCountShowAllDay, numDays == 1, gap
        ) { window, events ->
            if (window != baseTimeMillis) return@loadEvents
            loading = false
            loadedWindow = window
            allDayEvents.clear()
            timedEvents.clear()
            events.forEach { if (it.isMultiDay) allDayEvents.add(it) else timedEvents.add(it) }
            allDayBandHeight = if (allDayEvents.isEmpty()) 0f
            else allDayEvents.maxOf { it.bottom } + gap
            sendEventCounts(events)
            invalidate()
        }
    }

    /**
     * Shows the window holding time (the day itself, or its Monday-based week) and selects it.
     * Unless ignoreTodaysEvents, a window holding today scrolls to the current hour.
     */
    fun setSelected(time: Long, ignoreTodaysEvents: Boolean, animateToday: Boolean, delayAnimateToday: Boolean) {
        selectedTimeMillis = time
        val cal = Calendar.getInstance().apply { timeInMillis = startOfDay(time) }
        if (numDays == 7) {
            cal.firstDayOfWeek = Calendar.MONDAY
            while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) cal.add(Calendar.DAY_OF_MONTH, -1)
        }
        val windowChanged = baseTimeMillis != cal.timeInMillis
        baseTimeMillis = cal.timeInMillis
        val now = System.currentTimeMillis()
        val end = Calendar.getInstance().apply {
            timeInMillis = baseTimeMillis
            add(Calendar.DAY_OF_MONTH, numDays)
        }.timeInMillis
        if (!ignoreTodaysEvents && now in baseTimeMillis until end) {
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            val target = (max(0, hour - 1) * hourHeight).toInt()
            if (animateToday) {
                val from = scrollOffset
                val delay = if (delayAnimateToday) 300L else 0L
                postDelayed({ animateScroll(from, target) }, delay)
            } else {
                setScrollOffset(target)
            }
        }
        if (windowChanged) clearData()
        reload()
    }

    private fun animateScroll(from: Int, to: Int) {
        val steps = 10
        for (i in 1..steps) {
            postDelayed({ setScrollOffset(from + (to - from) * i / steps) }, i * 16L)
        }
    }

    private fun setScrollOffset(offset: Int) {
        val maxOffset = max(0, (gridHeight + allDayBandHeight - height).toInt())
        scrollOffset = min(max(0, offset), maxOffset)
        invalidate()
    }

    private fun columnWidth(): Float = if (width <= hourWidth) 0f else (width - hourWidth).toFloat() / numDays

    private fun sendEventCounts(events: List<Event>) {
        val startDay = CalendarData.timeMillisToJulianDay(baseTimeMillis)
        val counts = IntArray(numDays)
        events.forEach { event ->
            for (day in max(event.startDay, startDay)..min(event.endDay, startDay + numDays - 1)) {
                counts[day - startDay]++
            }
        }
        eventMessageListener.onEventMessageClick(message(2048L, selectedTimeMillis).apply { obj = counts })
    }

    private fun message(type: Long, time: Long) = EventMessage().apply {
        viewType = if (numDays == 1) ViewType.DAY.value else ViewType.WEEK.value
        eventType = type
        selectedTimeMillis = time
    }

    private fun onTap(x: Float, y: Float) {
        if (switcher.inAnimation?.hasStarted() == true && switcher.inAnimation?.hasEnded() == false) return
        // All-day band first (not scrolled), then timed events in grid coordinates.
        val hit = if (y < allDayBandHeight) {
            allDayEvents.firstOrNull { x >= it.left && x < it.right && y >= it.top && y < it.bottom }
        } else {
            val gy = y - allDayBandHeight + scrollOffset
            timedEvents.lastOrNull { x >= it.left && x < it.right && gy >= it.top && gy < it.bottom }
        }
        if (hit != null) {
            eventMessageListener.onEventMessageClick(message(2L, hit.startMillis).apply {
                id = hit.id
                guid = hit.guid ?: ""
                eventRuleGuid = hit.eventRuleGuid ?: ""
                dueTimeInRule = hit.dueTimeInRule
                isFinished = hit.hasFinished
                this.x = x.toInt()
                this.y = y.toInt()
                startTimeMillis = hit.startMillis
                endTimeMillis = hit.endMillis
                isAllDay = hit.allDay
                eventNatureType = hit.eventNatureType
            })
            return
        }
        if (x < hourWidth || y < allDayBandHeight) return
        // An empty slot: ask to create an event at that day and hour.
        val column = min(numDays - 1, ((x - hourWidth) / columnWidth()).toInt())
        val gy = y - allDayBandHeight + scrollOffset - contentMarginTop
        val hour = min(23, max(0, (gy / hourHeight).toInt()))
        val start = Calendar.getInstance().apply {
            timeInMillis = baseTimeMillis
            add(Calendar.DAY_OF_MONTH, column)
            set(Calendar.HOUR_OF_DAY, hour)
        }.timeInMillis
        eventMessageListener.onEventMessageClick(message(64L, start).apply {
            startTimeMillis = start
            endTimeMillis = start + 3_600_000L
            this.x = x.toInt()
            this.y = y.toInt()
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scrollOffsetReceiver.dayHours(hourWidth)
        if (w != oldw) reload()
    }

    override fun onDetachedFromWindow() {
        ticker.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event) || super.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellWidth = columnWidth()
        allDayEvents.forEach { drawEvent(canvas, it, 0f) }
        canvas.save()
        canvas.clipRect(0f, allDayBandHeight, width.toFloat(), height.toFloat())
        canvas.translate(0f, allDayBandHeight - scrollOffset)
        for (hour in 0..24) {
            val y = contentMarginTop + hour * hourHeight
            canvas.drawLine(hourWidth.toFloat(), y, width.toFloat(), y, linePaint)
            if (hour < 24) canvas.drawText(String.format("%02d:00", hour), 4 * density, y + textPaint.textSize, textPaint)
        }
        for (day in 0..numDays) {
            val x = hourWidth + day * cellWidth
            canvas.drawLine(x, contentMarginTop, x, gridHeight, linePaint)
        }
        timedEvents.forEach { drawEvent(canvas, it, 0f) }
        val now = System.currentTimeMillis()
        val dayIndex = CalendarData.timeMillisToJulianDay(now) - CalendarData.timeMillisToJulianDay(baseTimeMillis)
        if (dayIndex in 0 until numDays) {
            val cal = Calendar.getInstance()
            val minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
            val y = contentMarginTop + minutes / 60f * hourHeight
            val x = hourWidth + dayIndex * cellWidth
            canvas.drawLine(x, y, x + cellWidth, y, nowPaint)
        }
        canvas.restore()
    }

    private fun drawEvent(canvas: Canvas, event: Event, dy: Float) {
        eventPaint.color = if (event.color != 0) event.color else Color.BLUE
        eventPaint.alpha = if (event.hasFinished) 110 else 255
        rect.set(event.left, event.top + dy, event.right - gap, event.bottom + dy)
        canvas.drawRoundRect(rect, 3 * density, 3 * density, eventPaint)
        val title = event.title ?: return
        canvas.save()
        canvas.clipRect(rect)
        canvas.drawText(title, rect.left + 3 * density, rect.top + eventTextPaint.textSize, eventTextPaint)
        canvas.restore()
    }

    private fun startOfDay(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
