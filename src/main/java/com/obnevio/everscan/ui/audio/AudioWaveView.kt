/*
 * Draws a bar waveform of recorded audio that scrolls with playback. Bars before the current
 * position are tinted, and triangle markers sit at marked times. Data arrives whole through
 * setWaveLines or in chunks through appendWaveLines, and both fix timeUnit, the milliseconds each
 * bar stands for. A handler owned by the view runs playback: each MSG_PLAYING tick moves position
 * forward by timeUnit and redraws. onDraw draws nothing until the view has a size, bars exist and
 * MSG_RENDER has set the rendering flag; from then on it keeps the current position near the
 * horizontal centre.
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
import logging3.Timber as AppLogger

/**
 * Message codes for AudioWaveViewHandler. startPlayback, stopPlayback and resetPlayback post
 * START, PAUSE and STOP, and the data setters post RENDER.
 */
private const val MSG_START = 1
// stopPlayback
private const val MSG_PAUSE = 2
private const val MSG_STOP = 3
private const val MSG_PLAYING = 4

private const val MSG_RENDER = 5

class AudioWaveView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : View(context, attrs) {

  private var width: Int = 0
  private var height: Int = 0
  private var startIndex: Int = 0

  private var rendering: Boolean = false
  private var playing: Boolean = false

  private var duration: Long = 0
  private var position: Long = 0
  /**
   * Milliseconds per bar. It stays zero until data arrives, and appendWaveLines uses that zero to
   * detect its first chunk.
   */
  private var timeUnit: Long = 0
  private val waveLines = mutableListOf<Float>()
  private val markPath = Path()
  private val marks = mutableListOf<Long>()
  private val handler = AudioWaveViewHandler()

  /**
   * Bars are 3dp wide with a 2dp gap, rounded to pixels. At density 2.0 that is 6px and 4px, so
   * barStep is 10px.
   */
  private var barWidth = (resources.displayMetrics.density * 3 + 0.5f).toInt()
  private var barGap = (resources.displayMetrics.density * 2 + 0.5f).toInt()
  private var barStep = barWidth + barGap

  var mPaint = Paint().apply {
    isAntiAlias = true
    color = Color.rgb(242, 246, 245)
    strokeWidth = barWidth.toFloat()
  }
  var mMarkPaint = Paint().apply {
    color = Color.rgb(0, 181, 72)
  }


  init {
    mPaint.style = Paint.Style.FILL
  }

  fun markPosition(listener: (Long) -> Unit) {
    // New marks go to the front of the list and hold the current playback position in
    // milliseconds.
    marks.add(0, position)
    listener(position)
    invalidate()
  }

  fun appendWaveLines(lines: List<Float>, realDuration: Int, maxDuration: Int) {
    if (lines.isEmpty()) {
      return
    }

    waveLines.addAll(lines)
    // Only the first chunk sets duration and timeUnit; later chunks only lengthen waveLines.
    // Example: realDuration 60, maxDuration 30 and 300 lines give min(60000, 30000) / 300 = 100 ms
    // per bar.
    if (timeUnit == 0L) {
      duration = realDuration * 1000L
      timeUnit = (duration.coerceAtMost(maxDuration * 1000L)) / lines.size
      handler.sendEmptyMessage(MSG_RENDER)
      if (AppLogger.isLoggable(4, null)) {
        AppLogger.log(4, null, null, "[SCAN_PEN] - lines:${waveLines.size} duration:$duration timeUnit:$timeUnit")
      }
    }
  }

  fun setMarks(positions: List<Long>) {
    if (positions.isEmpty()) {
      return
    }
    // An empty list leaves the existing marks in place rather than clearing them.
    marks.clear()
    marks.addAll(positions)
  }

  fun seekTo(seekToTimeMs: Long) {
    position = seekToTimeMs
  }

  /**
   * Scales each value by the view height and clamps the result to between barGap and height.
   * Example: at height 200, a value of 0.3 gives 60 and a value of 0 gives barGap. Before
   * onSizeChanged the height is 0, so every bar comes out as 0.
   */
  fun toWaveLines(values: List<Double>): List<Float> {
    return values.map { value ->
      var height = value * this.height.toDouble()
      if (height == 0.0 || height < barGap) {
        height = barGap.toDouble()
      }
      if (height > this.height) {
        height = this.height.toDouble()
      }
      return@map height.toFloat()
    }
  }

  fun resetPlayback() {
    // Pending ticks are dropped first, so a MSG_PLAYING posted earlier cannot advance position
    // after the rewind.
    handler.removeMessages(MSG_PLAYING)
    handler.sendEmptyMessage(MSG_STOP)
  }

