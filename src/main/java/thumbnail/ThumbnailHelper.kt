package thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.evernote.client.Account2
import logging2.Logger2

/**
 * Decodes the small pictures of a note's attachments: image sizes and thumbnails from their uris,
 * and a frame of a video.
 */
class ThumbnailHelper private constructor() {

    /**
     * The image at [uri] decoded for a [width] x [height] view: subsampled by the largest power of
     * two that keeps it at least that big (from its known size [srcWidth] x [srcHeight], read from
     * the image when unknown), then turned by [rotation] degrees. Null when it can't be read.
     */
    fun decodeThumbnail(context: Context?, uri: Uri?, width: Int, height: Int, srcWidth: Int, srcHeight: Int,
                        rotation: Int): Bitmap? {
        if (context == null || uri == null) {
            return null
        }
        var sourceWidth = srcWidth
        var sourceHeight = srcHeight
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            val bounds = decodeOptions(context, uri) ?: return null
            sourceWidth = bounds.outWidth
            sourceHeight = bounds.outHeight
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize(sourceWidth, sourceHeight, width, height)
        val bitmap = try {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            LOG.error("decodeThumbnail(): can't read $uri", e)
            null
        } ?: return null
        return rotate(bitmap, rotation)
    }

    /**
     * A frame of the video at [uri], shrunk by [scaleFactor] and to fit [width] x [height]. The
     * uri is one of [account]'s notes (its resolver serves it). Null when no frame can be had.
     */
    fun decodeVideoThumbnail(account: Account2?, context: Context?, uri: Uri?, scaleFactor: Int, width: Int,
                             height: Int): Bitmap? {
        if (context == null || uri == null) {
            return null
        }
        val retriever = MediaMetadataRetriever()
        val frame = try {
            retriever.setDataSource(context, uri)
            retriever.frameAtTime
        } catch (e: Exception) {
            LOG.error("decodeVideoThumbnail(): can't read $uri of user " + account?.userId, e)
            null
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                // nothing more to free
            }
        } ?: return null
        val factor = if (scaleFactor > 1) scaleFactor else 1
        var targetWidth = frame.width / factor
        var targetHeight = frame.height / factor
        if (width > 0 && height > 0 && (targetWidth > width || targetHeight > height)) {
            val scale = minOf(width.toFloat() / targetWidth, height.toFloat() / targetHeight)
            targetWidth = (targetWidth * scale).toInt()
            targetHeight = (targetHeight * scale).toInt()
        }
        if (targetWidth <= 0 || targetHeight <= 0 || (targetWidth == frame.width && targetHeight == frame.height)) {
            return frame
        }
        return Bitmap.createScaledBitmap(frame, targetWidth, targetHeight, true)
    }

    companion object {
        private val LOG = Logger2.forClass(ThumbnailHelper::class.java)

        private val INSTANCE = ThumbnailHelper()

        @JvmStatic
        fun getInstance(): ThumbnailHelper = INSTANCE

        /** The size of the image at [uri] (outWidth, outHeight, outMimeType) without decoding it; null when unreadable. */
        @JvmStatic
        fun decodeOptions(context: Context?, uri: Uri?): BitmapFactory.Options? {
            if (context == null || uri == null) {
                return null
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            return try {
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                if (options.outWidth > 0 && options.outHeight > 0) options else null
            } catch (e: Exception) {
                LOG.error("decodeOptions(): can't read $uri", e)
                null
            }
        }

        private fun sampleSize(srcWidth: Int, srcHeight: Int, width: Int, height: Int): Int {
            var sample = 1
            if (width <= 0 || height <= 0) {
                return sample
            }
            while (srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
                sample *= 2
            }
            return sample
        }

        private fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
            if (degrees % 360 == 0) {
                return bitmap
            }
            val matrix = Matrix()
            matrix.postRotate(degrees.toFloat())
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }
}
