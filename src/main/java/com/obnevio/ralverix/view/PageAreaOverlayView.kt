package com.obnevio.ralverix.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Lies over a pen page to mark the areas to recognize: dragging a finger draws a rectangle. A
 * rectangle started inside an area already marked for recognition is an erase area (left out of
 * that area). The areas, in drawing order, are in [areaList], in this view's coordinates (those
 * of the page container it covers); [clear] removes them all.
 */
class PageAreaOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    class Area(private val bounds: RectF, private val erase: Boolean) {
        fun rect(): RectF = RectF(bounds)
        fun isErase(): Boolean = erase
    }

    private val areas = ArrayList<Area>()
    val areaList: List<Area> get() = areas

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var drawing: RectF? = null
    private var drawingErase = false

    private val selectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        color = Color.parseColor("#FF00A82D")
    }
    private val selectFill = Paint().apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#2200A82D")
    }
    private val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        color = Color.parseColor("#FFE53935")
        pathEffect = DashPathEffect(floatArrayOf(12f, 8f), 0f)
    }

    fun clear() {
        areas.clear()
        drawing = null
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.coerceIn(0f, width.toFloat())
        val y = event.y.coerceIn(0f, height.toFloat())
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = x
                startY = y
                drawing = null
                drawingErase = areas.any { !it.isErase() && it.rect().contains(x, y) }
            }
            MotionEvent.ACTION_MOVE -> {
                if (drawing != null || abs(x - startX) > touchSlop || abs(y - startY) > touchSlop) {
                    drawing = RectF(min(startX, x), min(startY, y), max(startX, x), max(startY, y))
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                drawing?.let { if (!it.isEmpty) areas.add(Area(it, drawingErase)) }
                drawing = null
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                drawing = null
                invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (area in areas) {
            val r = area.rect()
            if (area.isErase()) {
                canvas.drawRect(r, erasePaint)
            } else {
                canvas.drawRect(r, selectFill)
                canvas.drawRect(r, selectPaint)
            }
        }
        drawing?.let { canvas.drawRect(it, if (drawingErase) erasePaint else selectPaint) }
    }
}
