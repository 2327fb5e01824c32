/*
 * Shows a live waveform while audio is captured. Each batch passed to enqueueLines is replayed one
 * bar at a time by the handler, with a fixed interval between bars. Every new bar goes to the
 * front of waveLines, so the newest bar is drawn at the left edge. The interval comes from the
 * first batch alone. Marks store wall-clock times and are drawn as far right as that interval
 * implies, so they drift along with the bars.
 */
package com.obnevio.everscan.ui.audio

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import java.util.LinkedList

class RealTimeWaveView
@JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : View(context, attrs) {

  private var width: Int = 0
  private var height: Int = 0

  // The batch still being replayed; a new batch replaces it.
  private var pendingLines: LinkedList<Int>? = null
  private var interval: Long = 0
  private val waveLines = LinkedList<Float>()
  private val marks = LinkedList<Long>()
  private val markPath = Path()
  private val handler = RealTimeWaveViewHandler()
  private val barWidth = (resources.displayMetrics.density * 3 + 0.5f).toInt()
  private val barGap = (resources.displayMetrics.density * 2 + 0.5f).toInt()
  private val barStep = barWidth + barGap

  var mPaint = Paint().apply {
    isAntiAlias = true
    color = Color.rgb(253, 205, 186)
    strokeWidth = barWidth.toFloat()
  }
  private val markPaint = Paint().apply {
    color = Color.rgb(0, 181, 72)
  }

  init {
    mPaint.style = Paint.Style.FILL
  }

  fun addMark() {
    // A mark is taken only once at least one bar has been shown.
    if (waveLines.isEmpty()) {
      return
    }
    marks.add(0, System.currentTimeMillis())
  }

  fun enqueueLines(lines: LinkedList<Int>, delay: Long) {
    if (lines.isEmpty()) {
      return
    }
    pendingLines = lines
    // Drops any bar still queued from the previous batch, so two batches never interleave and the
    // rest of the old batch is lost.
    handler.removeCallbacksAndMessages(null)

    // Example: a delay of 1000 ms over 20 lines gives 50 ms per bar. Later batches keep this
    // interval whatever their size.
    if (interval == 0L) {
      interval = delay / lines.size
    }
    val line = pendingLines?.poll()
    if (line != null) {
      // The first bar is posted at once; the handler then chains the rest of the batch.
      handler.sendMessage(Message.obtain().apply { obj = line })
    }
  }

  fun clearAll() {
    handler.removeCallbacksAndMessages(null)
    waveLines.clear()
    pendingLines?.clear()
  }

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    if (width == 0 || height == 0) {
      return
    }
    if (waveLines.size == 0) {
      return
    }
    var x = 0f
    // Bars are drawn from the newest outward, stopping past the right edge. Older bars stay in the
    // list but are not drawn.
    for (value in waveLines) {
      val top = (height / 2) - (value / 2)
      val bottom = top + value
      canvas?.drawLine(x, top, x, bottom, mPaint)
      x += barStep
      if (x > width) {
        break
      }
    }
    marks.forEach { mark ->
      val now = System.currentTimeMillis()
      // Example: with an interval of 50 ms and barStep 10, a mark 1000 ms old gets offset 20 and
      // is drawn at 200px. Marks are stored newest first, so once one is off screen all later ones
      // are too, and the plain return leaves onDraw.
      val offset = ((now - mark) / interval)

      if (offset * barStep > width) {
        return
      }
      markPath.reset()
      markPath.moveTo(offset.toFloat() * barStep, height.toFloat())
      markPath.lineTo(offset.toFloat() * barStep + 18, height.toFloat())
      markPath.lineTo(offset.toFloat() * barStep + 9, height - 18f)
      markPath.close()
      canvas?.drawPath(markPath, markPaint)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    width = w
    height = h
  }

  @SuppressLint("HandlerLeak")
  inner class RealTimeWaveViewHandler : Handler() {
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      // Each message carries one bar. After adding it, the next pending bar is scheduled interval
      // ms later, so the chain stops when the batch runs out.
      val line = msg.obj as Int?
      if (line != null) {
        waveLines.add(0, line.toFloat())
        invalidate()
      }
      val pendingLine = pendingLines?.poll()
      if (pendingLine != null) {
        sendMessageDelayed(Message.obtain().apply { obj = pendingLine },  interval)
      }
    }
  }

}
