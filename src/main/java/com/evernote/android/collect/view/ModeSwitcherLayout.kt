/*
 * A two-tab horizontal switcher that draws a sliding underline beneath the selected child.
 * setSelectedIndex, called from the tab click listeners, animates the progress property from its
 * current value to 0 or 1. Each change to progress invalidates the view, and onDraw interpolates
 * the indicator's left edge and width between the two children. Children 0 and 1 must exist and
 * use margin layout params, because the lazy views and onDraw read them.
 */
package com.evernote.android.collect.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.obnevio.R
import kotlin.math.abs

class ModeSwitcherLayout : LinearLayout {
    private var selectedIndex = 0
    private val paint: Paint
    private var tabSelectedListener: TabSelectedListener? = null
    private var animator: ObjectAnimator? = null
    /**
     * When false, setSelectedIndex ignores every request, so neither tab can be switched.
     */
    private var leftViewEnabled = true

    // The tab views receive their click listeners on first access.
    private val firstView: View by lazy(LazyThreadSafetyMode.NONE) {
        // The listener is attached only when the lazy view is first read, which here happens in
        // onDraw, so clicks before the first draw do nothing.
        getChildAt(0).also { it.setOnClickListener(FirstTabClickListener(this)) }
    }

    private val secondView: View by lazy(LazyThreadSafetyMode.NONE) {
        getChildAt(1).also { it.setOnClickListener(SecondTabClickListener(this)) }
    }

    private val indicatorHeight: Float by lazy(LazyThreadSafetyMode.NONE) {
        // The indicator is 2dp thick in pixels, for example 6px at density 3.
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setLeftViewEnabled(enabled: Boolean) {
        leftViewEnabled = enabled
    }

    override fun onDraw(canvas: Canvas) {
        val firstLayoutParams = (firstView.layoutParams as MarginLayoutParams).leftMargin.toFloat()
        val firstLp = firstView.layoutParams as MarginLayoutParams
        val secondLp = secondView.layoutParams as MarginLayoutParams
        // At progress 0 the left edge is the first tab's left margin, and at 1 it is the second
        // tab's left edge; with 8px margins and a 100px first tab, 8 + (8+8+100+8-8)*1 = 124.
        val centerLp =
            firstLayoutParams + (firstLp.leftMargin + firstLp.rightMargin + firstView.width + secondLp.leftMargin
                    - firstLayoutParams) * progress
        val rectRight = centerLp + firstView.width
        // The right edge grows from the first tab's width to the second tab's width as progress
        // goes from 0 to 1.
        canvas.drawRect(
            centerLp,
            height - indicatorHeight,
            rectRight + (secondView.width - firstView.width) * progress,
            height.toFloat(),
            paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setSelectedIndex(selectedIndex: Int) {
        // Repeated or disabled selections return here before the index changes or the listener is
        // called.
        if (this.selectedIndex == selectedIndex || !leftViewEnabled) {
            return
        }

        this.selectedIndex = selectedIndex

        val begin = if (selectedIndex == 0) 0f else 1f
        // The duration scales with the remaining distance, so moving from 0.4 to 1 lasts 0.6*300 =
        // 180ms.
        val duration = abs((begin - progress).toDouble()).toFloat()

        // Cancelling the running animator keeps two animations from writing progress at once.
        animator?.cancel()
        // With one value given, ofFloat animates from the current progress to begin, finding the
        // property by the name "progress".
        animator = ObjectAnimator.ofFloat(this, "progress", begin).also {
            it.duration = (300 * duration).toLong()
            it.interpolator = AnimationInterpolators.interpolator
            it.start()
        }

        // The listener fires right away, before the animation finishes.
        tabSelectedListener?.onTabSelected(selectedIndex)
    }

    interface TabSelectedListener {
        fun onTabSelected(index: Int)
    }

    fun setTabSelectedListener(listener: TabSelectedListener?) {
        tabSelectedListener = listener
    }

    @get:Keep
    @set:Keep
    var progress = 0f
        set(value) {
            // The view redraws only when the value actually changes.
            if (value != field) {
                field = value
                invalidate()
            }
        }

    init {
        paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.accent_green)
        paint.isAntiAlias = true
        // LinearLayout skips onDraw by default, so without this call the indicator would never be
        // drawn.
        setWillNotDraw(false)
        orientation = HORIZONTAL
    }
}
