/*
 * FrameLayout that paints its own bubble background: a filled and stroked rounded box with a
 * downward arrow centred beneath it. Bottom padding equal to the arrow height keeps children above
 * the arrow. setWillNotDraw(false) lets onDraw run on a FrameLayout. Both colours are resolved
 * once from theme attributes at construction.
 */
package com.evernote.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ext.getThemeColor
import com.obnevio.R

// View that draws the dialog's background with the arrow at the bottom
class ClipperDialogBackground(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 20dp in pixels, also used as the arrow's half-width, so the arrow is twice as wide as it is
     * tall.
     */
    private val arrowHeight = (context.resources.displayMetrics.density * 20).toInt()
    private val cornerRadius = 32f
    /**
     * Inset keeps the 3px stroke inside the canvas so the edges are not clipped.
     */
    private val strokeInset = 8f

    private val strokePaint = Paint().apply {
        color = context.getThemeColor(R.attr.dividerPrimary)
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }

    private val fillPaint = Paint().apply {
        color = context.getThemeColor(R.attr.bgPrimary)
        style = Paint.Style.FILL
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        setPadding(0, 0, 0, arrowHeight)
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw box
        val rect = RectF(
            strokeInset,
            strokeInset,
            canvas.width.toFloat() - strokeInset,
            canvas.height.toFloat() - strokeInset - arrowHeight
        )
        // Fill goes first so the stroke stays visible on top of it.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint)

        // Draw arrow
        val x = (width / 2).toFloat()
        // Top of arrow
        val top = canvas.height - arrowHeight - strokeInset - 2
        // Bottom point of arrow
        val bottom = canvas.height - strokeInset
        // Distance away from vertical center on each side
        val offset = arrowHeight.toFloat()

        // The path is left open, so the stroke draws only the two slanted sides, while the fill
        // covers the box's bottom outline where the arrow joins.
        val path = Path()
        path.moveTo(x + offset, top)
        path.lineTo(x, bottom)
        path.lineTo(x - offset, top)
        canvas.drawPath(path, fillPaint)
        canvas.drawPath(path, strokePaint)
    }
}
