/*
 * Keeps pending uris, processed items and an image id counter in memory and mirrors them to a
 * private shared-preferences file. The constructor loads all three. After that, each change edits
 * the in-memory list and then rewrites the whole stored value with an asynchronous apply. Uris are
 * stored as one '|'-joined string and items as a Gson JSON array, each capped at 100.
 */
package com.evernote.android.media.processor

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import logging3.Timber

class SharedPrefsMediaPipeline constructor(context: Context, private val worker: PipelineWorker) : MediaPipeline {

    private val prefs: SharedPreferences = context.getSharedPreferences("media_processor_storage", Context.MODE_PRIVATE)
    private val items: MutableList<MediaProcessorItem>
    private val uris: MutableList<Uri>
    private var imageIdCounter: Int

    init {
        // Splits on '|', drops empty pieces and keeps the first of any duplicates, so "a||b|a"
        // loads as [a, b]. A missing or empty value gives an empty list.
        this.uris = (prefs.getString(URIS_IN_PIPELINE_KEY, null)
            ?.takeIf { it.isNotEmpty() }
            ?.split("|")
            ?.filter { it.isNotEmpty() }
            ?.map { Uri.parse(it) }
            ?.toMutableList() ?: mutableListOf())
            .distinct()
            .toMutableList()
        // Parses the array written by writeItems and removes duplicates by MediaProcessorItem
        // equality. The !! throws if Gson yields null.
        this.items = (prefs.getString(MEDIA_PROCESSOR_ITEM_KEY, null)
            ?.takeIf { it.isNotEmpty() }
            ?.let { GsonHolder.getGson().fromJson(it, Array<MediaProcessorItem>::class.java)!! }
            ?.asList() ?: mutableListOf())
            .distinct()
            .toMutableList()
        // Sorting needs MediaProcessorItem to be Comparable; addItem relies on this order when it
        // trims.
        this.items.sort()
        this.imageIdCounter = prefs.getInt(IMAGE_ID_COUNTER_KEY, 0)
    }

    override fun nextImageId(): Int {
        worker.ensureInitialized()
        return synchronized(this) {
            // An unstored counter starts at 0, so the first id is 1. A counter of 4 is saved and
            // returned as 5.
            imageIdCounter++
            prefs.edit()
                .putInt(IMAGE_ID_COUNTER_KEY, imageIdCounter)
                .apply()
            imageIdCounter
        }
    }

    override fun clear() {
        worker.ensureInitialized()
        uris.clear()
        items.clear()
        synchronized(this) {
            imageIdCounter = 0
            // Clearing the editor removes every key in the file, so a new instance loads empty
            // lists and a counter of 0.
            prefs.edit()
                .clear()
                .apply()
        }
        if (Timber.isLoggable(3, null)) {
            Timber.log(3, null, null, "Cleared storage")
        }
    }

    override fun clearUris() {
        worker.ensureInitialized()
        uris.clear()
        prefs.edit()
            .writeUris(URIS_IN_PIPELINE_KEY, uris)
            .apply()
        if (Timber.isLoggable(3, null)) {
            Timber.log(3, null, null, "Cleared uris in pipeline")
        }
    }

    override fun getUris(): List<Uri> {
        worker.ensureInitialized()
        return ArrayList(uris)
    }

    override fun getItems(): List<MediaProcessorItem> {
        worker.ensureInitialized()
        return ArrayList(items)
    }

    override fun addUris(uris: List<Uri>) {
        worker.ensureInitialized()
        this.uris.addAll(uris)
        // Drops from the front, the earliest added: with 98 stored and 5 added, the first 3 go.
        while (this.uris.size > MAX_STORED_URIS) {
            this.uris.removeAt(0)
        }
        prefs.edit()
            .writeUris(URIS_IN_PIPELINE_KEY, this.uris)
            .apply()
        if (Timber.isLoggable(3, null)) {
            // Logs the size of the argument list, not the stored total.
            Timber.log(3, null, null, "Added uri to pipeline ${uris.size}")
        }
    }

    override fun addItem(item: MediaProcessorItem) {
        worker.ensureInitialized()
        items.add(item)

        // Trims before re-sorting. The new item sits at the end, so index 0 is the lowest earlier
        // item in sort order.
        while (items.size > MAX_STORED_ITEMS) {
            items.removeAt(0)
        }
        items.sort()
        prefs.edit()
            .writeItems(MEDIA_PROCESSOR_ITEM_KEY, items)
            .apply()
        if (Timber.isLoggable(3, null)) {
            Timber.log(3, null, null, "Added item $item")
        }
    }

    override fun removeUri(uri: Uri) {
        worker.ensureInitialized()
        uris.remove(uri)
        prefs.edit()
            .writeUris(URIS_IN_PIPELINE_KEY, uris)
            .apply()
        if (Timber.isLoggable(3, null)) {
            Timber.log(3, null, null, "Removed uri from pipeline $uri")
        }
    }

    override fun updateItem(item: MediaProcessorItem) {
        worker.ensureInitialized()
        // Matches by id and keeps the position; with no match nothing is written or logged.
        val idx = items.indexOfFirst { it.id == item.id }
        if (idx >= 0) {
            items[idx] = item
            prefs.edit()
                .writeItems(MEDIA_PROCESSOR_ITEM_KEY, items)
                .apply()
            if (Timber.isLoggable(3, null)) {
                Timber.log(3, null, null, "Updated item $item")
            }
        }
    }

    override fun removeItem(item: MediaProcessorItem) {
        worker.ensureInitialized()
        // Removes the first equal item, if any, and writes the list back even when nothing was
        // removed.
        items.remove(item)
        prefs.edit()
            .writeItems(MEDIA_PROCESSOR_ITEM_KEY, items)
            .apply()
        if (Timber.isLoggable(3, null)) {
            Timber.log(3, null, null, "Removed item $item")
        }
    }

    // Stores the uris as a single '|'-separated string.
    private fun SharedPreferences.Editor.writeUris(key: String, uris: List<Uri>): SharedPreferences.Editor {
        val builder = StringBuilder()
        uris.forEach { builder.append(it).append('|') }
        val result = if (builder.isNotEmpty()) {
            // Cuts the trailing '|': [a, b] becomes "a|b". An empty list is stored as "", which
            // the constructor reads back as no uris.
            builder.substring(0, builder.length - 1)
        } else ""
        return this.putString(key, result)
    }

    private fun SharedPreferences.Editor.writeItems(key: String, items: List<MediaProcessorItem>) =
        this.putString(key, GsonHolder.getGson().toJson(items.toTypedArray()))

    private companion object {
        const val IMAGE_ID_COUNTER_KEY = "IMAGE_ID_COUNTER"
        const val URIS_IN_PIPELINE_KEY = "URIS_IN_PIPELINE"
        const val MEDIA_PROCESSOR_ITEM_KEY = "MEDIA_PROCESSOR_ITEMS"
        const val MAX_STORED_ITEMS = 100
        const val MAX_STORED_URIS = 100
    }

}
