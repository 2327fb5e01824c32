/*
 * Glide bitmap transformation that scales the source uniformly by the ratio of target height to
 * source height. It draws the result into a pooled bitmap of the requested size, with the
 * horizontal offset taken from ShareHelper.scaleDelta. Every instance is equal and writes the same
 * fixed id into the disk cache key, so Glide treats all of them as one transformation.
 */
package com.obnevio.home.view.headericon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.evernote.share.ShareHelper
import java.security.MessageDigest

internal class CropTransform : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        // When the source already has the requested size it is returned as is, and no pooled
        // bitmap is taken.
        if (toTransform.width == outWidth && toTransform.height == outHeight) {
            return toTransform
        }
        val matrix = Matrix()
        // Both axes use sy. For example, a 200x100 source with a 120x60 target gives sy = 0.6 and
        // a 120x60 drawn image, and dy is then (60 - 100*0.6)*0.5 = 0.
        val sy = outHeight.toFloat() / toTransform.height
        val sx = ShareHelper.scaleDelta(toTransform.width.toFloat(), sy, outWidth.toFloat(), .5f)
        val dy = (outHeight - toTransform.height * sy) * .5f

        matrix.setScale(sy, sy)
        matrix.postTranslate(sx + 0.5f, dy + 0.5f)
        val bitmap = pool[outWidth, outHeight, toTransform.config ?:Bitmap.Config.ARGB_8888]
        bitmap.setHasAlpha(toTransform.hasAlpha())
        // Drawing failures are swallowed and the pooled bitmap is still returned; setBitmap(null)
        // detaches the canvas from that bitmap.
        kotlin.runCatching {
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(toTransform, matrix, PAINT)
            canvas.setBitmap(null)
        }
        return bitmap
    }

    override fun equals(other: Any?): Boolean {
        return other is CropTransform
    }

    /**
     * The constant hash stays consistent with equals, which treats all instances as equal.
     */
    override fun hashCode(): Int {
        return -337588908
    }

    companion object {
        private const val ID = "com.obnevio.home.view.headericon.LeftAndRightCrop"
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)
        private val PAINT: Paint = Paint(Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)
    }
}
