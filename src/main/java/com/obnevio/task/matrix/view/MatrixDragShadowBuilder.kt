/*
 * Builds a drag shadow that draws the dragged view scaled up by shadowScale and reports a shadow
 * size scaled to match, with the finger held at the given touch point.
 */
package com.obnevio.task.matrix.view

import android.graphics.Canvas
import android.graphics.Point
import android.view.View

class MatrixDragShadowBuilder(
    view: View,
    private val touchPoint: Point
) : View.DragShadowBuilder(view) {

    private val shadowScale = 1.1f

    override fun onDrawShadow(canvas: Canvas?) {
        canvas?.scale(shadowScale, shadowScale)
        view?.draw(canvas)
    }

    override fun onProvideShadowMetrics(outShadowSize: Point?, outShadowTouchPoint: Point?) {
        view?.let {
            // Example: a 100x40 view gives a 110x44 shadow, because toInt truncates any fraction.
            val width = (it.width * shadowScale).toInt()
            val height = (it.height * shadowScale).toInt()
            outShadowSize?.set(
                width,
                height
            )
            outShadowTouchPoint?.set(
                touchPoint.x, touchPoint.y
            )
        }
    }
}
