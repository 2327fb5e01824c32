package com.evernote.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The recording bar's level meter: one bar per volume reading (0..1), newest at the right edge,
 * older ones scrolling left; a mark taken during the recording shows as a full-height line at the
 * reading it was taken on. While paused, readings are not taken.
 */
class VolumeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val levels = ArrayList<Float>()
    private val marks = ArrayList<Int>()
    private var paused = false

    private val density = resources.displayMetrics.density
    private val barWidth = 2f * density
    private val barGap = 2f * density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; strokeWidth = barWidth }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x00, 0xA8, 0x2D); strokeWidth = barWidth }

    /** Adds a reading, 0 (silence) to 1 (loudest); ignored while paused. */
    fun updateVolume(volume: Float) {
        if (paused) return
        levels.add(volume.coerceIn(0f, 1f))
        invalidate()
    }

    /** Marks the latest reading. */
    fun startMark() {
        marks.add(levels.size - 1)
        invalidate()
    }

    /** Drops the last mark taken. */
    fun removeMark() {
        if (marks.isNotEmpty()) {
            marks.removeAt(marks.size - 1)
            invalidate()
        }
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    /** Clears readings and marks for a new recording. */
    fun reset() {
        levels.clear()
        marks.clear()
        paused = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val step = barWidth + barGap
        val centerY = height / 2f
        // The newest reading sits at the right edge; the ones that no longer fit are not drawn.
        var x = width - paddingRight - barWidth / 2
        var index = levels.size - 1
        while (index >= 0 && x >= paddingLeft) {
            val half = Math.max(levels[index] * (height - paddingTop - paddingBottom) / 2f, barWidth / 2)
            canvas.drawLine(x, centerY - half, x, centerY + half, barPaint)
            if (marks.contains(index)) {
                canvas.drawLine(x, paddingTop.toFloat(), x, (height - paddingBottom).toFloat(), markPaint)
            }
            x -= step
            index--
        }
    }
}
