/*
 * Shows one calendar month per ViewPager page, mapping a page position to year minYear + position
 * / 12 and zero-based month position % 12. setUp must run first: it stores the config, sets the
 * page count and attaches an adapter that builds a view per page and caches the day items each
 * page loads. Selecting a page can resize the pager and picks a day on it. Because items load
 * asynchronously, a day asked for by navigateTo waits in pendingDay until selectDayOnPage or the
 * adapter's load callback can match it, and both write the shared CalendarData selection.
 */
package com.obnevio.task.calendar.view

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.DayItem
import java.util.Calendar

@SuppressLint("ViewConstructor")
class IMonthViewPager(
    context: Context,
    private val onDayPicked: ((year: Int, month: Int, day: Int) -> Unit)?,
    private val onDayChosen: ((year: Int, month: Int, day: Int) -> Unit)?
) : LifecycleViewPager(context) {

    /**
     * Assigned only in setUp; being lateinit, any read before that throws.
     */
    lateinit var calendarConfig: CalendarViewAttributes
    /**
     * Scratch calendar reused by getWeeksInMonth, with its week start taken from setUp.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Written only by computeRowHeight and 0 until then, which makes every height derived from it
     * 0.
     */
    private var rowHeight = 0
    /**
     * Last page handled by onPageSelected; it starts at 0, so the first selection of another page
     * counts as a change.
     */
    private var currentPosition = 0
    private lateinit var adapter: MonthViewPagerAdapter
    /**
     * Page count: minYear 2000 and maxYear 2030 give 30 * 12 = 360 pages, the last being December
     * 2029.
     */
    private var monthOffset = 0
    /**
     * Day waiting to be selected after navigateTo; 0 means none.
     */
    private var pendingDay = 0
    internal var pageHeight = 0

    /**
     * Returns 6 when other-month dates are hidden, otherwise the number of weeks the month spans.
     * A targetPosition of 0 means the current item.
     */
    private fun getWeeksInMonth(targetPosition: Int): Int {
        return if (!calendarConfig.showOtherMonthDates) {
            6
        } else {
            var position = targetPosition
            if (position == 0) {
                position = currentItem
            }
            val year = calendarConfig.minYear + (position / 12)
            val month = position % 12
            calendar.set(year, month, 1)
            calendar.getActualMaximum(Calendar.WEEK_OF_MONTH)
        }
    }

    /**
     * Depth-first walk: each IBaseCalendarView found either reloads its data or only redraws,
     * depending on notify.
     */
    private fun refreshViews(viewGroup: ViewGroup, notify: Boolean) {
        val count = viewGroup.childCount
        for (i in 0..count) {
            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup) {
                refreshViews(child, notify)
            } else if (child is IBaseCalendarView) {
                if (notify) {
                    child.onDataChanged()
                } else {
                    child.postInvalidate()
                }
            }
        }
    }

    /**
     * In modes 0 and 1 this is the top of the selected date's week row, e.g. week 3 with rowHeight
     * 120 gives (3 - 1) * 120 = 240F.
     */
    fun getScrollOffset(): Float {
        return when (calendarConfig.viewMode) {
            0, 1 ->
                (CalendarData.selectedTimeInMills.let {
                    Calendar.getInstance().run {
                        firstDayOfWeek = calendarConfig.firstDayOfWeek
                        timeInMillis = it
                        get(Calendar.WEEK_OF_MONTH) - 1
                    }
                }).times(rowHeight) * 1F
            else -> 0F
        }
    }

    /**
     * Mode 1 divides the measured height among the current month's weeks, e.g. 600 / 5 = 120;
     * other modes use the configured cell height.
     */
    fun computeRowHeight(): Float {
        rowHeight = when (calendarConfig.viewMode) {
            1 -> measuredHeight / getWeeksInMonth(0)
            else -> calendarConfig.cellHeight
        }
        return rowHeight * 1F
    }

    fun getExtraHeight(): Float = (measuredHeight - rowHeight).toFloat()

    /**
     * Created lazily; updateHeight cancels and restarts this one instance for each height change.
     */
    private val animator by lazy {
        ObjectAnimator().also {
            it.addUpdateListener(MonthPagerAnimationListener(this))
        }
    }

    /**
     * Rebuilds every page, because notifyRefresh makes each one report POSITION_NONE.
     */
    fun refreshAdapter() {
        adapter.notifyRefresh(true)
    }

    fun refreshAll(notify: Boolean) {
        refreshViews(this, notify)
    }

    /**
     * The adapter's load callback only selects a day for the page being shown, so neighbouring
     * pages loaded ahead are ignored. The page count is set after setAdapter.
     */
    fun setUp(attr: CalendarViewAttributes) {
        calendarConfig = attr
        calendar.firstDayOfWeek = attr.firstDayOfWeek
        monthOffset = (attr.maxYear - attr.minYear) * 12
        adapter = MonthViewPagerAdapter(attr) { position, items ->
            if (position == currentItem) {
                selectDayAfterLoad(position, items)
            }
        }
        setAdapter(adapter)
        adapter.setPageCount(monthOffset)
        addOnPageChangeListener(pageChangeListener)
    }

    /**
     * In mode 1 the page height follows the incoming height spec; otherwise it is computed once,
     * when still 0, and then kept. Pages are measured exactly at the incoming width and
     * pageHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(heightMeasureSpec)
        val height = MeasureSpec.getSize(widthMeasureSpec)
        if (calendarConfig.viewMode == 1) {
            pageHeight = width
        } else if (pageHeight == 0) {
            pageHeight = rowHeight * getWeeksInMonth(0)
        }
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY)
        )
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // updateHeight takes the new page first and the previous one second. The day is picked
        // before currentPosition moves, and re-selecting the same page only adjusts the height.
        override fun onPageSelected(position: Int) {
            updateHeight(position, currentPosition)
            if (currentPosition != position) {
                selectDayOnPage(position)
                currentPosition = position
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Creates one view per month page and keeps each page's loaded items by position until that
     * page is destroyed.
     */
    class MonthViewPagerAdapter(
        private val config: CalendarViewAttributes,
        val onItemsLoaded : (position: Int, items: List<DayItem>) -> Unit) : PagerAdapter()
    {
        private val itemsByPage = mutableMapOf<Int, List<DayItem>>()
        private var pageCount = 0
        private var refreshing = false

        fun getItems(position: Int): List<DayItem> {
            // Empty until the page's view has reported its data.
            return itemsByPage[position] ?: emptyList()
        }

        fun setPageCount(count: Int) {
            pageCount = count
            notifyDataSetChanged()
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as IBaseCalendarView)
            itemsByPage.remove(position)
        }

        /**
         * The flag is true only during this synchronous call, so only this refresh recreates every
         * page.
         */
        fun notifyRefresh(refresh: Boolean) {
            refreshing = refresh
            notifyDataSetChanged()
            refreshing = false
        }

        override fun getCount(): Int = pageCount

        override fun getItemPosition(item: Any) = if (refreshing) POSITION_NONE else super.getItemPosition(item)

        override fun isViewFromObject(view: View, item: Any) = (view == item)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val year = config.minYear + (position / 12)
            val month = position % 12

            val context = container.context
            val view = if (config.viewMode == 0) {
                IListCalendarView(context)
            } else {
                IFullMonthView(context)
            }
            view.tag = position
            // Caching before forwarding lets getItems return the same list the pager is told
            // about.
            view.setOnDataChangedListener { items ->
                itemsByPage[position] = items
                onItemsLoaded(position, items)
            }
            view.setOnCellClickListener(config.dateChangeListener)
            view.setUp(year, month, 1, Calendar.getInstance().also {
                it.firstDayOfWeek = config.firstDayOfWeek
                it.set(year, month, 1)
            }.getActualMaximum(Calendar.WEEK_OF_MONTH), config)
            container.addView(view)
            return view
        }
    }

    /**
     * The first argument is the new page. Only list mode with other-month dates resizes: coming
     * from page 0 or staying on the page sets the height at once; otherwise the height animates
     * over 200 ms, and nothing happens if it already matches.
     */
    private fun updateHeight(currentPosition: Int, position: Int) {
        if (calendarConfig.showOtherMonthDates && calendarConfig.viewMode == 0) {
            if (position == 0 || currentPosition == position) {
                pageHeight = rowHeight * getWeeksInMonth(currentPosition)
                requestLayout()
            } else {
                val targetHeight = rowHeight * getWeeksInMonth(currentPosition)
                val oldHeight = measuredHeight
                if (targetHeight != oldHeight) {
                    animator.apply {
                        cancel()
                        duration = 200L
                        setIntValues(oldHeight, targetHeight)
                    }.start()
                }
            }
        }
    }

    /**
     * Day order is the pending day, then today in today's month, then the 1st. Nothing is selected
     * unless the page's items are cached, and matching on month skips other-month days.
     * runCatching swallows any exception.
     */
    private fun selectDayOnPage(position: Int) {
        runCatching {
            val year = calendarConfig.minYear + (position / 12)
            val month = position % 12

            val today = Calendar.getInstance()
            val todayYear = today.get(Calendar.YEAR)
            val todayMonth = today.get(Calendar.MONTH)

            val isSameMonth = (todayYear == year && todayMonth == month)
            val requestedDay = pendingDay
            if (isSameMonth && pendingDay == 0) {
                pendingDay = CalendarData.currentDay
            }
            if (pendingDay == 0) {
                pendingDay = 1
            }

            val items = adapter.getItems(position)
            items.find { it.day == pendingDay && it.month == month }?.let {
                CalendarData.selectDayItem =  it
                onDayPicked?.invoke(year, month, pendingDay)
            }
            // Cleared so a later swipe doesn't reuse a day meant for one navigation; a day from
            // navigateTo is kept for selectDayAfterLoad while the items aren't loaded.
            pendingDay = if (items.isEmpty()) requestedDay else 0
        }
    }

    /**
     * Runs when the current page's items finish loading; it clears pendingDay and redraws every
     * calendar view even if no item matched.
     */
    private fun selectDayAfterLoad(position: Int, items: List<DayItem>) {
        runCatching {
            val year = calendarConfig.minYear + (position / 12)
            val month = position % 12

            val selected = CalendarData.selectDayItem

            val day = (selected?.day) ?: 1

            val currentSelected = (selected != null && selected.year == year && selected.month == month)
            // Uses a day pending from navigateTo first; then keeps the selected day when it lies in
            // this month; otherwise today in today's month, else the 1st.
            val todayDay = if (pendingDay > 0) {
                pendingDay
            } else if (currentSelected) {
                day
            } else {
                val today = Calendar.getInstance()
                val todayYear = today.get(Calendar.YEAR)
                val todayMonth = today.get(Calendar.MONTH)

                val isToday = (todayYear == year && todayMonth == month)
                if (isToday) CalendarData.currentDay else 1
            }
            items.find {
                it.day == todayDay && it.month == month
            }?.let {
                CalendarData.selectDayItem = it
                onDayChosen?.invoke(it.year, it.month, it.day)
            }
            pendingDay = 0
            refreshViews(this, false)
        }
    }

    /**
     * For minYear 2000, year 2002 and month 3 give (2002 - 2000) * 12 + 3 = 27. On the same page
     * day is ignored and views only redraw; otherwise a day of 0 or less becomes 1 and waits in
     * pendingDay.
     */
    fun navigateTo(year: Int, month: Int, day: Int = 1, smoothScroll: Boolean = true) {
        val targetPosition = (year - calendarConfig.minYear) * 12 + month
        val lastPosition = currentPosition

        if (targetPosition == lastPosition) {
            refreshViews(this, false)
        } else {
            pendingDay = day
            if (day <= 0) {
                pendingDay = 1
            }
            if (targetPosition != lastPosition) {
                setCurrentItem(targetPosition, smoothScroll)
            }
        }
    }

    companion object {
        /**
         * Sets pageHeight without requesting layout; onMeasure uses it on the next pass unless
         * viewMode is 1.
         */
        fun setPageHeight(viewPager: IMonthViewPager, value: Int) {
            viewPager.pageHeight = value
        }
    }
}
