/*
 * Fills the whole canvas with a repeated tile made from the given bitmap, or with a fixed color
 * resource when no tile is available.
 */
package app.longimage.paint

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.scaleTo
import com.obnevio.R

class BitmapBackground(private val bitmap: Bitmap?) : LongImagePainter {

    override fun draw(canvas: Canvas) {
        // The tile is whatever scaleTo returns for 100 dp in pixels; a null bitmap or a null
        // result takes the solid-color path.
        val scalePreview = bitmap?.scaleTo(100.dpToPx)
        if (scalePreview == null) {
            canvas.drawColor(ContextCompat.getColor(Evernote.getAppContext(), R.color.yxcommon_day_ffffff))
            return
        }
        val shader = BitmapShader(scalePreview, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        val paint = Paint()
        paint.shader = shader
        val targetRect = Rect(0, 0, canvas.width, canvas.height)
        canvas.drawRect(targetRect, paint)
    }

}
