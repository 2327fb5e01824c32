/*
 * Draws a ring: a full background circle plus a colored arc that starts at the top and sweeps
 * clockwise in proportion to progress out of 100, while an endless animator spins the whole view.
 * Init reads the stroke width, both colors and the starting progress from styled attributes, and
 * setProgress redraws the arc. The window and visibility callbacks run the spin only while the
 * view is both attached and visible.
 */
package com.obnevio.studentcertify.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.evernote.task.util.AndroidUtils

class RingProgressBar @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private var progress: Int
    private val maxProgress = 100
    private var strokeWidth = 10f
    private var backgroundColor = Color.GRAY
    private var progressColor = Color.BLUE

    // Animates the view's own rotation property, so the arc spins with it; linear timing keeps the
    // speed even across each 360-to-0 restart.
    private val rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
        duration = 1500
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    init {
        // Indices 0 to 3 are positions in AndroidUtils.ringProgressAttrs; the field values above
        // are the fallbacks, and progress falls back to 16.
        val typedArray = context.obtainStyledAttributes(attrs, AndroidUtils.ringProgressAttrs)
        strokeWidth = typedArray.getDimension(3, strokeWidth)
        backgroundColor = typedArray.getColor(2, backgroundColor)
        progressColor = typedArray.getColor(1, progressColor)
        progress = typedArray.getInt(0, 16)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 画布中心点
        val centerX = width / 2f
        val centerY = height / 2f

        // 进度圆环的半径
        val radius = (width - strokeWidth) / 2

        // 画进度圆环背景
        paint.color = backgroundColor
        paint.strokeWidth = strokeWidth
        // Half the stroke lies outside the path, so the radius subtracts the full stroke width:
        // width 200 and stroke 10 give radius 95 and an outer edge at 100.
        canvas.drawCircle(centerX, centerY, radius, paint)

        // 画进度圆弧
        val sweepAngle = progress * 360f / maxProgress
        paint.color = progressColor
        // Canvas angles start at three o'clock, so -90 starts the arc at twelve; progress 25
        // sweeps 25 * 360 / 100 = 90 degrees clockwise.
        canvas.drawArc(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius,
            -90f,
            sweepAngle,
            false,
            paint
        )
    }

    // 可见时开始旋转动画，不可见时取消
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE && isAttachedToWindow) {
            rotateAnimator.start()
        } else {
            rotateAnimator.cancel()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isStarted check keeps a spin already started by onVisibilityChanged from restarting
        // at 0 degrees.
        if (visibility == View.VISIBLE && !rotateAnimator.isStarted) {
            rotateAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        rotateAnimator.cancel()
        super.onDetachedFromWindow()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }
}
