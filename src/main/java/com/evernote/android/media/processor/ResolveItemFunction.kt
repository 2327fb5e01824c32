package com.evernote.android.media.processor

import android.net.Uri
import com.evernote.android.pagecam.PageCamPage

/**
 * Pipeline function that resolves a [MediaProcessorItem] from the page and image data of an input URI.
 * Returns [MediaProcessorItem.INVALID] if the image data is missing.
 */
internal class ResolveItemFunction(private val processor: MediaProcessor, private val uri: Uri) : (Triple<PageCamPage, ByteArray?, ByteArray?>) -> MediaProcessorItem {

    override fun invoke(imageData: Triple<PageCamPage, ByteArray?, ByteArray?>): MediaProcessorItem {
        val page = imageData.first
        val thumbData = imageData.second
        val originalImageData = imageData.third
        return when {

            originalImageData != null && thumbData != null -> {
                val isScreenshot = processor.screenshotDetector(uri)
                processor.createItem(uri, thumbData, originalImageData, page.info().title(), isScreenshot)
            }
            else -> MediaProcessorItem.INVALID
        }
    }
}
