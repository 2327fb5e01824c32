package com.obnevio.everscan.ui.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.LinkedList

/**
 * Live waveform of a recording: bars of the given pixel heights enter at the right edge and
 * older bars move left, until they leave the view. Heights above the view's height are drawn at
 * the view's height.
 */
class AudioNoteWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val barWidth = (resources.displayMetrics.density * 3 + 0.5f).toInt()
    private val barGap = (resources.displayMetrics.density * 2 + 0.5f).toInt()
    private val barStep = barWidth + barGap

    /** Bar heights, oldest first. */
    private val bars = LinkedList<Int>()

    /** Bars posted by updateWave and not added yet. */
    private val pendingBars = ArrayList<Runnable>()

    /** Time of the newest data given to addWaveData, in the caller's clock. */
    var lastDataTimestamp: Long = 0L
        private set

    private val barPaint = Paint().apply {
        isAntiAlias = true
        color = Color.rgb(0, 181, 72)
        style = Paint.Style.FILL
        strokeCap = Paint.Cap.ROUND
        strokeWidth = barWidth.toFloat()
    }

    /**
     * Adds the bars one after another across durationMs, so one sample period's bars fill that
     * period: 5 bars over 500 ms come 100 ms apart, the first at once. The list is copied, so the
     * caller may reuse it.
     */
    fun updateWave(amplitudes: List<Int>, durationMs: Long) {
        if (amplitudes.isEmpty()) return
        val heights = ArrayList(amplitudes)
        val step = if (heights.size > 1) durationMs / heights.size else 0L
        heights.forEachIndexed { index, height ->
            if (index == 0 || step <= 0L) {
                addBar(height)
            } else {
                val pending = object : Runnable {
                    override fun run() {
                        pendingBars.remove(this)
                        addBar(height)
                    }
                }
                pendingBars.add(pending)
                postDelayed(pending, index * step)
            }
        }
    }

    /** Adds the bars at once; timestamp is when their data was taken. */
    fun addWaveData(heights: LinkedList<Int>, timestamp: Long) {
        if (heights.isEmpty()) return
        lastDataTimestamp = timestamp
        heights.forEach { addBar(it) }
    }

    /** Removes every bar and any bar still waiting to be added. */
    fun clear() {
        dropPendingBars()
        bars.clear()
        invalidate()
    }

    private fun addBar(height: Int) {
        bars.addLast(height)
        // Only as many bars as fit across the view are kept.
        val capacity = if (width > 0) width / barStep + 1 else Int.MAX_VALUE
        while (bars.size > capacity) {
            bars.removeFirst()
        }
        invalidate()
    }

    private fun dropPendingBars() {
        pendingBars.forEach { removeCallbacks(it) }
        pendingBars.clear()
    }

    override fun onDetachedFromWindow() {
        dropPendingBars()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0 || bars.isEmpty()) return
        val centerY = height / 2f
        // The newest bar sits at the right edge; each older one a bar step further left.
        var x = width - barWidth / 2f
        val iterator = bars.descendingIterator()
        while (iterator.hasNext() && x >= 0) {
            val barHeight = iterator.next().coerceIn(0, height).toFloat()
            canvas.drawLine(x, centerY - barHeight / 2, x, centerY + barHeight / 2, barPaint)
            x -= barStep
        }
    }
}
