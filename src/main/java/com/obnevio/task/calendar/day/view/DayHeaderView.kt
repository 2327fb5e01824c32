/*
 * Draws a seven-column calendar header: a row of weekday labels, then one cell per day. Each cell
 * holds the day-of-month number (or a today icon), a holiday, lunar festival, solar term or lunar
 * date line, and a rest/work badge. Below that sit either an event-count text (week mode) or event
 * and reminder dots (single-day mode). setSelected snaps the given time back to the week's first
 * day and fills weekStartJulianDay, firstDayOfMonth and maxDayOfMonth, which onDraw reads for
 * every column. onMeasure derives columnWidth and cellHeight from the available width.
 * onTouchEvent maps taps to a column and horizontal swipes to a week jump, and reports both to
 * HeaderTimeChangedListener only in single-day mode.
 */
package com.obnevio.task.calendar.day.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.lifecycleScope
import app.ext.dpToPx
import com.evernote.client.tracker.Tracker
import com.evernote.util.TabletUtils
import com.evernote.util.LocaleUtil
import com.obnevio.R
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.helper.LunarHelper
import com.obnevio.task.calendar.view.CalendarViewAttributes
import com.obnevio.task.calendar.view.LifecycleView
import com.obnevio.task.util.HolidayDates
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.min
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * 一周中每一天的头部
 */
