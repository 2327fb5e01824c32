/*
 * Lays out a CalendarView above a scrolling list and turns vertical drags into moving the list by
 * translationY, between 0 and -scrollRange. onFinishInflate or the setters pick the two children,
 * and onLayout takes scrollRange from the calendar's pagerOffset. onInterceptTouchEvent claims
 * vertical drags past the touch slop, so onTouchEvent can move the list and report
 * offset/scrollRange to the calendar. On release, the list's position at either end, the fling
 * velocity or the drag direction chooses animateExpand or animateCollapse. The animating flag
 * blocks touch handling until that animation ends.
 */
package com.obnevio.task.calendar.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.AbsListView
import android.widget.LinearLayout
import androidx.core.view.ScrollingView
import kotlin.math.abs

class CalendarScrollLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Found among the children in onFinishInflate or set through setMCalendarView. While it or
     * contentView is null, every touch is left to LinearLayout.
     */
    private var calendarView: CalendarView? = null

    /**
     * The child whose translationY this layout drives; a ScrollingView or AbsListView child is
     * picked automatically.
     */
    private var contentView: View? = null

    /**
     * Obtained on the first handled touch in onTouchEvent and recycled on ACTION_UP, so each
     * gesture gets a fresh tracker.
     */
    private var velocityTracker: VelocityTracker? = null


    /**
     * Y of the last handled event. Each move is measured from it, and it is updated once the move
     * has been applied.
     */
    private var lastY = 0F
    private var lastX = 0F

    /**
     * Y at ACTION_DOWN, used on release to judge the direction of the whole drag.
     */
    private var downY = 0F

    /**
     * Set on every animation frame and cleared only in onAnimationEnd. While it is true, intercept
     * returns true and onTouchEvent ignores events.
     */
    private var animating = false

    /**
     * Smallest vertical move, in pixels, that onInterceptTouchEvent treats as a drag.
     */
    private val touchSlop by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }

    private var gestureScrollEnabled = true

    init {
        orientation = VERTICAL
    }

    /**
     * Used only as the cap passed to computeCurrentVelocity.
     */
    private val maxFlingVelocity by lazy {
        ViewConfiguration.get(context).scaledMaximumFlingVelocity
    }

    /**
     * How far the list can travel upward, copied from calendarView.pagerOffset in each onLayout;
     * it stays -1 until the first layout.
     */
    private var scrollRange = -1F

    /**
     * Both animators route their frames through these. Each frame sets animating and forwards the
     * animated translationY to applyScrollOffset.
     */
    private fun onScrollUpAnimationUpdate(animator: ValueAnimator) {
        animating = true
        applyScrollOffset(animator.animatedValue as Float)
    }

    private fun onScrollDownAnimationUpdate(animator: ValueAnimator) {
        animating = true
        applyScrollOffset(animator.animatedValue as Float)
    }

    /**
     * The value passed runs from 0 at rest to -1 when the list is fully raised. For example,
     * translationY -150 with a range of 300 passes -0.5.
     */
    private fun applyScrollOffset(offset: Float) {
        val expandFraction = offset / scrollRange
        calendarView?.setExpandFraction(expandFraction)
    }

    /**
     * Animates translationY back to 0, reporting every frame, and calls setExpanded(false) when it
     * ends. Returns false and does nothing if an animation is already running or there is no
     * content view.
     */
    fun animateCollapse(duration: Long): Boolean {
        if (animating || contentView == null)
            return false
        val animator = ObjectAnimator.ofFloat(contentView, "translationY", contentView!!.translationY, 0f)
        animator.duration = duration
        animator.addUpdateListener {
            onScrollDownAnimationUpdate(it)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                calendarView!!.setExpanded(false)
                animating = false
            }
        })
        animator.start()
        return true

    }


    /**
     * Only moves add anything here. A downward finger while the list is fully raised and cannot
     * scroll further up re-allows interception for this layout and its parents, even if a child
     * had blocked it.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (animating) {
            return super.dispatchTouchEvent(event)
        }
        if (!gestureScrollEnabled) {
            return super.dispatchTouchEvent(event)

        }
        if (calendarView == null || contentView == null) {
            return super.dispatchTouchEvent(event)
        }

        if (event.pointerCount > 1) {
            return super.dispatchTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val move = event.y - lastY
                if (move > 0 && contentView!!.translationY == -scrollRange && !contentView!!.canScrollVertically(-1)) {
                    requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }


    fun getCalendarView() = calendarView


    /**
     * Collapsed means the list sits at translationY 0; with no content view it counts as
     * collapsed.
     */
    fun isCollapsed() = contentView?.let { contentView!!.translationY == 0F } ?: true


    /**
     * Animates translationY up to -scrollRange and calls setExpanded(true) at the end.
     * refreshWeekPager runs before the animating check, so it runs even when this returns false.
     */
    fun animateExpand(duration: Long): Boolean {
        calendarView?.refreshWeekPager()
        if (animating) return false
        val animator = ObjectAnimator.ofFloat(contentView, "translationY", contentView!!.translationY, -scrollRange)
        animator.duration = duration
        animator.addUpdateListener {
            onScrollUpAnimationUpdate(it)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                calendarView!!.setExpanded(true)
                animating = false
            }
        })
        animator.start()
        return true
    }

    /**
     * Later matching children overwrite earlier ones, so the last CalendarView and the last
     * ScrollingView or AbsListView win. setExpanded(false) is then called once as the starting
     * state.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount == 0)
            return
        for(i in 0 until childCount){
            val childAt = getChildAt(i)
            when (childAt) {
                is CalendarView -> {
                    calendarView = childAt
                }
                is ScrollingView, is AbsListView -> {
                    contentView = childAt
                }
            }
        }

        calendarView?.setExpanded(false)
    }

    /**
     * Steals the gesture only for clear vertical drags, whose vertical move must exceed the
     * horizontal one and reach the slop. For example, with slop 8, a move of dy 12 and dx 5 is
     * intercepted. With the list fully raised, upward drags stay with the child, and so do
     * downward drags the child can still scroll itself.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (animating) {
            return true
        }
        if (!gestureScrollEnabled) {
            return super.onInterceptTouchEvent(ev)
        }
        if (calendarView == null || contentView == null) {
            return super.onInterceptTouchEvent(ev)
        }

        if (ev.pointerCount > 1) {
            return super.onInterceptTouchEvent(ev)
        }

        val action = ev.action
        val y = ev.y
        val x = ev.x
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                downY = y
                lastX = x
            }
            MotionEvent.ACTION_MOVE -> {
                val move = y - lastY

                val moveX = x - lastX
                if (move < 0 && contentView!!.translationY == -scrollRange) {
                    return false
                }
                if (move > 0 && contentView!!.translationY == -scrollRange && contentView!!.canScrollVertically(-1)) {
                    return false
                }
                val abs = abs(move)
                if (abs > abs(moveX) && abs >= touchSlop) {
                    if (move > 0 && contentView!!.translationY <= 0) {
                        lastY = y
                        return true
                    }
                    if (move < 0 && contentView!!.translationY >= -scrollRange) {
                        lastY = y
                        return true
                    }
                }
            }

        }
        return super.onInterceptTouchEvent(ev)
    }


    /**
     * After children are placed, the range is refreshed from calendarView.pagerOffset. For
     * example, if the range drops from 300 to 240 while the list sits at -300, the list moves to
     * -240.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        calendarView?.syncMonthTranslation()
        var currentWeekPagerHeight = calendarView?.pagerOffset ?: 0f

        if (currentWeekPagerHeight != scrollRange) {
            // Keep the content pinned at the top when the pager height changes while expanded
            if (contentView?.translationY == -scrollRange) {
                contentView?.translationY = -currentWeekPagerHeight
            }
        }
        scrollRange = currentWeekPagerHeight
    }


    /**
     * The size of heightMeasureSpec is held in width and that of widthMeasureSpec in width1. Both
     * children get the full width exactly, and the calendar gets the full height. The list gets
     * the height minus calendarView.pagerHeight, so 1800 minus 600 gives 1200. The layout reports
     * the spec sizes whatever their mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(heightMeasureSpec)
        val width1 = MeasureSpec.getSize(widthMeasureSpec)
        calendarView?.measure(
            MeasureSpec.makeMeasureSpec(width1, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        )
        val mh: Float = width - (calendarView?.pagerHeight ?: 0f)
        contentView?.let {
            it.measure(
                MeasureSpec.makeMeasureSpec(width1, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mh.toInt(), MeasureSpec.EXACTLY)
            )
        }

        setMeasuredDimension(width1, width)

    }

    /**
     * Moves the list with the finger once the drag has been intercepted. A move that keeps the
     * list inside its range shifts translationY by the move, and one that would pass either end is
     * clamped to 0 or -scrollRange.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!gestureScrollEnabled) {
            return false
        }
        if(calendarView == null|| contentView == null)
            return false
        if (animating)
            return false

        if (event.pointerCount > 1) {
            return false
        }
        val action = event.action
        val y = event.y
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker!!.addMovement(event)
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                val move = y - lastY
                // An upward move with the list already fully raised starts the expand animation.
                // It then re-dispatches this event to the layout as ACTION_DOWN, so the following
                // moves are measured from a new down.
                if (move < 0 && contentView!!.translationY == -scrollRange) {
                    lastY = y
                    animateExpand(200)
                    event.action = MotionEvent.ACTION_DOWN
                    dispatchTouchEvent(event)
                    return true
                }
                calendarView?.setExpanded(false)
                // For example, translationY -20 with a move of 30 would pass 0, so it is clamped
                // to 0.
                if (move > 0 && contentView!!.translationY + move >= 0) {
                    contentView!!.translationY = 0F
                    applyScrollOffset(0F)
                    lastY = y
                    return super.onTouchEvent(event)
                }
                if (move < 0 && contentView!!.translationY + move <= -scrollRange) {
                    contentView!!.translationY = -scrollRange
                    applyScrollOffset(-scrollRange)
                    lastY = y
                    return super.onTouchEvent(event)
                }
                contentView!!.translationY += move
                applyScrollOffset(contentView!!.translationY)
                lastY = y
            }
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                downY = y
            }

            MotionEvent.ACTION_UP -> {
                // Velocity is in pixels per second, because units is 1000, and it is capped at the
                // system maximum. The tracker is released here.
                velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocityY = velocityTracker!!.yVelocity
                velocityTracker?.recycle()
                velocityTracker = null
                // Release decision order: resting at 0 collapses, and resting at -scrollRange
                // expands. Next, a fling of 800 or more picks by its sign, with negative (upward)
                // expanding. Otherwise the net drag since ACTION_DOWN decides, so velocity 300
                // with a 50-pixel downward drag collapses.
                if (contentView!!.translationY == 0F) {
                    animateCollapse(300L)
                    return super.onTouchEvent(event)
                }
                if (contentView!!.translationY == -scrollRange) {
                    animateExpand(300L)
                    return super.onTouchEvent(event)
                }
                if (abs(velocityY) >= 800F) {
                    if (velocityY < 0F) {
                        animateExpand(300L)
                    } else {
                        animateCollapse(300L)
                    }
                    return super.onTouchEvent(event)
                }
                if (event.y - downY > 0) {
                    animateCollapse(300L)
                } else {
                    animateExpand(300L)
                }

            }
        }
        return super.onTouchEvent(event)
    }




    constructor(context: Context) : this(context, null)

    fun setGestureScroll(scrollEnable: Boolean) {
        gestureScrollEnabled = scrollEnable
    }

    /**
     * Replaces the child picked in onFinishInflate; passing null turns gesture handling off until
     * a view is set again.
     */
    fun setMCalendarView(mCalendarView: CalendarView?) {
        this.calendarView = mCalendarView
    }


    fun setMContentView(mContentView: View?) {
        this.contentView = mContentView
    }
}
