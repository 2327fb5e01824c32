/*
 * Implements PostRunnable's round-rect callback, drawing the bounds with one radius for both axes;
 * a null paint throws.
 */
package app.canvas

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * 绘制圆角矩形
 */
class RoundRectDrawer internal constructor() : PostRunnable.RoundRectCallback {
    override fun drawRoundRect(canvas: Canvas, bounds: RectF, r: Float, paint: Paint?) {
        canvas.drawRoundRect(bounds, r, r, paint!!)
    }
}
