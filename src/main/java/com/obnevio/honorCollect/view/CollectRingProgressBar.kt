/*
 * Draws a stroked ring over the image view's own content, either as a still full circle or as a
 * spinning arc that grows and then restarts. The animation runs from onDraw itself: each animated
 * frame draws, advances progress and calls invalidate(), so frames keep coming until
 * stopAnimation() or detaching clears the flag. arcBounds stays empty until onSizeChanged fills
 * it, and the outline provider reads the same bounds.
 */
package com.obnevio.honorCollect.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.task.util.AndroidUtils
import com.evernote.util.CrashReporter
import com.obnevio.R
import logging3.Timber as Logger

class CollectRingProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {
    /**
     * Defaults to 4 dp unless the layout attribute overrides it in init; both style setters redraw
     * at once.
     */
    var strokeWidth = dpToPx(4).toFloat()
        set(value) {
            field = value
            invalidate()
        }

    var strokeColor: Int = 0
        set(strokeColor) {
            field = strokeColor
            invalidate()
        }

    /**
     * Advanced on each animated frame; it sets both the start angle and the sweep, and wraps to 0
     * after a full turn.
     */
    @Volatile
    private var progress = 0

    private var animating = false

    private var arcBounds = RectF()

    private val paint: Paint by lazy { Paint() }
    private val startAngle = 90f
    private val angleStep = 20f
    private val maxSweep = 360f
    private val duration = 750L

    fun startAnimation() {
        animating = true
        invalidate()
    }

    fun stopAnimation() {
        animating = false
        invalidate()
    }


    /**
     * Clearing the flag here ends the self-scheduling draw loop.
     */
    override fun onDetachedFromWindow() {
        animating = false
        invalidate()
        super.onDetachedFromWindow()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "CollectRingProgressBar onDetachedFromWindow()")
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        paint.apply {
            color = strokeColor
            strokeWidth = this@CollectRingProgressBar.strokeWidth
            style = Paint.Style.STROKE
            isAntiAlias = true

        }
        // Canvas angles start at 3 o'clock, so subtracting 90 begins at 12 o'clock; at progress
        // 100 the arc starts at -40° and sweeps (100 + 20) / 2 = 60°.
        val progressActuallySweep = progress / 2 - startAngle
        val progressSweep = (progress + angleStep) / 2

        if (!animating) {
            canvas?.drawArc(arcBounds, progressActuallySweep, maxSweep, false, paint)
            return
        }

        // the sweep advances more slowly as it nears a full turn
        val stepPlus = when {
            // With duration 750 the integer thresholds are 562 and 656, so progress climbs by 6 up
            // to 564, by 4 up to 656, then by 2.
            progress < 3 * duration / 4 -> 6
            progress < 7 * duration / 8 -> 4
            else -> 2
        }

        val progressPlus = progress + stepPlus
        canvas?.drawArc(
            arcBounds, progressActuallySweep,
            progressSweep,
            false, paint
        )

        // The test uses the sweep just drawn: progress 700 draws exactly 360° and becomes 702,
        // whose 361° sweep resets the next frame to 0.
        progress = if (progressSweep <= maxSweep) progressPlus else 0
        invalidate()
    }

    @Suppress("LogWithoutTag")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "onMeasure() ")
        }
    }


    init {
        context.obtainStyledAttributes(
            attrs, AndroidUtils.circularProgressAttrs, defStyle, 0
        ).apply {
            run {
                strokeWidth = getDimension(2, strokeWidth)
                strokeColor = getColor(
                    1,
                    ContextCompat.getColor(context, R.color.new_evernote_green)
                )
                getDimension(0, 16f)
            }
            invalidate()
            recycle()
        }

        CrashReporter.apiLevel

        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setOval(
                    arcBounds.left.toInt(),
                    arcBounds.top.toInt(),
                    arcBounds.right.toInt(),
                    arcBounds.bottom.toInt()
                )
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Insetting by half the stroke keeps the centred stroke inside the view.
        arcBounds.set(
            strokeWidth / 2f,
            strokeWidth / 2f,
            w - strokeWidth / 2f,
            h - strokeWidth / 2f
        )
    }

}
