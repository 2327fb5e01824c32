/*
 * Builds a month-by-month date picker: a vertical layout holding a title row with arrow icons on
 * each side of a month title, a week title bar, and a paging month grid. The pager maps each page
 * position to a year and month counted from the configured minimum year and builds one month view
 * per page. It sends the first day of a shown month to the config's date-change listener either
 * when that page finishes loading or when the user pages to it. setCurrentDate records the target
 * position before paging, so its own moves do not echo back as changes. The selected day lives in
 * the companion object, so all instances share it, and it is cleared whenever any instance
 * detaches from its window.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.SecondaryClickDispatcher
import app.ui.ViewClickDispatcher
import com.evernote.engine.gnome.DialogClickListener
import com.obnevio.R
import com.obnevio.task.calendar.common.DayItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Starts with an empty pattern; the init block replaces it with the localized pattern from a
     * string resource before any title is formatted.
     */
    private val titleFormat: SimpleDateFormat = SimpleDateFormat("", Locale.getDefault())
    /**
     * Holds the month shown in the title after updateTitle runs; before that it holds the current
     * time, which onTitleClick falls back on when no day is selected.
     */
    private val calendar: Calendar = Calendar.getInstance()

    private lateinit var calendarConfig: CalendarViewAttributes
    private lateinit var titleTextView: TextView
    private lateinit var weekTitleBar: IWeekTitleBar
    internal lateinit var monthViewPager: DatePickCalendarView.MonthViewPager

    internal var selectedListener: DatePickCalendarView.OnSelectedListener? = null
    private var yearClickListener: DatePickCalendarView.OnYearClickListener? = null

    init {
        this.orientation = VERTICAL
        calendarConfig = CalendarViewAttributes().apply {
            applyAttributes(context, attrs)
        }
        // Set before monthViewPager.setUp, because the pager adapter and every page's cell clicks
        // read this listener from the same config object.
        calendarConfig.dateChangeListener = DatePickListener(this)
        val resources = context.getString(R.string.task_time_format_without_day)
        titleFormat.applyLocalizedPattern(resources)

        val titleBg = LinearLayout(getContext()).apply {
            orientation = HORIZONTAL
        }
        // The title row height, and below it each arrow's width and height, all use
        // weekBarHeightValue, so both arrows are square cells.
        addView(titleBg, LayoutParams(LayoutParams.MATCH_PARENT, calendarConfig.weekBarHeightValue))

        val leftIc = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ic_calendar_arrow_left)
        }
        val layoutParams = LayoutParams(calendarConfig.weekBarHeightValue, calendarConfig.weekBarHeightValue)
        leftIc.setOnClickListener(DialogClickListener(this, 10))
        titleBg.addView(leftIc, layoutParams)

        titleTextView = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(calendarConfig.dateTextColor)
            textSize = 20f
        }
        val titleParams = LayoutParams(
            0,
            calendarConfig.weekBarHeightValue
        ).apply {
            // Zero width with weight 1 makes the title take all the width left between the two
            // arrows.
            weight = 1f
        }
        titleTextView.setOnClickListener(ViewClickDispatcher(this, 12))
        titleBg.addView(titleTextView, titleParams)

        val rightIc = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ic_calendar_arrow_right)
        }
        val rightParams = LayoutParams(calendarConfig.weekBarHeightValue, calendarConfig.weekBarHeightValue)
        rightIc.setOnClickListener(SecondaryClickDispatcher(this, 11))
        titleBg.addView(rightIc, rightParams)

        weekTitleBar = IWeekTitleBar(context, attrs)
        addView(weekTitleBar, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Passed as the pager's (year, month) callback, which the pager fires from onPageSelected
        // after a page change it did not start itself.
        val floatHandler = DatePickMonthHandler(this)
        monthViewPager = MonthViewPager(context, floatHandler)
        addView(monthViewPager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Must run before the pager is measured or scrolled, since onMeasure and scrollToMonth
        // read the lateinit config it sets.
        monthViewPager.setUp(calendarConfig)
    }

    //更新头部标题
    private fun updateTitle(year: Int, month: Int) {
        // clear resets every field, including the time of day, so the formatted instant is
        // midnight on the first of the month; month is the zero-based Calendar month, matching
        // position % 12 in the pager.
        calendar.clear()
        calendar.set(year, month, 1)
        titleTextView.text = titleFormat.format(calendar.timeInMillis)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // selectedDay belongs to the companion object, so detaching any one picker clears it for
        // every picker.
        selectedDay = null
    }

    /**
     * 设置当前时间
     */
    fun setCurrentDate(year: Int, month: Int, day: Int) {
        selectedDay = DayItem(year, month, day)
        // scrollToMonth stores the position before paging, so this move fires no date-change or
        // month-change callback, and the title is therefore updated directly on the next line.
        monthViewPager.scrollToMonth(year, month)
        updateTitle(year, month)
    }

    fun setOnSelectedListener(listener: DatePickCalendarView.OnSelectedListener) {
        selectedListener = listener
    }

    fun setOnYearClickListener(yearClickListener: DatePickCalendarView.OnYearClickListener) {
        this.yearClickListener = yearClickListener
    }

    private class MonthPagerAdapter(
        private val calendarConfig: CalendarViewAttributes,
        val monthLoadCallback: (Int, DayItem?) -> Unit
    ) : androidx.viewpager.widget.PagerAdapter() {
        private var monthCount = 0
        /**
         * Maps a page position to that month's first-day item once its page reports data; null is
         * stored when the loaded list has no first-of-month entry.
         */
        private val dayCache = linkedMapOf<Int, DayItem?>()

        fun getDayItem(i: Int): DayItem? {
            // Returns null both for pages not loaded yet and for pages whose data held no matching
            // day.
            return dayCache[i]
        }

        fun setMonthCount(count: Int) {
            monthCount = count
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return monthCount
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == any
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as IBaseCalendarView)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Positions run month by month from the first month of minYear: with minYear 2020,
            // position 15 gives year 2021 and zero-based month 3.
            val year = position / 12 + calendarConfig.minYear
            val month = position % 12
            val baseCalendarView = IPickMonthView(container.context).apply {
                tag = position
                // The page's own calendarConfig is set only by setUp: the pager's config is meant here.
                setOnCellClickListener(this@MonthPagerAdapter.calendarConfig.dateChangeListener)
                // Runs when the page's day list arrives; the callback sees the item before it is
                // cached, and the cache lets onPageSelected reuse it later.
                setOnDataChangedListener { result ->
                    val selectDay = result.firstOrNull { dayItem ->
                        dayItem.year == year && dayItem.month == month && dayItem.day == 1
                    }
                    monthLoadCallback.invoke(position, selectDay)
                    dayCache[position] = selectDay
                }
                setUp(year, month, 1, 6, this@MonthPagerAdapter.calendarConfig)
            }
            container.addView(baseCalendarView)
            return baseCalendarView
        }
    }

    internal class MonthViewPager(
        context: Context,
        val monthChangeCallback: (Int, Int) -> Unit
    ) : LifecycleViewPager(context) {
        private lateinit var calendarConfig: CalendarViewAttributes
        /**
         * Position of the last page this pager moved to or reported; it is -1 until then, so the
         * first selection is never taken for a repeat.
         */
        private var lastPosition = -1
        private lateinit var adapter: DatePickCalendarView.MonthPagerAdapter

        private fun invalidateCalendarViews(group: ViewGroup) {
            // ViewGroups are searched recursively, and only children that are not groups and are
            // IBaseCalendarView get postInvalidate, which may be called off the UI thread.
            for (i in 0..group.childCount) {
                val child = group.getChildAt(i)
                if (child is ViewGroup) {
                    invalidateCalendarViews(child)
                } else if (child is IBaseCalendarView) {
                    child.postInvalidate()
                }
            }
        }

        fun scrollToMonth(year: Int, month: Int) {
            // Inverse of the adapter's mapping: year 2021, month 3 with minYear 2020 gives 12 + 3
            // = 15.
            val position = (year - calendarConfig.minYear) * 12 + month
            if (lastPosition != position) {
                // Recorded before setCurrentItem so that onPageSelected sees an equal position and
                // returns early, keeping this move silent; a repeated request for the same
                // position does nothing.
                lastPosition = position
                setCurrentItem(position, true)
            }
        }

        fun nextMonth() {
            val nextMonth = currentItem + 1
            if (nextMonth <= adapter.getCount()) {
                setCurrentItem(nextMonth, true)
            }
        }

        fun invalidateAll() {
            invalidateCalendarViews(this)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Height is forced to six cell rows and width to the offered size, both EXACTLY and
            // whatever the parent's modes, so every month page fills the same area.
            val calendarHeight = calendarConfig.cellHeight * 6
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(
                    calendarHeight,
                    MeasureSpec.EXACTLY
                )
            )
        }

        fun setUp(calendarViewAttributes: CalendarViewAttributes) {
            calendarConfig = calendarViewAttributes
            // One page per month from minYear up to but not including maxYear: minYear 2020 and
            // maxYear 2022 give 24 pages.
            val monthCount = (calendarConfig.maxYear - calendarConfig.minYear) * 12
            adapter = MonthPagerAdapter(calendarConfig) { posit, dayItem ->
                if (posit == currentItem && dayItem != null) {
                    calendarConfig.dateChangeListener?.onCellClick(dayItem, true)
                }
            }
            setAdapter(adapter)
            adapter.setMonthCount(monthCount)
            addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    i: Int,
                    f: Float,
                    i2: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    if (position == lastPosition) {
                        return
                    }
                    // Uses the cached item if the new page has already loaded; otherwise the
                    // adapter callback reports it when the data arrives, since the page is
                    // currentItem by then.
                    val selectedDay = adapter.getDayItem(position)
                    if (selectedDay != null) {
                        calendarConfig.dateChangeListener?.onCellClick(selectedDay, true)
                    }
                    val pYear = position / 12 + calendarConfig.minYear
                    val pMonth = position % 12
                    // The year and zero-based month go to the callback given at construction.
                    monthChangeCallback.invoke(pYear, pMonth)
                    lastPosition = position
                }

                override fun onPageScrollStateChanged(i: Int) {

                }
            })
        }
    }

    interface OnSelectedListener {
        fun onDaySelected(dayItem: DayItem)
    }

    interface OnYearClickListener {
        /**
         * 点击标题，切换年份
         */
        fun onYearClick(year: Int,month: Int)
    }

    companion object {
        /**
         * Both accessors get a JVM name so they do not clash with the explicit getSelectedDay and
         * setSelectedDay functions below.
         */
        @get:JvmName("selectedDayValue") @set:JvmName("selectedDayValue")
        internal var selectedDay: DayItem? = null

        @JvmStatic
        fun onTitleClick(view: DatePickCalendarView, v: View) {
            // A selected day wins; otherwise the year and month come from the view's calendar,
            // which holds the month of the last title update.
            val year: Int = selectedDay?.year ?: view.calendar.get(Calendar.YEAR)
            val month: Int = selectedDay?.month ?: view.calendar.get(Calendar.MONTH)
            view.yearClickListener?.onYearClick(year,month)
        }

        @JvmStatic
        fun onPrevMonthClick(view: DatePickCalendarView, v: View) {
            view.monthViewPager.let { pager ->
                val pre = pager.currentItem - 1
                // Stops at the first page; unlike scrollToMonth this leaves lastPosition alone, so
                // onPageSelected reports the new month.
                if (pre >= 0) {
                    pager.setCurrentItem(pre, true)
                }
            }
        }

        @JvmStatic
        fun onNextMonthClick(view: DatePickCalendarView, v: View) {
            view.monthViewPager.nextMonth()
        }

        internal fun getMonthViewPager(view: DatePickCalendarView) = view.monthViewPager

        internal fun getSelectedListener(view: DatePickCalendarView) = view.selectedListener

        internal fun getSelectedDay() = selectedDay

        internal fun setSelectedDay(dayItem: DayItem?) {
            selectedDay = dayItem
        }

        /**
         * Gives code outside the class access to the private updateTitle.
         */
        internal fun refreshTitle(view: DatePickCalendarView, year: Int, month: Int) {
            view.updateTitle(year, month)
        }
    }
}
