/*
 * Stacks a month pager and a week pager in one FrameLayout and passes their clicks and long
 * presses on to listeners set by the caller. The constructor reads the XML attributes into
 * calendarConfig and installs three private adapters as its listeners, so cell, long-press and
 * event clicks pass through this view first. resetPagers switches to viewMode 0 and builds both
 * pagers, while resetMode switches to viewMode 1 and drops the week pager. In viewMode 1 a
 * selection can ask a parent CalendarScrollLayout to animate collapse or expand. In viewMode 0,
 * setExpanded swaps which pager is on top.
 */
package com.obnevio.task.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.evernote.client.tracker.Tracker
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.DayItem
import com.obnevio.task.calendar.common.IEventCategory
import java.util.Calendar
import listener.CalendarListener
import listener.EventClickListener
import listener.OnCellClickListener

/**
 * 日历控件，包含月视图与周视图两个分页器
 */
class CalendarView : FrameLayout {

    /**
     * Every constructor chains to the three-argument one, which assigns this, so it is set before
     * any other member runs.
     */
    lateinit var calendarConfig: CalendarViewAttributes

    private var monthPager: IMonthViewPager? = null
    private var weekPager: IWeekViewPager? = null
    /**
     * True while the week pager is shown over a transparent month pager; setExpanded and resetMode
     * change it, and syncMonthTranslation reads it.
     */
    private var expanded = false

    /**
     * The adapters read the public listener properties when an event arrives, not when they are
     * built, so a listener swapped after construction still receives events.
     */
    private val categoryClickRelay = CategoryClickAdapter(this)
    private val longPressRelay = LongPressAdapter(this)
    private val cellClickRelay = CellClickAdapter(this)

    var onCellClickListener: OnCellClickListener? = null
    var onLongPressListener: CalendarListener? = null
    var onItemClickListener: EventClickListener? = null

    /**
     * Falls back to the configured cellHeight until a month pager has been created.
     */
    val pagerHeight: Float
        get() = monthPager?.computeRowHeight() ?: calendarConfig.cellHeight.toFloat()

