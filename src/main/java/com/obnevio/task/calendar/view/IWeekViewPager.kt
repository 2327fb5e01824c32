/*
 * Shows one calendar week per page, from the week holding January 1 of minYear to the week holding
 * December 31 of maxYear. setUp must run before measuring or scrolling, because it sets the
 * lateinit config and adapter. The adapter builds an IListCalendarView for each page and caches
 * that page's day items when the view reports them. A page change picks a day inside the new week,
 * stores it in CalendarData.selectDayItem and reports it through onPageDateChanged. Fresh data for
 * the current page re-checks the selection and can report through onDateSelected. Reaching the
 * RESUMED state scrolls back to CalendarData.selectedTimeInMills.
 */
package com.obnevio.task.calendar.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obnevio.mindmap.export.MindMapUtils.cancelScope
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.DayItem
import java.util.Calendar

/**
 * 周模式的日历视图 ViewPager
 *
 */
@SuppressLint("ViewConstructor")
class IWeekViewPager(
    context: Context,
    private val onPageDateChanged: ((Int, Int, Int) -> Unit)?,
    private val onDateSelected: ((Int, Int, Int) -> Unit)?
) : LifecycleViewPager(context) {
    /**
     * Last page handled by onPageSelected, so selecting the same page again is ignored.
     */
    private var currentPage: Int = 0
    private lateinit var adapter: WeekViewAdapter
    lateinit var calendarConfig: CalendarViewAttributes
    /**
     * Day-of-month hint that scrollToDate leaves for the next notifyPageSelected, which clears it
     * back to 0 once used.
     */
    private var selectedDay: Int = 0

    /**
     * Walks the child tree depth-first: a data refresh calls onDataChanged on each calendar view,
     * otherwise only postInvalidate is called.
     */
    private fun refreshAllViews(parent: ViewGroup, refreshData: Boolean) {
        for (index in 0..parent.childCount) {
            val actualView = parent.getChildAt(index)
            if (actualView is ViewGroup) {
                refreshAllViews(actualView, refreshData)
            } else if (actualView is IBaseCalendarView) {
                if (refreshData) {
                    actualView.onDataChanged()
                } else {
                    actualView.postInvalidate()
                }
            }
        }
    }

    /**
     * 强制重新生成所有视图
     */
    fun forceRefresh() {
        // The flag is true only while notifyDataSetChanged runs, so that pass alone sees
        // POSITION_NONE and rebuilds every live page.
        adapter.setForceRefresh(true)
    }

    /**
     * Chooses which day of the week at position becomes selected, and swallows any exception so a
     * failed lookup leaves the selection unchanged.
     */
    private fun notifyPageSelected(position: Int) {
        try {
            val minYear = calendarConfig.minYear
            val firstDayOfWeek = calendarConfig.firstDayOfWeek


            val today = Calendar.getInstance().apply {
                this.firstDayOfWeek = firstDayOfWeek
            }
            val minDate = Calendar.getInstance().apply {
                this.firstDayOfWeek = firstDayOfWeek
                set(minYear, Calendar.JANUARY, 1, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }
            //不是开头星期
            val dayOfWeek = (minDate.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7
            if (dayOfWeek > 0) {
                minDate.add(Calendar.DAY_OF_MONTH, -dayOfWeek)
            }
            today.timeInMillis = minDate.timeInMillis
            // Moves from the aligned start to the first day of this page's week, which gives the
            // curYear/curWeek pair the target is compared with.
            today.add(Calendar.WEEK_OF_MONTH, position)
            val curYear = today.get(Calendar.YEAR)
            val curWeek = today.get(Calendar.WEEK_OF_YEAR)

            if (selectedDay == 0) {
                // Without a hint from scrollToDate, the page's first day of the month is used.
                selectedDay = today.get(Calendar.DAY_OF_MONTH)
            }
            val items: List<DayItem> = adapter.getItems(position)

            //选中周显示选中日期，其余周显示第一天
            val selectTimeInMills = CalendarData.selectedTimeInMills
            val now = System.currentTimeMillis()
            val calCell = Calendar.getInstance()
            val calSelect = Calendar.getInstance()
            calCell.timeInMillis = selectTimeInMills
            calSelect.timeInMillis = now

            // The stored selection is used only when it falls in the same week as the current
            // time; otherwise the current time is used.
            val isSelectWeek = calCell.get(Calendar.YEAR) == calSelect.get(Calendar.YEAR) &&
                    (calCell.get(Calendar.WEEK_OF_YEAR) == calSelect.get(Calendar.WEEK_OF_YEAR))
            val targetTime = if (isSelectWeek) {
                selectTimeInMills
            } else {
                now
            }
            today.timeInMillis = targetTime
            val tagYear = today.get(Calendar.YEAR)
            val tagDay = today.get(Calendar.DAY_OF_MONTH)
            val tagWeek = today.get(Calendar.WEEK_OF_YEAR)
            // The target overrides the hint only when it lies in this page's week.
            if (tagWeek == curWeek && tagYear == curYear) {
                selectedDay = tagDay
            }



            // Matches by day of the month alone, and finds nothing if the page has not yet
            // reported its items to the cache.
            items.find {
                it.day == selectedDay
            }?.let {
                CalendarData.selectDayItem = it
                onPageDateChanged?.invoke(it.year, it.month, it.day)
            }
            selectedDay = 0
        } catch (ignore: Throwable) {
        }
    }

    /**
     * 滚动到指定日期
     *
     * @param year 年份
     * @param month 月份
     * @param day 日期
     */
    fun scrollToDate(year: Int, month: Int, day: Int, smoothScroll: Boolean) {
        val minYear = calendarConfig.minYear
        val firstDayOfWeek = calendarConfig.firstDayOfWeek
        val firstDate = Calendar.getInstance().apply {
            this.firstDayOfWeek = firstDayOfWeek
            set(minYear, Calendar.JANUARY, 1, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }
        //不是开头星期
        val dayOfWeek = (firstDate.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7
        if (dayOfWeek > 0) {
            firstDate.add(Calendar.DAY_OF_MONTH, -dayOfWeek)
        }

        val firstMills = firstDate.timeInMillis
        val selectedDate = Calendar.getInstance()
            .apply { set(year, month, day, 0, 0, 0) }
        selectedDate.set(Calendar.MILLISECOND, 0)
        val clickDate = selectedDate.timeInMillis
        // Any date at or before the aligned start stays on page 0.
        var position = 0
        if (clickDate > firstMills) {
            if (clickDate != 0L && firstMills < clickDate) {
                // Adding the zone and daylight-saving offsets measures the gap in local time, so
                // an hour lost to a clock change does not cut off a whole week.
                val clickLocal = clickDate + selectedDate.get(Calendar.ZONE_OFFSET) + selectedDate.get(Calendar.DST_OFFSET)
                val firstLocal = firstMills + firstDate.get(Calendar.ZONE_OFFSET) + firstDate.get(Calendar.DST_OFFSET)
                // With the decrement below this is a plain floor division: 10 days after the start
                // gives 10 / 7 + 1 = 2, then 1, the second page.
                position = ((clickLocal - firstLocal) / DateUtils.WEEK_IN_MILLIS + 1).toInt()
            }
            position--
        }

        // Moving to a new page fires onPageSelected, which reads the day just stored. On the same
        // page nothing happens, and the hint is not set.
        if (currentPage != position) {
            selectedDay = day
            setCurrentItem(position, smoothScroll)
        }
    }

    fun scrollToSelectedDate(smoothScroll: Boolean) {
        // Calendar.MONTH is zero-based, the same scale that scrollToDate passes to Calendar.set.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = CalendarData.selectedTimeInMills
        scrollToDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), smoothScroll)
    }

    /**
     * 更新日历视图的日期和各种数据
     *
     */
    fun refreshViews(refreshData: Boolean = false) {
        refreshAllViews(this, refreshData)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always exactly one cell height, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(calendarConfig.cellHeight, MeasureSpec.EXACTLY))
    }

    /**
     * Set week display after first day of week
     *
     * @param config calendar config
     */
    fun setUp(config: CalendarViewAttributes) {
        calendarConfig = config
        val minYear = calendarConfig.minYear
        val maxYear = calendarConfig.maxYear
        val firstDayOfWeek = calendarConfig.firstDayOfWeek
        val firstDate = Calendar.getInstance().apply {
            this.firstDayOfWeek = firstDayOfWeek
            set(minYear, Calendar.JANUARY, 1, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }
        //不是开头星期
        val dayOfWeek = (firstDate.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7
        if (dayOfWeek > 0) {
            firstDate.add(Calendar.DAY_OF_MONTH, -dayOfWeek)
        }
        val firstMills = firstDate.timeInMillis

        val lastDate = Calendar.getInstance()
            .apply {
                this.firstDayOfWeek = firstDayOfWeek
                set(maxYear, Calendar.DECEMBER, 31, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }
        // Days from December 31 forward to the last day of its week: with MONDAY first and a
        // Wednesday, 6 - 2 = 4 days forward to Sunday.
        val dayOfWeek2 = 6 - (lastDate.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7
        if (dayOfWeek2 > 0) {
            lastDate.add(Calendar.DAY_OF_MONTH, dayOfWeek2)
        }
        val lastMills = lastDate.timeInMillis

        // The span runs from the first day of a week to the last day of a week, so it is a whole
        // number of weeks minus one day. Integer division gives one week fewer, and the + 1
        // restores it.
        val pageCount: Int = if (lastMills == 0L || firstMills >= lastMills) {
            0
        } else ((lastMills - firstMills) / DateUtils.WEEK_IN_MILLIS + 1).toInt()

        // Only data from the page on screen can change the selection; pages loaded off-screen just
        // fill the cache.
        adapter = WeekViewAdapter(config) { position: Int, items: List<DayItem> ->
            if (position == currentItem) {
                updateSelectedDay(position, items)
            }
        }
        setAdapter(adapter)
        adapter.setPageCount(pageCount)
        addOnPageChangeListener(onPageChangeListener)

        // Runs on every lifecycle event: at RESUMED or later it jumps to the stored date without
        // animation, and below that it hands lifecycleScope to cancelScope, ignoring failures.
        lifecycleRegistry.addObserver(LifecycleEventObserver { _: LifecycleOwner, _: Lifecycle.Event ->
            try {
                if (lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    scrollToSelectedDate(false)
                } else {
                    runCatching { cancelScope(lifecycleScope) }
                }
            } catch (ignore: Throwable) {
            }
        })
    }

    private val onPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        // CALLBACKS
        override fun onPageScrolled(i: Int, v: Float, i2: Int) {}

        override fun onPageSelected(position: Int) {
            if (currentPage != position) {
                // set days state if week changed
                notifyPageSelected(position)
                // Updated after notification, so notifyPageSelected still sees the previous page
                // in currentPage.
                currentPage = position
            }
        }

        override fun onPageScrollStateChanged(i: Int) {}
    }

    private fun updateSelectedDay(position: Int, items: List<DayItem>) {
        runCatching {
            // The range ends one day after the latest item, so any time during the last day counts
            // as inside the week.
            val minTimeInMills = items.minByOrNull { it.timeInMills }?.timeInMills ?: 0L
            val maxTimeInMills = (items.maxByOrNull { it.timeInMills }?.timeInMills ?: 0L) + 1000 * 60 * 60 * 24
            //如果选中项不在这周内
            val selectDayInWeek = CalendarData.selectDayItem?.timeInMills in minTimeInMills..maxTimeInMills
            if (!selectDayInWeek) {
                val selectCalendarCell = Calendar.getInstance().apply {
                    timeInMillis = CalendarData.selectedTimeInMills
                }
                val curMonth = selectCalendarCell.get(Calendar.MONTH)
                val curDayOfMonth = selectCalendarCell.get(Calendar.DAY_OF_MONTH)
                // Matches the stored date by month and day of the month. An empty list finds
                // nothing, so the selection stays unchanged.
                items.find { it.day == curDayOfMonth && it.month == curMonth }?.let {
                    CalendarData.selectDayItem = it
                    onDateSelected?.invoke(it.year, it.month, it.day)
                }
            }
        }
        // Runs even when the lookup above throws, so the pages always redraw.
        refreshAllViews(this, false)
    }


    /**
     * 周视图的Adapter
     *
     */
    internal class WeekViewAdapter(
        private val config: CalendarViewAttributes,
        val onDataChanged: (Int, List<DayItem>) -> Unit
    ) : PagerAdapter() {
        /**
         * Day items per page position. An entry is added when a page reports its data and removed
         * when the page is destroyed, so getItems returns an empty list for pages that are not
         * live.
         */
        private val itemsCache: MutableMap<Int, List<DayItem>> = mutableMapOf()
        private var pageCount: Int = 0
        private var isForceRefresh: Boolean = false
        fun getItems(position: Int): List<DayItem> {
            return itemsCache[position] ?: emptyList()
        }

        fun setForceRefresh(isForceRefresh: Boolean) {
            this.isForceRefresh = isForceRefresh
            notifyDataSetChanged()
            this.isForceRefresh = false
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as IBaseCalendarView
            itemsCache.remove(position)
            container.removeView(view)
        }

        /**
         * set page count
         *
         * @param pageCount page count
         */
        fun setPageCount(pageCount: Int) {
            this.pageCount = pageCount
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return pageCount
        }

        override fun getItemPosition(obj: Any): Int {
            if (isForceRefresh) return POSITION_NONE
            return super.getItemPosition(obj)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val calendarView =
                IListCalendarView(container.context).apply {
                    // Recomputes the same aligned start week as setUp, so page numbers map to the
                    // same weeks in both places.
                    val minYear = config.minYear
                    val firstDayOfWeek = config.firstDayOfWeek
                    val minDate = Calendar.getInstance()
                    minDate.firstDayOfWeek = firstDayOfWeek
                    val firstDate = Calendar.getInstance()
                    firstDate.firstDayOfWeek = firstDayOfWeek
                    firstDate.set(minYear, Calendar.JANUARY, 1, 0, 0, 0)
                    firstDate.set(Calendar.MILLISECOND, 0)
                    //不是开头星期
                    val dayOfWeek = (firstDate.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7
                    if (dayOfWeek > 0) {
                        firstDate.add(Calendar.DAY_OF_MONTH, -dayOfWeek)
                    }
                    minDate.timeInMillis = firstDate.timeInMillis
                    minDate.add(Calendar.WEEK_OF_MONTH, position)
                    val cYear = minDate.get(Calendar.YEAR)
                    val cMonth = minDate.get(Calendar.MONTH)
                    val cDay = minDate.get(Calendar.DAY_OF_MONTH)
                    // Tags the page with its position.
                    tag = position
                    setOnDataChangedListener {
                        itemsCache[position] = it
                        onDataChanged.invoke(position, it)
                    }
                    setOnCellClickListener(config.dateChangeListener)

                    // The page starts from the first day of its week.
                    setUp(cYear, cMonth, cDay, 1, config)
                }

            container.addView(calendarView)
            return calendarView
        }

        override fun isViewFromObject(v: View, obj: Any): Boolean {
            // Each page object is the calendar view itself.
            return v == obj
        }
    }

    companion object {
        // initial page
        const val INITIAL_PAGE_INDEX: Int = 0
    }
}
