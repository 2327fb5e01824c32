package com.evernote.android.media.processor

import android.net.Uri
import android.util.Log
import logging3.Timber as Logger

/**
 * Function adds the [MediaProcessorItem] to the storage if no stored item has the same hash.
 * Duplicate images are found by comparing hashes rather than locations.
 */
internal class AddItemFunction(private val processor: MediaProcessor, private val uri: Uri) : (MediaProcessorItem) -> MediaProcessorItem {

    override fun invoke(item: MediaProcessorItem): MediaProcessorItem {
        val contained = processor.storage.getItems().firstOrNull { itemCompared ->
            itemCompared.hash == item.hash
        }
        return when {

            !item.isValid() -> MediaProcessorItem.INVALID

            // Storage already holds an item with the same hash
            contained != null -> {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "Process uri $uri storage contains element already")
                }
                MediaProcessorItem.INVALID
            }
            else -> {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "Process uri $uri adding uri to storage")
                }
                processor.storage.addItem(item)
                item
            }
        }
    }

}
