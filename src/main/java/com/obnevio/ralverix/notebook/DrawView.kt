/*
 * Offscreen drawing surface. resetScreen makes a bitmap sized from PaperInfoCache for the notebook
 * type and screen mode, wraps it in the public canvas and clears it. Drawing through canvas
 * changes the bitmap, and onDraw copies that bitmap onto the view. The bitmap, canvas and paint
 * are each created once and reused on later resets.
 */
package com.obnevio.ralverix.notebook

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.viewmodel.NotebookType
import numeric.MathUtils

class DrawView : View {
    constructor(context: Context) : super(context) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    /**
     * Backed by bitmap once resetScreen has run, and null before that.
     */
    var canvas: Canvas? = null
    var paint: Paint? = null
    var bitmap: Bitmap? = null
    var nbType: Int = NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id
    var inScreenType = ConvertMode.PREVIEW

    fun resetScreen(type: Int, screenType: ConvertMode) {
        nbType = type
        inScreenType = screenType
        // Only the first call picks the size, so a later reset with another type or mode keeps the
        // first bitmap's size. size[0] is the width and size[1] the height, each rounded to an
        // int.
        if (bitmap == null) {
            val size = when (inScreenType) {
                ConvertMode.PREVIEW -> PaperInfoCache.get(type).getPreviewSize()
                ConvertMode.NOTEBOOK_LIST -> PaperInfoCache.get(type).getThumbnailSize()
                ConvertMode.REAL_TIME_OR_PLAY -> PaperInfoCache.get(type).getRealTimeSize()
            }
            bitmap = Bitmap.createBitmap(MathUtils.roundToInt(size[0]), MathUtils.roundToInt(size[1]), Bitmap.Config.ARGB_4444)
        }
        if (canvas == null) {
            canvas = Canvas().apply {
                setBitmap(bitmap)
            }
        }
        if (paint == null) {
            paint = Paint(Paint.DITHER_FLAG).apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                isDither = true
            }
        }
        // CLEAR mode ignores the color and wipes every pixel to transparent, so each reset starts
        // from an empty page before invalidate redraws.
        canvas!!.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
        invalidate()
    }

    /**
     * Copies the bitmap at the origin without scaling, and draws nothing until resetScreen has
     * made the bitmap.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val paint = Paint()
        bitmap?.run { canvas.drawBitmap(this, 0f, 0f, paint) }
    }
}