@SuppressLint("ViewConstructor")
class DayHeaderView
@JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : LifecycleView(context, attributeSet, defStyle) {

    // After setSelected this holds the week's first day at the time of day that was passed in;
    // taps and swipes add whole days to it.
    private var selectedTimeMillis = System.currentTimeMillis()

    private val paint = Paint()
    // Width from the last measure pass; onDraw ends the grid lines at this width minus
    // marginRight.
    private var width: Int = 0
    private var columnWidth = 0f

    /**
     * 当前显示周对应的第一个julian日
     */
    private var weekStartJulianDay = 0

    // Day of month of the week's first day; onDraw adds the column index and wraps past
    // maxDayOfMonth.
    private var firstDayOfMonth = 0
    private var maxDayOfMonth = 0 //当前月的最大天数

    private var listener: HeaderTimeChangedListener? = null

    private val dayCount = 7

    private var selectedJulianDay = 0

    // One-pixel gap, counted once per column plus once more in onMeasure, and added to the cell
    // top and to the date x position.
    private val spacing = 1

    /**
     * 第一列的左边距
     */
    private var marginLeft = 0f
    private var marginRight = 0f

    /**
     * 天头的高度
     */
    private var headerHeight = 0f


    /**
     * 格子的高度
     */
    private var cellHeight = 0f

    private var textColor = 0

    private var lineColor = 0
    private var dotRadius = 0f
    private var markTextSize = 0f
    private var eventCountColor = 0
    // Per-column event totals indexed from the week's first column; only drawn in week mode, and
    // columns beyond the array's size show nothing.
    private var eventCounts: IntArray? = null

    // Computed once at construction, so the today icon stays on that day for the life of the view.
    private var todayJulianDay = 0
    /**
     * 一周的第一天（Calendar 的星期常量）
     */
    private var firstDayOfWeek = 0
    // Filled once in init, one weekday name per column, starting at firstDayOfWeek.
    private val dayLabels = arrayOfNulls<String>(dayCount)
    private var labelColor = 0
    // init overwrites all three sizes from styleConfig before the first draw.
    private var dateTextSize = 18f * 2
    private var lunarTextSize = 24f * 2
    private var weekTextSize = 24f * 2
    private var workColor = 0
    private var restColor = 0
    private var lunarColor = 0
    // Chooses between the day layout (selection frame, full-size date text, event dots, listener
    // callbacks) and the week layout (grid lines, 80 percent date text, event counts).
    private var singleDayMode = true

    // Left edge of a column in whole pixels, truncating the product; e.g. marginLeft 40,
    // columnWidth 144.57 and day 2 give 40 + 289 = 329.
    private fun getDayX(day: Int): Int {
        return marginLeft.toInt() + (day * columnWidth).toInt()
    }

    // Lazy, so the ViewConfiguration lookup waits until the first touch needs it.
    private val touchSlop by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }

    // 记录手指按下的位置
    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()

    // Keys are julian days; onDraw only tests for a key's presence in single-day mode, so the
    // values are not read in this view.
    internal val eventDays = ConcurrentHashMap<Int, Int>()
    internal val reminderDays = HashMap<Int, Int>(7)

    /**
     * 头部样式：文字颜色，字体等色
     */
    private val styleConfig: CalendarViewAttributes = CalendarViewAttributes()

    // columnWidth is only recomputed in onMeasure, so a new margin shifts the columns without
    // resizing them until the next layout pass.
    fun setMarginLeft(marginLeft: Int) {
        this.marginLeft = marginLeft.toFloat()
        invalidate()
    }

    // A null array hides every count.
    fun setEventCounts(eventCounts: IntArray?) {
        this.eventCounts = eventCounts
        invalidate()
    }

    init {
        // Attributes must be applied first because every color and size assigned below is read
        // from styleConfig.
        styleConfig.applyAttributes(context, attributeSet)
        eventDays.clear()
        reminderDays.clear()

        // Weeks always start on Monday here; both the labels below and setSelected's snapping rely
        // on this value.
        firstDayOfWeek = Calendar.MONDAY
        todayJulianDay = CalendarData.timeMillisToJulianDay(System.currentTimeMillis())

        textColor = styleConfig.dateTextColor
        labelColor = styleConfig.holidayTextColor
        workColor = styleConfig.workdayBackground
        restColor = styleConfig.holidayBackground
        eventCountColor = styleConfig.lunarDateTextColor

        lunarColor = styleConfig.festivalTextColor
        lineColor = styleConfig.cellLineColor
        dateTextSize = styleConfig.dateTextSize.toFloat()
        weekTextSize = styleConfig.weekdayTextSize.toFloat()
        lunarTextSize = styleConfig.eventPadding.toFloat()

        marginLeft = context.resources.getDimension(R.dimen.day_header_margin_left)
        context.resources.getDimension(R.dimen.day_header_date_margin_left)
        marginRight = context.resources.getDimension(R.dimen.day_header_margin_right)
        // singleDayMode still has its initial true value while init runs, so this branch always
        // takes half of weekBarHeightValue; setSingleDayMode called later does not recompute it.
        headerHeight = if (singleDayMode) {
            styleConfig.weekBarHeightValue.toFloat() / 2
        } else {
            styleConfig.weekBarHeightValue.toFloat()
        }

        // Only an initial value; onMeasure replaces it with one derived from columnWidth.
        cellHeight = styleConfig.cellHeight.toFloat()
        dotRadius = styleConfig.dotPadding
        markTextSize = styleConfig.lunarPadding

        // The first system locale decides between narrow and short weekday names, while the
        // formatting itself uses the app's default locale.
        val firstLocale = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        val dayPattern = if (LocaleUtil.prefersNarrowDayNames(firstLocale)) "EEEEE" else "EEE"
        val dateFormat = SimpleDateFormat(dayPattern, Locale.getDefault())
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = firstDayOfWeek
        for (day in 0 until dayCount) {
            // Labels run from firstDayOfWeek through the next six weekdays and are uppercased in
            // the default locale.
            calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + day)
            dayLabels[day] = dateFormat.format(calendar.time).toUpperCase(Locale.getDefault())
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas ?: return

        // Weekday labels are drawn with their baseline at half the header height.
        val halfHeaderHeight = headerHeight / 2
        run {
            paint.reset()
            paint.isAntiAlias = true
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = weekTextSize
            paint.typeface = Typeface.DEFAULT_BOLD
            paint.color = styleConfig.lunarDateTextColor
            for (day in 0 until dayCount) {
                dayLabels[day]?.let {
                    // Centers the label in its column: marginLeft plus the preceding columns plus
                    // half a column.
                    val x = day * columnWidth + (marginLeft + columnWidth / 2)
                    canvas.drawText(it, x, halfHeaderHeight, paint)
                }
            }
        }
        run {
            paint.reset()
            paint.isAntiAlias = true
            paint.color = lineColor
            // Week mode draws a horizontal line under the labels starting at x 0, plus eight
            // vertical lines (day 0 through 7) as column borders; single-day mode only draws one
            // line under the cells.
            val topY = headerHeight
            val bottomY = headerHeight + cellHeight
            val startX = marginLeft
            val endX = width - marginRight
            if (singleDayMode) {
                canvas.drawLine(startX, bottomY, endX, bottomY, paint)
            } else {
                canvas.drawLine(0f, topY, endX, topY, paint)
                for (day in 0..dayCount) {
                    val x = startX + day * columnWidth
                    canvas.drawLine(x, topY, x, bottomY, paint)
                }
            }
        }
        paint.reset()
        paint.isAntiAlias = true

        val cellTopY = headerHeight + spacing

        for (day in 0 until dayCount) {
            // Day of month for the column, wrapped at the month length; e.g. a week starting on
            // the 29th of a 30-day month shows 29, 30, 1, 2, 3, 4, 5.
            var date = firstDayOfMonth + day
            if (date > maxDayOfMonth) {
                date -= maxDayOfMonth
            }
            // Column offsets of today and of the selected day from the week's first julian day;
            // values outside 0..6 match no column, so nothing is marked in other weeks.
            val todayIndex = todayJulianDay - weekStartJulianDay
            val selectedIndex = selectedJulianDay - weekStartJulianDay

            paint.isAntiAlias = true
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = if (singleDayMode) dateTextSize else (dateTextSize * 0.8f)
            paint.typeface = styleConfig.typeface

            val halfColumnWidth = columnWidth / 2f

            val columnLeftX = getDayX(day)
            // Text is centered on the column center shifted right by the one-pixel spacing.
            val columnCenterX = columnLeftX + halfColumnWidth + spacing
            val columnRightX = columnLeftX + columnWidth

            val todayRect = Rect()

            // Only single-day mode frames the selected day, using a 2.5px stroked rounded
            // rectangle inset 5px from the cell, with a 10dp corner radius.
            if (selectedIndex == day && singleDayMode) {
                todayRect.apply {
                    left = columnLeftX + 5
                    top = cellTopY.toInt() + 5
                    right = columnRightX.toInt() - 5
                    bottom = (cellHeight + cellTopY).toInt() - 5
                }
                paint.color = styleConfig.selectedDateCellBackground
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 2.5f
                val roundRadius = context.dpToPx(10).toFloat()
                canvas.drawRoundRect(
                        RectF(todayRect),
                        roundRadius,
                        roundRadius,
                        paint
                )

            }
            paint.color = textColor
            paint.style = Paint.Style.FILL
            val dateStr = date.toString()

            val metrics = paint.fontMetrics
            val dateX = columnCenterX
            // Places the top of the date text 5dp below the cell top; nextTopY is the bottom of
            // that text, where the second line starts.
            val dateY = -metrics.top + cellTopY + context.dpToPx(5)
            val nextTopY = metrics.bottom + dateY

            // Today's column shows styleConfig.todayIconBitmap instead of the number, in a square
            // whose side is descent minus ascent, centered on the column, 5dp below the cell top
            // and inset 2px; if the bitmap is null, the column shows no date.
            if (todayIndex == day) {
                val size = metrics.descent - metrics.ascent
                val start = columnLeftX + halfColumnWidth - size / 2
                val offsetTop = context.dpToPx(5)
                val todayRect2 = Rect(
                        start.toInt(),
                        (cellTopY + offsetTop).toInt(),
                        (start + size).toInt(),
                        (cellTopY + offsetTop + size).toInt()
                )
                // 如果是今天，展示当前图标
                todayRect2.inset(2, 2)

                styleConfig.todayIconBitmap?.also {
                    canvas.drawBitmap(it, null, todayRect2, paint)
                }

            } else {
                // 绘制日期数字
                canvas.drawText(dateStr, dateX, dateY, paint)
            }

            paint.typeface = null

            // Converts the column's julian day back to millis so that HolidayDates and LunarHelper
            // get the year, zero-based month, day, week of month and weekday.
            val juDay = CalendarData.julianDayToTimeMillis(weekStartJulianDay + day)
            val dateCalendar = Calendar.getInstance().apply {
                timeInMillis = juDay
            }
            val queryYear = dateCalendar.get(Calendar.YEAR)
            val queryMonth = dateCalendar.get(Calendar.MONTH)
            val queryDay = dateCalendar.get(Calendar.DAY_OF_MONTH)
            val weekOfMonth = dateCalendar.get(Calendar.WEEK_OF_MONTH)
            val dayOfWeek = dateCalendar.get(Calendar.DAY_OF_WEEK)
            var holidayName = HolidayDates.getHolidayName(queryYear,
                    queryMonth,
                    queryDay,
                    weekOfMonth,
                    dayOfWeek)
            val info = LunarHelper.getLunarInfo(queryYear,
                    queryMonth,
                    queryDay,
                    juDay)
            // Precedence: the HolidayDates name first, then the lunar festival, then the solar
            // term; when none applies, the lunar date is drawn instead.
            if (holidayName.isEmpty()) {
                if (!info.lunarFestival.isNullOrEmpty()) {
                    // 农历节日
                    holidayName = info.lunarFestival
                } else if (!info.lunarTerm.isNullOrEmpty()) {
                    // 节气
                    holidayName = info.lunarTerm
                }
            }

            val lunarDateY: Float
            val lunarBottom: Float
            if (holidayName.isNotEmpty()) {
                paint.color = lunarColor
                paint.textSize = lunarTextSize
                val metrics = paint.fontMetrics
                // Baseline chosen so the top of this line touches the bottom of the date line.
                lunarDateY = -metrics.top + nextTopY
                canvas.drawText(holidayName, columnCenterX, lunarDateY, paint)
                lunarBottom = metrics.bottom

            } else {
                var lunarDate = info.lunarDate
                // When isLeapMonth is 1, the leap-month form of the date is shown.
                if (info.isLeapMonth == 1) {
                    lunarDate = info.leapLunarDate
                }
                paint.color = styleConfig.lunarDateTextColor
                // The plain lunar date uses styleConfig.paddingTop as its text size, whereas
                // holiday lines use lunarTextSize.
                paint.textSize = styleConfig.paddingTop
                val metrics = paint.fontMetrics
                lunarDateY = -metrics.top + nextTopY
                canvas.drawText(lunarDate ?: "",
                        columnCenterX,
                        lunarDateY,
                        paint)
                lunarBottom = metrics.bottom
            }
            // Bottom of the second text line; single-day dots are centered between this and the
            // cell bottom.
            val dotTopY = lunarDateY + lunarBottom

            // 小圆点
            val dotY = cellTopY.toInt()

            val holidayJulianDay = CalendarData.julianDayToTimeMillis(
                    weekStartJulianDay + day)
            val holidayCalendar = Calendar.getInstance().apply {
                timeInMillis = holidayJulianDay
            }
            val holidayYear = holidayCalendar.get(Calendar.YEAR)
            val holidayMonth = holidayCalendar.get(Calendar.MONTH)
            val holidayDay = holidayCalendar.get(Calendar.DAY_OF_MONTH)
            val isRestDay = HolidayDates.isRestDay(holidayYear,
                    holidayMonth,
                    holidayDay)
            val isWorkDay = HolidayDates.isWorkday(holidayYear,
                    holidayMonth,
                    holidayDay)
            // If a date counts as both rest day and workday, the rest color and rest mark are
            // used.
            if (isRestDay || isWorkDay) {
                // 只有节假日或补班日才显示班休标记
                paint.apply {
                    style = Paint.Style.FILL
                    color = if (isRestDay) restColor else workColor
                }
                val labelPadding = context.dpToPx(4)
                // Week mode shrinks the badge to four fifths of the radius.
                val radius = if (singleDayMode) dotRadius else (dotRadius * 4 / 5)
                // Badge center sits 70 percent across the column plus 4dp, and 4dp plus one radius
                // below the cell top.
                val dotX = columnLeftX + columnWidth * 0.7f + labelPadding
                val realDotY = labelPadding + dotY + radius
                canvas.drawCircle(dotX,
                        realDotY,
                        radius,
                        paint)
                paint.apply {
                    color = labelColor
                    textSize = markTextSize
                }
                val markTextMetrics = paint.fontMetrics
                val markText = if (isRestDay) "\u4f11" else "\u73ed"
                // Centers the mark text vertically on the circle: half the font's top-to-bottom
                // height, minus its bottom, is added to the circle's center y.
                val markY = (markTextMetrics.bottom - markTextMetrics.top) / 2 + realDotY - markTextMetrics.bottom
                canvas.drawText(markText,
                        dotX, markY,
                        paint)
            }


            // Counts appear only in week mode and only for columns the array covers; each count is
            // capped at 99, formatted with month_more_events and skipped when zero or less.
            if (eventCounts != null && eventCounts!!.size > day && !singleDayMode) {
                paint.color = eventCountColor
                paint.textSize = markTextSize
                paint.textAlign = Paint.Align.LEFT
                val eventCountStyle = context.resources.getString(
                        R.string.month_more_events)
                if (eventCounts != null) {
                    val padding = context.dpToPx(4)
                    val count = min(eventCounts!![day], 99)
                    if (count > 0) { // 如果事件数大于0 显示
                        val metrics = paint.fontMetrics
                        // Left-aligned 4dp into the column, with the text's vertical center 3 ×
                        // 4dp below the cell top.
                        val markTextY = dotY + 3 * padding +
                                (metrics.descent - metrics.ascent) / 2 - metrics.descent
                        canvas.drawText(String.format(eventCountStyle, count),
                                (columnLeftX + padding).toFloat(),
                                markTextY, paint)
                    }
                }
            }

            if (singleDayMode) {
                // dayMode 展示事件和日程标记点
                val eventJulanDay = weekStartJulianDay + day
                // Dot center lies halfway between the second text line's bottom and the cell
                // bottom, raised by 1.5dp truncated to whole pixels.
                val correctDotY = dotTopY + (cellHeight + cellTopY - dotTopY) / 2f -
                        (context.resources.displayMetrics.density * 1.5f).toInt()
                val hasEvent = eventDays.containsKey(eventJulanDay)
                val hasReminder = reminderDays.containsKey(eventJulanDay)
                if (hasEvent || hasReminder) {
                    // True when exactly one kind is present; it is then drawn as a single 4px dot
                    // in the reminder color for a reminder, otherwise in the event color.
                    val hasOnlyOne = hasEvent != hasReminder
                    paint.textSize = lunarTextSize
                    if (hasOnlyOne) {
                        paint.color = when (hasReminder) {
                            true -> styleConfig.noteDotColor
                            false -> styleConfig.dotColor
                        }
                        canvas.drawCircle(columnCenterX,
                                correctDotY,
                                4f,
                                paint)

                    } else {
                        // With both present, the reminder dot sits 7px left of center and the
                        // event dot 7px right (3px padding plus 4px radius), leaving a 6px gap
                        // between them.
                        val padding = 3f
                        paint.color = styleConfig.noteDotColor
                        canvas.drawCircle(columnCenterX - padding - 4f,
                                correctDotY,
                                4f,
                                paint)
                        paint.color = styleConfig.dotColor
                        canvas.drawCircle(columnCenterX + padding + 4f,
                                correctDotY,
                                4f,
                                paint)
                    }
                }
            }
        }
    }

    /**
     * Measures the view: the column width comes from the available width, the height is the header plus one cell.
     * @param widthMeasureSpec sets the width of the view
     * @param heightMeasureSpec sets the height of the view
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        this.width = width
        // Seven columns share the width left after both margins and eight one-pixel spacings; e.g.
        // width 1080 with margins 40 and 20 gives (1080 - 60 - 8) / 7 ≈ 144.57.
        columnWidth = (width - marginLeft - marginRight - dayCount * spacing - spacing) / dayCount
        // Cells are square on phones and 60 percent of the column width on tablets; the measured
        // height adds headerHeight and two spacings.
        cellHeight = columnWidth
        if (TabletUtils.isTablet()) {
            cellHeight = columnWidth * 0.6f
        }
        setMeasuredDimension(width, (headerHeight + cellHeight + spacing * 2).toInt())
    }

    // Returns true for every single-pointer event so that the ACTION_UP of the same gesture is
    // delivered; multi-pointer events are not consumed.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        if (event.pointerCount <= 1) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 记录初始按下的点
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    val upX = event.x
                    val upY = event.y
                    // A tap is an up event within touchSlop of the down point on both axes, so a
                    // tap can never also count as a swipe below.
                    val isClickEvent = abs(downX - upX) < touchSlop && abs(
                            downY - upY) < touchSlop
                    if (isClickEvent) {
                        // Column from the x offset; e.g. marginLeft 40, columnWidth 144.57 and upX
                        // 400 give index 2, so the reported time is two days after the week's
                        // first day.
                        val pointIndex = ((upX - marginLeft) / columnWidth).toInt()
                        val day = selectedTimeMillis + pointIndex * DateUtils.DAY_IN_MILLIS
                        if (singleDayMode) {
                            listener?.onTimeChanged(day)
                        }
                        Tracker.trackEvent("task",
                                "calendar_day",
                                "click_date",
                                null)
                    }
                    val deltaX = upX - downX // 计算出手指在界面上滑动的距离，从左向右滑动，这个值>0，从右向左滑动，这个值<0
                    val deltaY = upY - downY
                    // A swipe needs more than touchSlop horizontally and more horizontal than
                    // vertical travel; left to right goes back seven days, right to left goes
                    // forward seven.
                    if (abs(deltaX) > touchSlop && abs(
                                    deltaX) > abs(deltaY)) {
                        val time = if (deltaX > 0)
                            selectedTimeMillis - dayCount * DateUtils.DAY_IN_MILLIS
                        else
                            selectedTimeMillis + dayCount * DateUtils.DAY_IN_MILLIS
                        Tracker.trackEvent("task",
                                "calendar_day",
                                "slide_week",
                                null)
                        if (singleDayMode) {
                            listener?.onTimeChanged(time)
                        }
                    }
                    // Runs on every single-pointer up, whether it was a tap, a swipe or neither.
                    super.performClick()
                }
            }
            return true
        }
        return false
    }

    // Reports the click as handled regardless of the superclass result.
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    fun setHeaderTimeChangedListener(listener: HeaderTimeChangedListener) {
        this.listener = listener
    }

    /**
     * 导航到指定的时间。
     * @param time 导航到的指定时间，毫秒值
     */
    fun setSelected(time: Long) {
        val newSelModeJulianDay = CalendarData.timeMillisToJulianDay(time)
        selectedTimeMillis = time
        selectedJulianDay = newSelModeJulianDay
        val weekCalendar = Calendar.getInstance()
        weekCalendar.clear()
        weekCalendar.firstDayOfWeek = firstDayOfWeek
        weekCalendar.timeInMillis = selectedTimeMillis
        val year = weekCalendar.get(Calendar.YEAR)
        val month = weekCalendar.get(Calendar.MONTH)
        val day = weekCalendar.get(Calendar.DAY_OF_MONTH)
        val dayOfWeek = weekCalendar.get(Calendar.DAY_OF_WEEK)
        // Days back to firstDayOfWeek; with Monday as the first day, a Sunday gives 1 - 2 = -1,
        // wrapped to 6, and a Thursday gives 3.
        var diff = dayOfWeek - firstDayOfWeek
        if (diff != 0) {
            if (diff < 0) {
                diff += 7
            }
            // Only the date fields change, so the week start keeps the time of day that was passed
            // in.
            weekCalendar.set(year, month, day - diff)
            selectedTimeMillis = weekCalendar.timeInMillis
        }

        weekStartJulianDay = CalendarData.timeMillisToJulianDay(selectedTimeMillis)
        // Month length and day of month are read from the week's first day, which lets onDraw wrap
        // weeks that run into the next month.
        maxDayOfMonth = weekCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        firstDayOfMonth = weekCalendar.get(Calendar.DAY_OF_MONTH)

        weekCalendar.get(Calendar.DAY_OF_WEEK)

        // Only single-day mode launches DayHeaderRecalculateJob on the view's lifecycle scope, for
        // the seven-day range starting at the week's first day.
        if (singleDayMode) {
            val weekStartTime = CalendarData.julianDayToTimeMillis(weekStartJulianDay)
            val weekEndTime = weekStartTime + dayCount * DateUtils.DAY_IN_MILLIS
            lifecycleScope.launch(
                    block = { DayHeaderRecalculateJob(view = this@DayHeaderView,
                            newStartTime = weekStartTime,
                            newEndTime = weekEndTime).run() })
        }

        // 强制重绘
        invalidate()
    }

    // Only stores the flag; it neither invalidates nor remeasures, and headerHeight keeps the
    // value init gave it.
    fun setSingleDayMode(singleDay: Boolean) {
        singleDayMode = singleDay
    }

}
