/*
 * Converts, compresses, crops, flips and rotates Image values, and moves between Bitmap, RGBA
 * bytes and encoded bytes. Format changes, flips and rotations run through PageCamEngine with a
 * TRANSFORM operation. Its lambda hands an ImageProcessor to processImage, which feeds the source
 * in by its format, and getImageData then reads the result out in the requested format. Cropping
 * works on Android bitmaps instead, and calls convertTo only when the cropped result's format
 * differs from the one asked for. Overloads without a type keep the input's own format.
 */
package com.evernote.android.multishotcamera.util

import logging3.Timber as Logger
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import com.evernote.android.bitmap.BitmapHelper
import com.evernote.android.bitmap.Image
import com.evernote.android.bitmap.ImageFormat
import com.evernote.android.pagecam.DataFormat
import com.evernote.android.pagecam.ImageProcessor
import com.evernote.android.pagecam.ImageTransform
import com.evernote.android.pagecam.OperationType
import com.evernote.android.pagecam.PageCamEngine
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer

internal class BitmapUtil private constructor() {
    companion object {
        /**
         * RGB_565 stores two bytes per pixel and has no alpha channel.
         */
        @JvmField
        val PREFERRED_CONFIG: Bitmap.Config = Bitmap.Config.RGB_565

        @JvmStatic
        fun convertTo(image: Image, type: ImageFormat): Image {
            // When the format already matches, the same data is rebuilt into a new Image through
            // BitmapHelper, as encoded or raw data depending on isCompressed, without using the
            // engine.
            if (type == image.format) {
                if (type.isCompressed) {
                    return BitmapHelper.fromEncoded(image.data, image.format).build()
                } else {
                    return BitmapHelper.fromRaw(image.data, image.width, image.height).build()
                }
            } else {
                // Any other target runs a NOP transform, so only the output format changes; this
                // path finishes with prepare().commit().run() rather than withInput(image).
                return PageCamEngine.execute(OperationType.TRANSFORM, true) { processor: ImageProcessor ->
                    processImage(processor, image, ImageTransform.NOP, type)
                }.prepare().commit().run()
            }
        }

        @JvmStatic
        fun compress(image: Image): Image {
            return compress(image, image.format)
        }

        @JvmStatic
        fun compress(image: Image, type: ImageFormat): Image {
            // The NOP transform leaves the pixels unchanged, and getImageData re-encodes them as
            // type, so the single-argument overload re-encodes a JPEG as JPEG.
            return PageCamEngine.execute(OperationType.TRANSFORM, true) { processor: ImageProcessor ->
                processImage(processor, image, ImageTransform.NOP, type)
            }.withInput(image).run()
        }

        @JvmStatic
        fun fromRgba(rgbaData: ByteArray, width: Int, height: Int): Bitmap {
            // The array must hold width*height*4 bytes in RGBA order, so a 640x480 image needs
            // 1,228,800 bytes; copyPixelsFromBuffer throws if the buffer is too short.
            val pixelBuffer = ByteBuffer.wrap(rgbaData)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            bitmap.copyPixelsFromBuffer(pixelBuffer)

            return bitmap
        }

        @JvmStatic
        fun fromCompressed(data: ByteArray): Bitmap {
            val options = BitmapFactory.Options()
            // ARGB_8888 is used here rather than PREFERRED_CONFIG, so decoded pixels keep alpha
            // and full 8-bit channels.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            return BitmapFactory.decodeByteArray(data, 0, data.size, options)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun toCompressed(bitmap: Bitmap): ByteArray {
            // With no format given, the overload chain resolves to JPEG at quality 100.
            return toCompressed(bitmap, Bitmap.CompressFormat.JPEG)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun toCompressed(bitmap: Bitmap, format: Bitmap.CompressFormat): ByteArray {
            return toCompressed(bitmap, format, 100)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun toCompressed(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray {
            val output = ByteArrayOutputStream()
            try {
                // compress returns false instead of throwing when it cannot encode, so that case
                // is turned into an IOException; lossless formats such as PNG ignore quality.
                if (!bitmap.compress(format, quality, output)) {
                    throw IOException("could not compress bitmap")
                }
                return output.toByteArray()
            } finally {
                // The stream is closed on both paths, and toByteArray has already copied the bytes
                // before finally runs.
                IoUtil.close(output)
            }
        }

        @JvmStatic
        fun crop(image: Image, rect: Rect): Image {
            return crop(image, rect, image.format)
        }

        @JvmStatic
        fun crop(image: Image, rect: Rect, type: ImageFormat): Image {
            // Compressed data is cropped by decoding only the rect region, so the whole image is
            // never decoded into a bitmap.
            if (image.format.isCompressed) {
                try {
                    val decoder = BitmapRegionDecoder.newInstance(image.data,
                            0, image.data.size, true)
                    val croppedBitmap = try {
                        decoder.decodeRegion(rect, null)
                    } finally {
                        // The decoder is recycled even when decodeRegion throws, and the returned
                        // region bitmap does not need it afterwards.
                        decoder.recycle()
                    }

                    val croppedImage = BitmapHelper.fromBitmap(croppedBitmap).build()
                    // BitmapHelper decides the format of the wrapped bitmap, and the engine
                    // conversion runs only when that format differs from type.
                    if (croppedImage.format == type) {
                        return croppedImage
                    }
                    return convertTo(croppedImage, type)
                } catch (e: IOException) {
                    // 6 is the error priority
                    Logger.log(6, null, e, null)
                }

                // After an IOException is logged, the original uncropped image is returned, so a
                // failed crop looks like a normal result to the caller.
                return image
            } else {
                // Uncompressed images are cropped from their pixel bitmap; createBitmap throws
                // IllegalArgumentException when rect runs past an edge, for example left 100 with
                // width 600 on a 640-wide image.
                val croppedBitmap = Bitmap.createBitmap(
                        image.pixels().bitmap,
                        rect.left, rect.top,
                        rect.width(), rect.height())

                val croppedImage = BitmapHelper.fromBitmap(croppedBitmap).build()
                if (croppedImage.format == type) {
                    return croppedImage
                }
                return convertTo(croppedImage, type)
            }
        }

        @JvmStatic
        fun flipImage(image: Image, vertical: Boolean): Image {
            return flipImage(image, vertical, image.format)
        }

        @JvmStatic
        fun flipImage(image: Image, vertical: Boolean, type: ImageFormat): Image {
            // A vertical value of true selects FLIP_VERT, and false selects FLIP_HORZ.
            return PageCamEngine.execute(OperationType.TRANSFORM, true) { processor: ImageProcessor ->
                processImage(processor, image, if (vertical) ImageTransform.FLIP_VERT
                else
                    ImageTransform.FLIP_HORZ, type)
            }.withInput(image).run()
        }

        @JvmStatic
        fun rotateImage(image: Image, degrees: Int): Image {
            return rotateImage(image, degrees, image.format)
        }

        @JvmStatic
        fun rotateImage(image: Image, degrees: Int, type: ImageFormat): Image {
            // A rotation of zero skips the engine: the same format returns the very same instance,
            // and a different format only converts; other degree values go to
            // ImageTransform.fromValue.
            if (degrees == 0 && type == image.format) {
                return image
            } else if (degrees == 0) {
                return convertTo(image, type)
            }

            return PageCamEngine.execute(OperationType.TRANSFORM, true) { processor: ImageProcessor ->
                BitmapUtil.processImage(processor, image, ImageTransform.fromValue(degrees), type)
            }.withInput(image).run()
        }

        private fun processImage(processor: ImageProcessor, image: Image, transform: ImageTransform,
                                 type: ImageFormat): Image {
            // JPEG is passed in still encoded, PNG is decoded to an ARGB_8888 bitmap and passed as
            // RGBA pixels with the image's size, and RAW data is passed as it is; other formats
            // throw before any output is read.
            when (image.format) {
                ImageFormat.JPEG -> processor.processEncoded(image.data, transform)
                ImageFormat.PNG -> processor.process(
                        BitmapHelper.toRgba(BitmapUtil.fromCompressed(image.data)),
                        image.width, image.height, transform)
                ImageFormat.RAW -> processor.process(image.data, image.width, image.height, transform)
                else -> throw IllegalStateException("not implemented")
            }

            return getImageData(processor, type)
        }

        private fun getImageData(processor: ImageProcessor, type: ImageFormat): Image {
            when (type) {
                ImageFormat.JPEG -> {
                    val encoded = processor.encode(DataFormat.JPEG)
                    return BitmapHelper.fromEncoded(encoded, ImageFormat.JPEG).build()
                }
                ImageFormat.PNG -> {
                    val encoded = processor.encode(DataFormat.PNG)
                    return BitmapHelper.fromEncoded(encoded, ImageFormat.PNG).build()
                }
                ImageFormat.RAW -> {
                    // extractRaw fills size with the width at index 0 and the height at index 1,
                    // matching the order that fromRaw takes.
                    val size = IntArray(2)
                    val rawImage = processor.extractRaw(DataFormat.RAW, size)
                    return BitmapHelper.fromRaw(rawImage, size[0], size[1]).build()
                }
                else -> throw IllegalStateException("not implemented")
            }
        }
    }
}
