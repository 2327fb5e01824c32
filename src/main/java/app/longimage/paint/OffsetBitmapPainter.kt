/*
 * Draws a bitmap at its own size onto the canvas, pushed down when the theme has upper text.
 */
package app.longimage.paint

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.ui.long_image.theme.ThemeData

class OffsetBitmapPainter(private val bitmap: Bitmap, themeData: ThemeData?) : LongImagePainter {

    /**
     * 100 dp in pixels when themeData is non-null and hasUpText() is true; otherwise 0, so the
     * bitmap starts at the top.
     */
    private val topOffset = themeData?.takeIf { it.hasUpText() }?.let { 100.dpToPx }?:0

    override fun draw(canvas: Canvas) {
        val src = Rect(0, 0, bitmap.width, bitmap.height)
        val dst = Rect(0, topOffset, bitmap.width, topOffset + bitmap.height)
        val paint = Paint()
        canvas.drawBitmap(bitmap, src, dst, paint)
    }

}
