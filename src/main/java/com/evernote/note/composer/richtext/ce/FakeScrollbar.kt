package com.evernote.note.composer.richtext.ce

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A scrollbar drawn beside the editor's web view, which hides its own: the web view hands over its
 * vertical scroll offset, extent (visible height) and range (content height), and the thumb is
 * drawn at the matching place and size. Nothing is drawn while the content fits.
 */
class FakeScrollbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x66, 0, 0, 0) }
    private val minThumbHeight = 24f * resources.displayMetrics.density

    private var offset = 0
    private var extent = 0
    private var range = 0

    fun setOffset(offset: Int) {
        if (this.offset != offset) {
            this.offset = offset
            invalidate()
        }
    }

    fun setExtent(extent: Int) {
        if (this.extent != extent) {
            this.extent = extent
            invalidate()
        }
    }

    fun setRange(range: Int) {
        if (this.range != range) {
            this.range = range
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (range <= 0 || extent <= 0 || extent >= range) {
            return
        }
        val trackHeight = height.toFloat()
        val thumbHeight = maxOf(trackHeight * extent / range, minThumbHeight).coerceAtMost(trackHeight)
        val scrollable = (range - extent).toFloat()
        val fraction = (offset / scrollable).coerceIn(0f, 1f)
        val top = (trackHeight - thumbHeight) * fraction
        canvas.drawRect(0f, top, width.toFloat(), top + thumbHeight, thumbPaint)
    }
}
