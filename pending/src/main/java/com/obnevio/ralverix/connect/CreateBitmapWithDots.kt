/*
 * Renders a page's pen dots into a bitmap and hands it to a BitmapCallback. invoke stores the dots
 * on the page bean and asks OfflineCreateNoteManager.drawDots for a laid-out PageDrawView. In
 * onDrawView, it copies the view's pageContainer into a white RGB_565 bitmap, rotates it for the
 * two board cover types and stamps the page number before calling onBitmap. A failure inside the
 * drawing callback, or an exception thrown while drawDots is being called, is reported through
 * onError with the exception's message.
 */
package com.obnevio.ralverix.connect

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import com.evernote.ErrorMessageUtils
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.notebook.PageDrawView
import com.obnevio.ralverix.sync.BitmapCallback
import com.obnevio.ralverix.sync.PageDrawViewCallback
import com.obnevio.ralverix.util.BookType
import logging3.Timber as AppLog

class CreateBitmapWithDots(private val bean: RalveRixNoteBookPageBean, private val activity: Activity, private val cover: Int,
    private var callback: BitmapCallback) : (ArrayList<RalveRixDotData>) -> Unit {

    override fun invoke(penDotSize: ArrayList<RalveRixDotData>) {
        try {
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "OfflineCreateNoteManager createBitmapWithPage penDotSize = ${penDotSize.size}")
            }
            // drawDots is given only the bean, so the dots have to be placed on it before the call
            // for the page view to contain them.
            bean.mDotsBeanList = penDotSize
            OfflineCreateNoteManager.drawDots(activity, bean, cover, object : PageDrawViewCallback {
                override fun onDrawView(pageDraw: PageDrawView) {
                    kotlin.runCatching {
                        val drawViewParent = pageDraw.pageContainer
                        //获取容器的bitmap
                        val drawViewParentBitmap = Bitmap.createBitmap(drawViewParent.width, drawViewParent.height,
                            Bitmap.Config.RGB_565)
                        val bmCanvas = Canvas(drawViewParentBitmap)
                        // The fill comes before drawing the view because RGB_565 has no alpha
                        // channel, so areas the view leaves untouched would otherwise stay black.
                        bmCanvas.drawColor(Color.WHITE)
                        drawViewParent.draw(bmCanvas)
                        var resultBitmap = drawViewParentBitmap
                        //旋转效果
                        if (CoverManager.getCoverDetail(cover)?.bookId == BookType.EVER_BOARD.bookId
                            || CoverManager.getCoverDetail(cover)?.bookId == BookType.EVER_BOARD_PRO.bookId) {
                            // The bean's rotation applies only when the cover's book id matches
                            // EVER_BOARD or EVER_BOARD_PRO; every other cover keeps the unrotated
                            // snapshot.
                            val degrees = bean.degreeRotation.toFloat()
                            val width = drawViewParentBitmap.width
                            val height = drawViewParentBitmap.height
                            val matrix = Matrix()
                            matrix.setRotate(degrees)
                            // Rotation swaps the bitmap's sides when needed, so an 800x600
                            // snapshot rotated by 90 degrees comes back as 600x800.
                            val newBM = Bitmap.createBitmap(drawViewParentBitmap, 0, 0, width, height, matrix, false)
                            // The source is recycled only when createBitmap returned a different
                            // object, so a bitmap that is still the result is never recycled.
                            if (newBM != drawViewParentBitmap) {
                                drawViewParentBitmap.recycle()
                            }
                            resultBitmap = newBM
                        }
                        //添加页码
                        val text = (bean.pageNumber + 1).toString()
                        val pageCanvas = Canvas(resultBitmap)
                        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                        paint.textSize = 20.0f
                        // x is half the width with the Paint's default left alignment, and the
                        // baseline is 50 px above the bottom, so a 600x800 result gets its text at
                        // (300, 750).
                        pageCanvas.drawText(text, (resultBitmap.width / 2).toFloat(), (resultBitmap.height - 50).toFloat(), paint)
                        if (AppLog.isLoggable(3, null)) {
                            AppLog.log(3, null, null, "OfflineCreateNoteManager drawViewParentBitmap = ${drawViewParentBitmap.width} .....${drawViewParentBitmap.height} ,,,,angle = ${bean.degreeRotation.toFloat()}")
                        }
                        callback.onBitmap(resultBitmap)
                    }.onFailure {
                        if (AppLog.isLoggable(3, null)) {
                            AppLog.log(3, null, it, "OfflineCreateNoteManager error = ")
                        }
                        callback.onError(it.message)
                    }
                }
            })
        } catch (e: Exception) {
            if (AppLog.isLoggable(6, null)) {
                val builder = StringBuilder("[EVER_PIN] - ")
                AppLog.log(6, null, null,
                    ErrorMessageUtils.buildErrorMessage(e, StringBuilder("OfflineCreateNoteManager createBitmapWithPage e = "), builder))
            }
            callback.onError(e.message)
        }
    }


}
