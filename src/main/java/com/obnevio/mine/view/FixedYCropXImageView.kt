/*
 * Scales the drawable so that its height fills the view, centering it horizontally and cropping
 * the left and right when the scaled width is more than the view's. Each measure pass rebuilds the
 * image matrix from the measured size and reuses the same rects and matrix.
 */
package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class FixedYCropXImageView : ImageView {

    /**
     *  不显示左右，显示上下
     */

    private val sourceRect = RectF(0f, 0f, 0f, 0f)
    private val targetRect = RectF(0f, 0f, 0f, 0f)
    private val matrix = Matrix()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val drawable = getDrawable() ?: return
        val viewHeight = measuredHeight.toFloat()
        val viewWidth = measuredWidth.toFloat()
        val drawableWidth = drawable.intrinsicWidth.toFloat()
        val drawableHeight = drawable.intrinsicHeight.toFloat()

        sourceRect.set(0f, 0f, drawableWidth, drawableHeight)

        // Example: a 100×100 drawable in a 100×200 view gives scale 2 and newW 200. The target
        // then spans x −50 to 150, which cuts 50 px from each side.
        val scale = viewHeight / drawableHeight
        val newW = scale * drawableWidth

        targetRect.set(viewWidth / 2 - newW / 2, 0f, viewWidth / 2 + newW/2, viewHeight)
        // The source and target have the same aspect ratio, so CENTER maps one onto the other
        // exactly.
        matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER)
        setImageMatrix(matrix)
        requestLayout()
    }

}
