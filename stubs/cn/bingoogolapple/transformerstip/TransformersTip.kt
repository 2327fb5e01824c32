// Stand-in for bingoogolapple's cn.bingoogolapple.transformerstip.TransformersTip: a popup anchored to a view, showing
// an inflated layout in a rounded box with an arrow pointing at the anchor.
package cn.bingoogolapple.transformerstip

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

abstract class TransformersTip(private val anchorView: View, layoutId: Int) : PopupWindow(anchorView.context) {

    private val density = anchorView.resources.displayMetrics.density
    private val contentView: View = LayoutInflater.from(anchorView.context).inflate(layoutId, null)
    private val box = TipBackground()

    private var arrowHeightDp = 0
    private var arrowOffsetXDp = 0
    private var arrowOffsetYDp = 0
    private var radiusDp = 0
    private var tipGravity = Gravity.BOTTOM
    private var tipOffsetXDp = 0
    private var backgroundDimEnabled = false

    init {
        setContentView(contentView)
        setBackgroundDrawable(box)
        initView(contentView)
    }

    /** Finds the views of the inflated layout. */
    protected abstract fun initView(contentView: View)

    /** The arrow's distance from the box's left edge. */
    fun setArrowOffsetXDp(dp: Int) {
        arrowOffsetXDp = dp
    }

    /** How far the arrow's tip reaches past the box edge, beyond its height. */
    fun setArrowOffsetYDp(dp: Int) {
        arrowOffsetYDp = dp
    }

    fun setArrowHeightDp(dp: Int) {
        arrowHeightDp = dp
    }

    fun setRadiusDp(dp: Int) {
        radiusDp = dp
    }

    /** The box's colour. */
    fun setBackgroundColor(color: Int) {
        box.paint.color = color
    }

    fun setBackgroundDimEnabled(enabled: Boolean) {
        backgroundDimEnabled = enabled
    }

    fun setDismissOnTouchOutside(dismiss: Boolean) {
        isOutsideTouchable = dismiss
        isFocusable = dismiss
    }

    /** Gravity.BOTTOM: the tip shows under the anchor (the arrow on top); Gravity.TOP: above it. */
    fun setTipGravity(gravity: Int) {
        tipGravity = gravity
    }

    fun setTipOffsetXDp(dp: Int) {
        tipOffsetXDp = dp
    }

    private fun px(dp: Int) = Math.round(dp * density)

    fun show() {
        val arrow = px(arrowHeightDp)
        if (tipGravity == Gravity.TOP) contentView.setPadding(0, 0, 0, arrow) else contentView.setPadding(0, arrow, 0, 0)
        if (tipGravity == Gravity.TOP) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            showAsDropDown(anchorView, px(tipOffsetXDp), -(anchorView.height + contentView.measuredHeight))
        } else {
            showAsDropDown(anchorView, px(tipOffsetXDp), 0)
        }
        if (backgroundDimEnabled) {
            val root = contentView.rootView
            val params = root.layoutParams as? WindowManager.LayoutParams ?: return
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            params.dimAmount = 0.3f
            (anchorView.context.getSystemService(android.content.Context.WINDOW_SERVICE) as WindowManager)
                .updateViewLayout(root, params)
        }
    }

    fun dismissTip() {
        dismiss()
    }

    /** The rounded box with its arrow, drawn behind the content. */
    private inner class TipBackground : Drawable() {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        private val path = Path()
        private val rect = RectF()

        override fun draw(canvas: Canvas) {
            val b = bounds
            val arrow = px(arrowHeightDp).toFloat()
            val radius = px(radiusDp).toFloat()
            val top = tipGravity != Gravity.TOP
            rect.set(b.left.toFloat(), b.top + if (top) arrow else 0f, b.right.toFloat(), b.bottom - if (top) 0f else arrow)
            canvas.drawRoundRect(rect, radius, radius, paint)
            if (arrow > 0f) {
                val x = b.left + px(arrowOffsetXDp).toFloat()
                val reach = arrow + px(arrowOffsetYDp)
                path.reset()
                if (top) {
                    path.moveTo(x - arrow, rect.top)
                    path.lineTo(x, rect.top - reach)
                    path.lineTo(x + arrow, rect.top)
                } else {
                    path.moveTo(x - arrow, rect.bottom)
                    path.lineTo(x, rect.bottom + reach)
                    path.lineTo(x + arrow, rect.bottom)
                }
                path.close()
                canvas.drawPath(path, paint)
            }
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
