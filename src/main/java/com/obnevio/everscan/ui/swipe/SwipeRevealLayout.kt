package com.obnevio.everscan.ui.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * A list row whose main view (the last child) slides to the left to reveal the view behind it
 * (the first child, e.g. a delete button). Rows are recycled, so a holder closes it on bind.
 */
open class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = child === mainView()

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            left.coerceIn(-revealWidth(), 0)

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = child.top

        override fun getViewHorizontalDragRange(child: View): Int = revealWidth()

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // past half of the hidden view, or flung left: it opens; else it closes
            val open = xvel < 0 || (xvel == 0f && -releasedChild.left > revealWidth() / 2)
            dragHelper.settleCapturedViewAt(if (open) -revealWidth() else 0, releasedChild.top)
            ViewCompat.postInvalidateOnAnimation(this@SwipeRevealLayout)
        }
    })

    private fun mainView(): View? = if (childCount > 0) getChildAt(childCount - 1) else null

    private fun revealWidth(): Int = if (childCount > 1) getChildAt(0).width else 0

    /** Slides the main view back over the hidden one, at once or animated. */
    fun close(animation: Boolean) {
        val main = mainView() ?: return
        if (animation) {
            if (dragHelper.smoothSlideViewTo(main, 0, main.top)) {
                ViewCompat.postInvalidateOnAnimation(this)
            }
        } else {
            dragHelper.abort()
            main.offsetLeftAndRight(-main.left)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val main = mainView()
        val offset = main?.left ?: 0
        super.onLayout(changed, left, top, right, bottom)
        if (childCount > 1) {
            // the hidden view stands at the right edge, under the main view
            val hidden = getChildAt(0)
            val hiddenLeft = width - paddingRight - hidden.measuredWidth
            hidden.layout(hiddenLeft, hidden.top, hiddenLeft + hidden.measuredWidth, hidden.bottom)
        }
        // keep an open row open across layouts
        main?.offsetLeftAndRight(offset - main.left)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }
}
