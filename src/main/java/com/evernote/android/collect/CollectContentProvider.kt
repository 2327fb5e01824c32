package com.evernote.android.collect

import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import com.evernote.android.arch.common.BaseContentProvider
import com.evernote.android.bitmap.BitmapHelper
import com.evernote.android.collect.image.CollectCacheKey
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.collect.image.CollectImageManager
import com.evernote.android.collect.image.CollectImageMode
import com.evernote.android.media.processor.MediaProcessorItem
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger

/**
 * Serves the files of collected images, read-only, as content://AUTHORITY/image/ID/MODE, optionally with a
 * maxSize query parameter (the longest side in pixels; larger images are scaled down into a cached JPEG). The bytes
 * go through a pipe written by [PipeWriter] on the io scheduler.
 */
class CollectContentProvider : BaseContentProvider() {

    private val callCounter = AtomicInteger()

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        authority = info.authority
    }

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String {
        val params = ImageParams.parse(uri)
        val item = findItem(params.key.id)
        val file = CollectManager.create(context!!).imageCollection.getImageFile(item, params.source.processorItemType)
        return if (prepareFile(params.key, file, params.options).name.endsWith(".png")) "image/png" else "image/jpeg"
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
                       sortOrder: String?): Cursor {
        val params = ImageParams.parse(uri)
        val item = findItem(params.key.id)
        val imageManager = CollectManager.create(context!!).imageCollection
        val file = prepareFile(params.key, imageManager.getImageFile(item, params.source.processorItemType), params.options)
        val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        val values = Array<Any?>(columns.size) { i ->
            when (columns[i]) {
                OpenableColumns.DISPLAY_NAME -> file.name
                OpenableColumns.SIZE -> file.length()
                else -> null
            }
        }
        return MatrixCursor(columns, 1).apply { addRow(values) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (mode != "r") {
            throw SecurityException("Collect images are read-only, mode $mode")
        }
        val params = ImageParams.parse(uri)
        val item = findItem(params.key.id)
        val request = ImagePipeRequest(callCounter.incrementAndGet(), CollectManager.create(context!!).imageCollection,
                params, this)
        val descriptors = ParcelFileDescriptor.createPipe()
        Schedulers.io().scheduleDirect(PipeWriter(request, descriptors, uri, item))
        return descriptors[0]
    }

    /**
     * The file to serve: [file] itself when no size is asked for or it already fits, else a JPEG scaled down to
     * options.maxSize (turned upright), kept in the cache dir for the key and size while it is newer than [file].
     */
    fun prepareFile(key: CollectCacheKey, file: File, options: PrepareOptions): File {
        if (options.maxSize <= 0) {
            return file
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth in 1..options.maxSize && bounds.outHeight in 1..options.maxSize) {
            return file
        }
        val helper = BitmapHelper.fromFile(file)
        val output = File(File(context!!.cacheDir, "collect_provider").apply { mkdirs() },
                "${key.id}_${key.mode.name.lowercase()}_${options.maxSize}.jpg")
        if (output.exists() && output.lastModified() >= file.lastModified()) {
            return output
        }
        // the sample size keeps at least maxSize, the scaling below brings the longest side to it
        val decoded = helper.getDecoder().decode(options.maxSize, options.maxSize, Int.MAX_VALUE, Int.MAX_VALUE, null, null)
                ?: throw FileNotFoundException("Couldn't decode $file")
        val scale = options.maxSize.toFloat() / maxOf(decoded.width, decoded.height)
        val bitmap = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, Math.round(decoded.width * scale).coerceAtLeast(1),
                    Math.round(decoded.height * scale).coerceAtLeast(1), true)
        } else decoded
        val upright = if (helper.orientation != 0) {
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(helper.orientation.toFloat()) }, true)
        } else bitmap
        FileOutputStream(output).use { upright.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "Prepared $output from $file for ${options.maxSize}")
        }
        return output
    }

    private fun findItem(imageId: Int): MediaProcessorItem =
            CollectManager.create(context!!).mediaProcessor.getItemsAsync().blockingGet().firstOrNull { it.id == imageId }
                    ?: throw FileNotFoundException("No collected image $imageId")

    /** What a pipe is opened for; [callId] numbers the calls in the log. */
    abstract class PipeRequest(@JvmField val callId: Int)

    class ImagePipeRequest(callId: Int,
                           @JvmField val imageManager: CollectImageManager,
                           @JvmField val params: ImageParams,
                           @JvmField val provider: CollectContentProvider) : PipeRequest(callId)

    /** Longest side in pixels of the served image; 0 serves the file as stored. */
    class PrepareOptions(val maxSize: Int)

    class ImageParams(@JvmField val key: CollectCacheKey,
                      @JvmField val source: CollectImageMode,
                      @JvmField val options: PrepareOptions) {
        companion object {
            fun parse(uri: Uri): ImageParams {
                val segments = uri.pathSegments
                if (segments.size != 3 || segments[0] != PATH_IMAGE) {
                    throw FileNotFoundException("Unknown uri $uri")
                }
                val id = segments[1].toIntOrNull() ?: throw FileNotFoundException("Unknown uri $uri")
                val mode = CollectImageMode.values().firstOrNull { it.name.equals(segments[2], true) }
                        ?: throw FileNotFoundException("Unknown uri $uri")
                val maxSize = uri.getQueryParameter(PARAM_MAX_SIZE)?.toIntOrNull() ?: 0
                return ImageParams(CollectCacheKey(id, mode), mode, PrepareOptions(maxSize))
            }
        }
    }

    companion object {
        private const val PATH_IMAGE = "image"
        private const val PARAM_MAX_SIZE = "maxSize"

        /** Set from the manifest when the provider is attached. */
        @Volatile
        var authority: String = "com.obnevio.collect"

        /** The image as currently shown (photo or document), full size. */
        @JvmStatic
        fun getUri(image: CollectImage): Uri = getUri(image, image.imageMode, 0)

        @JvmStatic
        fun getUri(image: CollectImage, mode: CollectImageMode, maxSize: Int): Uri {
            val builder = Uri.Builder()
                    .scheme("content")
                    .authority(authority)
                    .appendPath(PATH_IMAGE)
                    .appendPath(image.imageId.toString())
                    .appendPath(mode.name.lowercase())
            if (maxSize > 0) {
                builder.appendQueryParameter(PARAM_MAX_SIZE, maxSize.toString())
            }
            return builder.build()
        }
    }
}
