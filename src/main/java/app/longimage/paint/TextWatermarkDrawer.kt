/*
 * Tiles a text watermark diagonally across the canvas, and skips when the text or watermark is
 * null or the watermark is an EmptyWatermark. The canvas is shifted and rotated by -35 degrees,
 * then the text is stamped on a grid over a square of side edgeLength, with each column staggered
 * upward. save and restore keep this transform from reaching later painters.
 */
package app.longimage.paint

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import com.evernote.android.permission.sharing.dpToFloat
import com.evernote.android.permission.sharing.dpToPx
import com.evernote.ui.long_image.watermark.EmptyWatermark
import com.evernote.ui.long_image.watermark.WatermarkItem
import kotlin.math.sqrt

/*
 * 绘制文字水印
 * */
class TextWatermarkDrawer(
    private val watermark: WatermarkItem?,
    private val text: String?
): LongImagePainter {
    private val offsetX = 75.dpToPx()
    private val offsetY = 75.dpToPx()

    override fun draw(canvas: Canvas) {
        val text = text ?: return
        val watermark = watermark ?: return

        if (watermark is EmptyWatermark) return

        val width = canvas.width
        val height = canvas.height
        canvas.save()

        //倾斜长度
        val edgeLength = (if (width > height) sqrt(width * width * 2.0) else sqrt(height * height * 2.0)).toInt()
        if (width > height) {
            canvas.translate((width - edgeLength - offsetX).toFloat(), (edgeLength - width + offsetX).toFloat())
        } else {
            canvas.translate((height - edgeLength - offsetX).toFloat(), (edgeLength - height + offsetX).toFloat())
        }
        canvas.rotate(-35f)

        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.color = watermark.color
        paint.textSize = 30f.dpToFloat()
        paint.typeface = watermark.typeface

        // 获取文本宽高
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        val textWidth = rect.width()
        val textHeight = rect.height()

        //横向间隔 offsetX，每列的起始位置比上一列上移 20dp
        var nextY = 0
        for (x in 0..edgeLength step (textWidth + offsetX)) {
            //纵向间隔为字高度加 2 倍 offsetY
            for (y in nextY..edgeLength step (textHeight + 2 * offsetY)) {
                canvas.drawText(text, x.toFloat(), y.toFloat(), paint)
            }
            // Kotlin's % keeps the sign of the dividend, so nextY stays in (-period, 0]; with a
            // 200px period and a 60px shift it runs 0, -60, -120, -180, -40.
            nextY = (nextY - 20.dpToPx()) % (textHeight + 2 * offsetY)
        }

        canvas.restore()
    }
}
