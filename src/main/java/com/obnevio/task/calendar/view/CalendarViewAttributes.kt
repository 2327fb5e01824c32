/*
 * Collects the colors, sizes, icons, fonts, year range and listeners that the calendar views draw
 * with. applyAttributes reads each value from a styled-attribute array by index and falls back to
 * a color, dimension, string or drawable resource. It converts icons to bitmaps, recycles the
 * array and returns the same instance, so the call can be chained on construction. The three
 * listener fields are the only ones applyAttributes leaves alone, so they keep their initial null
 * until a caller sets them. getDotSpacingForMode gates dotSpacing on viewMode.
 */
package com.obnevio.task.calendar.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.evernote.task.util.AndroidUtils
import com.obnevio.R
import com.evernote.ui.helper.DisplayUtils.dpToPx
import listener.CalendarListener
import listener.EventClickListener
import listener.OnCellClickListener
import java.util.Calendar

/**
 * Holds every drawing setting of the calendar views. applyAttributes fills it from XML
 * attributes and falls back to resource defaults.
 */
class CalendarViewAttributes {
    // 可选择的年份范围
    var minYear = 1970
    /**
     * Both year bounds use the same numbers as the fallbacks in applyAttributes, so a missing
     * attribute gives the range 1970 to 2200 either way.
     */
    var maxYear = 2200

    /**
     * 2 equals Calendar.MONDAY, which is also the fallback in applyAttributes. Values follow the
     * java.util.Calendar day constants, where SUNDAY is 1.
     */
    var firstDayOfWeek = 2

    /**
     * 单元格的高度
     */
    var cellHeight = 0

    /**
     * Both heights are set to a fixed 48dp in applyAttributes with no attribute override.
     * defaultCellHeight also serves as cellHeight's fallback.
     */
    var headerHeight = 0
    var defaultCellHeight = 0

    /**
     * 是否显示其它月的日期
     */
    var showOtherMonthDates = false

    // 星期栏属性
    var weekBarHeightValue = 0
    var weekdayTextColor = 0
    var weekBarBackground = 0
    var weekendTextColor = 0

    //日期栏的属性
    var otherMonthDateTextColor = 0
    var dateTextColor = 0
    var selectedDateTextColor = 0
    var lunarDateTextColor = 0
    var todayTextColor = 0
    var selectedDateCellBackground = 0
    var curWeekCellBackground = 0
    var holidayTextColor = 0
    var holidayBackground = 0
    var workdayBackground = 0
    var workdayTextColor = 0
    var festivalTextColor = 0
    var cellLineColor = 0

    // 文字大小
    var weekdayTextSize = 0f
    var dateTextSize = 0f
    var paddingTop = 0f
    var lunarPadding = 0f
    var dotPadding = 0f
    var eventPadding = 0f
    var dotSpacing = 0
    /**
     * applyAttributes replaces this with the attribute string or, when that is absent, a string
     * resource, so this initial value survives only if applyAttributes is never called.
     */
    var todayText: String? = "\u4eca"
    var dotColor = 0
    var noteDotColor = 0
    var eventCellBackground = 0
    var longPressStroke = 0
    var eventTextColor = 0
    var lunarTextSize = 0f
    var taskTextColor = 0
    var taskFinishTextColor = 0

    /**
     * 完成的背景色
     */
    var taskFinishBackground = 0

    /**
     * 未完成的背景色
     */
    var taskBackground = 0
    var eventBackgroundColor = 0
    var sysEventBackground = 0
    var festivalTextSize = 0f
    var eventTextColorAlt = 0
    var sysEventTextColor = 0
    var noteBackground = 0
    var noteTextColor = 0
    var noteTextSize = 0f
    var noteMiniBitmap: Bitmap? = null

    /**
     * applyAttributes always sets this to the fixed note icon with no attribute override, and
     * decodes the same drawable into noteMiniBitmap.
     */
    @DrawableRes
    @IdRes
    var noteMiniIconRes = 0
    /**
     * Only 0 is tested in this class. getDotSpacingForMode returns dotSpacing for 0 and returns 0
     * for every other value.
     */
    var viewMode = 0

    /**
     * applyAttributes never assigns these listeners.
     */
    var dateChangeListener: OnCellClickListener? = null
    var calendarListener: CalendarListener? = null
    var pageListener: EventClickListener? = null

    /**
     * 已完成任务的icon
     */
    var finishedIconBitmap: Bitmap? = null

    var todayIconBitmap: Bitmap? = null

    /**
     * Like sysEventIconRes below, this is always set to a fixed drawable by applyAttributes, with
     * no attribute override and no bitmap.
     */
    @DrawableRes
    @IdRes
    var eventIconRes = 0

    @DrawableRes
    @IdRes
    var sysEventIconRes = 0

