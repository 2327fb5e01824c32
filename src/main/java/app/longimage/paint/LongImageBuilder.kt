/*
 * Allocates an ARGB_8888 bitmap for the long image and runs the registered painters over it in the
 * order they were added.
 */
package app.longimage.paint

import android.graphics.Bitmap
import android.graphics.Canvas
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.ui.long_image.theme.ThemeData

class LongImageBuilder(source: Bitmap, extraHeight: Int, theme: ThemeData?) {
    private val drawers = mutableListOf<LongImagePainter>()
    private val canvas: Canvas
    private var bitmap: Bitmap

    init {
        val heightUp = if (theme?.hasUpText() == true) 100.dpToPx() else 0
        val heightDown = if (theme?.hasLowText() == true) 100.dpToPx() else 0

        // The height is the source height plus extraHeight plus 100dp for each theme text region
        // present; the source's pixels are not drawn here, so the bitmap starts blank.
        bitmap = Bitmap.createBitmap(source.width, source.height + heightUp + extraHeight + heightDown, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
    }

    fun addDrawer(drawer: LongImagePainter): LongImageBuilder {
        drawers += drawer
        return this
    }

    /**
     * Later painters draw over earlier ones; each call paints again onto the same bitmap and
     * returns it.
     */
    fun build(): Bitmap {
        drawers.forEach {
            it.draw(canvas)
        }

        return bitmap
    }
}
