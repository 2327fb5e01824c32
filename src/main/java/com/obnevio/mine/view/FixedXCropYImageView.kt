/*
 * Scales the drawable so that its width fills the view, centering it vertically and cropping the
 * top and bottom when the scaled height is more than the view's. Each measure pass rebuilds the
 * image matrix from the measured size and reuses the same rects and matrix.
 */
package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class FixedXCropYImageView : ImageView {

    /**
     *  不显示上下，显示左右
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
        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()
        val drawableWidth = drawable.intrinsicWidth.toFloat()
        val drawableHeight = drawable.intrinsicHeight.toFloat()

        sourceRect.set(0f, 0f, drawableWidth, drawableHeight)

        // Example: a 100×100 drawable in a 200×100 view gives scale 2 and newH 200. The target
        // then spans y −50 to 150, which cuts 50 px from the top and from the bottom.
        val scale = viewWidth / drawableWidth
        val newH = scale * drawableHeight

        targetRect.set(0f, viewHeight / 2 - newH / 2, viewWidth, viewHeight / 2 + newH / 2)
        // The source and target have the same aspect ratio, so CENTER maps one onto the other
        // exactly.
        matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER)
        setImageMatrix(matrix)
        requestLayout()
    }

}
