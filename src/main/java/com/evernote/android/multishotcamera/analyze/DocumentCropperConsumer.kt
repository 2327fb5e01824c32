package com.evernote.android.multishotcamera.analyze

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import com.evernote.android.pagecam.PageCamQuad
import com.evernote.android.pagecam.PageCamState

/**
 * Cuts the page auto capture found out of the preview frame, when the callback asks for a preview: the box around
 * the quad's corners (in frame pixels), turned upright by the frame's rotation. The bitmap and a copy of the quad
 * go to the callback, which then owns them.
 */
class DocumentCropperConsumer(private val mCallback: Callback) : PageCamFrameCallback.QuadConsumer() {

    interface Callback {
        fun computeDocumentPreview(): Boolean

        fun onDocumentComputed(documentPreview: Bitmap, cropper: PageCamQuad)
    }

    private var mImageData: ByteArray? = null
    private var mWidth = 0
    private var mHeight = 0

    override fun onNewImage(imageData: ByteArray?, width: Int, height: Int) {
        mImageData = imageData
        mWidth = width
        mHeight = height
    }

    override fun onNewQuad(quad: PageCamQuad, frameRotation: Int, state: PageCamState) {
        val imageData = mImageData
        mImageData = null
        if (imageData == null || isCancelled() || quad.confidence() <= 0 || !mCallback.computeDocumentPreview()) {
            return
        }
        val preview = crop(imageData, mWidth, mHeight, quad.getPoints(), frameRotation) ?: return
        mCallback.onDocumentComputed(preview, quad.copy())
    }

    override fun onStop() {
        super.onStop()
        mImageData = null
    }

    private fun crop(imageData: ByteArray, width: Int, height: Int, points: FloatArray, rotation: Int): Bitmap? {
        if (points.size != 8 || width <= 0 || height <= 0) {
            return null
        }
        val pixels = width * height
        val bytesPerPixel = when (imageData.size) {
            pixels * 4 -> 4
            pixels -> 1
            else -> return null
        }
        var left = width
        var top = height
        var right = 0
        var bottom = 0
        for (i in points.indices step 2) {
            left = minOf(left, points[i].toInt())
            right = maxOf(right, Math.ceil(points[i].toDouble()).toInt())
            top = minOf(top, points[i + 1].toInt())
            bottom = maxOf(bottom, Math.ceil(points[i + 1].toDouble()).toInt())
        }
        left = left.coerceIn(0, width)
        right = right.coerceIn(0, width)
        top = top.coerceIn(0, height)
        bottom = bottom.coerceIn(0, height)
        val cropWidth = right - left
        val cropHeight = bottom - top
        if (cropWidth <= 0 || cropHeight <= 0) {
            return null
        }

        val colors = IntArray(cropWidth * cropHeight)
        for (y in 0 until cropHeight) {
            for (x in 0 until cropWidth) {
                val offset = ((top + y) * width + left + x) * bytesPerPixel
                colors[y * cropWidth + x] = if (bytesPerPixel == 4) {
                    Color.argb(255, imageData[offset].toInt() and 0xFF, imageData[offset + 1].toInt() and 0xFF,
                            imageData[offset + 2].toInt() and 0xFF)
                } else {
                    val gray = imageData[offset].toInt() and 0xFF
                    Color.argb(255, gray, gray, gray)
                }
            }
        }
        val bitmap = Bitmap.createBitmap(colors, cropWidth, cropHeight, Bitmap.Config.ARGB_8888)
        if (rotation % 360 == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, cropWidth, cropHeight, matrix, true)
        if (rotated != bitmap) {
            bitmap.recycle()
        }
        return rotated
    }
}
