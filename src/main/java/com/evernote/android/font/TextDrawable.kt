/*
 * Draws one string centered in its bounds, using an EvernoteFont typeface and a fixed color. The
 * text size follows the smaller side of the bounds, capped by `setMaxTextSize`. Alpha and color
 * filters are applied to the shared paint.
 */
package com.evernote.android.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import kotlin.math.min

/**
 * @hide
 */
internal class TextDrawable(context: Context, evernoteFont: EvernoteFont, private var text: String, color: Int) : Drawable() {

    private val paint = Paint()

    private val textBounds = Rect()

    /**
     * Int.MAX_VALUE means no cap, so the size follows the bounds until a limit is set.
     */
    private var maxTextSize = Int.MAX_VALUE

    init {
        paint.apply {
            isAntiAlias = true
            typeface = evernoteFont.getTypeface(context)
            textAlign = Paint.Align.LEFT
            this.color = color
        }
    }

    fun setMaxTextSize(maxTextSize: Int) {
        this.maxTextSize = maxTextSize
        // Requests a redraw so the new cap takes effect.
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val width = bounds.width()
        val height = bounds.height()

        // With bounds of 100x60 the size is 60, or 40 if the cap is 40.
        val size = min(width, height)

        val textSize = min(size, maxTextSize)
        paint.textSize = textSize.toFloat()

        // Measures the tight glyph box relative to the baseline; top is usually negative.
        paint.getTextBounds(text, 0, text.length, textBounds)

        // Subtracting left offsets the glyphs' side bearing. For example, width 100, box width 40
        // and left 2 give x = 50 - 20 - 2 = 28.
        val xPos = width / 2.0f - textBounds.width() / 2.0f - textBounds.left
        // Gives a baseline that vertically centers the glyph box. For example, height 60 with top
        // -30 and bottom 0 gives y = 30 + 15 - 0 = 45, so the glyphs span 15 to 45.
        val yPos = height / 2.0f + textBounds.height() / 2.0f - textBounds.bottom

        canvas.drawText(text, xPos, yPos, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Translucent, because only the glyphs are painted and the rest of the bounds stays clear.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
