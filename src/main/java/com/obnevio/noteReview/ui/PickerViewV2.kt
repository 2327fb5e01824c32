package com.obnevio.noteReview.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A wheel of text rows for the note review pickers: the middle row is the selection, drawn in checkColor between two
 * lines of lineColor; paddingCount rows show above and below it in textColor. Dragging turns the wheel; on release it
 * settles on the nearest row and tells the listener. With isLoop the wheel wraps from the last row to the first.
 */
class PickerViewV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Told the row the wheel settled on: the view, the row's text and its position. */
    interface OnItemSelectedListener {
        fun onItemSelected(view: View, data: String, position: Int)
    }

    var isLoop = true
        set(value) {
            field = value
            invalidate()
        }

    var checkColor = Color.BLACK
        set(value) {
            field = value
            invalidate()
        }

    var textColor = Color.GRAY
        set(value) {
            field = value
            invalidate()
        }

    var lineColor = Color.LTGRAY
        set(value) {
            field = value
            invalidate()
        }

    private val dataList = ArrayList<String>()
    private var paddingCount = 2
    private var selected = 0
    /** Drag offset of the wheel in pixels, positive when the rows move down. */
    private var offset = 0f
    private var lastY = 0f
    private var listener: OnItemSelectedListener? = null
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 16 * resources.displayMetrics.scaledDensity
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = resources.displayMetrics.density
    }

    fun setDataList(list: List<String>) {
        dataList.clear()
        dataList.addAll(list)
        if (selected >= dataList.size) {
            selected = (dataList.size - 1).coerceAtLeast(0)
        }
        offset = 0f
        invalidate()
    }

    /** Rows shown on each side of the selected one. */
    fun setPaddingCount(count: Int) {
        paddingCount = count.coerceAtLeast(0)
        requestLayout()
        invalidate()
    }

    fun setSelected(position: Int) {
        if (position in dataList.indices) {
            selected = position
            offset = 0f
            invalidate()
        }
    }

    fun selectedPosition(): Int = selected

    fun setOnSelectListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    private val rowCount get() = paddingCount * 2 + 1

    private fun rowHeight(): Float = if (height > 0) height.toFloat() / rowCount else textPaint.textSize * 2

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = (textPaint.textSize * 2 * rowCount).toInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wanted, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val row = rowHeight()
        val centerY = height / 2f
        linePaint.color = lineColor
        canvas.drawLine(0f, centerY - row / 2, width.toFloat(), centerY - row / 2, linePaint)
        canvas.drawLine(0f, centerY + row / 2, width.toFloat(), centerY + row / 2, linePaint)
        if (dataList.isEmpty()) return
        val baseline = (textPaint.descent() + textPaint.ascent()) / 2
        for (i in -(paddingCount + 1)..(paddingCount + 1)) {
            var index = selected + i
            if (isLoop) {
                index = Math.floorMod(index, dataList.size)
            } else if (index !in dataList.indices) {
                continue
            }
            val y = centerY + i * row + offset
            textPaint.color = if (i == 0 && abs(offset) < row / 2) checkColor else textColor
            canvas.drawText(dataList[index], width / 2f, y - baseline, textPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dataList.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                val row = rowHeight()
                // Whole rows dragged past the centre move the selection; the rest stays as offset.
                while (offset > row / 2 && (isLoop || selected > 0)) {
                    selected = if (selected == 0) dataList.size - 1 else selected - 1
                    offset -= row
                }
                while (offset < -row / 2 && (isLoop || selected < dataList.size - 1)) {
                    selected = if (selected == dataList.size - 1) 0 else selected + 1
                    offset += row
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val row = rowHeight()
                val steps = (offset / row).roundToInt()
                if (steps != 0 && (isLoop || (selected - steps) in dataList.indices)) {
                    selected = Math.floorMod(selected - steps, dataList.size)
                }
                offset = 0f
                invalidate()
                listener?.onItemSelected(this, dataList[selected], selected)
            }
        }
        return true
    }
}