    val pagerOffset: Float
        get() = monthPager?.getExtraHeight() ?: 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val attrs2 = CalendarViewAttributes()
        attrs2.applyAttributes(context, attrs)
        calendarConfig = attrs2
        // The relays are wired into the config before any pager exists, because the pagers receive
        // this same config in setUp.
        calendarConfig.dateChangeListener = cellClickRelay
        calendarConfig.calendarListener = longPressRelay
        calendarConfig.pageListener = categoryClickRelay
    }

    private fun initMonthPager() {
        if (monthPager == null) {
            // The picked month is compared directly with Calendar.MONTH of the system clock, so
            // both use the same numbering. A page outside the current month restores the monthly
            // layout. The stored selection is reported if there is one, otherwise a DayItem built
            // from the three ints, with dismissed false.
            monthPager = IMonthViewPager(context,
                onDayPicked = { year, month, day ->
                    val today = Calendar.getInstance()
                    val isCurrentMonth = today[1] == year && today[2] == month
                    if (!isCurrentMonth) {
                        restoreMonthly(this)
                    }
                    val selected = CalendarData.selectDayItem ?: DayItem(year, month, day)
                    onCellClickListener?.onCellClick(selected, false)
                    refreshPagers()
                    if (calendarConfig.viewMode == 0) {
                        Tracker.trackEvent("task", "calendar_view", "slide_month", null)
                    } else {
                        Tracker.trackEvent("task", "calendar_month", "slide_month", null)
                    }
                },
                onDayChosen = { year, month, day ->
                    val selected = CalendarData.selectDayItem ?: DayItem(year, month, day)
                    onCellClickListener?.onCellClick(selected, false)
                })
            monthPager?.setUp(calendarConfig)
        }
        // The pager is added, and margins applied, only when no descendant already carries
        // MONTH_PAGER_TAG.
        if (findViewWithTag<View?>("MONTH_PAGER_TAG") == null) {
            addView(monthPager)
            applyMargins()
        }
    }

    private fun restoreMonthlyScroll() {
        val parentView = parent
        // Does nothing unless in viewMode 1 with a CalendarScrollLayout parent; the collapse
        // animation lasts 200 ms.
        if (calendarConfig.viewMode != 1 || parentView !is CalendarScrollLayout) return
        parentView.animateCollapse(200L)
        Tracker.trackEvent("task", "calendar_month", "restore_monthly", null)
    }

    private fun collapseToWeekScroll() {
        val parentView = parent
        if (calendarConfig.viewMode != 1 || parentView !is CalendarScrollLayout) return
        // Same guard as restoreMonthlyScroll, running the opposite animation.
        parentView.animateExpand(200L)
    }

    /**
     * Gives both pagers the same horizontal margin and puts it as a bottom margin on this view.
     */
    private fun applyMargins() {
        val spacing = calendarConfig.getDotSpacingForMode()
        monthPager?.let { pager ->
            val lp = pager.layoutParams as FrameLayout.LayoutParams
            lp.setMargins(spacing, 0, spacing, 0)
            pager.layoutParams = lp
        }
        weekPager?.let { week ->
            val lp = week.layoutParams as FrameLayout.LayoutParams
            lp.setMargins(spacing, 0, spacing, 0)
            week.layoutParams = lp
        }
        // Assumes this view sits in a LinearLayout, because the cast fails on any other kind of
        // layout params.
        val selfParams = layoutParams as LinearLayout.LayoutParams
        selfParams.setMargins(0, 0, 0, spacing)
        layoutParams = selfParams
    }

    // ---- Public API ----

    fun selectDate(year: Int, month: Int, day: Int) {
        // The month pager always navigates. The week pager scrolls, animated, and refreshes only
        // while it is VISIBLE (0).
        monthPager?.navigateTo(year, month, day)
        weekPager?.let { week ->
            if (week.visibility == 0) {
                week.scrollToDate(year, month, day, true)
                week.refreshViews()
            }
        }
    }

    fun setExpanded(expand: Boolean) {
        // Ignored outside viewMode 0 and when the requested state is already set.
        if (calendarConfig.viewMode != 0) return
        if (expanded == expand) return
        expanded = expand
        if (expand) {
            weekPager?.visibility = 0
            weekPager?.bringToFront()
            // The month pager is made transparent rather than hidden, so it is still measured and
            // onMeasure keeps taking the height from it.
            monthPager?.alpha = 0f
        } else {
            weekPager?.visibility = 8
            monthPager?.bringToFront()
            monthPager?.alpha = 1f
        }
    }

    /** viewMode 为 0 时让周条定位到选中日期，不改变可见性 */
    fun refreshWeekPager() {
        if (calendarConfig.viewMode != 0) return
        weekPager?.scrollToSelectedDate(false)
    }

    /**
     * Scales the pager's scroll offset by the fraction; an offset of 120 with fraction 0.5 gives a
     * translation of 60.
     */
    fun setExpandFraction(fraction: Float) {
        monthPager?.let { pager ->
            pager.translationY = pager.getScrollOffset() * fraction
        }
    }

    fun refreshPagers(animate: Boolean = false) {
        // Margins are applied first, so both pagers redraw with the current spacing.
        applyMargins()
        weekPager?.refreshViews(animate)
        monthPager?.refreshAll(animate)
    }

    fun resetMode(showOther: Boolean) {
        calendarConfig.viewMode = 1
        calendarConfig.showOtherMonthDates = showOther
        // Clears all children, so only the month pager comes back; expanded is reset and the month
        // pager is made fully opaque.
        removeAllViews()
        initMonthPager()
        expanded = false
        monthPager?.alpha = 1f
        if (findViewWithTag<View?>("WEEK_PAGER_TAG") != null) {
            weekPager?.let { removeView(it) }
        }
        monthPager?.refreshAdapter()
        weekPager?.forceRefresh()
    }

    fun resetPagers(showOthers: Boolean = true, hideWeekPager: Boolean = true) {
        calendarConfig.apply {
            viewMode = 0
            showOtherMonthDates = showOthers
        }

        removeAllViews()
        // The week pager is created and set up once, then reused on later calls; only the adding
        // step repeats.
        var weekView: IWeekViewPager? = weekPager
        if (weekView == null) {
            weekView = IWeekViewPager(
                context,
                CalendarSlideHandler(this),
                CalendarSelectHandler(this)
            )
            weekPager = weekView
            weekView.setUp(calendarConfig)
        }

        if (findViewWithTag<View?>("WEEK_PAGER_TAG") == null) {
            addView(weekView)
        }

        initMonthPager()
        monthPager?.refreshAdapter()
        weekPager?.forceRefresh()
        // Visibility is set last, after forceRefresh, and by default the week pager ends up GONE.
        weekPager?.visibility = if (hideWeekPager) View.GONE else View.VISIBLE
    }

    /** Keeps the month pager's Y translation at its scroll offset while expanded */
    fun syncMonthTranslation() {
        // Acts only while expanded, and writes translationY only when it differs from the current
        // scroll offset.
        if (!expanded) return
        val offset = monthPager?.getScrollOffset() ?: 0f
        if (monthPager?.translationY != offset) {
            monthPager?.translationY = offset
        }
    }

    // ---- onMeasure: width from the spec, height follows the month pager ----
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both children get the same specs; this view's height follows the month pager, or
        // cellHeight when there is none.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        weekPager?.measure(widthMeasureSpec, heightMeasureSpec)
        monthPager?.measure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(width, monthPager?.measuredHeight ?: calendarConfig.cellHeight)
    }

    // ---- Adapters ----

    private class CategoryClickAdapter(private val cal: CalendarView) : EventClickListener {
        override fun onEventClick(category: IEventCategory, day: Boolean) {
            cal.onItemClickListener?.onEventClick(category, day)
        }
    }

    private class LongPressAdapter(private val cal: CalendarView) : CalendarListener {
        override fun onLongPress(start: Long, end: Long) {
            cal.onLongPressListener?.onLongPress(start, end)
        }
    }

    private class CellClickAdapter(private val cal: CalendarView) : OnCellClickListener {
        override fun onCellClick(item: DayItem, dismissed: Boolean) {
            // For a cell whose curMonth is 0, reselecting the stored item syncs the scroll state
            // with the parent, and any other item collapses to week.
            if (item.curMonth == 0) {
                if (item == CalendarData.selectDayItem) {
                    syncScrollState(cal)
                } else {
                    collapseToWeek(cal)
                }
            }
            // The selection is stored before the listener is called, so the listener already sees
            // the new CalendarData.selectDayItem.
            CalendarData.selectDayItem = item
            cal.onCellClickListener?.onCellClick(item, dismissed)
            cal.refreshPagers()
            // The event label depends on viewMode: calendar_view for 0, calendar_month otherwise.
            if (cal.calendarConfig.viewMode == 0) {
                Tracker.trackEvent("task", "calendar_view", "click_date", null)
            } else {
                Tracker.trackEvent("task", "calendar_month", "click_date", null)
            }
        }
    }

    /**
     * Static helpers let the adapters and pager lambdas reach the private scroll methods of a
     * given view.
     */
    companion object {
        private fun restoreMonthly(calView: CalendarView) = calView.restoreMonthlyScroll()
        private fun collapseToWeek(calView: CalendarView) = calView.collapseToWeekScroll()

        /** Collapses or restores depending on the parent's current collapse state */
        private fun syncScrollState(calView: CalendarView) {
            // A collapsed parent leads to collapseToWeek and any other state to restoreMonthly;
            // both still need viewMode 1 to act.
            val parentView = calView.parent
            if (parentView !is CalendarScrollLayout) return
            if (parentView.isCollapsed()) {
                collapseToWeek(calView)
            } else {
                restoreMonthly(calView)
            }
        }
    }
}