    @DrawableRes
    @IdRes
    var finishedIconRes = 0

    @DrawableRes
    @IdRes
    var notFinishIconRes = 0

    var timeLineColor = 0
    var typeface: Typeface? = null

    /**
     * Example: if dotSpacing holds 12 pixels, viewMode 0 gets 12 and viewMode 1 gets 0.
     */
    fun getDotSpacingForMode(): Int {
        return if (viewMode == 0) dotSpacing else 0
    }

    /**
     * Each read uses an index into the array built from AndroidUtils.emptyAttrsE, so reordering
     * that attribute array shifts every value read here. When an index has no value, each getter
     * returns the fallback passed with it.
     */
    @SuppressLint("ResourceType")
    fun applyAttributes(context: Context, attrs: AttributeSet?): CalendarViewAttributes {
        // The array must not be read after the recycle call at the end, so every read has to stay
        // above it.
        val a = context.obtainStyledAttributes(attrs, AndroidUtils.emptyAttrsE)

        // Reloads the font from assets on each call. Typeface.createFromAsset throws if the file
        // cannot be loaded.
        typeface = Typeface.createFromAsset(context.assets, "fonts/BebasNeue.otf")

        defaultCellHeight = dpToPx(context, 48)
        headerHeight = dpToPx(context, 48)

        // getDimension returns a Float, which is truncated to Int here. The fallback is the same
        // 48dp as the header.
        weekBarHeightValue = a.getDimension(47, dpToPx(context, 48).toFloat()).toInt()

        weekdayTextColor = a.getColor(49, ContextCompat.getColor(context, R.color.calendar_week_bar_weekday_text_color))

        weekendTextColor = a.getColor(50, ContextCompat.getColor(context, R.color.calendar_week_bar_weekend_text_color))

        weekBarBackground = a.getColor(46, ContextCompat.getColor(context, R.color.calendar_week_bar_background_color))

        eventCellBackground = a.getColor(22, ContextCompat.getColor(context, R.color.calendar_event_background_color))

        longPressStroke = a.getColor(23, ContextCompat.getColor(context, R.color.calendar_long_press_stroke_color))

        eventTextColor = a.getColor(24, ContextCompat.getColor(context, R.color.calendar_event_text_color))

        // getDimensionPixelSize already gives whole pixels; the result is only stored as a Float.
        weekdayTextSize = a.getDimensionPixelSize(48, dpToPx(context, 12)).toFloat()

        lunarTextSize = a.getDimensionPixelSize(42, dpToPx(context, 12)).toFloat()

        festivalTextSize = a.getDimensionPixelSize(13, dpToPx(context, 12)).toFloat()

        // Falls back to 0, the mode in which getDotSpacingForMode keeps dotSpacing.
        viewMode = a.getInt(34, 0)

        festivalTextColor = a.getColor(14, ContextCompat.getColor(context, R.color.calendar_festival_text_color))

        holidayTextColor = a.getColor(20, ContextCompat.getColor(context, R.color.calendar_holiday_text_color))

        timeLineColor = a.getColor(44, ContextCompat.getColor(context, R.color.calendar_time_line_color))

        dateTextColor = a.getColor(2, ContextCompat.getColor(context, R.color.calendar_date_text_color))
        selectedDateTextColor = a.getColor(33, ContextCompat.getColor(context, R.color.calendar_selected_date_text_color))
        lunarDateTextColor = a.getColor(25, ContextCompat.getColor(context, R.color.calendar_lunar_date_text_color))
        otherMonthDateTextColor = a.getColor(31, ContextCompat.getColor(context, R.color.calendar_other_month_date_text_color))
        dotColor = a.getColor(6, ContextCompat.getColor(context, R.color.calendar_dot_color))

        noteDotColor = a.getColor(28, ContextCompat.getColor(context, R.color.calendar_note_dot_color))

        todayTextColor = a.getColor(45, ContextCompat.getColor(context, R.color.calendar_today_text_color))

        holidayBackground = a.getColor(17, ContextCompat.getColor(context, R.color.calendar_holiday_background_color))

        selectedDateCellBackground = a.getColor(32, ContextCompat.getColor(context, R.color.calendar_selected_date_cell_background_color))

        curWeekCellBackground = a.getColor(1, ContextCompat.getColor(context, R.color.calendar_cur_week_cell_background_color))

        workdayBackground = a.getColor(51, ContextCompat.getColor(context, R.color.calendar_workday_background_color))

        workdayTextColor = a.getColor(52, ContextCompat.getColor(context, R.color.calendar_workday_text_color))

        cellLineColor = a.getColor(0, ContextCompat.getColor(context, R.color.calendar_cell_line_color))

        taskFinishBackground = a.getColor(38, ContextCompat.getColor(context, R.color.calendar_task_finish_background_color))
        taskBackground = a.getColor(37, ContextCompat.getColor(context, R.color.calendar_task_background_color))
        eventBackgroundColor = a.getColor(9, ContextCompat.getColor(context, R.color.calendar_event_background_color))
        sysEventBackground = a.getColor(10, ContextCompat.getColor(context, R.color.calendar_event_sys_background_color))
        eventTextColorAlt = a.getColor(12, ContextCompat.getColor(context, R.color.calendar_event_text_color))
        sysEventTextColor = a.getColor(11, ContextCompat.getColor(context, R.color.calendar_event_sys_text_color))
        taskTextColor = a.getColor(41, ContextCompat.getColor(context, R.color.calendar_task_text_color))
        taskFinishTextColor = a.getColor(40, ContextCompat.getColor(context, R.color.calendar_task_finish_text_color))

        firstDayOfWeek = a.getInt(16, Calendar.MONDAY)
        // getString returns null when the attribute is absent, which triggers the string resource
        // fallback below.
        todayText = a.getString(7)
        if (todayText == null) {
            todayText = context.getString(R.string.schedule_draw_today_text)
        }

        dateTextSize = a.getDimensionPixelSize(3, dpToPx(context, 20)).toFloat()

        paddingTop = a.getDimensionPixelSize(36, dpToPx(context, 8)).toFloat()
        eventPadding = a.getDimensionPixelSize(15, dpToPx(context, 8)).toFloat()
        lunarPadding = a.getDimensionPixelSize(19, dpToPx(context, 6)).toFloat()
        dotPadding = a.getDimensionPixelSize(18, dpToPx(context, 5)).toFloat()
        // getLayoutDimension also accepts MATCH_PARENT (-1) and WRAP_CONTENT (-2), so cellHeight
        // can hold a negative value. defaultCellHeight must be set above before this fallback is
        // read.
        cellHeight = a.getLayoutDimension(21, defaultCellHeight)

        // A resource id of 0 means the attribute is absent, so the bundled finished icon supplies
        // both the id and the bitmap. Otherwise the attribute's own drawable is converted. Either
        // getDrawable can return null, which leaves finishedIconBitmap null.
        val iconRes = a.getResourceId(39, 0)
        if (iconRes == 0) {
            finishedIconRes = R.drawable.ic_calendar_task_finished_icon
            finishedIconBitmap = AppCompatResources.getDrawable(context, R.drawable.ic_calendar_task_finished_icon)?.toBitmap()
        } else {
            finishedIconRes = iconRes
            val drawable = a.getDrawable(39)
            finishedIconBitmap = drawable?.toBitmap()
        }

        val notFinishIconRes = a.getResourceId(43, 0)
        if (notFinishIconRes == 0) {
            // The local val shares the field's name, so the field is written through this.
            this.notFinishIconRes = R.drawable.ic_calendar_task_not_finish_icon
            val bitmap = AppCompatResources.getDrawable(context, R.drawable.ic_calendar_task_not_finish_icon)?.toBitmap()
        } else {
            this.notFinishIconRes = notFinishIconRes
            val bitmap = a.getDrawable(43)?.toBitmap()
        }

        // For the today icon only a bitmap is kept; no resource id field is stored.
        val todayRes = a.getResourceId(4, 0)
        if (todayRes == 0) {
            todayIconBitmap = AppCompatResources.getDrawable(context, R.drawable.ic_calendar_today)?.toBitmap()
        } else {
            todayIconBitmap = a.getDrawable(4)?.toBitmap()
        }

        eventIconRes = R.drawable.ic_calendar_month_view_event

        sysEventIconRes = R.drawable.ic_shape_list_sys_event


        // The fallbacks 2200 and 1970 match the field initializers.
        maxYear = a.getInt(8, 2200)
        minYear = a.getInt(35, 1970)
        showOtherMonthDates = a.getBoolean(26, false)

        noteTextColor = a.getColor(29, ContextCompat.getColor(context, R.color.calendar_note_text_color))
        noteBackground = a.getColor(27, ContextCompat.getColor(context, R.color.calendar_note_background_color))
        noteTextSize = a.getDimensionPixelSize(30, dpToPx(context, 12)).toFloat()
        noteMiniIconRes = R.drawable.ic_calendar_note_mini
        noteMiniBitmap = AppCompatResources.getDrawable(context, R.drawable.ic_calendar_note_mini)?.toBitmap()


        // A fixed 6dp with no attribute override; callers receive it through getDotSpacingForMode
        // only in viewMode 0.
        dotSpacing = dpToPx(context, 6)

        // Returning this allows CalendarViewAttributes().applyAttributes(context, attrs) as a
        // single expression.
        a.recycle()
        return this
    }
}
