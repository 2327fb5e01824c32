/*
 * Contract for layers that each paint onto one shared long-image canvas.
 */
package app.longimage.paint

import android.graphics.Canvas

interface LongImagePainter {

    fun draw(canvas: Canvas)

}
