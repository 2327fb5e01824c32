/*
 * Draws up to four optional theme corner images onto the long-image canvas, each at the size
 * returned by scaleTo(100.dpToPx()). Top images sit flush with the top edge, bottom images are
 * raised by bottomMargin, and right-hand images end at the canvas's right edge. A corner with no
 * image is skipped, and nothing is drawn without a theme.
 */
package app.longimage.paint

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.evernote.scaleTo
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.ui.long_image.theme.ThemeData

/*
 * 绘制角落图片
 * */
class CornerImageDrawer(private val theme: ThemeData?, private val bottomMargin: Int): LongImagePainter {
    override fun draw(canvas: Canvas) {
        val theme = theme ?: return
        // Source and destination rects have the bitmap's own size in every drawBitmap call below,
        // so these scaled bitmaps are drawn without further resizing.
        val viewLeftUp = theme.previewImage?.leftTop?.let { it.scaleTo(100.dpToPx()) }
        val viewRightUp = theme.previewImage?.rightTop?.let { it.scaleTo(100.dpToPx()) }
        val viewLeftDown = theme.previewImage?.leftBottom?.let { it.scaleTo(100.dpToPx()) }
        val viewRightDown = theme.previewImage?.rightBottom?.let { it.scaleTo(100.dpToPx()) }

        val width = canvas.width
        val height = canvas.height

        val paint = Paint()

        //左上
        viewLeftUp?.let {
            canvas.drawBitmap(
                it,
                Rect(0, 0, it.width, it.height),
                Rect(0, 0, it.width, it.height),
                paint
            )
        }

        //右上
        viewRightUp?.let {
            // A canvas width of 1080 and an image width of 300 place this image from x 780 to
            // 1080.
            canvas.drawBitmap(
                it,
                Rect(0, 0, it.width, it.height),
                Rect(width - it.width, 0, width, it.height),
                paint
            )
        }
        //左下
        viewLeftDown?.let {
            // The bottom edge is height - bottomMargin; a canvas height of 5000, an image height
            // of 300 and a margin of 200 give a rect from y 4500 to 4800.
            canvas.drawBitmap(
                it,
                Rect(0, 0, it.width, it.height),
                Rect(0, height - it.height - bottomMargin, it.width, height - bottomMargin),
                paint
            )
        }
        //右下
        viewRightDown?.let {
            canvas.drawBitmap(
                it,
                Rect(0, 0, it.width, it.height),
                Rect(
                    width - it.width,
                    height - it.height - bottomMargin,
                    width,
                    height - bottomMargin
                ),
                paint
            )
        }
    }

}
