/*
 * Contract for a store of pending uris, processed items and an increasing image id counter.
 */
package com.evernote.android.media.processor

import android.net.Uri

interface MediaPipeline {

    fun nextImageId(): Int
    fun clear()
    fun clearUris()
    fun getUris(): List<Uri>
    fun getItems(): List<MediaProcessorItem>
    fun addUris(uris: List<Uri>)
    fun addItem(item: MediaProcessorItem)
    fun removeUri(uri: Uri)
    fun updateItem(item: MediaProcessorItem)
    fun removeItem(item: MediaProcessorItem)

}
