/*
 * Draws a circular progress indicator: a full ring stroked in progressColor, then a filled wedge
 * in backgroundColor whose sweep is progress/maxProgress of a circle, starting from the side
 * chosen by startSide. All styling is read once in init from the circleSectorAttrs attribute set.
 * setProgress clamps against whatever maximum is current when it is called, and only setProgress
 * requests a redraw.
 */
package com.obnevio.library.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.evernote.task.util.AndroidUtils
import com.obnevio.R

class SectorProgressBar(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {
    private val progressColor: Int
    private val strokeWidth: Float
    private val backgroundColor: Int
    private val radius: Float
    /**
     * These initializers run before init, which then replaces both with attribute values.
     */
    private var maxProgress = 0
    internal var progress = 0f
    private val startSide: Int
    private val paint: Paint

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val c = (width / 2).toFloat()
        paint.style = Paint.Style.STROKE
        paint.color = progressColor
        paint.strokeWidth = strokeWidth
        paint.isAntiAlias = true
        // width/2 serves as both x and y of the centre. The stroke straddles its path, so radius
        // 20 and strokeWidth 3 give a ring from 15.5 to 18.5, inside the wedge's bounds at 20.
        val boundaryLeft = c - (radius - strokeWidth)
        val rect = RectF(boundaryLeft, boundaryLeft, c + (radius - strokeWidth), c + (radius - strokeWidth))
        canvas.drawArc(rect, 270f, 360f, false, paint)
        paint.style = Paint.Style.FILL
        paint.setColor(backgroundColor)
        val rect2 = RectF(
                c - radius,
                c - radius,
                c + radius,
                c + radius
        )
        // Any startSide with no SectorStart match starts at RIGHT (0°).
        val start = SectorStart.values().find { it.startPosition == startSide }?.degree
                ?: SectorStart.RIGHT.degree
        // useCenter true draws a wedge; progress 25 of 100 sweeps 90°, so from TOP it fills 12 to
        // 3 o'clock.
        canvas.drawArc(
                rect2,
                start,
                progress / maxProgress * 360f,
                true,
                paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var width = widthSize
        // Only an EXACTLY spec is honoured; AT_MOST and UNSPECIFIED both get the diameter,
        // truncated, e.g. radius 20.7 gives 41.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = (2 * radius).toInt()
        }
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var height = heightSize
        if (heightMode != MeasureSpec.EXACTLY) {
            height = (2 * radius).toInt()
        }
        setMeasuredDimension(width, height)
    }

    @Synchronized
    fun setMaxProgress(maxProgress: Int) {
        // Neither re-clamps the current progress nor redraws.
        require(maxProgress >= 0) { "maxProgress should not be less than 0" }
        this.maxProgress = maxProgress
    }

    @Synchronized
    @Suppress("unused")
    fun setProgress(progress: Int) {
        require(progress >= 0) { "progress should not be less than 0" }
        // With max 100, a progress of 150 becomes 100; postInvalidate lets this be called off the
        // UI thread.
        this.progress = if (progress > maxProgress) maxProgress.toFloat() else progress.toFloat()
        postInvalidate()
    }

    init {
        // Values are read by their position in circleSectorAttrs. Defaults are colorPrimary,
        // stroke 0, max 100, progress 0, a transparent fill and startSide 1 (TOP), and the stroke
        // width is 1.5 times the given dimension.
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                AndroidUtils.circleSectorAttrs,
                defStyleAttr,
                0
        )
        progressColor = typedArray.getColor(
                0,
                ContextCompat.getColor(context, R.color.colorPrimary)
        )
        strokeWidth = 1.5f * typedArray.getDimension(1, 0f)
        backgroundColor = typedArray.getColor(4, Color.TRANSPARENT)
        radius = typedArray.getDimension(5, 0f) // 默认半径为0
        maxProgress = typedArray.getInt(2, 100)
        progress = typedArray.getFloat(3, 0f)
        startSide = typedArray.getInt(6, 1)
        typedArray.recycle()
        paint = Paint()
    }

    /**
     * Angles follow the Canvas convention, with 0° at 3 o'clock increasing clockwise, so 90° is
     * bottom and 270° top.
     */
    enum class SectorStart(val startPosition: Int, val degree: Float) {
        LEFT(0, 180f),
        TOP(1, 270f),
        RIGHT(2, 0f),
        BOTTOM(3, 90f);

        companion object
    }
}
