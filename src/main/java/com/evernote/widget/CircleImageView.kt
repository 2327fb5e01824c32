package com.evernote.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.evernote.ui.rounded.RoundedImageView

/**
 * A portrait image clipped to a circle, with a 2 dp ring of [borderColor] around it (no ring while
 * the colour is transparent). The portrait lists tint visitors and draw each user's colour as the ring.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RoundedImageView(context, attrs, defStyleAttr) {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    var borderColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            borderPaint.color = value
            invalidate()
        }

    init {
        setOval(true)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (Color.alpha(borderColor) == 0) {
            return
        }
        val inset = borderPaint.strokeWidth / 2
        canvas.drawOval(inset, inset, width - inset, height - inset, borderPaint)
    }
}
