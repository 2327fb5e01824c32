package com.obnevio.ralverix.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.obnevio.ralverix.notebook.DrawView

/**
 * Renders [data]'s dots into this view's off-screen bitmap (the view need not be attached or laid
 * out; resetScreen must have been called), then hands a white-backed copy of that bitmap to
 * [onDrawn]. Runs on the calling thread; an exception reaches the caller.
 */
fun DrawView.renderDots(data: DotsDrawData, onDrawn: (Bitmap) -> Unit) {
    val bean = data.processBean
    // Start on the registered page when it is this one, so the first dot is no page change
    if (DrawingPageHolder.isPage(data.notebookGuid, data.pageId)) {
        bean.gCurPageID = DrawingPageHolder.pageId
        bean.gCurPageGuid = DrawingPageHolder.pageGuid
    } else {
        bean.gCurPageID = data.pageId
        bean.gCurPageGuid = data.pageGuid
    }
    data.dotsList.forEachIndexed { i, dot ->
        PenDotRenderer.renderDot(dot, i, bean, this)
    }
    val source = bitmap ?: throw IllegalStateException("DrawView has no bitmap: resetScreen was not called")
    val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    canvas.drawColor(Color.WHITE)
    canvas.drawBitmap(source, 0f, 0f, null)
    onDrawn(result)
}