  fun startPlayback() {
    handler.sendEmptyMessage(MSG_START)
  }

  fun stopPlayback() {
    handler.sendEmptyMessage(MSG_PAUSE)
  }

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    if (width == 0 || height == 0) {
      return
    }
    if (AppLogger.isLoggable(4, null)) {
      AppLogger.log(4, null, null, "[SCAN_PEN] - mWidth:$width mHeight:$height")
    }
    if (waveLines.size == 0) {
      return
    }
    if (startIndex >= waveLines.size) {
      startIndex = 0
    }

    // rendering is set only by MSG_RENDER, which is posted only after timeUnit has been computed.
    if (!rendering) {
      return
    }
    var x = 0f
    // First visible bar keeps the current position in the middle of the view
    var startIndex = ((position / timeUnit) - ((width / 2) / (barWidth + barGap))).toInt()
    startIndex = startIndex.coerceAtLeast(0)
    this.startIndex = startIndex
    for (i in startIndex until waveLines.size) {
      val top = (height / 2) - (waveLines[i] / 2)
      val bottom = top + waveLines[i]

      // A bar counts as played when its start time is before position.
      val playedTime = (i * timeUnit)
      if (playedTime < position) {
        mPaint.color = Color.rgb(186, 231, 210)
      } else {
        mPaint.color = Color.rgb(242, 246, 245)
      }
      canvas?.drawLine(x, top, x, bottom, mPaint)
      x += (barWidth + barGap).toFloat()
      if (x > width) {
        break
      }
    }

    if (marks.isNotEmpty()) {
      marks.forEach { markPosition ->
        val moveSteps = (position - markPosition) / timeUnit
        // Once position passes half a view's worth of bars, the waveform scrolls: the mark is
        // placed moveSteps bars left of the centre. Before that, the mark sits at its own bar
        // index.
        val newX = if (position > timeUnit * width / 2 / barStep) {
          width - moveSteps.toFloat() * barStep - width / 2
        } else {
          (markPosition / timeUnit).toFloat() * barStep
        }
        // return@forEach skips only this mark and moves on to the next.
        if (newX > width || newX < 0) {
          return@forEach
        }
        markPath.reset()
        markPath.moveTo(newX, height - 5f)
        markPath.lineTo(newX + 24, height - 5f)
        markPath.lineTo(newX + 12, height - 24f)
        markPath.close()
        canvas?.drawPath(markPath, mMarkPaint)
      }
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    width = w
    height = h
  }

  fun setWaveLines(waveLines: List<Float>, durationSeconds: Int) {
    if (waveLines.isEmpty()) {
      return
    }
    this.waveLines.clear()
    this.waveLines.addAll(waveLines)
    duration = durationSeconds * 1000L
    // Replaces all data and always recomputes timeUnit from the full duration, with no maxDuration
    // cap.
    timeUnit = duration / waveLines.size
    handler.sendEmptyMessage(MSG_RENDER)
    if (AppLogger.isLoggable(4, null)) {
      AppLogger.log(4, null, null, "[SCAN_PEN] - lines:${this.waveLines.size} duration:$duration timeUnit:$timeUnit")
    }
  }

  @SuppressLint("HandlerLeak")
  inner class AudioWaveViewHandler : Handler() {

    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      when (msg.what) {
        MSG_START -> {
          // A repeated start is ignored, so only one chain of MSG_PLAYING ticks runs at a time.
          if (playing) {
            return
          }
          if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[SCAN_PEN] - start")
          }
          playing = true
          sendEmptyMessageDelayed(MSG_PLAYING, timeUnit)
          invalidate()
        }
        MSG_PLAYING -> {
          // Each tick advances one bar and schedules the next one timeUnit ms later, so position
          // roughly follows real time. Reaching duration posts STOP, which rewinds to 0.
          position += timeUnit
          if (position >= duration) {
            sendEmptyMessage(MSG_STOP)
          } else {
            invalidate()
            sendEmptyMessageDelayed(MSG_PLAYING, timeUnit)
          }
        }
        MSG_STOP -> {
          if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[SCAN_PEN] - over")
          }
          playing = false
          startIndex = 0
          position = 0
          invalidate()
        }
        MSG_PAUSE -> {
          if (!playing) {
            return
          }
          if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[SCAN_PEN] - stop")
          }
          playing = false
          // Pause keeps position, so a later START resumes from the same spot.
          removeMessages(MSG_PLAYING)
        }
        MSG_RENDER -> {
          rendering = true
          invalidate()
        }
      }
    }
  }
}
