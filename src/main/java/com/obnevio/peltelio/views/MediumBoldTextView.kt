/*
 * Draws text in a faux medium weight by stroking the glyph outlines 1px wide as well as filling
 * them.
 */
package com.obnevio.peltelio.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MediumBoldTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        val paint = paint
        paint.strokeWidth = 1F
        paint.style = Paint.Style.FILL_AND_STROKE
        // The paint changes come before super.onDraw so that this same draw already uses them.
        super.onDraw(canvas)
    }
}
