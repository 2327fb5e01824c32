// Stand-in for zhpan's com.zhpan.indicator.IndicatorView: a row of page marks under a pager. Each page is a rounded
// bar; the selected one is wider and in the checked colour, and it slides toward the next page while the pager scrolls.
package com.zhpan.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class IndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    private var normalColor = Color.LTGRAY
    private var checkedColor = Color.DKGRAY
    private var normalWidth = 0f
    private var checkedWidth = 0f
    private var sliderHeight = 0f
    private var slideMode = 0
    private var indicatorStyle = 0

    /** The number of pages marked. */
    var pageSize = 0
        private set

    /** The page shown as selected. */
    var currentPosition = 0
        private set
    private var slideProgress = 0f

    fun setSliderColor(normalColor: Int, checkedColor: Int) {
        this.normalColor = normalColor
        this.checkedColor = checkedColor
    }

    fun setSliderWidth(normalWidth: Float, checkedWidth: Float) {
        this.normalWidth = normalWidth
        this.checkedWidth = checkedWidth
    }

    fun setSliderHeight(sliderHeight: Float) {
        this.sliderHeight = sliderHeight
    }

    /** 0: the selection jumps when a page is selected; any other mode (the app uses 4): it slides along with the scroll. */
    fun setSlideMode(slideMode: Int) {
        this.slideMode = slideMode
    }

    /** The app sets one style (4): rounded bars. */
    fun setIndicatorStyle(indicatorStyle: Int) {
        this.indicatorStyle = indicatorStyle
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    /** Applies the settings above: measures again and redraws. */
    fun notifyDataChanged() {
        if (currentPosition >= pageSize) currentPosition = 0
        slideProgress = 0f
        requestLayout()
        invalidate()
    }

    fun onPageSelected(position: Int) {
        currentPosition = position
        slideProgress = 0f
        invalidate()
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        currentPosition = position
        slideProgress = positionOffset
        invalidate()
    }

    private val gap: Float get() = normalWidth

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (pageSize == 0) 0f else checkedWidth + (pageSize - 1) * (normalWidth + gap)
        setMeasuredDimension(
            resolveSize(Math.ceil(width.toDouble()).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(Math.ceil(sliderHeight.toDouble()).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        if (pageSize <= 1) return
        val radius = sliderHeight / 2
        val top = paddingTop.toFloat()
        // The selected bar's width passes to the next page as the scroll goes on.
        val next = (currentPosition + 1) % pageSize
        val moving = slideMode != 0 && slideProgress > 0f
        var left = paddingLeft.toFloat()
        for (i in 0 until pageSize) {
            val width = when {
                moving && i == currentPosition -> checkedWidth - (checkedWidth - normalWidth) * slideProgress
                moving && i == next -> normalWidth + (checkedWidth - normalWidth) * slideProgress
                i == currentPosition -> checkedWidth
                else -> normalWidth
            }
            val selected = if (moving) (i == currentPosition && slideProgress < 0.5f) || (i == next && slideProgress >= 0.5f)
            else i == currentPosition
            paint.color = if (selected) checkedColor else normalColor
            rect.set(left, top, left + width, top + sliderHeight)
            canvas.drawRoundRect(rect, radius, radius, paint)
            left += width + gap
        }
    }
}
