/*
 * Draws a circular progress ring. A full circle in the background colour is drawn first, then an
 * arc in the progress colour that starts at angle 0 and sweeps currentProgress divided by
 * maxProgress of 360 degrees. Colours, stroke width, progress and maximum are read from the
 * RingProgressView styleable, with the field values as defaults. onMeasure derives the centre,
 * radius and arc bounds from the measured size. setCurrentProgress stores the new value and
 * redraws.
 */
package com.evernote.ui.long_image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.evernote.android.permission.sharing.dpToPx
import com.obnevio.R

class RingProgressView: View {

    constructor(context: Context): this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs,
            R.styleable.RingProgressView
        )
        // attribute indices within R.styleable.RingProgressView
        progressColor = ta.getColor(1, progressColor)
        backgroundColor = ta.getColor(3, backgroundColor)
        strokeWidth = ta.getDimension(4, strokeWidth.toFloat()).toInt()
        currentProgress = ta.getInt(0, currentProgress)
        maxProgress = ta.getColor(2, maxProgress)
        ta.recycle()

        // The paint is configured after the attributes are read, so a stroke width set in XML is
        // the one actually drawn.
        ringPaint = Paint()
        ringPaint.style = Paint.Style.STROKE
        ringPaint.strokeWidth = strokeWidth.toFloat()
        ringPaint.isAntiAlias = true
    }

    private var radius: Float = 0f
    private var arcBounds: RectF = RectF()

    /**
     * These initialisers run before the constructor body, so they act as the fallbacks for any
     * attribute missing from the XML.
     */
    private var progressColor: Int = Color.GREEN
    private var backgroundColor: Int = Color.RED
    private var strokeWidth: Int = dpToPx(10)
    private var maxProgress: Int = 100
    internal var currentProgress: Int = 0

    private val ringPaint: Paint
    private var centerX: Float = 0.0f
    private var centerY: Float = 0.0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        ringPaint.color = backgroundColor
        canvas.drawCircle(centerX, centerY, radius, ringPaint)
        ringPaint.color = progressColor
        // The multiplication is done in integers before the float division. Example: progress 25
        // with max 100 gives 9000 / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(arcBounds,0f, (currentProgress * 360).toFloat() / maxProgress, false, ringPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        centerX = measuredWidth/2.0f
        centerY = measuredHeight/2.0f
        // Subtracting the stroke width keeps the stroke inside the view. Example: width 200 with
        // stroke 20 gives radius 90, and arc bounds from 10 to 190.
        radius = (measuredWidth - strokeWidth) / 2f

        arcBounds.set((strokeWidth/2).toFloat(), (strokeWidth/2).toFloat(), (measuredWidth - strokeWidth/2).toFloat(), (measuredWidth - strokeWidth/2).toFloat())
    }

    fun setCurrentProgress(progress: Int) {
        currentProgress = progress
        invalidate()
    }
}
